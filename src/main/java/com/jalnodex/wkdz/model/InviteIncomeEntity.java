/*
 * Gson model of one page of invite income: each entry gives a user name, a creation time and money
 * as strings, and hasNext tells whether another page exists.
 */
package com.jalnodex.wkdz.model;

import java.util.List;

public class InviteIncomeEntity extends BaseEntity {

    private static final long serialVersionUID = 1L;
    private InviteResult result;

    public InviteResult getResult() {
        return result;
    }

    public static class InviteResult {
        private boolean hasNext;
        private List<InviteEntity> list;

        public boolean hasNext() {
            return hasNext;
        }

        public List<InviteEntity> getList() {
            return list;
        }

        public static class InviteEntity {
            private String username;
            private String create_time;
            /**
             * Money is kept as the string sent, so parsing does no rounding.
             */
            private String money;

            public String getUsername() {
                return username;
            }

            public String getCreate_time() {
                return create_time;
            }

            public String getMoney() {
                return money;
            }
        }
    }
}
