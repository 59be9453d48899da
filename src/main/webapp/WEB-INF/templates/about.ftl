<!DOCTYPE html>
<html><head><meta charset="UTF-8"><title>关于</title></head>
<body>
<h1>关于</h1>
<p>版本: ${jdiy_version}</p>
</body></html>
