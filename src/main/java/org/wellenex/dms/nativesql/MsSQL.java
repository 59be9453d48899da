/*
 * Builds the SQL Server forms of the two dialect operations: re-prefixing the frame column of a
 * subtree, and creating the content table. Creating the table runs two statements in order,
 * because the ALTER that adds defaults and the primary key refers to columns the CREATE has just
 * made.
 */
package org.wellenex.dms.nativesql;

import org.wellenex.core.Dao;

class MsSQL extends Nativesql {

    @Override
    public String getUpFrameSql(String table, String tid, String oldFrame, String newFrame) {
        // RIGHT(frame, LEN(frame)-n) keeps everything after the first n characters, and '+' puts
        // newFrame in front. For a frame of length 9 and an oldFrame of length 4, it keeps the
        // last 5 characters. The WHERE picks rows whose frame starts with oldFrame, then tid, then
        // a dot.
        return "UPDATE " + table + " SET frame='" + newFrame + "' + RIGHT(frame,LEN(frame)-" + oldFrame.length() + ")"
                + " WHERE frame LIKE '" + oldFrame + tid + ".%'";
    }

    @Override
    public void createTable(Dao dao, String table) {
        // No column gets a default here. Inserts that leave out isc, sort, dt1, dt2, hits or owner
        // depend on the ALTER below having run.
        dao.exec("CREATE TABLE [" + table + "] (\n"
                + "\t[t0] [nvarchar] (128) COLLATE Chinese_PRC_CI_AS NOT NULL ,\n"
                + "\t[id] [char] (10) COLLATE Chinese_PRC_CI_AS NOT NULL ,\n"
                + "\t[tid] [char] (10) COLLATE Chinese_PRC_CI_AS NOT NULL ,\n"
                + "\t[frame] [varchar] (255) COLLATE Chinese_PRC_CI_AS NOT NULL ,\n"
                + "\t[isc] [bit] NOT NULL ,\n"
                + "\t[sort] [int] NOT NULL ,\n"
                + "\t[dt1] [datetime] NOT NULL ,\n"
                + "\t[dt2] [datetime] NOT NULL ,\n"
                + "\t[hits] [int] NOT NULL ,\n"
                + "\t[owner] [char] (10) COLLATE Chinese_PRC_CI_AS NOT NULL ,\n"
                + "\t[t1] [nvarchar] (128) COLLATE Chinese_PRC_CI_AS NULL ,\n"
                + "\t[t2] [nvarchar] (128) COLLATE Chinese_PRC_CI_AS NULL ,\n"
                + "\t[t3] [nvarchar] (128) COLLATE Chinese_PRC_CI_AS NULL ,\n"
                + "\t[t4] [nvarchar] (128) COLLATE Chinese_PRC_CI_AS NULL ,\n"
                + "\t[t5] [nvarchar] (128) COLLATE Chinese_PRC_CI_AS NULL ,\n"
                + "\t[t6] [nvarchar] (128) COLLATE Chinese_PRC_CI_AS NULL ,\n"
                + "\t[t7] [nvarchar] (128) COLLATE Chinese_PRC_CI_AS NULL ,\n"
                + "\t[t8] [nvarchar] (128) COLLATE Chinese_PRC_CI_AS NULL ,\n"
                + "\t[t9] [nvarchar] (128) COLLATE Chinese_PRC_CI_AS NULL ,\n"
                + "\t[t10] [nvarchar] (128) COLLATE Chinese_PRC_CI_AS NULL ,\n"
                + "\t[t11] [nvarchar] (128) COLLATE Chinese_PRC_CI_AS NULL ,\n"
                + "\t[t12] [nvarchar] (128) COLLATE Chinese_PRC_CI_AS NULL ,\n"
                + "\t[t13] [nvarchar] (128) COLLATE Chinese_PRC_CI_AS NULL ,\n"
                + "\t[t14] [nvarchar] (128) COLLATE Chinese_PRC_CI_AS NULL ,\n"
                + "\t[t15] [ntext] COLLATE Chinese_PRC_CI_AS NULL \n"
                + ") ON [PRIMARY] TEXTIMAGE_ON [PRIMARY]\n");
        // Constraint names are built from the table name, so each table gets its own set. For
        // example, table news yields DF_news_sort and PK_news. The primary key on id is clustered.
        dao.exec("ALTER TABLE " + table + " ADD \n"
                + "\tCONSTRAINT [DF_" + table + "_isc] DEFAULT (0) FOR [isc],\n"
                + "\tCONSTRAINT [DF_" + table + "_sort] DEFAULT (100) FOR [sort],\n"
                + "\tCONSTRAINT [DF_" + table + "_dt1] DEFAULT ('1970-1-1 0:0:27') FOR [dt1],\n"
                + "\tCONSTRAINT [DF_" + table + "_dt2] DEFAULT ('1970-1-1 0:0:27') FOR [dt2],\n"
                + "\tCONSTRAINT [DF_" + table + "_hits] DEFAULT (0) FOR [hits],\n"
                + "\tCONSTRAINT [DF_" + table + "_owner] DEFAULT (0) FOR [owner],\n"
                + "\tCONSTRAINT [PK_" + table + "] PRIMARY KEY  CLUSTERED \n"
                + "\t(\n"
                + "\t\t[id]\n"
                + "\t)  ON [PRIMARY] \n");
    }
}
