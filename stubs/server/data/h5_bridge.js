// Served with every H5 page: calls the app through window.android.postMessage({fcName, data})
// and shows on the page (document.body.innerText, one line each) what the app answers.
function call(fcName, data) {
    window.android.postMessage(JSON.stringify({fcName: fcName, data: data}));
}
function show(name, value) {
    document.body.innerText += name + '=' + (value === undefined ? '' : value) + '\n';
}
['getTMUserInfo', 'getTMToken', 'checkTMLogin', 'getTMLocationInfo', 'getHeadInfo', 'getHomePageLevel',
    'goToQRcode', 'goToLogin', 'goToShare', 'gotoWXMiniProgram', 'uploadFile', 'getTMUser', 'getTitleBarParam',
    'getLocation', 'nativeLogin', 'nativeLogout', 'nativeBack'].forEach(function (name) {
    window[name + 'Callback'] = function (value) { show(name, value); };
});
function onNotice(user) { show('notice', user); }
// what a user taps on the page
function login() { call('goToLogin'); }
function user() { call('getTMUserInfo'); }
function token() { call('getTMToken'); }
function scan() { call('goToQRcode'); }
function level(n) { call('changePageLevel', {level: n}); }
function share(type) { call('goToShare', {title: document.title, content: 'from ' + document.title, url: location.href, thumbna: '', type: type}); }
function openNative(src, paramStr) { call('goToNativeComponents', {androidInfo: {src: src, 'native': true, paramStr: paramStr}}); }
function openPage(src, paramStr) { call('goToNativeComponents', {androidInfo: {src: src, 'native': false, paramStr: paramStr}}); }
function upload(type, maxCount) { call('uploadFile', {type: type, maxCount: maxCount}); }
