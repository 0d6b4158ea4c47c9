/*
 * Builds the child payload of a Smack IQ packet as a tree of elements, each with a name, an
 * optional namespace, attributes, text and children. getChildElementXML joins the top-level
 * elements in the order they were added, and Smack's IQ places that text inside the iq envelope.
 * Each Element renders itself and its children recursively through toXML, escaping attribute
 * values, the namespace and the text. GetElement looks up names at the top level, and
 * GetChildElement looks one level below an element.
 */
package calreno.iq;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import org.jivesoftware.smack.packet.IQ;

public class IQPacket extends IQ 
{
	/**
	 * Top-level elements in the order they were added; several elements may share a name, and all
	 * of them are kept.
	 */
	private Vector<Element> mElements = new Vector<Element>();
	
	@Override
	public String getChildElementXML() 
	{
		// With no elements the result is an empty string, so the IQ carries no child payload.
		StringBuilder buf = new StringBuilder();
		
		if(this.mElements != null)
		{
			for(int i=0; i<this.mElements.size(); i++)
			{
				Element elem = this.mElements.elementAt(i);
				buf.append(elem.toXML());
			}
		}
		
		return buf.toString();
	}

	/**
	 * Escapes the five XML special characters, so values inside single-quoted attributes and text
	 * content keep the markup intact. For example, a<b becomes a&lt;b. A null argument throws, so
	 * callers check for null first.
	 */
	private static String escapeXml(String text)
	{
		StringBuilder out = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++)
		{
			char c = text.charAt(i);
			switch (c)
			{
				case '&': out.append("&amp;"); break;
				case '<': out.append("&lt;"); break;
				case '>': out.append("&gt;"); break;
				case '\'': out.append("&apos;"); break;
				case '"': out.append("&quot;"); break;
				default: out.append(c);
			}
		}
		return out.toString();
	}

	public void AddElement(String name)
	{
		mElements.add(new Element(name));
	}

	public void AddElement(Element elem)
	{
		mElements.add(elem);
	}
	
	/**
	 * Linear scan that returns the first top-level element whose name equals the argument, or null
	 * if none matches. Every stored element needs a non-null name, because its name is the
	 * receiver of equals.
	 */
	public Element GetElement(String name)
	{
		Element elem; 
		Iterator<Element> it = mElements.iterator();
		while(it.hasNext())
		{
			elem = it.next();
			if(elem.GetName().equals(name))
			{
				return elem;
			}
		}
		return null;
	}
	
	// 元素 < >
	public  class Element
	{
		private String mName = null;				// 元素名称
		private String mContent = null;			// 内容
		private String mNamespace = null;		// 名字空间
		/**
		 * Created on the first AddProperty, so null means no attributes. Because it is a HashMap,
		 * toXML does not write attributes in the order they were added, and adding the same name
		 * again replaces the earlier value.
		 */
		private Map<String, String> mProperties = null;			// 属性列表
		private Vector<Element> mChildElements = null;		// 子元素
		
		public Element(String name)
		{
			mName = name;
		}
		
		// 设置内容
		public void SetContent(String content)
		{
			mContent = content; 
		}
		
		// 设置名字空间
		public void SetNamespace(String namespace)
		{
			mNamespace = namespace; 
		}
		
		// 增加子元素
		public void AddChildElement(Element childElem)
		{
			if(mChildElements == null)
			{
				mChildElements = new Vector<Element>();
			}
			
			mChildElements.add(childElem);
		}

		// 加入属性
		public void AddProperty(String name, String value)
		{
			if(mProperties==null)
			{
				mProperties = new HashMap<String, String>();
			}
			
			mProperties.put(name, value);
		}
		
		// 转换成XML字符串
		public String toXML()
		{
			StringBuilder buf = new StringBuilder();
			
			// 加入元素名
			buf.append("<").append(mName);
			
			// 加入属性
			if(mProperties!=null && !mProperties.isEmpty())
			{
				Set<Map.Entry<String, String>> setEntry = mProperties.entrySet();
				Iterator<Map.Entry<String, String>> it = setEntry.iterator();
				while (it.hasNext()) 
				{		
					Map.Entry<String, String> entry = it.next();
					String key = entry.getKey();
					String value = entry.getValue();
					
					// A null value is written as an empty attribute such as id=''. Only the value
					// is escaped, and the key is written as given.
					buf.append(" ").append(key).append("='").append(value == null ? "" : escapeXml(value)).append("'");
				}
			}
			
			// 加入命名空间
			if(mNamespace != null)
			{
				buf.append(" xmlns='").append(escapeXml(mNamespace)).append("'");
			}
			
			buf.append(">");
			
			// 加入内容
			if(mContent != null)
			{
				// Text comes before any child markup. For example, name "query", namespace "ns"
				// and content "a&b" give <query xmlns='ns'>a&amp;b</query>, always closed with an
				// explicit end tag.
				buf.append(escapeXml(mContent));
			}
			
			// 加入子元素
			if(mChildElements != null && !mChildElements.isEmpty())
			{				
				for(int i=0; i<mChildElements.size(); i++)
				{
					buf.append(mChildElements.elementAt(i).toXML());
				}
			}
			
			// 收尾标记
			buf.append("</").append(mName).append(">");
			
			return buf.toString();
		}
		
		public String GetName()
		{
			return mName;
		}
		
		public String GetContent()
		{
			return mContent;
		}
		
		public String GetNamespace()
		{
			return mNamespace;
		}
		
		public String GetProperty(String name)
		{
			return mProperties==null?null:mProperties.get(name);
		}

		/**
		 * Returns null if no child was ever added, but an empty vector if children exist and none
		 * has this name, so callers must handle both.
		 */
		public Vector<Element> GetChildElement(String name)
		{
			if(mChildElements==null)
			{
				return null;
			}
			else
			{
				Vector<Element> retElement = new Vector<Element>();
				
				for(int i=0; i<mChildElements.size(); i++)
				{
					if(mChildElements.elementAt(i).GetName().equals(name))
					{
						retElement.add(mChildElements.elementAt(i));
					}
				}
				
				return retElement;
			}
		}
	}
}
