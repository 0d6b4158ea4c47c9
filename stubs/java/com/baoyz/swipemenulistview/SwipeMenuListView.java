// Stands in for the vendored swipe-menu list widget (a SwipeMenuListView with XListView-style
// pull-to-refresh) in package com.baoyz.swipemenulistview, which no registry serves.
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

/**
 * A ListView with one header row (the pull-to-refresh header, which shows the last refresh
 * time) and a menu on each row.
 * <ul>
 * <li>Pulling the list down at its top opens the header; letting go once it is fully open calls
 * {@link SwipeMenuListViewListener#onRefresh()}, and the header stays open until
 * {@link #stopRefresh()}.</li>
 * <li>Swiping a row to the left shows its menu, built by the {@link SwipeMenuCreator}; swiping it
 * to the right or touching another row hides it. A tap on a menu item calls
 * {@link OnMenuItemClickListener#onMenuItemClick} with the row's position in the adapter (the
 * header not counted) and the item's index.</li>
 * </ul>
 * Item click positions count the header, as in any ListView with a header view.
 */
public class SwipeMenuListView extends ListView {

	public interface SwipeMenuListViewListener {
		void onRefresh();
	}

	public interface OnMenuItemClickListener {
		void onMenuItemClick(int position, SwipeMenu menu, int index);
	}

	private static final float PULL_RATIO = 1.8f;
	private static final int TOUCH_NONE = 0;
	private static final int TOUCH_OTHER = 1;
	private static final int TOUCH_PULL = 2;
	private static final int TOUCH_SWIPE = 3;

	private final LinearLayout mHeaderContent;
	private final TextView mHintView;
	private final TextView mTimeView;
	/** Header height at which a release refreshes. */
	private final int mHeaderHeight;
	private final int mTouchSlop;

	private SwipeMenuListViewListener mListener;
	private OnMenuItemClickListener mMenuListener;
	private SwipeMenuCreator mCreator;
	private boolean mRefreshing;

	private int mTouchState = TOUCH_NONE;
	private float mDownX, mDownY;
	private MenuRow mTouchRow;
	private MenuRow mOpenRow;

	public SwipeMenuListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mHeaderHeight = (int) (60 * getResources().getDisplayMetrics().density);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

		mHintView = new TextView(context);
		mTimeView = new TextView(context);
		mHeaderContent = new LinearLayout(context);
		mHeaderContent.setOrientation(LinearLayout.VERTICAL);
		mHeaderContent.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
		mHeaderContent.addView(mHintView);
		mHeaderContent.addView(mTimeView);
		LinearLayout header = new LinearLayout(context);
		header.addView(mHeaderContent, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));
		addHeaderView(header, null, false);
		setHeaderHeight(0);
	}

	public void setXListViewListener(SwipeMenuListViewListener listener) {
		mListener = listener;
	}

	public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
		mMenuListener = listener;
	}

	/** Used for the rows made after this call (set it before {@link #setAdapter}). */
	public void setMenuCreator(SwipeMenuCreator creator) {
		mCreator = creator;
	}

	/** Ends a refresh: the header closes. */
	public void stopRefresh() {
		if (mRefreshing) {
			mRefreshing = false;
			setHeaderHeight(0);
		}
	}

	public void setRefreshTime(String time) {
		mTimeView.setText("Last update: " + time);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		mOpenRow = null;
		super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
	}

	private int getHeaderHeight() {
		return mHeaderContent.getLayoutParams().height;
	}

	private void setHeaderHeight(int height) {
		ViewGroup.LayoutParams lp = mHeaderContent.getLayoutParams();
		lp.height = Math.max(0, height);
		mHeaderContent.setLayoutParams(lp);
		if (mRefreshing) {
			mHintView.setText("Refreshing...");
		} else if (lp.height >= mHeaderHeight) {
			mHintView.setText("Release to refresh");
		} else {
			mHintView.setText("Pull down to refresh");
		}
	}

	private boolean isAtTop() {
		return getFirstVisiblePosition() == 0
				&& (getChildCount() == 0 || getChildAt(0).getTop() >= getPaddingTop());
	}

	private void touchDown(MotionEvent ev) {
		mDownX = ev.getX();
		mDownY = ev.getY();
		mTouchState = TOUCH_NONE;
		View v = getChildAt(pointToPosition((int) mDownX, (int) mDownY) - getFirstVisiblePosition());
		mTouchRow = v instanceof MenuRow ? (MenuRow) v : null;
		if (mOpenRow != null && mOpenRow != mTouchRow) {
			mOpenRow.close();
			mOpenRow = null;
		}
	}

	/** Decides what a move is; true when it starts a pull or a swipe, which this view handles. */
	private boolean startGesture(MotionEvent ev) {
		float dx = ev.getX() - mDownX;
		float dy = ev.getY() - mDownY;
		if (Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(dy) && mTouchRow != null && mTouchRow.hasMenu()) {
			mTouchState = TOUCH_SWIPE;
			return true;
		}
		if (dy > mTouchSlop && !mRefreshing && isAtTop()) {
			mTouchState = TOUCH_PULL;
			return true;
		}
		if (Math.abs(dx) > mTouchSlop || Math.abs(dy) > mTouchSlop) {
			mTouchState = TOUCH_OTHER;
		}
		return false;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		int action = ev.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN) {
			touchDown(ev);
		} else if (action == MotionEvent.ACTION_MOVE && mTouchState == TOUCH_NONE && startGesture(ev)) {
			return true;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			touchDown(ev);
			break;
		case MotionEvent.ACTION_MOVE:
			if (mTouchState == TOUCH_NONE && startGesture(ev)) {
				// The list itself neither scrolls nor clicks for this touch.
				MotionEvent cancel = MotionEvent.obtain(ev);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				super.onTouchEvent(cancel);
				cancel.recycle();
			}
			if (mTouchState == TOUCH_SWIPE) {
				float dx = ev.getX() - mDownX;
				if (dx < -mTouchSlop) {
					mTouchRow.open();
					mOpenRow = mTouchRow;
				} else if (dx > mTouchSlop) {
					mTouchRow.close();
					mOpenRow = null;
				}
				return true;
			}
			if (mTouchState == TOUCH_PULL) {
				setHeaderHeight((int) ((ev.getY() - mDownY) / PULL_RATIO));
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			int state = mTouchState;
			mTouchState = TOUCH_NONE;
			if (state == TOUCH_PULL) {
				if (getHeaderHeight() >= mHeaderHeight && ev.getActionMasked() == MotionEvent.ACTION_UP) {
					mRefreshing = true;
					setHeaderHeight(mHeaderHeight);
					if (mListener != null) {
						mListener.onRefresh();
					}
				} else {
					setHeaderHeight(0);
				}
				return true;
			}
			if (state == TOUCH_SWIPE) {
				return true;
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	/** A row: the adapter's view, and its menu beside it, hidden until the row is swiped. */
	private class MenuRow extends LinearLayout {
		final View content;
		final SwipeMenu menu;
		final LinearLayout menuView;
		int position;

		MenuRow(Context context, View content, SwipeMenu menu) {
			super(context);
			this.content = content;
			this.menu = menu;
			ViewGroup.LayoutParams clp = content.getLayoutParams();
			addView(content, new LinearLayout.LayoutParams(0,
					clp != null ? clp.height : LinearLayout.LayoutParams.WRAP_CONTENT, 1));
			menuView = new LinearLayout(context);
			for (int i = 0; i < menu.getMenuItems().size(); i++) {
				menuView.addView(createItemView(context, menu.getMenuItems().get(i), i));
			}
			addView(menuView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.MATCH_PARENT));
			menuView.setVisibility(GONE);
		}

		@SuppressWarnings("deprecation")
		private View createItemView(Context context, SwipeMenuItem item, final int index) {
			LinearLayout itemView = new LinearLayout(context);
			itemView.setOrientation(VERTICAL);
			itemView.setGravity(Gravity.CENTER);
			itemView.setBackgroundDrawable(item.getBackground());
			itemView.setLayoutParams(new LinearLayout.LayoutParams(
					item.getWidth() > 0 ? item.getWidth() : LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.MATCH_PARENT));
			if (item.getIcon() != null) {
				ImageView icon = new ImageView(context);
				icon.setImageDrawable(item.getIcon());
				itemView.addView(icon);
			}
			if (item.getTitle() != null) {
				TextView title = new TextView(context);
				title.setText(item.getTitle());
				title.setGravity(Gravity.CENTER);
				if (item.getTitleSize() > 0) {
					title.setTextSize(item.getTitleSize());
				}
				title.setTextColor(item.getTitleColor());
				itemView.addView(title);
			}
			itemView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					close();
					if (mOpenRow == MenuRow.this) {
						mOpenRow = null;
					}
					if (mMenuListener != null) {
						mMenuListener.onMenuItemClick(position, menu, index);
					}
				}
			});
			return itemView;
		}

		boolean hasMenu() {
			return !menu.getMenuItems().isEmpty();
		}

		void open() {
			if (hasMenu()) {
				menuView.setVisibility(VISIBLE);
			}
		}

		void close() {
			menuView.setVisibility(GONE);
		}
	}

	/** Wraps the caller's adapter so that each of its views sits in a {@link MenuRow}. */
	private class MenuAdapter implements WrapperListAdapter {
		private final ListAdapter mAdapter;

		MenuAdapter(ListAdapter adapter) {
			mAdapter = adapter;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			MenuRow row = convertView instanceof MenuRow ? (MenuRow) convertView : null;
			View content = mAdapter.getView(position, row == null ? null : row.content, parent);
			if (row == null || content != row.content) {
				if (content.getParent() instanceof ViewGroup) {
					((ViewGroup) content.getParent()).removeView(content);
				}
				SwipeMenu menu = new SwipeMenu();
				if (mCreator != null) {
					mCreator.create(menu);
				}
				row = new MenuRow(getContext(), content, menu);
			}
			if (row == mOpenRow) {
				mOpenRow = null;
			}
			row.close();
			row.position = position;
			return row;
		}

		@Override
		public ListAdapter getWrappedAdapter() {
			return mAdapter;
		}

		@Override
		public boolean areAllItemsEnabled() {
			return mAdapter.areAllItemsEnabled();
		}

		@Override
		public boolean isEnabled(int position) {
			return mAdapter.isEnabled(position);
		}

		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
			mAdapter.registerDataSetObserver(observer);
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			mAdapter.unregisterDataSetObserver(observer);
		}

		@Override
		public int getCount() {
			return mAdapter.getCount();
		}

		@Override
		public Object getItem(int position) {
			return mAdapter.getItem(position);
		}

		@Override
		public long getItemId(int position) {
			return mAdapter.getItemId(position);
		}

		@Override
		public boolean hasStableIds() {
			return mAdapter.hasStableIds();
		}

		@Override
		public int getItemViewType(int position) {
			return mAdapter.getItemViewType(position);
		}

		@Override
		public int getViewTypeCount() {
			return mAdapter.getViewTypeCount();
		}

		@Override
		public boolean isEmpty() {
			return mAdapter.isEmpty();
		}
	}
}
