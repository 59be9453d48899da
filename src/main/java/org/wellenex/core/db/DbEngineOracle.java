/*
 * Adapts the shared database engine to Oracle. When nothing is configured it supplies the
 * thin-driver class and a URL, and it provides a DUAL probe query, paged SELECT text, and
 * conversion of each result column into a DbField. Paging adds a helper column
 * ROW_NUM_FOR_PAGE_BREAK that convertFieldDb drops, so both methods must use the same name. Values
 * are read by JDBC type, CLOBs are copied into strings, and unlisted types throw
 * JDiyUnSupportException.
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

class DbEngineOracle extends DbEngine {

    @Override
    public String getDbDriver() {
        // Only an empty setting gets the default; any other value, null included, is returned as
        // it is.
        if ("".equals(dbDriver))
            dbDriver = "oracle.jdbc.OracleDriver";
        return dbDriver;
    }

    @Override
    public String getDbUrl() {
        // Built only when no URL is set, e.g. host db1, port 1521, name ORCL gives
        // jdbc:oracle:thin:@db1:1521:ORCL, with a colon before the name.
        if ("".equals(dbUrl))// "jdbc:oracle:thin:@127.0.0.1:1521:ORA11G"
            dbUrl = "jdbc:oracle:thin:@" + dbHost + ":" + dbPort + ":" + dbName;
        return dbUrl;
    }

    @Override
    protected String getTestQuery() {
        return "SELECT 1 FROM DUAL";
    }

    @Override
    public String getPageBreakSql(Args args, String filter, int pageStart) {

        // WHERE
        String where;
        String aWhere;
        // The trimmed filter gets WHERE unless it starts, case-insensitively, with ORDER or GROUP
        // and a space, in which case it is appended as a bare clause.
        if (filter != null) {
            filter = filter.trim();
            // 不是order 或者 group，则需要 WHERE
            String scan = filter.toUpperCase();
            if (scan.startsWith("ORDER ") || scan.startsWith("GROUP ")) {
                where = aWhere = " " + filter;
            } else {
                where = " WHERE " + filter;
                aWhere = " AND " + filter;
            }

        } else {
            aWhere = where = "";
        }

        // sql
        StringBuilder sql;
        // True paging happens only from the second page on. ROWNUM cannot filter for values above
        // n directly, so the inner query caps it at pageStart + pageSize and the outer query keeps
        // aliased numbers above pageStart; e.g. pageStart 20 and size 10 give rows 21 to 30. The
        // first page applies only the cap and ignores pageStart, and a size of 0 or less applies
        // no limit.
        if (args.getPageSize() >= 1 && args.getAbsPage() > 1) {
            // oracle 分页
            sql = new StringBuilder("SELECT * FROM (")
                    .append(" SELECT A.*, ROWNUM ROW_NUM_FOR_PAGE_BREAK ")
                    .append(" FROM (SELECT ").append(args.getCols())
                    .append(" FROM ").append(args.getTable())
                    .append(where)
                    .append(") A").append(" WHERE ROWNUM <=").append(pageStart + args.getPageSize())
                    .append(") WHERE ROW_NUM_FOR_PAGE_BREAK >").append(pageStart);

        } else if (args.getPageSize() > 0) {
            // 仅仅按照条数分页
            sql = new StringBuilder("SELECT * FROM (SELECT ").append(args.getCols())
                    .append(" FROM ").append(args.getTable())
                    .append(where)
                    .append(") WHERE ROWNUM<=").append(args.getPageSize());

        } else {
            // 不分页
            sql = new StringBuilder("SELECT ").append(args.getCols())
                    .append(" FROM ").append(args.getTable())
                    .append(where);
        }
        return sql.toString();
    }

    @Override
    protected boolean isReadonly(ResultSetMetaData rsmd, int sub) throws SQLException {
        return rsmd.isAutoIncrement(sub);
    }

    @Override
    protected DbField convertFieldDb(ResultSetMetaData rsmd, int sub, ResultSet rs) throws SQLException {
        // The label, which is the alias if one was given, becomes the field name; it is matched
        // case-sensitively against the paging helper column, which is dropped by returning null.
        String name = rsmd.getColumnLabel(sub);
        // 分页用的辅助列不作为字段返回
        if (name.equals("ROW_NUM_FOR_PAGE_BREAK"))
            return null;
        String realName = rsmd.getColumnName(sub);
        int fieldType = rsmd.getColumnType(sub);
        // Without a result set only the name, real name and type are filled; the values stay null
        // and readonly stays false.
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
                // CHAR values are space-padded, so 'ab' in CHAR(5) comes back as ab.
                val = val == null ? null : val.toString().trim(); // 去空格
                break;
            case Types.LONGVARCHAR: // -1 long
                // Any failure reading a LONG column is rethrown with the driver message appended
                // to the localized text.
                try {
                    val = rs.getObject(sub);
                } catch (Exception ex) {
                    throw new JDiyUnSupportException(Locale.DBG.getString("EE0018") + "\n" + ex.getMessage(), String.valueOf(rsmd.getColumnType(sub)), rsmd.getTableName(sub), name);
                }
                break;
            case Types.VARCHAR: // 12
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
            case Types.DOUBLE: // 8
            case Types.FLOAT: // 6
            case Types.REAL: // 7
            case Types.NUMERIC: // 2
            case Types.SMALLINT: // 5
            case Types.TINYINT: // -6
            case Types.LONGNVARCHAR: // -16
            case Types.BOOLEAN: // 16
                val = rs.getObject(sub);// 全部是getObject
                break;
            case Types.CLOB: // 2005
            case Types.NCLOB: // 2011
                val = clobToString(rs.getClob(sub));
                break;
            // Any type not listed here, e.g. BLOB (2004), ends in this default and throws with the
            // type code, table and label.
            default:
                // 该type尚未支持
                throw new JDiyUnSupportException(Locale.DBG.getString("EE0018"), String.valueOf(rsmd.getColumnType(sub)), rsmd.getTableName(sub), name);

        }
        return new DbField(name, realName, fieldType, val, val, false, readonly);
    }

    /**
     * Returns null for a null CLOB. Otherwise the buffer is sized from length() cast to int, reads
     * repeat until it is full or read() returns 0 or -1, and only the chars read are kept, so a
     * stream of length 10 that yields 7 gives 7 chars. Failures are rethrown with only their
     * message.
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
