/*
 * Provides the PostgreSQL forms of the frame re-prefix and the table DDL, and makes the inherited
 * LIKE filter case-insensitive. The date filter is inherited unchanged.
 */
package org.wellenex.dms.nativesql;

import org.wellenex.core.Dao;

class PostgreSQL extends Nativesql {

    @Override
    public String getUpFrameSql(String table, String tid, String oldFrame, String newFrame) {
        // || concatenates, and SUBSTRING(frame FROM n) is 1-based, so starting at
        // oldFrame.length()+1 keeps the part after the old prefix. For example, oldFrame "0.5."
        // gives FROM 5.
        return "UPDATE " + table + " SET frame='" + newFrame + "' || SUBSTRING(frame FROM "
                + (oldFrame.length() + 1) + ")" + " WHERE frame LIKE '" + oldFrame + tid + ".%'";
    }

    @Override
    public void createTable(Dao dao, String table) {
        // Column names are unquoted, so PostgreSQL folds them to lowercase. The table's only index
        // is the primary key on id.
        dao.exec("CREATE TABLE " + table + " (\n"
                + "  t0 varchar(128) NOT NULL,\n"
                + "  id char(10) NOT NULL,\n"
                + "  tid char(10) NOT NULL,\n"
                + "  frame varchar(255) NOT NULL,\n"
                + "  isc INT2 NOT NULL DEFAULT 0,\n"
                + "  sort INT4 NOT NULL DEFAULT 100,\n"
                + "  dt1 TIMESTAMP(6) NOT NULL DEFAULT '1900-01-01 00:00:27'::timestamp without time zone,\n"
                + "  dt2 TIMESTAMP(6) NOT NULL DEFAULT '1900-01-01 00:00:27'::timestamp without time zone,\n"
                + "  hits INT4 NOT NULL DEFAULT '0',\n"
                + "  owner char(10) NOT NULL DEFAULT '0',\n"
                + "  t1 varchar(128) DEFAULT NULL,\n"
                + "  t2 varchar(128) DEFAULT NULL,\n"
                + "  t3 varchar(128) DEFAULT NULL,\n"
                + "  t4 varchar(128) DEFAULT NULL,\n"
                + "  t5 varchar(128) DEFAULT NULL,\n"
                + "  t6 varchar(128) DEFAULT NULL,\n"
                + "  t7 varchar(128) DEFAULT NULL,\n"
                + "  t8 varchar(128) DEFAULT NULL,\n"
                + "  t9 varchar(128) DEFAULT NULL,\n"
                + "  t10 varchar(128) DEFAULT NULL,\n"
                + "  t11 varchar(128) DEFAULT NULL,\n"
                + "  t12 varchar(128) DEFAULT NULL,\n"
                + "  t13 varchar(128) DEFAULT NULL,\n"
                + "  t14 varchar(128) DEFAULT NULL,\n"
                + "  t15 text,\n"
                + "  PRIMARY KEY (id)\n"
                + ")");
    }

    @Override
    public String getLikeFilter(String field, String key) {
        // ILIKE matches without regard to case. Single quotes are doubled just as in the base
        // method, through a private copy of its helper.
        return field + " ILIKE '%" + quoteLiteral(key) + "%'";
    }

    private static String quoteLiteral(String value) {
        return value == null ? null : value.replace("'", "''");
    }
}
