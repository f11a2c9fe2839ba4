/*
 * Looks through a fragment manager's fragments from the end of the list and stops at the first
 * visible one. The result is whether that fragment used the back key. There is one entry point for
 * an activity's fragments and one for a fragment's child fragments.
 */
package com.pn.sdk.fragment.backHandler;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import java.util.List;

/**
 * Hands the back key to the topmost visible fragment, if it handles the key (IFragmentBackHandler).
 */
public class PnBackHandlerHelper {

    public static boolean handleBackPress(FragmentActivity activity) {
        return handleBackPress(activity.getSupportFragmentManager());
    }

    public static boolean handleBackPress(Fragment fragment) {
        return handleBackPress(fragment.getChildFragmentManager());
    }

    private static boolean handleBackPress(FragmentManager fragmentManager) {
        List<Fragment> fragments = fragmentManager.getFragments();
        // The end of the list is taken as the top.
        for (int i = fragments.size() - 1; i >= 0; i--) {
            Fragment fragment = fragments.get(i);
            if (fragment.isVisible()) {
                // Only the first visible fragment is asked. A visible fragment that does not
                // implement the interface ends the search with false, so the fragments below it
                // never get the key.
                return fragment instanceof IFragmentBackHandler && ((IFragmentBackHandler) fragment).onBackPressed();
            }
        }
        // Also false for an empty list or when nothing is visible.
        return false;
    }
}
