// Stand-in for Play Core's task callback (com.google.android.play.core.tasks.OnCompleteListener); not Google's code.
package com.google.android.play.core.tasks;

public interface OnCompleteListener<ResultT> {
    void onComplete(Task<ResultT> task);
}
