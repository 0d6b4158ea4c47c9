package calreno.iq;

import java.util.Stack;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class IQPacketProvider implements IQProvider 
{
	@Override
	public IQ parseIQ(XmlPullParser parser) throws Exception 
	{
		// The stack holds the currently open elements; its top becomes the parent of the next
		// start tag.
		Stack<IQPacket.Element> stack = new Stack<IQPacket.Element>();
		IQPacket iq = new IQPacket();

		// 第一个元素
		iq.AddElement(parser.getName());
		IQPacket.Element element = iq.GetElement("query");
		stack.push(element);
		element.SetNamespace(parser.getNamespace());

		// 属性
		if (parser.getAttributeCount() > 0) 
		{
			for (int i = 0; i < parser.getAttributeCount(); i++) 
			{
				element.AddProperty(parser.getAttributeName(i),
						parser.getAttributeValue(i));
			}
		}

		boolean done = false;

		while (done == false)
		{
			int eventType = parser.next();
			if (eventType == XmlPullParser.START_TAG) 
			{
				element = iq.new Element(parser.getName());

				if (stack.size() > 0)
				{
					// 增加到上个元素的子元素中
					stack.peek().AddChildElement(element);
				} 
				else 
				{
					iq.AddElement(element);
				}

				// 入栈
				stack.push(element);

				// 属性
				if (parser.getAttributeCount() > 0) 
				{
					for (int i = 0; i < parser.getAttributeCount(); i++) 
					{
						element.AddProperty(parser.getAttributeName(i),
								parser.getAttributeValue(i));
					}
				}
			} 
			else if (eventType == XmlPullParser.TEXT) 
			{
				// Text goes to the innermost open element, so text after a child's end tag does
				// not reach the closed child. A later text event overwrites earlier text instead of
				// appending to it.
				stack.peek().SetContent(parser.getText());
			} 
			else if (eventType == XmlPullParser.END_TAG) 
			{
				if (stack.size() > 0) 
				{
					String name = parser.getName();
					// An end tag pops the stack only when it matches the open element on top.
					if (name.equals(stack.peek().GetName())) 
					{
						// 出栈
						stack.pop();

						// An empty stack means the root element has closed. The parser is left on
						// its end tag, where Smack expects it.
						if (stack.size() == 0) 
						{
							done = true;
						}
					}
				} 
				else 
				{
					done = true;
				}
			}
		}

		return iq;
	}
}
