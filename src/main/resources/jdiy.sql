-- The console's schema and seed rows, for SQLite:
--   sqlite3 target/jdiy.db < src/main/resources/jdiy.sql
-- jdiy_sys and jdiy_doc are in Nativesql's standard layout; ids are 10 characters.

-- System records: the roles node z0000000s0, its roles (t15 lists the role's menu ids), and
-- the admin users under a role (t0 uid, t1 MD5 of the password).
CREATE TABLE jdiy_sys (
t0  VARCHAR NOT NULL,
id  CHAR PRIMARY KEY ,
tid  CHAR,
frame  VARCHAR NOT NULL,
isc  INTEGER NOT NULL,
sort  INTEGER NOT NULL default 0,
dt1  TIMESTAMP NOT NULL,
dt2  TIMESTAMP NOT NULL,
hits  INTEGER NOT NULL default 0,
owner  CHAR NOT NULL default 0,
t1  TEXT DEFAULT NULL,
t2  TEXT DEFAULT NULL,
t3  TEXT DEFAULT NULL,
t4  TEXT DEFAULT NULL,
t5  TEXT DEFAULT NULL,
t6  TEXT DEFAULT NULL,
t7  TEXT DEFAULT NULL,
t8  TEXT DEFAULT NULL,
t9  TEXT DEFAULT NULL,
t10  TEXT DEFAULT NULL,
t11  TEXT DEFAULT NULL,
t12  TEXT DEFAULT NULL,
t13  TEXT DEFAULT NULL,
t14  TEXT DEFAULT NULL,
t15  MEDIUMTEXT
);

-- Menus: a channel has cid '0000000000'; a top menu has the channel as cid and tid
-- '0000000000'; a child menu has its top menu as tid and opens the view ctrl on table tb from
-- the tree node rid.
CREATE TABLE jdiy_mm (
id  CHAR(10) PRIMARY KEY,
cid  CHAR(10) NOT NULL,
tid  CHAR(10) NOT NULL,
tit  VARCHAR NOT NULL,
sName  VARCHAR NOT NULL default '',
url  VARCHAR NOT NULL default '',
tb  VARCHAR NOT NULL default '',
rid  CHAR(10) NOT NULL default '',
ctrl  VARCHAR NOT NULL default '',
prm  VARCHAR NOT NULL default '',
sort  INTEGER NOT NULL default 100
);

-- Views: tb '0' is a table in the standard layout; prm holds the view's JD_ITEMs.
CREATE TABLE jdiy_vi (
id  VARCHAR PRIMARY KEY,
tb  VARCHAR NOT NULL default '0',
tbpk  VARCHAR NOT NULL default '',
dmpk  INTEGER NOT NULL default 0,
type  VARCHAR NOT NULL,
prm  TEXT NOT NULL
);

-- Content, a tree of documents.
CREATE TABLE jdiy_doc (
t0  VARCHAR NOT NULL,
id  CHAR PRIMARY KEY ,
tid  CHAR,
frame  VARCHAR NOT NULL,
isc  INTEGER NOT NULL,
sort  INTEGER NOT NULL default 0,
dt1  TIMESTAMP NOT NULL,
dt2  TIMESTAMP NOT NULL,
hits  INTEGER NOT NULL default 0,
owner  CHAR NOT NULL default 0,
t1  TEXT DEFAULT NULL,
t2  TEXT DEFAULT NULL,
t3  TEXT DEFAULT NULL,
t4  TEXT DEFAULT NULL,
t5  TEXT DEFAULT NULL,
t6  TEXT DEFAULT NULL,
t7  TEXT DEFAULT NULL,
t8  TEXT DEFAULT NULL,
t9  TEXT DEFAULT NULL,
t10  TEXT DEFAULT NULL,
t11  TEXT DEFAULT NULL,
t12  TEXT DEFAULT NULL,
t13  TEXT DEFAULT NULL,
t14  TEXT DEFAULT NULL,
t15  MEDIUMTEXT
);

-- The admin's password is admin123.
INSERT INTO jdiy_sys (t0, id, tid, frame, isc, sort, dt1, dt2, t1, t15) VALUES
('角色', 'z0000000s0', '0000000000', '', 1, 100, '2026-01-01 00:00:00', '2026-01-01 00:00:00', NULL, NULL),
('编辑', 'r000000001', 'z0000000s0', 'z0000000s0.', 1, 100, '2026-01-01 00:00:00', '2026-01-01 00:00:00', NULL, '''m000000001'',''m000000002'''),
('admin', 'u000000001', 'r000000001', 'z0000000s0.r000000001.', 0, 100, '2026-01-01 00:00:00', '2026-01-01 00:00:00', '0192023a7bbd73250516f069df18b500', NULL);

INSERT INTO jdiy_mm (id, cid, tid, tit, sName, tb, rid, ctrl, sort) VALUES
('c000000001', '0000000000', '0000000000', '内容', '', '', '', '', 1),
('m000000001', 'c000000001', '0000000000', '文档', '', '', '', '', 1),
('m000000002', 'c000000001', 'm000000001', '文档录入', '修改文档', 'jdiy_doc', 'n000000000', 'v000000001', 1),
('m000000003', 'c000000001', '0000000000', '系统', '', '', '', '', 2),
('m000000004', 'c000000001', 'm000000003', '角色管理', '', 'jdiy_sys', 'z0000000s0', 'SYSROLESIN', 1);

INSERT INTO jdiy_vi (id, tb, tbpk, dmpk, type, prm) VALUES
('v000000001', '0', '', 0, 'input1', '<JD_INPUT>
<JD_ITEM><JD_field>tid</JD_field><JD_name>上级节点</JD_name><JD_depth>0</JD_depth></JD_ITEM>
<JD_ITEM><JD_field>sort</JD_field><JD_name>排序索引</JD_name><JD_value>100</JD_value></JD_ITEM>
<JD_ITEM><JD_field>t0</JD_field><JD_name>标题</JD_name><JD_type>text</JD_type><JD_value>新文档</JD_value></JD_ITEM>
<JD_ITEM><JD_field>t1</JD_field><JD_name>摘要</JD_name><JD_type>textarea</JD_type></JD_ITEM>
<JD_ITEM><JD_field>t2</JD_field><JD_name>附件</JD_name><JD_type>file</JD_type><JD_expand>1</JD_expand></JD_ITEM>
<JD_ITEM><JD_field>note</JD_field><JD_name>备注</JD_name><JD_txf>x</JD_txf></JD_ITEM>
</JD_INPUT>'),
('SYSROLESIN', '0', '', 0, 'input1', '<JD_INPUT>
<JD_ITEM><JD_field>t0</JD_field><JD_name>角色名称</JD_name></JD_ITEM>
<JD_ITEM><JD_field>t15</JD_field><JD_name>菜单权限</JD_name><JD_type>checkbox</JD_type></JD_ITEM>
</JD_INPUT>');

INSERT INTO jdiy_doc (t0, id, tid, frame, isc, sort, dt1, dt2, t1) VALUES
('文档', 'n000000000', '0000000000', '', 1, 1, '2026-01-01 00:00:00', '2026-01-01 00:00:00', NULL),
('新闻', 'n000000001', 'n000000000', 'n000000000.', 1, 1, '2026-01-01 00:00:00', '2026-01-01 00:00:00', '新闻栏目'),
('帮助', 'n000000002', 'n000000000', 'n000000000.', 1, 2, '2026-01-01 00:00:00', '2026-01-01 00:00:00', NULL),
('发布', 'n000000003', 'n000000001', 'n000000000.n000000001.', 0, 1, '2026-01-01 00:00:00', '2026-01-01 00:00:00', '版本发布');
