/*
 * Fetches the ad priority list for a site id on the IO scheduler and delivers it on the main
 * thread. The result map holds a sorted reward list under "reward" and a sorted interstitial list
 * under "interstitial"; any failure yields an empty map with neither key.
 */
package ad.helper.openbidding.initialize.preload;

import ad.helper.openbidding.OBHLog;

import com.prilatec.sdk.ConnectionUtil;
import com.prilatec.sdk.defined.ADS;
import com.prilatec.sdk.defined.ApiUrl;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SiteApiTask {

    public Observable<Map> execute(String sid) {
        return Observable.fromCallable(()->{
            return getSiteList(sid);
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Both lists are put into the map only after every entry has parsed, so one bad entry discards
     * the whole result.
     */
    private Map getSiteList(String _sid) {
        ArrayList<SiteData> rData = new ArrayList<>();
        ArrayList<SiteData> iData = new ArrayList<>();
        Map dataMap = new HashMap();
        try {
            JSONObject jsonObject = ConnectionUtil.getJSONFromUrl(ConnectionUtil.makeUrl(ApiUrl.getUrl("siteUrl"),_sid));

            if (jsonObject == null) throw new Exception("SiteTask SERVER ERROR");
            if (!jsonObject.getString("status").equals("200")) throw new Exception("NetworkCode Not 200");

            JSONObject object = jsonObject.getJSONObject("result");
            // The response counts as usable only with status "200", priority_yn "Y" and a
            // non-empty priority_info array.
            if (!object.getString("priority_yn").equals("Y")) throw new Exception("SiteTask reponse is N");

            JSONArray priorityInfoArray = object.getJSONArray("priority_info");

            if (priorityInfoArray.length() <= 0) throw new Exception("Empty Site List");

            for (int i = 0; i < priorityInfoArray.length(); i++) {
                SiteData data = new SiteData();
                JSONObject tempObj = priorityInfoArray.getJSONObject(i);
                Iterator keysObj = tempObj.keys();
                // Besides "adtype", each key names a site id and its value is the order. With
                // several such keys the last one iterated wins, and a non-numeric order throws.
                while (keysObj.hasNext()) {
                    String keysStr = keysObj.next().toString();
                    String item_options = tempObj.getString(keysStr);
                    if (keysStr.equals("adtype")) {
                        data.setAdtype(item_options);
                    } else {
                        // adtype 외의 키는 지면 ID, 값은 순서
                        data.setOrder(Integer.parseInt(item_options));
                        data.setSiteid(keysStr);
                    }
                }
                if (data.getAdtype().equals(ADS.ADTYPE.TYPE_REWARD.getName())) {
                    // An order of 0 is kept only while the list is still empty: for reward entries
                    // with orders 0, 0 and 3, the first 0 and the 3 are kept.
                    if (data.getOrder() != 0 || rData.size() < 1) rData.add(data);
                }
                if (data.getAdtype().equals(ADS.ADTYPE.TYPE_INTERSTITIAL.getName())) {
                    if (data.getOrder() != 0 || iData.size() < 1) iData.add(data);
                }
            }
            // Sorting follows SiteData's natural ordering.
            Collections.sort(rData);
            Collections.sort(iData);
            dataMap.put("reward", rData);
            dataMap.put("interstitial", iData);
        } catch (Exception e) {
            OBHLog.write("", "SiteApiTask Exception : " + e.getMessage());
        }
        return dataMap;
    }
}
