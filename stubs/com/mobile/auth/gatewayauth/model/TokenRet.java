// Stand-in for Ali one-tap login's token result (com.mobile.auth.gatewayauth.model); not Alibaba's code.
// Its JSON: {"code": ..., "msg": ..., "token": ...}.
package com.mobile.auth.gatewayauth.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Only code, msg and token are kept; the Ali class also carries fields such as vendorName and
 * requestId.
 */
public class TokenRet {
    private final String code;
    private final String msg;
    private final String token;

    public TokenRet(String code, String msg, String token) {
        this.code = code;
        this.msg = msg;
        this.token = token;
    }

    public static TokenRet fromJson(String json) throws JSONException {
        JSONObject o = new JSONObject(json);
        return new TokenRet(o.optString("code"), o.optString("msg"), o.optString("token", null));
    }

    public String toJsonString() {
        JSONObject o = new JSONObject();
        try {
            o.put("code", code).put("msg", msg).put("token", token);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return o.toString();
    }

    public String getCode() {
        return code;
    }

    public String getToken() {
        return token;
    }
}
