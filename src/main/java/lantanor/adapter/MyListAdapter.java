/*
 * Renders one conference participant row per map in the supplied list, reading string keys such as
 * "name", "chairman", "deviceid", "devicestyle" and "voice" to set a colour strip, name styling,
 * background and three status icons. getView reuses each row's views through a ViewHolder stored
 * as the row's tag, then sets every view in both branches of each check so a recycled row does not
 * keep the previous user's state. Which devices have open remote video is read from the
 * application object on every row. The row map and several per-row values live in instance fields
 * that each getView call overwrites. notifyDataSetChanged(list) swaps the backing list before
 * asking the list view to redraw.
 */
package lantanor.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.v2.meet.phone.R;

import lantanor.ConfRoomActivity;

import java.util.List;
import java.util.Map;

import calreno.V2Application;

public class MyListAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private List<Map<String, Object>> mList;
    /**
     * Row map of the latest getView call, overwritten for every row, so it only means something
     * during that call.
     */
    Map<String,Object> cv = null;
    private Context mContext;
    private V2Application mApplication = null;
    String color = null;
    /**
     * Scratch values rewritten per row by getView, like cv, not per-adapter settings.
     */
    String strDevID = null;
    String userType = null;
    String strStyle = null;

    public MyListAdapter(Context context, List<Map<String, Object>> list) {
        super();
        mContext = context;
        this.inflater = LayoutInflater.from(context);
        mList = list;
        // The context must be a ConfRoomActivity, or this cast throws ClassCastException; the
        // application object is kept to look up open remote video ids.
        mApplication = (V2Application) ((ConfRoomActivity) context).getApplication();
    }
    public int getCount() {
        return mList.size();
    }

    public Object getItem(int position) {
        return mList.get(position);
    }

    public long getItemId(int position) {
        // Ids are plain positions, so they change whenever the list is replaced.
        return position;
    }



    /**
     * Inflates and caches the child views only when no recycled row is offered; otherwise it takes
     * the holder saved with setTag, then refreshes every field from the row map at this position.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        // 自定义视图
        ViewHolder holder = null;
        if (convertView == null) {
            //获取list_item布局文件的视图
            convertView = inflater.inflate(R.layout.meeting_userlist_item, null);
            holder = new ViewHolder();
            //获取控件对象
            holder.relativeLayout_user_color = (RelativeLayout) convertView.findViewById(R.id.lineLayout_user_color);
            holder.admin = convertView.findViewById(R.id.user_flag);
            holder.name = (TextView) convertView.findViewById(R.id.userlist_username);
            holder.wbctrl = (ImageView) convertView.findViewById(R.id.userlist_wbctrl);
            holder.video = (ImageView) convertView.findViewById(R.id.userlist_videocap);
            holder.voice = (ImageView) convertView.findViewById(R.id.userlist_voice);

            //保存(setTag)到convertView视图中，比如说，在下一次重用该视图的时候，就可以取出来(getTag)重用。
            //这样就省去了每一次都要findViewById来获取控件对象了。
            convertView.setTag(holder);
        } else {
            //取得使用过的视图
            holder = (ViewHolder) convertView.getTag();
        }
        //设置值

        cv = mList.get(position);
        //设计color
        String  isdevice = (String) cv.get("isdevice");
        String  color = (String) cv.get("color");
        // A row whose "isdevice" is the string "1" hides the colour strip whatever its colour.
        if ((isdevice != null) && (isdevice.equals("1"))) {
            holder.relativeLayout_user_color.setVisibility(View.INVISIBLE);
        } else {
            if (color == null) {
                holder.relativeLayout_user_color.setVisibility(View.INVISIBLE);
            } else {
                holder.relativeLayout_user_color.setVisibility(View.VISIBLE);
                // Color.parseColor takes forms such as "#FF0000" (red) and throws
                // IllegalArgumentException on a string it cannot parse.
                holder.admin.setBackgroundColor(Color.parseColor(color));
            }
        }

        String mUserName = (String) cv.get("name");
        holder.name.setText(mUserName);
        /*
         * 自己昵称设置粗体 255<br/>主持人：金色 255215000 <br/>普通用户：白色 255255255
         */

        if("true".equals(cv.get("chairman"))){
            // The chairman check compares with the String "true", so a Boolean TRUE in the map
            // would not match; chairman names are yellow and bold.
            holder.name.setTextColor(mContext.getResources().getColor(R.color.yellow));
            holder.name.getPaint().setFakeBoldText(true);
        } else{
            holder.name.setTextColor(mContext.getResources().getColor(R.color.white));
            if (mUserName.startsWith("<")){ //VNC Desktop user
                String VNCuserName = mUserName.substring(1, mUserName.length()-1);

            }
            // The user's own nickname, held statically by the application class, is bold at size
            // 15; other names are reset to non-bold size 12, undoing styling a recycled row may
            // carry.
            if (mUserName.equals(V2Application.mLastNickname)) {
                holder.name.getPaint().setFakeBoldText(true);
                holder.name.setTextSize(15);
            } else {
                holder.name.setTextSize(12);
                holder.name.getPaint().setFakeBoldText(false);
            }

        }

        strDevID = (String) cv.get("deviceid");
        // 对有视频的用户
        // 获取视频MMID列表
        List<String> openedVideoUserArray = mApplication.GetRemoteVideoMMIDList();
        // Rows whose device id is in the remote video id list get a highlight background; resource
        // 0 clears the background otherwise, which matters for recycled rows.
        if (strDevID != null && openedVideoUserArray.contains(strDevID)) {
            convertView.setBackgroundResource(R.color.user_item_opened_video_bg);
        } else {
            convertView.setBackgroundResource(0);
        }
        //设置白板操作图标
        if (cv.get("wbctrltype") != null) {
            // Only "controller" and "operator" get an icon; any other value, or no value, clears
            // it.
            if (cv.get("wbctrltype").equals("controller")) {
                holder.wbctrl.setImageDrawable(mContext.getResources()
                        .getDrawable(R.drawable.user_item_controller));
            } else if (cv.get("wbctrltype").equals("operator")) {
                holder.wbctrl.setImageDrawable(mContext.getResources()
                        .getDrawable(R.drawable.user_item_operator));
            } else {
                holder.wbctrl.setImageDrawable(null);
            }
        } else {
            holder.wbctrl.setImageDrawable(null);
        }
        // 设置视频图标
        if (strDevID == null) {
            // No device id shows the disabled camera; with one, a "mobi" user type shows the phone
            // icon and skips the device style checks.
            holder.video.setImageDrawable(mContext.getResources()
                    .getDrawable(R.drawable.user_item_camera_disabled));
        } else {
            userType = (String) cv.get("usertype");
            if (userType != null && userType.equals("mobi")) {
                holder.video.setImageDrawable(mContext.getResources()
                        .getDrawable(R.drawable.user_item_phone));
            } else {
                strStyle = (String) cv.get("devicestyle");
                // "onlyvideo" shares the audiovideo icon, and "master_video" and "h239video" share
                // one icon; a style outside these six sets no icon in this chain.
                if (strStyle.equals("")) {
                    holder.video.setImageDrawable(mContext.getResources()
                            .getDrawable(R.drawable.user_item_camera_usable));
                } else if (strStyle.equals("audiovideo")) {
                    holder.video.setImageDrawable(mContext.getResources()
                            .getDrawable(R.drawable.user_item_audiovideo));
                } else if (strStyle.equals("onlyvideo")) {
                    holder.video.setImageDrawable(mContext.getResources()
                            .getDrawable(R.drawable.user_item_audiovideo));
                } else if (strStyle.equals("onlyaudio")) {
                    holder.video.setImageDrawable(mContext.getResources()
                            .getDrawable(R.drawable.user_item_onlyaudio));
                } else if (strStyle.equals("master_video")) {
                    holder.video.setImageDrawable(mContext.getResources()
                            .getDrawable(R.drawable.user_item_h323));
                } else if (strStyle.equals("h239video")) {
                    holder.video.setImageDrawable(mContext.getResources()
                            .getDrawable(R.drawable.user_item_h323));
                }
                // These checks run after the style chain and override it; "screen" is checked
                // last, so a row with mysip "sip" and screen "videomix" ends with the mix icon.
                if (cv.get("mysip") != null) {
                    if (cv.get("mysip").toString().equals("sip")) {
                        holder.video.setImageDrawable(mContext.getResources()
                                .getDrawable(R.drawable.user_item_phone));
                    }
                }
                if (cv.get("screen") != null) {
                    if (cv.get("screen").toString().equals("videomix")) {
                        holder.video.setImageDrawable(mContext.getResources()
                                .getDrawable(R.drawable.user_item_mix));
                    }
                }
            }
        }
        // 设置语音图标
        if (cv.get("voice") == null) {
            // Only whether "voice" has a value matters: any non-null value, even the string "0",
            // shows the voice icon.
            holder.voice.setImageDrawable(null);
        } else {
            holder.voice.setImageDrawable(mContext.getResources()
                    .getDrawable(R.drawable.user_item_voice));
        }
        return convertView;
    }

    public void notifyDataSetChanged(List<Map<String, Object>> list) {
        // The reference is replaced, not copied, before the base refresh, so the following
        // getCount and getView calls read the new list.
        this.mList = list;
        super.notifyDataSetChanged();
    }

    /**
     * Views cached on a row through setTag so reuse skips findViewById; admin is the view inside
     * the colour strip that takes the user's colour as its background.
     */
    private class ViewHolder{
        View admin;
        TextView name;
        ImageView wbctrl;
        ImageView video;
        ImageView voice;
        RelativeLayout relativeLayout_user_color;
    }
}
