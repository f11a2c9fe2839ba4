/*
 * The script every SDK page shares: the bridge to JsApi, the SDK's config and the operator's server.
 * To Java: PnSDKNative.Method(JSON.stringify({method, promiseId, ...fields})).
 * Back: JsApi evaluates PnSDK.resolvePromise({promiseId, result, error}).
 */
var pn = (function () {
    var waiting = {};
    var next = 0;

    // The shown pages lie over the game: the SDK dialogs' background and text (res/values/pn_sdk.xml
    // dialog_bg #F2FFFFFF, pn_dialog_text #FF222222).
    document.documentElement.style.cssText = 'background: #fffffff2; color: #222222';

    window.PnSDK = {
        resolvePromise: function (data) {
            var resolve = waiting[data.promiseId];
            delete waiting[data.promiseId];
            if (resolve) {
                resolve(data.result === undefined ? null : data.result);
            }
        }
    };

    // JSON text that JsApi hands back as a string ("{}", a file's content) is parsed here.
    function parse(value) {
        if (typeof value !== 'string') {
            return value;
        }
        try {
            return JSON.parse(value);
        } catch (e) {
            return value;
        }
    }

    // Fire and forget.
    function call(method, fields) {
        var message = Object.assign({method: method}, fields);
        window.PnSDKNative.Method(JSON.stringify(message));
    }

    // Resolves with the method's result, or null when Java answers without one.
    function ask(method, fields) {
        return new Promise(function (resolve) {
            var promiseId = 'p' + (++next);
            waiting[promiseId] = resolve;
            call(method, Object.assign({promiseId: promiseId}, fields));
        });
    }

    var pn = {
        call: call,
        ask: ask,
        languages: ['en', 'tw', 'zh'],

        pageData: function () {
            return ask('pageData', {}).then(function (data) {
                return parse(data) || {};
            });
        },

        // An asset file, path without its extension, e.g. ('pnsdk/config', 'json').
        readJson: function (path, ext) {
            return ask('readFile', {path: path, ext: ext}).then(parse);
        },

        config: function () {
            return pn.readJson('pnsdk/config', 'json');
        },

        // persistence true: the SDK's saved values; false: its memory cache.
        get: function (key, persistence) {
            return ask('get', {key: key, defaultvalue: null, persistence: persistence});
        },

        save: function (key, value, persistence) {
            call('save', {key: key, value: value, persistence: persistence});
        },

        // POSTs the fields to the operator's server and resolves with its JSON answer.
        server: function (path, fields) {
            return pn.config().then(function (config) {
                return fetch(config.server + path, {method: 'POST', body: new URLSearchParams(fields)});
            }).then(function (response) {
                return response.json();
            });
        },

        // The server's sign-in; every sign-in ends the same way.
        signIn: function (fields) {
            return ask('params', {}).then(function (params) {
                fields.guid = params.guid;
                return pn.server('/v1/signin', fields);
            }).then(function (answer) {
                if (answer.code !== 0) {
                    call('androidToast', {msg: answer.msg});
                    return false;
                }
                pn.save('jwt', answer.jwt, true);
                pn.save('privateSigned', 'true', false);
                call('notify', {notice: 'PnSDKPassportNotification'});
                call('close', {});
                return true;
            });
        },

        // The sms and email pages: the server sends a code to the phone or address, the user types it.
        codeSignIn: function (provider) {
            var to = document.getElementById('to');
            var code = document.getElementById('code');
            var message = document.getElementById('message');
            document.getElementById('send').onclick = pn.run(function () {
                return pn.server('/v1/code', {provider: provider, to: to.value}).then(function (answer) {
                    message.textContent = answer.msg;
                });
            });
            document.getElementById('signin').onclick = pn.run(function () {
                return pn.signIn({provider: provider, openid: to.value, code: code.value});
            });
            document.getElementById('back').onclick = function () {
                call('homepage', {});
            };
        },

        // alive and antiaddiction: the account's status from the server, and its notice when play must stop.
        antiAddiction: function (path) {
            return pn.get('privateSigned', false).then(function (signed) {
                if (signed !== 'true') {
                    return null;
                }
                return Promise.all([pn.get('jwt', true), pn.config()]).then(function (values) {
                    var jwt = values[0];
                    var server = values[1].server;
                    return pn.server(path, {jwt: jwt}).then(function (answer) {
                        if (answer.code !== 0) {
                            return;
                        }
                        pn.save('privateAntiAStatus', answer.status, false);
                        if (answer.status === 'restricted') {
                            call('open', {url: server + '/v1/notice?disable_fcm_dialog=1&jwt=' + jwt, target: '302'});
                        }
                    });
                });
            });
        },

        // Runs a page's work; a failure goes to the SDK's log.
        run: function (work) {
            return function () {
                return Promise.resolve().then(work).catch(function (e) {
                    call('log', {msg: 'page ' + location.pathname + ': ' + e});
                });
            };
        }
    };
    return pn;
})();
