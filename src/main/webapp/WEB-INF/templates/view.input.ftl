<!DOCTYPE html>
<html><head><meta charset="UTF-8"><title>${uiTit}</title></head>
<body>
<h1>${uiTit}</h1>
<form method="post" enctype="multipart/form-data">
<table>
<#if tidTree??>
<tr><th>${PS.get("tid").name}</th><td><select name="tid">${tidTree?replace('value="' + DATA.get("tid") + '">', 'value="' + DATA.get("tid") + '" selected>')?no_esc}</select></td></tr>
</#if>
<#list columns as col>
<#assign fd = col.field>
<tr><th>${col.name}</th><td>
<#if fd == "t15" && channel??>
<#list channel as ch>
<fieldset><legend>${ch.get("tit")}</legend>
<#list menuMap[ch.get("id")] as m1>
<label><input type="checkbox" name="t15" value="${m1.get("id")}"<#if DATA.get("t15")?contains("'" + m1.get("id") + "'")> checked</#if>> ${m1.get("tit")}</label><br>
<#list menuMap[m1.get("id")] as m2>
&nbsp;&nbsp;<label><input type="checkbox" name="t15" value="${m2.get("id")}"<#if DATA.get("t15")?contains("'" + m2.get("id") + "'")> checked</#if>> ${m2.get("tit")}</label><br>
</#list>
</#list>
</fieldset>
</#list>
<#elseif col.type == "file">
<input type="file" name="${fd}">
<#list filesMap[fd]![] as f><br><a href="${f.url}">${f.name}</a></#list>
<#elseif col.type == "textarea">
<textarea name="${fd}">${DATA.get(fd)}</textarea>
<#else>
<input type="text" name="${fd}" value="${DATA.get(fd)}">
</#if>
</td></tr>
</#list>
</table>
<input type="hidden" name="isc" value="${isc!""}">
<input type="hidden" name="prm" value="${prm}">
<input type="hidden" name="secTable" value="${secTable}">
<input type="hidden" name="secPk" value="${secPk}">
<input type="hidden" name="secId" value="${secId}">
<input type="hidden" name="secRef" value="${secRef}">
<input type="hidden" name="secSign" value="${secSign}">
<input type="hidden" name="secPx" value="${secPx}">
</form>
<p><a href="${backUrl}">返回</a> <a href="${loginPath}">控制台</a></p>
</body></html>
