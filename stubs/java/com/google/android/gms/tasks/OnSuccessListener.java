/* Stand-in for Google Play services' OnSuccessListener (not served on Maven Central). */
package com.google.android.gms.tasks;

public interface OnSuccessListener<T> {
    void onSuccess(T result);
}
