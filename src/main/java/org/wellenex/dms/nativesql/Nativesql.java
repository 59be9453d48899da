/*
 * Picks and caches one dialect object per database type string, and holds the filter builders that
 * subclasses may override. getInstance maps the lowercased type through _names to a class in this
 * package and creates it by reflection.
 */
package org.wellenex.dms.nativesql;

import java.util.HashMap;
import java.util.Map;

import org.wellenex.core.Dao;
import org.wellenex.core.ex.JDiyUnSupportException;
import org.wellenex.core.res.Locale;

public abstract class Nativesql {

    public static final Map<String, String> _names = new HashMap<String, String>();
    static {
        _names.put("mysql", "MySQL");
        _names.put("mssql", "MsSQL");
        _names.put("postgresql", "PostgreSQL");
        _names.put("oracle", "Oracle");
        _names.put("sqlite", "SQLite");
        _names.put("db2", "DB2");
    }
    private static Map<String, Nativesql> nativeQueryCache = new HashMap<String, Nativesql>();

    /**
     * Synchronized because the cache is a plain HashMap. The cache key is dbType as passed, so
     * "MySQL" and "mysql" each create their own instance. An unknown or null type fails inside the
     * try and is rethrown as JDiyUnSupportException.
     */
    public static synchronized Nativesql getInstance(String dbType) {
        Nativesql nt = nativeQueryCache.get(dbType);
        if (nt == null) {
            try {
                Class<?> cls = Class.forName("org.wellenex.dms.nativesql." + _names.get(dbType.toLowerCase()));
                nt = (Nativesql) cls.newInstance();
            } catch (Exception ex) {
                throw new JDiyUnSupportException(Locale.DBG.getString("EE0007"), dbType);
            }
            nativeQueryCache.put(dbType, nt);
        }
        return nt;
    }

    public abstract String getUpFrameSql(String table, String tid, String oldFrame, String newFrame);

    public abstract void createTable(Dao dao, String table);

    public String getLikeFilter(String field, String key) {
        // Single quotes in key are doubled, so the key it's yields field LIKE '%it''s%'.
        return field + " LIKE '%" + quoteLiteral(key) + "%'";
    }

    private static String quoteLiteral(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Each bound that is present adds a clause starting with " AND ", so the result must follow an
     * existing condition. An empty string skips that bound, and two empty bounds return an empty
     * string.
     */
    public String getDTFilter(String dtB, String dtE, String fieldName, int fieldType) {
        StringBuilder sb = new StringBuilder();
        if (!"".equals(dtB)) {
            sb.append(" AND ").append(fieldName).append(">='").append(quoteLiteral(dtB)).append("'");
        }
        if (!"".equals(dtE)) {
            sb.append(" AND ").append(fieldName).append("<='").append(quoteLiteral(dtE)).append("'");
        }
        return sb.toString();
    }
}
