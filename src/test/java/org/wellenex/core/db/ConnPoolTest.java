/*
 * Drives ConnPool on SQLite files from TestDb: reuse of released connections, dropping one closed
 * while idle, closing on destroy, and how the limit behaves at -1, and at 1 with ERROR or WAIT,
 * plus the errors of a bad driver or a missing file.
 */
package org.wellenex.core.db;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import java.sql.Connection;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.wellenex.TestDb;
import org.wellenex.core.ex.JDiyConfigException;
import org.wellenex.core.ex.JDiyConnectionException;

class ConnPoolTest {

    @TempDir
    Path dir;

    @Test
    void reusesIdleConnectionsAndDropsClosedOnes() throws Exception {
        ConnPool pool = TestDb.sqlite(dir, 0, "WAIT");
        Connection a = pool.getConnection();
        Connection b = pool.getConnection();
        pool.releaseConnection(a);
        // The released connection is the one handed out next.
        assertSame(a, pool.getConnection());
        pool.releaseConnection(a);
        // a is closed while idle, so the next request skips it and gets a new open connection.
        a.close();
        Connection c = pool.getConnection();
        assertNotSame(a, c);
        assertFalse(c.isClosed());
        pool.releaseConnection(b);
        pool.releaseConnection(c);
        // destroy closes the idle connections b and c.
        pool.destroy();
        assertTrue(b.isClosed());
        assertTrue(c.isClosed());
    }

    @Test
    void negativeLimitClosesOnRelease() throws Exception {
        // With limit -1 nothing is kept: release closes the connection.
        ConnPool pool = TestDb.sqlite(dir, -1, "WAIT");
        Connection a = pool.getConnection();
        pool.releaseConnection(a);
        assertTrue(a.isClosed());
    }

    @Test
    void positiveLimitRefusesOrWaits() throws Exception {
        // Limit 1 with ERROR: a second request while one is out throws, and the message names the
        // limit.
        ConnPool refusing = TestDb.sqlite(dir, 1, "ERROR");
        refusing.getConnection();
        JDiyConnectionException e = assertThrows(JDiyConnectionException.class, refusing::getConnection);
        assertTrue(e.getMessage().contains("1"), e.getMessage());

        // With WAIT the second request blocks until the other thread releases a after 300 ms, then
        // gets that same connection; the 250 ms bound leaves timing slack.
        ConnPool waiting = TestDb.sqlite(dir, 1, "WAIT");
        Connection a = waiting.getConnection();
        long start = System.currentTimeMillis();
        new Thread(() -> {
            try {
                Thread.sleep(300);
            } catch (InterruptedException ignore) {
            }
            waiting.releaseConnection(a);
        }).start();
        assertSame(a, waiting.getConnection());
        assertTrue(System.currentTimeMillis() - start >= 250);
    }

    @Test
    void configErrors() throws Exception {
        // The unknown driver class fails at the first getConnection, not at construction.
        ConnPool noDriver = new ConnPool(DbEngine.getInstance("t", "sqlite", "no.such.Driver", "x.db", "", "", "", 0, "", 0, "WAIT"));
        assertThrows(JDiyConfigException.class, noDriver::getConnection);

        String missing = dir.resolve("missing.db").toString();
        // Mixed-case SQLite is still treated as SQLite; the missing file gives a config error
        // naming its path.
        ConnPool noFile = new ConnPool(DbEngine.getInstance("t", "SQLite", "", missing, "", "", "", 0, "", 0, "WAIT"));
        JDiyConfigException e = assertThrows(JDiyConfigException.class, noFile::getConnection);
        assertTrue(e.getMessage().contains(missing), e.getMessage());
    }
}
