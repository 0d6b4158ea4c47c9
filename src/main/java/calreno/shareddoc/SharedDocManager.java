/*
 * Keeps the conference's shared documents in a list and tracks which one is current, turning page
 * changes, removals and page loads into a display message queued on the application plus a call to
 * the conference screen. A page is shown only once IsFilePageComplete accepts it, so IsToDisplay
 * retries the current page when its load finishes. DownloadPage passes page requests to each
 * SharedDoc and starts or wakes one SharedDocThread, which runs the shared downloader. mCurrentDoc
 * and mLastDocJid together decide what is shown after a removal, and DoConfExit stops the worker
 * and wipes the cache directory.
 */
package calreno.shareddoc;

import android.util.Log;

import lantanor.ConfRoomActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import calreno.V2Application;
import calreno.message.MsgSharedDocDisplay;

public class SharedDocManager {
    private static String mLogTag = "SharedDocManager";
    
    /**
     * Static and reset by each constructor to the cache path plus the conference id and a trailing
     * slash, so GetShardDocPath returns null until a manager has been built and the latest
     * manager's path after that.
     */
    private static String mSharedDocPath; //文档存储路径
    private SharedDocThread mThread = null;      //共享文档工作线程
    private SharedDocDownload mDownload = null;  //共享文档下载
    //文档列表
    public ArrayList<SharedDoc> mDocList = new ArrayList<SharedDoc>();
    
    final Lock   mLock = new ReentrantLock();
    
    SharedDoc mCurrentDoc = null; //当前文档
    private String mLastDocJid;   //最后一个无批注文档的JID,删除当前文档后用它恢复当前文档
    
    public SharedDocManager()
    {
        // One downloader is handed to every document added here and to the worker thread, so page
        // requests for all documents go through the same download loop.
        mDownload = new SharedDocDownload();
        mSharedDocPath =  V2Application.GetShareDocCachePath() + 
                V2Application.GetApplication().mConfId + "/" ;
        
        //检测目录
        File filePath = new File(mSharedDocPath);
        // mkdirs runs only when the directory is missing; a failure is only logged and
        // construction continues.
        if ( (!filePath.exists()) && (!filePath.mkdirs()) )
            Log.e(mLogTag,"create " + mSharedDocPath + " failed!");
        
    }
    
    public static String GetShardDocPath()
    {
        return mSharedDocPath;
    }

    //打开最后一个文档
    public void OpenLastPage()
    {
        //遍历所有文档,找到存在批注的文档
        SharedDoc doc_temp = FindDocWithNotation();
        // A document with a notation takes priority over whatever was current; with none found,
        // the current document stays as it was.
        if(doc_temp != null)
            mCurrentDoc = doc_temp;
        
        // With no current document the screen is told there is nothing to show; otherwise the
        // current document is shown at the page it last had.
        if(mCurrentDoc == null)
            ConfRoomActivity.mConfActivity.noDocDisplay();
        else
            WannaDisplay(mCurrentDoc.mSharedDocJid,mCurrentDoc.mCurrentPageNum);
    }
    
    //更改显示页面(上一页 、 下一页)
    public void ChangePage(String temJid,int pageNum)
    {
        SharedDoc temDoc = FindDocByJid(temJid);
        if (temDoc == null )
        {
            Log.e(mLogTag,"not find file jid");    
        }
        else
        {
            //如果存在批注，就不保存上一个文档的JID
            if(temDoc.mNotation == null || temDoc.mNotation.equals(""))
                mLastDocJid = temDoc.mSharedDocJid;
            // The page is stored on the document before display, so when that page finishes
            // loading later, IsToDisplay still matches it and shows it.
            mCurrentDoc = temDoc;
            mCurrentDoc.mCurrentPageNum = pageNum;
            WannaDisplay(temJid,pageNum);  
        }
    }
    
    //某页或某文档加载完毕时
    public void IsToDisplay(String sharedJid,int pageNum)
    {
        boolean bIsToDisplay = false;
        // Only the page currently being viewed is redisplayed; for example, with the current
        // document on page 3, a finished load of page 4 does nothing.
        if((null != mCurrentDoc) && (mCurrentDoc.mSharedDocJid.equals(sharedJid)) && (mCurrentDoc.mCurrentPageNum == pageNum))
        {
            bIsToDisplay = true;
        }
        if(bIsToDisplay)
        {
            WannaDisplay(sharedJid,pageNum);
        }
        
    }
    
    //发送显示消息并显示该页
    public void WannaDisplay(String strFileJID ,int pageNum)
    {
        Log.e(mLogTag,strFileJID );
        
        //判断这一页是否完整（完整才可以进行发送）
        if(IsFilePageComplete(strFileJID,pageNum))
        {
            // The outgoing message and the local display share one try block, so if EnqueueMsg
            // throws, DisplayDoc is skipped as well and only a log line remains.
            try{
                MsgSharedDocDisplay msgDisPlay = new MsgSharedDocDisplay();
                msgDisPlay.mMyJid = V2Application.GetApplication().GetMyJID();
                msgDisPlay.mFileJid = strFileJID;
                msgDisPlay.mPageNum = pageNum;
                V2Application.GetApplication().EnqueueMsg(msgDisPlay);    
            
                //需要显示图片的话就调用 dispaly
                if(ConfRoomActivity.mConfActivity != null)
                    ConfRoomActivity.mConfActivity.DisplayDoc(strFileJID,pageNum);
        
            } catch (Exception e1) {
                Log.e(mLogTag, "enqueue msg display failed...");
            }
        }        
    }
    //添加共享文档
    public void AddSharedDoc(String sharedFileName,int pageSum,String  filejid,String downloadUrl,String notationName)
    {        
        // Entries are appended without a duplicate check, so lookups by jid return the earliest
        // added document with that jid.
        SharedDoc temDoc = new SharedDoc(sharedFileName, pageSum);
        temDoc.SetDocDownloader(mDownload);
        temDoc.SetSharedDocJid(filejid);
        temDoc.SetSharedDocUrl(downloadUrl);
        temDoc.SetNotation(notationName);
        mDocList.add(temDoc);
    }
    
    //下载某一页指定的文档
    public void DownloadPage(String strFileJID ,int pageNum)
    {
        SharedDoc temDoc = FindDocByJid(strFileJID);
        if ( temDoc != null )
        {
            // The worker is started or woken only when SetDownloadPageNum returns 0 and either no
            // thread exists or the existing one reports its last pass complete.
            if( temDoc.SetDownloadPageNum(pageNum) == 0)
            {
                //启动线程 
                if((mThread == null) || (mThread.IsComplete() == true))
                {
                    Start();
                    try {
                        Thread.sleep(20);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } 
    }
    
    //删除共享文档
    public void RemoveSharedDoc(String strFileJID)
    {
        //如果是当前删除文档，将其删除
        if(mCurrentDoc != null && mCurrentDoc.mSharedDocJid != null && mCurrentDoc.mSharedDocJid.equals(strFileJID))
            mCurrentDoc = null;
        
        // strFileJID is dereferenced here, so a null argument throws.
        if(strFileJID.equals(mLastDocJid))
            mLastDocJid = null;
        
        // Only the first entry with a matching jid has its files deleted and is removed; the break
        // stops the loop right after removal.
        for(int i = 0;i < mDocList.size();i++)
        {
            SharedDoc temDoc = mDocList.get(i);
            if(temDoc.mSharedDocJid.equals(strFileJID))
            {
                //删除文件
                temDoc.DeleteFiles();
                mDocList.remove(i);
                break;
            }
        }
        
        // When the removed document was current, the last document viewed without a notation
        // becomes current again; if it was the one just removed (cleared above) or is no longer
        // listed, the no-document view is shown.
        if(mCurrentDoc == null && mLastDocJid != null)
        {
            //删除文档后要给定当前文档
            mCurrentDoc = FindDocByJid(mLastDocJid);
        }
        
        if(mCurrentDoc != null)
        {
        	WannaDisplay(mCurrentDoc.mSharedDocJid,mCurrentDoc.mCurrentPageNum);    
        }
        else
        {
            if(ConfRoomActivity.mConfActivity != null)
                ConfRoomActivity.mConfActivity.noDocDisplay();
        }
    }
    
    //查找共享文档
    public SharedDoc FindDocByJid(String strFileJID)
    {
        if(strFileJID != null)
        {
            SharedDoc temDoc = null;
            for(int i = 0;i < mDocList.size();i++)
            {
                temDoc = mDocList.get(i);
                if(temDoc.mSharedDocJid.equals(strFileJID))
                    return temDoc;
               
                // Resetting after each miss makes the value returned after the loop null when
                // nothing matches, including for an empty list.
                temDoc = null;
            }
            return  temDoc;
                
        }
        return null;
    }
    
    //遍历出存在批注的共享文档(在添加文档时确定)
    public SharedDoc FindDocWithNotation()
    {
        SharedDoc temDoc = null;
        for(int i = 0;i < mDocList.size();i++)
        {
            temDoc = mDocList.get(i);
            // A notation counts only when non-null and non-empty; the break keeps temDoc as the
            // first such document in list order.
            if(temDoc.mNotation != null && !temDoc.mNotation.equals(""))
                break;
            temDoc = null;
        }
        return temDoc;
    }
    
    //启动工作线程
    private void Start()
    {
        // A thread whose run has returned, after WantExit or an interrupt, cannot be started
        // again, so it is dropped and a new one is created.
        if((mThread != null) && (mThread.isAlive() == false))
            mThread = null;
        
        if(mThread == null)
        {
            mThread = new SharedDocThread(mDownload);
            mThread.start();
            try {
                // Waits so the new thread can reach await before StartWork signals it; a signal
                // sent before await is kept as pending work by the thread.
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        
        // Called for both new and existing threads; it sets the worker's pending flag, so the
        // request is kept even if the worker has not reached await yet.
        mThread.StartWork();
    }
    
    //会议结束,关闭文档下载
    public void DoConfExit()
    {
        // WantExit also clears the downloader's queue and interrupts the thread.
        if(mThread != null)
            mThread.WantExit();
        
        if(mDocList != null)
        {
            mDocList.clear();
            //清理文件
            File file = new File(V2Application.GetShareDocCachePath());
            // Deletes the whole cache root, not only this conference's folder, so cached pages of
            // every conference are removed.
            DeleteFile(file);

        }    
    }
    
    private void DeleteFile(File filePath)
    {
        if(filePath.exists())
        {
            // Children are deleted first because File.delete fails on a non-empty directory; the
            // results of delete are not checked.
            if(filePath.isDirectory())
            {
                //如果是文件夹
                File[] file = filePath.listFiles();
                for(int i = 0;i < file.length;i++)
                {
                    //递归调用删除文件函数
                    DeleteFile(file[i]);
                }
            }
            filePath.delete();
        }
        
    }
    
    //添加标签
    public void AddLabel(String strJid, int pageNum, XPath path)
    {
        SharedDoc temDoc = FindDocByJid(strJid);
        if (temDoc != null)
        {
            temDoc.AddLabel(pageNum, path);
        }
    }
    
    //改变标签
    public void ChangeLabel(String strJid, int pageNum, XPath path)
    {
        SharedDoc temDoc = FindDocByJid(strJid);
        if (temDoc != null)
        {
            temDoc.ChangeLabel(pageNum, path);
        }
        
    }
    
    //删除标签
    public boolean DelLabel(String strJid, int pageNum, ArrayList<String> array)
    {
        SharedDoc temDoc = FindDocByJid(strJid);
        if (temDoc == null)
        {
            Log.e(mLogTag,"delete label but not find jid :" + strJid );    
        }
        else
        {
            // Passes on SharedDoc.DelLabel's result; an unknown jid yields false with a log entry.
            return temDoc.DelLabel(pageNum, array);
        }
        return false;
    }
    
    //更新页数
        public boolean UpdateSharedDoc(String strFileJid,int pageNum)
        {

            SharedDoc doc = FindDocByJid(strFileJid);
            if(null == doc)
            {
                return false;
            }
            else
            {
                // The page count is updated for any listed document, but the share window is
                // refreshed only when it is the current document and the window is showing.
                doc.mFilePageSum = pageNum;
                //更新界面
                if((mCurrentDoc != null) && (mCurrentDoc.mSharedDocJid.equals(strFileJid)) && (ConfRoomActivity.mConfActivity != null)
                    && (ConfRoomActivity.mConfActivity.mSharedWin!= null) && ConfRoomActivity.mConfActivity.mSharedWin.IsShow())
                {
                    //更新页面
                     ConfRoomActivity.mConfActivity.mSharedWin.UpDatePageSum(pageNum);
                }
            }       
            return true;
        }    
    
    
    //取得当前标签
    public Collection<XPath> GetCurrentLabel()
    {
        Collection<XPath> temValue = null;
        if(mCurrentDoc != null)
        {
            // Labels of the current document's current page; null when no document is current.
            temValue = mCurrentDoc.GetLabel(mCurrentDoc.mCurrentPageNum);
        }
        return temValue;
    }
    
    
    public boolean HasSharedDoc()
    {      
        return mDocList.size() > 0;
    }
    
    //判断这一页是否完整,不完整就不发送消息显示
    private boolean IsFilePageComplete(String strFileJID,int pageNum)
    {   
        //如果是wb共享不需要走下面的判断
        boolean bRet = false;
        SharedDoc temDoc = FindDocByJid(strFileJID);
        // A document named "wbSharing" always counts as complete, so whiteboard pages display
        // without a page check; an unknown jid never counts as complete, so WannaDisplay sends
        // nothing.
        if(temDoc != null && temDoc.mSharedFileName.equals("wbSharing"))
        {
            bRet = true;
        }
        else if( temDoc != null)
        {
            bRet = temDoc.FilePageComplete(pageNum);
        }
        return bRet;
    }
    
    
}
