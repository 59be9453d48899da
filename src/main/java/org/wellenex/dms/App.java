package org.wellenex.dms;

import java.util.Properties;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.wellenex.util.Sec;

/**
 * 请求上下文: a request's parameters, its session values and the settings.
 */
public class App
{
	private final HttpServletRequest request;
	private final HttpServletResponse response;
	private final Properties prop;
	private final String signKey;
	
	/**
	 * @param prop the settings file
	 * @param signKey the secret of getSign, known to the server alone
	 */
	public App(HttpServletRequest request, HttpServletResponse response, Properties prop, String signKey)
	{
		this.request = request;
		this.response = response;
		this.prop = prop;
		this.signKey = signKey;
	}
	
	/**
	 * @return the request parameter, "" when absent
	 */
	public String get(String name)
	{
		String s = request.getParameter(name);
		return s == null ? "" : s;
	}
	
	/**
	 * @return the setting, "" when absent
	 */
	public String getJDiyProp(String key)
	{
		return prop.getProperty(key, "");
	}
	
	/**
	 * @return the session value as text, null when absent
	 */
	public String var(String name)
	{
		HttpSession session = request.getSession(false);
		Object o = session == null ? null : session.getAttribute(name);
		return o == null ? null : o.toString();
	}
	
	/**
	 * Sets a session value; null removes it.
	 */
	public App var(String name, Object value)
	{
		if(value == null)
		{
			HttpSession session = request.getSession(false);
			if(session != null) session.removeAttribute(name);
		}
		else request.getSession().setAttribute(name, value);
		return this;
	}
	
	public HttpServletResponse getResponse()
	{
		return response;
	}
	
	/**
	 * @return an MD5 of the text keyed with the server's secret
	 */
	public String getSign(String text)
	{
		return Sec.MD5Encrypt(signKey + text + signKey, 32);
	}
}
