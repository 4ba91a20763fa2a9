package com.torvetec.clearfriends.entity;

/**
 * Read-only user profile response: a status code and an InfoBean of account, contact, membership
 * and earnings fields. Nearly every field is a string, including count and totalRevenue, so
 * callers must parse them before doing arithmetic. MainActivity.getUserInfo reads only code,
 * dueTime and vtype.
 */
public class UserInfoentity {
    private int code;
    private InfoBean info;

    public int getCode() {
        return code;
    }

    public InfoBean getInfo() {
        return info;
    }

    public static class InfoBean {
        private String id;
        private String account;
        private String nickname;
        private String headTmg;
        private String phone;
        private String regTime;
        /**
         * MainActivity.getUserInfo stores this under membershipduetime only when it is non-empty,
         * so an empty value keeps the previously stored due time.
         */
        private String dueTime;
        /**
         * Stored under memberstate on every code 1 response; being an int, it is 0 when never set.
         */
        private int vtype;
        private String accountstatus;
        private String invitationUrl;
        private String count;
        private String totalRevenue;
        private String noRecorded;

        public String getId() {
            return id;
        }

        public String getAccount() {
            return account;
        }

        public String getNickname() {
            return nickname;
        }

        public String getHeadTmg() {
            return headTmg;
        }

        public String getPhone() {
            return phone;
        }

        public String getRegTime() {
            return regTime;
        }

        public String getDueTime() {
            return dueTime;
        }

        public int getVtype() {
            return vtype;
        }

        public String getAccountstatus() {
            return accountstatus;
        }

        public String getInvitationUrl() {
            return invitationUrl;
        }

        public String getCount() {
            return count;
        }

        public String getTotalRevenue() {
            return totalRevenue;
        }

        public String getNoRecorded() {
            return noRecorded;
        }
    }
}
