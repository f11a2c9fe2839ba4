// Stand-in for the plug-in host SDK's payment plug-in base
// (com.renvanex.ymnsdk.feature.plugin.YmnPaymentInterface); not the host's code. The host keeps the
// order's trade_code as the current order id and hands the order to the plug-in's pay.
package com.renvanex.ymnsdk.feature.plugin;

import com.renvanex.ymnsdk.feature.YmnPluginWrapper;

import java.util.Map;

public abstract class YmnPaymentInterface extends YmnPluginWrapper {
    private String orderId;

    public abstract void pay(Map<String, String> order);

    /** The game's pay through the host. */
    public void startPay(Map<String, String> order) {
        orderId = order.get("trade_code");
        pay(order);
    }

    public String getOrderId() {
        return orderId;
    }
}
