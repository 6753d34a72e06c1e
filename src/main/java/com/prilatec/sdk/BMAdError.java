/*
 * Pairs a numeric error code with an English message template chosen in the constructor and writes
 * the code and text to the log on request. Some templates carry [Ad Network] and [detailed
 * message] placeholders, and only the two-argument printMsg fills them in. The no-argument
 * printMsg logs the text as it stands. Both printers return the same object, so construction,
 * logging and passing the error on can be chained in one expression.
 */
package com.prilatec.sdk;

import com.prilatec.sdk.defined.ADS;

/**
 * Bidmad SDK 오류 코드와 메시지
 */
public class BMAdError {

    /**
     * int
     *
     * 오류 번호
     */
    private int errorcode;

    /**
     * String
     *
     * Error에 대한 자세한 설명이 나와 있습니다.
     */
    private String msg;

    /**
     * @param errorcode error code
     */
    public BMAdError(int errorcode) {
        // The message is fixed from the code at construction, and setMsgFormat always assigns a
        // string, so msg is never null.
        this.errorcode = errorcode;
        setMsgFormat(errorcode);
    }

    public int getErrorcode() {
        return errorcode;
    }

    public String getMsg() {
        return msg;
    }

    /**
     * 메시지의 [Ad Network], [detailed message] 자리를 채운 뒤 로그로 출력합니다.
     * @param adns ad network type
     * @param detailMsg detailed message
     * @return BMAdError
     */
    public BMAdError printMsg(String adns, String detailMsg) {
        // The replacement rewrites msg itself, so after the first call the placeholders are gone
        // and a later call keeps the first network name and detail. Example: code 301 with detail
        // "timeout" logs the network name followed by " Load Error: timeout".
        if(msg.contains("[Ad Network]"))
            msg = msg.replace("[Ad Network]", ADS.getNetworkName(adns));

        if(msg.contains("[detailed message]"))
            msg = msg.replace("[detailed message]", detailMsg);

        LogUtil.write_Log("ERRORINFO", "ERRORCODE = " + errorcode + ", MESSAGE = " +  msg);
        return this;
    }

    public BMAdError printMsg() {
        // Any placeholders still in the template are logged literally.
        LogUtil.write_Log("ERRORINFO", "ERRORCODE = " + errorcode + ", MESSAGE = " +  msg);
        return this;
    }

    /**
     * A code not listed leaves message empty, so such an error carries an empty msg. Codes 103,
     * 104, 106, 113, 115 and 126 hold only the detail placeholder, 112 holds only the network one,
     * and 300 to 302 hold both.
     */
    private void setMsgFormat(int code) {
        String message = "";
        switch (code){
            case 100:
                message = "No SDK initialization was performed. Please Call SDK initialization when running the app";
                break;
            case 101:
                message = "Unregistered siteIdx. Please check siteidx again";
                break;
            case 102:
                message = "An error occurred during SDK initialization";
                break;
            case 103:
                message = "Internal error occurred [detailed message]";
                break;
            case 104:
                message = "Parsing error occurred. Stopped during parsing [detailed message]";
                break;

            case 110:
                message = "Ad request failed. Reason: There are no ads set in that zone";
                break;
            case 111:
                message = "Ad request failed. Reason: No ads";
                break;
            case 112:
                message = "Ad request failed. Reason: [Ad Network] SDK is not attached";
                break;
            case 113:
                message = "Ad request failed. Reason: Incorrect data [detailed message]";
                break;
            case 114:
                message = "Ad request failed. Reason: All ads Weight no hit";
                break;
            case 115:
                message = "Ad request failed. Reason: wrong method invoke by Reflection. [detailed message]";
                break;

            case 120:
                message = "Ad request failed. Reason: Ad Request Timeout";
                break;
            case 121:
                message = "Ad request failed. Reason: empty element";
                break;
            case 200:
                message = "An error occurred during server communication";
                break;
            case 106:
                message = "Ad Request Failed. Reason: no response returned [detailed message]";
                break;
            case 124:
                message = "Ad Request Failed. Reason: unable to find the banner size";
                break;
            case 126:
                message = "Ad Request Failed. Reason: adapter for ad network is not found [detailed message]";
                break;
            case 140:
                message = "Ads can’t show for unknown reason";
                break;

            //300번대 에러 코드는 광고 네트워크 레벨의 오류
            case 300:
                message = "[Ad Network] initialization failure: [detailed message]";
                break;
            case 301:
                message = "[Ad Network] Load Error: [detailed message]";
                break;
            case 302:
                message = "[Ad Network] Show Error: [detailed message]";
                break;
        }
        this.msg = message;
    }
}
