/*
 * Supplies the SQLite forms of the frame re-prefix and the table DDL; the LIKE and date filters
 * are inherited.
 */
package org.wellenex.dms.nativesql;

import org.wellenex.core.Dao;

class SQLite extends Nativesql {

    @Override
    public String getUpFrameSql(String table, String tid, String oldFrame, String newFrame) {
        // || concatenates, and SUBSTR is 1-based, so starting at oldFrame.length()+1 drops the old
        // prefix and newFrame goes in front.
        return "UPDATE " + table + " SET frame='" + newFrame + "'||SUBSTR(frame," + (oldFrame.length() + 1) + ")"
                + " WHERE frame LIKE '" + oldFrame + tid + ".%'";
    }

    @Override
    public void createTable(Dao dao, String table) {
        // SQLite gives each column an affinity from its declared type and ignores lengths, so
        // MEDIUMTEXT acts as TEXT. Unlike the other dialects, tid may be null, isc has no default,
        // and sort defaults to 0.
        dao.exec("CREATE TABLE " + table + " (\n"
                + "t0  VARCHAR NOT NULL,\n"
                + "id  CHAR PRIMARY KEY ,\n"
                + "tid  CHAR,\n"
                + "frame  VARCHAR NOT NULL,\n"
                + "isc  INTEGER NOT NULL,\n"
                + "sort  INTEGER NOT NULL default 0,\n"
                + "dt1  TIMESTAMP NOT NULL,\n"
                + "dt2  TIMESTAMP NOT NULL,\n"
                + "hits  INTEGER NOT NULL default 0,\n"
                + "owner  CHAR NOT NULL default 0,\n"
                + "t1  TEXT DEFAULT NULL,\n"
                + "t2  TEXT DEFAULT NULL,\n"
                + "t3  TEXT DEFAULT NULL,\n"
                + "t4  TEXT DEFAULT NULL,\n"
                + "t5  TEXT DEFAULT NULL,\n"
                + "t6  TEXT DEFAULT NULL,\n"
                + "t7  TEXT DEFAULT NULL,\n"
                + "t8  TEXT DEFAULT NULL,\n"
                + "t9  TEXT DEFAULT NULL,\n"
                + "t10  TEXT DEFAULT NULL,\n"
                + "t11  TEXT DEFAULT NULL,\n"
                + "t12  TEXT DEFAULT NULL,\n"
                + "t13  TEXT DEFAULT NULL,\n"
                + "t14  TEXT DEFAULT NULL,\n"
                + "t15  MEDIUMTEXT\n"
                + ")");
    }
}
