package com.renvanex.ymnsdk.googleplay.example;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;

import com.renvanex.ymnsdk.feature.plugin.YmnPaymentInterface;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Example host of the Google Play plug-in: loads GooglePlayInterface by name as the host SDK does
 * and initialises it with this Activity; its buttons pay for an in-app product, ask for the
 * products' prices (googleplay_get_products) and consume the purchases replayed at init
 * (consumeAsync). What the plug-in sends back is in plugin.results.
 */
public class PluginExampleActivity extends Activity {
    public static final String PLUGIN = "com.renvanex.ymnsdk.googleplay.GooglePlayInterface";
    public static final String SKU = "coins_100";

    public YmnPaymentInterface plugin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            plugin = (YmnPaymentInterface) Class.forName(PLUGIN).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        plugin.onInit(this);

        LinearLayout buttons = new LinearLayout(this);
        buttons.setOrientation(LinearLayout.VERTICAL);
        addButton(buttons, "Pay", () -> plugin.startPay(order(SKU, "1", "order-" + System.currentTimeMillis())));
        addButton(buttons, "Products", () -> plugin.callFunction("googleplay_get_products", "[\"" + SKU + "\"]", "inapp"));
        addButton(buttons, "Consume", () -> plugin.callFunction("consumeAsync"));
        setContentView(buttons);
    }

    /** A game's order: the sku and fee type (2 = subscription) go in its client_callback. */
    public static Map<String, String> order(String sku, String feeType, String tradeCode) {
        Map<String, String> order = new HashMap<>();
        order.put("trade_code", tradeCode);
        order.put("role_id", "role-1");
        try {
            order.put("client_callback", new JSONObject().put("sku", sku).put("feeType", feeType).toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return order;
    }

    @Override
    protected void onDestroy() {
        plugin.onDestroy();
        super.onDestroy();
    }

    private void addButton(LinearLayout parent, String text, Runnable action) {
        Button button = new Button(this);
        button.setText(text);
        button.setOnClickListener(view -> action.run());
        parent.addView(button);
    }
}
