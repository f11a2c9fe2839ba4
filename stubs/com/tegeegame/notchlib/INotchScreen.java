// Stand-in for the notch library's types (com.tegeegame.notchlib.INotchScreen); not the library's code.
package com.tegeegame.notchlib;

import android.graphics.Rect;

import java.util.ArrayList;
import java.util.List;

public interface INotchScreen {

    interface NotchScreenCallback {
        void onResult(NotchScreenInfo notchScreenInfo);
    }

    class NotchScreenInfo {
        public boolean hasNotch;
        /** The notch areas in window coordinates; empty when there is no notch. */
        public List<Rect> notchRects = new ArrayList<>();
    }
}
