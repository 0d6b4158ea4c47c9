/*
 * Holds one pen stroke, with its style fields and its points, and can split those points into runs
 * that lie inside a given area. validatePoints moves points from mPoints into mValidatePoints, so
 * after it runs mPoints is empty and the stroke is read from the runs. The stroke and its point
 * class are Serializable.
 */
package calreno.shareddoc;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * 一笔完成的标签
 */
public class XPath implements Serializable
{

    private static final long serialVersionUID = 67L;
    public String mPenType;
    public int mColor;
    public int mWidth= 1;
    public String mZorder;
    
    public String mName;
    public String mText;

    /**
     * As a non-static inner class, each XPoint holds its enclosing XPath, which is serialized
     * along with it.
     */
    public class XPoint implements Serializable
    {
        private static final long serialVersionUID = 68L;
        public void set(int x, int y)
        {
            this.x = x;
            this.y = y;
        }

        public int x;
        public int y;
    }

    public ArrayList<XPoint> mPoints = new ArrayList<XPoint>();
    
    /**
     * Runs are appended on each call and never cleared here, so a second validatePoints call adds
     * to the earlier runs.
     */
    public ArrayList<ArrayList<XPoint>> mValidatePoints = new ArrayList<ArrayList<XPoint>>();
    
    /** 
     * validatePoints: 去掉超出0~width和0~height范围的点，把范围内连续的点分段存入mValidatePoints，防止越界问题
     * @param width 有效区域宽度
     * @param height 有效区域高度
     */
    public void validatePoints(int width, int height) {
        // With no points, the method returns early and leaves mValidatePoints unchanged.
        if(mPoints.size() == 0){
            return;
        }
        
        Iterator<XPoint> iter = mPoints.iterator();
        ArrayList<XPoint> tmpPath = new ArrayList<XPath.XPoint>();
        while(iter.hasNext()){
            XPoint point = iter.next();
            // Bounds are inclusive: x from 0 to width and y from 0 to height.
            if(point.x < 0 || point.x > width || point.y < 0 || point.y > height){
                // An out-of-range point is dropped and closes the current run, so a stroke that
                // crosses the edge becomes separate pieces; with width 100, x values 10, 120, 30
                // give the runs [10] and [30].
                iter.remove();
                //将有效范围内的曲线加入到validatePoints中
                if(tmpPath.size() > 0){
                    mValidatePoints.add(tmpPath);  
                    tmpPath = new ArrayList<XPath.XPoint>();
                } 
            }else{
                tmpPath.add(point);
            }
        }
        
        //将最后剩余的点添加进去
        if(tmpPath.size() > 0){
            mValidatePoints.add(tmpPath);
        }
        
        mPoints.clear();
    }
}
