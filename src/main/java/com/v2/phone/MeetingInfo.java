/*
 * Shows the details of one conference, which arrive as Intent extras, and lets the user join it on
 * a chosen server. onCreate reads the extras and makes sure the shared server list in
 * V2Application holds at least one entry. It then finds the views, adjusts them to the password
 * and login state, wires the listeners and fills the server spinner, in that order, because each
 * later step uses views found by the first. The join button checks the nickname and password, then
 * enterConf shows a cancellable progress dialog and asks V2Application to enter the room. Its
 * callback saves the conference info and closes the screen on success.
 */
package com.v2.phone;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.v2.meet.phone.R;
import com.v2.webservice.MyUtils;
import com.v2.webservice.WebService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import v2av.ConfRoomListener;

import calreno.V2Application;

public class MeetingInfo extends BaseActivity {
    private static String TAG = "MeetingInfo";
    // TextView
    private TextView mTopic;
    private TextView mConfTimes;
    private TextView mAttendnum;
    // Button
    private Button BT_first;
    private ImageButton BT_setting;
    private ImageButton BT_addmeet;
    private EditText ET_confPasswd;
    private EditText ET_username;
    private LinearLayout mLinearLayout_passwd;
    private View mDividerline;
    private Button B_login;

    private WebService webservice = WebService.GetWebServiceInstance();
    private ProgressDialog mProDialog;

    // 参数
    private String S_topic;
    /**
     * Conference values filled from the launching Intent and overwritten by a RESULT_OK return in
     * onActivityResult. Topic, times and attendee count are displayed; S_passwd only decides
     * whether the password row is shown; several are handed to MyUtils.saveConfInfo after a
     * successful entry.
     */
    private String S_beginTime;
    private String S_endTime;
    private String S_subject;
    private String S_passwd;
    private String S_chairpawd;
    private String S_bandwidth;
    private String S_attendnum;
    private String S_confid;

    /**
     * Password typed by the user, trimmed; it is an empty string when the password row is hidden.
     */
    private String mConfPasswd;// 房间密码
    /**
     * Nickname actually sent: the logged-in real name, or the untrimmed text of the nickname
     * field.
     */
    private String mUserName;
    private String mFromWX;
    private String confType;

    // 多服务器
    private String mServerIP;
    private Spinner mServerSpinner;
    private ServerListAdapter serverAdapter = null;// 服务器列表
    private CheckBox mAutoSecelt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.meeting_info);

        // 隐藏软键盘
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // 接收Intent信息
        Intent intent = getIntent();
        S_topic = intent.getStringExtra("topic");
        S_confid = intent.getStringExtra("confid");
        Log.i(TAG, "S_confid  getintent ==" + S_confid);
        S_beginTime = intent.getStringExtra("begintime");
        S_endTime = intent.getStringExtra("endtime");
        S_subject = intent.getStringExtra("subject");
        S_passwd = intent.getStringExtra("passwd");
        S_chairpawd = intent.getStringExtra("chairmanpwd");
        S_bandwidth = intent.getStringExtra("bandwidth");
        S_attendnum = intent.getStringExtra("attendnum");
        confType = intent.getStringExtra("confType");
        mFromWX = intent.getStringExtra("FromWX");
        Log.i(TAG, "meeting_info  ");

        // 多服务器存进去，列表为空时默认使用主服务器
        mServerIP = V2Application.mServerIP;
        // When no servers are configured, one entry named master holding the application's server
        // IP is added to the shared list itself. The spinner therefore always has at least one
        // row, and the entry stays in V2Application for later screens.
        if (V2Application.mServerList.size() == 0) {
            Map<String, Object> master = new HashMap<String, Object>();
            master.put("ipaddress", V2Application.mServerIP);
            master.put("server_name", "master");
            V2Application.mServerList.add(master);
        }

        // Views must be found before parameterComparison and the listeners touch them; the
        // listener on the spinner is attached before the adapter is set.
        MeetingInfo_init();// 初始化
        parameterComparison();// 参数对比
        MeetingInfo_OnClickListener();// 监听
        spinnerAdapters();// 服务器
    }

    /**
     * 参数对比
     */
    public void parameterComparison() {
        // 没有会议密码，隐藏密码laayout
        if (S_passwd == null || S_passwd.equals("")) {
            // The field still exists while hidden, so enterConf then receives an empty password.
            mLinearLayout_passwd.setVisibility(View.GONE);
            mDividerline.setVisibility(View.GONE);
        }

        // 判断是否是从微信进入 是就置标志
        if (mFromWX != null || "FromWX".equals(mFromWX)) {
            // Sets the flag whenever the FromWX extra is present with any non-null value; the back
            // button clears it again.
            V2Application.mLaunchFromWX = true;
        }
        // 已登录则自动填写昵称，最后一项下划线 如果有昵称就去掉
        if (V2Application.mHasLogin) {
            // The field is only a display here: for logged-in users the login handler reads
            // V2Application.mRealName, not this text.
            ET_username.setText(V2Application.mRealName);
            findViewById(R.id.meeting_usernick_divider).setVisibility(View.GONE);
            findViewById(R.id.meeting_usernick_line).setVisibility(View.GONE);
        } else {
            findViewById(R.id.meeting_usernick_divider).setVisibility(View.VISIBLE);
            findViewById(R.id.meeting_usernick_line).setVisibility(View.VISIBLE);
        }
    }

    /**
     * 服务器与spinner绑定
     */
    public void spinnerAdapters() {
        // The adapter keeps a reference to V2Application.mServerList rather than building its own
        // list.
        serverAdapter = new ServerListAdapter(MeetingInfo.this, V2Application.mServerList);
        mServerSpinner.setAdapter(serverAdapter);
        // V2Application.mSelection must be a valid index into the server list, which has at least
        // one row after onCreate.
        mServerSpinner.setSelection(V2Application.mSelection);
    }

    /**
     * 初始化
     */
    private void MeetingInfo_init() {

        BT_first = (Button) findViewById(R.id.title_first);
        BT_setting = (ImageButton) findViewById(R.id.title_setting);
        BT_addmeet = (ImageButton) findViewById(R.id.title_creat);

        // TextView
        mTopic = (TextView) findViewById(R.id.meeting_topic);
        mConfTimes = (TextView) findViewById(R.id.meeting_conftime);
        mAttendnum = (TextView) findViewById(R.id.meeting_attendnum);

        ET_confPasswd = (EditText) findViewById(R.id.Login_confpasswd);
        ET_username = (EditText) findViewById(R.id.Login_confusername);
        mLinearLayout_passwd = (LinearLayout) findViewById(R.id.linearLayout_passwd);

        mDividerline = findViewById(R.id.view_dividerline);

        // 登录
        B_login = (Button) findViewById(R.id.meetingroom_login);

        // 多服务器
        mAutoSecelt = (CheckBox) findViewById(R.id.box_auto_select);
        mServerSpinner = (Spinner) findViewById(R.id.selectserver_spinner);

        // 自动填充
        BT_first.setText(getString(R.string.back));
        mTopic.setText(S_topic);
        // Begin and end time go on separate lines; a missing extra is shown as the text "null" by
        // string concatenation.
        mConfTimes.setText(S_beginTime + "\n" + S_endTime);
        mAttendnum.setText(S_attendnum);

        BT_setting.setVisibility(View.GONE);
        BT_addmeet.setVisibility(View.GONE);

    }

    /**
     * Listener
     */
    private void MeetingInfo_OnClickListener() {

        BT_first.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Leaving this screen clears the flag that marks a launch from the FromWX extra.
                V2Application.mLaunchFromWX = false;
                MeetingInfo.this.finish();
            }
        });

        // 登录
        B_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the password is trimmed here; the nickname is trimmed just for the
                // emptiness check.
                mConfPasswd = ET_confPasswd.getText().toString().trim();
                if (V2Application.mHasLogin) {
                    mUserName = V2Application.mRealName;
                } else {
                    mUserName = ET_username.getText().toString();
                    // A nickname that is empty or only whitespace is refused. For example, "  "
                    // trims to "" and shows the meeting_inputnickname toast without starting a
                    // login.
                    if (mUserName == null || mUserName.trim().equals("")) {
                        Toast.makeText(MeetingInfo.this, getString(R.string.meeting_inputnickname), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // 用户名过滤特殊字符
                    if (mUserName.contains("&") || mUserName.contains(">") || mUserName.contains("'")) {
                        // Nicknames containing &, > or ' are refused before any network call; this
                        // check does not apply to logged-in users.
                        Toast.makeText(MeetingInfo.this, getString(R.string.illegal_nickname), Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                // A password containing & is refused with the servicecode_401617 message, for
                // logged-in and guest users alike.
                if (mConfPasswd.contains("&")) {
                    Toast.makeText(MeetingInfo.this, getString(R.string.servicecode_401617), Toast.LENGTH_SHORT).show();
                    return;
                }

                // 登录
                enterConf();
            }
        });

        // 屏幕下面的 spinner列表
        mServerSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Each list entry is a map whose ipaddress value is a String; a different type
                // there would make the cast throw.
                Map<String, Object> selectedServer = (Map<String, Object>) serverAdapter.getItem(position);
                mServerIP = (String) selectedServer.get("ipaddress");
                Log.i(TAG, "mServerIP = " + mServerIP);
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // 自动选择服务器 勾选checkbox后spinner不可点
        mAutoSecelt.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checking the box sets the global mAutoSelectServer flag and stops the spinner
                // from taking clicks. mServerIP keeps its last selected value and is still passed
                // to TryEnterConf.
                if (isChecked) {
                    V2Application.mAutoSelectServer = true;
                    mServerSpinner.setClickable(false);
                } else {
                    V2Application.mAutoSelectServer = false;
                    mServerSpinner.setClickable(true);
                }
            }
        });
    }

    /**
     * 返回
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, android.content.Intent data) {
        // Only RESULT_OK is handled, and data must then be non-null. Password-row visibility is
        // not recomputed after S_passwd changes.
        switch (resultCode) {
        // 修改或者退出
            case Activity.RESULT_OK:
                S_topic = data.getStringExtra("topic");
                S_beginTime = data.getStringExtra("begintime");
                S_endTime = data.getStringExtra("endtime");
                S_attendnum = data.getStringExtra("attendnum");
                S_bandwidth = data.getStringExtra("bandwidth");
                S_subject = data.getStringExtra("subject");
                S_confid = data.getStringExtra("confid");

                S_passwd = data.getStringExtra("passwd");
                S_chairpawd = data.getStringExtra("chairmanpwd");
                confType = data.getStringExtra("confType");

                mTopic.setText(S_topic);
                mConfTimes.setText(S_beginTime + "\n" + S_endTime);
                mAttendnum.setText(S_attendnum);
                break;
        }
    };

    /**
     * 登录
     */
    private void enterConf() {
        // The nickname is remembered globally before the attempt, whatever its outcome.
        V2Application.mLastNickname = mUserName;
        // Blocks a second entry attempt while this one is pending; every path that dismisses the
        // dialog makes the button clickable again.
        B_login.setClickable(false);// 设置登录按钮不可点
        mProDialog = new ProgressDialog(this);
        mProDialog.setTitle(R.string.login_tooltip);
        mProDialog.setMessage(getString(R.string.login_connect_to_server));
        mProDialog.setIndeterminate(false);
        // The dialog cannot be dismissed by back or outside taps, so the cancel button is the only
        // way out other than the callback.
        mProDialog.setCancelable(false);
        mProDialog.setButton(getString(R.string.common_cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // CANCEL option for the user to leave the waiting dialog.
                B_login.setClickable(true);// 按取消 登陆按钮重新可点
                // Asks the application to abort the pending entry; the listener may still be
                // called afterwards, which is why it checks isShowing.
                V2Application.GetApplication().TryCancelEnterConf();
                mProDialog.dismiss();
            }
        });
        mProDialog.show();

        // 已登录
        if (V2Application.mHasLogin) {
            // 用登陆以后的帐号参数登录
            if (!V2Application.GetApplication().TryEnterConf(mServerIP, S_confid, mUserName, mConfPasswd,
                    WebService.GetWebServiceInstance().getmLoginedName(), WebService.GetWebServiceInstance().GetLoginedPasswd(),
                    getApplicationContext(), new ConfRoomListener() {
                        // Called with the outcome of the entry attempt that TryEnterConf started
                        // with the logged-in account name and password.
                        @Override
                        public void OnEnterState(boolean success) {
                            // The dialog may already be gone through cancel, so the button and
                            // dialog are reset only if it is still showing.
                            if (mProDialog.isShowing()) {
                                B_login.setClickable(true);// 登陆按钮重新可点
                                mProDialog.dismiss();
                            }
                            // On success, the server, nickname, password and conference fields are
                            // stored through MyUtils.saveConfInfo, and this screen closes.
                            if (success) {
                                // 保存会议信息
                                MyUtils.saveConfInfo(MeetingInfo.this, 5222, mServerIP, mUserName, mConfPasswd, S_confid, S_topic,
                                        S_subject, S_attendnum, S_beginTime, S_endTime, S_bandwidth);
                                MeetingInfo.this.finish();// 登陆关闭
                            }
                        }
                    }) && mProDialog.isShowing()) {
                // If TryEnterConf returns false while the dialog is still up, no callback cleanup
                // has run, so the button and dialog are restored here.
                B_login.setClickable(true);
                mProDialog.dismiss();
            }
        }// 未登录
        else {
            // Guest entry: the same flow as above, but null is passed for the account name and
            // password.
            if (!V2Application.GetApplication().TryEnterConf(mServerIP, S_confid, mUserName, mConfPasswd, null, null,
                    getApplicationContext(), new ConfRoomListener() {
                        @Override
                        public void OnEnterState(boolean success) {

                            if (mProDialog.isShowing()) {
                                B_login.setClickable(true);// 登陆按钮重新可点
                                mProDialog.dismiss();
                            }
                            if (success) {
                                // 保存会议相关信息
                                MyUtils.saveConfInfo(MeetingInfo.this, 5222, mServerIP, mUserName, mConfPasswd, S_confid, S_topic,
                                        S_subject, S_attendnum, S_beginTime, S_endTime, S_bandwidth);
                                MeetingInfo.this.finish();// 登陆关闭
                            }
                        }
                    }) && mProDialog.isShowing()) {
                B_login.setClickable(true);
                mProDialog.dismiss();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // The dialog may still be showing when the activity goes away; dismissing it first keeps
        // its window from outliving the activity.
        if (mProDialog != null)
            mProDialog.dismiss();
        super.onDestroy();
    }

    /**
     * Spinner adapter that reads the ipaddress and server_name values from each map in the shared
     * server list. Rows are built from spinner_item and reused through a ViewHolder stored in the
     * view tag.
     */
    private class ServerListAdapter extends BaseAdapter {

        private LayoutInflater inflater;
        private List<Map<String, Object>> mList;

        public ServerListAdapter(Context context, List<Map<String, Object>> list) {
            inflater = LayoutInflater.from(context);
            mList = list;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            // Builds the rows of the open drop-down list. A recycled convertView already carries
            // its ViewHolder in its tag, so findViewById runs only when a row is first inflated.
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.spinner_item, null);
                holder = new ViewHolder();
                holder.server_address = (TextView) convertView.findViewById(R.id.server_address);
                holder.master_slave = (TextView) convertView.findViewById(R.id.master_slave);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            Map<String, Object> cv = mList.get(position);
            String server_address = (String) cv.get("ipaddress");
            String master_slave = (String) cv.get("server_name");
            holder.server_address.setText(server_address);
            // Drop-down rows force black text for both labels; the collapsed view in getView
            // leaves the layout's colours unchanged.
            holder.server_address.setTextColor(Color.rgb(0, 0, 0));
            holder.master_slave.setText(master_slave);
            holder.master_slave.setTextColor(Color.rgb(0, 0, 0));

            return convertView;
        }

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public Object getItem(int position) {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Rows have no own identifiers, so the position doubles as the id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.spinner_item, null);
                holder = new ViewHolder();
                holder.server_address = (TextView) convertView.findViewById(R.id.server_address);
                holder.master_slave = (TextView) convertView.findViewById(R.id.master_slave);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            Map<String, Object> cv = mList.get(position);
            String server_address = (String) cv.get("ipaddress");
            String master_slave = (String) cv.get("server_name");
            holder.server_address.setText(server_address);
            holder.master_slave.setText(master_slave);

            return convertView;
        }

        private class ViewHolder {
            TextView server_address;
            TextView master_slave;
        }
    }
}
