/*
 * Supplies the DB2 dialect: an UPDATE that moves a subtree of rows to a new frame prefix, and the
 * DDL for the content table. The class holds no fields, so one cached instance can serve every
 * caller.
 */
package org.wellenex.dms.nativesql;

import org.wellenex.core.Dao;

class DB2 extends Nativesql {

    @Override
    public String getUpFrameSql(String table, String tid, String oldFrame, String newFrame) {
        // SUBSTR is 1-based, so starting at oldFrame.length()+1 drops exactly the old prefix. With
        // oldFrame "0.5.", tid "12" and newFrame "0.7.", the frame "0.5.12.3." matches the WHERE
        // and becomes "0.7.12.3.".
        return "UPDATE " + table + " SET frame=" + "CONCAT('" + newFrame + "' , SUBSTR(frame," + (oldFrame.length() + 1) + "))"
                + " WHERE frame LIKE '" + oldFrame + tid + ".%'";
    }

    @Override
    public void createTable(Dao dao, String table) {
        dao.exec("CREATE TABLE " + table + " (\n"
                + "T0 VARCHAR(128) NOT NULL ,\n"
                + "ID CHAR(10) NOT NULL ,\n"
                + "TID CHAR(10) NOT NULL ,\n"
                + "FRAME VARCHAR(255) NOT NULL ,\n"
                + "ISC SMALLINT NOT NULL WITH DEFAULT 0 ,\n"
                + "SORT INTEGER NOT NULL WITH DEFAULT 100 ,\n"
                + "DT1 TIMESTAMP NOT NULL ,\n"
                + "DT2 TIMESTAMP NOT NULL ,\n"
                + "HITS INTEGER NOT NULL WITH DEFAULT 0 ,\n"
                + "OWNER CHAR(10) NOT NULL WITH DEFAULT 0 ,\n"
                + "T1 VARCHAR(128) NULL ,\n"
                + "T2 VARCHAR(128) NULL ,\n"
                + "T3 VARCHAR(128) NULL ,\n"
                + "T4 VARCHAR(128) NULL ,\n"
                + "T5 VARCHAR(128) NULL ,\n"
                + "T6 VARCHAR(128) NULL ,\n"
                + "T7 VARCHAR(128) NULL ,\n"
                + "T8 VARCHAR(128) NULL ,\n"
                + "T9 VARCHAR(128) NULL ,\n"
                + "T10 VARCHAR(128) NULL ,\n"
                + "T11 VARCHAR(128) NULL ,\n"
                + "T12 VARCHAR(128) NULL ,\n"
                + "T13 VARCHAR(128) NULL ,\n"
                + "T14 VARCHAR(128) NULL ,\n"
                + "T15 CLOB(3096000) LOGGED NOT COMPACT\n"
                + ") IN \"JDIY_CLOB\"");
        // The primary key is added by a second statement, so it needs the CREATE to have succeeded
        // first. The constraint name is built from the millisecond clock, so tables created in
        // different milliseconds get different names.
        dao.exec("ALTER TABLE " + table + " ADD CONSTRAINT \"CC_"
                + System.currentTimeMillis() + "\" PRIMARY KEY (\"ID\")");
    }
}
