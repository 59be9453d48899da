/*
 * Builds the model for the form-entry template that adds or edits one record. It takes the title
 * and table from the menu row, loads the view definition (a fixed one for node management,
 * otherwise a jdiy_vi row), then loads or creates the record in the DATA field and parses the
 * field definitions into a PrmSet. It then walks the field items to collect the visible columns, a
 * menu tree for the role form, and file lists through putFileList. putFileList reads DATA, so
 * service must set DATA before it is called. Last, it adds AES-encrypted identifiers of the record
 * and a signature over them.
 */
package org.wellenex.dms.console;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.wellenex.core.Args;
import org.wellenex.core.Rs;
import org.wellenex.core.ex.JDiyConfigException;
import org.wellenex.dms.beans.Prm;
import org.wellenex.dms.beans.PrmSet;
import org.wellenex.util.Sec;

/**
 * 视图：Input表单录入
 */
public final class ViewInput extends AbstractView
{
	private Rs DATA;
	
	/**
	 * 服务
	 * @return 模板
	 */
	public String service(Map<String, Object> map) throws SQLException, IOException
	{
		// Drops any upload-progress values held in the session before the form is rendered.
		request.getSession().removeAttribute("JDiy_uploadSize");
		request.getSession().removeAttribute("JDiy_uploadTotal");
		request.getSession().removeAttribute("JDiy_uploadTime");
		String rid = app.get("rid"), ctrl = app.get("ctrl"), id = app.get("id"), tid = app.get("tid"), tb, uiTit = "添加/修改信息";
		// With no tid parameter, the parent id falls back to rid.
		if("".equals(tid)) tid = rid;
		// Single quotes are doubled to escape the SQL literal. When the menu row exists, its tb
		// replaces the request's tb. The title is tit for a new record (empty id) or when sName is
		// empty, and sName otherwise.
		Rs MENU = dao.rs(new Args("jdiy_mm", "id='"+app.get("mmId").replace("'", "''")+"'", "tit,sName,tb"));
		if(!MENU.isNull())
		{
			tb = MENU.get("tb");
			if(id.equals("") || MENU.get("sName").equals(""))uiTit = MENU.get("tit");
			else uiTit = MENU.get("sName");
		}
		else tb = app.get("tb");
		// 读取视图参数
		Rs CTRL;
		boolean isJDiyTable = true;
		// Node management uses an in-memory definition. tb "0" keeps isJDiyTable true, and dmpk 0
		// makes new records get a generated id.
		if("_NODE_MANAGE_".equals(ctrl))
		{
			CTRL = new Rs("jdiy_vi");
			CTRL.set("tb", "0").set("dmpk", 0).set("type", "input1").set("prm",
				"<JD_INPUT>\n" +
				"<JD_ITEM>\n" +
				"<JD_field>tid</JD_field>\n" +
				"<JD_name>上级节点</JD_name>\n" +
				"<JD_depth>0</JD_depth>\n" +
				"</JD_ITEM>\n" +
				"\n" +
				"<JD_ITEM>\n" +
				"<JD_field>sort</JD_field>\n" +
				"<JD_name>排序索引</JD_name>\n" +
				"</JD_ITEM>\n" +
				"\n" +
				"<JD_ITEM>\n" +
				"<JD_field>prm</JD_field>\n" +
				"<JD_prm>noRepeat</JD_prm>\n" +
				"</JD_ITEM>\n" +
				"\n" +
				"<JD_ITEM>\n" +
				"<JD_field>t0</JD_field>\n" +
				"<JD_sort>10</JD_sort>\n" +
				"<JD_name>节点名称</JD_name>\n" +
				"<JD_type>text</JD_type>\n" +
				"<JD_value></JD_value>\n" +
				"<JD_cols>1</JD_cols>\n" +
				"</JD_ITEM>\n" +
				"\n" +
				"</JD_INPUT>");
		}
		else
		{
			// A missing view throws a config exception. Any tb other than "0" marks the target as
			// a non-JDiy table, which skips isc, the parent tree and the hidden system columns
			// below.
			CTRL = dao.rs(new Args("jdiy_vi", "id='"+ctrl.replace("'", "''")+"'"));
			if(CTRL.isNull()) throw new JDiyConfigException("视图不存在或参数不正确,请检查视图的有效性！");
			if(!CTRL.get("tb").equals("0")) isJDiyTable = false;
		}
		// 读取表单数据
		String DATA_PK = "".equals(CTRL.get("tbpk")) ? "id" : CTRL.get("tbpk");
		// The key column defaults to "id" when tbpk is empty. An empty id means a new record,
		// which gets Rs.newId() as its key only when dmpk is 0.
		if("".equals(id))
		{
			DATA = new Rs(tb);
			if(CTRL.getInt("dmpk") == 0) DATA.set(DATA_PK, Rs.newId());
		}
		else
		{
			DATA = dao.rs(new Args(tb, DATA_PK+"='" + id.replace("'", "''") +"'"));
			// If no row has the requested id, a new record with that key value is built, so the
			// form can still create it.
			if(DATA.isNull()) DATA = new Rs(tb).set(DATA_PK, id);
		}
		DATA.setPK(DATA_PK);
		// A record that isNull still reports gets the parent tid preset.
		if(DATA.isNull()) DATA.set("tid", tid);
		PrmSet PS = new PrmSet(CTRL.get("prm"), DATA);
		// The flags in the "prm" item's own prm text (noFirst, linkage) steer the tree options
		// below; the text is empty when the definition has no prm item.
		Prm prmPrm = PS.get("prm");
		String prm = prmPrm == null ? "" : prmPrm.getPrm();
		// 存储数据
		map.put("ctrl", ctrl);
		map.put("loginPath", app.getJDiyProp("loginPath"));
		map.put("uiTit", uiTit);
		map.put("isJDiyTable", isJDiyTable);
		map.put("PS", PS);
		map.put("tb", tb);
		map.put("rid", rid);
		map.put("tid", tid);
		map.put("prm", prm);
		map.put("DATA", DATA);
		map.put("timestamp", System.currentTimeMillis());
		if(isJDiyTable)
		{
			// Type input0 gives isc "0" and other types "1". This default applies only to records
			// that isNull reports; otherwise the stored isc is used.
			String isc = CTRL.get("type").equals("input0") ? "0" : "1";
			map.put("isc", DATA.isNull() ? isc : DATA.get("isc"));
			Prm prmTid = PS.get("tid");
			// Parent-node options are built only when the definition has a tid item and rid is
			// non-empty, and are skipped under the linkage flag.
			if(prmTid != null && !rid.equals(""))
			{
				boolean noFirst = prm.contains("noFirst"), linkage = prm.contains("linkage");
				if(!linkage) map.put("tidTree", super.getTreeOption(tb, rid, DATA.get("id"), noFirst, prmTid.getDepth(), rid, "", 1));
			}
		}
		StringBuilder xmlfs = new StringBuilder();
		Iterator<Map.Entry<String, Prm>> entries = PS.iterator();
		List<Prm> columns = new ArrayList<Prm>();
		Map<String, Object> filesMap = new HashMap<String, Object>();
		while(entries.hasNext())
		{
			Prm pm = entries.next().getValue();
			String FD = pm.getField(), type = pm.getType();
			// Fields with txf 'x' are listed before the skip below, so hidden system fields count
			// too. For example, t3 and t7 give "t3,t7,", with a trailing comma.
			if('x' == pm.getTxf())
			{
				xmlfs.append(FD).append(",");
			}
			// On JDiy tables these system fields are left out of columns.
			if(isJDiyTable && ("tid".equals(FD) || "sort".equals(FD) || "dt1".equals(FD) || "dt2".equals(FD) || "prm".equals(FD))) continue;
			columns.add(pm);
			// On the role form (SYSROLESIN), field t15 gets a three-level menu tree. The levels
			// are channels (cid '0000000000'), their top menus (tid '0000000000') and those menus'
			// children, stored in menuMap by parent id. One Args object is reused with a new
			// filter each time.
			if(pm.getField().equals("t15") && ctrl.equals("SYSROLESIN"))
			{
				Map<String, Rs[]> menuMap = new HashMap<String, Rs[]>();
				Args args = new Args("jdiy_mm", "cid='0000000000' ORDER BY sort", "id,tit");
				Rs[] pds = dao.ls(args).getItems();
				for(Rs pd : pds)
				{
					args.setFilter("cid='"+pd.get("id")+"' AND tid='0000000000' ORDER BY sort");
					Rs[] pd1s = dao.ls(args).getItems();
					menuMap.put(pd.get("id"), pd1s);
					for(Rs pd1 : pd1s)
					{
						args.setFilter("tid='"+pd1.get("id")+"' ORDER BY sort");
						Rs[] pd2s = dao.ls(args).getItems();
						menuMap.put(pd1.get("id"), pd2s);
					}
				}
				map.put("channel", pds);
				map.put("menuMap", menuMap);
			}
			else if(type.equals("file") && pm.getExpand())
			{
				// s1 is the thumbnail folder when shortWH is set and the short name differs from
				// the field. s2 is the watermark folder when syName differs from the field. A null
				// value means no variant.
				String fd = pm.getField(), s1 = null, s2 = null;
				String shortWH = pm.get("shortWH");
				if(!shortWH.equals("") && !"".equals(pm.getShortName())
					&& !pm.getShortName().equals(fd))
				{
					s1 = pm.getShortName();
				}
				String syName = pm.get("syName");
				if(!syName.equals("") && !syName.equals(fd))
				{
					s2 = syName;
				}
				this.putFileList(fd, s1, s2, filesMap);
			}
		}
		map.put("columns", columns);
		map.put("filesMap", filesMap);
		map.put("backUrl", backUrl(false));
		
		// Table, key column, key value, request URI and the x-field list are encrypted with this
		// key, and secSign signs the concatenation of the first four.
		String ref = request.getRequestURI(), key = "AES_KEY_PLACEHOLDER";
		map.put("secTable", Sec.AESEncrypt(DATA.getTable(), key));
		map.put("secPk", Sec.AESEncrypt(DATA.getPK()[0], key));
		map.put("secId", Sec.AESEncrypt(DATA.get(DATA.getPK()[0]), key));
		map.put("secRef", Sec.AESEncrypt(ref, key));
		map.put("secSign", app.getSign(DATA.getTable() + DATA.getPK()[0] + DATA.get(DATA.getPK()[0])+ ref));
		map.put("secPx", Sec.AESEncrypt(xmlfs.toString(), key));
		
		return "view.input";
	}
	
	/**
	 * Lists the stored files of field fd from DATA under fd in map, and adds nothing when getFs
	 * returns null.
	 */
	private void putFileList(String fd, String s1, String s2, Map<String, Object> map) throws SQLException, IOException
	{
		String[] fs = DATA.getFs(fd);
		if(fs != null)
		{
			List<Map<String, String>> fileList = new ArrayList<Map<String, String>>();
			for(String fUrl : fs)
			{
				String fileName = fUrl.substring(fUrl.lastIndexOf("/")+1);
				// ext is everything after the first dot, so "a.tar.gz" gives "tar.gz". A name
				// without a dot yields the whole name, because -1 + 1 = 0.
				String ext = fileName.substring(fileName.indexOf(".")+1);
				Map<String, String> fileInfo = new HashMap<String, String>();
				fileInfo.put("ext", ext.toLowerCase());
				// Appending the current time makes each page load fetch the file afresh.
				fileInfo.put("url", fUrl  + "?_=" + System.currentTimeMillis());
				fileInfo.put("name", fileName);
				String fn = fUrl;
				// The local path is the data path plus the URL with its first "JDiy_data" removed.
				File fFile = new File(getJDiyDataPath() + fUrl.replaceFirst("JDiy_data", ""));
				if(s1 != null)
				{
					// Variants sit two levels up from the file. For .../X/Y/f.jpg, the thumbnail
					// is .../X/s1/f.jpg.
					File shortFile = new File(fFile.getParentFile().getParent()  + File.separator + s1 + File.separator + fileName);
					if(shortFile.exists())
					{
						// The URL starts at the last "JDiy_data/entity" in the parent path, which
						// assumes "/" separators. It is appended to fn after a "|".
						String shortUrl = shortFile.getPath().substring(shortFile.getParent().lastIndexOf("JDiy_data/entity"));
						fn += ("|" + shortUrl);
						fileInfo.put("shortUrl", shortUrl + "?_=" + System.currentTimeMillis());
						fileInfo.put("shortName", "缩略图" + (s1.equals(s2) ? "带水印" : ""));
					}
				}
				// When s2 equals s1, the watermark copy is the thumbnail already listed and is not
				// added twice.
				if(s2 != null && !s2.equals(s1))
				{
					File syFile = new File(fFile.getParentFile().getParent()  + File.separator + s2 + File.separator + fileName);
					if(syFile.exists())
					{
						String syUrl = syFile.getPath().substring(syFile.getParent().lastIndexOf("JDiy_data/entity"));
						fn += ("|" + syUrl);
						fileInfo.put("syUrl", syUrl + "?_=" + System.currentTimeMillis());
					}
				}
				fileInfo.put("files", fn);
				fileList.add(fileInfo);
			}
			map.put(fd, fileList);
		}
	}
}
