package com.pn.sdk.fragment;

/**
 * The wait page (wait.html) shown over the current page while a payment or sign-in runs. JsApi's
 * wait with seconds 0 removes it by this class; back on it asks whether to leave the game.
 */
public class PnWaitFragment extends BaseFragment {
}
