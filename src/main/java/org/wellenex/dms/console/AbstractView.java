package org.wellenex.dms.console;

import java.io.File;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.wellenex.core.Args;
import org.wellenex.core.Dao;
import org.wellenex.core.Rs;
import org.wellenex.dms.App;

/**
 * 视图基类: ConsoleServlet sets the fields before it calls a view's method.
 */
public abstract class AbstractView
{
	protected HttpServletRequest request;
	protected HttpServletResponse response;
	protected App app;
	protected Dao dao;
	
	/**
	 * 树形下拉选项: the root unless noFirst, then its descendants in sort order, indented by level,
	 * down to depth levels (0: all), leaving out selfId and what lies under it.
	 * @param parentId the node whose children come next
	 * @param prefix the indent of those children
	 * @param level their level, 1 for the root's children
	 * @return the &lt;option&gt;s of the tid select
	 */
	protected String getTreeOption(String table, String rootId, String selfId, boolean noFirst, int depth, String parentId, String prefix, int level) throws SQLException
	{
		// The whole tree is read at once, so no node's id goes into the SQL.
		Map<String, List<Rs>> children = new HashMap<String, List<Rs>>();
		String rootName = "";
		for(Rs node : dao.ls(new Args(table, "ORDER BY sort, id", "id,tid,t0")).getItems())
		{
			if(node.get("id").equals(rootId)) rootName = node.get("t0");
			children.computeIfAbsent(node.get("tid"), k -> new ArrayList<Rs>()).add(node);
		}
		StringBuilder sb = new StringBuilder();
		if(!noFirst) option(sb, rootId, rootName);
		treeOption(sb, children, selfId, depth, parentId, prefix, level);
		return sb.toString();
	}
	
	private static void treeOption(StringBuilder sb, Map<String, List<Rs>> children, String selfId, int depth, String parentId, String prefix, int level)
	{
		if(depth > 0 && level > depth) return;
		for(Rs node : children.getOrDefault(parentId, List.of()))
		{
			String id = node.get("id");
			if(id.equals(selfId)) continue;
			option(sb, id, prefix + "├ " + node.get("t0"));
			treeOption(sb, children, selfId, depth, id, prefix + "　", level + 1);
		}
	}
	
	private static void option(StringBuilder sb, String id, String text)
	{
		sb.append("<option value=\"").append(escape(id)).append("\">").append(escape(text)).append("</option>\n");
	}
	
	private static String escape(String s)
	{
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
	
	/**
	 * @param encode whether to URL-encode it
	 * @return the address to go back to after the form: the page that opened it
	 */
	protected String backUrl(boolean encode)
	{
		String ref = request.getHeader("Referer");
		if(ref == null) ref = "";
		return encode ? URLEncoder.encode(ref, StandardCharsets.UTF_8) : ref;
	}
	
	/**
	 * @return the JDiy_data folder in the web app's root, without a trailing separator
	 */
	protected String getJDiyDataPath()
	{
		return getJDiyDataPath(request.getServletContext());
	}
	
	static String getJDiyDataPath(ServletContext context)
	{
		return new File(context.getRealPath("/"), "JDiy_data").getPath();
	}
}
