/*
 * Stand-in for the support library's LruCache (com.android.support is not served), which
 * android-maps-utils 0.4.3's clustering uses: the same cache from androidx.collection.
 */
package android.support.v4.util;

public class LruCache<K, V> extends androidx.collection.LruCache<K, V> {
    public LruCache(int maxSize) {
        super(maxSize);
    }
}
