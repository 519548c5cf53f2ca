/*
 * Loads contact photos from the Contacts provider into RoundedQuickContactBadge views. Decoded
 * bitmaps go into an LRU memory cache, and a CRC32 for each photo id is kept in a map serialized
 * to imagescrc.dat. DisplayImage shows a cached bitmap at once, or shows the stub and queues a
 * PhotosLoader on a five-thread pool; that loader fetches the bytes, updates the CRC map, caches
 * the bitmap and posts a BitmapDisplayer through the handler. A background task started by
 * ForceFillMemoryCache or ForceCheckAndUpdateImagesCache walks every contact photo id to refill
 * the cache, and it can be paused and resumed. The view-to-id map is checked along the way so that
 * a result is dropped when its view has since been bound to another id.
 */
package ru.lanlaren.acontactnext;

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

import ru.lanlaren.acontactnextdonateedition.R;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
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
    LVImageMemoryCache memoryCache = new LVImageMemoryCache();
    
    final int stub_id = R.drawable.ic_contact_list_picture;
    
    /**
     * A Handler built without a Looper argument binds to the thread that constructs the loader, so
     * BitmapDisplayer runs there; the loader therefore has to be created on a thread that has a
     * Looper.
     */
    Handler handler = new Handler();
    public boolean bFileChacheMode = false;
    
	/**
	 * The Future of the running background cache task is kept so that a new start can cancel it,
	 * and so that pause and resume can check whether it is still running.
	 */
	Future bpclLoader2 = null;
    BackgroundPhotoChacheLoader2 bpclLoaderTask2 = null;

    /**
     * Constructor
     */
    public LVImageLoader(Context context, int photo_size){
        
    	// Weak keys let badge views be garbage-collected without being removed here. The
    	// synchronized wrapper is needed because loader threads read the map while DisplayImage
    	// writes it.
    	imageViews = Collections.synchronizedMap(new WeakHashMap<RoundedQuickContactBadge, Long>());
    	// The empty map is created before readImageCRCMap runs, so a missing or unreadable file
    	// leaves an empty map rather than null.
    	imageCRC = new HashMap<Long, Long>();
    	
    	isPaused = false;
    	bFileChacheMode = false;
    	
        mContext = context;
        mPhoto_size = photo_size; 
        executorService = Executors.newFixedThreadPool(5);

        // Find the dir to save cached images
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
            dataDir= new File (Environment.getExternalStorageDirectory(),"aContactNext");
        else
            dataDir=context.getCacheDir();
        
        if(!dataDir.exists())
            dataDir.mkdirs();
        
        readImageCRCMap();
        
    }
    
    /**
     * Serializes the whole id-to-CRC map to imagescrc.dat, replacing the file. Failures are
     * swallowed, so callers carry on with the in-memory map. The method holds the loader's lock,
     * the same lock getBitmap and the background task take while they edit the map.
     */
    private synchronized void writeImageCRCMap()
	{
        FileOutputStream fos=null;
        try {
			File fileOne=new File(dataDir,"imagescrc.dat");
			fos=new FileOutputStream(fileOne);
			ObjectOutputStream oos=new ObjectOutputStream(fos);
			oos.writeObject(imageCRC);
			oos.flush();
			oos.close();
			fos.close();
		} catch (Exception e) {
		} finally {
			if(fos!=null) try { fos.close(); } catch (IOException e) {}
		}
	}

	/**
	 * Replaces imageCRC with the deserialized map. On a missing file, a read error or a cast
	 * error, the exception is ignored and the map built in the constructor stays.
	 */
	private void readImageCRCMap()
	{
        FileInputStream fis=null;
        try {
        	File toRead = new File(dataDir, "imagescrc.dat");
            fis=new FileInputStream(toRead);
            ObjectInputStream ois=new ObjectInputStream(fis);
            imageCRC = (HashMap<Long, Long>)ois.readObject();
            ois.close();
            fis.close();
		} catch (Exception e) {
		} finally {
			if(fis!=null) try { fis.close(); } catch (IOException e) {}
		}
	}
    
    private Map<RoundedQuickContactBadge, Long> imageViews;

    private Map<Long, Long> imageCRC;
    
    private File dataDir;
    Context mContext;
    int mPhoto_size = 0;

    private boolean isPaused = false;

    ExecutorService executorService; 


    /**
     * The view is bound to its new photo id before anything else, so loads started for its earlier
     * id are discarded. A memory-cache hit is shown at once; otherwise the stub appears and a load
     * is queued.
     */
    public void DisplayImage(Long url, RoundedQuickContactBadge imageView){
		imageViews.put(imageView, url);
   		
   		Bitmap bitmap = memoryCache.get(url);
   		if(bitmap != null)
   			imageView.setImageBitmap(bitmap); 
   		else {
   			queuePhoto(url, imageView); 
   			imageView.setImageResource(stub_id);
   		}
    }

    private void queuePhoto(Long url, RoundedQuickContactBadge imageView)
    {
        PhotoToLoad p=new PhotoToLoad(url, imageView);
        executorService.submit(new PhotosLoader(p));
    }
    
    /**
     * Cancels the task with interruption, then polls isDone every 50 ms. Interrupts during the
     * sleep are ignored, so the loop keeps waiting. A null, finished or already canceled future is
     * left alone.
     */
    private void ForceStopBackgroundCacheLoad(Future futureLoader)
    {
    	if(futureLoader!=null && !futureLoader.isDone() && !futureLoader.isCancelled())
    	{
    		futureLoader.cancel(true);
    		// ожидаем фактической остановки инициированного задания
    		while(!futureLoader.isDone())
    		{
    			try {
					Thread.sleep(50);
				} catch (InterruptedException e) {}
    		}
    	}
    }
    
    private void ForceStopBackgroundCacheLoadAll()
    {
        ForceStopBackgroundCacheLoad(bpclLoader2);
    }

    /**
     * Suspends the background cache task only while its future is still running.
     */
    private void stopProcessingQueue(Future futureLoader, int futureTask)
    {
    	if(futureLoader!=null && !futureLoader.isDone() && !futureLoader.isCancelled())
    		bpclLoaderTask2.suspend();
    }

    private void startProcessingQueue(Future futureLoader, int futureTask)
    {
    	if(futureLoader!=null && !futureLoader.isDone() && !futureLoader.isCancelled())
    		bpclLoaderTask2.resume();
    }

    /**
     * isPaused turns repeated calls into no-ops, so each pause is matched by at most one resume.
     * Per-view PhotosLoader tasks are not paused.
     */
    public void stopProcessingQueueAll()
    {
    	if(!isPaused)
    	{
    		isPaused = true;
    		stopProcessingQueue(bpclLoader2, 2);
    	}
    }

    public void startProcessingQueueAll()
    {
    	if(isPaused)
    	{
    		isPaused = false;
    		startProcessingQueue(bpclLoader2, 2);
    	}
    }

    /**
     * Cancels any running background scan and waits on it before submitting a new
     * BackgroundPhotoChacheLoader2. The task object is assigned before submit, so suspend and
     * resume reach the new task.
     */
    public void ForceFillMemoryCache()
    {
        ForceStopBackgroundCacheLoadAll();
        // Start caching images
        bpclLoader2 = executorService.submit(bpclLoaderTask2 = new BackgroundPhotoChacheLoader2());
    }
    
    public void ForceCheckAndUpdateImagesCache()
    {
    	ForceStopBackgroundCacheLoadAll();
        // Start caching images
    	bpclLoader2 = executorService.submit(bpclLoaderTask2 = new BackgroundPhotoChacheLoader2());
    }

    /**
     * Fetches the photo bytes and compares their CRC32 with the stored value. When the id is new
     * or the CRC differs, it records the new CRC and rewrites the CRC file, then decodes the bytes
     * at full size. Returns null when the provider has no photo or decoding fails.
     */
    private Bitmap getBitmap(Long url)
    {
        Long photoID = url;
        byte[] photoBytes = null;
        Bitmap photoBitmap = null;
       
        photoBytes = getPhoto_ContactsContract(photoID.longValue());
        
        if(photoBytes != null) {
        	//Compute CRC
        	CRC32 crc = new CRC32();
        	crc.update(photoBytes);
        	long photoCRC = crc.getValue();
	
        	//Update CRC if CRC not stored or changed, and request to store bytes
        	boolean bSaveToCache = false;
        	// The check-and-update runs under the loader's lock, so concurrent loaders and the
        	// background task don't interleave edits of the shared HashMap.
        	synchronized (this) {

        	if(!imageCRC.containsKey(photoID))
        		bSaveToCache = true;
        	else if(imageCRC.get(photoID).longValue() != photoCRC)
        		bSaveToCache = true;
		    
		    if(bSaveToCache){
		    	imageCRC.put(photoID, photoCRC);
		    	writeImageCRCMap();
		    }
        	}
		    
		    photoBitmap = BitmapFactory.decodeByteArray(photoBytes, 0, photoBytes.length, null);
        }
		
        return photoBitmap;
    }
    
    /**
     * Lists the PHOTO_ID of every contact as a string and skips contacts without one; when there
     * are no contacts the result is an empty array.
     */
    public String[] getPhotoIDsArray() 
    {
		List<String> r = new ArrayList<String>(); 

		Cursor photosCursor = mContext.getContentResolver().query(
				ContactsContract.Contacts.CONTENT_URI, 
				new String[]{ ContactsContract.Contacts.PHOTO_ID }, 
				null, 
				null, 
				null);

		photosCursor.getCount();
		if (photosCursor.moveToFirst()) 
		{
			do 
			{
				if (!photosCursor.isNull(0))
					r.add(photosCursor.getString(0));
			} while (photosCursor.moveToNext());
		}

		if (photosCursor != null) 
			photosCursor.close();
    	
		return r.toArray(new String[0]);
    }
    
	/**
	 * Reads the Photo.PHOTO blob of the data row with this id. Returns null when the row is
	 * missing or the blob is null, and the cursor is closed whether the query succeeds or throws.
	 */
	public byte[] getPhoto_ContactsContract(long photoId) 
	{
		byte[] photoData = null;
		Cursor photoCursor = null;
		
		try 
		{ 
			photoCursor = mContext.getContentResolver().query(
					ContentUris.withAppendedId(ContactsContract.Data.CONTENT_URI, photoId),
					new String[]{ContactsContract.CommonDataKinds.Photo.PHOTO},
					null,
					null,
					null);
			
			if (photoCursor.moveToFirst()) 
            {
				if(!photoCursor.isNull(0))
				{
					photoData = photoCursor.getBlob(0);
				}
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
     * Reads the file twice: first only its bounds, then a decode subsampled by the largest power
     * of two that keeps both sides at least mPhoto_size. With mPhoto_size 100 and an 800x600
     * image, halving gives 400x300 and then 200x150; halving again would make 75, so the scale is
     * 4 and the result is 200x150. Returns null on a missing file or an I/O error.
     */
    private Bitmap decodeFile(File f) 
    {
        try 
        {
            // decode image size
        	Bitmap b = null;
        	BitmapFactory.Options o = new BitmapFactory.Options();
        	o.inJustDecodeBounds = true;
        	
        	FileInputStream fis = new FileInputStream(f);
        	BitmapFactory.decodeStream(fis, null, o);
        	fis.close();
        	
        	int REQUIRED_SIZE = mPhoto_size;
        	int width_tmp = o.outWidth, height_tmp = o.outHeight;
        	int scale = 1;
        	
        	while(true)
        	{
        		if(width_tmp/2 < REQUIRED_SIZE || height_tmp/2 < REQUIRED_SIZE) {
        			break;
        		}
        		width_tmp /= 2;
        		height_tmp /= 2;
        		scale *= 2;
        	}
        	
        	// decode with inSampleSize
        	BitmapFactory.Options o2 = new BitmapFactory.Options();
        	o2.inSampleSize = scale;
        	fis = new FileInputStream(f);
        	b = BitmapFactory.decodeStream(fis, null, o2);
        	fis.close();
        	
        	return b;

        } catch (FileNotFoundException e) {}
          catch (IOException e) {e.printStackTrace();}
        return null;
    }

    /**
     * True when the view is no longer bound to this task's id, either because it is bound to
     * another id or because it is gone from the weak map.
     */
    boolean imageViewReused(PhotoToLoad photoToLoad){
    	Long tag = imageViews.get(photoToLoad.imageView);
		if(tag == null || !tag.equals(photoToLoad.url))
    		return true;
        return false;
    }

    //Task for the queue
    private class PhotoToLoad {
        public Long url;
        public RoundedQuickContactBadge imageView;

        public PhotoToLoad(Long u, RoundedQuickContactBadge i){
            url=u; 
            imageView=i;
        }
    }

    /**
     * A Runnable that loads the photo for one view. If its thread is interrupted when it starts,
     * it loads nothing; if it is suspended, it blocks until resume and then returns without
     * loading.
     */
    class PhotosLoader implements Runnable {
        PhotoToLoad photoToLoad;
        Object o = new Object();
        private volatile boolean suspended = false;
        private volatile boolean canceled = false;

        PhotosLoader(PhotoToLoad photoToLoad){
            this.photoToLoad=photoToLoad;
        }
        
        public void suspend()
        {
            suspended = true;
        } 

        public void resume() 
        {
            suspended = false;
            synchronized (o) { o.notifyAll(); }
        }
        
        @Override
        public void run() {
        	
        	if(Thread.currentThread().isInterrupted()) {
        		canceled = true;
        		return;
        	}
            
        	if(!suspended) 
        	{
        		try 
        		{ 
        			// The reuse check runs before the provider query so that views already rebound
        			// cost no work, and it runs again after loading because the view may have been
        			// rebound in the meantime.
        			if(imageViewReused(photoToLoad))
       					return;
    				
    				Bitmap bmp = getBitmap(photoToLoad.url);
    				// A null bitmap is stored as well; it counts as zero bytes, and get returns
    				// null for it, so the next DisplayImage for this id queues another load.
    				memoryCache.put(photoToLoad.url, bmp);
                   
                   if(imageViewReused(photoToLoad))
                	   return;
    				
        			BitmapDisplayer bd = new BitmapDisplayer(bmp, photoToLoad);
        			handler.post(bd);
        		}
        		catch(Throwable th){
        			th.printStackTrace();
        		}
        	}
        	else {
                try {
                    while (suspended) {
                        synchronized (o) { o.wait(); }
                    }
                } catch (InterruptedException ex) {
                    canceled = true;
                }
            }

        }
    } 
    
    //Used to display bitmap in the UI thread
    class BitmapDisplayer implements Runnable{
        Bitmap bitmap;
        PhotoToLoad photoToLoad;
        
        public BitmapDisplayer(Bitmap b, PhotoToLoad p){
        	bitmap=b;
        	photoToLoad=p;
        }
        
        /**
         * Runs on the handler's thread and repeats the reuse check there, since DisplayImage may
         * have rebound the view after the post. A null bitmap restores the stub.
         */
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
    
    public void clearCache() {
        memoryCache.clear();
    }
    
    
    
    
    
    /**
     * Walks every contact photo id on the pool. For each one it decodes and caches the photo when
     * its CRC is new or changed, or when the memory cache lacks it. While suspended it blocks
     * between items and then retries the same item after resume. Interruption ends the walk, and
     * the CRC file is written only after a pass that was not canceled.
     */
    class BackgroundPhotoChacheLoader2 implements Runnable
    {
    	Object o = new Object();
        private volatile boolean suspended = false;
        private volatile boolean canceled = false;
        
        public void suspend() {
            suspended = true;
        }
        public void resume() {
            suspended = false;
            synchronized (o) { o.notifyAll(); }
        }
        
        @Override
        public void run()
        {
        	Log.w("ImageLoader", "Start photo cache check and update");
        	
        	String[] filenames = getPhotoIDsArray();

        	for(int i = 0; i < filenames.length; i++)
        	{
        		String photoIdText = filenames[i];
            	// Interruption from Future.cancel(true) is seen here, between items.
            	if(Thread.currentThread().isInterrupted()) {
            		canceled = true;
            		break;
            	}

            	if(!suspended) 
            	{
            		try {

            			// A non-numeric id throws NumberFormatException, and that item is skipped.
            			Long photoID = Long.valueOf(photoIdText);
            			
            	        byte[] photoBytes = getPhoto_ContactsContract(photoID.longValue());
            	        
            	        if(photoBytes != null) {
            	        	
            	        	//Compute CRC
            	        	CRC32 crc = new CRC32();
            	        	crc.update(photoBytes);
            	        	long photoCRC = crc.getValue();
	
            	        	boolean bSaveToCache = false;
            	        	boolean bLoadFromCache = false;
            	        	// Unlike getBitmap, this updates the CRC map only in memory; the file
            	        	// is written once, after the loop.
            	        	synchronized (LVImageLoader.this) {

            	        	if(!imageCRC.containsKey(photoID))
            	        		bSaveToCache = true;
            	        	else if(imageCRC.get(photoID).longValue() != photoCRC)
            	        		bSaveToCache = true;
	            		    
            	        	if(bSaveToCache) {
            	        		imageCRC.put(photoID, photoCRC);
        	                	bLoadFromCache = true;
            		    	}
            	        	}
            	        	
        	                // A photo evicted from the LRU cache is decoded again even when its
        	                // CRC is unchanged.
        	                if(!memoryCache.containsId(photoID)) {
        	                	bLoadFromCache = true;
        	                }

            	    	    if(bLoadFromCache) {
            	                Bitmap photoBitmap = BitmapFactory.decodeByteArray(photoBytes, 0, photoBytes.length, null);
            		        	
            	    	    	if(photoBitmap != null)
            	    	    		memoryCache.put(photoID, photoBitmap);
            	    	    }
                        }
            			
	                    } catch (NumberFormatException e) {
	                    }
            	} // if(!suspended) 
            	
            	else { // suspended
            		try {
            			while (suspended) {
            				synchronized (o) { o.wait(); }
            			}
            			// Stepping back one makes the loop revisit the item that was reached while
            			// suspended.
            			i--;
            		} catch (InterruptedException ex) {
            			canceled = true;
            		}
            	}
            }
	
        	// A canceled pass skips the write, so CRC changes made during it are held only in
        	// memory until some later write.
        	if(!canceled) {
	        	writeImageCRCMap();
	            Log.w("ImageLoader", "End photo cache check and update: "+String.valueOf(filenames.length));
        	} else {
	            Log.w("ImageLoader", "Canceled");        		
        	}
        }
    }

    
}
