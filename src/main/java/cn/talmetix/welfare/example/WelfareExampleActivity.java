package cn.talmetix.welfare.example;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;

import cn.talmetix.welfare.SuperWelfareBrowser;

/**
 * Example host of the welfare dialog: opens it on start with the url from the intent's "url"
 * extra (or the default), and a button opens it again; the dialog's own close button closes it.
 */
public class WelfareExampleActivity extends Activity {
    public static final String DEFAULT_URL = "https://example.com/";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String extra = getIntent().getStringExtra("url");
        String url = extra != null ? extra : DEFAULT_URL;
        Button open = new Button(this);
        open.setText("Welfare");
        open.setOnClickListener(view -> SuperWelfareBrowser.show(this, url));
        setContentView(open);
        SuperWelfareBrowser.show(this, url);
    }

    @Override
    protected void onDestroy() {
        SuperWelfareBrowser.close();
        super.onDestroy();
    }
}
