package org.wellenex.dms.beans;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.wellenex.core.Rs;
import org.wellenex.core.ex.JDiyConfigException;

/**
 * 视图参数集: the items of a view's prm XML, by field, in document order.
 */
public class PrmSet
{
	private final Map<String, Prm> items = new LinkedHashMap<String, Prm>();
	
	/**
	 * @param data the form's record; a new record takes each item's JD_value as its starting value
	 */
	public PrmSet(String prmXml, Rs data)
	{
		if("".equals(prmXml.trim())) return;
		try
		{
			for(Element e : DocumentHelper.parseText(prmXml).getRootElement().elements("JD_ITEM"))
			{
				Prm pm = new Prm(e);
				items.put(pm.getField(), pm);
				if(data.isNull() && !"".equals(pm.get("value"))) data.set(pm.getField(), pm.get("value"));
			}
		}
		catch(DocumentException e)
		{
			throw new JDiyConfigException(e.getMessage());
		}
	}
	
	/**
	 * @return the item of that field, or null
	 */
	public Prm get(String field)
	{
		return items.get(field);
	}
	
	public Iterator<Map.Entry<String, Prm>> iterator()
	{
		return items.entrySet().iterator();
	}
}
