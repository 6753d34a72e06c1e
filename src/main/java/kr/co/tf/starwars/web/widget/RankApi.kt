/*
 * Retrofit endpoints that return the raw JSON text of the two ranking files, unparsed.
 */
package kr.co.tf.starwars.web.widget

import retrofit2.http.GET

interface RankApi {
    @GET("/public/json/ranklist/SoloRank.json")
    suspend fun getSoloRankRaw(): String

    @GET("/public/json/ranklist/StarRank.json")
    suspend fun getStarRankRaw(): String
}
