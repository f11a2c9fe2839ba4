// Stand-in for WeChat OpenSDK's command types (com.tencent.mm.opensdk.constants); not Tencent's code.
package com.tencent.mm.opensdk.constants;

public interface ConstantsAPI {
    int COMMAND_SENDAUTH = 1;
    int COMMAND_PAY_BY_WX = 2;
}
