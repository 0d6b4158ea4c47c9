/*
 * Serializable base class; subclasses set mMsgType in their constructors to tag which kind of
 * conference message an object is.
 */
package calreno.message;

import java.io.Serializable;

public class ConfMessage implements Serializable
{
	private static final long serialVersionUID = 66L;
	public ConfMessage()
	{
	}
	public Messages mMsgType;
}
