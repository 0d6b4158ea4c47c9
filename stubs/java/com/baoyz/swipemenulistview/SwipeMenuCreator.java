// Stands in for the vendored swipe-menu list widget (a SwipeMenuListView with XListView-style
// pull-to-refresh) in package com.baoyz.swipemenulistview, which no registry serves.
package com.baoyz.swipemenulistview;

/** Fills the menu of each row of a {@link SwipeMenuListView}. */
public interface SwipeMenuCreator {
	void create(SwipeMenu menu);
}
