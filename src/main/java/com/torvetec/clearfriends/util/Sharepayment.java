/*
 * Builds a two-item list dialog whose labels carry the given prices and sends the tapped row to
 * the listener.
 */
package com.torvetec.clearfriends.util;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

/**
 * Offers WeChat and Alipay with their prices for the chosen plan, or cancel.
 */
public class Sharepayment {
    public interface OnClicklistener {
        void onClickwx();

        void onClickzfb();

        void onCancel();
    }

    public void showDialog(Context context, String price, String wxprice, int position, OnClicklistener listener) {
        // The order of the items fixes the dispatch below: index 0 is WeChat with wxprice, any
        // other row is Alipay with price. Reordering the items needs the which check changed too.
        // position only appears in the title, so 2 gives 套餐2.
        String[] items = {"微信支付 ¥" + wxprice, "支付宝支付 ¥" + price};
        new AlertDialog.Builder(context)
                .setTitle("套餐" + position)
                .setItems(items, (dialog, which) -> {
                    if (which == 0) {
                        listener.onClickwx();
                    } else {
                        listener.onClickzfb();
                    }
                })
                .setNegativeButton("取消", (dialog, which) -> listener.onCancel())
                .show();
    }
}
