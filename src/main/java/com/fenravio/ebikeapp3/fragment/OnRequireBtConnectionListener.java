/*
 * Two callbacks that take nothing and return nothing; the host decides whether and how to act on
 * each.
 */
package com.fenravio.ebikeapp3.fragment;

/**
 * Callbacks through which a view asks its host to start or end a connection.
 */
public interface OnRequireBtConnectionListener {
    void onRequireConnect();
    void onRequireDisconnect();
}
