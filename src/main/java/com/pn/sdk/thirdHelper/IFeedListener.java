package com.pn.sdk.thirdHelper;

/**
 * Outcome of a share: null on success, "cancel" or "error" otherwise.
 */
public interface IFeedListener {
    void onError(String error);
}
