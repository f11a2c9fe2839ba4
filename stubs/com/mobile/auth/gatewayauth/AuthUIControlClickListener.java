// Stand-in for Ali one-tap login's page click listener (com.mobile.auth.gatewayauth); not Alibaba's code.
package com.mobile.auth.gatewayauth;

import android.content.Context;

public interface AuthUIControlClickListener {
    void onClick(String code, Context context, String json);
}
