/*
 * Holds one page of search hits: a Result with hasNext, a ref string and Article rows of aid,
 * title, an image array, click text, detail_url and typeid. The rows match the Baowen rows field
 * for field, but the types are separate and cannot be used in place of each other.
 */
package com.jalnodex.wkdz.model;

import java.util.List;

public class XWSearchArticleEntity extends BaseEntity {

    private static final long serialVersionUID = 1L;
    private Result result;

    public Result getResult() {
        return result;
    }

    public static class Result {
        private boolean hasNext;
        private String ref;
        private List<Article> list;

        public List<Article> getList() {
            return list;
        }

        public String getRef() {
            return ref;
        }

        /**
         * Returns the stored flag, which is false both when the data says so and when the flag was
         * never filled.
         */
        public boolean hasNext() {
            return hasNext;
        }

        public static class Article {
            private String aid;
            private String title;
            private String[] img;
            private String click;
            private String detail_url;
            private int typeid;

            public String getAid() {
                return aid;
            }

            public String getTitle() {
                return title;
            }

            public String[] getImg() {
                return img;
            }

            public String getClick() {
                return click;
            }

            public String getDetail_url() {
                return detail_url;
            }

            public int getTypeid() {
                return typeid;
            }
        }
    }
}
