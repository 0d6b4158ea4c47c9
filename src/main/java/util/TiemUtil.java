package util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The time shown as the conference list's last refresh.
 */
public class TiemUtil {

	public static String getTime() {
		// Same pattern as MyDate: device time zone, 24-hour clock.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());
	}
}
