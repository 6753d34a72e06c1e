/*
 * Supplies the rows of a home-screen collection widget from a ranking list fetched over HTTP.
 * onDataSetChanged picks the star or solo ranking from the option returned by Const.getWidget and
 * blocks until the download finishes. It cuts the raw response down to its outer JSON object,
 * parses that into FnsStarRankDataSet and keeps the result in items. getCount and getViewAt then
 * read items together with the "is_small" int in the "widget_pref" preferences: value 2 packs two
 * entries into each row, and any other value shows one. Each row's thumbnails are loaded
 * synchronously through Glide and cropped to a centered circle.
 */
package kr.co.tf.starwars.web.widget

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Shader
import android.widget.RemoteViews
import android.widget.RemoteViewsService

import com.bumptech.glide.Glide

import kotlinx.coroutines.runBlocking

import kr.co.tf.starwars.Const
import kr.co.tf.starwars.R
import kr.co.tf.starwars.web.util.LogUtil

import org.json.JSONArray
import org.json.JSONObject

import retrofit2.Retrofit
import retrofit2.converter.scalars.ScalarsConverterFactory

class ArtistWidgetFactory(private val context: Context) : RemoteViewsService.RemoteViewsFactory {
    val TAG = "WidgetProvider"
    /**
     * Set only by a successful onDataSetChanged. Until then, reading it throws; getCount catches
     * that and reports 0 rows.
     */
    private lateinit var items: FnsStarRankDataSet

    /**
     * Built once per factory from the api_default_url resource. The scalars converter hands
     * responses back as raw Strings, so the JSON is cut out and parsed by hand below.
     */
    val retrofit: Retrofit = Retrofit.Builder()
        .baseUrl(context.resources.getString(R.string.api_default_url))
        .addConverterFactory(ScalarsConverterFactory.create())
        .build()
    val api = retrofit.create(RankApi::class.java)

    override fun onCreate() {
    }
    /**
     * runBlocking holds the calling thread until the suspend load returns. If the load returns
     * null or throws, items keeps its previous list, so the widget goes on showing the last good
     * data.
     */
    override fun onDataSetChanged() {
        val widgetOption = Const.getWidget(context)
        LogUtil.d(TAG, "Call onDataSetChanged, option::${widgetOption}")

        try {
            val gitems = runBlocking {
                // Any option other than "StarRank" loads the solo ranking.
                if (widgetOption == "StarRank") {
                    loadStarRank(api)
                } else {
                    loadSoloRank(api)
                }
            }
            if (gitems == null) {
                LogUtil.e(TAG, "onDataSetChanged: gitems is null")
                return
            }
            items = gitems
        } catch (e: Exception) {
            LogUtil.e(TAG, "onDataSetChanged exception: ${e.message}")
        }


    }
    override fun onDestroy() {}
    override fun getCount(): Int {
        LogUtil.d("TEST Log", "getCount")
        return try {
            val half = context.getSharedPreferences("widget_pref", Context.MODE_PRIVATE)
                .getInt("is_small", 0)

            // In two-per-row mode the row count rounds up and is capped at 5, e.g. 7 entries give
            // (7+1)/2 = 4 rows and 12 give 6, cut to 5. Otherwise at most 10 rows are shown.
            if (half == 2) {
                minOf(((items.rankList?.size ?: 0) + 1) / 2, 5)
            } else {
                minOf(items.rankList?.size ?: 0, 10)
            }
        } catch (e: Exception) {
            LogUtil.e(TAG, "getCount exception: ${e.message}")
            0
        }
    }

    /**
     * Rebuilds one row from items on every call, using the same is_small value as getCount so the
     * row count and the index mapping agree.
     */
    override fun getViewAt(position: Int): RemoteViews {

        LogUtil.d("TEST Log", "getViewAt")

        val typeOption = Const.getWidget(context)
        val half = context.getSharedPreferences("widget_pref", Context.MODE_PRIVATE)
            .getInt("is_small", 0)

        var index1 = position
        var index2 = 0

        // Row 3 in two-per-row mode maps to entries 6 and 7. In other modes index2 stays 0.
        if (half == 2) {
            index1 = position * 2
            index2 = index1 + 1
        }

        // get throws when index1 is past the list. getOrNull lets an odd-sized list end with a
        // half-empty row, e.g. 7 entries give item2 = null on row 3.
        val item1: FnsStarRankDataSet.RankItem? = items.rankList?.get(index1)
        val item2: FnsStarRankDataSet.RankItem? = items.rankList?.getOrNull(index2)

        // 반절 사이즈이면 다른 리모트뷰를 띄운다
        val remoteView = when(half) {
            // 0 selects the small layout, 1 the middle one, and 2 or any other value the two-slot
            // layout.
            0 -> RemoteViews(context.packageName, R.layout.widget_artist_item_small)
            1 -> RemoteViews(context.packageName, R.layout.widget_artist_item_middle)
            2 -> RemoteViews(context.packageName, R.layout.widget_artist_item)
            else -> RemoteViews(context.packageName, R.layout.widget_artist_item)
        }

        val artistName1 = chLanguage(typeOption, item1) ?: ""
        val artistName2 = chLanguage2(typeOption, item2) ?: ""

        remoteView.setTextViewText(R.id.artist_name, artistName1)
        remoteView.setTextViewText(R.id.artist_name2, artistName2)

        val ranking1 = item1?.rank.toString()
        remoteView.setTextViewText(R.id.ranking, ranking1)

        val ranking2 = item2?.rank.toString()
        remoteView.setTextViewText(R.id.ranking2, ranking2)

        // The parser always stores voteUp as a digit string or "0", so formatNumber's toLong gets
        // a number for parsed data.
        val voteUpCnt1 = item1?.voteUp ?: "0"
        val formatVoteUpCnt1 = formatNumber(voteUpCnt1)
        remoteView.setTextViewText(R.id.voteup, formatVoteUpCnt1)

        val voteUpCnt2 = item2?.voteUp ?: "0"
        val formatVoteUpCnt2 = formatNumber(voteUpCnt2)
        remoteView.setTextViewText(R.id.voteup2, formatVoteUpCnt2)

        // Single-entry layouts set only artist_img; the two-slot layout fills both image views.
        if (half != 2) {
            val imageUrl1: String = when (typeOption) {
                "StarRank" -> context.resources.getString(R.string.thumb_url) + "/" + item1?.starThumb
                else -> context.resources.getString(R.string.thumb_url) + "/" + item1?.eachThumb
            }

            try {
                val image = getCircularBitmap(imageUrl1)
                remoteView.setImageViewBitmap(R.id.artist_img, image)
            } catch (e: Exception) {
                remoteView.setImageViewResource(R.id.artist_img, R.mipmap.ic_launcher)
            }
        } else {
            val imageUrl1: String
            val imageUrl2: String

            if (typeOption == "StarRank") {
                imageUrl1 = context.resources.getString(R.string.thumb_url) + "/" + item1?.starThumb
                imageUrl2 = context.resources.getString(R.string.thumb_url) + "/" + item2?.starThumb
            } else {
                imageUrl1 = context.resources.getString(R.string.thumb_url) + "/" + item1?.eachThumb
                imageUrl2 = context.resources.getString(R.string.thumb_url) + "/" + item2?.eachThumb
            }

            // Both images share one try, so if either download fails, both slots fall back to the
            // launcher icon.
            try {
                val image = getCircularBitmap(imageUrl1)
                val image2 = getCircularBitmap(imageUrl2)
                remoteView.setImageViewBitmap(R.id.artist_img, image)
                remoteView.setImageViewBitmap(R.id.artist_img2, image2)
            } catch (e: Exception) {
                remoteView.setImageViewResource(R.id.artist_img, R.mipmap.ic_launcher)
                remoteView.setImageViewResource(R.id.artist_img2, R.mipmap.ic_launcher)
            }
        }

        return remoteView
    }

    override fun getLoadingView(): RemoteViews? = null
    /**
     * Matches the three layouts getViewAt can choose from.
     */
    override fun getViewTypeCount(): Int = 3
    override fun getItemId(position: Int): Long = position.toLong()
    /**
     * Ids equal positions, so the host treats the same position as the same row across refreshes.
     */
    override fun hasStableIds(): Boolean = true


    /**
     * Chooses the name by the first locale's language code: "ja" maps to jp, "zh" to cn, "vi" to
     * vn, and any unlisted code, including "ko", falls back to kr. Returns null when the item or
     * its chosen name object is missing; the caller then shows "".
     */
    private fun chLanguage(typeOption: String, item: FnsStarRankDataSet.RankItem?): String? {
        val currentLocale = context.resources.configuration.locales[0]
        val language = currentLocale.language
        val name = (if (typeOption == "StarRank") item?.starName else item?.eachName) ?: return null

        return when (language) {
            "en" -> name.en
            "ja" -> name.jp
            "zh" -> name.cn
            "vi" -> name.vn
            else -> name.kr
        }
    }

    /**
     * Same lookup as chLanguage, applied to the second slot's item.
     */
    private fun chLanguage2(typeOption: String, item: FnsStarRankDataSet.RankItem?): String? {
        val currentLocale = context.resources.configuration.locales[0]
        val language = currentLocale.language
        val name = (if (typeOption == "StarRank") item?.starName else item?.eachName) ?: return null

        return when (language) {
            "en" -> name.en
            "ja" -> name.jp
            "zh" -> name.cn
            "vi" -> name.vn
            else -> name.kr
        }
    }

    /**
     * target.get() blocks until Glide delivers the bitmap or throws. Callers catch the exception
     * and show the launcher icon instead.
     */
    fun getCircularBitmap(url: String): Bitmap {
        // Glide 로 일단 원본 비트맵 로드
        val target = Glide.with(context.applicationContext)
            .asBitmap()
            .load(url)
            .submit()
        val srcBitmap: Bitmap = target.get()

        // 정사각형 크기로 맞춘 레이어를 만든다
        val size = minOf(srcBitmap.width, srcBitmap.height)
        val output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)

        // 원본을 가운데 기준으로 정사각형에 맞추기 위한 오프셋
        val offset = (srcBitmap.width - size) / 2f
        val offset2 = (srcBitmap.height - size) / 2f

        // 이미지 그릴때 원형으로 마스킹 하기위해
        val shader = BitmapShader(srcBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
        val matrix = Matrix().apply {
            setTranslate(-offset, -offset2)
        }
        shader.setLocalMatrix(matrix)

        // 비트맵의 색칠하기 위한 페인트 만들기
        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            this.shader = shader
            isFilterBitmap = true
            isDither       = true
        }

        // 위에서 만든 레이어의 캔버스에 이미 "원형으로 지정한 영역" 만큼만 페인트에 색을 지정한다
        Canvas(output).drawCircle(
            size / 2f, size / 2f,
            size / 2f - .5f,
            paint
        )
        // 원형으로 옮겨 그렸으니 원본은 Glide 에 돌려준다
        Glide.with(context.applicationContext).clear(target)

        return output
    }

    /**
     * Takes the text from the first '{' to the last '}', e.g. "var x = {...};" becomes "{...}".
     * This lets a script-wrapped response parse as JSON.
     */
    fun extractJsonObject(raw: String): String? {
        val start = raw.indexOf('{')
        val end = raw.lastIndexOf('}')
        // Returns null when either brace is missing or they appear in reverse order.
        if (start == -1 || end == -1 || end <= start) return null
        return raw.substring(start, end + 1).trim().removeSuffix(";")
    }

    /**
     * Receives already-extracted text; extracting again returns it unchanged. JSONObject throws on
     * malformed text, and onDataSetChanged catches that.
     */
    fun parseFnsStarRankDataSet(rawJs: String): FnsStarRankDataSet? {
        val json = extractJsonObject(rawJs) ?: return null
        val obj = JSONObject(json)

        // A missing Title becomes an empty object, so every title field reads as "".
        val titleObj = obj.optJSONObject("Title") ?: JSONObject()
        val title = FnsStarRankDataSet.Title(
            kr = titleObj.optString("kr"),
            jp = titleObj.optString("jp"),
            cn = titleObj.optString("cn"),
            en = titleObj.optString("en"),
            vn = titleObj.optString("vn"),
        )

        val rankListArr: JSONArray = obj.optJSONArray("RankList") ?: JSONArray()
        val rankList = ArrayList<FnsStarRankDataSet.RankItem>(rankListArr.length())
        for (i in 0 until rankListArr.length()) {
            // Array elements that are not objects are skipped, so rankList can be shorter than the
            // array.
            val r = rankListArr.optJSONObject(i) ?: continue
            val starNameObj = r.optJSONObject("StarName")
            val eachNameObj = r.optJSONObject("EachName")

            rankList += FnsStarRankDataSet.RankItem(
                idx = r.optString("Idx"),
                starIdx = r.optString("StarIdx").ifBlank { null },
                starName = starNameObj?.let {
                    FnsStarRankDataSet.MultiName(
                        kr = it.optString("kr"),
                        jp = it.optString("jp"),
                        cn = it.optString("cn"),
                        en = it.optString("en"),
                        vn = it.optString("vn"),
                    )
                },
                starThumb = r.optString("StarThumb").ifBlank { null },
                eachIdx = r.optString("EachIdx").ifBlank { null },
                eachName = eachNameObj?.let {
                    FnsStarRankDataSet.MultiName(
                        kr = it.optString("kr"),
                        jp = it.optString("jp"),
                        cn = it.optString("cn"),
                        en = it.optString("en"),
                        vn = it.optString("vn"),
                    )
                },
                eachThumb = r.optString("EachThumb").ifBlank { null },
                voteUp = r.optString("VoteUp").toLongOrNull()?.toString() ?: "0",
                rank = r.optInt("Rank", 0)
            )
        }

        return FnsStarRankDataSet(
            weekIdx = obj.optString("WeekIdx"),
            startDate = obj.optString("StartDate"),
            endDate = obj.optString("EndDate"),
            status = obj.optString("Status"),
            title = title,
            rankList = rankList,
            voteSum = obj.optLong("VoteSum", 0L),
            rankTime = obj.optString("RankTime")
        )
    }

    /**
     * Fetches the star ranking text, strips it to its JSON object and parses it; returns null if
     * no object is found.
     */
    suspend fun loadStarRank(api: RankApi): FnsStarRankDataSet? {
        val raw = api.getStarRankRaw()

        val jsonOnly = extractJsonObject(raw) ?: return null

        return parseFnsStarRankDataSet(jsonOnly)
    }

    /**
     * Same steps as loadStarRank, applied to the solo-ranking response.
     */
    suspend fun loadSoloRank(api: RankApi): FnsStarRankDataSet? {
        val raw = api.getSoloRankRaw()

        val jsonOnly = extractJsonObject(raw) ?: return null

        return parseFnsStarRankDataSet(jsonOnly)
    }

    /**
     * Groups digits with the default locale's separators, e.g. "1234567" becomes "1,234,567" in an
     * English locale. Non-numeric input throws NumberFormatException.
     */
    fun formatNumber(value: String): String {
        return String.format("%,d", value.toLong())
    }


}
