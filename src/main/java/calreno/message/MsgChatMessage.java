/*
 * Text chat message tagged Msg_TextMsg. The constructor leaves text, sender and recipient null and
 * defaults the chat type to CHAT.
 */
package calreno.message;

import java.io.Serializable;

public class MsgChatMessage extends ConfMessage implements Serializable
{
	private static final long serialVersionUID = 2L;
    public MsgChatMessage()
    {
        mMsgType = Messages.Msg_TextMsg;
        mText = null;
        mChatType = ChatType.CHAT;
        mFromUser = null;
    	mTo = null;
    }
    /**
     * Nested chat kinds, serialized by constant name, so renaming one breaks reading stored
     * messages.
     */
    public static enum ChatType implements Serializable 
    {
        NORMAL,
        CHAT,
        GROUPCHAT,
        HEADLINE,
        TRANSFILE,
        GROUPTRANSFILE,
        ERROR;
    }
    public String mText;
    public ChatType mChatType;	
    public String mFromUser;
    public String mTo;
}
