/*
 * Loads typefaces from app assets once per path and keeps them in a static, synchronized Hashtable
 * for the life of the process, so every caller shares one Typeface per font file.
 */
package com.britevik.tihaishastralite;

import android.content.Context;
import android.graphics.Typeface;

import java.util.Hashtable;

public class FontCache {
    private static Hashtable<String, Typeface> typefaceCache = new Hashtable<>();

    public static Typeface getTypeface(String path, Context context) {
        Typeface typeface = typefaceCache.get(path);
        if (typeface == null) {
            try {
                typeface = Typeface.createFromAsset(context.getAssets(), path);
            }
            catch (Exception e) { return null; }
            typefaceCache.put(path, typeface);
        }
        return typeface;
    }
}
