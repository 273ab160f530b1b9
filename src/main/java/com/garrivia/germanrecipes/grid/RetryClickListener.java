/*
 * The click does the same as RefreshClickListener: it sets syncDone on the handler's fragment and
 * runs a new RecipeLoadTask for its current page on the thread-pool executor. Exceptions are
 * printed and ignored.
 */
package com.garrivia.germanrecipes.grid;

import android.os.AsyncTask;
import android.view.View;

/**
 * Marks the fragment as synced and reloads its current page.
 */
class RetryClickListener implements View.OnClickListener {
    final OfflineStateHandler handler;
    RetryClickListener(OfflineStateHandler handler) {
            this.handler = handler;
            }
    @SuppressWarnings("deprecation")
    @Override
    public void onClick(View view){
        try {
            handler.fragment.syncDone = true;
            handler.fragment.new RecipeLoadTask(handler.fragment.page).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (Exception e){
            e.printStackTrace();
        }
    }
}
