/*
 * Keeps one lazily created dispatcher, built under a lock so concurrent first callers share it,
 * for session-status events given by target JID, call ID, call type and reason.
 */
package com.v2.method;

/**
 * 监听器事件触发器
 */
public class ListenerEventDispatch {

	private static ListenerEventDispatch singleton = null;
	private static final Object LOCK = new Object();

	public static ListenerEventDispatch getInstance() {
		synchronized (LOCK) {
			if (singleton == null) {
				singleton = new ListenerEventDispatch();
			}
			return singleton;
		}
	}
	
	public void SessionStatusListenerDispatch(String targetJID,String callID,String callType,String reason){
		
	}
	

}
