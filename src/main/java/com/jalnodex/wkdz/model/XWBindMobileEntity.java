/*
 * Holds the answer to a mobile binding call: an outer code plus a Result with its own status, its
 * message, and a Data block of uid, uuid and img texts.
 */
package com.jalnodex.wkdz.model;

public class XWBindMobileEntity extends BaseEntity {

    private static final long serialVersionUID = 1L;
    private int code;
    private Result result;

    public int getCode() {
        return code;
    }

    public Result getResult() {
        return result;
    }

    public static class Result {
        /**
         * Separate from the outer code; nothing here links the two, so callers must decide which
         * one to test.
         */
        private int status;
        private String message;
        private Data data;

        public int getStatus() {
            return status;
        }

        public String getMessage() {
            return message;
        }

        public Data getData() {
            return data;
        }

        public static class Data {
            private String uid;
            private String uuid;
            private String img;

            public String getUid() {
                return uid;
            }

            public String getUuid() {
                return uuid;
            }

            public String getImg() {
                return img;
            }
        }
    }
}
