package calreno.shareddoc;

import android.util.Log;

import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Worker that runs one download pass each time StartWork signals it, and stays parked between
 * passes.
 */
public class SharedDocThread extends Thread{
    
    private String mLogTag = "SharedDocThread";
    SharedDocDownload mDocDownload = null;   //用来进行文件的下载
    private boolean mbComplete;            //用来表示下载是否完成
    private boolean mbWantExit = false;     //想要退出
    private boolean mbWorkPending = false;  // StartWork asked for a pass that has not begun yet
    
    final Lock mLock;
    final Condition mCond;
    
    SharedDocThread(SharedDocDownload download)
    {
        mDocDownload = download;
        // Starts complete so the manager sees a fresh thread as idle and will signal it.
        mbComplete = true;

        mLock = new ReentrantLock();
        mCond = mLock.newCondition();
    }
    
    //设置线程开始工作
    public void StartWork()
    {
        mLock.lock();
        // signal only wakes a thread already in await; the pending flag keeps a request made
        // before the worker reaches await, and the worker then runs the pass without waiting.
        mbWorkPending = true;
        mCond.signal();
        mLock.unlock();
    }
    
    //判断线程工作是否完成
    public boolean IsComplete()
    {
        mLock.lock();
        boolean bTemp = mbComplete;
        mLock.unlock();
        return bTemp;
    }
    
    //不再进行下载，结束线程
    public void WantExit()
    {
        mLock.lock();
        mbWantExit = true;
        
        
        mCond.signal();
        mLock.unlock();
        
        //清空堆栈中的文件
        mDocDownload.ClearDownStack();
        
        // interrupt also breaks an await that missed the signal; the run loop then returns.
        interrupt();
    }
    
    @Override
    public void run()
    {
        while(true)
        {
            mLock.lock(); 
            
            if(mbWantExit)
            {
                // Breaks while holding the lock; the unlock after the loop releases it.
                break;
            }  
            
            mbComplete = true;//设定为true,说明下载已完成
            try {
                if (!mbWorkPending) {
                    mCond.await();
                }

                //判断是否需要退出
                if(mbWantExit)
                {
                    mLock.unlock();
                    return;
                }          
            }catch (InterruptedException e) {          
                e.printStackTrace();           
                Log.e(mLogTag,"Run() mCond.wait faild...");
                mLock.unlock();
                return;
            }
            // Marked busy under the lock, then the lock is released so StartWork and IsComplete do
            // not block during the download.
            mbWorkPending = false;
            mbComplete = false;//设定为false，说明下载没有完成
            mLock.unlock();
            mDocDownload.DownLoadRun();  //开始下载
        }
        mLock.unlock();
    }
    
}
