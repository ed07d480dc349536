/*
 * Gson model of a reply with a code and a result holding a status and an amount; fields missing
 * from the JSON stay 0.
 */
package com.jalnodex.wkdz.model;

public class PacketEntity extends BaseEntity {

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
        private double amount;

        public int getStatus() {
            return status;
        }

        public double getAmount() {
            return amount;
        }
    }
}
