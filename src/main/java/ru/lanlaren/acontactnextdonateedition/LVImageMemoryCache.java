/*
 * A size-bounded LRU map from photo id to Bitmap. Each bitmap counts as its row bytes times its
 * height against a limit of a quarter of the VM's maximum heap. The access-ordered LinkedHashMap
 * moves entries to the end on get and put, so checkSize evicts from the front, least recently used
 * first, until the total is back under the limit. put keeps the size total up to date
 * incrementally, and clear resets it.
 */
package ru.lanlaren.acontactnextdonateedition;

import android.graphics.Bitmap;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class LVImageMemoryCache {
    private static final String TAG = "MemoryCache";
    private Map<Long, Bitmap> cache = Collections.synchronizedMap(
            new LinkedHashMap<Long, Bitmap>(10, 1.5f, true)); // Last argument true for LRU ordering
    private long size = 0;
    /**
     * This starting value is overwritten by the constructor.
     */
    private long limit = 104857600L;
    
    public LVImageMemoryCache()
    {
        // For example, a 256 MB maximum heap gives a 64 MB limit.
        setLimit(Runtime.getRuntime().maxMemory() / 4);
    }
    
    public void setLimit(long new_limit)
    {
        limit = new_limit;
    }
    
    public boolean containsId(Long id){
        return cache.containsKey(id);
    }
    
    public Bitmap get(Long id)
    {
    	Bitmap bitmap = null;
        try
        {
            if(!cache.containsKey(id))
                return null;
            bitmap = cache.get(id);
        }
        catch (NullPointerException ex)
        {
        	ex.printStackTrace();
        }
        
        return bitmap;
    }
    
    /**
     * Subtracts the old entry's size before replacing it, so size stays the sum of the stored
     * bitmaps. A null bitmap counts as zero.
     */
    public void put(Long id, Bitmap bitmap)
    {
        try
        {
            if(cache.containsKey(id))
                size -= getSizeInBytes(cache.get(id));
            cache.put(id, bitmap);
            size += getSizeInBytes(bitmap);
            checkSize();
        }
        catch(Throwable th)
        {
            th.printStackTrace();
        }
    }
    
    /**
     * If the newest bitmap alone exceeds the limit, every older entry is evicted first, and then
     * the newest one as well.
     */
    private void checkSize() 
    {
        if(size > limit)
        {
            Iterator<Map.Entry<Long, Bitmap>> iter = cache.entrySet().iterator(); //least recently accessed item will be the first one iterated  
            while(iter.hasNext())
            {
                Map.Entry<Long, Bitmap> entry = iter.next();
                size -= getSizeInBytes(entry.getValue());
                iter.remove();
                if(size <= limit)
                    break;
            }
        }
    }

    public void clear() 
    {
        try
        {
            cache.clear();
            size = 0;
        }
        catch(NullPointerException ex){
            ex.printStackTrace();
        }

    }
    
    /**
     * For example, a 96x96 ARGB_8888 bitmap has 384 row bytes, giving 384 × 96 = 36864 bytes.
     */
    long getSizeInBytes(Bitmap bitmap) 
    {
        if(bitmap == null)
            return 0;
        return bitmap.getRowBytes() * bitmap.getHeight();
    }
}
