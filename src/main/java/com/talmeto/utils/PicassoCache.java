/*
 * Lazily creates one Picasso instance from the first Context passed and returns that same instance
 * on every later call, ignoring any later Context argument.
 */
package com.talmeto.utils;

import android.content.Context;

import com.squareup.picasso.Picasso;

public class PicassoCache {

    private static Picasso picassoInstance = null;

    private PicassoCache(Context context) {
        picassoInstance = Picasso.with(context);
    }

    public static Picasso getPicassoInstance(Context context) {
        if (picassoInstance == null) {
            new PicassoCache(context);
            return picassoInstance;
        }
        return picassoInstance;
    }
}
