package com.torvetec.clearfriends.entity;

import java.util.List;

/**
 * Read-only response for membership prices: a status code and an InfoBean holding a list of
 * PersonalvipBean plans. Each plan has two price strings, a day count and a vtype. Prices are
 * strings, so any arithmetic on them needs parsing first.
 */
public class MemberPricesBean {
    private int code;
    private InfoBean info;

    public int getCode() {
        return code;
    }

    public InfoBean getInfo() {
        return info;
    }

    public static class InfoBean {
        private List<PersonalvipBean> personalvip;

        public List<PersonalvipBean> getPersonalvip() {
            return personalvip;
        }

        public static class PersonalvipBean {
            private String price;
            private String wxprice;
            private int day;
            private int vtype;

            public String getPrice() {
                return price;
            }

            public String getWxprice() {
                return wxprice;
            }

            public int getDay() {
                return day;
            }

            public int getVtype() {
                return vtype;
            }
        }
    }
}
