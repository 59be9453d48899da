/*
 * Keeps a pool of JDBC connections for one DbEngine, loading and registering that engine's driver
 * the first time the pool is used. getConnection takes idle connections from the front of the list
 * and drops any that are closed or fail the engine's test query. When no idle connection is left
 * and the limit allows, it opens a new one through DriverManager. releaseConnection either keeps a
 * returned connection or closes it, depending on the pool limit, while inUse counts the
 * connections that are handed out. destroy closes the idle connections and deregisters the driver,
 * so the next get or release registers a new one.
 */
package org.wellenex.core.db;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.wellenex.core.ex.JDiyConfigException;
import org.wellenex.core.ex.JDiyConnectionException;
import org.wellenex.core.res.Locale;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * DbEngine's Connection Pool
 */
public final class ConnPool {

    /**
     * Driver loaded and registered by create; null means it was not yet created or was destroyed,
     * and destroy returns at once while it is null.
     */
    private Driver	driver	= null;
    /**
     * Number of connections handed out and not yet released; releaseConnection clamps it at zero.
     */
    private int		inUse	 = 0;

    /**
     * Idle connections kept in order: getConnection takes index 0 and releaseConnection appends at
     * the end.
     */
    private List<Connection>	connections = new ArrayList<Connection>();
    private DbEngine			db;

    static final Logger log = LoggerFactory.getLogger(ConnPool.class);

    public ConnPool(DbEngine db){
        this.db = db;
    }

    /**
     * Release a Connection.
     * 
     * @param con
     *        a Connection should be released
     * @throws JDiyConfigException
     */
    public synchronized void releaseConnection(Connection con) throws JDiyConfigException
    {
        // create runs here too, so a release before any get still loads the driver, and a driver
        // configuration error comes out as JDiyConfigException.
        create();
        if (con == null)
        {
            return;
        }

        // A pool limit of zero or more keeps the connection for reuse; a negative limit closes it,
        // and a failure while closing is ignored.
        if (db.getPoolLimit() >= 0)
        {
            connections.add(con);
        }
        else
        {
            try
            {
                con.close();
            }
            catch (SQLException ignore)
            {
                // ignore
            }
        }

        // A release without a matching get would push the count below zero, for example 0 becoming
        // -1, so it is reset to 0.
        if (--inUse < 0)
        {
            inUse = 0;
        }
    }

    /**
     * Get a Connection.
     * 
     * @return a Connection
     * @throws JDiyConnectionException
     */
    public synchronized Connection getConnection() throws JDiyConnectionException
    {
        // The driver must be registered before DriverManager can open connections for the engine's
        // URL.
        create();

        Connection con = null;
        int waited = 0;

        // Loops until a usable connection is found or an exception is thrown; a discarded idle
        // connection sends the loop on to the next entry.
        while (con == null)
        {
            if (connections.size() > 0)
            {
                con = connections.get(0);
                connections.remove(0);
                try
                {
                    // testConnection runs the engine's test query and closes the connection itself
                    // when that query fails; null entries are skipped as well.
                    if (con == null || con.isClosed() || !testConnection(con))
                    {
                        con = null;
                        continue;
                    }
                    // The count rises only after the connection has passed the check.
                    inUse++;
                }
                catch (SQLException e)
                {
                    // An SQLException from isClosed, or from the close inside testConnection,
                    // drops this entry with a warning.
                    con = null;
                    log.warn(e.getMessage());
                    continue;
                }

            }
            else
            {
                // A limit of zero or less means no cap; idle size is 0 in this branch, so with
                // limit 5 the call blocks or fails once inUse reaches 5.
                if (db.getPoolLimit() > 0 && (inUse + connections.size() >= db.getPoolLimit()))
                {
                    // With "WAIT", wait(1) gives up the monitor for at most 1 ms so
                    // releaseConnection can run, and the loop checks again; any other maxed value
                    // fails at once with the limit in the message.
                    if ("WAIT".equals(db.getMaxed()))
                    {
                        try
                        {
                            wait(1);
                            waited++;
                        }
                        catch (InterruptedException e)
                        {
                            // An interrupt ends the wait: the flag is set again and the caller gets
                            // the exception.
                            log.error(Locale.DBG.getString("EE0003"), e.getMessage());
                            Thread.currentThread().interrupt();
                            throw new JDiyConnectionException(Locale.DBG.getString("EE0003"), e.getMessage());
                        }
                    }
                    else
                    {
                        String s = Locale.DBG.getString("EE0004");
                        log.error(s, db.getPoolLimit());
                        throw new JDiyConnectionException(s, String.valueOf(db.getPoolLimit()));
                    }
                }
                else
                {
                    // newConnection turns every failure into JDiyConnectionException, so inUse is
                    // incremented only when a connection was opened.
                    con = newConnection();
                    inUse++;
                }
            }
        }
        // When the caller had to wait, logs the limit and the number of 1 ms waits.
        if (waited > 0)
        {
            log.warn(Locale.DBG.getString("WN0001"), db.getPoolLimit(), waited);
        }
        return con;
    }

    /**
     * @return Related DB Engine
     */
    public DbEngine getEngine(){
        return db;
    }

    /**
     * Destroy all connections in pool and deregister the driver.
     */
    public synchronized void destroy()
    {
        if (driver == null)
        {
            return;
        }

        // Only idle connections are closed; connections still handed out stay with their callers.
        for (Connection c : connections)
        {
            try
            {
                c.close();
            }
            catch (SQLException e)
            {
                log.warn(Locale.DBG.getString("EE0005"), e.toString());
            }
        }
        connections.clear();

        try
        {
            DriverManager.deregisterDriver(driver);
            log.info(Locale.DBG.getString("II0010"), db.getDbUrl());
        }
        catch (SQLException ex)
        {
            log.warn(Locale.DBG.getString("WN0002"), db.getDbUrl(), ex.toString());
        }
        finally
        {
            // The driver is cleared even when deregistration fails, so the next get or release
            // registers a fresh one.
            driver = null;
        }
    }

    /**
     * @param conn
     * @return true if conn is usable.
     * @throws SQLException
     */
    private boolean testConnection(Connection conn) throws SQLException
    {
        try
        {
            // Returns true only when the test query runs; on SQLException the connection is closed
            // and false returned, and an error from that close propagates to getConnection.
            Statement stmt = conn.createStatement();
            stmt.execute(db.getTestQuery());
            stmt.close();
            return true;
        }
        catch (SQLException se)
        {
            conn.close();
            return false;
        }
    }

    /**
     * @return a new connection from drivermanager
     * @throws JDiyConnectionException
     */
    private Connection newConnection() throws JDiyConnectionException
    {
        try
        {
            Properties prop = new Properties();
            // The user and password properties are added only when the engine's values are not
            // empty strings.
            if (!"".equals(db.getDbUid()))
            {
                prop.setProperty("user", db.getDbUid());
            }
            if (db.getDbPwd() != null && !"".equals(db.getDbPwd()))
            {
                prop.setProperty("password", db.getDbPwd());
            }
            return DriverManager.getConnection(db.getDbUrl(), prop);
        }
        catch (Exception ex)
        {
            // Any exception, including one from the driver, becomes a JDiyConnectionException that
            // carries its message.
            throw new JDiyConnectionException(Locale.DBG.getString("EE0011"), ex.getMessage());
        }
    }

    /**
     * initialize a jdbc driver.
     * 
     * @throws JDiyConfigException
     */
    private void create() throws JDiyConfigException
    {
        // Already created: every later call returns here, so the driver is loaded and registered
        // only once until destroy.
        if (driver != null)
        {
            return;
        }
        try
        {
            // The class name comes from the engine, whose getDbDriver may fill in a default; a
            // missing class and a failed instantiation raise different localized errors.
            driver = (Driver) Class.forName(db.getDbDriver()).newInstance();
        }
        catch (ClassNotFoundException e)
        {
            throw new JDiyConfigException(Locale.DBG.getString("EE0008"), db.getDbDriver());
        }
        catch (Exception e)
        {
            throw new JDiyConfigException(Locale.DBG.getString("EE0009"), db.getDbDriver());
        }
        try
        {
            // Registration lets DriverManager.getConnection find this driver for the engine's URL.
            DriverManager.registerDriver(driver);
        }
        catch (SQLException e)
        {
            throw new JDiyConfigException(Locale.DBG.getString("EE0010"), db.getDbUrl(), e.getMessage());
        }

        log.info(Locale.DBG.getString("II0011"), db.getDbUrl());
    }
}
