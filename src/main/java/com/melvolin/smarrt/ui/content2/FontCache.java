package com.melvolin.smarrt.ui.content2;

import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.util.SparseArray;

/**
 * Typefaces by index, each made once. The app ships no font files, so the indices name the
 * platform's font families.
 */
public class FontCache {

    private static final String[] families = {
            "sans-serif", "sans-serif-light", "sans-serif-thin", "sans-serif-condensed",
            "serif", "monospace", "sans-serif-medium"
    };

    private static final SparseArray<Typeface> typefaces = new SparseArray<>();

    public static Typeface getTypeface(AssetManager assets, int index) {
        Typeface typeface = typefaces.get(index);
        if (typeface == null) {
            typeface = Typeface.create(families[index], Typeface.NORMAL);
            typefaces.put(index, typeface);
        }
        return typeface;
    }
}
