package com.torvetec.clearfriends.entity;

/**
 * The outer class and InfoBean declare no fields. Only the nested ResultBean carries data: four
 * strings named amount, addtime, odd and status.
 */
public class WithdrawRecordentity {

    public static class InfoBean {

        public static class ResultBean {
            private String amount;
            private String addtime;
            private String odd;
            private String status;

            public String getAmount() {
                return amount;
            }

            public String getAddtime() {
                return addtime;
            }

            public String getOdd() {
                return odd;
            }

            public String getStatus() {
                return status;
            }
        }
    }
}
