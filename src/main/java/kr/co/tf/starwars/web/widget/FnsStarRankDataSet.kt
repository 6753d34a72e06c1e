/*
 * Gson model of a weekly star ranking payload: period, status, localized title, ranked entries and
 * vote total. Every field is nullable, so a missing JSON key gives null and does not stop the
 * parse.
 */
package kr.co.tf.starwars.web.widget

import com.google.gson.annotations.SerializedName

data class FnsStarRankDataSet(
    @SerializedName("WeekIdx")
    val weekIdx: String?,

    @SerializedName("StartDate")
    val startDate: String?,

    @SerializedName("EndDate")
    val endDate: String?,

    @SerializedName("Status")
    val status: String?,

    @SerializedName("Title")
    val title: Title?,

    @SerializedName("RankList")
    val rankList: List<RankItem>?,

    @SerializedName("VoteSum")
    val voteSum: Long?,

    @SerializedName("RankTime")
    val rankTime: String?
) {
    /**
     * Title and MultiName carry no SerializedName, so Gson matches the JSON keys kr, jp, cn, en
     * and vn to the property names.
     */
    data class Title(
        val kr: String?,
        val jp: String?,
        val cn: String?,
        val en: String?,
        val vn: String?
    )

    data class MultiName(
        val kr: String?,
        val jp: String?,
        val cn: String?,
        val en: String?,
        val vn: String?
    )

    /**
     * voteUp is a String while rank is an Int, so vote counts must be parsed before any
     * arithmetic.
     */
    data class RankItem(
        @SerializedName("Idx")
        val idx: String?,

        @SerializedName("StarIdx")
        val starIdx: String?,

        @SerializedName("StarName")
        val starName: MultiName?,

        @SerializedName("StarThumb")
        val starThumb: String?,

        @SerializedName("EachIdx")
        val eachIdx: String?,

        @SerializedName("EachName")
        val eachName: MultiName?,

        @SerializedName("EachThumb")
        val eachThumb: String?,

        @SerializedName("VoteUp")
        val voteUp: String?,

        @SerializedName("Rank")
        val rank: Int?
    )
}
