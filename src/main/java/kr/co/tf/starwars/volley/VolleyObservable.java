/*
 * Stores a response string and then notifies observers, passing a separate object as the update
 * argument.
 */
package kr.co.tf.starwars.volley;

import java.util.Observable;

public class VolleyObservable extends Observable {
    private String Result;

    public String getResult() {
        return Result;
    }

    public void setResult(String result) {
        Result = result;
    }

    public void setValue( Object pram , String result){
        Result = result;
        // java.util.Observable only notifies observers after setChanged. Without this call,
        // notifyObservers would do nothing.
        setChanged();
        notifyObservers(pram);
    }

}
