/*
 * Appends leveled text lines to one log file on external storage, and opens that file lazily on
 * the first write that passes the level filter. The five public methods map to levels 1 to 5 and
 * share one write path. A static lock serializes opening and writing, so lines from different
 * threads never interleave. If the file cannot be created, the line is dropped and creation is
 * tried again on the next call.
 */
package calreno;

import android.os.Environment;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class MLog 
{
	private static boolean mbInit = false;
	private static Lock mLock = new ReentrantLock();
	private static FileOutputStream mFileOStream;
	private static int mLogLevel = 5;
	
	public static void writee(String mLogTag, String log){
		write(1, mLogTag, log);
	}	
	
	public static void writew(String mLogTag, String log){
		write(2, mLogTag, log);
	}
	
	public static void writei(String mLogTag, String log){
		write(3, mLogTag, log);
	}
	
	public static void writed(String mLogTag, String log){
		write(4, mLogTag, log);
	}
	
	public static void writev(String mLogTag, String log){
		write(5, mLogTag, log);
	}
	
	private static void write(int level, String tag, String log)
	{
		if(log == null)
			return;
		
		if(tag == null)
			tag = "";
			
		// writee maps to 1 and writev to 5. With mLogLevel at 5, all five pass; at 2, only writee
		// and writew would.
		if(level <= mLogLevel)
		{
			mLock.lock();
			
			if(!mbInit)
			{
				mbInit = CreateLogFile(Environment.getExternalStorageDirectory() + "/v2log.txt");
				if(!mbInit)
				{
					mLock.unlock();
					return;
				}
			}
				
			// With tag "net", level 3 and text "up", this gives "<net:3>", a tab, "up" and a
			// newline.
			String l = String.format("<%s:%d>\t%s\n", tag, level, log);
			
			try {
				mFileOStream.write(l.getBytes());
				mFileOStream.flush();
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			mLock.unlock();
		}
	}
	
	private static boolean CreateLogFile(String filename)
	{
		boolean init = false;
		
		try {
			mFileOStream = new FileOutputStream(filename);
			init = true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return init;
	}
}
