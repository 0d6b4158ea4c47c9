/*
 * Backs an expandable list of shared documents: each group is a document map with "TITLE" and
 * "fileJid", each child a page map with "TITLE". The caller passes parallel lists in which child
 * list i belongs to group i, and sets the current file id and page number through the setters so
 * getChildView can highlight the page being shown. Group rows show an open or closed arrow, except
 * the whiteboard entry, which is matched by its title. The setters only store values; the
 * highlight changes when rows are next rendered.
 */
package lantanor.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.v2.meet.phone.R;

import java.util.List;
import java.util.Map;

public class ShareDocListAdapter extends BaseExpandableListAdapter {

	private LayoutInflater inflater;
	private Context mContext;
	/**
	 * Counted from 1: page n is child index n-1 of its group.
	 */
	private int mCurrentPageNum; // 记住当前演示第几页
	private String mstrCurrentFileJid; // 记住当前演示哪个文件

	List<List<Map<String, Object>>> shareDocListallChildData = null;
	List<Map<String, Object>> shareDocListParentData = null;

	public String getMstrCurrentFileJid() {
		return mstrCurrentFileJid;
	}

	public void setMstrCurrentFileJid(String mstrCurrentFileJid) {
		this.mstrCurrentFileJid = mstrCurrentFileJid;
	}

	public int getmCurrentPageNum() {
		return mCurrentPageNum;
	}

	public void setmCurrentPageNum(int mCurrentPageNum) {
		this.mCurrentPageNum = mCurrentPageNum;
	}

	public ShareDocListAdapter(Context context,
			List<Map<String, Object>> dataGroup,
			List<List<Map<String, Object>>> dataChild) {
		// The lists are kept by reference; dataChild needs an entry for every group index, or
		// getChildrenCount and getChild throw IndexOutOfBoundsException.
		mContext = context;
		this.inflater = LayoutInflater.from(context);
		shareDocListallChildData = dataChild;
		shareDocListParentData = dataGroup;
	}

	@Override
	public int getGroupCount() {
		return shareDocListParentData.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return shareDocListallChildData.get(groupPosition).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return shareDocListParentData.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return shareDocListallChildData.get(groupPosition).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// The id is only the position inside its group, so children of different groups share ids;
		// hasStableIds reports false.
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		GroupViewHold groupViewHold = null;
		if (convertView == null) {
			convertView = inflater.inflate(
					R.layout.meeting_sharedoc_list_group, null);
			groupViewHold = new GroupViewHold();
			groupViewHold.indicate = (ImageView) convertView
					.findViewById(R.id.indicator);
			groupViewHold.title = (TextView) convertView
					.findViewById(R.id.sharedoc_list_page);
			convertView.setTag(groupViewHold);
		} else {
			groupViewHold = (GroupViewHold) convertView.getTag();
		}
		// 白板状态，隐藏下拉箭头
		if (shareDocListParentData.get(groupPosition).get("TITLE").toString()
				.equals(mContext.getString(R.string.app_note))) {
			// The whiteboard group is recognised by a title equal to the app_note string and shows
			// no arrow.
			groupViewHold.indicate.setVisibility(View.INVISIBLE);
		} else {
			groupViewHold.indicate.setVisibility(View.VISIBLE);
			if (isExpanded) {
				groupViewHold.indicate.setImageResource(R.drawable.doc_open);
			} else {
				groupViewHold.indicate.setImageResource(R.drawable.doc_close);
			}
		}
		// TITLE is cast to CharSequence, so it must be a String or other CharSequence.
		groupViewHold.title.setText((CharSequence) shareDocListParentData.get(
				groupPosition).get("TITLE"));

		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		ChildViewHold childViewHold = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.meeting_sharedoc_list_item,
					null);
			childViewHold = new ChildViewHold();
			childViewHold.title = (TextView) convertView
					.findViewById(R.id.sharedoc_list_page);
			convertView.setTag(childViewHold);
		} else {
			childViewHold = (ChildViewHold) convertView.getTag();
		}
		childViewHold.title.setText((CharSequence) shareDocListallChildData.get(
				groupPosition).get(childPosition).get("TITLE"));

		// 设置高亮当前演示页
		if (mstrCurrentFileJid != null
				&& mstrCurrentFileJid.equals(shareDocListParentData.get(
						groupPosition).get("fileJid"))
				&& mCurrentPageNum == childPosition + 1) {
			// Highlighted only when this group's fileJid equals the current file and the page
			// number equals childPosition + 1, e.g. page 3 highlights child index 2; other rows
			// reset to transparent so recycled rows lose the grey.
			childViewHold.title.setBackgroundColor(Color.argb(85, 85, 85, 85));
		} else {
			childViewHold.title.setBackgroundColor(0);
		}

		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Returning false leaves every page row not enabled in the list.
		return false;
	} 

	class GroupViewHold {
		ImageView indicate;
		TextView title;
	}

	class ChildViewHold {
		TextView title;
	}
}
