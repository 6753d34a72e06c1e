/*
 * Sends log text to a remote endpoint as a GET query parameter, without waiting for or using the
 * reply. Each ApiServiceManager builds one Retrofit instance and one service proxy, and every
 * fetchMessage call starts its own coroutine on the IO dispatcher.
 */
package kr.co.tf.starwars.web.util

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.GET
import retrofit2.http.Query

class ApiServiceManager {

    private val BASE_URL = "https://api.example/dev/"
    private val retrofit = Retrofit.Builder()
        .baseUrl(BASE_URL)
        .addConverterFactory(GsonConverterFactory.create())
        .build()

    private val apiService: ApiService = retrofit.create(ApiService::class.java)

    // GET 요청 함수
    fun fetchMessage(log: String) {
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val call = apiService.getMessage(log)
                // execute blocks the thread, which is why it runs on Dispatchers.IO. The response
                // is discarded and only exceptions are logged.
                call.execute() // 동기 방식으로 요청 실행
            } catch (e: Exception) {
                LogUtil.e("fetchMessage", "API Request Failed: ${e.message}")
            }
        }
    }

    interface ApiService {
        @GET("logwrite")
        fun getMessage(@Query("log") log: String): Call<String>
    }
}
