package org.wellenex.core;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.wellenex.core.db.ConnPool;
import org.wellenex.core.db.DbEngine;
import org.wellenex.core.ex.JDiyConnectionException;
import org.wellenex.core.res.Locale;

/**
 * Data access through a connection pool. Records that it reads keep their files and XML fields
 * under the data folder.
 */
public class Dao {

    private final ConnPool pool;
    private final String dataPath;

    public Dao(ConnPool pool, String dataPath) {
        this.pool = pool;
        this.dataPath = dataPath;
    }

    /**
     * @return the first row as a Record, or a new Rs of the table when none matches
     */
    public Rs rs(Args args) throws SQLException {
        Args first = args.clone();
        first.setPageSize(1);
        first.setAbsPage(1);
        Rs[] items = ls(first).getItems();
        return items.length > 0 ? items[0] : new Rs(args.getTable());
    }

    /**
     * @return the rows of the page that args names
     */
    public Ls ls(Args args) throws SQLException {
        DbEngine db = pool.getEngine();
        String sql = db.getPageBreakSql(args, args.getFilter(), (args.getAbsPage() - 1) * args.getPageSize());
        Connection con = pool.getConnection();
        try (Statement stmt = con.createStatement(); ResultSet rs = stmt.executeQuery(sql)) {
            ResultSetMetaData rsmd = rs.getMetaData();
            String table = db.getTableName(rsmd);
            List<Rs> items = new ArrayList<>();
            while (rs.next())
                items.add(db.convertRs(rsmd, rs, table, null, dataPath));
            return new Ls(items.toArray(new Rs[0]));
        } finally {
            pool.releaseConnection(con);
        }
    }

    /**
     * Runs a statement; a failure is thrown as JDiyConnectionException.
     */
    public void exec(String sql) {
        Connection con = pool.getConnection();
        try (Statement stmt = con.createStatement()) {
            stmt.execute(sql);
        } catch (SQLException e) {
            throw new JDiyConnectionException(Locale.DBG.getString("EE0011"), e.getMessage());
        } finally {
            pool.releaseConnection(con);
        }
    }
}
