// Injected by TMFragmentJsInject after the page has loaded: marks the page and asks for the user.
show('injected', document.title);
call('getTMUserInfo');
