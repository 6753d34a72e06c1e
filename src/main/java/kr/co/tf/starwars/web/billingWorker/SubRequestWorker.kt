/*
 * Posts a JSON string from the WorkManager input to a server address held in a string resource,
 * and hands the response body back as output data under "response". Missing JSON fails at once. A
 * non-200 status or any exception makes WorkManager retry until runAttemptCount reaches MAX_RETRY,
 * after which the work fails. The request body is written and its stream closed before
 * responseCode is read, because reading the status is what completes the exchange.
 */
package kr.co.tf.starwars.web.billingWorker

import android.content.Context
import androidx.work.Data
import androidx.work.Worker
import androidx.work.WorkerParameters
import java.io.BufferedReader
import java.io.InputStreamReader
import java.io.OutputStreamWriter
import java.net.URL
import javax.net.ssl.HttpsURLConnection
import kr.co.tf.starwars.R
import kr.co.tf.starwars.web.util.LogUtil

class SubRequestWorker (context: Context, workerParameters: WorkerParameters) : Worker(context, workerParameters) {
    override fun doWork(): Result {

        val serverUrl = applicationContext.getString(R.string.sub_server_Url)
        //WorkManager에서 넘어온 값 체크
        val json = inputData.getString("json")

        if (json == null)
            return Result.failure()

        val stringBuilder = StringBuilder()
        try { //네트워크 통신
            // The cast expects an https address; any other connection type throws here and is
            // handled like any other exception, by retrying until the cap.
            with(URL(serverUrl).openConnection() as HttpsURLConnection) {
                //서버로 Request Info 정규화
                requestMethod = "POST"
                setRequestProperty("Content-Type", "application/json; utf-8")
                setRequestProperty("Accept", "application/json")
                // doOutput must be true before outputStream is requested, or the connection
                // refuses to provide one.
                doOutput = true

                //서버로 데이터 전송
                outputStream.use { os ->
                    OutputStreamWriter(os, "UTF-8").use { osw ->
                        val input = json.toString()
                        osw.write(input)
                    }
                }
                //응답 받기
                if (responseCode != HttpsURLConnection.HTTP_OK){
                    LogUtil.d(TAG, "서버 응답 오류: $responseCode")
                    disconnect()
                    // Counts start at 0, so with MAX_RETRY 4 this fails on the fifth run.
                    if (runAttemptCount >= MAX_RETRY) {
                        LogUtil.d(TAG, "재시도 5회 초과, 실패 처리")
                        return Result.failure()
                    }
                    LogUtil.d(TAG, "재시도 ${runAttemptCount}회")
                    return Result.retry()
                }

                // The return inside these inline use blocks leaves doWork directly, after both
                // readers have been closed.
                InputStreamReader(inputStream).use { inputStreamReader -> //응답 본문 스트림을 읽기 위해 설정(inputStream)
                    BufferedReader(inputStreamReader).use { bufferedReader ->
                        with(bufferedReader) {
                            readLines().forEach {
                                stringBuilder.append(it)
                            }
                        }
                        LogUtil.d(TAG,"요청 횟수 :: $runAttemptCount 서버 전송 성공: $stringBuilder")
                        // Lines are joined without separators, so a multi-line reply is stored as
                        // a single line.
                        val toSucData = Data.Builder().putString("response", stringBuilder.toString()).build()

                        return Result.success(toSucData)
                    }
                }
            }
        } catch (e: Exception) {
            LogUtil.e(TAG, "예외 발생 : ${e.message}")

            return if (runAttemptCount >= MAX_RETRY) {
                LogUtil.e(TAG, "재시도 5회 초과, 실패 처리 ::$runAttemptCount")
                Result.failure()
            } else {
                LogUtil.e(TAG, "재시도 ${runAttemptCount}회")
                Result.retry()
            }
        }
    }
    companion object {
        private const val TAG = "BillingManagerWorker_Sub"
        private const val MAX_RETRY = 4
    }
}
