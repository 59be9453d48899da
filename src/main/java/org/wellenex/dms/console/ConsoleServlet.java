/*
 * Routes each console request to a view method by reflection. service reads ~=method@Name, or uses
 * loading@Sys at the root, then finds View<Name> and its public method, checks the session, fills
 * the view's fields and invokes it. init must run first: it loads jdiy.properties and builds the
 * pool, Dao and template settings that all requests share, and destroy closes the pool. A String
 * result is rendered with the map the method filled, and exceptions become a 500 text answer.
 */
package org.wellenex.dms.console;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.wellenex.core.Dao;
import org.wellenex.core.db.ConnPool;
import org.wellenex.core.db.DbEngine;
import org.wellenex.dms.App;
import org.wellenex.dms.WebHelper;
import org.wellenex.util.Txt;

import freemarker.template.Configuration;
import freemarker.template.TemplateException;
import freemarker.core.HTMLOutputFormat;

/**
 * 控制台入口: ~.jd?~=method@Name calls the public method of View&lt;Name&gt;. A String result names
 * the template WEB-INF/templates/&lt;result&gt;.ftl, rendered with the method's map; a void method
 * writes its own answer. ViewPublic is open to all, the other views to a logged-in session. The web
 * app's root gives a logged-in session the layout page (loading@Sys) and any other the login page.
 */
public class ConsoleServlet extends HttpServlet
{
	private final Properties prop = new Properties();
	/**
	 * A new servlet instance draws a new key that lives only in memory, so signs from App.getSign
	 * stop matching after a restart.
	 */
	private final String signKey = Long.toHexString(new SecureRandom().nextLong());
	private ConnPool pool;
	private Dao dao;
	private Configuration templates;
	
	@Override
	public void init() throws ServletException
	{
		try(InputStream in = getClass().getClassLoader().getResourceAsStream("jdiy.properties"))
		{
			prop.load(new InputStreamReader(in, StandardCharsets.UTF_8));
		}
		catch(IOException e)
		{
			throw new ServletException(e);
		}
		DbEngine db = DbEngine.getInstance(prop.getProperty("connName"), prop.getProperty("dbType"), prop.getProperty("dbDriver"),
			prop.getProperty("dbUrl"), prop.getProperty("dbUid"), prop.getProperty("dbPwd"), prop.getProperty("dbHost"),
			Integer.parseInt(prop.getProperty("dbPort")), prop.getProperty("dbName"),
			Integer.parseInt(prop.getProperty("poolLimit")), prop.getProperty("maxed"));
		pool = new ConnPool(db);
		dao = new Dao(pool, AbstractView.getJDiyDataPath(getServletContext()));
		templates = new Configuration(Configuration.VERSION_2_3_34);
		templates.setServletContextForTemplateLoading(getServletContext(), "/WEB-INF/templates");
		templates.setDefaultEncoding("UTF-8");
		templates.setOutputFormat(HTMLOutputFormat.INSTANCE);
	}
	
	@Override
	public void destroy()
	{
		pool.destroy();
	}
	
	@Override
	protected void service(HttpServletRequest request, HttpServletResponse response) throws IOException
	{
		request.setCharacterEncoding("UTF-8");
		response.setCharacterEncoding("UTF-8");
		boolean root = request.getServletPath().isEmpty();
		String[] call = Txt.split(root ? "loading@Sys" : String.valueOf(request.getParameter("~")), "@");
		// For ~=list@User, call[0] is the method and call[1] the view; the name must be letters
		// and digits before it reaches Class.forName.
		Class<?> cls = call.length == 2 && new Txt(call[1]).test("[A-Za-z0-9]+") ? viewClass(call[1]) : null;
		Method method = cls == null ? null : viewMethod(cls, call[0]);
		// An unknown view, a missing method or a wrong signature answers 404 before any session is
		// read.
		if(method == null)
		{
			response.sendError(HttpServletResponse.SC_NOT_FOUND);
			return;
		}
		App app = new App(request, response, prop, signKey);
		// The App is bound before the login check because isLoginDev reads it from the thread;
		// finally unbinds it so a reused thread keeps no stale context.
		WebHelper.bind(app);
		try
		{
			Map<String, Object> map = new HashMap<String, Object>();
			// Every view except Public needs userId in the session or the developer mark; the root
			// gets the login page, and other calls get 403.
			if(!"Public".equals(call[1]) && app.var("userId") == null && !WebHelper.isLoginDev())
			{
				if(root) render(response, "login", map);
				else response.sendError(HttpServletResponse.SC_FORBIDDEN);
				return;
			}
			AbstractView view = (AbstractView) cls.getDeclaredConstructor().newInstance();
			view.request = request;
			view.response = response;
			view.app = app;
			view.dao = dao;
			// A one-parameter method fills the map that the template later reads; a non-String
			// result, such as a void method's null, leaves the answer to the method.
			Object result = method.getParameterCount() == 1 ? method.invoke(view, map) : method.invoke(view);
			if(result instanceof String) render(response, (String) result, map);
		}
		catch(InvocationTargetException e)
		{
			// Unwrapped so that the answer shows the view's own message, not the reflection
			// wrapper's.
			error(response, e.getCause());
		}
		catch(ReflectiveOperationException | TemplateException e)
		{
			error(response, e);
		}
		finally
		{
			WebHelper.bind(null);
		}
	}
	
	/**
	 * Answers the template &lt;name&gt;.ftl rendered with map, as UTF-8 HTML.
	 */
	private void render(HttpServletResponse response, String name, Map<String, Object> map) throws IOException, TemplateException
	{
		response.setContentType("text/html;charset=UTF-8");
		// A missing template throws an IOException, which leaves service instead of becoming the
		// 500 text.
		templates.getTemplate(name + ".ftl").process(map, response.getWriter());
	}
	
	/**
	 * Answers 500 with the exception's message as UTF-8 text.
	 */
	private static void error(HttpServletResponse response, Throwable e) throws IOException
	{
		response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		response.setContentType("text/plain;charset=UTF-8");
		response.getWriter().write(String.valueOf(e.getMessage()));
	}
	
	private static Class<?> viewClass(String name)
	{
		try
		{
			Class<?> cls = Class.forName("org.wellenex.dms.console.View" + name);
			// Only AbstractView subclasses pass, so the cast in service cannot fail.
			return AbstractView.class.isAssignableFrom(cls) ? cls : null;
		}
		catch(ClassNotFoundException e)
		{
			return null;
		}
	}
	
	/**
	 * @return the view's own public method of that name that takes nothing or the map, or null
	 */
	private static Method viewMethod(Class<?> cls, String name)
	{
		// Inherited methods are not listed here, so AbstractView's helpers cannot be called; with
		// overloads, the first match in reflection order wins.
		for(Method m : cls.getDeclaredMethods())
		{
			if(m.getName().equals(name) && Modifier.isPublic(m.getModifiers())
				&& (m.getParameterCount() == 0 || m.getParameterCount() == 1 && m.getParameterTypes()[0] == Map.class))
				return m;
		}
		return null;
	}
}
