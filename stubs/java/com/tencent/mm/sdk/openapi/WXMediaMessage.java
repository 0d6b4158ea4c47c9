// Stands in for the old WeChat SDK (libammsdk.jar) class of this name, which no registry serves.
// WeChat itself can't be here; see WXAPIFactory for how a request or response reaches the app.
package com.tencent.mm.sdk.openapi;

import java.io.Serializable;

/** A message with a title, a description and one media object. */
public class WXMediaMessage implements Serializable {
	private static final long serialVersionUID = 1L;

	/** The content of a message: text, app data, ... */
	public interface IMediaObject extends Serializable {
	}

	public String title;
	public String description;
	public IMediaObject mediaObject;
}
