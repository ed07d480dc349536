/*
 * Common code and msg that the response beans extend, readable only through getters.
 */
package com.jalnodex.wdkz.bean;

public class respBaseBean {
    private int code;
    private String msg;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
