/*
 * Keeps bitmaps keyed by URL behind soft references, so the garbage collector may reclaim them
 * when memory runs low; a reclaimed or never-stored entry reads back as null.
 */
package net.FentaRel.JaskaranSingh;

import android.graphics.Bitmap;

import java.lang.ref.SoftReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class ImageCache {
    private Map<String, SoftReference<Bitmap>> cache = Collections.synchronizedMap(new HashMap<String, SoftReference<Bitmap>>());

    public Bitmap getBitmap(String url) {
        if (!cache.containsKey(url)) {
            return null;
        }

        SoftReference<Bitmap> ref = cache.get(url);
        return ref.get();
    }

    public void putBitmap(String url, Bitmap bitmap) {
        cache.put(url, new SoftReference<>(bitmap));
    }
}
