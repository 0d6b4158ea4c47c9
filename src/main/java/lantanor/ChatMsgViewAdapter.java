package lantanor;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.v2.meet.phone.R;
import com.v2.webservice.ChatMsgBean;

import java.util.List;

/**
 * Rows of the conference chat (layout chatting_item_msg_text_right): who, when and the text.
 * Lines we sent sit on the right and lines we received on the left.
 */
public class ChatMsgViewAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<ChatMsgBean> mList;

	public ChatMsgViewAdapter(Context ctx, List<ChatMsgBean> list) {
		inflater = LayoutInflater.from(ctx);
		// The list is kept, not copied, so additions show after notifyDataSetChanged.
		mList = list;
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
		// The position serves as the id, so ids shift when lines are inserted.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// One layout for both directions; the side comes from the gravity set below.
			convertView = inflater.inflate(R.layout.chatting_item_msg_text_right, null);
			holder = new ViewHolder();
			holder.fromWho = (TextView) convertView.findViewById(R.id.tv_from_who);
			holder.sendTime = (TextView) convertView.findViewById(R.id.tv_sendtime);
			holder.content = (TextView) convertView.findViewById(R.id.tv_chatcontent);
			convertView.setTag(holder);
		} else {
			// Rows are recycled, so every field below is set on each call; otherwise a previous
			// row's text would stay.
			holder = (ViewHolder) convertView.getTag();
		}

		ChatMsgBean bean = mList.get(position);
		holder.fromWho.setText(bean.getName());
		holder.sendTime.setText(bean.getDate());
		holder.content.setText(bean.getMessage());

		// getMsgType() is true for a received line.
		int gravity = bean.getMsgType() ? Gravity.LEFT : Gravity.RIGHT;
		// Gravity is reset on every call so a reused row never keeps the other side.
		holder.fromWho.setGravity(gravity);
		holder.sendTime.setGravity(gravity);
		holder.content.setGravity(gravity);

		// A file notice's text is the file name, shown in italics. The flag of a line we send is
		// set just after the line is added, so it may still be null.
		String flag = bean.getFlag();
		boolean isFile = "transfile".equals(flag) || "grouptransfile".equals(flag);
		// Set both ways, because a recycled row would otherwise keep an earlier italic.
		holder.content.setTypeface(Typeface.DEFAULT, isFile ? Typeface.ITALIC : Typeface.NORMAL);
		return convertView;
	}

	static class ViewHolder {
		TextView fromWho;
		TextView sendTime;
		TextView content;
	}
}
