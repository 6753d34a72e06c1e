/*
 * Sends one GET request to a URL passed in by WorkManager and turns the outcome into a work
 * Result. A missing URL fails at once. A non-200 status or any exception asks WorkManager to retry
 * until runAttemptCount reaches MAX_RETRY, and then the work fails. The response body is read only
 * for logging and is not returned as output data.
 */
package kr.co.tf.starwars.web.billingWorker

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import java.io.BufferedReader
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL
import kr.co.tf.starwars.web.util.LogUtil

class InAppRequestWorker(context: Context, workerParameters: WorkerParameters): Worker(context, workerParameters){
    override fun doWork(): Result {
        val url = inputData.getString("url")

        // Retrying cannot supply a missing input, so this fails without using up any attempts.
        if (url == null)
            return Result.failure()


        try {
            // The Date value holds spaces: Android's connection escapes them, a plain JVM sends them raw.
            val conn_fa = URL(url.replace(" ", "%20")).openConnection() as HttpURLConnection
            conn_fa.connectTimeout = 10000
            conn_fa.requestMethod = "GET"
            conn_fa.doInput = true

            val response = conn_fa.responseCode
            if (response != HttpURLConnection.HTTP_OK){
                LogUtil.d(TAG, "전송 실패 resCode :: " + response)
                conn_fa.disconnect()
                // runAttemptCount is 0 on the first run, so with MAX_RETRY 4 the runs counted 0 to
                // 3 retry and the fifth run, counted 4, fails.
                if (runAttemptCount >= MAX_RETRY) {
                    LogUtil.d(TAG, "최대 재시도 초과: $runAttemptCount")
                    return Result.failure()
                }
                LogUtil.d(TAG, "재시도 ${runAttemptCount}회")
                return Result.retry()
            }

            val stringBuilder: StringBuilder = StringBuilder()

            // use closes the reader, and with it the response stream, once all lines are joined;
            // line breaks are dropped.
            InputStreamReader(conn_fa.inputStream).use { inputStreamReader ->
                val bufferedReader = BufferedReader(inputStreamReader)

                with(bufferedReader){
                    readLines().forEach {
                        stringBuilder.append(it)
                    }
                }
            }

            LogUtil.d(TAG, "요청 횟수 :: $runAttemptCount" +
                    " // 전송 성공 :: $stringBuilder")

            return Result.success()
        }catch (e : Exception){
            LogUtil.e(TAG,"예외 발생 :: "+e.message)
            // Exceptions share the same cap as bad status codes, so a timeout on the run counted 4
            // ends the work.
            return if (runAttemptCount >= MAX_RETRY) {
                LogUtil.e(TAG,"예외로 인한 최대 재시도 초과: $runAttemptCount")
                Result.failure()
            } else {
                LogUtil.e(TAG,"재시도 ${runAttemptCount}회")
                Result.retry()
            }
        }

    }
    companion object {
        private const val TAG = "BillingManagerWorker_InApp"
        private const val MAX_RETRY = 4
    }
}
