// Stand-in for Play services' OnSuccessListener (no Google Play services app here).
package com.google.android.gms.tasks;

public interface OnSuccessListener<T> {

    void onSuccess(T result);
}
