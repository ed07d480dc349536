/*
 * Holds a paged list of earnings rows: a hasNext flag plus UserRarningsEntity items, each with
 * total_amount, name, mobile and img, all stored as text. getList() hands out the list itself, so
 * a caller's changes show up in the entity.
 */
package com.jalnodex.wkdz.model;

import java.util.List;

public class XWUserEarningEntity extends BaseEntity {

    private static final long serialVersionUID = 1L;
    private Result result;

    public Result getResult() {
        return result;
    }

    public static class Result {
        private boolean hasNext;
        private List<UserRarningsEntity> list;

        public boolean hasNext() {
            return hasNext;
        }

        public List<UserRarningsEntity> getList() {
            return list;
        }

        public static class UserRarningsEntity {
            /**
             * Text, not a number, so summing or sorting rows needs parsing first; an unfilled
             * value is null.
             */
            private String total_amount;
            private String name;
            private String mobile;
            private String img;

            public String getTotal_amount() {
                return total_amount;
            }

            public String getName() {
                return name;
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
