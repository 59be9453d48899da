/*
 * Serves the public login screen. yzm draws a four-digit captcha and keeps only its 16-character
 * MD5 in _JDiy_vc. managementLogin compares the submitted code with that value and clears it, so
 * each image is good for one attempt and yzm must run first. It then tries the configured
 * developer account, then administrator rows in jdiy_sys, and answers with JavaScript snippets for
 * the page.
 */
package org.wellenex.dms.console;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.PrintWriter;
import java.security.SecureRandom;
import java.sql.SQLException;
import java.util.Random;

import javax.imageio.ImageIO;

import org.wellenex.core.Args;
import org.wellenex.core.Rs;
import org.wellenex.util.Sec;

/**
 * 视图：Public公开
 */
public class ViewPublic extends AbstractView
{
	/**
	 * 验证码
	 */
	public void yzm()
	{
		try
		{
			response.setContentType("image/gif");
			int width = 60;
			int height = 20;
			BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
			Graphics graphics = image.getGraphics();
			graphics.setColor(new Color(0x444455));
			graphics.fillRect(0, 0, width, height);
			graphics.setColor(Color.black);
			graphics.drawRect(0, 0, width - 1, height - 1);
			// nextInt(8999) + 1000 gives 1000–9998, always four digits, so the four one-character
			// draws below stay in range.
			String rand = String.valueOf(new SecureRandom().nextInt(8999) + 1000);
			app.var("_JDiy_vc", Sec.MD5Encrypt(rand, 16));
			graphics.setColor(new Color(0xbbbbdd));
			graphics.setFont(new Font("Atlantic Inline", Font.PLAIN, 18));
			graphics.drawString(rand.substring(0, 1), 8, 17);
			graphics.drawString(rand.substring(1, 2), 20, 15);
			graphics.drawString(rand.substring(2, 3), 35, 18);
			graphics.drawString(rand.substring(3, 4), 45, 15);
			Random random = new Random();
			// Two hundred dots at random positions add noise.
			for(int i = 0; i < 200; i++)
			{
				int x = random.nextInt(width);
				int y = random.nextInt(height);
				graphics.drawOval(x, y, 0, 0);
			}
			graphics.dispose();
			ImageIO.write(image, "GIF", app.getResponse().getOutputStream());
		}
		catch(Exception ignore){}
	}
	
	/**
	 * 后台登录
	 */
	public void managementLogin() throws SQLException, IOException
	{
		PrintWriter out = response.getWriter();
		// The stored code is cleared before the comparison, so a wrong guess needs a new image. A
		// blank stored value, or one that no longer matches, fails.
		String yzm = Sec.MD5Encrypt(app.get("yzm"), 16);
		String sYzm = app.var("_JDiy_vc");
		app.var("_JDiy_vc", null);
		if(yzm.equals("") || !yzm.equals(sYzm))
		{
			out.write("showErr('yzmWrong');changeYzm();JSer('#yzm').select();");
			return;
		}
		String uid=app.get("uid"), pwd=app.get("pwd"),
			pwdE=Sec.MD5Encrypt(pwd, 32),
			devUid=app.getJDiyProp("devUid"), devPwd=app.getJDiyProp("devPwd");
		// 判断是否为超级管理员登录，客户端地址为127.0.0.1时支持密码明文登录
		boolean isLocal = request.getRemoteAddr().equals("127.0.0.1");
		if(uid.equals(devUid) && !"".equals(devUid) && (pwdE.equals(devPwd) || (isLocal && pwd.equals(devPwd))))
		{
			app.var("_JDiy_dev", Sec.MD5Encrypt(app.getJDiyProp("devUid")+app.getJDiyProp("devPwd"), 16));
			app.var("_JDiy_vc", null);
			out.write("JSer.url('./').go(0);");
			return;
		}
		// 系统管理员登录
		Args args = new Args("jdiy_sys a, jdiy_sys b");
		args.setCols("a.id,a.t0,a.tid");
		// a is the user row and b its role, whose tid must be 'z0000000s0'. t0 holds the login
		// name and t1 the 32-character MD5 password.
		args.setFilter("a.tid=b.id AND b.tid='z0000000s0' AND (a.t0='"+uid.replace("'", "''")+"') AND a.t1='"+pwdE+"'");
		Rs rs;
		try
		{
			rs = dao.rs(args);
		}
		catch(Exception ignore)
		{
			// 查询出错时按无匹配用户处理
			rs = new Rs("jdiy_sys");
		}
		if(rs.isNull())
		{
			// When no row matches but the input equals the developer's raw configured values, the
			// page shows accountDisabled instead of accountWrong.
			if(uid.equals(devUid) && pwd.equals(devPwd)) out.write("showErr('accountDisabled');changeYzm();JSer('#pwd').select();");
			else out.write("showErr('accountWrong');changeYzm();JSer('#pwd').select();");
			return;
		}
		// Clearing _JDiy_dev ends any developer login when an administrator signs in.
		app.var("userId", rs.get("id")).var("userUid", uid).var("userRoleId", rs.get("tid")).var("_JDiy_dev", null);
		out.write("JSer.url('./').go(0);");
		app.var("_JDiy_vc", null);
	}
}
