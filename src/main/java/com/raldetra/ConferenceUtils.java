/*
 * Joins and leaves a 1-to-1 video conference and wires up its audio and video. CreateConference
 * and DeleteConference go through the WebService singleton and turn its result strings into codes
 * with stringParse. PhoneJoin and PhoneQuit hand a request to the engine, then poll the static
 * flags confMehtodDone and boolean_result, which OnEnterState and OnConfMessage set from other
 * threads through SetConfMehtodDone. setRemoteSurfaceView builds the ConfAV only after a
 * successful join and wakes a video-status handler waiting on lock. Both
 * ShowSurfaceViewLocalAndRemote and OpenOppositeVideo start the remote player with whatever device
 * id and holder are known at that moment.
 */
package com.raldetra;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.ralmevel.ErrorCode;
import com.ralmevel.SmackUtils;

import java.util.Date;
import java.util.List;

import v2av.ConfAV;
import v2av.ConfRoomListener;
import v2av.VideoRecorder;

import calreno.ConfUser;
import calreno.LocalService;
import calreno.V2Application;
import calreno.message.ConfMessage;
import calreno.message.MsgConfEnterFailed;
import calreno.message.MsgConfExit;
import calreno.message.MsgOpenVideo;
import calreno.message.MsgVideoStatus;
import calreno.message.MsgVoiceApply;

/**
 * 1-to-1 video calls on the conference engine (V2Application): a conference created over SOAP is
 * entered with TryEnterConf, whose outcome comes to OnEnterState; the engine's other messages come
 * as its broadcasts (V2Application.MSG_BC) to OnConfMessage.
 */
public class ConferenceUtils implements ConfRoomListener
{
    
    /** The ConferenceUtils that entered last; confReceiver hands it the engine's broadcasts. */
    private static ConferenceUtils confListener = null;
    
    /**
     * Registered only the first time PhoneJoin finds confListener null, so one receiver serves
     * every instance; it casts the "MSG" extra to ConfMessage and passes it to whichever instance
     * is confListener at that moment.
     */
    private static final BroadcastReceiver confReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            confListener.OnConfMessage((ConfMessage) intent.getSerializableExtra("MSG"));
        }
    };
    
    /**
     * Built by ShowSurfaceViewLocalAndRemote and set back to null by PhoneQuit; null means no
     * audio/video session, and being static lets one instance release what another built.
     */
    public static ConfAV mConfAV         = null;
    
    /**
     * Host passed to TryEnterConf and to WebService; the WebService singleton reads it only when
     * it is first created.
     */
    private static String conferenceAddress = null;
    
    /**
     * Outcome of the last join or quit, written by the calling thread and by callbacks, hence
     * volatile; setRemoteSurfaceView also reads it as its gate.
     */
    private static volatile boolean   boolean_result     = false;
    
    /**
     * PhoneJoin and PhoneQuit clear this and then poll it; SetConfMehtodDone sets it when the
     * engine reports an outcome.
     */
    private static volatile boolean   confMehtodDone = false;
    
    /**
     * True only after a join reported success; while it is set, PhoneJoin skips entering and
     * returns the boolean_result it has just cleared, and PhoneQuit clears it.
     */
    private static boolean   conf_exist     = false;
    
    /**
     * ShowSurfaceViewLocalAndRemote notifies on this monitor and the video-status handler waits on
     * it, so a status that arrives before the surfaces exist can be applied afterwards.
     */
    private static final Object lock = new Object();
    
    /**
     * Set once ShowSurfaceViewLocalAndRemote has run and never reset, so later status messages on
     * this instance do not wait.
     */
    private volatile boolean     surfaceInited       = false;
    
    /**
     * CreateConference reuses this for both timestamps, so each formatDate call must come right
     * after its own setTime.
     */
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

        // On create the string has the form code_confId built by WebService.Call_WebService; e.g.
        // "1_123" returns 123 and "40007_" splits to ["40007"] and returns 500.
        temp = s.split("_");
        if (isCreate)
        {
            ret = Integer.parseInt(temp[0]);
        } else
        {
            // For delete the whole string is the int that Call_SimpleWebService returned; a
            // non-numeric string throws NumberFormatException to the caller.
            ret = Integer.parseInt(s);
        }

        // Code 1 is success: on create the id after the underscore replaces it, on delete 1 is
        // returned as is. The listed service codes map one by one to local codes 500 to 515.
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
            // Anything unlisted becomes 517, including "-1_" from a failed transport call and "0_"
            // from an unparsable reply.
            ret = RESULTCODE_ERROR_OTHER;
        }
        
        return ret;
    }
    
    /**
     * Has to be set before the first CreateConference or DeleteConference, because later addresses
     * do not change the transport WebService has already built.
     */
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
        // The conference starts now and ends two days later: 3600000 ms × 24 × 2 = 172800000 ms
        // after the current time.
        date.setTime(System.currentTimeMillis());
        String begin_time = SmackUtils.formatDate(date);
        long millis = System.currentTimeMillis() + (3600000L * 24 * 2);
        date.setTime(millis);
        String end_time = SmackUtils.formatDate(date);
        WebService ws = WebService.GetWebServiceInstance(conferenceAddress);
        
        // A reservetime of "2" passes Call_createConference's caps unchanged, so maxvideo,
        // maxpersonspeak and mobile_user are all 2.
        String result = ws.Call_createConference(subject, null,
                begin_time, end_time, "conf_user", "PASSWORD_PLACEHOLDER", "111111", "222222",
                "2");
       
        // Returns the conference id on success, otherwise a local code from stringParse.
        int confID = stringParse(result, true);
        Log.d("v2_android", "CreateConference res =" + confID);
        return confID;
    }
    
    public int DeleteConference(String meetingNumber)
    {
        int result = 0;
        WebService ws = WebService.GetWebServiceInstance(conferenceAddress);
        String temp = "";
        // Appending to "" turns the int reply code into text for stringParse; e.g. 1 becomes "1"
        // and is returned as 1.
        temp += ws.Call_DeleteConference(meetingNumber, "conf_user", "PASSWORD_PLACEHOLDER");
        result = stringParse(temp, false);
        Log.d("v2_android", "DeleteConference res =" + result);
        return result;
    }
    
    /**
     * Blocks the caller until the engine reports how entering ended or the poll counter runs out;
     * returns true only if OnEnterState or OnConfMessage reported success.
     */
    public synchronized boolean PhoneJoin(String meetingNumber, String userName)
    {
        // Both flags are cleared first so that a result left over from an earlier call is not
        // taken as this one's.
        boolean_result = false;
        confMehtodDone = false;
        int time = 0;
        Log.d("v2_android", "PhoneJoin start meetingId =" + meetingNumber + "$$name = " + userName + 
                 "&& threadName =" + Thread.currentThread().getId());
        
        if(conf_exist)
        {
           Log.e("v2_android", "exist meeting first before entering a new one !!!!"); 
        }
        
        V2Application app = V2Application.GetApplication();
        if (!conf_exist)
        {  
            // The engine's own handling of its broadcasts runs in LocalService.
            app.startService(new Intent(app, LocalService.class));
            // The receiver is registered only once; later instances only replace confListener.
            if (confListener == null)
            {
                app.registerReceiver(confReceiver, new IntentFilter(V2Application.MSG_BC));
            }
            // confListener has to point at this instance before TryEnterConf, since its messages
            // may arrive at once; voiceApplied is reset so the first transfer-OK of this join
            // sends a voice apply.
            confListener = this;
            voiceApplied = false;
            boolean_result = app.TryEnterConf(conferenceAddress,
                    meetingNumber, userName, "222222", null, null, app, this);
            

            Log.d("v2_android", "TryEnterConf="
                    + boolean_result);
            if (boolean_result)
            {    
                 // The request was accepted; the flag is cleared again so that if no callback
                 // arrives before the counter runs out, the join reports failure.
                 boolean_result =  false;
                // The counter grows by 200 per pass, and the loop ends at 20000 or when a callback
                // sets confMehtodDone.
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
            // Only a successful join marks the conference as existing, so after a failed or
            // timed-out join the next call tries again.
            conf_exist = boolean_result; 
            Log.d("v2_android", "PhoneJoin end meetingId =" + meetingNumber + "$$name = " + userName);
        }
        return boolean_result;
    }
    
    /**
     * Releases the AV first. Only when the engine says a conference is starting does it enqueue an
     * exit and poll as PhoneJoin does, until Msg_ConfExitComplete gives true or Msg_ConfLeave
     * gives false.
     */
    public synchronized boolean PhoneQuit()
    {
        boolean_result = false;
        confMehtodDone = false;

        int time = 0;
        Log.d("v2_android", "PhoneQuit start"
                + "&& threadName =" + Thread.currentThread().getId());
        if (mConfAV != null)
        {
            
            mConfAV.Uninit();
            // Nulling mConfAV lets a later setRemoteSurfaceView build a fresh one.
            mConfAV = null;
        }
        if (V2Application.GetApplication().IsConfStarting())
        {
            
            boolean_result = V2Application.GetApplication().EnqueueMsg(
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
            // With no conference starting there is nothing to leave, so quitting counts as done.
            boolean_result = true;
        }
        
        // Cleared even when the exit failed or timed out, so the next PhoneJoin will try to enter.
        conf_exist = false; 
        return boolean_result;
    }
    
    public int setRemoteSurfaceView(SurfaceView svLocal, SurfaceView svRemote, String video_type)
    {
        int ret = ErrorCode.getErrorCode(ErrorCode.ErrorType.FAILED_SET_SURFACEVIEW);
        // A null video_type or one shorter than two characters clears the shared join flag, so
        // this call returns the failure code and later calls stay blocked until a join or quit
        // sets the flag again.
        if(video_type == null || video_type.trim().length() < 2)
        {
            boolean_result = false;
            Log.d("v2_android", "setRemoteSurfaceView  type =" + video_type);
        }
        if(boolean_result)
        {
            Log.d("v2_android", "setRemoteSurfaceView ");
            if(svLocal != null)
            {
                Log.d("v2_android", "setRemoteSurfaceView svLocal=" +  svLocal.toString());
            }
            if(svRemote != null)
            Log.d("v2_android", "setRemoteSurfaceView svRemote=" +  svRemote.toString());
            ret = this.ShowSurfaceViewLocalAndRemote(svLocal, svRemote, video_type);
        }
       
        return ret;
    }
    //-------------------------av operation -----------------------------------
    private int ShowSurfaceViewLocalAndRemote(SurfaceView localSurfaceView, SurfaceView remoteSurfaceView, String cameraParam)
    {
        // Becomes success only when this call builds a new ConfAV; a repeat call with an existing
        // ConfAV returns failure but still restarts recording and wakes waiters.
        int ret = ErrorCode.getErrorCode(ErrorCode.ErrorType.FAILED_SET_SURFACEVIEW);
        // The AV is built only once, and only when both surfaces are given.
        if (mConfAV == null && localSurfaceView != null && remoteSurfaceView != null)
        {
            // new AV
            Log.d("v2_android", "ShowSurfaceViewLocalAndRemote&& threadName =" + Thread.currentThread().getId());
            mConfAV = new ConfAV();
            //start net
            mConfAV.Init(V2Application.GetApplication(), "ilbc", V2Application.GetApplication().isVideoCodec);
            mConfAV.UpdateMMID();

            // start audio player
            mConfAV.StartAudioPlayer();
            
            //set camera param (ConfAV captures NV21 whatever the param)
            if("00".equals(cameraParam))
            {   
                // "00" records at 640×480; "01", "10" and "11" record at 352×288; any other value
                // sets no size.
                mConfAV.SetVRecordSize(640,480);
            }
            else if("01".equals(cameraParam))
            {   
                mConfAV.SetVRecordSize(352,288);
            }  
            else if("10".equals(cameraParam))
            {   
                mConfAV.SetVRecordSize(352,288);
            }
            else if("11".equals(cameraParam))
            {   
                mConfAV.SetVRecordSize(352,288);
            }

            // init my video record
            VideoRecorder.VideoPreviewSurfaceHolder = localSurfaceView.getHolder();
            // The local preview holder goes into a static field of VideoRecorder before
            // VideoRecordInit is called.
            mConfAV.VideoRecordInit();
            // start video player (once the opposite video is opened, if it is not yet)
            remoteHolder = remoteSurfaceView.getHolder();
            // remoteDeviceID may still be null here; if OpenOppositeVideo finds the device later
            // it calls StartVideoPlayer again with the stored remoteHolder.
            mConfAV.StartVideoPlayer(remoteDeviceID, remoteHolder);
            ret = ErrorCode.getErrorCode(ErrorCode.ErrorType.SUCCESS);
            
        }
        // mLookMe holds a video-on status that arrived before ConfAV existed, so recording starts
        // now.
        if (mLookMe && mConfAV != null)
        {

            mConfAV.StartVideoRecord();
        }
        if (mConfAV != null)
        {

            mConfAV.StartAudioRecord();
        }
        // Set, and waiters woken, even when no ConfAV was built; a waiting status handler then
        // finds mConfAV null and keeps the status in mLookMe.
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
        // The result is written before the done flag, and both are volatile, so a poller that sees
        // done also sees the matching result.
        boolean_result = ret;
        confMehtodDone = true;
    }
    //---------------------conference--logic----------------------------------
    private String remoteDeviceID = null;
    
    /**
     * Kept so OpenOppositeVideo can start the player when it finds the other user's device after
     * the surfaces were given.
     */
    private SurfaceHolder remoteHolder = null;
    
    // Opens the video of the first user other than myself, once his or her device is known.
    private void OpenOppositeVideo()
    {
        V2Application app = V2Application.GetApplication();
        List<ConfUser> users = app.GetUsers();
        
        // With fewer than two users there is no other party, so nothing happens.
        if(users!= null && users.size() > 1)
        {
           for(ConfUser user : users)  
           {
               
               // Users without devices are skipped; the next user-add or Msg_MMsrc message calls
               // this again.
               if(user.equals( app.mMySelf ) || user.Devices().isEmpty())
               {
                  continue; 
               }
               else
               {   
                   String deviceID = user.Devices().elementAt(0).mMMID;
                   // An already opened device returns at once, so repeated user-add and source
                   // messages send MsgOpenVideo only once per device.
                   if(deviceID.equals(remoteDeviceID))
                   {
                       return;
                   }
                   MsgOpenVideo open = new MsgOpenVideo();
                   open.mSrcDeviceID = deviceID;
                   open.mMyLocate = app.GetMyLocate();
                   open.mMyMMID = app.GetMyMMID();
                   // Stored before the player starts, so a ShowSurfaceViewLocalAndRemote that runs
                   // later starts its player on this device too.
                   remoteDeviceID = deviceID;
                   app.EnqueueMsg(open);
                   if(mConfAV != null)
                   {
                       mConfAV.StartVideoPlayer(remoteDeviceID, remoteHolder);
                   }
                   Log.d("v2_android", "OpenOppositeVideo 222");
                   return;
               }
           } 
        }
    }

    /**
     * Video status for me that arrived while ConfAV did not exist; ShowSurfaceViewLocalAndRemote
     * reads it when it builds the AV.
     */
    private boolean mLookMe = false;
    
    /** Told by the engine how entering ended. */
    public void OnEnterState(boolean success)
    {
        // Ends the poll of a waiting PhoneJoin with success as its result.
        SetConfMehtodDone(success);
    }
    
    /**
     * Makes sure there is one voice apply per join; PhoneJoin resets it.
     */
    private boolean voiceApplied = false;
    
    /**
     * Runs on whichever thread delivers the broadcast while PhoneJoin or PhoneQuit may be blocking
     * another thread; the return value is always false.
     */
    public boolean OnConfMessage(ConfMessage confMsg)
    {
       Log.d("v2_android", confMsg.toString() + "&& threadName =" + Thread.currentThread().getId());
       switch (confMsg.mMsgType)
       {   
           // the first transfer-OK completes entering (the engine then sends enter-complete)
           case Msg_TransferOK:
               if(!voiceApplied)
               {
                   voiceApplied = true;
                   Log.d("v2_android", "Msg_ConfEnterComplete 111");
                   MsgVoiceApply apply = new MsgVoiceApply();
                   apply.mMyLocate = V2Application.GetApplication().GetMyLocate();
                   V2Application.GetApplication().EnqueueMsg(apply);
               }
               break;
           // Entering failed, so a polling PhoneJoin ends with false.
           case Msg_ConfEnterFailed:
               MsgConfEnterFailed ceFailed = (MsgConfEnterFailed)confMsg;
               Log.e("v2_android", ceFailed.mErrorCode+"");
               SetConfMehtodDone(false);
               break;
           // Leaving also ends a pending join or quit with false.
           case Msg_ConfLeave:
               SetConfMehtodDone(false);
               break;
           // The exit finished: PhoneQuit ends with true and the engine frees the conference.
           case Msg_ConfExitComplete:
               SetConfMehtodDone(true);
               V2Application.GetApplication().ReleaseConf();
               break;
           case Msg_ConfUserAdd:
               Log.d("v2_android", "Msg_ConfUserAdd 111");
               OpenOppositeVideo();
               break;
           case Msg_MMsrc:
               OpenOppositeVideo();
               break;
           case Msg_ConfVideoStatus:
               MsgVideoStatus videoMsg = (MsgVideoStatus)confMsg;
               // Only status for my own JID is handled; status for other users is dropped.
               if(!videoMsg.mJid.equals(V2Application.GetApplication().mJID))
               {
                   break;
               }
               Log.d("v2_android", "Msg_MyVideo 111");
               // Only the status "immediately" means video on; any other value stops recording.
               boolean videoOpen = "immediately".equals(videoMsg.mStatus);

               // wait for the surfaces to be set up, retrying only when interrupted
               while(!surfaceInited)
               {   
                   synchronized(lock)
                   {
                       try
                       {   
                           lock.wait(3000);
                           
                           break;
                           
                       } catch (InterruptedException e)
                       {
                           e.printStackTrace();
                       }
                   } 
               }
               // ConfAV can still be missing after the 3000 ms wait times out or when no surfaces
               // were given; the status is then kept in mLookMe.
               if(mConfAV == null )
               {
                   Log.d("v2_android", "open my video but ConfAV is not init...");
                   mLookMe = videoOpen;
                   break;
               }
               Log.d("v2_android", "Msg_MyVideo 111 " + videoOpen);
               if(videoOpen)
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
