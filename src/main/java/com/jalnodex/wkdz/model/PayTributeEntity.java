/*
 * Gson model of one page of the apprentice list read by XWPayTributeFragment: a count, whether
 * more pages exist, and the entries, whose fields are all strings.
 */
package com.jalnodex.wkdz.model;

import java.util.List;

public class PayTributeEntity extends BaseEntity {

    private static final long serialVersionUID = 1L;
    private PayTributeResult result;

    public PayTributeResult getResult() {
        return result;
    }

    public static class PayTributeResult {
        private boolean hasNext;
        private int count;
        /**
         * Null when absent from the JSON; the fragment checks for that before adding.
         */
        private List<TributeEntity> list;

        public boolean hasNext() {
            return hasNext;
        }

        public int getCount() {
            return count;
        }

        public List<TributeEntity> getList() {
            return list;
        }

        public static class TributeEntity {
            private String mobile;
            private String end_time;
            private String amount;
            private String img;

            public String getMobile() {
                return mobile;
            }

            public String getEnd_time() {
                return end_time;
            }

            public String getAmount() {
                return amount;
            }

            public String getImg() {
                return img;
            }
        }
    }
}
