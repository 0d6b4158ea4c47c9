/*
 * Binds a list of FileUploadAndDownload entries to dialog_file_transport_list_item rows that show
 * name, size and sender, with colors and controls chosen from isDownload, mType and
 * downloadStatic. Rows are recycled through a ViewHolder kept as the view's tag. Pressing a row's
 * download button creates the target folder, copies the entry into a MsgFileTransMessage, passes
 * it to V2Application's EnqueueMsg, and marks both the entry and the row as downloading. The
 * Context given to the constructor must be an Activity for that click to work.
 */
package lantanor;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.v2.meet.phone.R;

import java.io.File;
import java.util.List;

import lantanor.ConfRoomActivity.FileUploadAndDownload;
import calreno.V2Application;
import calreno.message.MsgFileTransMessage;

/**
 * 下载文件列表数据适配器
 *
 */
public class FileDownAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<FileUploadAndDownload> mList;
	private static final String mClassNameLog = "FileDownAdapter";
	private Context context;

	/**
	 * ctx is later cast to Activity to reach the application's mConfId, so any other kind of
	 * Context makes the download click throw ClassCastException.
	 */
	public FileDownAdapter(Context ctx, List<FileUploadAndDownload> list) {

		inflater = LayoutInflater.from(ctx);

		mList = list;
		context = ctx;
	}

	@Override
	public int getCount() {

		return mList.size();
	}

	/**
	 * Every row reports itself disabled, so the list gives rows no click or selection of their own
	 * and the download button is the only control.
	 */
	@Override
	public boolean isEnabled(int position) {

		return false;
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		// Rows are inflated once and then reused: the holder stored as the tag carries the
		// looked-up child views to later calls.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.dialog_file_transport_list_item, null);
			holder = new ViewHolder();

			holder.fileName = (TextView) convertView.findViewById(R.id.file_name);
			holder.fileSize = (TextView) convertView.findViewById(R.id.file_size);
			holder.senderName = (TextView) convertView.findViewById(R.id.sender_name);
			holder.down = (ImageButton) convertView.findViewById(R.id.file_down);
			holder.downtv = (TextView) convertView.findViewById(R.id.file_down_tv);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		FileUploadAndDownload data = mList.get(position);

		holder.fileName.setText(data.mDesc);
		holder.fileName.setTextSize(13);
		holder.fileName.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);

		// Size is divided by 1000 as a float and suffixed with k, so 2500 shows as 2.5k and 1024
		// as 1.024k.
		holder.fileSize.setText(data.mSize / 1000.f + "k");
		holder.fileSize.setTextSize(13);
		holder.fileSize.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);

		holder.senderName.setText(data.mFromUser);
		holder.senderName.setTextSize(13);
		holder.senderName.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);

		if (data.isDownload) {

			// transfile entries get black text and grouptransfile entries gray; any other type
			// keeps the color the recycled row already had.
			if (data.mType.equals("transfile")) {
				holder.fileName.setTextColor(Color.rgb(0, 0, 0));
				holder.fileSize.setTextColor(Color.rgb(0, 0, 0));
				holder.senderName.setTextColor(Color.rgb(0, 0, 0));
			} else if (data.mType.equals("grouptransfile")) {
				holder.fileName.setTextColor(Color.rgb(100, 100, 100));
				holder.fileSize.setTextColor(Color.rgb(100, 100, 100));
				holder.senderName.setTextColor(Color.rgb(100, 100, 100));
			}

			// Not yet downloaded shows the download button, waiting and downloading show the
			// downloading text, downloaded shows the downloaded text. Any other value leaves the
			// visibility as the recycled view had it.
			switch (data.downloadStatic) {
			case MsgFileTransMessage.UNDOWNLOAD: {
				holder.down.setVisibility(View.VISIBLE);
				holder.downtv.setVisibility(View.GONE);
			}
				break;
			case MsgFileTransMessage.DOWNLOADWAIT:
			case MsgFileTransMessage.DOWNLOADING: {
				holder.down.setVisibility(View.GONE);
				holder.downtv.setVisibility(View.VISIBLE);
				holder.downtv.setText(context.getString(R.string.downloading));
			}
				break;
			case MsgFileTransMessage.DOWNLOADED: {
				holder.down.setVisibility(View.GONE);
				holder.downtv.setVisibility(View.VISIBLE);
				holder.downtv.setText(context.getString(R.string.downloaded));
			}
				break;
			default:
				break;
			}

		} else {
			// Entries that are not downloadable are drawn in blue with both the button and the
			// status text hidden.
			holder.fileName.setTextColor(Color.rgb(0, 0, 255));
			holder.fileSize.setTextColor(Color.rgb(0, 0, 255));
			holder.senderName.setTextColor(Color.rgb(0, 0, 255));
			holder.down.setVisibility(View.GONE);
			holder.downtv.setVisibility(View.GONE);
		}

		// holder is assigned in two branches, so this final copy is what the click listener below
		// can capture.
		final ViewHolder rowHolder = holder;

		// A new listener is attached on every bind, replacing the one a recycled row held, so each
		// click acts on the position this row now shows.
		holder.down.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("SdCardPath")
			@Override
			public void onClick(View v) {
				// The status switch draws this as downloading, so the row matches this state on its
				// next redraw.
				int static_down = MsgFileTransMessage.DOWNLOADING;

				// The entry is read from mList again at click time, so it reflects the list as it
				// stands then rather than at bind time.
				FileUploadAndDownload fileUpAndDown = mList.get(position);

				fileUpAndDown.mConfID = ((V2Application) ((Activity) context).getApplication()).mConfId;

				// Files go into a folder named after the conference id at the root of external
				// storage; mkdir creates only that last level.
				File filedir = new File(Environment.getExternalStorageDirectory().getPath() + "/" + fileUpAndDown.mConfID + "/");
				
				if (!filedir.exists()) {
					filedir.mkdir();
				}
				fileUpAndDown.mFilePath = filedir.getAbsolutePath();

				Log.i(mClassNameLog, fileUpAndDown.mFilePath);

				// The message gets the entry's fields one by one, so later reassignments of the
				// entry's fields do not reach the queued message.
				MsgFileTransMessage downFileTrans = new MsgFileTransMessage();
				downFileTrans.mFromUser = fileUpAndDown.mFromUser;
				downFileTrans.mJid = fileUpAndDown.mJid;
				downFileTrans.mDesc = fileUpAndDown.mDesc;
				downFileTrans.mSize = fileUpAndDown.mSize;
				downFileTrans.mConfID = fileUpAndDown.mConfID;
				downFileTrans.mFilePath = fileUpAndDown.mFilePath;
				downFileTrans.mType = fileUpAndDown.mType;

				fileUpAndDown.downloadStatic = static_down;
				downFileTrans.downloadStatic = static_down;

				// This adapter only enqueues the request; it starts no transfer itself.
				V2Application.GetApplication().EnqueueMsg(downFileTrans);

				// The row switches to the downloading text at once, without waiting for a rebind
				// or a data-set change.
				rowHolder.down.setVisibility(View.GONE);
				rowHolder.downtv.setVisibility(View.VISIBLE);
				rowHolder.downtv.setText(context.getString(R.string.downloading));

			}
		});

		return convertView;
	}

	private class ViewHolder {
		TextView fileName;
		TextView fileSize;
		TextView senderName;
		ImageButton down;
		TextView downtv;
	}
}
