// The toolbox page's script, served from the offline package.
document.getElementById('app').textContent = '站点工具箱（离线包）';
