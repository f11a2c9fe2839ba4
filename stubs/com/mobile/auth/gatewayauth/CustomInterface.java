// Stand-in for Ali one-tap login's custom view click (com.mobile.auth.gatewayauth); not Alibaba's code.
package com.mobile.auth.gatewayauth;

import android.content.Context;

public interface CustomInterface {
    void onClick(Context context);
}
