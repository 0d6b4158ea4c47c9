/*
 * Arranges up to four remote video tiles inside a FrameLayout, each sized to the largest 4:3
 * rectangle that fits its share of the space. On every layout pass, onLayout records the current
 * size and then takes one of two paths, chosen by flag. When flag is 0, relayout places the tiles
 * in a row, a column or a 2x2 grid, depending on layoutMode. When flag is 1, set by foucsOne,
 * foucsLayout centres one tile and moves the others to the right of the screen width. releaseFoucs
 * sets flag back to 0. Every child must contain a view with id player_view, which is stretched
 * over the tile's own size.
 */
package lantanor;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.v2.meet.phone.R;

public class RemotVidoeFrameLayout extends FrameLayout {
	//布局模式
	public static final int BLOCK_LAYOUT = 0;
    public static final int LINEAR_LAYOUT_H = 1;
    public static final int LINEAR_LAYOUT_V = 2;


	/**
	 * Width, height and child count from the most recent relayout pass, written at the end of that
	 * method.
	 */
	private int lastc;
	private int lastw;
	private int lasth;
	private int layoutMode = BLOCK_LAYOUT;
	/**
	 * 0 selects the mode-based arrangement in onLayout; 1 selects the single-focus arrangement.
	 * Set by foucsOne and releaseFoucs.
	 */
	int flag=0;
	/**
	 * Display size in pixels, read once in the constructor; foucsLayout uses screen_width as the x
	 * position for tiles that are not in focus.
	 */
	int screen_width;
	int screen_height;
	  
	 public  RemotVidoeFrameLayout(Context context, AttributeSet attrs) {
			super(context, attrs);
			WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
			screen_width=wm.getDefaultDisplay().getWidth();
			screen_height=wm.getDefaultDisplay().getHeight(); 
		}


	public int getVideoLayoutMode() {
		return layoutMode;
	}

	/**
	 * Only stores the mode; it takes effect on the next layout pass, since nothing here calls
	 * requestLayout.
	 */
	public void setVideoLayoutMode(int layoutMode) {
		this.layoutMode = layoutMode;
	}
	
	/**
	 * blockWidth_c and blockHeight_c are refreshed on every pass before branching, so a later
	 * foucsLayout always works with the current container size.
	 */
	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		blockHeight_c = (bottom - top);
		blockWidth_c = (right - left);
		if(flag==0){
		relayout(right - left, bottom - top);
		}else{
		foucsLayout();
		}
	}
	
	/**
	 * Lays out children 0 to count-1 according to layoutMode and sizes each child's player_view to
	 * match its tile. For a child count of 0 or more than 4, no branch places any child.
	 */
	public void relayout(int w, int h) {
		int count = this.getChildCount();
		if (lastw == w && lasth == h) {

		}
		int blockWidth = w;
		int blockHeight = h;
		
		// The row shares the width equally among count tiles, with each tile capped so that it is
		// no taller than the container. The whole row is centred. For example, with count 2,
		// w=1000 and h=300: toSetWidth = min(500, 400) = 400 and toSetHeight = 300. The row starts
		// at (1000-800)/2 = 100, so child 0 spans x 100..500 and child 1 spans x 500..900.
		if(layoutMode==LINEAR_LAYOUT_H){
			if(count==1){
				
				int toSetWidth = Math.min(blockWidth, blockHeight * 4 / 3);
				int toSetHeight = 3 * toSetWidth / 4;
				
				getChildAt(0).layout((blockWidth - toSetWidth) / 2,
						(blockHeight - toSetHeight) / 2,
						(blockWidth - toSetWidth) / 2 + toSetWidth,
						(blockHeight - toSetHeight) / 2 + toSetHeight);
				
				// Child coordinates are relative to the tile, so player_view fills the tile
				// exactly from its top-left corner.
				getChildAt(0).findViewById(R.id.player_view).layout(0,0,toSetWidth,toSetHeight);
				
				
			}else if(count==2){
				
				int toSetWidth = Math.min(blockWidth / 2, blockHeight * 4 / 3);
				int toSetHeight = 3 * toSetWidth / 4;
				
				getChildAt(0).layout((blockWidth - toSetWidth * 2) / 2,
						(blockHeight - toSetHeight) / 2,
						(blockWidth - toSetWidth * 2) / 2 + toSetWidth,
						(blockHeight - toSetHeight) / 2 + toSetHeight);
				getChildAt(1).layout(
						(blockWidth - toSetWidth * 2) / 2 + toSetWidth,
						(blockHeight - toSetHeight) / 2,
						(blockWidth - toSetWidth * 2) / 2 + toSetWidth
								+ toSetWidth,
						(blockHeight - toSetHeight) / 2 + toSetHeight);
				getChildAt(0).findViewById(R.id.player_view).layout(0,0,toSetWidth,toSetHeight);
				getChildAt(1).findViewById(R.id.player_view).layout(0,0,toSetWidth,toSetHeight);
			}else if(count==3){
				int toSetWidth = Math.min(blockWidth / 3, blockHeight * 4 / 3);
				int toSetHeight = 3 * toSetWidth / 4;
				
				getChildAt(0).layout((blockWidth - toSetWidth * 3) / 2,
						(blockHeight - toSetHeight) / 2,
						(blockWidth - toSetWidth * 3) / 2 + toSetWidth,
						(blockHeight - toSetHeight) / 2 + toSetHeight);
				getChildAt(1).layout(
						(blockWidth - toSetWidth * 3) / 2 + toSetWidth,
						(blockHeight - toSetHeight) / 2,
						(blockWidth - toSetWidth * 3) / 2 + toSetWidth
								+ toSetWidth,
						(blockHeight - toSetHeight) / 2 + toSetHeight);
				getChildAt(2).layout(
						(blockWidth - toSetWidth * 3) / 2 + toSetWidth
								+ toSetWidth,
						(blockHeight - toSetHeight) / 2,
						(blockWidth - toSetWidth * 3) / 2 + toSetWidth
								+ toSetWidth + toSetWidth,
						(blockHeight - toSetHeight) / 2 + toSetHeight);
				getChildAt(0).findViewById(R.id.player_view).layout(0,0,toSetWidth,toSetHeight);
				getChildAt(1).findViewById(R.id.player_view).layout(0,0,toSetWidth,toSetHeight);
				getChildAt(2).findViewById(R.id.player_view).layout(0,0,toSetWidth,toSetHeight);
			}else if(count==4){
				int toSetWidth = Math.min(blockWidth / 4, blockHeight * 4 / 3);
				int toSetHeight = 3 * toSetWidth / 4;
				
				getChildAt(0).layout((blockWidth - toSetWidth * 4) / 2,
						(blockHeight - toSetHeight) / 2,
						(blockWidth - toSetWidth * 4) / 2 + toSetWidth,
						(blockHeight - toSetHeight) / 2 + toSetHeight);
				getChildAt(1).layout(
						(blockWidth - toSetWidth * 4) / 2 + toSetWidth,
						(blockHeight - toSetHeight) / 2,
						(blockWidth - toSetWidth * 4) / 2 + toSetWidth
								+ toSetWidth,
						(blockHeight - toSetHeight) / 2 + toSetHeight);
				getChildAt(2).layout(
						(blockWidth - toSetWidth * 4) / 2 + toSetWidth * 2,
						(blockHeight - toSetHeight) / 2,
						(blockWidth - toSetWidth * 4) / 2 + toSetWidth * 2
								+ toSetWidth,
						(blockHeight - toSetHeight) / 2 + toSetHeight);
				getChildAt(3).layout(
						(blockWidth - toSetWidth * 4) / 2 + toSetWidth * 3,
						(blockHeight - toSetHeight) / 2,
						(blockWidth - toSetWidth * 4) / 2 + toSetWidth * 3
								+ toSetWidth,
						(blockHeight - toSetHeight) / 2 + toSetHeight);
				getChildAt(0).findViewById(R.id.player_view).layout(0,0,toSetWidth,toSetHeight);
				getChildAt(1).findViewById(R.id.player_view).layout(0,0,toSetWidth,toSetHeight);
				getChildAt(2).findViewById(R.id.player_view).layout(0,0,toSetWidth,toSetHeight);
				getChildAt(3).findViewById(R.id.player_view).layout(0,0,toSetWidth,toSetHeight);
			}
			
		}
		
		// The column shares the height equally, with each tile capped so that it is no wider than
		// the container. The stack is centred both ways. For example, with count 2, w=400 and
		// h=1000: toSetHeight = min(500, 300) = 300 and toSetWidth = 400. The stack starts at y =
		// (1000-600)/2 = 200, so child 0 spans y 200..500 and child 1 spans y 500..800.
		if(layoutMode==LINEAR_LAYOUT_V){
			if(count==1){
				int toSetHeight = Math.min(blockHeight, blockWidth * 3 / 4);
				int toSetWidth = 4 * toSetHeight / 3;
				
				getChildAt(0).layout((blockWidth - toSetWidth) / 2,
						(blockHeight - toSetHeight) / 2,
						(blockWidth - toSetWidth) / 2 + toSetWidth,
						(blockHeight - toSetHeight) / 2 + toSetHeight);
				getChildAt(0).findViewById(R.id.player_view).layout(0,0,toSetWidth,toSetHeight);
			}else if(count==2){
				int toSetHeight = Math.min(blockHeight/2, blockWidth * 3 / 4);
				int toSetWidth = 4 * toSetHeight / 3;
				
				getChildAt(0).layout((blockWidth - toSetWidth) / 2,
						(blockHeight - toSetHeight * 2) / 2,
						(blockWidth - toSetWidth) / 2 + toSetWidth,
						(blockHeight - toSetHeight * 2) / 2 + toSetHeight);
				getChildAt(1).layout((blockWidth - toSetWidth) / 2,
						(blockHeight - toSetHeight * 2) / 2 + toSetHeight,
						(blockWidth - toSetWidth) / 2 + toSetWidth,
						(blockHeight - toSetHeight * 2) / 2 + toSetHeight + toSetHeight);
				getChildAt(0).findViewById(R.id.player_view).layout(0,0,toSetWidth,toSetHeight);
				getChildAt(1).findViewById(R.id.player_view).layout(0,0,toSetWidth,toSetHeight);
			}else if(count==3){
				int toSetHeight = Math.min(blockHeight/3, blockWidth * 3 / 4);
				int toSetWidth = 4 * toSetHeight / 3;
				
				getChildAt(0).layout((blockWidth - toSetWidth) / 2,
						(blockHeight - toSetHeight * 3) / 2,
						(blockWidth - toSetWidth) / 2 + toSetWidth,
						(blockHeight - toSetHeight * 3) / 2 + toSetHeight);
				getChildAt(1).layout((blockWidth - toSetWidth) / 2,
						(blockHeight - toSetHeight * 3) / 2 + toSetHeight,
						(blockWidth - toSetWidth) / 2 + toSetWidth,
						(blockHeight - toSetHeight * 3) / 2 + toSetHeight + toSetHeight);
				getChildAt(2).layout((blockWidth - toSetWidth) / 2,
						(blockHeight - toSetHeight * 3) / 2 + toSetHeight * 2,
						(blockWidth - toSetWidth) / 2 + toSetWidth,
						(blockHeight - toSetHeight * 3) / 2 + toSetHeight * 2 + toSetHeight);
				getChildAt(0).findViewById(R.id.player_view).layout(0,0,toSetWidth,toSetHeight);
				getChildAt(1).findViewById(R.id.player_view).layout(0,0,toSetWidth,toSetHeight);
				getChildAt(2).findViewById(R.id.player_view).layout(0,0,toSetWidth,toSetHeight);
			}else if(count==4){
				int toSetHeight = Math.min(blockHeight/4, blockWidth * 3 / 4);
				int toSetWidth = 4 * toSetHeight / 3;
				
				getChildAt(0).layout((blockWidth - toSetWidth) / 2,
						(blockHeight - toSetHeight * 4) / 2,
						(blockWidth - toSetWidth) / 2 + toSetWidth,
						(blockHeight - toSetHeight * 4) / 2 + toSetHeight);
				getChildAt(1).layout((blockWidth - toSetWidth) / 2,
						(blockHeight - toSetHeight * 4) / 2 + toSetHeight,
						(blockWidth - toSetWidth) / 2 + toSetWidth,
						(blockHeight - toSetHeight * 4) / 2 + toSetHeight + toSetHeight);
				getChildAt(2).layout((blockWidth - toSetWidth) / 2,
						(blockHeight - toSetHeight * 4) / 2 + toSetHeight * 2,
						(blockWidth - toSetWidth) / 2 + toSetWidth,
						(blockHeight - toSetHeight * 4) / 2 + toSetHeight * 2 + toSetHeight);
				getChildAt(3).layout((blockWidth - toSetWidth) / 2,
						(blockHeight - toSetHeight * 4) / 2 + toSetHeight * 3,
						(blockWidth - toSetWidth) / 2 + toSetWidth,
						(blockHeight - toSetHeight * 4) / 2 + toSetHeight* 3 + toSetHeight);
				getChildAt(0).findViewById(R.id.player_view).layout(0,0,toSetWidth,toSetHeight);
				getChildAt(1).findViewById(R.id.player_view).layout(0,0,toSetWidth,toSetHeight);
				getChildAt(2).findViewById(R.id.player_view).layout(0,0,toSetWidth,toSetHeight);
				getChildAt(3).findViewById(R.id.player_view).layout(0,0,toSetWidth,toSetHeight);
			}
			
		}
		// Splits the container into equal cells: the whole area for one child, two halves for two,
		// and quarters for three or four. One 4:3 size is then fitted to a cell and used for every
		// tile.
		if (layoutMode == BLOCK_LAYOUT) {
			
			if (count == 1) {
				blockWidth = w;
				blockHeight = h;
			} else if (count == 2) {
				blockWidth = w / 2;
				blockHeight = h;
			} else if (count == 3 || count == 4) {
				blockWidth = w / 2;
				blockHeight = h / 2;
			}

			int toSetWidth = blockWidth;
			// The tile starts at full cell width. If the matching 4:3 height would overflow the
			// cell, the height is taken from the cell instead. For example, with a 500x300 cell:
			// 375 > 300, so the tile becomes 400x300.
			int toSetHeight = 3 * toSetWidth / 4;// 4:3

			if (toSetHeight > blockHeight) {
				toSetWidth = 4 * blockHeight / 3;
				toSetHeight = blockHeight;
			}

			if (count == 1) {

				getChildAt(0).layout((blockWidth - toSetWidth) / 2,
						(blockHeight - toSetHeight) / 2,
						(blockWidth - toSetWidth) / 2 + toSetWidth,
						(blockHeight - toSetHeight) / 2 + toSetHeight);
				getChildAt(0).findViewById(R.id.player_view).layout(0,0,toSetWidth,toSetHeight);
			} else if (count == 2) {

				// The tiles meet at x = blockWidth, the horizontal centre. Child 0 is pushed
				// against that line from the left and child 1 starts on it, and both are centred
				// vertically.
				getChildAt(0).layout(blockWidth - toSetWidth,
						(blockHeight - toSetHeight) / 2, blockWidth
								- toSetWidth + toSetWidth,
						(blockHeight - toSetHeight) / 2 + toSetHeight);
				getChildAt(1).layout(blockWidth,
						(blockHeight - toSetHeight) / 2, blockWidth + 20
								+ toSetWidth,
						(blockHeight - toSetHeight) / 2 + toSetHeight);
				getChildAt(0).findViewById(R.id.player_view).layout(0,0,toSetWidth,toSetHeight);
				getChildAt(1).findViewById(R.id.player_view).layout(0,0,toSetWidth,toSetHeight);
			} else if (count == 3) {
				// The grid tiles converge on the point (blockWidth, blockHeight), the container's
				// centre. Children 0 and 1 sit above that point, and child 2 sits below it on the
				// left. For example, with w=1000 and h=600, the 400x300 tiles are placed at x
				// 100..500 and 500..900.
				getChildAt(0).layout(blockWidth - toSetWidth,
						blockHeight - toSetHeight, blockWidth - toSetWidth
								+ toSetWidth,
						blockHeight - toSetHeight + toSetHeight);
				getChildAt(1).layout(blockWidth,
						blockHeight - toSetHeight, blockWidth + toSetWidth,
						blockHeight - toSetHeight + toSetHeight);
				getChildAt(2).layout(blockWidth - toSetWidth, blockHeight,
						blockWidth - toSetWidth + toSetWidth,
						blockHeight + toSetHeight);
				getChildAt(0).findViewById(R.id.player_view).layout(0,0,toSetWidth,toSetHeight);
				getChildAt(1).findViewById(R.id.player_view).layout(0,0,toSetWidth,toSetHeight);
				getChildAt(2).findViewById(R.id.player_view).layout(0,0,toSetWidth,toSetHeight);
			} else if (count == 4) {
				// The same centre-meeting grid, with child 3 filling the bottom-right cell.
				getChildAt(0).layout(blockWidth - toSetWidth,
						blockHeight - toSetHeight, blockWidth - toSetWidth
								+ toSetWidth,
						blockHeight - toSetHeight + toSetHeight);
				getChildAt(1).layout(blockWidth,
						blockHeight - toSetHeight, blockWidth + toSetWidth,
						blockHeight - toSetHeight + toSetHeight);
				getChildAt(2).layout(blockWidth - toSetWidth, blockHeight,
						blockWidth - toSetWidth + toSetWidth,
						blockHeight + toSetHeight);
				getChildAt(3).layout(blockWidth, blockHeight, blockWidth + toSetWidth,blockHeight + toSetHeight);
				getChildAt(0).findViewById(R.id.player_view).layout(0,0,toSetWidth,toSetHeight);
				getChildAt(1).findViewById(R.id.player_view).layout(0,0,toSetWidth,toSetHeight);
				getChildAt(2).findViewById(R.id.player_view).layout(0,0,toSetWidth,toSetHeight);
				getChildAt(3).findViewById(R.id.player_view).layout(0,0,toSetWidth,toSetHeight);
			}
		}
		this.lastw = w;
		this.lasth = h;
		this.lastc = count;
	}
	
	/**
	 * 焦点翻页移出屏幕
	 */
	private int framIndex;
	 /**
	  * Container size stored by onLayout for foucsLayout to use, because foucsLayout is called
	  * without arguments.
	  */
	 public int blockWidth_c;
	 public int blockHeight_c;
/**
 * Switches to single-focus mode for the given child and requests a new layout pass so that
 * onLayout reaches foucsLayout. An index above the last child is clamped to the last child. With
 * no children, the index becomes -1.
 */
public void foucsOne(int index){
	if(index > this.getChildCount()-1){
		index = this.getChildCount() - 1;
	 }
	flag =1;
	framIndex=index;
	requestLayout();
}

	/**
	 * Gives the focused child the largest centred 4:3 rectangle in the container, and moves all
	 * other children to x = screen_width at the top. A negative framIndex matches no child, so
	 * every child is moved there.
	 */
	private void foucsLayout(){
		int toSetWidth = Math.min(blockWidth_c, blockHeight_c * 4 / 3);
		int toSetHeight = 3 * toSetWidth / 4;
		// Asks the focused child to build its layer, guarded so that getChildAt is never called
		// with a negative index.
		if(this.getChildCount()>=1 && framIndex >= 0){
			View view = this.getChildAt(framIndex);
				if(view!=null ){
		            view.buildLayer();
				}
		}
		for(int i=0;i<this.getChildCount();i++){
			if(framIndex==i){
				getChildAt(i).layout((blockWidth_c - toSetWidth) / 2,
						(blockHeight_c - toSetHeight) / 2,
						(blockWidth_c - toSetWidth) / 2 + toSetWidth,
						(blockHeight_c - toSetHeight) / 2 + toSetHeight);
				
				getChildAt(i).findViewById(R.id.player_view).layout(0,0,toSetWidth,toSetHeight);
			}else{
			// The player_view inside an unfocused tile is also offset by screen_width. Because it
			// is positioned relative to the tile, it ends up further to the right still.
			getChildAt(i).layout(screen_width,0,screen_width+toSetWidth,toSetHeight);
			getChildAt(i).findViewById(R.id.player_view).layout(screen_width,0,screen_width+toSetWidth,toSetHeight);
			}
		}
	}
	
	/**
	 * Returns to the mode-based arrangement; the layout request makes onLayout call relayout
	 * again.
	 */
	public void releaseFoucs(){
		flag=0;
		requestLayout();
	}
}
