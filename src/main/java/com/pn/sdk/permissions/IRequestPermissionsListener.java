package com.pn.sdk.permissions;

/**
 * Outcome of a runtime permission request: every permission granted, or not.
 */
public interface IRequestPermissionsListener {
    void onSuccess();

    void onFailed();
}
