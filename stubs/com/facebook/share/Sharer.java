// Stand-in for Facebook's Sharer (com.facebook.share); not Facebook's code.
package com.facebook.share;

public interface Sharer {
    /** A share that went through. */
    class Result {
    }
}
