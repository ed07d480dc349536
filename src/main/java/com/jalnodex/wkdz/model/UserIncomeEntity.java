/*
 * Holds a paged list of income rows: getResult() yields an IncomeResult whose hasNext() flag and
 * getList() rows are read as stored, and each row carries three text values. There are no setters
 * or constructors, so unfilled fields read as null or false.
 */
package com.jalnodex.wkdz.model;

import java.util.List;

public class UserIncomeEntity extends BaseEntity {

    private static final long serialVersionUID = 1L;
    private IncomeResult result;

    public IncomeResult getResult() {
        return result;
    }

    public static class IncomeResult {
        private boolean hasNext;
        private List<IncomeEntity> list;

        public boolean hasNext() {
            return hasNext;
        }

        public List<IncomeEntity> getList() {
            return list;
        }

        public static class IncomeEntity {
            private String stype_name;
            private String end_time;
            /**
             * Kept as a String, so callers parse or format it themselves.
             */
            private String amount;

            public String getStype_name() {
                return stype_name;
            }

            public String getEnd_time() {
                return end_time;
            }

            public String getAmount() {
                return amount;
            }
        }
    }
}
