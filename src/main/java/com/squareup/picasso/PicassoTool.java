/*
 * Empties a Picasso instance's memory cache, reached through the cache field from inside Picasso's
 * package.
 */
package com.squareup.picasso;

/**
 * The app's helper in Picasso's package: Picasso 2.5.2 keeps its memory cache in a
 * package-private field and offers no public way to empty it.
 */
public final class PicassoTool {

    private PicassoTool() {
    }

    public static void clearCache(Picasso picasso) {
        picasso.cache.clear();
    }
}
