// Stand-in for Facebook's share dialog (com.facebook.share.widget); not Facebook's code.
// The dialog (ACTION_SHARE, the content in its extras) is the user's side: RESULT_OK shares;
// CallbackManagerImpl.EXTRA_ERROR fails; anything else is a cancel.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;

public class ShareDialog {
    public static final String ACTION_SHARE = "com.facebook.SHARE";
    public static final String EXTRA_MODE = "mode";

    /**
     * This stub has only AUTOMATIC; Facebook's dialog also offers NATIVE, WEB and FEED.
     */
    public enum Mode {
        AUTOMATIC
    }

    private final Activity activity;

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    /**
     * Any other CallbackManager fails here with a ClassCastException; Facebook's dialog throws a
     * FacebookException instead.
     */
    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<Sharer.Result> callback) {
        ((CallbackManagerImpl) callbackManager).registerCallback(
                CallbackManagerImpl.RequestCodeOffset.Share.toRequestCode(),
                new CallbackManagerImpl.Callback() {
                    @Override
                    public void onActivityResult(int resultCode, Intent data) {
                        String error = data == null ? null : data.getStringExtra(CallbackManagerImpl.EXTRA_ERROR);
                        if (error != null) {
                            callback.onError(new FacebookException(error));
                        } else if (resultCode == Activity.RESULT_OK) {
                            callback.onSuccess(new Sharer.Result());
                        } else {
                            callback.onCancel();
                        }
                    }
                });
    }

    public void show(ShareContent content, Mode mode) {
        Intent intent = new Intent(ACTION_SHARE).putExtras(content.getExtras()).putExtra(EXTRA_MODE, mode.name());
        activity.startActivityForResult(intent, CallbackManagerImpl.RequestCodeOffset.Share.toRequestCode());
    }
}
