<!DOCTYPE html>
<html><head><meta charset="UTF-8"><title>JDiy 管理登录</title></head>
<body>
<h1>JDiy 管理登录</h1>
<form id="login" method="post" action="~.jd?~=managementLogin@Public">
<p><label>账号 <input type="text" id="uid" name="uid"></label></p>
<p><label>密码 <input type="password" id="pwd" name="pwd"></label></p>
<p><label>验证码 <input type="text" id="yzm" name="yzm" size="4"></label>
<img id="yzmImg" src="~.jd?~=yzm@Public" alt="验证码" title="看不清，换一张" onclick="changeYzm()"></p>
<p id="err"></p>
<p><button type="submit">登录</button></p>
</form>
<script>
var errs = {yzmWrong: '验证码错误', accountWrong: '账号或密码错误', accountDisabled: '此账号不能在此登录'};
function showErr(code) { document.getElementById('err').textContent = errs[code]; }
function changeYzm() { document.getElementById('yzmImg').src = '~.jd?~=yzm@Public&_=' + Date.now(); }
function JSer(sel) { return {select: function() { document.querySelector(sel).select(); }}; }
JSer.url = function(u) { return {go: function() { location.href = u; }}; };
document.getElementById('login').onsubmit = function(e) {
	e.preventDefault();
	fetch(this.action, {method: 'POST', body: new URLSearchParams(new FormData(this))})
		.then(function(r) { return r.text(); })
		.then(function(js) { new Function(js)(); });
};
</script>
</body></html>
