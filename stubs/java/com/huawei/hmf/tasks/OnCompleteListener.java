/* Stand-in for Huawei's task listener (HMS is not served on Maven Central). */
package com.huawei.hmf.tasks;

public interface OnCompleteListener<T> {
    void onComplete(Task<T> task);
}
