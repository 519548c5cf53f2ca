/*
 * Caches bitmaps by Long id in an access-ordered map and keeps a running byte total, so that put
 * can evict the least recently used entries once the total passes a quarter of the maximum heap.
 * get and put move the entry they touch to the newest end, and trimToSize removes entries starting
 * from the oldest end.
 */
package app.settings;

import android.graphics.Bitmap;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class BitmapCache
{
	/**
	 * The third constructor argument, true, orders iteration by access with the oldest first, and
	 * trimToSize relies on that order.
	 */
	public Map<Long, Bitmap> bitmaps = Collections.synchronizedMap(new LinkedHashMap<Long, Bitmap>(10, 1.5f, true));
	public long currentSize = 0;
	public long maxSize = 100L * 1024 * 1024;

	public BitmapCache()
	{
		super();
		// For example, a 256 MiB heap limit gives a 64 MiB cache.
		maxSize = Runtime.getRuntime().maxMemory() / 4;
	}

	public final void trimToSize()
	{
		if (currentSize > maxSize)
		{
			Iterator<Map.Entry<Long, Bitmap>> iterator = bitmaps.entrySet().iterator();
			while (iterator.hasNext())
			{
				Map.Entry<Long, Bitmap> entry = iterator.next();
				currentSize -= getSizeInBytes(entry.getValue());
				iterator.remove();
				if (currentSize <= maxSize)
					return;
			}
		}
	}

	public Bitmap get(Long id)
	{
		try
		{
			if (!bitmaps.containsKey(id))
				return null;
			return bitmaps.get(id);
		}
		catch (NullPointerException ex)
		{
			ex.printStackTrace();
			return null;
		}
	}

	public long getSizeInBytes(Bitmap bitmap)
	{
		if (bitmap == null)
		{
			return 0;
		}
		return bitmap.getRowBytes() * bitmap.getHeight();
	}

	public void put(Long id, Bitmap bitmap)
	{
		try
		{
			if (bitmaps.containsKey(id))
			{
				currentSize -= getSizeInBytes(bitmaps.get(id));
			}
			bitmaps.put(id, bitmap);
			currentSize += getSizeInBytes(bitmap);
			trimToSize();
		}
		catch (Throwable th)
		{
			th.printStackTrace();
		}
	}
}
