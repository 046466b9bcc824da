// Stand-in for Play services' OnFailureListener (no Google Play services app here).
package com.google.android.gms.tasks;

public interface OnFailureListener {

    void onFailure(Exception e);
}
