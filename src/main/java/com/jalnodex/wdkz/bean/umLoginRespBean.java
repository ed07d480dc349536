/*
 * Login response, nested three deep: result holds the status and binding ints and a data object
 * with uid, uuid, mobile and img. Every field is private with a getter only, so no code here sets
 * a value, and any field stays null or zero unless something fills it from outside. Callers reach
 * the account through getResult().getData() and must check each step for null.
 */
package com.jalnodex.wdkz.bean;

public class umLoginRespBean extends respBaseBean {
    private Result result;

    public Result getResult() {
        return result;
    }

    public static class Result {
        private int status;
        private int binding;
        private Data data;

        public int getStatus() {
            return status;
        }

        public int getBinding() {
            return binding;
        }

        public Data getData() {
            return data;
        }

        /**
         * Account identity returned by the login; all four values are strings and stay null unless
         * filled.
         */
        public static class Data {
            private String uid;
            private String uuid;
            private String mobile;
            private String img;

            public String getUid() {
                return uid;
            }

            public String getUuid() {
                return uuid;
            }

            public String getMobile() {
                return mobile;
            }

            public String getImg() {
                return img;
            }
        }
    }
}
