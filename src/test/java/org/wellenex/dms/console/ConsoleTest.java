/*
 * Rebuilds target/jdiy.db from jdiy.sql, starts embedded Jetty once for all tests on
 * src/main/webapp, and drives the console over HTTP. Browser keeps its own cookies and reaches
 * into the live Jetty session to read attributes, which lets captcha find the code and tests check
 * login state. The tests cover access codes, captcha and login, the root page, menus by account,
 * and input forms; stop removes the files the form test writes under JDiy_data.
 */
package org.wellenex.dms.console;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.CookieManager;
import java.net.HttpCookie;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.awt.image.BufferedImage;

import javax.imageio.ImageIO;
import javax.servlet.http.HttpSession;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.wellenex.core.Dao;
import org.wellenex.core.db.ConnPool;
import org.wellenex.core.db.DbEngine;
import org.wellenex.util.Fs;
import org.wellenex.util.Sec;

/**
 * The console under embedded Jetty on src/main/webapp, with target/jdiy.db made from jdiy.sql.
 */
class ConsoleTest {

    /**
     * Shared by all tests of the class, which reuse one server and one database.
     */
    static Server server;
    static WebAppContext context;
    /**
     * The data folder sits inside the webapp, so files written there appear as JDiy_data/... links
     * in pages.
     */
    static final File DATA = new File("src/main/webapp/JDiy_data");

    @BeforeAll
    static void start() throws Exception {
        // The file is deleted and created anew so the script always runs on an empty database.
        Path db = Paths.get("target/jdiy.db");
        Files.createDirectories(db.getParent());
        Files.deleteIfExists(db);
        Files.createFile(db);
        ConnPool pool = new ConnPool(DbEngine.getInstance("t", "sqlite", "", db.toString(), "", "", "", 0, "", 0, "WAIT"));
        Dao dao = new Dao(pool, null);
        // Lines starting with -- are blanked, then the text is split at a semicolon followed by
        // optional whitespace and a newline; blank pieces, such as what follows the last
        // statement, are skipped.
        for (String sql : Files.readString(Paths.get("src/main/resources/jdiy.sql")).replaceAll("(?m)^--.*$", "").split(";\\s*\n"))
            if (!sql.isBlank())
                dao.exec(sql);
        // Closes the pool's connections before the server starts.
        pool.destroy();

        // Port 0 takes a free port; send reads the real one from the first connector.
        server = new Server(0);
        context = new WebAppContext("src/main/webapp", "/");
        // Parent-first class loading makes the webapp use the classes of the test classpath.
        context.setParentLoaderPriority(true);
        server.setHandler(context);
        server.start();
    }

    @AfterAll
    static void stop() throws Exception {
        server.stop();
        Fs.delAll(new File(DATA, "entity/1/n000000001"));
    }

    /** A browser: its own cookies. */
    static class Browser {
        /**
         * Each Browser has its own cookie store, so each gets a separate session.
         */
        final CookieManager cookies = new CookieManager();
        final HttpClient http = HttpClient.newBuilder().cookieHandler(cookies).build();

        HttpResponse<byte[]> send(String query, String form) throws Exception {
            // An empty query asks for the root page; otherwise the query goes after ~.jd?, and a
            // form turns the request into a url-encoded POST.
            URI uri = URI.create("http://localhost:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort() + "/" + (query.isEmpty() ? "" : "~.jd?" + query));
            HttpRequest.Builder b = HttpRequest.newBuilder(uri);
            if (form != null)
                b.header("Content-Type", "application/x-www-form-urlencoded").POST(HttpRequest.BodyPublishers.ofString(form));
            return http.send(b.build(), HttpResponse.BodyHandlers.ofByteArray());
        }

        String get(String query) throws Exception {
            HttpResponse<byte[]> r = send(query, null);
            assertEquals(200, r.statusCode(), query);
            return new String(r.body(), "UTF-8");
        }

        /**
         * Finds the JSESSIONID cookie and turns its value into the id the session handler knows;
         * gives null before any session cookie exists.
         */
        HttpSession session() {
            for (HttpCookie c : cookies.getCookieStore().getCookies())
                if (c.getName().equals("JSESSIONID"))
                    return context.getSessionHandler().getSession(context.getSessionHandler().getSessionIdManager().getId(c.getValue()));
            return null;
        }

        /** Loads a captcha and finds its code from the MD5 that the session keeps. */
        String captcha() throws Exception {
            // The endpoint must answer with a 60 by 20 GIF.
            HttpResponse<byte[]> r = send("~=yzm@Public", null);
            assertEquals("image/gif", r.headers().firstValue("Content-Type").get().split(";")[0]);
            BufferedImage img = ImageIO.read(new ByteArrayInputStream(r.body()));
            assertEquals(60, img.getWidth());
            assertEquals(20, img.getHeight());
            Object md5 = session().getAttribute("_JDiy_vc");
            // The session keeps a 16-character MD5 of the code, so every four-digit code from 1000
            // to 9999 is tried; fail throws, and its declared return only lets the method compile.
            for (int i = 1000; i < 10000; i++)
                if (Sec.MD5Encrypt(String.valueOf(i), 16).equals(md5))
                    return String.valueOf(i);
            return fail("no 4-digit code has the MD5 " + md5);
        }

        /**
         * Fetches a new captcha for each attempt.
         */
        String login(String uid, String pwd) throws Exception {
            return login(uid, pwd, captcha());
        }

        String login(String uid, String pwd, String yzm) throws Exception {
            // The values are not URL-encoded, so callers pass plain text.
            String body = "uid=" + uid + "&pwd=" + pwd + "&yzm=" + yzm;
            return new String(send("~=managementLogin@Public", body).body(), "UTF-8");
        }
    }

    static Browser admin() throws Exception {
        Browser b = new Browser();
        // A successful login answers with a script that reloads the page.
        assertEquals("JSer.url('./').go(0);", b.login("admin", "admin123"));
        return b;
    }

    @Test
    void loginAndAccess() throws Exception {
        Browser b = new Browser();
        // Without login, a known module gives 403, an unknown module 404, and an unknown action of
        // Public 404.
        assertEquals(403, b.send("~=about@Sys", null).statusCode());
        assertEquals(404, b.send("~=about@Nope", null).statusCode());
        assertEquals(404, b.send("~=wait@Public", null).statusCode());
        b.captcha();
        // A wrong captcha fails before the account is checked; with the right captcha a wrong
        // password gives accountWrong.
        assertTrue(b.login("admin", "admin123", "1").startsWith("showErr('yzmWrong')"));
        String code = b.captcha();
        assertTrue(b.login("admin", "nope", code).startsWith("showErr('accountWrong')"));
        // A captcha serves one attempt.
        assertTrue(b.login("admin", "admin123", code).startsWith("showErr('yzmWrong')"));
        // Failed logins leave the session without access.
        assertEquals(403, b.send("~=about@Sys", null).statusCode());

        b = admin();
        // Login stores the user and role ids in the session.
        assertEquals("u000000001", b.session().getAttribute("userId"));
        assertEquals("r000000001", b.session().getAttribute("userRoleId"));
        assertTrue(b.get("~=about@Sys").contains("JDiy-2.6.1"));
        assertTrue(b.get("~=loading@Sys").contains("~=menu@Sys"));

        Browser dev = new Browser();
        assertEquals("JSer.url('./').go(0);", dev.login("developer", "jdiy-dev"));
        // Developer login marks the session with _JDiy_dev, and the captcha value is gone after
        // use.
        assertNotNull(dev.session().getAttribute("_JDiy_dev"));
        assertNull(dev.session().getAttribute("_JDiy_vc"));
        assertTrue(dev.get("~=about@Sys").contains("JDiy-2.6.1"));
        // This client is at 127.0.0.1, so the stored MD5 passes as the developer's password.
        assertEquals("JSer.url('./').go(0);", new Browser().login("developer", "06eda1842cc987abf7261e541c9aa97c"));
    }

    @Test
    void rootPage() throws Exception {
        String login = new Browser().get("");
        // Without login the root page is the login form, posting to managementLogin and loading
        // the captcha image.
        assertTrue(login.contains("action=\"~.jd?~=managementLogin@Public\"") && login.contains("src=\"~.jd?~=yzm@Public\""), login);
        assertTrue(login.contains("type=\"password\" id=\"pwd\"") && login.contains("id=\"uid\"") && login.contains("id=\"yzm\""), login);
        Browser b = admin();
        // After login the root page gives the same content as the loading page.
        assertEquals(b.get("~=loading@Sys"), b.get(""));
    }

    @Test
    void menus() throws Exception {
        // Links in the menu escape & as &amp;; admin lacks entries that the developer sees below.
        String menu = admin().get("~=menu@Sys&cid=c000000001");
        assertTrue(menu.contains("href=\"~.jd?~=service@Input&amp;mmId=m000000002&amp;ctrl=v000000001&amp;rid=n000000000&amp;id=\">文档录入"), menu);
        assertFalse(menu.contains("角色管理"), menu);
        assertFalse(admin().get("~=menu@Sys&cid=JD_CtrlMM").contains("系统配置"));

        Browser dev = new Browser();
        dev.login("developer", "jdiy-dev");
        menu = dev.get("~=menu@Sys&cid=c000000001");
        assertTrue(menu.contains("文档录入") && menu.contains("ctrl=SYSROLESIN"), menu);
        assertTrue(dev.get("~=menu@Sys&cid=JD_CtrlMM").contains("系统配置"));
    }

    @Test
    void inputForms() throws Exception {
        Browser b = admin();
        // An empty id opens a new-document form with a default t0, the root node selected among
        // parents, child nodes indented, and a secSign field.
        String form = b.get("~=service@Input&mmId=m000000002&ctrl=v000000001&rid=n000000000&id=");
        assertTrue(form.contains("<h1>文档录入</h1>"), form);
        assertTrue(form.contains("name=\"t0\" value=\"新文档\""), form);
        assertTrue(form.contains("<option value=\"n000000000\" selected>文档</option>"), form);
        assertTrue(form.contains("<option value=\"n000000003\">　├ 发布</option>"), form);
        assertTrue(form.contains("name=\"secSign\" value=\""), form);

        // A file placed in field t2's folder of n000000001 must show in the edit form as a link
        // with a ?_= query.
        File stored = new File(DATA, "entity/1/n000000001/t2/a.txt");
        stored.getParentFile().mkdirs();
        Files.writeString(stored.toPath(), "A");
        form = b.get("~=service@Input&mmId=m000000002&ctrl=v000000001&rid=n000000000&id=n000000001");
        assertTrue(form.contains("<h1>修改文档</h1>"), form);
        assertTrue(form.contains("name=\"t0\" value=\"新闻\"") && form.contains(">新闻栏目</textarea>"), form);
        assertTrue(form.contains("href=\"JDiy_data/entity/1/n000000001/t2/a.txt?_="), form);
        // The edit form's parent list leaves out n000000003, which the new-document form offered.
        assertFalse(form.contains("n000000003"), form);

        // Node management is reached by _NODE_MANAGE_ with a table name and no menu id.
        form = b.get("~=service@Input&ctrl=_NODE_MANAGE_&tb=jdiy_doc&rid=n000000000&id=n000000002");
        assertTrue(form.contains("<th>节点名称</th>") && form.contains("value=\"帮助\""), form);

        // The role form checks the menus the role has: m000000002 checked, m000000004 not.
        form = b.get("~=service@Input&mmId=m000000004&ctrl=SYSROLESIN&rid=z0000000s0&id=r000000001");
        assertTrue(form.contains("value=\"m000000002\" checked> 文档录入"), form);
        assertTrue(form.contains("value=\"m000000004\"> 角色管理"), form);

        // An unknown view gives 500 with its message at the start of the body.
        HttpResponse<byte[]> r = b.send("~=service@Input&ctrl=nope&rid=n000000000&id=", null);
        assertEquals(500, r.statusCode());
        assertTrue(new String(r.body(), "UTF-8").startsWith("视图不存在"));
    }
}
