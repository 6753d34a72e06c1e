package kr.co.tf.starwars.response;

import java.io.Serializable;

/**
 * Fields every server response carries. status is the result word, e.g. "SUCESS" as the server
 * spells it.
 */
public class Response_BASE implements Serializable {
    private String status;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
