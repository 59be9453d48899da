/*
 * Runs Dao paging on H2 in MSSQLServer and Oracle compatibility modes, then an Oracle date-range
 * filter, full reads of long CLOBs under three engine types, and DB2 page-break SQL compared as
 * text without a database. The paging helper builds and fills the table, checks pages through ids,
 * and checks that a released connection is handed out again.
 */
package org.wellenex.core;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import java.sql.Connection;
import java.sql.Types;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.wellenex.TestDb;
import org.wellenex.core.db.ConnPool;
import org.wellenex.core.db.DbEngine;
import org.wellenex.dms.nativesql.Nativesql;

/**
 * SQL Server and Oracle, with H2 in their modes standing in for the servers; DB2 by its SQL text.
 */
class StandInDialectTest {

    /**
     * Returns the ids of one two-row page, space-joined; each row must hold exactly the two asked
     * columns, so a row-number column added by the paging SQL would fail the check.
     */
    static String ids(Dao dao, int page) throws Exception {
        Args args = new Args("doc", "ORDER BY id", "id, t0");
        args.setPageSize(2);
        args.setAbsPage(page);
        StringBuilder sb = new StringBuilder();
        for (Rs r : dao.ls(args).getItems()) {
            assertEquals(2, r.fields.size());
            sb.append(r.get("id")).append(' ');
        }
        return sb.toString().trim();
    }

    static Dao paging(String type, String mode) throws Exception {
        // Name and type both take the dialect name, so Dao picks that dialect; DB_CLOSE_DELAY=-1
        // keeps the in-memory H2 database alive while no connection is open.
        ConnPool pool = new ConnPool(DbEngine.getInstance(type, type, "org.h2.Driver",
                "jdbc:h2:mem:" + type + ";MODE=" + mode + ";DB_CLOSE_DELAY=-1", "sa", "", "", 0, "", 0, "WAIT"));
        Dao dao = new Dao(pool, null);
        dao.exec("CREATE TABLE doc (id CHAR(10) PRIMARY KEY, tid CHAR(10), frame VARCHAR(255), t0 VARCHAR(128),"
                + " isc INT, sort INT, dt1 TIMESTAMP, dt2 TIMESTAMP)");
        for (int i = 1; i <= 6; i++)
            TestDb.insertDoc(pool, "doc", "d" + i, "root", "", "title " + i, i);
        // Six rows at two a page: page 1 is d1 d2 and page 3, the last, is d5 d6.
        assertEquals("d1 d2", ids(dao, 1));
        assertEquals("d5 d6", ids(dao, 3));
        assertEquals("d1", dao.rs(new Args("doc", "ORDER BY id")).get("id"));

        // Releasing and asking again must return the same object, showing the idle connection is
        // reused.
        Connection con = pool.getConnection();
        pool.releaseConnection(con);
        assertSame(con, pool.getConnection());
        pool.releaseConnection(con);
        return dao;
    }

    @Test
    void mssql() throws Exception {
        paging("mssql", "MSSQLServer");
    }

    @Test
    void oracle() throws Exception {
        Dao dao = paging("oracle", "Oracle");
        // The filter text is appended to "1=1", so it brings its own connector. From 2020-01-04 to
        // 2020-01-05 10:00 it keeps d3 (01-04 10:00) and d4 (01-05 10:00, the upper end itself)
        // and drops d2 and d5.
        String filter = "1=1" + Nativesql.getInstance("oracle").getDTFilter("2020-01-04", "2020-01-05 10:00", "dt1", Types.TIMESTAMP);
        Rs[] rows = dao.ls(new Args("doc", filter + " ORDER BY id")).getItems();
        assertEquals(2, rows.length);
        assertEquals("d3", rows[0].get("id"));
        assertEquals("d4", rows[1].get("id"));
    }

    @Test
    void longClobsReadWhole(@TempDir Path dir) throws Exception {
        // A file database's CLOB reader hands out 8192 characters a read.
        String text = "0123456789".repeat(10000);
        // Each engine type gets its own H2 file under the temp folder; the 100000-character text
        // is far longer than one read of the reader.
        for (String type : new String[] {"mssql", "mysql", "db2"}) {
            ConnPool pool = new ConnPool(DbEngine.getInstance(type, type, "org.h2.Driver", "jdbc:h2:" + dir.resolve(type), "sa", "", "", 0, "", 0, "WAIT"));
            Dao dao = new Dao(pool, null);
            dao.exec("CREATE TABLE c (id INT, t CLOB)");
            TestDb.exec(pool, "INSERT INTO c VALUES (1, ?)", text);
            Args args = new Args("c");
            // Page size 0 turns paging off, so the plain SELECT runs.
            args.setPageSize(0);
            assertTrue(text.equals(dao.ls(args).getItems()[0].get("t")), type);
            // Closes the pool's connections before the next engine type.
            pool.destroy();
        }
    }

    @Test
    void db2PageBreakSql() {
        // Host h, port 50000 and name n make the URL checked at the end; only SQL text is built,
        // so no driver is needed.
        DbEngine db2 = DbEngine.getInstance("db2", "db2", "", "", "", "", "h", 50000, "n", 0, "WAIT");
        Args args = new Args("t");
        args.setPageSize(10);
        // Page size 10 at offset 20 keeps row numbers 21..30; the ORDER BY of the filter is copied
        // into OVER(), and with no columns set it selects t.*.
        assertEquals("SELECT * FROM (SELECT rownumber() OVER( ORDER BY id) AS ROW_NUM_FOR_PAGE_BREAK, t.* FROM t"
                + " WHERE a=1 ORDER BY id) AS a WHERE a.ROW_NUM_FOR_PAGE_BREAK >20 AND a.ROW_NUM_FOR_PAGE_BREAK<=30",
                db2.getPageBreakSql(args, "a=1 ORDER BY id", 20));
        args.setCols("id, t0");
        // A filter that starts with ORDER BY gets no WHERE, and the set columns replace t.*.
        assertEquals("SELECT * FROM (SELECT rownumber() OVER(ORDER BY id DESC) AS ROW_NUM_FOR_PAGE_BREAK, id, t0 FROM t"
                + " ORDER BY id DESC) AS a WHERE a.ROW_NUM_FOR_PAGE_BREAK >0 AND a.ROW_NUM_FOR_PAGE_BREAK<=10",
                db2.getPageBreakSql(args, " ORDER BY id DESC", 0));
        assertTrue(db2.getPageBreakSql(args, "a=1", 0).contains("OVER() AS"));
        args.setPageSize(0);
        // With page size 0 no row numbering is added and the offset is ignored.
        assertEquals("SELECT id, t0 FROM t WHERE a=1", db2.getPageBreakSql(args, "a=1", 20));
        assertEquals("jdbc:db2://h:50000/n", db2.getDbUrl());
    }
}
