/*
 * Holds a login answer: an outer code and a LoginResult carrying a status, a message and a
 * LoginEntity with uid, uuid, mobile, img and username texts. Only getters exist, so values are
 * read as filled, and absent ones are null or 0.
 */
package com.jalnodex.wkdz.model;

public class XWLoginEntity extends BaseEntity {

    private static final long serialVersionUID = 1L;
    private int code;
    private LoginResult result;

    public int getCode() {
        return code;
    }

    public LoginResult getResult() {
        return result;
    }

    public static class LoginResult {
        private int status;
        private String message;
        /**
         * May be null if the answer carried no data block; check it before reading getUid() or the
         * other fields.
         */
        private LoginEntity data;

        public int getStatus() {
            return status;
        }

        public String getMessage() {
            return message;
        }

        public LoginEntity getData() {
            return data;
        }

        public static class LoginEntity {
            private String uid;
            private String uuid;
            private String mobile;
            private String img;
            private String username;

            public String getUid() {
                return uid;
            }

            public String getUuid() {
                return uuid;
            }

            public String getMobile() {
                return mobile;
            }

            public String getImg() {
                return img;
            }

            public String getUsername() {
                return username;
            }
        }
    }
}
