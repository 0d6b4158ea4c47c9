package lantanor;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.DataSetObserver;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;
import com.v2.meet.phone.R;
import com.v2.webservice.ChatMsgBean;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;
import util.MyDate;

import v2av.ConfAV;

import calreno.ConfUser;
import calreno.FileTransInfo;
import calreno.V2Application;
import calreno.message.MsgChatMessage;
import calreno.message.MsgTransferFile;

@SuppressLint({ "ResourceAsColor", "NewApi", "DefaultLocale" })
public class ConfRoomActivity extends Activity {
	private static String TAG = "ConfRoomActivity";
	public static ConfRoomActivity mConfActivity;
	static View parentView;
	private List<ChatMsgBean> mDataArrays = new ArrayList<ChatMsgBean>();
	private ChatMsgViewAdapter mChatAdapter;
	private ListView chat_list;
	private Dialog videoSettingDialog;
	private EditText chat_edit;
	public ConfAV mConfRoom = null;
	private Map<String, Object> mCurUserState;
	private String mServerIp;
	private String mConfPasswd;
	private String mConfid;
	private ConfUser mCurUser;
	private Button button_save;
	RadioButton mUsers;

	private RadioButton[] radioButtons;
	private Map<Integer, RadioButton> map = null;
	private RadioButton[] radioButtonsCodeRates;
	private Map<Integer, RadioButton> mapCodeRates = null;
	private int lastCheckFlag = 1;
	private int lastCheckCodeRateFlag = 1;
	private int lastFpsFlag = 5; // camera fps

	private V2Application mApplication = null;

	private int chatFlag = 2;
	private String mChatToWho = "";
	private String mChatToText = "";
	private String contentMsg = "";
	private String mChatFrom = "";

	private PopupWindow fileSaveWindow;
	private List<File> fileList;
	private FileChooserAdapter fileSaveAdapter;
	private TextView folder_path_textview;
	
@SuppressLint("UseSparseArrays")
public void showVideoSettingDialog() {
		videoSettingDialog = new Dialog(this, R.style.customDialog);
		videoSettingDialog.setContentView(R.layout.dialog_video_controller);

		radioButtons = new RadioButton[4];
		radioButtons[0] = (RadioButton) videoSettingDialog
				.findViewById(R.id.resolution_11);
		radioButtons[1] = (RadioButton) videoSettingDialog
				.findViewById(R.id.resolution_22);
		radioButtons[2] = (RadioButton) videoSettingDialog
				.findViewById(R.id.resolution_33);
		radioButtons[3] = (RadioButton) videoSettingDialog
				.findViewById(R.id.resolution_44);
		// set default resolution value
		radioButtons[lastCheckFlag].setChecked(true);

		map = new HashMap<Integer, RadioButton>();

		for (int i = 0; i < radioButtons.length; i++) {
			radioButtons[i].setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The map keys run from 0 to size-1 and match the array order, so get(i)
					// always finds a button. Unchecking the rest by hand keeps exactly one choice
					// checked even when the buttons sit outside one RadioGroup.
					for (int i = 0; i < map.size(); i++) {
						if (map.get(i).getId() == v.getId()) {
							map.get(i).setChecked(true);
						} else {
							map.get(i).setChecked(false);
						}

					}

				}
			});
			// The button is put into the map after its listener is set. This is fine because the
			// listener reads the map only on click, when all four entries are present.
			map.put(i, radioButtons[i]);
		}

		radioButtonsCodeRates = new RadioButton[4];
		radioButtonsCodeRates[0] = (RadioButton) videoSettingDialog
				.findViewById(R.id.codeRate1);
		radioButtonsCodeRates[1] = (RadioButton) videoSettingDialog
				.findViewById(R.id.codeRate2);
		radioButtonsCodeRates[2] = (RadioButton) videoSettingDialog
				.findViewById(R.id.codeRate3);
		radioButtonsCodeRates[3] = (RadioButton) videoSettingDialog
				.findViewById(R.id.codeRate4);

		// set default code rate value
		radioButtonsCodeRates[lastCheckCodeRateFlag].setChecked(true);

		mapCodeRates = new HashMap<Integer, RadioButton>();

		for (int i = 0; i < radioButtonsCodeRates.length; i++) {
			radioButtonsCodeRates[i].setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					for (int i = 0; i < mapCodeRates.size(); i++) {
						if (mapCodeRates.get(i).getId() == v.getId()) {
							mapCodeRates.get(i).setChecked(true);
						} else {
							mapCodeRates.get(i).setChecked(false);
						}

					}

				}
			});
			mapCodeRates.put(i, radioButtonsCodeRates[i]);
		}

		Button saveBtn = (Button) videoSettingDialog.findViewById(R.id.save);
		saveBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				RadioButton resolutionC;
				int width = 320;
				int height = 240;
				// If no resolution button is checked the text stays empty and the 320x240 starting
				// values are used.
				String resolutionCText = "";
				for (int i = 0; i < map.size(); i++) {
					if (map.get(i).isChecked()) {
						resolutionC = map.get(i);
						resolutionCText = (String) resolutionC.getText();
						// The chosen index is remembered so that reopening the dialog checks the
						// same button.
						lastCheckFlag = i;
						break;
					}
				}
				if (!"".equals(resolutionCText)) {
					// The label must read WIDTHXHEIGHT with an uppercase X, for example "640X480"
					// gives width 640 and height 480. Any other form makes parseInt throw.
					String[] resultStr = resolutionCText.split("X");
					width = Integer.parseInt(resultStr[0]);
					height = Integer.parseInt(resultStr[1]);
				}
				// This 128000 is used only when no code-rate button is checked.
				int codeRate = 128000;
				RadioButton codeRateC;
				String codeRateText = "";
				for (int i = 0; i < mapCodeRates.size(); i++) {
					if (mapCodeRates.get(i).isChecked()) {
						codeRateC = mapCodeRates.get(i);
						codeRateText = (String) codeRateC.getText();
						lastCheckCodeRateFlag = i;
						break;
					}
				}
				// Only the first three characters of the label are parsed and scaled by 1000, so a
				// label such as "256k" gives 256000. A label shorter than three characters makes
				// substring throw.
				if (!"".equals(codeRateText)) {
					codeRateText.trim();
					codeRate = Integer.parseInt(codeRateText.substring(0, 3)) * 1000;
				}
				// Recording is stopped and uninitialised before size, bit rate and fps change,
				// then initialised and started again, so the new settings take effect only through
				// this full restart.
				mConfRoom.StopVideoRecord();
				mConfRoom.VideoRecordUninit();
				mConfRoom.SetVRecordSize(width, height);
				mConfRoom.SetVRecordBitRate(codeRate);
				// lastFpsFlag holds a frame rate, not a button index. It starts at 5 and is set to
				// 10 only by restore-default.
				mConfRoom.SetVRecordFPS(lastFpsFlag);
				mConfRoom.VideoRecordInit();
				mConfRoom.StartVideoRecord();
				videoSettingDialog.dismiss();
			}
		});
		Button restoreDefaultBtn = (Button) videoSettingDialog
				.findViewById(R.id.restore_default);
		restoreDefaultBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				mConfRoom.StopVideoRecord();
				mConfRoom.VideoRecordUninit();
				mConfRoom.SetVRecordSize(320, 240);
				// Resetting the flags to 1 keeps the next dialog in line with the 320x240, 128000
				// and 10 fps values sent here.
				lastCheckFlag = 1;
				mConfRoom.SetVRecordBitRate(128000);
				lastCheckCodeRateFlag = 1;
				mConfRoom.SetVRecordFPS(10);
				lastFpsFlag = 10;
				mConfRoom.VideoRecordInit();
				mConfRoom.StartVideoRecord();
				videoSettingDialog.dismiss();
			}
		});
		videoSettingDialog.show();
	}
	
	private void switchCamera() {
		mConfRoom.StopVideoRecord();
		mConfRoom.VideoRecordUninit();
		// Camera switching runs between Uninit and Init with a pause of half a second in between.
		// An interruption of the sleep is ignored and the switch goes on.
		try {
			Thread.sleep(500);
		} catch (Exception e) {
		}
		mConfRoom.SwitchCamera();
		Toast.makeText(
				mConfActivity,
				mConfRoom.GetCamType() == ConfAV.CameraType.Front ? getString(R.string.meeting_to_subcamera)
						: getString(R.string.meeting_to_rearcamera),
				Toast.LENGTH_SHORT).show();
		mConfRoom.VideoRecordInit();
		// Init always runs again, but recording restarts only if the user's own video was open
		// before.
		if (mApplication.IsMyVideoOpened()) {
			mConfRoom.StartVideoRecord();
		}
	}
	
	private void initData() {
		mChatAdapter = getListAdapter(mDataArrays);
		chat_list.setAdapter(mChatAdapter);
		// With an empty list this selects position -1.
		chat_list.setSelection(mChatAdapter.getCount() - 1);
	}
	
	public ChatMsgViewAdapter getListAdapter(List<ChatMsgBean> list) {
		final ChatMsgViewAdapter mAdapter = new ChatMsgViewAdapter(this, list);
		DataSetObserver mDataSetObserver = new DataSetObserver() {
		};
		mAdapter.registerDataSetObserver(mDataSetObserver);
		return mAdapter;
	}

	private void send() {
		if (chatFlag == 1) {
			// Before sending to a user who was flagged as having left, the current user list is
			// searched by name. The flag is cleared only once that user is found again, so sending
			// stays blocked while they are absent.
			if (V2Application.mChatCurrentLeave) {

				Vector<ConfUser> mUsers = V2Application.GetApplication()
						.GetUsers();
				if (mUsers == null) {
					return;
				}
				boolean tag = false;
				for (ConfUser mUser : mUsers) {
					if (mUser.GetName().equals(V2Application.mChatCurrent)) {
						tag = true;
						break;
					}
				}
				if (!tag) {
					Toast.makeText(this, R.string.chat_opposite_out,
							Toast.LENGTH_SHORT).show();
					return;
				}
				V2Application.mChatCurrentLeave = false;
			}
			// While chat is forbidden, a non-chair member may send only if both the current user
			// state name and the chair name equal mChatFrom. If either differs, the message is
			// refused.
			if (mApplication.isChatForbid() && !mApplication.IsChair()) {
				if (mCurUserState == null) {
					return;
				}

				if ((!mCurUserState.get("name").equals(mChatFrom))
						|| (!mApplication.GetChairUser().GetName()
								.equals(mChatFrom))) {
					Toast.makeText(this, R.string.text_chat_forb_by_boss,
							Toast.LENGTH_SHORT).show();
					return;
				}
			}

		}
		// Whitespace-only input trims to empty and produces the "not null" toast instead of a
		// message.
		contentMsg = chat_edit.getText().toString().trim();
		if (contentMsg.length() > 0) {
			ChatMsgBean entity = new ChatMsgBean();
			if (chatFlag == 0) {
				entity.setName("[" + getString(R.string.chat_public) + "] "
						+ getString(R.string.me));
			} else {
				entity.setName("[" + getString(R.string.chat_private) + "] "
						+ getString(R.string.me_talk_to) + mChatToWho
						+ getString(R.string.talking));
			}
			entity.setDate(MyDate.getDate());
			entity.setMessage(contentMsg);
			entity.setMsgType(false);

			// The message is shown locally before it is queued. The flag is set on the entity
			// afterwards, so the adapter sees it only when it next redraws.
			mDataArrays.add(entity);
			mChatAdapter.notifyDataSetChanged();
			chat_list.setSelection(chat_list.getCount() - 1);
			MsgChatMessage msg = new MsgChatMessage();
			if (chatFlag == 0) {
				Log.i(TAG, " -------- \u951f\u65a4\u62f7\u951f\u65a4\u62f7 --------");
				msg.mTo = V2Application.GetApplication().GetMyLocate();
				msg.mText = contentMsg;
				msg.mChatType = MsgChatMessage.ChatType.GROUPCHAT;
				V2Application.GetApplication().EnqueueMsg(msg);
				chat_edit.setText("");
				chat_edit.setHint(R.string.chat_input_text);
				entity.setFlag("groupchat");
			} else {
				Log.i(TAG, " ******** \u79c1\u951f\u65a4\u62f7 ***********");
				// A private message is addressed as the group locate, then "/", then the recipient
				// name. A group message uses the bare locate.
				msg.mTo = V2Application.GetApplication().GetMyLocate() + "/"
						+ mChatToWho;
				msg.mText = contentMsg;
				msg.mChatType = MsgChatMessage.ChatType.CHAT;
				V2Application.GetApplication().EnqueueMsg(msg);
				chat_edit.setText("");
				chat_edit.setHint(mChatToText);
				entity.setFlag("chat");
			}

		} else {
			Toast.makeText(this, R.string.chat_text_notnull, Toast.LENGTH_SHORT)
					.show();
		}
	}

	
private void sendSMS() {
		Uri smsToUri = Uri.parse("smsto:");      
        Intent intent = new Intent(Intent.ACTION_SENDTO, smsToUri);   
        // The SMS body carries the server address and port, the conference id and the password in
        // plain text, separated by CRLF.
        intent.putExtra("sms_body", getString(R.string.sms_welcome)+"http://"+mServerIp
        		+":"+V2Application.mServerPort + "/Conf/jsp/wechat/experience.jsp?confid="+ mConfid
        		+ "\r\n"+ getString(R.string.meeting_pwd) + mConfPasswd);
        startActivity(intent);
	}

	// When flag is true the file goes to everyone with an empty recipient name. Otherwise it goes
	// to mCurUser, which must then be non-null.
	private void showFileChooserPop(final boolean flag) {
		LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View fileSaveView = layoutInflater.inflate(R.layout.file_chooser, null,
				true);
		ListView folderNFile_listview = (ListView) fileSaveView
				.findViewById(R.id.listFiles);
		button_save = (Button) fileSaveView.findViewById(R.id.btn_save);
		String filePath = Environment.getExternalStorageDirectory().getPath();
		Log.i(TAG, "filePath = " + filePath);
		File mfile = new File(filePath);
		int position = 0;
		// The storage root is normally a directory. If it is a file, the list opens at its parent
		// with that entry selected.
		if (mfile.isFile()) {
			String fileName = filePath.substring(
					filePath.lastIndexOf("/") + 1, filePath.length());
			filePath = filePath.substring(0, filePath.lastIndexOf("/"));
			fileList = getDirs(filePath);
			for (int index = 0; index < fileList.size(); index++) {
				if (fileList.get(index).getName().equals(fileName)) {
					position = index;
				}
			}
		} else {
			fileList = getDirs(filePath);
		}
		fileSaveAdapter = new FileChooserAdapter(this, fileList);
		folderNFile_listview.setAdapter(fileSaveAdapter);
		Log.i("ConfUserListWindow", "~~" + position);
		folderNFile_listview.setSelection(position);
		folderNFile_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> listView, View view,
					int position, long id) {
				if (!isForbid()) {
					if (fileList.get(position).isDirectory()) {
						// The new path is built from the text shown in the path view, not from the
						// File entry. If the shown path is a selected file, its last segment is
						// dropped first, so the view text is the only record of the current
						// folder.
						String tmp = folder_path_textview.getText().toString();
						File file = new File(tmp);
						String newFileName = null;
						if (file.isFile()) {
							tmp = tmp.substring(0, tmp.lastIndexOf("/"));
							newFileName = tmp + "/"
									+ fileList.get(position).getName();
						} else {
							if (tmp.endsWith("/")) {
								tmp = tmp.substring(0, tmp.length() - 1);
							}
							newFileName = tmp + "/"
									+ fileList.get(position).getName();
						}
						fileList = getDirs(newFileName);
						folder_path_textview.setText(newFileName);
						button_save.setEnabled(false);
						// Entering a folder clears the selection and disables saving until a file
						// is picked.
						fileSaveAdapter.setSelectedPosition(-1);
						fileSaveAdapter.setFileList(fileList);
						fileSaveAdapter.notifyDataSetChanged();
					}
					// a file was clicked: select it and enable saving
					else {
						String tmp = folder_path_textview.getText().toString();
						File file = new File(tmp);
						String newFileName = null;
						if (file.isFile()) {
							tmp = tmp.substring(0, tmp.lastIndexOf("/"));
							newFileName = tmp + "/"
									+ fileList.get(position).getName();
						} else {
							tmp = folder_path_textview.getText().toString();
							if (tmp.endsWith("/")) {
								tmp = tmp.substring(0, tmp.length() - 1);
							}
							newFileName = tmp + "/"
									+ fileList.get(position).getName();
						}
						folder_path_textview.setText(newFileName);
						button_save.setEnabled(true);
						fileSaveAdapter.setSelectedPosition(position);
						fileSaveAdapter.notifyDataSetChanged();
					}
				}
			}
		});
		folder_path_textview = (TextView) fileSaveView
				.findViewById(R.id.folder_path);
		folder_path_textview.setText(filePath);

		Button back_to_parent_folder_imagebutton = (Button) fileSaveView
				.findViewById(R.id.back_to_parent_folder);
		back_to_parent_folder_imagebutton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				fileSaveAdapter.setSelectedPosition(-1);
				button_save.setEnabled(false);
				Log.i(TAG, "\u8def\u951f\u65a4\u62f7\u951f\u65a4\u62f7"
						+ folder_path_textview.getText().toString());
				// Going up stops at "/storage" or at an empty path and closes the window instead.
				if ("/storage/".equalsIgnoreCase(folder_path_textview.getText()
						.toString())
						|| ("/storage"
								.equalsIgnoreCase(folder_path_textview.getText()
										.toString()))
						|| ("".equalsIgnoreCase(folder_path_textview.getText()
								.toString()))) {
					if (fileSaveWindow != null) {
						fileSaveWindow.dismiss();
					}
					return;
				}
				String newFileName;
				newFileName = folder_path_textview.getText().toString();
				if (newFileName.endsWith("/")) {
					newFileName = newFileName.substring(0,
							newFileName.length() - 1);
				}
				// For a path with no "/" left, pos is -1 and substring throws. The stop check
				// above only guards the "/storage" root.
				int pos = newFileName.lastIndexOf("/");
				newFileName = newFileName.substring(0, pos);
				folder_path_textview.setText(newFileName);
				fileList = getDirs(newFileName);
				fileSaveAdapter.setFileList(fileList);
				fileSaveAdapter.notifyDataSetChanged();
			}
		});
		Button back_to_chat_win_imagebutton = (Button) fileSaveView
				.findViewById(R.id.back_to_chat_win);
		back_to_chat_win_imagebutton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {// return back to chat windows
				if (fileSaveWindow != null) {
					fileSaveWindow.dismiss();
				}
			}
		});

		button_save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (!isForbid()) {
					String filePath = folder_path_textview.getText().toString();

					File file = new File(filePath);
					// Save is refused while the path view still names a folder. Clicking a file
					// puts its full path there.
					if (file.isDirectory()) {
						Toast.makeText(ConfRoomActivity.this,
								getString(R.string.plz_choose_a_file),
								Toast.LENGTH_SHORT).show();
					} else {
						// The chosen path is kept under "transFilePath" in the private
						// "V2conference" preferences.
						SharedPreferences sharePreferences = getSharedPreferences(
								"V2conference", Activity.MODE_PRIVATE);
						SharedPreferences.Editor editor1 = sharePreferences.edit();
						editor1.putString("transFilePath", filePath);
						editor1.commit();

						Calendar calnow = Calendar.getInstance() ;
						SimpleDateFormat sdf;
						sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss",
								Locale.getDefault());
						String strTime = sdf.format(calnow.getTime());
						// The same time string and file size go both into the local transfer
						// record and into the queued message.
						FileTransInfo ftInfo = new FileTransInfo();
						ftInfo.mFilePath = filePath;
						if (flag) {
							ftInfo.mToUserName = "";
						} else {
							ftInfo.mToUserName = mCurUser.GetName();
						}
						ftInfo.mTime = strTime;
						ftInfo.mFileSize = file.length();
						ftInfo.mSendFileToAll = flag;
						mApplication.AddTransFileInfo(ftInfo);
						
						MsgTransferFile mtf = new MsgTransferFile();
						mtf.mConfID = mApplication.mConfId;
						mtf.mFileSize = file.length();
						mtf.mFilePath = filePath;
						mtf.mTime = strTime;
						// A logged-in user sends under their real name; otherwise the member's own
						// conference name is used.
						if (V2Application.mHasLogin) {
							mtf.mMyName = V2Application.mRealName;
						} else {
							mtf.mMyName = mApplication.mMySelf.GetName();
						}
						
						mApplication.EnqueueMsg(mtf);
						
						if (fileSaveWindow != null) {
							fileSaveWindow.dismiss();
						}
					}
				}
			}

		});

		parentView = ConfRoomActivity.this.findViewById(R.id.confroom);
		// The popup is focusable and dismisses on an outside touch. It needs a background
		// drawable, here a transparent one, for that outside touch to work.
		fileSaveWindow = new PopupWindow(fileSaveView, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT, true);
		fileSaveWindow.setOutsideTouchable(true);
		fileSaveWindow.setBackgroundDrawable(new ColorDrawable(0));
		fileSaveWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {

			}
		});

		fileSaveWindow.showAtLocation(parentView, Gravity.CENTER, 0, 0);
		fileSaveWindow.update();
	}

}
