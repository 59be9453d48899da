/*
 * Supplies the Oracle forms of the frame re-prefix and the table DDL. It also replaces the date
 * filter so that date-typed columns are compared against to_date values rather than plain strings.
 * On the date path, each bound is parsed with Converter and reprinted in one fixed pattern that
 * the to_date mask mirrors.
 */
package org.wellenex.dms.nativesql;

import java.sql.Types;
import java.text.SimpleDateFormat;

import org.wellenex.core.Dao;
import org.wellenex.core.convert.Converter;

class Oracle extends Nativesql {

    @Override
    public String getUpFrameSql(String table, String tid, String oldFrame, String newFrame) {
        // Oracle CONCAT takes two arguments, and SUBSTR is 1-based, so a start of
        // oldFrame.length()+1 keeps everything after the old prefix.
        return "UPDATE " + table + " SET frame=CONCAT('" + newFrame + "' , SUBSTR(frame," + (oldFrame.length() + 1) + "))"
                + " WHERE frame LIKE '" + oldFrame + tid + ".%'";
    }

    @Override
    public void createTable(Dao dao, String table) {
        // The primary key is declared inline on ID, and DT1 and DT2 default to sysdate.
        dao.exec("CREATE TABLE " + table + " (\n"
                + "T0 VARCHAR2(128 BYTE) NOT NULL ,\n"
                + "ID CHAR(10 BYTE) primary key NOT NULL ,\n"
                + "TID CHAR(10 BYTE) NOT NULL ,\n"
                + "FRAME VARCHAR2(255 BYTE) NOT NULL ,\n"
                + "ISC NUMBER(22) DEFAULT '0'  NOT NULL ,\n"
                + "SORT NUMBER(22) DEFAULT '100'  NOT NULL ,\n"
                + "DT1 DATE default sysdate NOT NULL ,\n"
                + "DT2 DATE default sysdate NOT NULL ,\n"
                + "HITS NUMBER(22) DEFAULT '0'  NOT NULL ,\n"
                + "OWNER VARCHAR2(10 BYTE) DEFAULT '0'  NOT NULL ,\n"
                + "T1 VARCHAR2(128 BYTE) NULL ,\n"
                + "T2 VARCHAR2(128 BYTE) NULL ,\n"
                + "T3 VARCHAR2(128 BYTE) NULL ,\n"
                + "T4 VARCHAR2(128 BYTE) NULL ,\n"
                + "T5 VARCHAR2(128 BYTE) NULL ,\n"
                + "T6 VARCHAR2(128 BYTE) NULL ,\n"
                + "T7 VARCHAR2(128 BYTE) NULL ,\n"
                + "T8 VARCHAR2(128 BYTE) NULL ,\n"
                + "T9 VARCHAR2(128 BYTE) NULL ,\n"
                + "T10 VARCHAR2(128 BYTE) NULL ,\n"
                + "T11 VARCHAR2(128 BYTE) NULL ,\n"
                + "T12 VARCHAR2(128 BYTE) NULL ,\n"
                + "T13 VARCHAR2(128 BYTE) NULL ,\n"
                + "T14 VARCHAR2(128 BYTE) NULL ,\n"
                + "T15 CLOB NULL \n"
                + ")");
    }

    @Override
    public String getDTFilter(String dtB, String dtE, String fieldName, int fieldType) {
        StringBuilder sb = new StringBuilder();
        // Only the JDBC DATE, TIMESTAMP and TIME codes take the to_date path. Any other fieldType
        // falls through to the quoted-string comparison below.
        if (fieldType == Types.DATE || fieldType == Types.TIMESTAMP || fieldType == Types.TIME) {
            // The Java pattern matches the Oracle mask field by field: MM is the month, written mm
            // in the mask; HH is the 24-hour hour, written hh24; mm is the minutes, written mi.
            // Changing one side without the other makes to_date read the text wrongly.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            if (!"".equals(dtB)) {
                // The bound is replaced by its reformatted text. An empty bound skips this step
                // and adds no clause.
                dtB = sdf.format(Converter.newInstance(dtB).convertToDate());
                sb.append(" AND ").append(fieldName).append(">=to_date('").append(dtB).append("','yyyy-mm-dd hh24:mi:ss')");
            }
            if (!"".equals(dtE)) {
                dtE = sdf.format(Converter.newInstance(dtE).convertToDate());
                sb.append(" AND ").append(fieldName).append("<=to_date('").append(dtE).append("','yyyy-mm-dd hh24:mi:ss')");
            }
        } else {
            if (!"".equals(dtB)) {
                sb.append(" AND ").append(fieldName).append(">='").append(quoteLiteral(dtB)).append("'");
            }
            if (!"".equals(dtE)) {
                sb.append(" AND ").append(fieldName).append("<='").append(quoteLiteral(dtE)).append("'");
            }
        }
        return sb.toString();
    }

    /**
     * A private copy of the base helper, which is private and so cannot be called from here.
     */
    private static String quoteLiteral(String value) {
        return value == null ? null : value.replace("'", "''");
    }
}
