package org.wellenex.dms.nativesql;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import java.sql.Types;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.wellenex.TestDb;
import org.wellenex.core.Args;
import org.wellenex.core.Dao;
import org.wellenex.core.Rs;
import org.wellenex.core.db.ConnPool;
import org.wellenex.core.ex.JDiyUnSupportException;

class NativesqlTest {

    @TempDir
    Path dir;

    /** Ids of the rows of doc that the filter selects, in id order. */
    static String ids(Dao dao, String filter) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (Rs r : dao.ls(new Args("doc", filter + " ORDER BY id", "id")).getItems())
            sb.append(r.get("id")).append(' ');
        return sb.toString().trim();
    }

    /**
     * On the table made by createTable: moves the subtree under d2 to d3, and filters by a
     * LIKE key with a quote and a backslash (it must select e1 alone) and by a date range.
     */
    static void dialectJobs(ConnPool pool, Dao dao, String likeKey) throws Exception {
        Nativesql ns = Nativesql.getInstance(pool.getEngine().getDbType());
        TestDb.insertDoc(pool, "doc", "e1", "d2", "d1.d2.", "O'Brien 50% \\ one", 1);
        TestDb.insertDoc(pool, "doc", "e2", "e1", "d1.d2.e1.", "O'Brien 500", 1);
        TestDb.exec(pool, "UPDATE doc SET frame = ? WHERE id = ?", "d1.", "d2");

        dao.exec(ns.getUpFrameSql("doc", "d2", "d1.", "d3."));
        assertEquals("d3.d2.", dao.rs(new Args("doc", "id = 'e1'")).get("frame"));
        assertEquals("d3.d2.e1.", dao.rs(new Args("doc", "id = 'e2'")).get("frame"));
        assertEquals("d1.", dao.rs(new Args("doc", "id = 'd2'")).get("frame"));

        assertEquals("e1", ids(dao, ns.getLikeFilter("t0", likeKey)));
        assertEquals("d2 d3", ids(dao, "1=1" + ns.getDTFilter("2020-01-03 00:00:00", "2020-01-04 23:59:59", "dt1", Types.TIMESTAMP)));
        assertEquals("d1 e1 e2", ids(dao, "1=1" + ns.getDTFilter("", "2020-01-02 23:00:00", "dt1", Types.TIMESTAMP)));
    }

    @Test
    void sqliteDialect() throws Exception {
        ConnPool pool = TestDb.sqlite(dir, 0, "WAIT");
        Dao dao = TestDb.docs(pool, null, 3);
        Rs d1 = dao.rs(new Args("doc", "id = 'd1'"));
        assertEquals("title 1", d1.get("t0"));
        assertEquals("doc", d1.getTable());
        assertEquals("0", d1.get("hits"));
        assertEquals("", d1.get("t15"));
        // SQLite's LIKE has no escape character: the backslash stands for itself.
        dialectJobs(pool, dao, "'Brien 50% \\");

        assertThrows(JDiyUnSupportException.class, () -> Nativesql.getInstance("nosql"));
    }
}
