/*
 * Runs as a WorkManager job that deletes JPG files from the app's cache directory.
 */
package kr.co.tf.starwars.web.util

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters

class ClearImageCacheWorker(appContext: Context, workerParams: WorkerParameters) : Worker(appContext, workerParams) {
    override fun doWork(): Result {
        return try {
            Util.clearJpgFilesInCacheDir(applicationContext)
            Result.success()
        } catch (ex: Exception) {
            LogUtil.e("ClearImageCacheWorker", "doWork error: $ex")
            // A failure still reports success, so WorkManager records the run as finished and does
            // not retry it.
            Result.success()
        }
    }
}
