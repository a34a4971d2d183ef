/*
 * Page side of the Fusion bridge, injected by the app while a page loads.
 *
 * Page to native: Fusion.invoke(module, method, arg..., callback) or, once the module list is
 * loaded, Fusion.<module>.<method>(arg..., callback) (also window.<module> when that name is free).
 * The call goes out as prompt(JSON.stringify({module, method, arguments})); a function argument is
 * sent as a number and kept here until native answers through Fusion.callbackJS(number, [data]).
 * The prompt returns the method's result as text (parsed when it is JSON).
 *
 * Native to page: Fusion.invokeJSMethod(module, method, [args]) runs the handler registered with
 * Fusion.register(module, method, handler); an argument "__${id}__" stands for a native callback,
 * answered through a fusion://callbackNative frame.
 */
(function () {
    if (window.Fusion && window.Fusion.__bridgeReady) {
        return;
    }
    var Fusion = window.Fusion || {};
    var callbacks = {};
    var handlers = {};
    var nextCallbackId = 0;

    function encodeArgs(args) {
        var encoded = [];
        for (var i = 0; i < args.length; i++) {
            var arg = args[i];
            if (typeof arg === 'function') {
                nextCallbackId += 1;
                callbacks[nextCallbackId] = arg;
                encoded.push(nextCallbackId);
            } else {
                encoded.push(arg === undefined ? null : arg);
            }
        }
        return encoded;
    }

    function parseResult(text) {
        if (text === null || text === undefined || text === '') {
            return text;
        }
        try {
            return JSON.parse(text);
        } catch (e) {
            return text;
        }
    }

    function invoke(module, method) {
        var args = Array.prototype.slice.call(arguments, 2);
        var message = {module: module, method: method, arguments: encodeArgs(args)};
        return parseResult(window.prompt(JSON.stringify(message)));
    }

    function callbackNative(callbackId, data) {
        var url = 'fusion://callbackNative?callbackId=' + encodeURIComponent(callbackId)
            + '&arguments=' + encodeURIComponent(JSON.stringify(data))
            + '&origin=' + encodeURIComponent(window.location.host);
        var frame = document.createElement('iframe');
        frame.style.display = 'none';
        frame.src = url;
        (document.body || document.documentElement).appendChild(frame);
        setTimeout(function () {
            if (frame.parentNode) {
                frame.parentNode.removeChild(frame);
            }
        }, 0);
    }

    function loadModules() {
        var list = parseResult(window.prompt(JSON.stringify({fusion: 'loadJSModules'})));
        if (!list || !list.length) {
            return;
        }
        list.forEach(function (item) {
            var name = item.module;
            var target = Fusion[name] || {};
            (item.methods || []).forEach(function (method) {
                target[method] = function () {
                    return invoke.apply(null, [name, method].concat(Array.prototype.slice.call(arguments)));
                };
            });
            Fusion[name] = target;
            if (window[name] === undefined) {
                window[name] = target;
            }
        });
    }

    Fusion.invoke = invoke;

    Fusion.callbackJS = function (callbackId, data) {
        var callback = callbacks[callbackId];
        if (typeof callback === 'function') {
            callback.apply(null, data || []);
        }
    };

    Fusion.register = function (module, method, handler) {
        handlers[module + '.' + method] = handler;
    };

    Fusion.invokeJSMethod = function (module, method, args) {
        var handler = handlers[module + '.' + method];
        if (typeof handler !== 'function') {
            return;
        }
        var values = (args || []).map(function (arg) {
            var match = typeof arg === 'string' && /^__\$\{(.+)\}__$/.exec(arg);
            if (!match) {
                return arg;
            }
            return function () {
                callbackNative(match[1], Array.prototype.slice.call(arguments));
            };
        });
        handler.apply(null, values);
    };

    Fusion.__bridgeReady = true;
    window.Fusion = Fusion;
    loadModules();
    if (typeof window.onFusionReady === 'function') {
        window.onFusionReady(Fusion);
    }
})();
