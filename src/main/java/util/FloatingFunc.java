/*
 * Shows a small draggable overlay window holding the inflated localcamera layout and moves it with
 * the finger. Every field is static, so all instances share the window manager, layout params,
 * view and last position. The constructor inflates the view, sends its touches to onTouchEvent and
 * calls show, which adds the view at the last stored x and y.
 */
package util;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.v2.meet.phone.R;

public class FloatingFunc {
	
	/**
	 * Last raw screen position of the touch in pixels. It starts at 350,230 and keeps the dragged
	 * position, so a later show opens where the window was left.
	 */
	private static float x = 350.0f;
	private static float y = 230.0f;
	
	/**
	 * Touch offset inside the view taken at ACTION_DOWN. It is subtracted so the window does not
	 * jump to put its corner under the finger.
	 */
	private static float mTouchStartX = 0;
	private static float mTouchStartY =0;
	
	private static WindowManager wm = null;
	public static WindowManager.LayoutParams params = new WindowManager.LayoutParams();
	
	private static View floatingViewObj = null;

	public static int TOOL_BAR_HIGH = 0;
	

	
	public FloatingFunc( final Context context) {
		LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    ViewGroup mainView = (ViewGroup) layoutInflater.inflate(R.layout.localcamera, null, true);
	    mainView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				onTouchEvent(event);
				return true;
			}
		});
	    show(context, mainView);
	}

	public static void show(Context ctx,View floatingViewObj) {
		FloatingFunc.floatingViewObj = floatingViewObj;

		wm = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);

		// 设置悬浮窗口长宽数据
		// 注意，这里的width和height均使用px而非dp
		// 如果你想完全对应布局设置，需要先获取到机器的dpi
		// px与dp的换算为px = dp * (dpi / 160).
		params.type = WindowManager.LayoutParams.TYPE_PRIORITY_PHONE;
		// Not focusable and not touch-modal, so key input and touches outside the 88 by 72 pixel
		// window reach the windows behind it.
		params.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL|WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
		params.width = 88;
		params.height = 72;
		params.gravity = Gravity.LEFT | Gravity.TOP;
		params.x = (int) x;
		params.y = (int) y;
	
		wm.addView(floatingViewObj, params);

	}
	
	public static boolean onTouchEvent(MotionEvent event) {
		
		// Raw coordinates are relative to the screen, while getX and getY below are relative to
		// the view.
		x = event.getRawX();
		y = event.getRawY();
			
		switch(event.getAction()){
			case MotionEvent.ACTION_DOWN:
				mTouchStartX = event.getX();
				mTouchStartY = event.getY();
				break;
				
			case MotionEvent.ACTION_MOVE:
				updateViewPosition();
				break;
				
			case MotionEvent.ACTION_UP:
				updateViewPosition();
				mTouchStartY =0;
			    mTouchStartX =0;
				break;	
		}
		return true;
	}
	
	/**
	 * Example: a press at view offset 20,10 followed by a move to raw 400,300 puts the window's
	 * top-left at 380,290.
	 */
	private static void updateViewPosition() {

		// 更新浮动窗口位置参数
		params.x = (int) (x - mTouchStartX);
		params.y = (int) (y - mTouchStartY);

		// wm is assigned in show, so this needs show to have run first.
		wm.updateViewLayout(floatingViewObj, params);

	}

}
