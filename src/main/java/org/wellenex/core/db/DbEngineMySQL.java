/*
 * Engine for MySQL, filling in a default driver class and a URL with UTF-8 parameters when the
 * configured ones are empty. Paging appends LIMIT offset, count to a plain select. convertFieldDb
 * reads each column by its JDBC type. It inherits the base read-only check and test query.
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

/**
 * MySQL
 */
class DbEngineMySQL extends DbEngine
{

    public String getDbDriver(){
        // The default is stored only when the configured driver name is exactly empty.
        if ("".equals(dbDriver))
        {
            dbDriver = "com.mysql.jdbc.Driver";
        }
        return dbDriver;
    }

    public String getDbUrl(){
        if ("".equals(dbUrl))
        {
            dbUrl = "jdbc:mysql://" + dbHost + ":" + dbPort + "/" + dbName + "?useUnicode=true&characterEncoding=UTF8&characterSetResults=UTF8";
        }
        return dbUrl;
    }

    /**
     * @see DbEngine#getPageBreakSql(Args,
     *      String, int)
     */
    public String getPageBreakSql(final Args args, String filter, final int pageStart)
    {
        String where;
        if (filter != null)
        {
            filter = filter.trim();
            String scan = filter.toUpperCase();
            // A filter beginning with ORDER or GROUP is appended as is; anything else becomes a
            // WHERE clause.
            if (scan.startsWith("ORDER ") || scan.startsWith("GROUP "))
            {
                where = " " + filter;
            }
            else
            {
                where = " WHERE " + filter;
            }
        }
        else
        {
            where = "";
        }

        StringBuilder sql = new StringBuilder("SELECT ").append(args.getCols()).append(" FROM ").append(args.getTable()).append(where);
        if (args.getPageSize() > 0)
        {
            // LIMIT takes the offset first: pageStart 20 with page size 10 returns rows 21 to 30.
            sql.append(" LIMIT ").append(pageStart).append(", ").append(args.getPageSize());
        }
        return sql.toString();
    }

    /**
     * @see DbEngine#convertFieldDb(java.sql.ResultSetMetaData,
     *      int, java.sql.ResultSet)
     */
    protected DbField convertFieldDb(final ResultSetMetaData rsmd, int sub, final ResultSet rs) throws SQLException
    {

        String name = rsmd.getColumnLabel(sub);
        String realName = rsmd.getColumnName(sub);
        int fieldType = rsmd.getColumnType(sub);
        Object val;

        // Without a result set, only the column metadata is returned, with null values and
        // read-only false.
        if (rs == null)
        {
            return new DbField(name, realName, fieldType, null, null, false, false);
        }

        boolean readonly = isReadonly(rsmd, sub);

        switch (fieldType)
        {
            case Types.LONGNVARCHAR:
            case Types.NVARCHAR:
            case Types.VARCHAR:
            case Types.LONGVARCHAR:

            case Types.BIGINT:
            case Types.BIT:
            case Types.BOOLEAN:
            case Types.NUMERIC:
            case Types.DECIMAL:
            case Types.DOUBLE:
            case Types.FLOAT:
            case Types.INTEGER:
            case Types.REAL:
            case Types.SMALLINT:
            case Types.TINYINT:
                val = rs.getObject(sub);
                break;

            case Types.NULL:
                val = null;
                break;

            case Types.CHAR:
            case Types.NCHAR:
                {
                    Object obj;
                    // Padded CHAR values are trimmed; SQL NULL stays null.
                    val = (obj = rs.getObject(sub)) == null ? null : obj.toString().trim();
                }
                break;
            case Types.CLOB:
            case Types.NCLOB:
                val = clobToString(rs.getClob(sub));
                break;
            case Types.DATE:
            case Types.TIME:
            case Types.TIMESTAMP:
                val = rs.getObject(sub);
                break;
            default:
                // Any unlisted type, such as BLOB, raises JDiyUnSupportException naming the type,
                // table and column.
                throw new JDiyUnSupportException(Locale.DBG.getString("EE0018"), String.valueOf(rsmd.getColumnType(sub)), rsmd.getTableName(sub),
                        name);
        }

        return new DbField(name, realName, fieldType, val, val, false, readonly);
    }

    /**
     * get String from clob
     *
     * @param clob
     * @return String
     */
    private static String clobToString(final Clob clob)
    {
        if (clob == null)
        {
            return null;
        }

        // Reads the CLOB into an array of its length until it is full or the stream ends, and
        // returns only the chars read.
        try (Reader inStreamDoc = clob.getCharacterStream())
        {
            char[] tempDoc = new char[(int) clob.length()];
            int total = 0;
            int count;
            // read() may return fewer chars than requested, so keep reading until full
            while (total < tempDoc.length && (count = inStreamDoc.read(tempDoc, total, tempDoc.length - total)) > 0)
                total += count;
            return new String(tempDoc, 0, total);
        }
        catch (Exception e)
        {
            throw new JDiyUnSupportException(e.getMessage());
        }
    }
}
