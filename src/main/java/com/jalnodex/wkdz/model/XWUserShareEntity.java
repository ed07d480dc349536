/*
 * Holds a paged list of share rows: a hasNext flag and UserShareEntity items, each with an int num
 * plus name, mobile and img texts.
 */
package com.jalnodex.wkdz.model;

import java.util.List;

public class XWUserShareEntity extends BaseEntity {

    private static final long serialVersionUID = 1L;
    private Result result;

    public Result getResult() {
        return result;
    }

    public static class Result {
        private boolean hasNext;
        private List<UserShareEntity> list;

        public boolean hasNext() {
            return hasNext;
        }

        public List<UserShareEntity> getList() {
            return list;
        }

        public static class UserShareEntity {
            /**
             * An int, unlike the text amounts in the earnings rows, so it compares directly;
             * unfilled rows read 0.
             */
            private int num;
            private String name;
            private String mobile;
            private String img;

            public int getNum() {
                return num;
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
