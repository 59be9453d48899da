package org.wellenex.dms;

import org.wellenex.util.Sec;

/**
 * Helpers about the current request.
 */
public final class WebHelper
{
	private static final ThreadLocal<App> APP = new ThreadLocal<App>();
	
	private WebHelper() {}
	
	/**
	 * Makes app the current request's context on this thread; null ends it.
	 */
	public static void bind(App app)
	{
		if(app == null) APP.remove();
		else APP.set(app);
	}
	
	/**
	 * @return whether the current session holds the developer mark that managementLogin sets
	 */
	public static boolean isLoginDev()
	{
		App app = APP.get();
		String mark = app.var("_JDiy_dev");
		return mark != null && mark.equals(Sec.MD5Encrypt(app.getJDiyProp("devUid") + app.getJDiyProp("devPwd"), 16));
	}
}
