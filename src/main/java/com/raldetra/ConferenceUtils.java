package com.raldetra;

import android.util.Log;
import android.view.SurfaceView;

import com.ralmevel.ErrorCode;

import java.util.Date;
import java.util.List;

import org.jivesoftware.smack.util.StringUtils;

import v2av.ConfAV;
import v2av.VideoConvert;

import calreno.ConfUser;
import calreno.IConfListener;
import calreno.TheConference;
import calreno.message.ConfMessage;
import calreno.message.MsgConfEnter;
import calreno.message.MsgConfEnterFailed;
import calreno.message.MsgConfExit;
import calreno.message.MsgConfUserAdd;
import calreno.message.MsgMyVideo;
import calreno.message.MsgOpenVideo;
import calreno.message.MsgVoiceApply;

public class ConferenceUtils implements IConfListener
{
    
    public static ConfAV mConfAV         = null;
    
    private static String conferenceAddress = null;
    
    private static boolean   boolean_result     = false;
    
    private static boolean   confMehtodDone = false;
    
    private static boolean   conf_exist     = false;
    
    private static final Object lock = new Object();
    
    private boolean     surfaceInited       = false;
    
    private Date        date                = new Date();
    
    public ConferenceUtils()
    {
        Log.d("v2_android", "ConferenceUtils init");
    }
    
    /**
     * Maps the web service result string to a conference id (create) or a local result code.
     */
    private int stringParse(String s, boolean isCreate)
    {   
        Log.d("v2_android", "ConferenceUtils stringParse s =" + s);
        int ret = 0;
        int RESULTCODE_ERROR_OTHER = 517;
        
        if(s == null || "".equals(s.trim()))
        {
            return RESULTCODE_ERROR_OTHER;
        }
        String confId = "";
        String[] temp = null;

        temp = s.split("_");
        if (isCreate)
        {
            ret = Integer.parseInt(temp[0]);
        } else
        {
            ret = Integer.parseInt(s);
        }

        if (ret == 1)
        {
            if (isCreate)
            {
                confId = temp[1];
                ret = Integer.parseInt(confId);
            }

        }else if(ret == 40007)
        {   
            ret = 500;
        }
        else if(ret == 40010)
        {   
            ret = 501;
        }
        else if(ret == 40012)
        {   
            ret = 502;
        }
        else if(ret == 40018)
        {   
            ret = 503;
        }
        else if(ret == 110031)
        {   
            ret = 504;
        }
        else if(ret == 401621)
        {   
            ret = 505;
        }
        else if(ret == 401622)
        {   
            ret = 506;
        }
        else if(ret == 401625)
        {   
            ret = 507;
        }
        else if(ret == 3000)
        {   
            ret = 508;
        }
        else if(ret == 401668)
        {   
            ret = 509;
        }
        else if(ret == 401669)
        {   
            ret = 510;
        }
        else if(ret == 401666)
        {   
            ret = 511;
        }
        else if(ret == 401637)
        {   
            ret = 512;
        }
        else if(ret == 401667)
        {   
            ret = 513;
        }
        else if(ret == 4015)
        {   
            ret = 514;
        } 
        else if(ret == 160035)
        {   
            ret = 515;
        }
        else
        { 
            ret = RESULTCODE_ERROR_OTHER;
        }
        
        return ret;
    }
    
    public static void setConferenceAddress(String ConferenceAddress)
    {
        conferenceAddress = ConferenceAddress;
    }
    
    public String getConferenceAddress()
    {
        Log.d("v2_android", "Address =" + conferenceAddress);
        return conferenceAddress;
    }
    
    public int CreateConference(String subject)
    {
        date.setTime(System.currentTimeMillis());
        String begin_time = StringUtils.formatDate(date);
        long millis = System.currentTimeMillis() + ((long) 3600000L * 24 * 2);
        date.setTime(millis);
        String end_time = StringUtils.formatDate(date);
        WebService ws = WebService.GetWebServiceInstance(conferenceAddress);
        
        String result = ws.Call_createConference(subject, null,
                begin_time, end_time, "conf_user", "PASSWORD_PLACEHOLDER", "111111", "222222",
                "2");
       
        int confID = stringParse(result, true);
        Log.d("v2_android", "CreateConference res =" + confID);
        return confID;
    }
    
    public int DeleteConference(String meetingNumber)
    {
        int confId = 0;
        WebService ws = WebService.GetWebServiceInstance(conferenceAddress);
        String temp = "";
        temp += ws.Call_DeleteConference(meetingNumber, "conf_user", "PASSWORD_PLACEHOLDER");
        confId = stringParse(temp, false);
        Log.d("v2_android", "DeleteConference res =" + confId);
        return confId;
    }
    
    public synchronized boolean PhoneJoin(String meetingNumber, String userName)
    {
        boolean_result = false;
        confMehtodDone = false;
        int time = 0;
        Log.d("v2_android", "PhoneJoin start meetingId =" + meetingNumber + "$$name = " + userName + 
                 "&& threadName =" + Thread.currentThread().getId());
        
        if(conf_exist)
        {
           Log.e("v2_android", "exist meeting first before entering a new one !!!!"); 
        }
        
        if (TheConference.InitConference() && !conf_exist)
        {  
            TheConference.GetConf().SetConfListener(this);
            MsgConfEnter msg = new MsgConfEnter(conferenceAddress,
                    meetingNumber, userName, "222222", null, null);

            boolean_result = TheConference.GetConf().EnqueueMsg(msg);
            

            Log.d("v2_android", "TheConference.GetConf().EnqueueMsg(enter)="
                    + boolean_result);
            if (boolean_result)
            {    
                 boolean_result =  false;
                while (time < 20 * 1000 && !confMehtodDone)
                {
                    
                    Log.d("v2_android", "time < 20*1000 or confMehtodDone ="
                            + confMehtodDone + " wait... ...");
                    try
                    {
                        Thread.currentThread().sleep(400);
                        time += 200;
                    } catch (InterruptedException e)
                    {
                      
                        e.printStackTrace();
                    }
                }
                
            }
            conf_exist = true; 
            Log.d("v2_android", "PhoneJoin end meetingId =" + meetingNumber + "$$name = " + userName);
        }
        return boolean_result;
    }
    
    public synchronized boolean PhoneQuit()
    {
        boolean_result = false;
        confMehtodDone = false;

        int time = 0;
        Log.d("v2_android", "PhoneQuit start"
                + "&& threadName =" + Thread.currentThread().getId());
        if (mConfAV != null)
        {
            
            mConfAV.DoConfExit();
            mConfAV = null;
        }
        if (TheConference.GetConf() != null)
        {
            
            boolean_result = TheConference.GetConf().EnqueueMsg(
                    new MsgConfExit());
            if(boolean_result)
            {
                boolean_result = false;
                while (time < 20 * 1000 && !confMehtodDone)
                {

                    Log.d("v2_android", "time < 20*1000 or confMehtodDone ="
                            + confMehtodDone + " wait... ...");
                    try
                    {
                        Thread.currentThread().sleep(400);
                        time += 200;
                    } catch (InterruptedException e)
                    {

                        e.printStackTrace();
                    }
                }
                Log.d("v2_android", "PhoneQuit end");
            }
        } else
        {
            boolean_result = true;
        }
        
        conf_exist = false; 
        return boolean_result;
    }
    
    public int setMemoteSurfaceView(SurfaceView svLocal, SurfaceView svMemote, String video_type)
    {
        int ret = ErrorCode.getErrorCode(ErrorCode.ErrorType.FAILED_SET_SURFACEVIEW);
        if(video_type == null || video_type.trim().length() < 2)
        {
            boolean_result = false;
            Log.d("v2_android", "setMemoteSurfaceView  type =" + video_type);
        }
        if(boolean_result)
        {
            Log.d("v2_android", "setMemoteSurfaceView ");
            if(svLocal != null)
            {
                Log.d("v2_android", "setMemoteSurfaceView svLocal=" +  svLocal.toString());
            }
            if(svMemote != null)
            Log.d("v2_android", "setMemoteSurfaceView svMemote=" +  svMemote.toString());
            ret = this.ShowSurfaceViewLocalAndMemote(svLocal, svMemote, video_type);
        }
       
        return ret;
    }
    //-------------------------av operation -----------------------------------
    private int ShowSurfaceViewLocalAndMemote(SurfaceView localSurfaceView, SurfaceView memoteSurfaceView, String cameraParam)
    {
        int ret = ErrorCode.getErrorCode(ErrorCode.ErrorType.FAILED_SET_SURFACEVIEW);
        if (mConfAV == null && localSurfaceView != null && memoteSurfaceView != null)
        {
            // new AV
            Log.d("v2_android", "ShowSurfaceViewLocalAndMemote&& threadName =" + Thread.currentThread().getId());
            mConfAV = new ConfAV();
            //start net
            mConfAV.StartNet();

            // start audio player
            mConfAV.StartAudioPlayer();
            
            //set camera param & pixel format
            if("00".equals(cameraParam))
            {   
                mConfAV.SetVRecordSize(640,480);
                ConfAV.SetCameraPixelFormat(VideoConvert.PixelFormat_YUYV422); 
            }
            else if("01".equals(cameraParam))
            {   
                mConfAV.SetVRecordSize(352,288);
                ConfAV.SetCameraPixelFormat(VideoConvert.PixelFormat_YUYV422); 
            }  
            else if("10".equals(cameraParam))
            {   
                mConfAV.SetVRecordSize(352,288);
                ConfAV.SetCameraPixelFormat(VideoConvert.PixelFormat_NV21); 
            }
            else if("11".equals(cameraParam))
            {   
                mConfAV.SetVRecordSize(352,288);
                ConfAV.SetCameraPixelFormat(VideoConvert.PixelFormat_NV21); 
            }

            // init my video record
            mConfAV.VideoRecordInit(localSurfaceView.getHolder());
            // start video player
            mConfAV.StartVideoPlayer(memoteSurfaceView.getHolder());
            ret = ErrorCode.getErrorCode(ErrorCode.ErrorType.SUCCESS);
            
        }
        if (mLookMe && mConfAV != null)
        {

            mConfAV.StartVideoRecord();
        }
        if (mConfAV != null)
        {

            mConfAV.StartAudioRecord();
        }
        surfaceInited = true;
        synchronized(lock)
        {   
            lock.notifyAll();
        }   
        return ret;
    }
    //----------------------end av operation----------------------------------
    private void SetConfMehtodDone(boolean ret)
    {
        confMehtodDone = true;
        boolean_result = ret;
    }
    //---------------------conference--logic----------------------------------
    // Opens the video of the first user other than myself.
    private void OpenOppositeVideo()
    {
        List<ConfUser> al = TheConference.GetConf().mUsers.GetUsers();
        
        if(al!= null && al.size() > 1)
        {
           for(ConfUser user : al)  
           {
               
               if(user.equals( TheConference.GetConf().mMySelf ))
               {
                  continue; 
               }
               else
               {   
                  
                   MsgOpenVideo open = new MsgOpenVideo();
                   open.mUser = user;
                   TheConference.GetConf().EnqueueMsg(open);
                   Log.d("v2_android", "OpenOppositeVideo 222");
                   return;
               }
           } 
        }
    }

    private boolean mLookMe = false;
    
    @Override
    public boolean OnConfMessage(ConfMessage confMsg)
    {
       Log.d("v2_android", confMsg.toString() + "&& threadName =" + Thread.currentThread().getId());
       switch (confMsg.mMsgType)
       {   
           case Msg_ConfEnterComplete:
               SetConfMehtodDone(true);
               Log.d("v2_android", "Msg_ConfEnterComplete 111");
               TheConference.GetConf().EnqueueMsg(new MsgVoiceApply());
               break;
           case Msg_ConfEnterFailed:
               MsgConfEnterFailed ceFailed = (MsgConfEnterFailed)confMsg;
               Log.e("v2_android", ceFailed.mErrorCode+"");
               SetConfMehtodDone(false);
               break;
           case Msg_ConfLeave:
               SetConfMehtodDone(false);
               break;
           case Msg_ConfExitComplete:
               SetConfMehtodDone(true);
               break;
           case Msg_ConfUserAdd:
               Log.d("v2_android", "Msg_ConfUserAdd 111");
               MsgConfUserAdd uMsg = (MsgConfUserAdd)confMsg;
               OpenOppositeVideo();
               break;
           case Msg_MyVideo:
               Log.d("v2_android", "Msg_MyVideo 111");
               MsgMyVideo videoMsg = (MsgMyVideo)confMsg;

               // wait for the surfaces to be set up, retrying only when interrupted
               while(!surfaceInited)
               {   
                   synchronized(lock)
                   {
                       try
                       {   
                           lock.wait(3000);
                           
                           surfaceInited = false;
                           break;
                           
                       } catch (InterruptedException e)
                       {
                           surfaceInited = false;
                           e.printStackTrace();
                       }
                   } 
               }
               if(mConfAV == null )
               {
                   Log.d("v2_android", "open my video but ConfAV is not init...");
                   mLookMe = videoMsg.mVideoOpen;
                   break;
               }
               Log.d("v2_android", "Msg_MyVideo 111 " + videoMsg.mVideoOpen);
               if(videoMsg.mVideoOpen)
               {  
                  mConfAV.StartVideoRecord();
                  Log.d("v2_android", "StartVideoRecord has been invoked.");
               }else
               {
                   mConfAV.StopVideoRecord();
               }
               break;
               
           default:
               break;
       }
        return false;
    }
    //--------------------end conference--logic-------------------------------
}
