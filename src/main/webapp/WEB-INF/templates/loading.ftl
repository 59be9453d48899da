<!DOCTYPE html>
<html><head><meta charset="UTF-8"><title>JDiy 管理控制台</title></head>
<body>
<h1>JDiy 管理控制台</h1>
<ul>
<li><a href="~.jd?~=menu@Sys&amp;cid=c000000001">内容菜单</a></li>
<li><a href="~.jd?~=menu@Sys&amp;cid=JD_CtrlMM">系统配置</a></li>
<li><a href="~.jd?~=about@Sys">关于</a></li>
</ul>
</body></html>
