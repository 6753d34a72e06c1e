/*
 * Holds the values for one feed-list fetch and turns them into a string map for a request to a
 * fixed endpoint. Callers set the fields and then call GetParams, which builds a new map on each
 * call.
 */
package kr.co.tf.starwars.request;

import java.util.HashMap;
import java.util.Map;

public class Request_FeedList {
    public String ACCESS_URL ="http://api.feedhost.example/airplane/web_link.php";
    private String Uidx;
    private int page;
    private String Bcat;
    private String Bsubcat;
    private String  Bsort;

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public String getBsort() {
        return Bsort;
    }

    public void setBsort(String bsort) {
        Bsort = bsort;
    }

    public String getBcat() {
        return Bcat;
    }

    public void setBcat(String bcat) {
        Bcat = bcat;
    }

    public String getBsubcat() {
        return Bsubcat;
    }

    public void setBsubcat(String bsubcat) {
        Bsubcat = bsubcat;
    }

    public String getUidx() {
        return Uidx;
    }

    public void setUidx(String uidx) {
        Uidx = uidx;
    }

    public Map<String, String> GetParams()
    {
        Map<String, String> params = new HashMap<String, String>();
        // page is a primitive int, so it is sent as "0" if never set. The String fields go in as
        // null values when unset, which HashMap accepts.
        params.put("page" , page + "");
        params.put("Uidx"   , Uidx);
        params.put("Bcat", Bcat);
        params.put("Bsubcat", Bsubcat);
        params.put("Bsort", Bsort);
        return params;
    }
    public String getUrl(){return ACCESS_URL;}




}
