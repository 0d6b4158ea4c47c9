package lantanor;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.v2.meet.phone.R;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import util.DensityUtils;

@SuppressLint({ "ResourceAsColor", "NewApi", "DefaultLocale" })
public class ConfRoomActivity extends Activity
{
	// 标志当前是否是分享桌面；
	boolean isHasDeskTopShare = false;
	//共享屏幕布局的左边位置
	private int left;
	//视频大窗口当前聚焦的用户索引；
	private int index;
	LinearLayout linearLayout_left,docmode_layout,roombottom;
	RelativeLayout linearLayout_right,screenshare_layout,dkpuser_layout;
	boolean isShareDoc=false;	
	boolean isShareScreen;
	static View local_video_frame = null;
	public boolean isLocalDc=false;
	boolean isHasDoubleClickAny=false;
	RadioButton mDocument;
	public RemotVidoeFrameLayout remoteVideoLayout = null;
	
		
		
	class OnLocalGestureDetector extends GestureDetector.SimpleOnGestureListener
	{
		@Override
		public boolean onDoubleTap(MotionEvent e)
		{

			// 本地视频小窗和大窗的尺寸；
			int videoWidth = DensityUtils.dip2px(ConfRoomActivity.this, (float)100);
			int videoHeight = DensityUtils.dip2px(ConfRoomActivity.this, (float)75);
			int defaultVideoWidth=DensityUtils.dip2px(ConfRoomActivity.this, (float) 300);
			int defaultVideoHeight=DensityUtils.dip2px(ConfRoomActivity.this, (float) 225);
			
			int height;
			// isLocalDc is the toggle. Each double tap flips it, so the frame switches between
			// 100x75dp and 300x225dp.
			if (isLocalDc) {
				isLocalDc = false;
				//缩小到基准的大小；
				height=videoHeight;
				videoWidth=DensityUtils.dip2px(ConfRoomActivity.this, (float) 100);
				videoHeight=   DensityUtils.dip2px(ConfRoomActivity.this, (float) 75);
				local_video_frame.setLayoutParams(new ViewGroup.LayoutParams(videoWidth, videoHeight));
				local_video_frame.requestLayout();
				local_video_frame.invalidate();
				// Top is the display height minus the action bar height and the frame height, so
				// the frame sits on the bottom edge. With a 75dp frame at density 2 that is 150px
				// up from the bar's bottom.
				local_video_frame.setTop(getWindowManager().getDefaultDisplay().getHeight()
						            -getActionBar().getHeight()-height);
				// Left is the display width minus the frame width, which puts the frame on the
				// right edge.
				local_video_frame.setLeft(getWindowManager().getDefaultDisplay().getWidth()-videoWidth);
				findViewById(R.id.out).requestLayout();
				findViewById(R.id.out).invalidate();
			} else {
				isLocalDc = true;
				//加大到默认的视频窗口大小；
				height=defaultVideoHeight;
				videoWidth=defaultVideoWidth;
				videoHeight=defaultVideoHeight;
				local_video_frame.setLayoutParams(new ViewGroup.LayoutParams(videoWidth, videoHeight));
				local_video_frame.requestLayout();
				local_video_frame.invalidate();
				local_video_frame.setTop(getWindowManager().getDefaultDisplay().getHeight()
						            -getActionBar().getHeight()-height);
				local_video_frame.setLeft(getWindowManager().getDefaultDisplay().getWidth()-videoWidth);
				findViewById(R.id.out).requestLayout();
				findViewById(R.id.out).invalidate();
			}
			// Returning false leaves the double tap unconsumed.
			return false;
		}
	}

	public class OnGestureDetector extends GestureDetector.SimpleOnGestureListener
	{
		@Override
		public boolean onDoubleTap(MotionEvent e)
		{
			// 已双击放大时再次双击恢复原状
			if (isHasDoubleClickAny) {
				relaseFoucs();
			} else {
				boolean flag_ = false;

				WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
				// 设置预留图片；
				remoteVideoLayout.setForeground(getResources()
						.getDrawable(R.drawable.novideo));

				isHasDoubleClickAny = true;
				// Clicking mDocument moves the screen share to document mode. flag_ keeps track of
				// this so isShareScreen can be set back to true afterwards.
				if (isShareScreen) {
					flag_ = true;
					mDocument.performClick();
				}
				if (isShareDoc) {
					docmode_layout.setVisibility(View.GONE);
					if(flag_)
					isShareScreen=true;
				}
				if (isHasDeskTopShare) {
					dkpuser_layout.setVisibility(View.GONE);
					// The screen share's left position is saved in left before dkpuser_layout is
					// pushed past the right edge of the display.
					left = screenshare_layout.getLeft();
					dkpuser_layout
							.setLeft(wm.getDefaultDisplay().getWidth());
				}
				// foucsOne uses the current index, so index must name a valid user in
				// remoteVideoLayout.
				remoteVideoLayout.foucsOne(index);
				//隐藏顶部得菜单；
				getActionBar().hide();
				//隐藏底部菜单；
				roombottom.setVisibility(View.GONE);

				linearLayout_left.setVisibility(View.GONE);
				// The cast assumes the parent of linearLayout_right is a FrameLayout. Any other
				// parent makes it throw ClassCastException.
				FrameLayout.LayoutParams p = (FrameLayout.LayoutParams) linearLayout_right
						.getLayoutParams();
				p.leftMargin = 0;
				p.bottomMargin = 0;
				linearLayout_right.setLayoutParams(p);
				findViewById(R.id.confroom).requestLayout();
				remoteVideoLayout.setForeground(null);
			}
			return false;
		}
	}

	// 视频得holder类
	public class PlayerViewInfo {

		public int index;
		public FrameLayout playerView = null; // 观看用户播放的视频
		public TextView userName = null; // 显示用户名
		public boolean isUsing = false; // 当前holder是否已经被使用，默认为false
		public String usedMMID = null; // 当前playerView正在显示的其他用户mmid
		/**
		 * The lock guards the holder's fields, such as isUsing and usedMMID, whenever they are
		 * read or changed from different threads.
		 */
		public Lock lock = new ReentrantLock(); // 用于holder的同步
		public boolean surfaceViewCreated = false;
	}
	
}
