package org.wellenex.dms.beans;

import org.dom4j.Element;

/**
 * 视图参数: one &lt;JD_ITEM&gt; of a view's prm XML.
 */
public class Prm
{
	private final Element item;
	
	public Prm(Element item)
	{
		this.item = item;
	}
	
	/**
	 * @return text of JD_key, "" when absent
	 */
	public String get(String key)
	{
		String s = item.elementTextTrim("JD_" + key);
		return s == null ? "" : s;
	}
	
	public String getField()
	{
		return get("field");
	}
	
	public String getName()
	{
		return get("name");
	}
	
	public String getType()
	{
		String s = get("type");
		return "".equals(s) ? "text" : s;
	}
	
	public String getPrm()
	{
		return get("prm");
	}
	
	public int getDepth()
	{
		String s = get("depth");
		return "".equals(s) ? 0 : Integer.parseInt(s);
	}
	
	public boolean getExpand()
	{
		String s = get("expand");
		return "1".equals(s) || "true".equalsIgnoreCase(s);
	}
	
	public String getShortName()
	{
		return get("shortName");
	}
	
	/**
	 * @return 't' for a column, 'x' for a value kept in JDiy.xml
	 */
	public char getTxf()
	{
		String s = get("txf");
		return "".equals(s) ? 't' : s.charAt(0);
	}
}
