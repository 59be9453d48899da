/*
 * Gives the MySQL forms of the frame re-prefix and the table DDL, and adjusts the inherited LIKE
 * and date filters for MySQL string literals. Each filter override first doubles backslashes and
 * then hands off to the base method, which doubles single quotes, so both escapes apply in that
 * order.
 */
package org.wellenex.dms.nativesql;

import org.wellenex.core.Dao;

class MySQL extends Nativesql {

    @Override
    public String getUpFrameSql(String table, String tid, String oldFrame, String newFrame) {
        // LENGTH counts bytes, but frame is declared with the ascii character set, so bytes equal
        // characters. RIGHT therefore drops exactly oldFrame.length() leading characters.
        return "UPDATE " + table + " SET frame=CONCAT('" + newFrame + "' , RIGHT(frame,LENGTH(frame)-" + oldFrame.length() + "))"
                + " WHERE frame LIKE '" + oldFrame + tid + ".%'";
    }

    @Override
    public void createTable(Dao dao, String table) {
        // id, tid and frame use ascii, while the other text columns take the utf8 table default.
        // Secondary indexes on tid and sort are declared inline.
        dao.exec("CREATE TABLE " + table + " (\n"
                + "        `t0` varchar(128) NOT NULL,\n"
                + "        `id` char(10) character set ascii NOT NULL,\n"
                + "        `tid` char(10) character set ascii NOT NULL,\n"
                + "        `frame` varchar(255) character set ascii NOT NULL,\n"
                + "        `isc` bit(1) NOT NULL default 0,\n"
                + "        `sort` int(11) unsigned NOT NULL default '100',\n"
                + "        `dt1` datetime NOT NULL default '1900-01-01 00:00:27',\n"
                + "        `dt2` datetime NOT NULL default '1900-01-01 00:00:27',\n"
                + "        `hits` int(11) unsigned NOT NULL default '0',\n"
                + "        `owner` char(10) character set ascii NOT NULL default '0',\n"
                + "        `t1` varchar(128) default NULL,\n"
                + "        `t2` varchar(128) default NULL,\n"
                + "        `t3` varchar(128) default NULL,\n"
                + "        `t4` varchar(128) default NULL,\n"
                + "        `t5` varchar(128) default NULL,\n"
                + "        `t6` varchar(128) default NULL,\n"
                + "        `t7` varchar(128) default NULL,\n"
                + "        `t8` varchar(128) default NULL,\n"
                + "        `t9` varchar(128) default NULL,\n"
                + "        `t10` varchar(128) default NULL,\n"
                + "        `t11` varchar(128) default NULL,\n"
                + "        `t12` varchar(128) default NULL,\n"
                + "        `t13` varchar(128) default NULL,\n"
                + "        `t14` varchar(128) default NULL,\n"
                + "        `t15` mediumtext,\n"
                + "        PRIMARY KEY (`id`),\n"
                + "        KEY `tid` (`tid`),\n"
                + "        KEY `sort` (`sort`)\n"
                + "        ) ENGINE=MyISAM DEFAULT CHARSET=utf8");
    }

    @Override
    public String getLikeFilter(String field, String key) {
        // By default MySQL reads a backslash in a string literal as an escape, so the backslash is
        // doubled before quoting. The key a\'b becomes a\\'b here and a\\''b after the base
        // method, which MySQL reads back as a\'b.
        return super.getLikeFilter(field, escapeBackslashes(key));
    }

    @Override
    public String getDTFilter(String dtB, String dtE, String fieldName, int fieldType) {
        return super.getDTFilter(escapeBackslashes(dtB), escapeBackslashes(dtE), fieldName, fieldType);
    }

    /**
     * A null value is passed on as null, so the base methods receive the same null they would have
     * received without this step.
     */
    private static String escapeBackslashes(String value) {
        return value == null ? null : value.replace("\\", "\\\\");
    }
}
