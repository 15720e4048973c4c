/*
 * Gives AsyncTask subclasses a start() that runs the task with an empty parameter array on
 * execute's executor.
 */
package com.obvovo.common

import android.os.AsyncTask

/**
 * 后台任务: doInBackground runs on a background thread, onPostExecute on the main thread.
 */
abstract class AsyncTaskBase<Params, Progress, Result> : AsyncTask<Params, Progress, Result>() {

    /**
     * Same as execute() with no params, for tasks whose Params is Void: a plain execute() here would
     * hand doInBackground an Object[] where it expects a Void[].
     */
    @Suppress("UNCHECKED_CAST")
    fun start() {
        // arrayOfNulls<Void>(0) is an empty array. The generic cast is erased and never fails at
        // run time.
        execute(*(arrayOfNulls<Void>(0) as Array<Params>))
    }
}
