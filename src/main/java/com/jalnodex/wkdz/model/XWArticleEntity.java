/*
 * Holds an article feed answer: a code plus a Result with a page number, a paging flag, a ref
 * string, a banner list and an article list. Banner and article entries share aid, title,
 * detail_url and typeid, and articles add an image array plus click and amount texts. Nothing here
 * assigns the fields, so absent values stay null, false or 0.
 */
package com.jalnodex.wkdz.model;

import java.util.List;

public class XWArticleEntity extends BaseEntity {

    private static final long serialVersionUID = 1L;
    private int code;
    /**
     * Public as well as returned by getResult(), so callers can read or replace it directly.
     */
    public Result result;

    public int getCode() {
        return code;
    }

    public Result getResult() {
        return result;
    }

    public static class Result {
        /**
         * page, banner and list have no getters; callers read them through these public fields.
         */
        public int page;
        private boolean hasNext;
        private String ref;
        public List<Banner> banner;
        public List<ArticleEntity> list;

        public String getRef() {
            return ref;
        }

        public boolean hasNext() {
            return hasNext;
        }

        public static class Banner {
            private String aid;
            public String title;
            public String litpic;
            private String detail_url;
            private int typeid;

            public String getAid() {
                return aid;
            }

            public String getDetail_url() {
                return detail_url;
            }

            public String getTitle() {
                return title;
            }

            public String getLitpic() {
                return litpic;
            }

            public int getTypeid() {
                return typeid;
            }
        }

        public static class ArticleEntity {
            private String aid;
            private String title;
            /**
             * May be null or empty; getImg() returns this same array, so check both before
             * indexing.
             */
            private String[] img;
            private String click;
            private String amount;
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

            public String getAmount() {
                return amount;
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
