package com.torvetec.clearfriends.entity;

/**
 * Read-only response that nests payment parameters three levels deep: info, then responseData,
 * then app_response. The innermost level holds the values for a WeChat app payment request. msg
 * and errorMsg carry text at the first two levels. Any level left unfilled is null, so a reader
 * must check each getter before going deeper.
 */
public class Wxplyentity {
    private String msg;
    private InfoBean info;

    public String getMsg() {
        return msg;
    }

    public InfoBean getInfo() {
        return info;
    }

    public static class InfoBean {
        private String errorMsg;
        private ResponseDataBean responseData;

        public String getErrorMsg() {
            return errorMsg;
        }

        public ResponseDataBean getResponseData() {
            return responseData;
        }

        public static class ResponseDataBean {
            /**
             * Null whenever the response gave no app_response, like info and responseData above
             * it.
             */
            private AppResponseBean app_response;

            public AppResponseBean getApp_response() {
                return app_response;
            }

            public static class AppResponseBean {
                private String appid;
                private String partnerid;
                private String prepayid;
                private String noncestr;
                /**
                 * The only numeric field here; the other payment values are kept as strings.
                 */
                private long timestamp;
                private String sign;

                public String getAppid() {
                    return appid;
                }

                public String getPartnerid() {
                    return partnerid;
                }

                public String getPrepayid() {
                    return prepayid;
                }

                public String getNoncestr() {
                    return noncestr;
                }

                public long getTimestamp() {
                    return timestamp;
                }

                public String getSign() {
                    return sign;
                }
            }
        }
    }
}
