package com.brinerex.jiangtunguanjia.base;

import android.os.Handler;
import android.os.Looper;

/**
 * A background task that starts at once on its own thread, not behind other queued tasks; the
 * result is handed to onPostExecute on the main thread.
 */
public abstract class UgentAsyncTask<Params, Progress, Result> {

    protected abstract Result doInBackground(Params... params);

    protected void onPostExecute(Result result) {
    }

    /**
     * Each call starts a new thread, so tasks run side by side with no queue or limit. The handler
     * is bound to the main looper, so onPostExecute runs there whichever thread called execute.
     */
    @SafeVarargs
    public final void execute(final Params... params) {
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                // If doInBackground throws, this thread dies and onPostExecute is never called.
                final Result result = doInBackground(params);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        onPostExecute(result);
                    }
                });
            }
        }).start();
    }
}
