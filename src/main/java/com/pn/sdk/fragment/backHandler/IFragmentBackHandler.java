package com.pn.sdk.fragment.backHandler;

/**
 * A fragment that handles the back key itself. Returns true when it has used the key.
 */
public interface IFragmentBackHandler {
    boolean onBackPressed();
}
