/*
 * Constants shared across the app: a registration failure code, a notification id, the default
 * server address and port, the database file name, an app id, and key strings grouped for
 * ShowMsgActivity.
 */
package util;

public class Constants {

	
	public static final int REGISTER_FAIL = 0;
	public static final int NOTIFY_ID = 2321;
	
	public static final String SERVER_IP = "192.168.0.31";
	public static final int         SERVER_PORT = 8080;
	
	/**
	 * 数据库名称
	 */
	public static final String DBNAME = "conf.db";
	
	
	
	public static final String APP_ID = "YOUR_APP_ID";
	
	/** ShowMsgActivity所用到的常量 */
	public static class ShowMsgActivity 
	{
		public static final String STitle = "title";
		public static final String SMessage = "message";
		public static final String BAThumbData = "image";
	}
	
	

}
