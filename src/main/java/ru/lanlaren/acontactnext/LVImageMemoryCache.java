/*
 * Holds decoded bitmaps by id in an access-ordered LinkedHashMap and tracks their total byte size.
 * Each put adds the new bitmap's size, then evicts the least recently used entries until the total
 * is within the limit. The constructor sets that limit to a quarter of the maximum heap.
 */
package ru.lanlaren.acontactnext;

import android.graphics.Bitmap;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class LVImageMemoryCache {
    private static final String TAG = "MemoryCache";
    private Map<Long, Bitmap> cache = Collections.synchronizedMap(new LinkedHashMap<Long, Bitmap>(10, 1.5f, true));//Last argument true for LRU ordering
    private long size = 0;//current allocated size
    /**
     * The constructor overwrites this starting value.
     */
    private long limit = 104857600L;//max memory in bytes
    
    public LVImageMemoryCache(){
        //use 25% of available heap size
        setLimit(Runtime.getRuntime().maxMemory()/4);
    }
    
    public void setLimit(long new_limit){
        limit = new_limit;
    }
    
    public boolean containsId(Long id){
    	return cache.containsKey(id);
    }
    
	public Bitmap get(Long id){
	    try{
	        if(!cache.containsKey(id))
	            return null;
	        return cache.get(id);
	    }catch(NullPointerException ex){
	        ex.printStackTrace();
	        return null;
	    }
	}
    
    /**
     * Replacing an entry first subtracts the old bitmap's size, so each id is counted only once in
     * the total. Errors are printed and the cache is left as it stands.
     */
    public void put(Long id, Bitmap bitmap){
        try{
            if(cache.containsKey(id))
                size -= getSizeInBytes(cache.get(id));
            cache.put(id, bitmap);
            size += getSizeInBytes(bitmap);
            checkSize();
        }catch(Throwable th){
            th.printStackTrace();
        }
    }
    
    /**
     * Iteration starts at the least recently accessed entry, and removal stops as soon as the size
     * is within the limit. A single bitmap larger than the limit therefore evicts every entry,
     * itself included.
     */
    private void checkSize() {
        if(size>limit){
            Iterator<Map.Entry<Long, Bitmap>> iter=cache.entrySet().iterator();//least recently accessed item will be the first one iterated  
            while(iter.hasNext()){
                Map.Entry<Long, Bitmap> entry=iter.next();
                size-=getSizeInBytes(entry.getValue());
                iter.remove();
				if(size <= limit)
					return;
            }
        }
    }
    
    public void clear() {
        try{
            cache.clear();
            size = 0;
        } catch(NullPointerException ex){
            ex.printStackTrace();
        }
    }

    /**
     * The size is row bytes times height; for example, a 96x96 ARGB_8888 bitmap has 384-byte rows,
     * giving 36864 bytes. A null bitmap counts as zero.
     */
    long getSizeInBytes(Bitmap bitmap) {
        if(bitmap==null)
            return 0;
        return bitmap.getRowBytes() * bitmap.getHeight();
    }
}
