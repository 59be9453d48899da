/*
 * Engine for SQL Server, with a default driver class and a URL built from host, port and database
 * name when the configured values are empty. Paging uses TOP for the page size. From page 2 on, it
 * also excludes rows whose id is among the first pageStart rows, which needs an id column on the
 * first listed table. convertFieldDb reads columns by JDBC type, and the read-only check ignores
 * isDefinitelyWritable.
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
import org.wellenex.util.Txt;

/**
 * MSSQL
 */
class DbEngineMsSQL extends DbEngine
{

    public String getDbDriver(){
        // The default driver is stored only when the configured name is exactly empty.
        if ("".equals(dbDriver))
        {
            dbDriver = "com.microsoft.sqlserver.jdbc.SQLServerDriver";
        }
        return dbDriver;
    }

    public String getDbUrl(){
        if ("".equals(dbUrl))
        {
            dbUrl = "jdbc:sqlserver://" + dbHost + ":" + dbPort + ";DatabaseName=" + dbName + ";SelectMethod=Cursor";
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
        String aWhere;
        // where serves the subquery and the unpaged query, while aWhere adds the filter to the
        // outer query after the NOT IN clause; a leading ORDER or GROUP is used as is in both.
        if (filter != null)
        {
            filter = filter.trim();
            String scan = filter.toUpperCase();
            if (scan.startsWith("ORDER ") || scan.startsWith("GROUP "))
            {
                aWhere = where = " " + filter;
            }
            else
            {
                aWhere = " AND " + filter;
                where = " WHERE " + filter;
            }
        }
        else
        {
            where = aWhere = "";
        }
        StringBuilder sql = new StringBuilder("SELECT ");

        if (args.getPageSize() > 0)
        {
            // TOP caps the result at one page.
            sql.append("TOP ").append(args.getPageSize()).append(" ");
        }
        sql.append(args.getCols()).append(" FROM ").append(args.getTable());

        // Only pages after the first need the exclusion, since TOP alone already gives page 1.
        if (args.getPageSize() > 0 && args.getAbsPage() > 1)
        {
            // With several tables the id is qualified by element 0 of Txt.split on commas, then by
            // the last element of Txt.split on a space, so an alias is used when one follows the
            // table name.
            String tb = !args.getTable().contains(",") ? args.getTable() : Txt.split(args.getTable(), ",")[0];
            if (tb.contains(" "))
            {
                String[] tbsp = Txt.split(tb, " ");
                tb = tbsp[tbsp.length - 1];
            }

            sql
                    .append(" WHERE (")
                    .append(tb)
                    .append(".id NOT IN (SELECT TOP ")
                    .append(pageStart)
                    .append(" ")
                    .append(tb)
                    .append(".id FROM ")
                    .append(args.getTable())
                    .append(where);
            // Closes the NOT IN subquery and the bracket opened after WHERE, then the filter joins
            // the outer query through aWhere.
            sql.append("))");
            sql.append(aWhere);
        }
        else
        {
            // Page 1 or no paging: the filter is appended directly.
            sql.append(where);
        }
        return sql.toString();
    }

    @Override
    protected boolean isReadonly(final ResultSetMetaData rsmd, int sub) throws SQLException
    {
        // Auto-increment, read-only or non-writable columns count as read-only; unlike the base
        // class, isDefinitelyWritable is not checked.
        return rsmd.isAutoIncrement(sub) || rsmd.isReadOnly(sub) || !rsmd.isWritable(sub);
    }

    @Override
    public String getLastIdQuery(String table){
        // @@IDENTITY returns the last identity value generated in this session, on any table.
        return "SELECT @@IDENTITY";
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

        if (rs == null)
        {
            // Without a result set, only the column metadata is returned, with null values and
            // read-only false.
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
                // Text, numeric and boolean types are returned as the driver's object.
                val = rs.getObject(sub);
                break;
            case Types.NULL:
                val = null;
                break;
            case Types.CHAR:
            case Types.NCHAR:
                {
                    Object obj;
                    // CHAR and NCHAR values are trimmed; SQL NULL stays null.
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
                // Any type not listed, such as BLOB, raises JDiyUnSupportException naming the
                // type, table and column.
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
        // Fills an array sized from the CLOB length and keeps reading until it is full or the
        // stream ends; failures become JDiyUnSupportException.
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
