/*
 * Gson model of a reply with a code and a result of numeric fields plus a string id; any field
 * missing from the JSON keeps its default of 0 or null.
 */
package com.jalnodex.wkdz.model;

public class SignEntity extends BaseEntity {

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
        private int status;
        /**
         * Kept as long, so values past the int range parse without overflow.
         */
        private long time;
        private double amount;
        private int days;
        private int sign;
        private String id;
        private int type;

        public int getStatus() {
            return status;
        }

        public long getTime() {
            return time;
        }

        public double getAmount() {
            return amount;
        }

        public int getDays() {
            return days;
        }

        public int getSign() {
            return sign;
        }

        public String getId() {
            return id;
        }

        public int getType() {
            return type;
        }
    }
}
