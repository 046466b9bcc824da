// Stand-in for Play services' Api (no Google Play services app here).
package com.google.android.gms.common.api;

/** Names an API a GoogleApiClient is built for; LocationServices.API is the only one. */
public final class Api {

    public Api() {
    }
}
