/*
 * Lays out a single screen-share child inside a FrameLayout, sized to the largest 4:3 rectangle
 * that fits and centred. It uses the same three mode constants and the same relayout structure as
 * RemotVidoeFrameLayout. In every mode, only a child count of 1 places anything. onLayout calls
 * relayout on each pass, and the child's player_view is sized to cover the tile.
 */
package lantanor;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.v2.meet.phone.R;

public class ScreenShareFrameLayout extends FrameLayout {
	//布局模式
			public static final int BLOCK_LAYOUT = 0;
	        public static final int LINEAR_LAYOUT_H = 1;
	        public static final int LINEAR_LAYOUT_V = 2;
	        

	    	private int lastc;
	    	private int lastw;
	    	private int lasth;
	    	private int layoutMode = BLOCK_LAYOUT;
	    	
	    	  
	    	 public  ScreenShareFrameLayout(Context context, AttributeSet attrs) {
	    			super(context, attrs);
	    		}


	    	public int getVideoLayoutMode() {
	    		return layoutMode;
	    	}

	    	/**
	    	 * Only stores the mode; it applies from the next layout pass onward.
	    	 */
	    	public void setVideoLayoutMode(int layoutMode) {
	    		this.layoutMode = layoutMode;
	    	}
	    	
	    	@Override
	    	protected void onLayout(boolean changed, int left, int top, int right,
	    			int bottom) {
	    		relayout(right - left, bottom - top);

	    	}
	    	
	    	/**
	    	 * For any child count other than 1, every branch skips placement, so the children keep
	    	 * their previous bounds.
	    	 */
	    	public void relayout(int w, int h) {
	    		int count = this.getChildCount();
	    		if (lastw == w && lasth == h) {
	    			
	    		}
	    		int blockWidth = w;
	    		int blockHeight = h;
	    		
	    		// The row and column modes give the same result here. Both produce the largest
	    		// centred 4:3 rectangle; for example, a 1000x600 container gets an 800x600 tile
	    		// starting at x = 100.
	    		if(layoutMode==LINEAR_LAYOUT_H){
	    			if(count==1){
	    				int toSetWidth = Math.min(blockWidth, blockHeight * 4 / 3);
	    				int toSetHeight = 3 * toSetWidth / 4;
	    				
	    				getChildAt(0).layout((blockWidth - toSetWidth) / 2,
	    						(blockHeight - toSetHeight) / 2,
	    						(blockWidth - toSetWidth) / 2 + toSetWidth,
	    						(blockHeight - toSetHeight) / 2 + toSetHeight);
	    				
	    				getChildAt(0).findViewById(R.id.player_view).layout(0,0,toSetWidth,toSetHeight);
	    			}
	    				
	    		}
	    		
	    		if(layoutMode==LINEAR_LAYOUT_V){
	    			if(count==1){
	    				int toSetHeight = Math.min(blockHeight, blockWidth * 3 / 4);
	    				int toSetWidth = 4 * toSetHeight / 3;
	    				
	    				getChildAt(0).layout((blockWidth - toSetWidth) / 2,
	    						(blockHeight - toSetHeight) / 2,
	    						(blockWidth - toSetWidth) / 2 + toSetWidth,
	    						(blockHeight - toSetHeight) / 2 + toSetHeight);
	    				getChildAt(0).findViewById(R.id.player_view).layout(0,0,toSetWidth,toSetHeight);
	    				
	    			}
	    		}
	    		if (layoutMode == BLOCK_LAYOUT) {
	    			
	    			if (count == 1) {
	    				blockWidth = w;
	    				blockHeight= h;
	    			} 

	    			// The tile starts at full width. If the 4:3 height is greater than the
	    			// container height, the tile is refitted from the height instead.
	    			int toSetWidth = blockWidth;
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
	    			} 
	    		}
	    		
	    		this.lastw = w;
	    		this.lasth = h;
	    		this.lastc = count;
	    	}
}
