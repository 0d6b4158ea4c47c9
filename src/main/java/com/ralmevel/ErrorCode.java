/*
 * Maps the application's error categories to the integer codes returned by the validation and
 * connection code, and classifies Smack XMPPException instances into those codes. getErrorCode is
 * a plain lookup; getXMMPPException inspects the exception text in a fixed order and falls back to
 * the server's own error code or the generic 1000.
 */
package com.ralmevel;

import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.XMPPError;

public class ErrorCode {
	
	/**
	 * Categories only; the numbers live in getErrorCode, so a new constant also needs a branch
	 * there or it maps to 0.
	 */
	public enum ErrorType {
		/** 成功  */
		SUCCESS,
		/** 用户名无效  */
		INVALID_USERNAME,
		/** 用户名小于3位或大于32位 */
		ERROR_SCOPE_USERNAME,
		/** 密码无效 */
		INVALID_PASSWORD,
		/** 密码小于6位或大于16位 */
		ERROR_SCOPE_PASSWORD,
		/** 无法识别的服务器名词 */
		UNKNOWN_SERVER,
		
		CANNOTCREATEACCOUNT,
		
		NORESPONSEFROMSERVER,
		
		UNABLECONNECTTOSERVER,
		
		/** 不支持服务器版本*/
		UNSUPPORTED_VERSION,
		/** 其他异常 */
		OTHER_ERROR_EXCEPTION,
		
		
		/** 用户已存在 */
		USER_HAS_EXIST,
		/** 用户名或密码错误 */
		USERNAME_OR_PASSWORD_INVALID,
		
		/**不允许新用户注册*/
		NOT_ALLOW_NEWUSER_TO_REGISTER,
		
		/**无效的头像图片 */
		INVALID_IMAGE,
		
		/**已经登录了 */
		ALREADY_LOGGED,
		
		/**其他账号登录 */
		ANOTHER_ACCOUNT_LOGGED,
		
		/**手机客户端未登录 */
		CURRENT_CLIENT_NOT_LOGIN,
		
		/**进入会议失败*/
		ENTERMEETING_FAILED,
		
		/**已经在会议中*/
		ALREADY_IN_METTING,
		
		/**设置surfaceveiw失败*/
		FAILED_SET_SURFACEVIEW,
		
		/**退出会议失败*/
		FAILED_EXIT_MEETING,
		
		ERROR_MODEL,
		
		PARAMETER_NULL,
		
	}
	
	public static int getErrorCode(ErrorType et){
		// Any type without a branch, including SUCCESS and a null argument, leaves this at 0,
		// which is the success value the validators compare against.
		int errorCode = 0;
		
		if (ErrorType.INVALID_USERNAME == et) {
			errorCode = 102;
		} else if (ErrorType.USER_HAS_EXIST == et) {
			errorCode = 101;
		} else if(ErrorType.INVALID_PASSWORD == et){
			errorCode = 104;
		} else if(ErrorType.ERROR_SCOPE_USERNAME == et){
			errorCode = 105;
		} else if(ErrorType.ERROR_SCOPE_PASSWORD == et){
			errorCode = 106;
		} else if(ErrorType.UNKNOWN_SERVER == et){
			errorCode = 107;
		} else if(ErrorType.NOT_ALLOW_NEWUSER_TO_REGISTER == et){
			errorCode = 108;
		} else if(ErrorType.USERNAME_OR_PASSWORD_INVALID == et){
			errorCode = 109;
		} else if (ErrorType.CANNOTCREATEACCOUNT == et) {
			errorCode = 207;
		} else if (ErrorType.INVALID_IMAGE == et) {
			errorCode = 110;
		} else if(ErrorType.NORESPONSEFROMSERVER == et) {
			errorCode = 203;
		}else if(ErrorType.UNABLECONNECTTOSERVER == et) {
			errorCode = 208;
		} else if (ErrorType.UNSUPPORTED_VERSION == et) {
			errorCode = 205;
		}else if(ErrorType.OTHER_ERROR_EXCEPTION == et){
			// 1000 is the catch-all that getXMMPPException uses for anything it cannot classify.
			errorCode = 1000;
		} else if (ErrorType.ALREADY_LOGGED == et) {
			errorCode = 110;
		}else if (ErrorType.ANOTHER_ACCOUNT_LOGGED == et) {
			errorCode = 111;
		} else if (ErrorType.CURRENT_CLIENT_NOT_LOGIN == et) {
			errorCode = 112;
		} else if(ErrorType.ENTERMEETING_FAILED == et) {
			errorCode = 516;
		} else if(ErrorType.ALREADY_IN_METTING == et) {
			errorCode = 518;
		} else if(ErrorType.FAILED_SET_SURFACEVIEW == et) {
			errorCode = 519;
		} else if(ErrorType.ERROR_MODEL == et) {
			errorCode = 520;
		}else if(ErrorType.FAILED_EXIT_MEETING == et) {
			errorCode = 521;
		} else if(ErrorType.PARAMETER_NULL == et) {
			errorCode = 112;
		}
		
		return errorCode;
	}
	
	public static int getXMMPPException(Exception e){
		// Only XMPPException is inspected; every other exception type maps straight to
		// OTHER_ERROR_EXCEPTION (1000).
		if(e instanceof XMPPException){
			// Substring checks run in this order and the first hit wins, so a message containing
			// both "Not connected to server." and "conflict(" yields 208, not 101.
			if(e.getMessage().contains("Not connected to server.")){
				return ErrorCode.getErrorCode(ErrorType.UNABLECONNECTTOSERVER);
			}else if(e.getMessage().contains("conflict(")){ // 409, or -1 from a server without legacy codes
				return ErrorCode.getErrorCode(ErrorType.USER_HAS_EXIST);
			}else if(e.getMessage().contains("No response from the server.")){
				return ErrorCode.getErrorCode(ErrorType.NORESPONSEFROMSERVER);
			}else if(e.getMessage().contains("unsupported-version")) {
				return ErrorCode.getErrorCode(ErrorType.UNSUPPORTED_VERSION);
			}else if(e.getMessage().contains("Server does not support account creation.")) {
				return ErrorCode.getErrorCode(ErrorType.CANNOTCREATEACCOUNT);
			}else if(e.getMessage().contains("XMPPError connecting to")) {
				return ErrorCode.getErrorCode(ErrorType.UNABLECONNECTTOSERVER);
			}else if(e.getMessage().contains("Could not connect to")) {
				return ErrorCode.getErrorCode(ErrorType.UNABLECONNECTTOSERVER);
			}else if(e.toString().toLowerCase().contains("authentication failed")) {
				return ErrorCode.getErrorCode(ErrorType.USERNAME_OR_PASSWORD_INVALID);
			}else{
				// Fallback for an unrecognised message returns the XMPP error's own code, if it has one.
				XMPPError error = ((XMPPException)e).getXMPPError();
				// The value returned here is whatever code the server attached, so it may fall
				// outside the numbers listed in getErrorCode.
				return error != null ? error.getCode() : ErrorCode.getErrorCode(ErrorType.OTHER_ERROR_EXCEPTION);
			}
		}else{
			return ErrorCode.getErrorCode(ErrorType.OTHER_ERROR_EXCEPTION);
		}
	}
}
