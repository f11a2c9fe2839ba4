// Stand-in for Facebook's ProfileTracker (com.facebook); not Facebook's code. The callers only declare one.
package com.facebook;

public abstract class ProfileTracker {
}
