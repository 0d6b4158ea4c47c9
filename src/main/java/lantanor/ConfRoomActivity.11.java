package lantanor;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import com.v2.meet.phone.R;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import v2av.ConfAV;

// Surface callbacks for the player views, and a background worker thread that refreshes
// the user list. Members used here but declared elsewhere in the class:
//   private Handler handler
//   public List<Map<String, Object>> updateListData2()
//   public class PlayerViewInfo
@SuppressLint({ "ResourceAsColor",  "NewApi", "DefaultLocale" })
public class ConfRoomActivity extends Activity{
	
	private List<Map<String, Object>> mAllUsersListData = new ArrayList<Map<String,Object>>(); //界面上人数

	public ConfAV mConfRoom = null;
	
	/**
	 * 用户列表从会议室线程，在listUsers中不能进行长时间操作，需要把操作交给用户列表同步线程，
	 * 所以用这个锁
	 */
	Object userListViewUpdataTaskLock = new Object();

	private SurfaceView mSVAuthor = null;
  
	// Every slot must be filled before any surface callback, or playerView is dereferenced on
	// null.
	public PlayerViewInfo[] mPlayerViewInfos = new PlayerViewInfo[4];

	/**
	 * 摄像头SurfaceView的Callback
	 */

	class SVPlayerCallback implements SurfaceHolder.Callback {

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			for (int index = 0; index < mPlayerViewInfos.length; index++) {
				PlayerViewInfo playerViewInfo = mPlayerViewInfos[index];
				SurfaceView surfaceView = (SurfaceView) playerViewInfo.playerView
						.findViewById(R.id.player_view);
				if (holder == surfaceView.getHolder()) {
					// surfaceViewCreated is written under each view's own lock, so a reader
					// holding that lock sees created and destroyed in order.
					mPlayerViewInfos[index].lock.lock();
					mPlayerViewInfos[index].surfaceViewCreated = false;
					mPlayerViewInfos[index].lock.unlock();
				}
			}

		}

		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			if (mSVAuthor!=null){
				//surfaceview层级穿透，动态加载摄像头显示无效，都有影响
				mSVAuthor.setZOrderMediaOverlay(true);
			}
			for (int index = 0; index < mPlayerViewInfos.length; index++) {
				PlayerViewInfo playerViewInfo = mPlayerViewInfos[index];
				SurfaceView surfaceView = (SurfaceView) playerViewInfo.playerView
						.findViewById(R.id.player_view);
				if (holder == surfaceView.getHolder()) {
					mPlayerViewInfos[index].lock.lock();
					mPlayerViewInfos[index].surfaceViewCreated = true;
					mPlayerViewInfos[index].lock.unlock();
				}
			}
		}

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width,
				int height) {

			for (int index = 0; index < mPlayerViewInfos.length; index++) {
				PlayerViewInfo playerViewInfo = mPlayerViewInfos[index];
				SurfaceView surfaceView = (SurfaceView) playerViewInfo.playerView
						.findViewById(R.id.player_view);
				// Size is pushed only for a slot with a usedMMID; an empty slot is skipped.
				if (holder == surfaceView.getHolder()
						&& mPlayerViewInfos[index].usedMMID != null) {

					mConfRoom.SetPlayViewSizeM(width, height,
							mPlayerViewInfos[index].usedMMID);
				}
			}

		}

	}    
	
	/**
	 * 用户列表从会议室线程，在listUsers中不能进行长时间操作，需要把操作交给用户列表同步线程
	 */
	class Task extends Thread {

		volatile boolean taskIsRun = false;
		volatile boolean start = false;

		public boolean getTaskIsRun() {
			return taskIsRun;
		}

		public void startTask() {
			start = true;
		}

		/**
		 * 界面退出要取消
		 */
		volatile boolean cancel = false;

		public void cancelTask() {
			cancel = true;
		}

		public void run() {

			while (true) {
				// start is cleared before the work, so a request that arrives during
				// updateListData2 runs again on the next pass instead of being lost.
				if (start) {
					start = false;

					taskIsRun = true;

					handler.obtainMessage(2).sendToTarget();
					
					// The list reference is replaced whole on this worker thread rather than
					// edited in place.
					mAllUsersListData = updateListData2();
					
					handler.obtainMessage(5).sendToTarget();
					// A cancel set during the update suppresses message 3 once and is then reset,
					// so it never carries over to the next run.
					if (cancel == false) {
						handler.obtainMessage(3).sendToTarget();
					} else {
						cancel = false;
					}
					taskIsRun=false;

				} else {

					synchronized (userListViewUpdataTaskLock) {
						try {
							// The wait has no timeout and no loop condition, so the thread sleeps
							// until something calls notify on this lock; setting start alone does
							// not wake it.
							userListViewUpdataTaskLock.wait();
						} catch (InterruptedException e) {
							// Interrupting the thread is the only exit from this loop, since
							// cancel only skips message 3 for one run.
							return;
						}
					}
				}
			}
		}

	}
 
}
