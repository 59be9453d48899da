/*
 * Adapts the shared database engine to SQLite, where the URL names a database file. getDbUrl
 * strips any jdbc:sqlite: prefix, resolves a $CLASSPATH: path through Fs, and checks that the file
 * exists before adding the prefix back. It also builds paged SELECT text with SQLite's
 * offset-first LIMIT, gives a last-insert-id query, and converts columns to DbField by JDBC type,
 * reading BLOB as a string.
 */
package org.wellenex.core.db;

import java.io.File;
import java.io.Reader;
import java.net.MalformedURLException;
import java.sql.Clob;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;

import org.wellenex.core.Args;
import org.wellenex.core.ex.JDiyConfigException;
import org.wellenex.core.ex.JDiyUnSupportException;
import org.wellenex.core.field.DbField;
import org.wellenex.core.res.Locale;
import org.wellenex.util.Fs;

class DbEngineSQLite extends DbEngine {

    @Override
    public String getDbDriver() {
        if ("".equals(dbDriver))
            dbDriver = "org.sqlite.JDBC";
        return dbDriver;
    }

    @Override
    public String getDbUrl() {
        // 去掉 jdbc:sqlite: 前缀，只保留文件路径
        dbUrl = dbUrl.replaceFirst("jdbc:sqlite:", "");

        // An empty path, or the classpath marker with nothing after it (any case), is rejected as
        // a configuration error.
        if ("".equals(dbUrl) || "$CLASSPATH:".equalsIgnoreCase(dbUrl))
            throw new JDiyConfigException(Locale.DBG.getString("EE0030"));

        String path = dbUrl;
        boolean inClasspath = path.toUpperCase().startsWith("$CLASSPATH");
        try {
            // substring(11) removes the 11-character $CLASSPATH: marker, e.g. $CLASSPATH:db/app.db
            // resolves db/app.db through Fs.getResource and takes its getFile() path.
            if (inClasspath)
                path = Fs.getResource(path.substring(11)).getFile();
        } catch (MalformedURLException ex) {
            throw new JDiyConfigException(ex.getMessage(), ex.getCause());
        }
        // Both direct and classpath paths must name an existing file, otherwise the error carries
        // the resolved path.
        if (!new File(path).exists())
            throw new JDiyConfigException(Locale.DBG.getString("EE0031"), path);
        return "jdbc:sqlite:" + path;
    }

    @Override
    public String getPageBreakSql(Args args, String filter, int pageStart) {
        // WHERE
        String where;

        if (filter != null) {// WHERE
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
        // SQLite's two-number LIMIT takes the offset first and then the count, e.g. pageStart 20
        // and size 10 give LIMIT 20, 10, which is rows 21 to 30.
        if (args.getPageSize() > 0)
            sql.append(" LIMIT ").append(pageStart)
                    .append(", ").append(args.getPageSize());

        return sql.toString();
    }

    @Override
    public String getLastIdQuery(String table) {
        // The table argument is ignored; SQLite's last_insert_rowid() gives the rowid of the
        // latest insert on the same connection, so it must run on the connection that did the
        // insert.
        return "SELECT LAST_INSERT_ROWID()";
    }

    @Override
    DbField convertFieldDb(ResultSetMetaData rsmd, int sub, ResultSet rs) throws SQLException {
        String name = rsmd.getColumnLabel(sub);
        String realName = rsmd.getColumnName(sub);
        int fieldType = rsmd.getColumnType(sub);
        // A null result set asks only for column types, so values stay null and readonly stays
        // false.
        if (rs == null)// 列类型检测
            return new DbField(name, realName, fieldType, null, null, false, false);

        // isReadonly is inherited here, not overridden as it is for Oracle and PostgreSQL.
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
                val = val == null ? null : val.toString().trim(); // 去空格
                break;
            case Types.VARCHAR: // 12
            case Types.LONGVARCHAR: // -1 long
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
            case Types.BLOB:// 2004
                // BLOB columns are read with getString, so the field holds text rather than a byte
                // array.
                val = rs.getString(sub);
                break;

            default:
                // 该type尚未支持
                throw new JDiyUnSupportException(Locale.DBG.getString("EE0018"), String.valueOf(rsmd.getColumnType(sub)), rsmd.getTableName(sub), name);
        }
        return new DbField(name, realName, fieldType, val, val, false, readonly);
    }

    /**
     * Returns null for a null CLOB; otherwise it reads into a buffer of length() chars until it is
     * full or read() returns 0 or -1, keeps only what was read, and rethrows any failure as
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
