package kr.co.syvatro.wirecam.util;

import android.graphics.Bitmap;

import java.lang.ref.SoftReference;
import java.util.HashMap;

/**
 * Keyed by image name, with no size limit. Memory is bounded only by the garbage collector
 * clearing soft references.
 */
public class MemoryCache {
    // Bitmap 을 맵에 저장-저장는 string 구조
    private HashMap<String, SoftReference<Bitmap>> cache=new HashMap<String, SoftReference<Bitmap>>();

    // 생성된 BitMap을 리턴해줌 : 파라미터로는 Save된 파일이름를 가지고 있음.
    public Bitmap get(String name) {
        // 값이 들어가있는지 확인하고 들어가있지 않다면 그냥 NULL 값으로 리턴
        if (!cache.containsKey(name))
        {
            return null;
        }

        // 값이 들어가있으면 생성된 BitMap을 리턴함.
        SoftReference<Bitmap> ref = cache.get(name);
        // Can be null even for a present key, once the bitmap has been reclaimed.
        return ref.get();
    }

    // Cache에 Bitmap을 Save : 첫번째 파라미터는 이름 두번째 파라미터는 실제 Bitmap
    public void put(String id, Bitmap bitmap) {
        cache.put(id, new SoftReference<Bitmap>(bitmap));
    }

    public void clear() {
        cache.clear();
    }
}
