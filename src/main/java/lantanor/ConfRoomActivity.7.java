package lantanor;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Toast;
import com.v2.meet.phone.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import v2av.ConfAV;
import calreno.V2Application;

@SuppressLint({"ResourceAsColor", "NewApi", "DefaultLocale"})
public class ConfRoomActivity extends Activity
{
	
	public ConfAV mConfRoom = null;
	private V2Application mApplication = null;

	static View local_video_frame; // 本地视频框布局对象
	boolean isHasDoubleClickAny;
	public RemotVidoeFrameLayout remoteVideoLayout = null;
	// Returns the entries directly under ipath, with all directories first and then all files,
	// each group in listFiles order. An unreadable path or a non-directory gives an empty list,
	// because listFiles returns null there.
	private List<File> getDirs(String ipath)
	{
		List<File> resultList = new ArrayList<File>();
		List<File> dirs = new ArrayList<File>();
		List<File> filess = new ArrayList<File>();
		File file = new File(ipath);
		File[] files = (File[]) file.listFiles();
		if (files != null)
		{
			for (File f : files)
			{
				if (f.isDirectory())
				{
					dirs.add(f);
				}
				if (f.isFile())
				{
					filess.add(f);
				}
			}
		}
		resultList.addAll(dirs);
		resultList.addAll(filess);
		return resultList;
	}

	// True when a non-chair user tries file transfer while it is forbidden. A toast is shown only
	// in that case; the chair is never blocked.
	private boolean isForbid()
	{
		boolean rtn = false;
		if (!mApplication.IsChair() && mApplication.isTransferFileForbid())
		{
			Toast.makeText(this, getString(R.string.file_transfer_forb_by_boss),
					Toast.LENGTH_SHORT).show();
			rtn = true;
		}

		return rtn;
	}

	public class FileUploadAndDownload
	{
		public boolean isDownload = true; // 是下载还是按员 true 为下载 ，反之为上传
		public String mFromUser = null;
		public String mDesc = null;
		public int mSize = 0;
		public String mJid = null;
		public String mConfID = null;
		public String mFilePath = null;
		public String mType = null;
		public int downloadStatic = 0;
	}

	boolean isShareDoc;
	boolean isShareScreen;
	boolean isFloat;
	boolean isDesktopShow;
	
	private int left;

	boolean isHasDeskTopShare = false;

	/**
	 * 手机插拔，耳机消息监听
	 */
	class HeadSetPlugListenner extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			if (intent.hasExtra("state"))
			{
				// The default of 2 matches neither branch, so a state extra that is absent or
				// unexpected leaves the routing unchanged.
				if (intent.getIntExtra("state", 2) == 0)
				{
					// A state of 0 means the headset was unplugged, so routing mode 1 and AECM
					// mode 4 are set. A state of 1 selects mode 0 and AECM mode 1.
					mConfRoom.SetRoutingMode(1);
					mConfRoom.SetAecmMode(4);
				} else if (intent.getIntExtra("state", 2) == 1)
				{
					mConfRoom.SetRoutingMode(0);
					mConfRoom.SetAecmMode(1);
				}
			}
		}
	}

	RadioButton mScreenShare;
	RadioButton desktop_share;
	LinearLayout roombottom;
	

	// 会议室布局

	enum LayoutMode
	{
		USERLIST_LAYOUT, DOC_LAYOUT, CHAT_LAYOUT, SCREENSHARE_LAYOUT,DKPUSER_LAYOUT
	}

	LinearLayout docmode_layout;
	RelativeLayout linearLayout_right;
	LinearLayout linearLayout_left;
	RelativeLayout dkpuser_layout;
	// Leaves the double-clicked full-screen view and restores the share panels, the action bar,
	// the bottom bar and the side list.
	private void relaseFoucs()
	{
		isHasDoubleClickAny = false;
		if (isShareDoc)
		{
			docmode_layout.setVisibility(View.VISIBLE);
		}

		if (isShareScreen)
		{
			mScreenShare.performClick();
		}
		if(isHasDeskTopShare){
			dkpuser_layout.setLeft(left);
			dkpuser_layout.setVisibility(View.VISIBLE);
			if(isDesktopShow){
				 desktop_share.performClick();
			}
		}

		getActionBar().show();
		roombottom.setVisibility(View.VISIBLE);
		if (!isFloat)
		{
			linearLayout_left.setVisibility(View.VISIBLE);
			FrameLayout.LayoutParams p = (FrameLayout.LayoutParams) linearLayout_right
					.getLayoutParams();
			// Margins are read from the current bar and list sizes, so those views must already be
			// measured and visible.
			p.bottomMargin = roombottom.getHeight();
			p.leftMargin = linearLayout_left.getWidth();
			linearLayout_right.setLayoutParams(p);
		} else
		{
			FrameLayout.LayoutParams p = (FrameLayout.LayoutParams) linearLayout_right
					.getLayoutParams();
			p.leftMargin = 0;
			p.bottomMargin = roombottom.getHeight();
			linearLayout_right.setLayoutParams(p);
		}
		remoteVideoLayout.requestLayout();

		remoteVideoLayout.releaseFoucs();
		// Pins the local preview to the bottom-right corner. For example, on a 1280x720 display
		// with a 100 px action bar and a 200x150 preview, the top is 720-100-150=470 and the left
		// is 1280-200=1080.
		local_video_frame.setTop(getWindowManager().getDefaultDisplay()
				.getHeight()
				- getActionBar().getHeight() - local_video_frame.getHeight());
		local_video_frame.setLeft(getWindowManager().getDefaultDisplay()
				.getWidth()
				- local_video_frame.getWidth());
	}
	private class MyBroadCastReceiver extends BroadcastReceiver
	{

	}

}
