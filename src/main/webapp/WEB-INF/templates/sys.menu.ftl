<!DOCTYPE html>
<html><head><meta charset="UTF-8"><title>菜单</title></head>
<body>
<#if SYSTEM_CONFIG??>
<h3>系统配置</h3>
<ul><li><a href="~.jd?~=about@Sys">关于</a></li></ul>
</#if>
<#list menus![] as m>
<h3>${m.get("tit1")}</h3>
<ul>
<#list children[m.get("id")] as c>
<li><a href="${c.get("href")}">${c.get("tit")}</a></li>
</#list>
</ul>
</#list>
</body></html>
