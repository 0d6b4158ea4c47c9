/*
 * Lists the message kinds that ConfMessage.mMsgType can hold, and each Msg subclass constructor
 * picks one of them. Java serializes enum constants by name. Renaming or removing a constant
 * therefore stops older serialized messages from being read back. Inserting a constant mid-list
 * leaves serialization intact but shifts the ordinal() of every constant after it.
 */
package calreno.message;

import java.io.Serializable;

public enum Messages implements Serializable{
	//used in oper level
	Msg_ConfAlarm,
	Msg_ConfLock,
	//used in agent level
	Msg_ConfEnter,
	Msg_ConfExit,
	Msg_ConfCancelEnter,
	Msg_ConfLeave,
	
	Msg_ConfEnterSuccess,
	Msg_ConfEnterComplete,
	Msg_ConfExitComplete,
	Msg_ConfEnterFailed,

	//Messages from oper server
	Msg_ConfUserAdd,
	Msg_ConfUserExit,
	Msg_ConfUserMMID,
	Msg_ConfUserRemove,
	Msg_ConfUserUpdate,

	Msg_VideoAccept,
	Msg_VideoRefuse,
	
	Msg_VideoClose,
	Msg_OpenVideo,
	Msg_CloseVideo,
	Msg_ConfCapability,
	Msg_ConfVideoStatus,
	Msg_KickOut,
	
	Msg_VoiceMuteAll,
	Msg_VoiceRefuse,
	
	Msg_ConfMode,
	Msg_WbCtrl,
	Msg_WbCtrlRefuse,
	Msg_WbCtrlAccept,
	
	Msg_ConfKick,
	Msg_ConfSync,
	Msg_VoiceAccept,
	Msg_VoiceMute,
	Msg_VoiceApply,
	Msg_VoiceStop,
	
	Msg_SharedDocCreate,
	Msg_SharedDocChangePage,
	Msg_SharedDocDownload,
	Msg_SharedDocDownloadComplete,
	Msg_SharedDocEnd,
	/**
	 * Tag set by MsgSharedDocUpdatePageNum, whose class name differs from this constant.
	 */
	Msg_SharedDocUpdate,
	Msg_SharedDocDisplay,
	Msg_SharedDocLabel,
	
	Msg_ConfChair,
	Msg_SendVideo,
	Msg_TestOver,
	Msg_TransferOK,
	Msg_ConfVideo,
	Msg_ConfSendVideo,
	
	Msg_FileTrans,
	Msg_fileDownLoadPath,
	/**
	 * Tag set by MsgDeleteAllFile; the constant's spelling must be kept as is for name-based
	 * deserialization.
	 */
	Msg_DeletAllFile,
	/**
	 * Tag set by MsgChatMessage.
	 */
	Msg_TextMsg,
	/**
	 * Tag set by MsgChatForbid, which carries a forbid flag.
	 */
	Msg_ChatEnable,
	 
	/**
	 * Tag set by MsgFileTransForbid, which carries a forbid flag.
	 */
	Msg_FileTransEnable,
	Msg_TransferFile,
	Msg_FileTransErr,
	Msg_UploadFile,//用于文档上传
	Msg_UploadFileComplete,
	
	Msg_CreateAudioUdp,
	Msg_CreateTransport,
	Msg_VideoRevolve,
	Msg_WannaTransport,
	Msg_WannaEnter,
	Msg_MMsrc,
	Msg_DeviceRemove,
	Msg_ConfSyncList,
	
	Msg_ConfResume,//oper message
	Msg_OperConfTime,//oper message
	Msg_OperConfRTStatus,//oper message
	Msg_ReportTransStatus,
	Msg_DSEnd,
	Msg_RaisingHand,//舉手
	Msg_CallingName,//點名
	Msg_ApplyChair,//申請主席權限
	Msg_UpdateUserList,
	Msg_ScreenShare, //屏幕共享
	Msg_DesktopShare,
/**
 * The lone semicolon closes the constant list; the comma left before it is legal Java.
 */
;

}
