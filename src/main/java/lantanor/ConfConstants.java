/*
 * A plain enum of named constants with no fields, constructors or methods, so each value carries
 * only its identity, its name() and its ordinal().
 */
package lantanor;

/**
 * Ordinals follow declaration order, from Const_VoiceStop at 0 through Const_UpdateDevMMID at 44,
 * so inserting, removing or reordering a constant shifts the ordinal and values() index of every
 * constant after it, and changes any stored or compared ordinal.
 */
public enum ConfConstants
{
    Const_VoiceStop,
    Const_VoiceAccept,
    Const_VoiceRefuse_0,
    Const_VoiceRefuse_10,
    Const_VoiceApplying,
    Const_VoiceMuteStatus,
    Const_VoiceAutoStatus,
    Const_OperVoice,
    Const_OperAV,
    Const_OperExitConf,
    Const_OperShareDocDisplay,
    Const_OperConfRTStatus,
    Const_OperConfTime,
    Const_OperShowToast,
    Const_OperUpdateUserList,
    Const_OperRemoteVideoBackground,
    Const_OperChairVoiceApplyOper,
    Const_OperChairDataCtrlOper,
    Const_OperChangeCamera,
    Const_StartVideoPlayer,
    Const_StopVideoPlayer,
    Const_StartAudioPlayer,
    Const_StopAudioPlayer,
    Const_StartAudioRecord,
    Const_StopAudioRecord,
    Const_ConfExitComplete,
    Const_OperShareDocCreate,
    Const_OperShareDocEnd,
    Const_OperSharedDocDrawLable,
    Const_OperSharedDocUpdate,
    Const_OperSharedDocDownload,
    Const_OperSharedDocChange,
    Const_CreateAudioUdpTrans,
    Const_OnNetError,
    Const_SharedDocDrawLable,
    Const_CloseDocWindow,
    Const_ConfVideo,
    Const_SendVideoH323,
    Const_CancelSendVideoH323,
    Const_ReflashChatWin,
    Const_CreateTransport,
    Const_ReportTransStatus,
    Const_VideoRevolve,
    Const_ShareDocCustomToast,
    Const_UpdateDevMMID
}
