package org.wellenex.core.db;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import org.wellenex.core.Args;
import org.wellenex.core.Rs;
import org.wellenex.core.ex.JDiyUnSupportException;
import org.wellenex.core.field.DbField;
import org.wellenex.core.res.Locale;

/**
 * A DB interface.
 *
 * an engine for special data base type, such as MySQL, sqlserver, oracle etc.
 *
 * Create a new instance through <code>static DbEngine getInstance(...)</code>.
 *
 */
public abstract class DbEngine
{

    /**
     * Maps a lower-case dbType to the class-name suffix that getInstance appends, e.g. "mysql"
     * loads org.wellenex.core.db.DbEngineMySQL.
     */
    public static final Map<String, String> _names = new HashMap<>();

    static
    {
        _names.put("mysql", "MySQL");
        _names.put("mssql", "MsSQL");
        _names.put("postgresql", "PostgreSQL");
        _names.put("oracle", "Oracle");
        _names.put("sqlite", "SQLite");
        _names.put("db2", "DB2");
    }

    protected String connName;
    protected String dbType;
    protected String dbUrl;
    protected String dbDriver;
    protected String dbUid;
    protected String dbPwd;

    protected String dbHost;
    protected int    dbPort;
    protected String dbName;
    protected int    poolLimit;
    protected String maxed;

    /**
     * DbEngine creator. Create a new instance.
     *
     *
     * @param connName
     * @param dbType
     * @param dbDriver
     * @param dbUrl
     * @param uid
     * @param pwd
     * @param dbHost
     * @param dbPort
     * @param dbName
     * @param poolLimit
     * @param maxed
     * @return DbEngine
     */
    public static synchronized DbEngine getInstance(String connName, String dbType, String dbDriver, String dbUrl,
            String uid, String pwd, String dbHost, int dbPort, String dbName, int poolLimit, String maxed){
        try
        {
            // An unknown type gets null from the map, so the name ends in "null" and loading
            // fails. That case and a null dbType both end as JDiyUnSupportException.
            Class<?> cls = Class.forName("org.wellenex.core.db.DbEngine" + _names.get(dbType.toLowerCase()));
            // The subclass needs a public no-argument constructor, since all settings are assigned
            // to the fields afterwards.
            DbEngine dbEngine = (DbEngine) cls.newInstance();
            dbEngine.connName = connName;
            dbEngine.dbType = dbType;
            dbEngine.dbDriver = dbDriver;
            dbEngine.dbUrl = dbUrl;
            dbEngine.dbUid = uid;
            dbEngine.dbPwd = pwd;

            dbEngine.dbHost = dbHost;
            dbEngine.dbPort = dbPort;
            dbEngine.dbName = dbName;
            // ConnPool reads this value as follows. Negative turns pooling off, zero means
            // unlimited, and a positive value caps the connections handed out. At the cap, maxed
            // "WAIT" makes callers wait and any other value throws.
            dbEngine.poolLimit = poolLimit;
            dbEngine.maxed = maxed;
            return dbEngine;
        }
        catch (Exception ex)
        {
            throw new JDiyUnSupportException(Locale.DBG.getString("EE0007"), dbType);
        }
    }

    /**
     * Create a DB Record from a ResultSet.
     *
     *
     * @param rsmd
     * @param rs
     * @param tableName
     * @param keys
     * @param skelPath
     * @return Rs
     * @throws SQLException
     */
    public Rs convertRs(ResultSetMetaData rsmd, ResultSet rs, String tableName, String[] keys, final String skelPath)
            throws SQLException
    {
        int num = rsmd.getColumnCount();
        // Keys are lower-cased labels, so two columns whose labels differ only in case collide,
        // and the later column wins.
        Map<String, DbField> fields = new HashMap<String, DbField>(num);
        DbField field;

        for (int j = 1; j <= num; j++)
        {
            // An engine returns null for a column that must not appear in the record, such as
            // DB2's paging row number.
            field = convertFieldDb(rsmd, j, rs);
            if (field != null)
            {
                // use lower case field name.
                fields.put(field.getName().toLowerCase(), field);
            }
        }

        return new Record(connName, tableName, fields, skelPath, keys);
    }

    /**
     * @param rsmd
     * @param sub
     * @param rs
     * @return DbField
     * @throws SQLException
     */
    abstract DbField convertFieldDb(ResultSetMetaData rsmd, int sub, ResultSet rs) throws SQLException;

    /**
     * @return db type
     */
    public String getDbType(){
        return this.dbType;
    }

    /**
     *
     * @return driver for connection url
     */
    public abstract String getDbDriver();

    /**
     *
     * @return connection url
     */
    public abstract String getDbUrl();

    /**
     *
     * @return db user id
     */
    public String getDbUid(){
        return this.dbUid;
    }

    /**
     *
     * @return db login password
     */
    public String getDbPwd(){
        return this.dbPwd;
    }

    /**
     *
     * @return connection name
     */
    public String getName(){
        return this.connName;
    }

    /**
     *
     * @return db name
     */
    public String getDbName(){
        return this.dbName;
    }

    /**
     *
     * @return db host
     */
    public String getDbHost(){
        return this.dbHost;
    }

    /**
     *
     * @return db port
     */
    public int getDbPort(){
        return this.dbPort;
    }

    /**
     * Find the first non-empty table name among the columns of rsmd.
     * 
     * @param rsmd
     * @return table name of the ResultSet
     * @throws SQLException
     */
    public String getTableName(ResultSetMetaData rsmd) throws SQLException
    {
        String tableName = "";
        int i = 0;
        // i is incremented before use, so columns 1 to count are tried, as JDBC indexes start at
        // 1. The result is "" when no column reports a table, and a null table name also ends the
        // loop and is returned.
        while ("".equals(tableName) && i++ < rsmd.getColumnCount())
        {
            tableName = rsmd.getTableName(i);
        }
        return tableName;
    }

    /**
     * Create sql for page break query.
     * 
     * @param args
     * @param filter
     * @param pageStart
     * @return the whole sql for page break query.
     */
    public abstract String getPageBreakSql(final Args args, String filter, final int pageStart);

    /**
     * @return pool limit setting for connection pool
     * @see DbEngine#poolLimit
     */
    protected int getPoolLimit(){
        return this.poolLimit;
    }

    /**
     * @return maxed setting for connection pool
     * @see DbEngine#maxed
     */
    protected String getMaxed(){
        return this.maxed;
    }

    /**
     * @return test query for database
     */
    protected String getTestQuery(){
        // ConnPool runs this probe before reusing an idle connection; DB2 overrides it.
        return "SELECT 1";
    }

    /**
     * @param rsmd
     * @param sub
     * @return true if a field is readonly.
     * @throws SQLException
     */
    protected boolean isReadonly(ResultSetMetaData rsmd, int sub) throws SQLException
    {
        // A column counts as read-only as soon as any one of these driver flags says so.
        return rsmd.isAutoIncrement(sub) || rsmd.isReadOnly(sub) || !rsmd.isWritable(sub) || !rsmd.isDefinitelyWritable(sub);
    }

    /**
     * 
     * @param table
     * @return last id query
     */
    public String getLastIdQuery(String table){
        // null means the engine has no last-id query; MsSQL overrides this.
        return null;
    }
}
