/*
 * Carries two identifiers for a registration call and exposes them as a string map plus a fixed
 * endpoint URL. Set both fields before calling GetParams, since unset ones enter the map as null.
 */
package kr.co.tf.starwars.request;

import java.util.HashMap;
import java.util.Map;

public class Request_GCM {
    public String ACCESS_URL ="https://push.example/gcm_insert.php";
    private String Didx;
    private String Regidx;

    public String getDidx() {
        return Didx;
    }

    public void setDidx(String didx) {
        Didx = didx;
    }

    public String getRegidx() {
        return Regidx;
    }

    public void setRegidx(String regidx) {
        Regidx = regidx;
    }

    public Map<String, String> GetParams()
    {
        Map<String, String> params = new HashMap<String, String>();
        params.put("Didx"   , Didx);
        params.put("Regidx"   , Regidx);
        return params;

    }

    public String getUrl(){return ACCESS_URL;}
}
