/*
 * Reads a small SQLite doc table through Dao and checks paging, lookup of columns by name in any
 * case, the empty Rs returned when no row matches, typed DbField values, and how DbField tracks
 * changes against its initial value.
 */
package org.wellenex.core;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import java.sql.Types;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.wellenex.TestDb;
import org.wellenex.core.db.ConnPool;
import org.wellenex.core.ex.JDiyFieldException;
import org.wellenex.core.field.DbField;

class DaoTest {

    @TempDir
    Path dir;

    @Test
    void pagesFiltersAndTypedValues() throws Exception {
        ConnPool pool = TestDb.sqlite(dir, 0, "WAIT");
        Dao dao = TestDb.docs(pool, null, 5);
        // The trailing spaces and the numeric text let the checks below show that get trims text
        // and that the t1 field parses "2.5" as a double.
        TestDb.exec(pool, "UPDATE doc SET owner = ?, t1 = ? WHERE id = ?", "ab   ", "2.5", "d3");

        Args args = new Args("doc", "sort > 0 ORDER BY sort", "id, sort");
        args.setPageSize(2);
        // With sort 1..5 and two rows a page, absolute page 2 holds the third and fourth rows, d3
        // and d4.
        args.setAbsPage(2);
        Rs[] page = dao.ls(args).getItems();
        assertEquals(2, page.length);
        assertEquals("d3", page[0].get("id"));
        assertEquals(4, page[1].getInt("sort"));

        args = new Args("doc", "ORDER BY sort DESC");
        assertEquals("d5", dao.ls(args).getItems()[0].get("ID"));

        // No row matches, yet rs returns an Rs that reports isNull, keeps its table name and
        // answers "" or 0 for the columns asked.
        Rs none = dao.rs(new Args("doc", "id = 'x'"));
        assertTrue(none.isNull());
        assertEquals("doc", none.getTable());
        assertEquals("", none.get("t0"));
        assertEquals(0, none.getInt("sort"));

        Rs d3 = dao.rs(new Args("doc", "id = 'd3'"));
        assertFalse(d3.isNull());
        assertEquals("doc", d3.getTable());
        assertEquals("titl", d3.get("t0", 4));
        assertEquals("ab", d3.get("owner"));
        assertEquals(3, d3.getInt("sort"));
        // TestDb builds dt1 as "2020-01-0" plus sort % 9 + 1, so sort 3 gives day 04; the field
        // still reports TIMESTAMP although SQLite keeps it as text.
        assertEquals("2020-01-04 10:00:00", d3.get("dt1"));
        DbField f = (DbField) fieldOf(d3, "dt1");
        assertEquals(Types.TIMESTAMP, f.getType());
        assertEquals(java.sql.Timestamp.valueOf("2020-01-04 10:00:00").getTime(), f.getDate().getTime());
        assertEquals(2.5, ((DbField) fieldOf(d3, "t1")).getDouble());
        assertEquals(3L, ((DbField) fieldOf(d3, "sort")).getLong());
    }

    @Test
    void changeTracking() throws Exception {
        Dao dao = TestDb.docs(TestDb.sqlite(dir, 0, "WAIT"), null, 1);
        Rs d1 = dao.rs(new Args("doc", "id = 'd1'"));
        DbField t0 = (DbField) fieldOf(d1, "t0");
        assertFalse(t0.isChanged());
        // T0 reaches field t0, set returns the Rs so calls chain, and a name that is no column is
        // kept too.
        d1.set("T0", "changed").set("extra", 7);
        assertTrue(t0.isChanged());
        assertEquals("changed", d1.get("t0"));
        assertEquals(7, d1.getInt("extra"));
        // Setting the original value back clears isChanged, so a change is judged against the
        // initial value.
        d1.set("t0", "title 1");
        assertFalse(t0.isChanged());
        assertEquals("title 1", d1.get("t0"));

        t0.setObject("saved");
        // toPersist makes the current value the new initial one, after which null counts as a
        // change.
        t0.toPersist();
        assertFalse(t0.isChanged());
        assertEquals("saved", t0.getInitObject());
        t0.setObject(null);
        assertTrue(t0.isChanged());

        DbField ro = new DbField("n", "n", Types.INTEGER, 1, 1, false, true);
        ro.setObject(1);
        // For a field built with these arguments, setting 1 passes, but 2 throws
        // JDiyFieldException and leaves the value and change state unchanged.
        assertEquals(JDiyFieldException.class, assertThrows(RuntimeException.class, () -> ro.setObject(2)).getClass());
        assertFalse(ro.isChanged());
        assertEquals(1, ro.getObject());
    }

    static Object fieldOf(Rs rs, String name) {
        return rs.fields.get(name);
    }
}
