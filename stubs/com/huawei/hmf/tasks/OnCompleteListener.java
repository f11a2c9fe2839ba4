// Stand-in for HMS's OnCompleteListener (com.huawei.hmf.tasks); not Huawei's code.
package com.huawei.hmf.tasks;

public interface OnCompleteListener<TResult> {
    void onComplete(Task<TResult> task);
}
