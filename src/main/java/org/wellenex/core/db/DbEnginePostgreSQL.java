/*
 * Adapts the shared database engine to PostgreSQL. It gives a default driver and a host:port/name
 * URL, builds paged SELECT text with LIMIT and OFFSET, and finds a table name from result
 * metadata, falling back to a driver method found by reflection. convertFieldDb turns each column
 * into a DbField by JDBC type and copies CLOB and NCLOB fully into strings.
 */
package org.wellenex.core.db;

import java.io.Reader;
import java.sql.Clob;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;

import org.wellenex.core.Args;
import org.wellenex.core.ex.JDiyUnSupportException;
import org.wellenex.core.field.DbField;
import org.wellenex.core.res.Locale;

class DbEnginePostgreSQL extends DbEngine {

    @Override
    public String getDbDriver() {
        // Only an empty setting is replaced; null or any other value is returned unchanged.
        if ("".equals(dbDriver))
            dbDriver = "org.postgresql.Driver";
        return dbDriver;
    }

    @Override
    public String getDbUrl() {
        if ("".equals(dbUrl))// jdbc:postgresql://localhost:5432/postgres
            dbUrl = "jdbc:postgresql://" + dbHost + ":" + dbPort + "/" + dbName;
        return dbUrl;
    }

    @Override
    public String getPageBreakSql(Args args, String filter, int pageStart) {
        // WHERE
        String where;
        if (filter != null) {
            filter = filter.trim();
            // 不是order 或者 group，则需要 WHERE
            String scan = filter.toUpperCase();
            if (scan.startsWith("ORDER ") || scan.startsWith("GROUP ")) {
                where = " " + filter;
            } else {
                where = " WHERE " + filter;
            }

        } else {
            where = "";
        }

        // sql
        StringBuilder sql = new StringBuilder("SELECT ").append(args.getCols())
                .append(" FROM ").append(args.getTable())
                .append(where);
        // Unlike Oracle, the offset applies on every page once a size is set, e.g. size 10 and
        // pageStart 20 append LIMIT 10 OFFSET 20; a size of 0 or less adds no limit.
        if (args.getPageSize() > 0)
            sql.append(" LIMIT ").append(args.getPageSize())
                    .append(" OFFSET ").append(pageStart);

        return sql.toString();
    }

    @Override
    public String getTableName(ResultSetMetaData rsmd) throws SQLException {
        // Starts empty so the loop runs, and returns empty if there are no columns or none yields
        // a name.
        String tableName = "";
        Class<?> rsmdClass = rsmd.getClass();
        int i = 0;
        // i is incremented before use, so columns 1 to getColumnCount() are tried in order and the
        // first non-empty name wins; a null name also ends the loop and is returned.
        while ("".equals(tableName) && i++ < rsmd.getColumnCount()) {
            tableName = rsmd.getTableName(i);
            if ("".equals(tableName)) {
                // getTableName 返回空时，改用驱动的 getBaseTableName
                try {
                    // Looked up on the runtime metadata class; if the method is missing or the
                    // call fails, the error is swallowed and the next column is tried.
                    java.lang.reflect.Method method = rsmdClass.getMethod("getBaseTableName", int.class);
                    tableName = (String) method.invoke(rsmd, i);
                } catch (Exception ignore) {
                }
            }
        }
        return tableName;
    }

    @Override
    protected boolean isReadonly(ResultSetMetaData rsmd, int sub) throws SQLException {
        return rsmd.isAutoIncrement(sub);
    }

    @Override
    protected DbField convertFieldDb(ResultSetMetaData rsmd, int sub, ResultSet rs) throws SQLException {
        String name = rsmd.getColumnLabel(sub);
        String realName = rsmd.getColumnName(sub);
        int fieldType = rsmd.getColumnType(sub);
        // A null result set means only type detection is wanted, so values stay null and readonly
        // stays false.
        if (rs == null)// 列类型检测
            return new DbField(name, realName, fieldType, null, null, false, false);

        boolean readonly = isReadonly(rsmd, sub);

        Object val;
        switch (fieldType) {
            case Types.NULL:
                // 字段类型 yet nothing
                val = null;
                break;
            case Types.CHAR: // 1
            case Types.NCHAR: // -15
                val = rs.getObject(sub);
                // CHAR and NCHAR values are trimmed of padding; VARCHAR and LONGVARCHAR are taken
                // as they are.
                val = val == null ? null : val.toString().trim(); // 去空格
                break;
            case Types.VARCHAR: // 12
            case Types.LONGVARCHAR: // -1
            case Types.NVARCHAR: // -9
                val = rs.getObject(sub);
                break;
            case Types.BIT: // -7
            case Types.BIGINT: // -5
            case Types.TIME: // 92
            case Types.INTEGER: // 4
            case Types.DATE: // 91
            case Types.TIMESTAMP: // 93
            case Types.DECIMAL: // 3
            case Types.NUMERIC: // 2
            case Types.SMALLINT: // 5
            case Types.TINYINT: // -6
            case Types.FLOAT: // 6
            case Types.REAL: // 7
            case Types.DOUBLE: // 8
            case Types.BOOLEAN: // 16
            case Types.LONGNVARCHAR: // -16
                val = rs.getObject(sub);// 全部是getObject
                break;

            case Types.CLOB: // 2005
            case Types.NCLOB: // 2011
                val = clobToString(rs.getClob(sub));
                break;
            default:
                // 该type尚未支持
                throw new JDiyUnSupportException(Locale.DBG.getString("EE0018"), String.valueOf(rsmd.getColumnType(sub)), rsmd.getTableName(sub), name);

        }
        return new DbField(name, realName, fieldType, val, val, false, readonly);
    }

    /**
     * Returns null for a null CLOB; otherwise it fills a buffer of length() chars until it is full
     * or read() returns 0 or -1, keeps only the chars read, and wraps any failure in
     * JDiyUnSupportException.
     */
    private static String clobToString(Clob clob) {
        if (clob == null)
            return null;
        try (Reader inStreamDoc = clob.getCharacterStream()) {
            char[] tempDoc = new char[(int) clob.length()];
            int total = 0;
            int count;
            // read() may return fewer chars than requested, so keep reading until full
            while (total < tempDoc.length && (count = inStreamDoc.read(tempDoc, total, tempDoc.length - total)) > 0)
                total += count;
            return new String(tempDoc, 0, total);
        } catch (Exception e) {
            throw new JDiyUnSupportException(e.getMessage());
        }
    }
}
