/*
 * Loads images from URLs on one background thread and shows them in ImageViews, keeping decoded
 * bitmaps in a URL-keyed cache of soft references. showImageAsyn serves a cache hit at once; on a
 * miss it shows a placeholder resource and queues a Task. The worker thread takes tasks in order,
 * downloads and decodes any URL without a live cached bitmap, and sends each task to a Handler.
 * The Handler's loadDone sets the bitmap or the placeholder on the Handler's thread. When the
 * queue is empty the worker waits on the runnable's monitor until addTask notifies it.
 */
package com.velridex.android.base.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.ImageView;

import com.velridex.android.base.exception.HttpException;
import com.velridex.android.base.http.HttpClient;
import com.velridex.android.base.http.HttpResponse;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AsynImageLoader {
    
    private static final String TAG       = "AsynImageLoader";
    
    private HttpClient          httpClient;
    
    /**
     * Soft references let the system reclaim bitmaps under memory pressure, so every read checks
     * both the key and the referent.
     */
    private Map<String, SoftReference<Bitmap>> caches    = Collections.synchronizedMap(new HashMap<String, SoftReference<Bitmap>>());
    
    /**
     * Holds pending tasks in request order; the worker removes from the front and addTask appends.
     */
    private List<Task>          taskQueue = Collections.synchronizedList(new ArrayList<Task>());
    
    private Runnable            runnable;
    
    private Handler             handler;
    
    public AsynImageLoader(HttpClient httpClient) {
        this.httpClient = httpClient;
        runnable = new Runnable() {
            
            @Override
            public void run() {
                Task currentTask;
                // The loop never breaks, so the worker thread keeps serving the queue after the
                // loader is no longer used.
                while (true) {
                    if (taskQueue.size() > 0) {
                        currentTask = taskQueue.remove(0);
                        // A repeated request for a URL whose bitmap is still cached skips the
                        // download but still goes to the Handler, so its view is updated.
                        if (caches.containsKey(currentTask.url)
                                && !NullUtils.isNull(( caches.get(currentTask.url) ).get())) {
                            Log.i(TAG, "already have.");
                        } else {
                            InputStream is = null;
                            try {
                                // Holding the client's monitor serializes this request with any
                                // other code that locks the same HttpClient.
                                synchronized (httpClient) {
                                    HttpResponse rp = httpClient.get(currentTask.url);
                                    is = rp.asStream();
                                    Bitmap bitmap = BitmapFactory.decodeStream(is);
                                    if (NullUtils.isNotNull(bitmap)) {
                                        caches.put(currentTask.url,
                                                new SoftReference<Bitmap>(bitmap));
                                    } else {
                                        // A null decode, like any exception below, marks the URL
                                        // invalid so loadDone does not queue it again.
                                        currentTask.isValidUrl = false;
                                    }
                                    Log.i(TAG, "load from url: " + currentTask.url);
                                }
                            } catch (HttpException e) {
                                currentTask.isValidUrl = false;
                                Log.i(TAG, "error occured while loading from: " + currentTask.url);
                            } catch (IOException e) {
                                currentTask.isValidUrl = false;
                                e.printStackTrace();
                            } catch (Exception e) {
                                currentTask.isValidUrl = false;
                                Log.i(TAG, "error occured while loading from2: " + currentTask.url);
                            } finally {
                                if (is != null) {
                                    try {
                                        is.close();
                                    } catch (IOException e) {
                                    }
                                }
                            }
                        }
                        
                        // hand the finished task to the UI thread
                        Message msg = handler.obtainMessage();
                        msg.obj = currentTask;
                        handler.sendMessage(msg);
                    } else {
                        // Re-checking the queue under the lock that addTask notifies with prevents
                        // a lost wake-up: a task added before this block is seen by the check, and
                        // one added later triggers the notify after wait releases the lock.
                        synchronized (runnable) {
                            try {
                                if (taskQueue.isEmpty()) {
                                    // Inside the anonymous class this is the runnable itself, the
                                    // same monitor addTask notifies.
                                    this.wait();
                                }
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    
                }
            }
        };
        
        // Created without a Looper argument, so the constructor needs a thread with a Looper, and
        // loadDone runs on that thread.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                Task task = (Task) msg.obj;
                task.loadDone();
            }
            
        };
        
        new Thread(this.runnable).start();
        
    }
    
    /**
     * Precondition: the soft reference must still hold its ImageView, since it is dereferenced
     * directly. A miss covers both an absent key and a cleared reference.
     */
    public void showImageAsyn(SoftReference<ImageView> imageView, final String url,
            final Integer resId) {
        if (caches.containsKey(url) && NullUtils.isNotNull(this.caches.get(url).get())) {
            Bitmap bitmap = this.caches.get(url).get();
            imageView.get().setImageBitmap(bitmap);
            Log.i(TAG, "load from cach.");
        } else {
            imageView.get().setImageResource(resId);
            addTask(imageView, url, resId);
        }
    }
    
    private void addTask(SoftReference<ImageView> imageView, String url, Integer resId) {
        taskQueue.add(new Task(url, imageView, resId));
        synchronized (this.runnable) {
            this.runnable.notify();
        }
    }
    
    private class Task {
        String                     url;
        SoftReference<ImageView> imageView;
        Integer                    resId;
        /**
         * Starts true and is cleared by a failed download or an undecodable body; it decides
         * whether loadDone retries.
         */
        Boolean                    isValidUrl;
        
        private Task(String url, SoftReference<ImageView> imageView, Integer resId) {
            this.url = url;
            this.imageView = imageView;
            this.resId = resId;
            this.isValidUrl = true;
        }
        
        public void loadDone() {
            // Does nothing once the view has been reclaimed.
            if (NullUtils.isNotNull(imageView.get())) {
                if (caches.containsKey(url) && NullUtils.isNotNull(caches.get(url).get())) {
                    imageView.get().setImageBitmap(caches.get(url).get());
                } else {
                    imageView.get().setImageResource(this.resId);
                    // retry only if the image was loaded but collected before it was shown
                    if (this.isValidUrl) {
                        addTask(this.imageView, this.url, this.resId);
                    }
                }
            }
        }
    }
}
