/*
 * Holds the user's summary: a MeResult with a long time value, a Banner list of src and link
 * pairs, and the avatar path. It also carries the balance and the today, yesterday and total
 * benefit texts, plus reghongbaoid and type as ints.
 */
package com.jalnodex.wkdz.model;

import java.util.List;

public class XWUserInfoEntity extends BaseEntity {

    private static final long serialVersionUID = 1L;
    private MeResult result;

    public MeResult getResult() {
        return result;
    }

    public static class MeResult {
        /**
         * Stored as a long and returned unchanged; its unit is not set here.
         */
        private long time;
        private List<Banner> img;
        private String userImg;
        private String money;
        private String todayBenefit;
        private String yesterdayBenefit;
        private String totalBenefit;
        /**
         * Both int fields read 0 when unfilled, so a real 0 cannot be told apart from an absent
         * value.
         */
        private int reghongbaoid;
        private int type;

        public long getTime() {
            return time;
        }

        public List<Banner> getImg() {
            return img;
        }

        public String getUserImg() {
            return userImg;
        }

        public String getMoney() {
            return money;
        }

        public String getTodayBenefit() {
            return todayBenefit;
        }

        public String getYesterdayBenefit() {
            return yesterdayBenefit;
        }

        public String getTotalBenefit() {
            return totalBenefit;
        }

        public int getReghongbaoid() {
            return reghongbaoid;
        }

        public int getType() {
            return type;
        }

        /**
         * Separate from the Banner in XWArticleEntity; the two types cannot be used in place of
         * each other.
         */
        public static class Banner {
            private String src;
            private String link;

            public String getSrc() {
                return src;
            }

            public String getLink() {
                return link;
            }
        }
    }
}
