// Stands in for the vendored swipe-menu list widget (a SwipeMenuListView with XListView-style
// pull-to-refresh) in package com.baoyz.swipemenulistview, which no registry serves.
package com.baoyz.swipemenulistview;

import java.util.ArrayList;
import java.util.List;

/** The items shown when a row is swiped to the left. */
public class SwipeMenu {
	private final List<SwipeMenuItem> items = new ArrayList<SwipeMenuItem>();

	public void addMenuItem(SwipeMenuItem item) {
		items.add(item);
	}

	public void removeMenuItem(SwipeMenuItem item) {
		items.remove(item);
	}

	public List<SwipeMenuItem> getMenuItems() {
		return items;
	}
}
