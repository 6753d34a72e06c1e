/*
 * Callback that receives the outcome of a download. FileDownLoad calls only callbackString,
 * passing a fixed success or failure word.
 */
package kr.co.tf.starwars.volley;

import java.io.File;
import java.io.Serializable;

public interface VolleyCallBack extends Serializable {
    void callback( File file);
    void callbackString( String msg);
}
