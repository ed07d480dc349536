/*
 * Holds a share result of a status, a numeric amount and an id. The amount is a double here,
 * unlike the text amounts in the other entities.
 */
package com.jalnodex.wkdz.model;

public class XWShareResultRntity extends BaseEntity {

    private static final long serialVersionUID = 1L;
    private Result result;

    public Result getResult() {
        return result;
    }

    public static class Result {
        private int status;
        private double amount;
        private int id;

        public int getStatus() {
            return status;
        }

        public double getAmount() {
            return amount;
        }

        public int getId() {
            return id;
        }
    }
}
