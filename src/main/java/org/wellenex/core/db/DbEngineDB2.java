/*
 * Engine for DB2, filling in a default driver class and a URL built from host, port and database
 * name when the configured ones are empty strings. getPageBreakSql wraps the query in a subquery
 * that numbers rows with rownumber() OVER, carrying any ORDER BY from the filter into OVER. The
 * outer query keeps one page of rows. convertFieldDb reads each column by its JDBC type and skips
 * the row-number column, so convertRs leaves it out of the record. Only auto-increment columns
 * count as read-only here, and the connection test uses a VALUES query.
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
 * DbEngineDB2, for DB2
 */
class DbEngineDB2 extends DbEngine
{

    public String getDbDriver(){
        // The default applies only when the configured name is exactly empty; it is stored in the
        // field, so later calls return it directly.
        if ("".equals(dbDriver))
        {
            dbDriver = "com.ibm.db2.jcc.DB2Driver";
        }
        return dbDriver;
    }

    public String getDbUrl(){
        if ("".equals(dbUrl))
        {
            dbUrl = "jdbc:db2://" + dbHost + ":" + dbPort + "/" + dbName;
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
        String orderBy;
        if (filter != null)
        {
            filter = filter.trim();
            String scan = filter.toUpperCase();
            boolean orderFirst;
            // orderFirst is true only when the filter begins with "ORDER "; a filter starting with
            // "GROUP " is also appended without WHERE.
            if ((orderFirst = scan.startsWith("ORDER ")) || scan.startsWith("GROUP "))
            {
                where = " " + filter;
            }
            else
            {
                where = " WHERE " + filter;
            }
            // Searching for " ORDER " with spaces on both sides finds the clause inside a longer
            // filter; for "a=1 ORDER BY id" i is 3 and orderBy becomes " ORDER BY id".
            int i = orderFirst ? 0 : scan.indexOf(" ORDER ");
            if (i != -1)
            {
                int j;
                // The order clause runs up to a following " GROUP ", or to the end of the filter
                // when none follows (indexOf returns -1, which is not greater than i).
                orderBy = filter.substring(i, (j = scan.indexOf(" GROUP ", i)) > i ? j : filter.length());
            }
            else
            {
                orderBy = "";
            }
        }
        else
        {
            orderBy = "";
            where = "";
        }
        StringBuilder sql;

        // With paging, the inner query numbers the rows and the outer one keeps rows pageStart+1
        // to pageStart+pageSize; pageStart 20 with page size 10 gives rows 21 to 30.
        if (args.getPageSize() > 0)
        {
            sql = new StringBuilder("SELECT * FROM (")
                    .append("SELECT rownumber() OVER(")
                    .append(orderBy)
                    .append(") AS ROW_NUM_FOR_PAGE_BREAK, ");
            // A bare * cannot follow another select item, so it is qualified with the table text.
            sql.append(args.getCols().trim().equals("*") ? args.getTable() + ".*" : args.getCols());
            sql
                    .append(" FROM ")
                    .append(args.getTable())
                    .append(where)
                    .append(") AS a WHERE a.ROW_NUM_FOR_PAGE_BREAK >")
                    .append(pageStart)
                    .append(" AND a.ROW_NUM_FOR_PAGE_BREAK<=")
                    .append(pageStart + args.getPageSize());
        }
        else
        {
            // Without a positive page size, a plain select is built and pageStart is ignored.
            sql = new StringBuilder("SELECT ").append(args.getCols()).append(" FROM ").append(args.getTable()).append(where);
        }
        return sql.toString();
    }

    @Override
    protected boolean isReadonly(ResultSetMetaData rsmd, int sub) throws SQLException
    {
        // Only auto-increment matters here, so columns that the base check would mark read-only
        // through the writable flags stay editable.
        return rsmd.isAutoIncrement(sub);
    }

    @Override
    protected String getTestQuery(){
        // Run by ConnPool.testConnection on each idle connection before reuse.
        return "VALUES 1";
    }

    /**
     * @see DbEngine#convertFieldDb(java.sql.ResultSetMetaData,
     *      int, java.sql.ResultSet)
     */
    protected DbField convertFieldDb(ResultSetMetaData rsmd, int sub, ResultSet rs) throws SQLException
    {
        String name = rsmd.getColumnLabel(sub);
        // Returning null for the helper column from getPageBreakSql makes convertRs skip it.
        if (name.equals("ROW_NUM_FOR_PAGE_BREAK"))
        {
            return null;
        }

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

        // read the value according to the column type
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
                // Text, numeric and boolean types are returned as the driver's object for the
                // column.
                val = rs.getObject(sub);
                break;
            case Types.NULL:
                val = null;
                break;
            case Types.CHAR:
            case Types.NCHAR:
                {
                    Object obj;
                    // Fixed-width CHAR values are trimmed of padding; a SQL NULL stays null.
                    val = (obj = rs.getObject(sub)) == null ? null : obj.toString().trim();
                }
                break;
            case Types.CLOB:
            case Types.NCLOB:
                // CLOB columns are read fully into a String, or null.
                val = clobToString(rs.getClob(sub));
                break;
            case Types.DATE:
            case Types.TIME:
            case Types.TIMESTAMP:
                val = rs.getObject(sub);
                break;
            default:
                // Every other type, such as BLOB or BINARY, raises JDiyUnSupportException naming
                // the type, the table and the column.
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
    private static String clobToString(Clob clob)
    {
        if (clob == null) {
            return null;
        }
        // The array is sized from the CLOB length cast to int, and reading continues until it is
        // full or the stream ends; total counts the chars actually read.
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
            // Any read failure is rethrown as JDiyUnSupportException with its message.
            throw new JDiyUnSupportException(e.getMessage());
        }
    }
}
