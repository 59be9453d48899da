/*
 * Serves the about page, the loading layout and the menu. For cid JD_CtrlMM, menu only flags
 * system configuration for a developer login. For any other cid it loads the channel's top-level
 * menus and then each menu's children, limited to the id list in the role's t15 unless a developer
 * is logged in. Children without a url get a link built from their view's type.
 */
package org.wellenex.dms.console;

import java.io.IOException;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import org.wellenex.core.Args;
import org.wellenex.core.Rs;
import org.wellenex.dms.WebHelper;

/**
 * 视图的常用业务逻辑
 */
public final class ViewSys extends AbstractView
{
	/**
	 * 关于
	 * @return 模板
	 */
	public String about(Map<String, Object> map) throws SQLException, IOException
	{
		map.put("jdiy_version", "JDiy-2.6.1");
		return "about";
	}
	
	/**
	 * 后台布局加载
	 * @return 模板
	 */
	public String loading() throws IOException
	{
		return "loading";
	}
	
	/**
	 * 菜单
	 * @return 模板
	 */
	public String menu(Map<String, Object> map) throws SQLException
	{
		String cid = app.get("cid");
		if(cid.equals("JD_CtrlMM")) // 系统配置
		{
			if(WebHelper.isLoginDev()) 
			{
				map.put("SYSTEM_CONFIG", true);
			}
		}
		else
		{
			// The default "''" keeps the IN clause valid when the role row is not found.
			String menuIds = "''";
			Args menuArgs = new Args("jdiy_mm", null, "id,tit,url,tb,rid,ctrl,prm");
			boolean devMode = false; //开发者模式
			if(WebHelper.isLoginDev())
			{
				devMode = true;
				menuArgs.setFilter("cid='"+cid.replace("'", "''")+"' AND tid='0000000000' ORDER BY sort, id");
			}
			else
			{
				// 角色权限
				Rs rsd = dao.rs(new Args("jdiy_sys", "id='"+app.var("userRoleId")+"'", "t15"));
				if(!rsd.isNull()){menuIds = rsd.get("t15");}
				menuArgs.setFilter("cid='"+cid.replace("'", "''")+"' AND tid='0000000000' AND id IN ("+menuIds+") ORDER BY sort, id");
			}
			// The clone keeps table and columns, and its filter is replaced for each parent.
			Args childArgs = menuArgs.clone();
			Rs[] items = dao.ls(menuArgs).getItems();
			Map<String, Rs[]> children = new HashMap<String, Rs[]>();
			for(Rs item : items)
			{
				item.set("tit1", item.get("tit", 16));
				// In developer mode the id restriction is dropped, so every child is listed.
				childArgs.setFilter("tid='"+item.get("id")+"'" + (devMode ? "" : "AND id IN ("+menuIds+")") + " ORDER BY sort, id");
				Rs[] item1s = dao.ls(childArgs).getItems();
				Args args = new Args("jdiy_vi", null, "type");
				for(Rs item1 : item1s)
				{
					String href = item1.get("url");
					if(href.equals(""))
					{
						args.setFilter("id='"+item1.get("ctrl")+"'");
						Rs rsd1 = dao.rs(args);
						if(rsd1.isNull())
						{
							href = "";
						}
						else
						{
							String type = rsd1.get("type");
							// Input views link to the Input service with mmId and ctrl, plus
							// either id=rid under the editOnly flag or rid with an empty id. list
							// and image views go to Output. Any other type is capitalized, so
							// "tree" becomes service@Tree. A missing view leaves href empty.
							if(type.startsWith("input"))
							{
								String suffix = (item1.get("prm").contains("editOnly") ? ("&id="+item1.get("rid")) : ("&rid="+item1.get("rid")+"&id="));
								href = "~.jd?~=service@Input&mmId=" + item1.get("id") + "&ctrl=" + item1.get("ctrl") + suffix;
							}
							else if(type.equals("list") || type.equals("image"))
								href = "~.jd?~="+type+"@Output" + "&mmId=" + item1.get("id");
							else
							{
								type = type.substring(0, 1).toUpperCase() + type.substring(1);
								href = "~.jd?~=service@" + type + "&mmId=" + item1.get("id");
							}
						}
					}
					item1.set("href", href);
				}
				children.put(item.get("id"), item1s);
			}
			map.put("menus", items);
			map.put("children", children);
		}
		return "sys.menu";
	}
}
