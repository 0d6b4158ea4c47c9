/*
 * Static helpers that suppress repeated taps on meeting buttons and read screen size and density.
 * Each tap check keeps its own last-accepted time in a static field and reports a tap as too fast
 * when it falls within a fixed window after that time. Rejected taps do not move the time forward,
 * so each window is measured from the last accepted tap.
 */
package util;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

public class Utils {

    /**
     * 点击进入会议按钮
     **/
    private static long LastEnterConfTime = 0;

    /**
     * 点击进入会议信息界面按钮
     **/
    private static long LastShowConfInfoTime = 0;

    /** 点击邀请按钮 **/
    private static long LastAddConfUserTime = 0;

    /** 点击进入会议聊天界面 **/
    private static long LatShowChatTime = 0;

    /** 点击进入会议用户列表界面 **/
    private static long LastShowUserListTime = 0;

    /** 点击创建会议是上次时间 **/
    private static long LastCreateConfTime = 0;

    /**
     * 进入会议按钮快速点击
     */
    public static boolean isEnterMeetingBtnFastDoubleClick()
    {
        // The stored times start at 0, so the first call of each check sees a very large
        // difference and is accepted.
        long nCurrTime = System.currentTimeMillis();
        long nTimeD = nCurrTime - LastEnterConfTime;
        // Example: after a tap accepted at 10000 ms, a tap at 11000 gives 1000 and is rejected. A
        // tap at 11600 gives 1600, is accepted and becomes the new mark. A difference of 0 or
        // less, from the same millisecond or a clock set back, is also accepted.
        if(0 < nTimeD && nTimeD < 1500)
        {
            return true;
        }

        LastEnterConfTime = nCurrTime;
        return false;
    }

    /**
     * 会议详情窗口开关按钮快速点击
     */
    public static boolean isConfInfoWinButtFastDoubleClick()
    {
        long nCurrTime = System.currentTimeMillis();
        long nTimeD = nCurrTime - LastShowConfInfoTime;
        // Uses a 1.2 second window for the conference info toggle.
        if(0 < nTimeD && nTimeD < 1200)
        {
            return true;
        }

        LastShowConfInfoTime = nCurrTime;
        return false;
    }

    /**
     * 会议详情窗口点击邀请快速点击
     */
    public static boolean isAddConfUserFastDoubleClick()
    {
        long nCurrTime = System.currentTimeMillis();
        long nTimeD = nCurrTime - LastAddConfUserTime;
        // Uses a 1.8 second window for the invite button.
        if(0 < nTimeD && nTimeD < 1800)
        {
            return true;
        }

        LastAddConfUserTime = nCurrTime;
        return false;
    }

    /**
     * 会议聊天界面快速点击
     */
    public static boolean isConfChatFastDoubleClick()
    {
        long nCurrTime = System.currentTimeMillis();
        long nTimeD = nCurrTime - LatShowChatTime;
        if(0 < nTimeD && nTimeD < 1500)
        {
            return true;
        }

        LatShowChatTime = nCurrTime;
        return false;
    }

    /**
     * 会议用户列表界面快速点击
     */
    public static boolean isConfUserListFastDoubleClick()
    {
        long nCurrTime = System.currentTimeMillis();
        long nTimeD = nCurrTime - LastShowUserListTime;
        // Uses a 1 second window for the user list.
        if(0 < nTimeD && nTimeD < 1000)
        {
            return true;
        }

        LastShowUserListTime = nCurrTime;
        return false;
    }

    /**
     * 创建会议按钮快速点击
     */
    public static boolean isCreateMeetingFastDoubleClick()
    {
        long nCurrTime = System.currentTimeMillis();
        long nTimeD = nCurrTime - LastCreateConfTime;

        // Uses a 5 second window, the longest of these checks.
        if(0 < nTimeD && nTimeD < 5000)
        {
            return true;
        }

        LastCreateConfTime = nCurrTime;
        return false;
    }

    /**
     * 获取屏幕的宽高
     * 
     * @param context
     */
    public static int getScreenWidth(Context context)
    {
        final WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        final Display display = wm.getDefaultDisplay();

        // Gives the width in pixels for the display's present orientation.
        return display.getWidth();
    }

    public static int getScreenHeight(Context context)
    {
        final WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        final Display display = wm.getDefaultDisplay();

        return display.getHeight();
    }

    /**
     * 获取屏幕密度
     * 
     * @param context
     * @return 屏幕密度，获取失败时为1.0
     */
    public static float getScreenDensity(Context context){
        // Stays 1.0 if any step below throws, for example when the window service lookup fails.
        float density = 1.0f;
        try {
          DisplayMetrics dm = new DisplayMetrics();
          WindowManager wm = (WindowManager) context
                              .getSystemService(Context.WINDOW_SERVICE);
          Display display = wm.getDefaultDisplay();
          display.getMetrics(dm); 
          density = dm.density;
        } catch (Exception e) {
        }

        return density;
     }
    
}
