package com.pelronix.reilcrm.utils

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * AsyncTask in coroutines: onPreExecute, then doInBackground off the main thread, then
 * onPostExecute on the main thread, or onCancelled when cancel() came while the task ran. The same
 * instance may be executed again once a run has ended.
 */
abstract class CoRoutineAsyncTask<Params, Progress, Result> {

    private val mScope = CoroutineScope(Dispatchers.Main)
    private var mRunning = false
    private var mCancelled = false

    open fun onPreExecute() {}

    abstract fun doInBackground(vararg params: Params?): Result

    open fun onPostExecute(result: Result?) {}

    open fun onProgressUpdate(vararg values: Progress?) {}

    open fun onCancelled(result: Result?) {}

    fun execute(vararg params: Params?) {
        mRunning = true
        mCancelled = false
        mScope.launch {
            onPreExecute()
            val result = withContext(Dispatchers.IO) { doInBackground(*params) }
            mRunning = false
            if (mCancelled) onCancelled(result) else onPostExecute(result)
        }
    }

    /**
     * A running doInBackground is not interrupted; its result goes to onCancelled instead of
     * onPostExecute. A task that is not running is left as it is.
     */
    fun cancel(mayInterruptIfRunning: Boolean) {
        if (mRunning) {
            mCancelled = true
        }
    }

    /**
     * True while the task runs.
     */
    fun getstaus(): Boolean = mRunning
}
