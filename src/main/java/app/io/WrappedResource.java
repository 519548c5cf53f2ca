/*
 * Holds one resource in value, chosen by kind: a HashMap for 1, a main-looper Handler that posts
 * asynchronously for 4, a little-endian ByteBuffer for 5, nothing for 7, a wrapped PeekableStream
 * for 6, a decoded Bitmap for 8, and an ArrayDeque for any other kind. Stream methods delegate to
 * the wrapped stream, buffer methods cast value to ByteBuffer, and bitmap methods cast it to
 * Bitmap, so each caller must use only the methods matching the kind.
 */
package app.io;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import source.ReadableSource;
import stream.PeekableStream;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayDeque;
import java.util.HashMap;

public class WrappedResource implements PeekableStream, ReadableSource {
  public Object value;
  public final int kind;

  public WrappedResource (int kind) throws IllegalAccessException,
      InstantiationException, NoSuchMethodException, 
      InvocationTargetException {
    this.kind = kind;
    switch (kind) {
      case 1:
        value = new HashMap();
        break;
      case 4: {
        Looper mainLooper = Looper.getMainLooper();
        Handler handler;
        if (Build.VERSION.SDK_INT >= 28) {
          handler = Handler.createAsync(mainLooper);
        } else {
          // async Handler constructor is hidden before API 28
          try {
            // The hidden constructor's third argument, true, makes the Handler asynchronous.
            handler = Handler.class
                .getDeclaredConstructor(Looper.class, Handler.Callback.class, boolean.class)
                .newInstance(mainLooper, null, Boolean.TRUE);
          } catch (IllegalAccessException | InstantiationException | NoSuchMethodException e) {
            Log.v("HandlerCompat", "Unable to invoke Handler(Looper, Callback, boolean) constructor");
            handler = new Handler(mainLooper);
          } catch (InvocationTargetException e) {
            // Unwraps the constructor's own exception so callers see it rather than the reflection
            // wrapper.
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException)
              throw (RuntimeException) cause;
            if (cause instanceof Error)
              throw (Error) cause;
            throw new RuntimeException(cause);
          }
        }
        value = handler;
        break;
      }
      case 5:
        // value is still null here, so allocate creates a new buffer.
        allocate(10240); // # bytes to buffer
        break;
      case 7:
        break;
      default:
        value = new ArrayDeque();
        break;
    }
  }

  public WrappedResource (Context c, int s) {
    kind = 8;
    value = BitmapFactory.decodeResource(c.getResources(), s);
  }

  public WrappedResource (PeekableStream p) {
    kind = 6;
    value = p;
  }

  @Override
  public InputStream openStream () throws IOException {
    // Rewinds first so the returned stream starts at the reset point.
    reset(); 
    return ((PeekableStream)value).openStream();
  }

  @Override
  public int position2 () {
    switch (kind) {
      default:
        return ((PeekableStream)value).position2();
      // A buffer reports its own position; every other kind asks the wrapped stream.
      case 5:
        return ((ByteBuffer)value).position();
    }   
  }

  @Override
  public int available () {
    return ((PeekableStream)value).available(); }

  @Override
  public byte peek () throws IOException {
    return ((PeekableStream)value).peek(); }

  @Override
  public int read (byte[] s, int a, int b) throws IOException {
    return ((PeekableStream)value).read(s, a, b); }

  public int findPixel (int y, int x) {
    // Note that x and y are swapped relative to getPixel. The loop walks left past pixels equal to
    // 0: if x 3 to 5 are 0 and x 2 is red, findPixel(y, 5) returns red; if all are 0, it returns
    // 0.
    int i = ((Bitmap)value).getPixel(x, y);
    while (i == 0 && x > 0) 
      i = ((Bitmap)value).getPixel(--x, y); 
    return i;
  }

  @Override
  public void close () {
    switch (kind) {
      default:
        ((PeekableStream)value).close();
        break;
      // A buffer has nothing to release.
      case 5:
        break; 
    }   
  } 

  @Override
  public void reset () throws IOException {
    ((PeekableStream)value).reset(); }

  @Override
  public long skip (long l) throws IOException {
    return ((PeekableStream)value).skip(l); }

  public void putByte (byte a) {
    ((ByteBuffer)value).put(a); }

  public void putBytes (byte[] a) {
    ((ByteBuffer)value).put(a); }

  public void allocate (int a) {
    // An existing buffer is reused when large enough, so allocate(4096) after 10240 keeps capacity
    // 10240; clear resets position and limit without zeroing the bytes.
    if (((ByteBuffer)value) == null || a > ((ByteBuffer)value).capacity())
    { value = ByteBuffer.allocate(a); ((ByteBuffer)value).order(ByteOrder.LITTLE_ENDIAN); }
    ((ByteBuffer)value).clear();
  } 

  public int findFirstTransparent (int i) {
    int[] pixs = new int[((Bitmap)value).getWidth()];
    ((Bitmap)value).getPixels(pixs, 0, ((Bitmap)value).getWidth(), 0, i, ((Bitmap)value).getWidth(),1 );
    // Returns the first x in row i whose pixel is 0, or the width when there is none.
    for (int j = 0; j < pixs.length; j++) 
      if (pixs[j] == 0) 
        return j;
    return ((Bitmap)value).getWidth();
  }

  public void skipBytes (int i) {
    ((ByteBuffer)value).position(position2() + i);
  }

  public int getHeight2 () {
    return ((Bitmap)value).getHeight(); }

  /**
   * Returns the whole backing array at full capacity, not just the bytes written.
   */
  public byte[] toArray () {
    return ((ByteBuffer)value).array(); }
}
