package com.dorvaza.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs doInBackground off the main thread; onPreExecute runs on the caller's (main) thread and
 * onPostExecute on the main thread with doInBackground's result.
 */
public abstract class BackgroundTask {

    private static final ExecutorService executor = Executors.newCachedThreadPool();

    public abstract void onPreExecute();

    public abstract boolean doInBackground();

    public abstract void onPostExecute(Boolean result);

    public void execute() {
        onPreExecute();
        Handler handler = new Handler(Looper.getMainLooper());
        executor.execute(() -> {
            boolean result = doInBackground();
            handler.post(() -> onPostExecute(result));
        });
    }
}
