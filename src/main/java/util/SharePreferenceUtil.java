package util;

import java.util.HashMap;
import java.util.Map;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The login dialog's remembered choice and credentials, kept in the private preferences file
 * named at construction.
 */
public class SharePreferenceUtil {

	/**
	 * These key names are what the stored file holds; renaming them loses remembered values.
	 */
	private static final String IS_REMEMBER = "isRememberNamePwd";
	private static final String REG_NAME = "reg_name";
	private static final String REG_PWD = "reg_pwd";

	private Context context;
	private SharedPreferences sp;

	public SharePreferenceUtil(Context context, String file) {
		this.context = context;
		// MODE_PRIVATE: only this app can read the file.
		sp = context.getSharedPreferences(file, Context.MODE_PRIVATE);
	}

	public boolean getIsRememberNamePwd() {
		return sp.getBoolean(IS_REMEMBER, false);
	}

	public void setIsRememberNamePwd(boolean isRemember) {
		// commit writes synchronously and returns only after the file is updated.
		sp.edit().putBoolean(IS_REMEMBER, isRemember).commit();
	}

	/** Keys "reg_name" and "reg_pwd"; empty strings when nothing is remembered. */
	public Map<String, String> getRegisterNamePassword() {
		Map<String, String> map = new HashMap<String, String>();
		map.put(REG_NAME, sp.getString(REG_NAME, ""));
		map.put(REG_PWD, sp.getString(REG_PWD, ""));
		return map;
	}

	public void setRegisterNamePassword(String name, String pwd) {
		// A null name or password removes that key, and the getters then return empty strings.
		sp.edit().putString(REG_NAME, name).putString(REG_PWD, pwd).commit();
		// Load logs in at start with "sp_username"/"sp_password" of the "V2conference" file, so
		// the remembered credentials (or their clearing) go there too.
		context.getSharedPreferences("V2conference", Context.MODE_PRIVATE).edit()
				.putString("sp_username", name).putString("sp_password", pwd).commit();
	}
}
