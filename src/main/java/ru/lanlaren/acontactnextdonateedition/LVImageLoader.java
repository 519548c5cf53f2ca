/*
 * Loads contact photos by photo id into RoundedQuickContactBadge views. It serves bitmaps from an
 * in-memory cache and otherwise fetches them on a five-thread pool. DisplayImage records which id
 * each view currently wants, then shows either a cached bitmap or the stub drawable while a
 * PhotosLoader job runs getBitmap. That job posts a BitmapDisplayer to the UI thread, which
 * applies the result only if the view still wants that id. Background tasks prefill the memory
 * cache, either from cached files or straight from the contacts provider, depending on
 * bFileChacheMode. A map from photo id to a CRC32 of the photo bytes, persisted in imagescrc.dat,
 * decides when a photo has changed and must be rewritten or decoded again.
 */
package ru.lanlaren.acontactnextdonateedition;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Handler;
import android.provider.ContactsContract;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.zip.CRC32;

public class LVImageLoader {
	
	/**
	 * Weak keys let views that are no longer referenced elsewhere be collected. Each value is the
	 * latest photo id requested for that view, and imageViewReused compares against it to drop
	 * stale results.
	 */
	private Map<RoundedQuickContactBadge, Long> imageViews = Collections.synchronizedMap(new WeakHashMap<RoundedQuickContactBadge, Long>());
	LVImageMemoryCache memoryCache = new LVImageMemoryCache();
	LVImageFileCache fileCache;
	ExecutorService executorService;
	/**
	 * A no-argument Handler binds to the looper of the constructing thread, so the loader must be
	 * built on the UI thread for BitmapDisplayer posts to reach the views there.
	 */
	Handler handler = new Handler();//handler to display images in UI thread
	Context mContext;
	int mPhoto_size;
	final int stub_id = R.drawable.ic_contact_list_picture;
	/**
	 * When true, photos are decoded from scaled cache files and provider bytes are written to
	 * disk. When false, provider bytes are decoded directly. The constructor resets it to false.
	 */
	public boolean bFileChacheMode = false;
	/**
	 * Maps photo id to the CRC32 of the bytes last seen for it. readImageCRCMap replaces this
	 * whole object, and the background tasks and getBitmap update it.
	 */
	private Map<Long, Long> imageCRC = new HashMap<Long, Long>();
	private File dataDir;
	private boolean isPaused = false;
	
	/**
	 * Futures of the most recently started background tasks, kept so they can be cancelled before
	 * a replacement starts. The task objects below are kept so suspend and resume can reach them.
	 */
	Future bfclLoader = null;
	Future bpclLoader = null;
	Future bpclLoader2 = null;
	BackgroundFileChacheLoader bfclLoaderTask = null;
	BackgroundPhotoChacheLoader bpclLoaderTask = null;
	BackgroundPhotoChacheLoader2 bpclLoaderTask2 = null;
	
	public LVImageLoader(Context context, int photo_size) {
		bFileChacheMode = false;
        mContext = context;
		mPhoto_size = photo_size;
		fileCache = new LVImageFileCache(context);
		// The same five workers run the per-view PhotosLoader jobs and the background cache tasks.
		executorService = Executors.newFixedThreadPool(5);
		
		// Uses an app folder on external storage when it is mounted and the internal cache
		// directory otherwise. Only the CRC map file is stored here.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) 
			dataDir = new File(Environment.getExternalStorageDirectory(),"aContactNext");
		else
			dataDir = context.getCacheDir();
		
		if (!dataDir.exists()) 
			dataDir.mkdirs();

		// Restores the CRC map from an earlier run. If the file is absent or unreadable, the empty
		// map stays in place.
		readImageCRCMap();
	}
	
	/**
	 * Serializes the whole map with Java object serialization, overwriting the file each time.
	 * Every exception is swallowed, so a failed write leaves the in-memory map as the only current
	 * copy.
	 */
	private void writeImageCRCMap()
	{
		try
		{
	    	File fileOne = new File(dataDir, "imagescrc.dat");
	    	
	    	FileOutputStream fos = new FileOutputStream(fileOne);        	    
	        ObjectOutputStream oos = new ObjectOutputStream(fos);
	        oos.writeObject(imageCRC);
	    	oos.flush();
	    	oos.close();
	    	fos.close();
		}
		catch (Exception ex) {}
	}
	
	/**
	 * Replaces imageCRC with the deserialized map. The cast is unchecked. Any failure, such as a
	 * missing file or foreign data, keeps the current map.
	 */
	private void readImageCRCMap()
	{
		try
		{
	    	File toRead = new File(dataDir, "imagescrc.dat");
	    	
	    	FileInputStream fis = new FileInputStream(toRead);
	    	ObjectInputStream ois = new ObjectInputStream(fis);
	    	imageCRC = (HashMap<Long, Long>) ois.readObject();
	    	ois.close();
	    	fis.close();
		}
		catch (Exception ex) {}
	}
	
	/**
	 * The view is tagged before the lookup, so any job still pending for a different id will see
	 * the mismatch and skip it. On a miss the stub shows at once, and a new job is queued even if
	 * one for the same id is already pending.
	 */
	public void DisplayImage(Long url, RoundedQuickContactBadge imageView)
	{
		imageViews.put(imageView, url);
		Bitmap bitmap = memoryCache.get(url);
		if(bitmap != null)
		{
			imageView.setImageBitmap(bitmap);
		}
		else
		{
			queuePhoto(url, imageView);
			imageView.setImageResource(R.drawable.ic_contact_list_picture);
		}
	} 
		
	private void queuePhoto(Long url, RoundedQuickContactBadge imageView)
	{
		PhotoToLoad p = new PhotoToLoad(url, imageView);
		executorService.submit(new PhotosLoader(p));
	}
	
	
	/**
	 * Cancels the task with interruption, which is what makes the running task's loop stop. It
	 * then polls every 50 ms until the future reports done. A null or already finished future is
	 * ignored.
	 */
	private void ForceStopBackgroundCacheLoad(Future futureLoader)
    {
		if (futureLoader != null)
		{
			if (!futureLoader.isDone() && !futureLoader.isCancelled())
			{
				futureLoader.cancel(true);
				while(futureLoader.isDone() == false)
				{
					try
					{
						Thread.sleep(50); //1/20 second
					}
					catch (InterruptedException e)
					{
					}
				}
			}
		}
    }
    
    /**
     * Only the futures belonging to the current mode are stopped. Futures started under the other
     * mode are not touched.
     */
    private void ForceStopBackgroundCacheLoadAll()
    {
    	if (bFileChacheMode)
    	{
    		ForceStopBackgroundCacheLoad(bfclLoader);
    		ForceStopBackgroundCacheLoad(bpclLoader);
    	}
    	else
    	{
    		ForceStopBackgroundCacheLoad(bpclLoader2);
    	}
    }

    
    /**
     * futureTask picks the task object: 0 is the file cache loader, 1 the provider-and-disk
     * checker, 2 the direct provider checker. Only a live future's task is suspended, and the task
     * waits once it next reaches the suspended branch of its loop.
     */
    private void stopProcessingQueue(Future futureLoader, int futureTask)
    {
		if (futureLoader != null)
		{
			if (!futureLoader.isDone() && !futureLoader.isCancelled())
			{
				switch(futureTask)
				{
				case 0:
						bfclLoaderTask.suspend();
						break;
				case 1:
						bpclLoaderTask.suspend();
						break;
				case 2:
						bpclLoaderTask2.suspend();
						break;
				default:
						break;
				}
			}
		}
    }
    
    /**
     * Mirrors stopProcessingQueue. resume clears the task's flag and wakes it from its wait on the
     * task monitor.
     */
    private void startProcessingQueue(Future futureLoader, int futureTask)
    {
		if (futureLoader != null)
		{
			if (!futureLoader.isDone() && !futureLoader.isCancelled())
			{
				switch(futureTask)
				{
				case 0:
						bfclLoaderTask.resume();
						break;
				case 1:
						bpclLoaderTask.resume();
						break;
				case 2:
						bpclLoaderTask2.resume();
						break;
				default:
						break;
				}
			}
		}
    }
    
    /**
     * The isPaused guard turns repeated calls into no-ops, so stop and start only take effect when
     * they alternate. Only the background cache tasks are paused; queued PhotosLoader jobs keep
     * running.
     */
    public void stopProcessingQueueAll()
    {
    	if (isPaused == false)
    	{
    		isPaused = true;
    		
			Log.w("ImageLoader", "ProcessingQueueAll - Stop");
    		
	    	if (bFileChacheMode)
	    	{
	    		stopProcessingQueue(bfclLoader, 0);
	    		stopProcessingQueue(bpclLoader, 1);
	    	}
	    	else
	    	{
	    		stopProcessingQueue(bpclLoader2, 2);
	    	}
    	}
    }
    
    public void startProcessingQueueAll()
    {
    	if (isPaused == true)
    	{
    		isPaused = false;
    		
			Log.w("ImageLoader", "ProcessingQueueAll - Start");
    		
	    	if (bFileChacheMode)
	    	{
	    		startProcessingQueue(bfclLoader, 0);
	    		startProcessingQueue(bpclLoader, 1);
	    	}
	    	else
	    	{
	    		startProcessingQueue(bpclLoader2, 2);
	    	}
    	}
    }
	
	/**
	 * In file mode this starts from the files already on disk. That loader chains into
	 * ForceCheckAndUpdateImagesCache when it finishes without cancellation. In direct mode it runs
	 * the same task as ForceCheckAndUpdateImagesCache.
	 */
	public void ForceFillMemoryCache()
	{
		ForceStopBackgroundCacheLoadAll();
		
		if (bFileChacheMode)
		{
			bfclLoaderTask = new BackgroundFileChacheLoader();
    		bfclLoader = executorService.submit(bfclLoaderTask);
		}
		else
		{
			bpclLoaderTask2 = new BackgroundPhotoChacheLoader2();
    		bpclLoader2 = executorService.submit(bpclLoaderTask2);
		}
	}

	/**
	 * In file mode this reconciles every provider photo against the CRC map and the cache files.
	 * Any running task of the current mode is stopped first.
	 */
	public void ForceCheckAndUpdateImagesCache()
	{
		ForceStopBackgroundCacheLoadAll();

		if (bFileChacheMode)
		{
			bpclLoaderTask = new BackgroundPhotoChacheLoader();
    		bpclLoader = executorService.submit(bpclLoaderTask);
		}
		else
		{
			bpclLoaderTask2 = new BackgroundPhotoChacheLoader2();
    		bpclLoader2 = executorService.submit(bpclLoaderTask2);
		}
	}
	
	    
    /**
     * Decodes each cache file whose name parses as a photo id and that is not yet in the memory
     * cache. decodeFile scales each one to roughly mPhoto_size.
     */
    class BackgroundFileChacheLoader implements Runnable {
    	
	    /**
	     * Monitor shared by the wait in run and the notifyAll in resume.
	     */
	    Object o = new Object();
	    private volatile boolean suspended = false;
		private volatile boolean canceled = false;
	
		public void suspend()
		{
			suspended = true;
		}
		
		public void resume()
		{
			suspended = false;
	        synchronized(o)
            {
                o.notifyAll();
            }
		}
		
    	@Override
        public void run()
    	{
			Log.w("ImageLoader", "Start loading file cache");
    		String [] filenames = fileCache.getCacheFileList();
    		for(String str : filenames)
    		{
    				if (Thread.currentThread().isInterrupted())
    				{
    					canceled = true;
    					break;
    				}
    				
    				if (suspended == false)
    				{
	    				try	
	    				{
	    					// File names that are not numeric throw here and are skipped by the
	    					// catch below.
	    					Long l = Long.valueOf(str);
	    					if (!memoryCache.containsId(l))
	    					{
			        			File f = fileCache.getFile(str);
			        			Bitmap bmp = decodeFile(f);
			        			if (bmp != null)
			        			{
			        				memoryCache.put(l, bmp);
			        			}
	    					}
	    				}
		                catch (NumberFormatException e)
		                {
		                	continue;
		                }   
    				}
    				else
    				{
    					try {
	    					// Waiting inside a loop re-checks the flag after every wakeup. An
	    					// interrupt during the wait marks the task canceled, which suppresses
	    					// the chained step after the loop.
	    					while (suspended)
	                        {
	                            synchronized (o)
	                            {
	                                o.wait();
	                            }
	                        }
    					}
    					catch(InterruptedException ex)
    					{
    						canceled = true;
    					}
    				}
    		}
			Log.w("ImageLoader", "End loading file cache: " + String.valueOf(filenames.length));
    		
			// Once the files are loaded, the provider check is queued on the same pool, but only
			// if this run was not canceled.
			if (!canceled)
				ForceCheckAndUpdateImagesCache();
    	}
	}
    
    /**
     * For each photo id from the provider, this fetches the bytes and records a new CRC when the
     * id is new or its CRC differs. The bytes are decoded at full size into memory when the photo
     * changed or is missing from the memory cache. The CRC map is persisted only when the run was
     * not canceled.
     */
    class BackgroundPhotoChacheLoader2 implements Runnable {
    	
	    Object o = new Object();
	    private volatile boolean suspended = false;
		private volatile boolean canceled = false;
	
		public void suspend()
		{
			suspended = true;
		}
		
		public void resume()
		{
			suspended = false;
	        synchronized(o)
            {
                o.notifyAll();
            }
		}
		
    	@Override
        public void run()
    	{
			Log.w("ImageLoader", "Start photo cache check and update");
			
    		String [] filenames = getPhotoIDsArray();
    		
    		for(String str : filenames)
    		{
    				if (Thread.currentThread().isInterrupted())
    				{
    					canceled = true;
    					break;
    				}
    				
    				if (suspended == false)
    				{
        		    	try
        		    	{
        		    		Long photoID = Long.valueOf(str);
        			    	byte[] photoBytes = getPhoto_ContactsContract(photoID);
        			    	if (photoBytes != null)
        			    	{
        			    		// The checksum of the raw bytes serves as a change fingerprint.
        			    		// For example, an id absent from the map is recorded and decoded.
        			    		// An id whose stored CRC matches and that is already in memory is
        			    		// left alone.
        			    		CRC32 crc = new CRC32();
        			    		crc.update(photoBytes);
        			    		long photoCRC = crc.getValue();
        			    		
        			    		boolean bSaveToCache = false;
        			    		
        			    		if (!imageCRC.containsKey(photoID))
        			    		{
        			    			bSaveToCache = true;
        			    		}
        			    		else
        			    		if (imageCRC.get(photoID) != photoCRC)
        			    		{
        			    			bSaveToCache = true;
        			    		}
        			    		
        			    		boolean bLoadFromCache = false;
        			    		
        			    		if (bSaveToCache)
        			    		{
        			    			imageCRC.put(photoID, photoCRC);
        			    			bLoadFromCache = true;
        			    		}
        			    		
        			    		if (!memoryCache.containsId(photoID))
        			    		{
        			    			bLoadFromCache = true;
        			    		}
        			    		
        			    		if (bLoadFromCache)
        			    		{
        				    		// Unlike decodeFile, this applies no sampling, so the bitmap
        				    		// keeps the photo's stored dimensions.
        				    		Bitmap photoBitmap = BitmapFactory.decodeByteArray(photoBytes, 0, photoBytes.length, null);
        				    		if (photoBitmap != null)
        				    		{
        				    			memoryCache.put(photoID, photoBitmap);
        				    		}
        			    		}
        			    	}
        		    	}
        		        catch (NumberFormatException e)
        		        {
        		        	continue;
        		        }
    				}
    				else
    				{
    					try {
	    					while (suspended)
	                        {
	                            synchronized (o)
	                            {
	                                o.wait();
	                            }
	                        }
    					}
    					catch(InterruptedException ex)
    					{
    						canceled = true;
    					}
    				}
    		}
    		if (!canceled)
    		{
    			writeImageCRCMap();
    			Log.w("ImageLoader", "End photo cache check and update: " + String.valueOf(filenames.length));
    		}
    		else
    		{
    			Log.w("ImageLoader", "Canceled");
    		}
    	}
	}
  
    
    /**
     * Works like BackgroundPhotoChacheLoader2, but changed bytes are first written to the photo's
     * cache file and then decoded from that file with scaling. The CRC entry is recorded only
     * after the write succeeds, so a failed write is detected as a change again on the next run.
     */
    class BackgroundPhotoChacheLoader implements Runnable {
    	
	    Object o = new Object();
	    private volatile boolean suspended = false;
		private volatile boolean canceled = false;
	
		public void suspend()
		{
			suspended = true;
		}
		
		public void resume()
		{
			suspended = false;
	        synchronized(o)
            {
                o.notifyAll();
            }
		}
		
    	@Override
        public void run()
    	{
			Log.w("ImageLoader", "Start photo cache check and update");
    		String [] filenames = getPhotoIDsArray();
   		
    		for(String str : filenames)
    		{
    				if (Thread.currentThread().isInterrupted())
    				{
    					canceled = true;
    					break;
    				}
    				
    				if (suspended == false)
    				{
        		    	try
        		    	{
        		    		Long photoID = Long.valueOf(str);
        			    	byte[] photoBytes = getPhoto_ContactsContract(photoID);
        			    	if (photoBytes != null)
        			    	{
        			    		CRC32 crc = new CRC32();
        			    		crc.update(photoBytes);
        			    		long photoCRC = crc.getValue();
        			    		
        			    		boolean bSaveToCache = false;
        			    		
        			    		if (!imageCRC.containsKey(photoID))
        			    		{
        			    			bSaveToCache = true;
        			    		}
        			    		else
        			    		if (imageCRC.get(photoID) != photoCRC)
        			    		{
        			    			bSaveToCache = true;
        			    		}
        			    		
        			    		boolean bLoadFromCache = false;
        			    		
        			    		// The target file is resolved before the write, and the same id is
        			    		// resolved again below for decoding.
        			    		File photoFile = fileCache.getFile(photoID);
        			    		if (bSaveToCache)
        			    		{
        			    	        try{
        			    	    		OutputStream os = new FileOutputStream(photoFile);
        			    	    		os.write(photoBytes, 0, photoBytes.length);
        			    	    		os.close();
        			    	    		
        			    	    		imageCRC.put(photoID, photoCRC);
	        			    			bLoadFromCache = true;
        			    	        }
        			    	        catch (Exception ex)
        			    	        {
        			    	        }
        			    		}
        			    		
        			    		if (!memoryCache.containsId(photoID))
        			    		{
        			    			bLoadFromCache = true;
        			    		}
        			    		
        			    		if (bLoadFromCache)
        			    		{
        			    			File f = fileCache.getFile(photoID);
            			    		Bitmap photoBitmap = decodeFile(f);
        				    		if (photoBitmap != null)
        				    		{
        				    			memoryCache.put(photoID, photoBitmap);
        				    		}
        			    		}
        			    	}
        		    	}
        		        catch (NumberFormatException e)
        		        {
        		        	continue;
        		        }
    				}
    				else
    				{
    					try {
	    					while (suspended)
	                        {
	                            synchronized (o)
	                            {
	                                o.wait();
	                            }
	                        }
    					}
    					catch(InterruptedException ex)
    					{
    						canceled = true;
    					}
    				}
    		}

    		// The CRC map is persisted only for an uncancelled run. The end message is logged in
    		// both cases.
    		if (!canceled)
    		{
    			writeImageCRCMap();
    		}
    		
			Log.w("ImageLoader", "End photo cache check and update: " + String.valueOf(filenames.length));
    	}
	}
    
    
    /**
     * In file mode the cached file is tried first. On a miss, this fetches the provider bytes,
     * writes the file, records and persists the CRC, and decodes the scaled file. Any Throwable
     * returns null, and an OutOfMemoryError also empties the memory cache to free room. Direct
     * mode always reads the provider, persists the CRC only on change, and decodes at full size.
     * Errors there reach the catch in PhotosLoader.
     */
    private Bitmap getBitmap(Long url) 
    {
    	Bitmap bitmap = null;
    	if (bFileChacheMode)
    	{
    		File f = fileCache.getFile(url);

    		bitmap = decodeFile(f);
    		if (bitmap == null)
    		{
	    		//from contacts provider
    			bitmap = null;
		    	try
		    	{
			    	byte[] bytes = getPhoto_ContactsContract(url);
			        if (bytes != null)
			        {
			    		CRC32 crc = new CRC32();
			    		crc.update(bytes);
			    		long cc = crc.getValue();

			    		OutputStream os = new FileOutputStream(f);
			    		os.write(bytes, 0, bytes.length);
			    		os.close();

			    		imageCRC.put(url, cc);
			    		writeImageCRCMap();

			        	bitmap = decodeFile(f); 
			        }
		    	}
		        catch (Throwable ex)
		        {
		        	ex.printStackTrace();
		        	if(ex instanceof OutOfMemoryError)
		        		memoryCache.clear();
		            return null;
		        }    		
    		}
    	}
    	else
    	{
		    Long photoID = url;
		    Bitmap photoBitmap = null;
	    	byte[] photoBytes = getPhoto_ContactsContract(photoID);
	    	if (photoBytes != null)
	    	{
	    		CRC32 crc = new CRC32();
	    		crc.update(photoBytes);
	    		long photoCRC = crc.getValue();
	    		
	    		boolean bSaveToCache = false;
	    		
	    		if (!imageCRC.containsKey(photoID))
	    		{
	    			bSaveToCache = true;
	    		}
	    		else
	    		if (imageCRC.get(photoID) != photoCRC)
	    		{
	    			bSaveToCache = true;
	    		}

	    		if (bSaveToCache)
	    		{
	    			imageCRC.put(photoID, photoCRC);
	    			
	    			writeImageCRCMap();
	    		}
	    		
	    		photoBitmap = BitmapFactory.decodeByteArray(photoBytes, 0, photoBytes.length, null);
	    	}
    		bitmap = photoBitmap;
    	}
        return bitmap;
    }

    /**
     * Queries the PHOTO_ID column of every contact and returns the non-null values as strings.
     * Contacts without a photo are left out, and a Throwable from the query is rethrown to the
     * caller.
     */
    public String[] getPhotoIDsArray()
    {
    	List<String> r = new ArrayList<String>();
    	try
    	{
	        String[] fromColumns = new String[]{ContactsContract.Contacts.PHOTO_ID};
	        final Cursor photosCursor = mContext.getContentResolver().query(
	                 ContactsContract.Contacts.CONTENT_URI,
	                 fromColumns,
	                 null, null, null);
	             
	        final int invalidCount = photosCursor.getCount();
	        if (photosCursor.moveToFirst())
	        {
	            do
	            {
	            	if (!photosCursor.isNull(0))
	            		r.add(photosCursor.getString(0));
	            }
	            while(photosCursor.moveToNext());
	        }
	            
	        if (photosCursor != null) 
	            photosCursor.close();
	    }
	    catch (Throwable th)
	    {
	    	throw th;
	    }
    	
    	return r.toArray(new String[0]);
    }
	
    /**
     * Blocking method to retrieve the photo bytes stored in the contacts
     * provider DB under the given data row id.
     */
    public byte[] getPhoto_ContactsContract(long photoId) {

        // Stays null when the row is missing or its photo column is null. The cursor is closed in
        // the finally block even when the query path throws.
        byte[] photoData = null;
        Cursor photoCursor = null;
        try {
            photoCursor = mContext.getContentResolver().query(
                      ContentUris.withAppendedId(ContactsContract.Data.CONTENT_URI, photoId),
                      new String[]{ ContactsContract.CommonDataKinds.Photo.PHOTO }, null, null, null);
              if (photoCursor.moveToFirst() && !photoCursor.isNull(0)) {
                  photoData = photoCursor.getBlob(0);
              } 
            
        }
        finally
        {
            if (photoCursor != null)
                photoCursor.close();
        }
        
        return photoData;
    }

	
	/**
	 * Decodes in two passes. The first pass reads only the bounds. The loop then picks the largest
	 * power-of-two inSampleSize that keeps both halved sides at or above mPhoto_size. For example,
	 * a 400x300 image with size 96 halves once to 200x150, then stops because 75 < 96, giving
	 * scale 2. A missing file returns null silently, and other I/O errors are printed before
	 * returning null.
	 */
	private Bitmap decodeFile(File f)
	{
        try 
        {
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;
            FileInputStream stream1 = new FileInputStream(f);
            BitmapFactory.decodeStream(stream1,null,o);
            stream1.close();

            final int REQUIRED_SIZE = mPhoto_size;
            int width_tmp = o.outWidth, height_tmp = o.outHeight;
            int scale = 1;
            while (true)
            {
                if (width_tmp / 2 < REQUIRED_SIZE || height_tmp / 2 < REQUIRED_SIZE)
                    break;
                width_tmp /= 2;
                height_tmp /= 2;
                scale *= 2;
            }
            
            BitmapFactory.Options o2 = new BitmapFactory.Options();
            o2.inSampleSize = scale;
            FileInputStream stream2 = new FileInputStream(f);
            Bitmap bitmap = BitmapFactory.decodeStream(stream2, null, o2);
            stream2.close();
            return bitmap;
        } 
        catch (FileNotFoundException e) 
        {
        } 
        catch (IOException e) 
        {
        	 e.printStackTrace();
        }
        return null;
	}
	
	
	/**
	 * Pairs the requested id with its target view so later checks can compare it against the
	 * view's current tag.
	 */
	private class PhotoToLoad
	{
	    public Long url;
	    public RoundedQuickContactBadge imageView;
	
	    public PhotoToLoad(Long u, RoundedQuickContactBadge i)
	    {
	        url=u; 
	        imageView=i;
	    }
	}
	
	
	/**
	 * One job runs per queued DisplayImage miss.
	 */
	class PhotosLoader implements Runnable {
	
	    PhotoToLoad photoToLoad;
	    Object o = new Object();
	    private volatile boolean suspended = false;
		private volatile boolean canceled = false;

		public void suspend()
		{
			suspended = true;
		}
		
		public void resume()
		{
			suspended = false;
	        synchronized(o)
            {
                o.notifyAll();
            }
		}

	    PhotosLoader(PhotoToLoad photoToLoad) {
	        this.photoToLoad = photoToLoad;
	    }
	
	    @Override
	    public void run() 
	    {
	    	if (Thread.currentThread().isInterrupted())
			{
				canceled = true;
				return;
			}

	    	if (suspended)
			{
		        try {
					while (suspended)
					{
						synchronized (o)
						{
							o.wait();
						}
					}
				}
				catch (InterruptedException ex)
				{
					canceled = true;
				}
			}
			else
			{
		        try{
		            // The reuse check runs before the slow fetch to skip work for a view already
		            // rebound, and again afterwards to avoid posting a result that view no longer
		            // wants.
		            if(imageViewReused(photoToLoad))
		                return;
		            Bitmap bmp = getBitmap(photoToLoad.url);
		            // The result is cached even when it is null. get then returns null for that
		            // id, so DisplayImage still treats it as a miss.
		            memoryCache.put(photoToLoad.url, bmp);
		            if(imageViewReused(photoToLoad))
		                return;
		            BitmapDisplayer bd = new BitmapDisplayer(bmp, photoToLoad);
		            // The handler's looper thread is the only place the view is touched.
		            handler.post(bd);
		        }
		        catch (Throwable th)
		        {
		            th.printStackTrace();
		        }
			}
	    }
	}
	
	/**
	 * Returns true when the view now wants a different id or has no entry in imageViews.
	 */
	boolean imageViewReused(PhotoToLoad photoToLoad)
	{
	    Long tag = imageViews.get(photoToLoad.imageView);
	    return (tag == null || !tag.equals(photoToLoad.url));
	}
	
	
	/**
	 * The check is repeated on the UI thread because the view may be rebound between the post and
	 * this run. A null bitmap restores the stub.
	 */
	class BitmapDisplayer implements Runnable
	{
	    Bitmap bitmap;
	    PhotoToLoad photoToLoad;
	    public BitmapDisplayer(Bitmap b, PhotoToLoad p){bitmap=b;photoToLoad=p;}
	    public void run()
	    {
	        if(imageViewReused(photoToLoad))
	            return;
	        if(bitmap!=null)
	            photoToLoad.imageView.setImageBitmap(bitmap);
	        else
	            photoToLoad.imageView.setImageResource(stub_id);
	    }
	}

	/**
	 * Clears only the memory cache. Cache files and the CRC map are left untouched.
	 */
	public void clearCache() 
	{
	    memoryCache.clear();
	}
	
}
