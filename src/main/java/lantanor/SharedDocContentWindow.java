/*
 * Shows one page of a shared document, or the whiteboard image, in a zoomable panel of the
 * conference room screen. initShareDocWindow must run first, because it binds the image view, the
 * close button and the panel's touch listener. DisplayBmp decodes the page, sampled down to
 * roughly 1920×1920 pixels, and replaces and recycles the previous bitmap. It also records the
 * fitted scale, which the touch listener uses as the floor for pinch-zooming; the listener also
 * pans and toggles the close button on a tap. Closing calls back into ConfRoomActivity to restore
 * the side column and video layout, and unInitShareDocWindow releases the bitmap.
 */
package lantanor;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import com.v2.meet.phone.R;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import v2av.RotateBitmap;

import calreno.V2Application;

public class SharedDocContentWindow{

	private static String    mLogTag = "SharedDocWindow";
	private ImageViewTouch   mImageView;
	private Context          mContext = null;
	private Bitmap           bmp = null;
	private int              mRotate = 0;
	/**
	 * Current zoom of the image view; it is read on each move, stepped during a pinch and applied
	 * again on release.
	 */
	private float            mCurScale = 1f;
	/**
	 * Scale the view chose when the page was fitted on load; releasing at or below it snaps back
	 * to it.
	 */
	private float            mFullScale = 0f;
	/**
	 * Finger distance at the previous two-pointer move; 0 means no pinch baseline yet.
	 */
	private double           lastLength = 0;
	private ImageButton      mBSharedocClose;
	Matrix                   matrix = null;
	/**
	 * x1,y1 hold the latest first-pointer position; x2,y2 hold the pan anchor, or the second
	 * pointer during a pinch, with -1 marking that the anchor must be reset.
	 */
	private float            x1;
	private float            y1;
	private float            x2;
	private float            y2;
	private View 			 mRootView;
	/**
	 * Sample size of the last file decode, e.g. 2 when half the rows and columns were dropped;
	 * written by getBitmapFromFile.
	 */
	public static int	     mCurBitmapScale = 1;
	/**
	 * Stays true while a gesture neither pans nor pinches, so that the release counts as a tap.
	 */
	private boolean          mbClickBitmap = true;
	private AssetManager     assets = null;
	RotateBitmap             mBitmap;
	/**
	 * One-based number of the shown page, 0 when nothing is shown.
	 */
	private int			     mCurrentPageNum  = 0;
	private String			 mCurrentSharedFileName;
	private String 			 mstrFileName;
	
	public SharedDocContentWindow(Context context) { 
		mContext = context; 

	}    
    
    /**
     * Recycles the rotated bitmap wrapper and drops the reference; the close button reaches it
     * through the activity's mSharedWin.
     */
    public void unInitShareDocWindow(){
    	if(mBitmap != null){
    		mBitmap.recycle();
    		mBitmap = null;
    	}
    }
    
    /**
     * mContext must be the Activity hosting the popshared panel; the close handler further casts
     * it to ConfRoomActivity.
     */
    public void initShareDocWindow() {
		View mainView;
		mainView = ((Activity) mContext).findViewById(R.id.popshared);	
	    
		mImageView = (ImageViewTouch)mainView.findViewById(R.id.mImageView);
		mImageView.SetContext(mContext);
		     
		// mainView carries this id itself, and View.findViewById matches the view it is called on,
		// so the touch listener covers the whole panel.
		mRootView = mainView.findViewById(R.id.popshared);
		setupOnTouchListeners(mRootView);
		
		mBSharedocClose = (ImageButton)mainView.findViewById(R.id.sharedoc_close);
		mBSharedocClose.setOnClickListener(new View.OnClickListener(){            
            @Override
            public void onClick(View v) {
            	// Close hides itself first; the next tap on the image shows it again.
            	mBSharedocClose.setVisibility(View.INVISIBLE);
            	// In chat layout the chat list is reopened; otherwise the layout switches to the
            	// user list, and each case checks the matching radio button.
            	if(((ConfRoomActivity)mContext).layoutMode == ConfRoomActivity.LayoutMode.CHAT_LAYOUT){
            		((ConfRoomActivity)mContext).openChatPopList();
            		((ConfRoomActivity)mContext).showLeftColumn();
            		((ConfRoomActivity)mContext).mUsers.setChecked(false);
            		((ConfRoomActivity)mContext).mDocument.setChecked(false);
            		((ConfRoomActivity)mContext).mChat.setChecked(true);
            		((ConfRoomActivity)mContext).mPlaceholderRadio.setChecked(false);
            		((ConfRoomActivity)mContext).mFloadChange = true;       		
            	} else{
            		((ConfRoomActivity)mContext).layoutMode = ConfRoomActivity.LayoutMode.USERLIST_LAYOUT;
            		((ConfRoomActivity)mContext).openUserList();
            		((ConfRoomActivity)mContext).showLeftColumn();
            		((ConfRoomActivity)mContext).mUsers.setChecked(true);
            		((ConfRoomActivity)mContext).mDocument.setChecked(false);
            		((ConfRoomActivity)mContext).mChat.setChecked(false);
            		((ConfRoomActivity)mContext).mPlaceholderRadio.setChecked(false);
            		((ConfRoomActivity)mContext).mFloadChange = true;
            	} 
            	// Closing the window releases the document bitmap and restores the block video
            	// layout.
            	if(((ConfRoomActivity)mContext).mSharedWin != null){
            		((ConfRoomActivity)mContext).mSharedWin.unInitShareDocWindow();
            	} 
            	// Hides the document layout, clears isShareDoc and returns remote video to the
            	// block layout.
            	if(((ConfRoomActivity)mContext).docmode_layout != null){
                	((ConfRoomActivity)mContext).docmode_layout.setVisibility(View.GONE);
                	((ConfRoomActivity)mContext).isShareDoc = false;
                	((ConfRoomActivity)mContext).remoteVideoLayout.setVideoLayoutMode(RemotVidoeFrameLayout.BLOCK_LAYOUT);
                } 
            }     
        });
		         
		// Lets the panel take focus while in touch mode.
		mainView.setFocusableInTouchMode(true); 
	}
    /**
     * Asks for a redraw only once a page bitmap exists; postInvalidate may be called off the UI
     * thread.
     */
    public void DrawLabel(){
    	if (bmp != null)
    	{
    		if (mImageView != null)
    		{
    			mImageView.postInvalidate();
    		}    		
    	}    	
    }
    public void UpDatePageSum(int pageSum){
    }
	/**
	 * Stores the shared file and a one-based page number (pagenum 0 becomes 1), then loads the
	 * page. A null page path clears the view and recycles the bitmap. Returns 1 on success or
	 * clearing, -1 when the page could not be decoded.
	 */
	public int DisplayBmp(String shareFileName, String strPageFileName, int pagenum, int pagesum){
		int retval = 0;		
		if(strPageFileName != null){
			mCurrentSharedFileName = shareFileName;
			mCurrentPageNum = pagenum+1;
			retval = DisplayBmp(strPageFileName);
		}else{
			mCurrentSharedFileName = null;
			mCurrentPageNum = 0;
			mImageView.setImageBitmap(null);
			if (bmp != null && !bmp.isRecycled()) {
				bmp.recycle();
				bmp = null;
			}
			retval = 1;
		}
		
		return retval;
	}
	public int DisplayBmp(String nFileName){ 
		Bitmap bmpSharDoc = null;
		
		// Load only for a different file name reference or for the whiteboard
		if(mstrFileName != nFileName || nFileName.equals("wbSharing")){
			mstrFileName = nFileName;
			// The whiteboard marker loads the bundled wb.png asset instead of a file on disk.
			if(mstrFileName.equals("wbSharing")){
				InputStream nFile = null;
				try {
					// The asset manager is fetched once and reused.
					if(assets == null){
						assets = mContext.getAssets();
					}
					nFile = assets.open("wb.png");
				} catch (IOException e) {
					e.printStackTrace();
				} 
				bmpSharDoc = getBitmapFromStream(nFile);
			}else {
				File nFile = new File(mstrFileName);
				// A missing file leaves bmpSharDoc null, so the failure branch below runs.
				if( nFile.exists() ){
					bmpSharDoc = getBitmapFromFile(nFile, 1920, 1920);
				}				
			}
		}else if (bmp != null && !bmp.isRecycled()) {
			// The same page is still shown, so it stays as it is.
			return 1;
		}
	
		// Any failed decode, including a caught OutOfMemoryError, is reported as a too-big file
		// and the view is cleared.
		if (bmpSharDoc == null) {
			Toast.makeText(mContext, mContext.getString(R.string.shareddoc_filetoobig), Toast.LENGTH_SHORT).show();
			mImageView.setImageBitmap(null);
			if (bmp != null && !bmp.isRecycled()) {
				bmp.recycle();
				bmp = null;
			}
			
			return -1;
		} else {
			// The previous page is recycled only after the new one decoded, and the new bitmap is
			// wrapped with the current rotation.
			if (bmp != null && !bmp.isRecycled()) {
				bmp.recycle();
				bmp = null;
			}
			bmp = bmpSharDoc;
			mBitmap = new RotateBitmap(bmp);
			mBitmap.setRotation(mRotate);	
			mImageView.setImageRotateBitmapResetBase(mBitmap, true);	
			// The view has just reset its base matrix to fit the new bitmap, so this scale becomes
			// the floor that release snaps back to.
			mFullScale = mImageView.getScale();
			return 1; 
		}
	}
	/**
	 * Decodes at full size; any exception or OutOfMemoryError is logged and gives null.
	 */
	private Bitmap getBitmapFromStream(InputStream input){
		Bitmap bitmap = null;
		
		try{
			bitmap = BitmapFactory.decodeStream(input);
		}catch(OutOfMemoryError e){
			e.printStackTrace();
		} catch(Exception e){
			e.printStackTrace();
		}
		
		return bitmap;
		
	}
	/**
	 * Decodes in two passes: the first reads only the dimensions, the second decodes with the
	 * computed sample size in RGB_565, half the bytes of ARGB_8888. If width or height is not
	 * positive, opts stays null and the image decodes at full size.
	 */
	private Bitmap getBitmapFromFile(File dst, int width, int height){  
	     
		BitmapFactory.Options opts = null;  
	       
		if (width > 0 && height > 0) {  
	            opts = new BitmapFactory.Options();  
	            opts.inJustDecodeBounds = true;  
	            BitmapFactory.decodeFile(dst.getPath(), opts);  
	            // 计算图片缩放比例  
	            final int minSideLength = Math.min(width, height);  
	            // With 1920×1920 this passes 1920 as the shortest side and 3,686,400 as the pixel
	            // budget.
	            opts.inSampleSize = computeSampleSize(opts, minSideLength,width*height);
	            opts.inJustDecodeBounds = false;  
	            opts.inInputShareable = true;  
	            opts.inPurgeable = true; 
	            opts.inPreferredConfig = Bitmap.Config.RGB_565;
	            mCurBitmapScale= opts.inSampleSize;
	            Log.e(mLogTag, "current scale size is " + mCurBitmapScale);
		}
		   try {  
	            return BitmapFactory.decodeFile(dst.getPath(), opts);  
		} catch(OutOfMemoryError e){  
		      e.printStackTrace();  
		} catch(Exception e){  
		      e.printStackTrace();  
		}  
		  
		return null;  
	}
	  
	/**
	 * Rounds up to a power of two up to 8, otherwise to a multiple of 8: initial 3 gives 4, and 10
	 * gives 16.
	 */
	private int computeSampleSize(BitmapFactory.Options options,int minSideLength, int maxNumOfPixels){  
		  int initialSize = computeInitialSampleSize(options, minSideLength, maxNumOfPixels);  
		  int roundedSize;  
		  if (initialSize <= 8) {  
		       roundedSize = 1;  
		       while (roundedSize < initialSize) {  
		            roundedSize <<= 1;  
		         }  
		  } else {  
		       roundedSize = (initialSize + 7) / 8 * 8;  
		  }    
		  return roundedSize;  
	}  
	
	/**
	 * The pixel budget gives a lower bound and the shortest side an upper bound; the lower wins if
	 * they cross. For 3840×2160 with budget 3,686,400 and side 1920, lower = ceil(sqrt(2.25)) = 2
	 * and upper = min(2,1) = 1, so 2 is returned. An 800×600 page gets upper 0 and returns 1.
	 */
	private int computeInitialSampleSize(BitmapFactory.Options options,int minSideLength, int maxNumOfPixels){  
		  double w = options.outWidth;  
		  double h = options.outHeight;  
		  int lowerBound = (maxNumOfPixels == -1) ? 1 : (int) Math.ceil(Math.sqrt(w*h / maxNumOfPixels));  
		  int upperBound = (minSideLength == -1) ? 128 : (int) Math.min(Math.floor(w / minSideLength), Math.floor(h / minSideLength));  
		  if (upperBound < lowerBound) {  
		       return lowerBound;  
		  }    
		  if ((maxNumOfPixels == -1) && (minSideLength == -1)) {  
		       return 1;  
		  } else if (minSideLength == -1) {  
		       return lowerBound;  
		  } else {  
		       return upperBound;  
		  }    
	}

	/**
	 * Euclidean distance between the two points; each sum is (a−b)² expanded.
	 */
	private double Get2PointLength(float pX1, float pY1, float pX2, float pY2)
	{
		double xX = pX1 * pX1 + pX2 * pX2 - 2 * pX1 * pX2;
		double yY = pY1 * pY1 + pY2 * pY2 - 2 * pY1 * pY2;
		return Math.sqrt(xX + yY);
	}	
	
	public boolean IsShow(){
		return true;	
	}			
		
	private void setupOnTouchListeners(View rootView) 
	{
	    View.OnTouchListener rootListener = new View.OnTouchListener() 
	    {	        
	        @Override
	        public boolean onTouch(View arg0, MotionEvent event) {
	        	try {
	        		// DOWN starts a gesture, MOVE pans or pinches, and UP settles the zoom and
	        		// handles taps.
	        		switch (event.getAction()){		        		
	    	        	case MotionEvent.ACTION_DOWN:
	    	        		// The first pointer becomes the pan anchor and the pinch baseline is
	    	        		// cleared.
	    	        		x2 = event.getX(0);
	    	        		y2 = event.getY(0);
	    	        		lastLength = 0;
	    	        		mbClickBitmap = true;
	    	        		break;
	    	        	case MotionEvent.ACTION_UP:
	    	        		lastLength = 0;
	    	        		// Zooming out past the fitted scale is undone on release, pivoting at
	    	        		// the horizontal centre and bottom edge; otherwise the current zoom is
	    	        		// applied again.
	    	        		if (mCurScale <= mFullScale)
	    	        		{
	    	        			mImageView.zoomTo(mFullScale, mImageView.getWidth()/2, mImageView.getHeight(), 10);
	    	        			mCurScale = mFullScale;
	    	        		}else{	    	        		
	    	        			mImageView.zoomTo(mCurScale, 0, 0, 10);	
	    	        		} 
	    	        					        				
	    	        		// A tap clicks the panel, hides a floating left column with its
	    	        		// animation leaving only the placeholder checked, and toggles the
	    	        		// close button.
	    	        		if (mbClickBitmap){
	    	        			mRootView.performClick();
	    					} 	    	        				
	    					// 如果只是点击了图片，则隐藏
	    				   if (mbClickBitmap){
	    					   if(V2Application.mLeftColumnIsFloat && ((ConfRoomActivity)mContext).linearLayout_left.getVisibility()!=View.GONE){
	    					    ((ConfRoomActivity)mContext).linearLayout_left
	    						.startAnimation(((ConfRoomActivity)mContext).getHindAnimation());
	    						((ConfRoomActivity)mContext).mUsers.setChecked(false);
	    					    ((ConfRoomActivity)mContext).mDocument.setChecked(false);
	    					    ((ConfRoomActivity)mContext).mChat.setChecked(false);
	    					    ((ConfRoomActivity)mContext).mPlaceholderRadio.setChecked(true);
	    					   } 
	    					   if (mBSharedocClose.getVisibility()==View.INVISIBLE) {
	    						   mBSharedocClose.setVisibility(View.VISIBLE);   						 
	    					   } else {
	    						   mBSharedocClose.setVisibility(View.INVISIBLE);
	    					   }
	    					   	
	    				   }    				   
	    	        		break;
	    	        	case MotionEvent.ACTION_MOVE:
        	            mCurScale = mImageView.getScale();	
        	            x1 = event.getX(0);
        	            y1 = event.getY(0);							
        	                        					
        				// One finger pans only after moving more than 5 pixels on either axis from
        				// the anchor, which then moves to the current point; smaller jitter still
        				// counts as a tap.
        				if (event.getPointerCount() == 1)
        				{				
        					// After a pinch the anchor is -1, so it restarts at the current point
        					// instead of jumping toward -1.
        					if (x2 == -1){
        						x2 = x1;
        						y2 = y1; 
        					} 					
        					
        					if ( Math.abs(x1-x2) > 5 || Math.abs(y1-y2) > 5 ) {				
        						mbClickBitmap = false;
        						mImageView.panBy(x1 - x2, y1 - y2);	
        						x2 = x1;
        						y2 = y1;
        				} 
        					// Clearing the baseline makes the next pinch start fresh.
        					lastLength = 0;
        				} else{
    							// With two pointers, the first move only records the finger
    							// distance as the baseline.
    							mbClickBitmap = false;
        						x2 = event.getX(1);
        						y2 = event.getY(1);        							
    							
    							double tempLength = Get2PointLength(x1, y1, x2, y2);
    	        				if (lastLength == 0)
    	        						{
    	        						lastLength = tempLength;
    	        						break;
    	        						}
    	        				// Each later move steps the scale. Spreading adds 0.1 above 2 and
    	        				// 0.05 below 5, so 3.0 becomes 3.15; otherwise 0.1 is subtracted
    	        				// above 2 and 0.05 above 0.5, so 3.0 becomes 2.85.
    	        				if (tempLength > lastLength){
    	        					if ( mCurScale > 2f)
    	        					{mCurScale+=0.1;}

    	        					if ( mCurScale < 5f)
    	        					{
    	        					mCurScale+=0.05;}	
    	        					mImageView.zoomTo(mCurScale);
    	        				}else{	        					
    	        					if (mCurScale > 2f)
    	        					{mCurScale-=0.1;}
    	        					if (mCurScale > 0.5)
    	        					{mCurScale-=0.05;}
    	        					mImageView.zoomTo(mCurScale);
    	        				}
    	        				lastLength = tempLength;
    	        				// Marks the pan anchor for reset, since x2,y2 now hold the second
    	        				// pointer.
    	        				x2 = -1;
    	        				y2 = -1;
    	        				}
    				break;
    	        		} 
	        	} catch (Exception e) {
    						// Any exception in gesture handling is logged and the event is still
    						// consumed.
    						e.printStackTrace();
	        	}
	        	// Returning true consumes each event, so the panel keeps receiving the later MOVE
	        	// and UP events of a gesture.
	        	return true;
        	}	
	     };
	    rootView.setOnTouchListener(rootListener);
	}
	
	
}
