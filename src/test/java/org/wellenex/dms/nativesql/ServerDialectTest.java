package org.wellenex.dms.nativesql;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;
import org.wellenex.TestDb;
import org.wellenex.core.Args;
import org.wellenex.core.Dao;
import org.wellenex.core.Rs;
import org.wellenex.core.db.ConnPool;
import org.wellenex.core.db.DbEngine;

/**
 * MySQL on MariaDB and PostgreSQL, on the servers that the system properties mysql.host and
 * pg.host name (this machine by default), database test.
 */
class ServerDialectTest {

    static void pageAndTypes(ConnPool pool, String isc) throws Exception {
        Dao dao = TestDb.docs(pool, null, 5);
        Args args = new Args("doc", "ORDER BY sort");
        args.setPageSize(2);
        args.setAbsPage(2);
        Rs[] page = dao.ls(args).getItems();
        assertEquals(2, page.length);
        assertEquals("d3", page[0].get("id"));
        assertEquals("d4", page[1].get("id"));
        assertEquals("doc", page[0].getTable());
        assertEquals(isc, page[0].get("isc"));
        assertEquals("2020-01-04 10:00:00", page[0].get("dt1"));
        assertEquals(3, page[0].getInt("sort"));
        // LIKE's escape character is the backslash here: \% is a percent sign.
        NativesqlTest.dialectJobs(pool, dao, "'Brien 50\\%");
        dao.exec("DROP TABLE doc");
        pool.destroy();
    }

    @Test
    void mysql() throws Exception {
        pageAndTypes(new ConnPool(DbEngine.getInstance("my", "mysql", "", "", "root", "",
                System.getProperty("mysql.host", "localhost"), 3306, "test", 0, "WAIT")), "true");
    }

    @Test
    void postgresql() throws Exception {
        pageAndTypes(new ConnPool(DbEngine.getInstance("pg", "postgresql", "", "", "postgres", "",
                System.getProperty("pg.host", "localhost"), 5432, "test", 0, "WAIT")), "1");
    }
}
