/*
 * Holds two Channel lists, show and remain, where each channel is an int id plus a typename.
 * Unlike the other entities here, Channel has a public no-argument constructor and setters, so
 * callers can build or edit channels themselves.
 */
package com.jalnodex.wkdz.model;

import java.util.List;

public class XWChannelEntity extends BaseEntity {

    private static final long serialVersionUID = 1L;
    private Result result;

    public Result getResult() {
        return result;
    }

    public static class Result {
        private List<Channel> show;
        private List<Channel> remain;

        public List<Channel> getShow() {
            return show;
        }

        public List<Channel> getRemain() {
            return remain;
        }

        public static class Channel {
            /**
             * Stays 0 until setId assigns it.
             */
            private int id;
            private String typename;

            public Channel() {
            }

            public int getId() {
                return id;
            }

            public void setId(int id) {
                this.id = id;
            }

            public String getTypename() {
                return typename;
            }

            public void setTypename(String typename) {
                this.typename = typename;
            }
        }
    }
}
