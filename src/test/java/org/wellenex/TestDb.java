package org.wellenex;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;

import org.wellenex.core.Dao;
import org.wellenex.core.db.ConnPool;
import org.wellenex.core.db.DbEngine;
import org.wellenex.dms.nativesql.Nativesql;

/**
 * Test helper: SQLite databases in a temporary folder, and rows inserted with parameters.
 */
public final class TestDb {

    private TestDb() {}

    /** A pool on a new, empty SQLite file in dir. */
    public static ConnPool sqlite(Path dir, int poolLimit, String maxed) throws IOException {
        Path db = Files.createFile(dir.resolve("t" + System.nanoTime() + ".db"));
        return new ConnPool(DbEngine.getInstance("t", "sqlite", "", db.toString(), "", "", "", 0, "", poolLimit, maxed));
    }

    /**
     * Makes the standard table "doc" (dropped first where it exists) with rows d1..dN (t0 "title i", sort i, dt1 2020-01-0(i+1)).
     */
    public static Dao docs(ConnPool pool, String dataPath, int rows) throws SQLException {
        Dao dao = new Dao(pool, dataPath);
        dao.exec("DROP TABLE IF EXISTS doc");
        Nativesql.getInstance(pool.getEngine().getDbType()).createTable(dao, "doc");
        for (int i = 1; i <= rows; i++)
            insertDoc(pool, "doc", "d" + i, "root", "", "title " + i, i);
        return dao;
    }

    /** Inserts a row of the standard layout. */
    public static void insertDoc(ConnPool pool, String table, String id, String tid, String frame, String t0, int sort) throws SQLException {
        // SQLite keeps the dates as text, the other engines as TIMESTAMP values.
        String dt1 = "2020-01-0" + (sort % 9 + 1) + " 10:00:00", dt2 = "2020-01-01 00:00:00";
        boolean text = "sqlite".equals(pool.getEngine().getDbType());
        exec(pool, "INSERT INTO " + table + " (id, tid, frame, t0, isc, sort, dt1, dt2) VALUES (?, ?, ?, ?, ?, ?, ?, ?)",
                id, tid, frame, t0, 1, sort, text ? dt1 : Timestamp.valueOf(dt1), text ? dt2 : Timestamp.valueOf(dt2));
    }

    /** Runs a statement with parameters on a connection of the pool. */
    public static void exec(ConnPool pool, String sql, Object... params) throws SQLException {
        Connection con = pool.getConnection();
        try (PreparedStatement ps = con.prepareStatement(sql)) {
            for (int i = 0; i < params.length; i++)
                ps.setObject(i + 1, params[i]);
            ps.executeUpdate();
        } finally {
            pool.releaseConnection(con);
        }
    }
}
