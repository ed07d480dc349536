/*
 * Profile response: inherits code and msg, and carries the person's details in result, with the
 * sex and both binding flags held as ints.
 */
package com.jalnodex.wdkz.bean;

public class personInfoRespBean extends respBaseBean {
    public Info result;

    public static class Info {
        public String username;
        public String age;
        public int sex;
        public String img;
        public int binding_wechat;
        public int binding_qq;
    }
}
