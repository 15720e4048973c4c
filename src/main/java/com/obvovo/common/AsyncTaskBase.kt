package com.obvovo.common

import android.os.AsyncTask

/**
 * 后台任务: doInBackground runs on a background thread, onPostExecute on the main thread.
 */
abstract class AsyncTaskBase<Params, Progress, Result> : AsyncTask<Params, Progress, Result>() {

    /** Same as execute() with no params. */
    fun start() {
        execute()
    }
}
