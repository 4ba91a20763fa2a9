/*
 * Robolectric test of WithdrawalAdapter inside a bare Activity. Two withdrawal records parsed with
 * Gson are bound into a RecyclerView. The test checks each row's texts, the status icon each
 * status gives, and that clicks and long clicks reach the listener with the right row position.
 */
package com.torvetec.clearfriends;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torvetec.clearfriends.adapter.WithdrawalAdapter;
import com.torvetec.clearfriends.entity.WithdrawRecordentity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WithdrawalAdapterTest {

    @Test
    public void rowsShowRecordsAndReportClicks() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        // Gson parses leniently, which accepts the unquoted keys and single-quoted values here;
        // the TypeToken keeps the element type for the list.
        List<WithdrawRecordentity.InfoBean.ResultBean> records = new Gson().fromJson(
                "[{amount:'12.50',addtime:'2026-12-01 10:00:00',odd:'W001',status:'1'},"
                        + "{amount:'3.00',addtime:'2026-12-02 11:00:00',odd:'W002',status:'2'}]",
                new TypeToken<List<WithdrawRecordentity.InfoBean.ResultBean>>() { }.getType());
        List<String> events = new ArrayList<>();
        WithdrawalAdapter adapter = new WithdrawalAdapter(activity);
        adapter.setOnItemClickListener(new WithdrawalAdapter.OnItemClickListener() {
            @Override
            public void onClick(View view, int pos) {
                events.add("click " + pos);
            }

            @Override
            public void onLongClick(View view, int pos) {
                events.add("long " + pos);
            }
        });
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(adapter);
        activity.setContentView(list);
        // Data is set after the adapter is attached; without the measure and layout below, no view
        // holders exist and findViewHolderForAdapterPosition returns null.
        adapter.setDatas(records);
        // An exact 1000 by 1000 px space is enough for both rows to be laid out.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 1000);

        View first = list.findViewHolderForAdapterPosition(0).itemView;
        View second = list.findViewHolderForAdapterPosition(1).itemView;
        // The amount gets a plus sign: 12.50 becomes +12.50.
        assertEquals("+12.50", ((TextView) first.findViewById(R.id.profitnumber)).getText().toString());
        assertEquals("提现发起时间：2026-12-01 10:00:00", ((TextView) first.findViewById(R.id.withdrawaltime)).getText().toString());
        assertEquals("提现流水号：W001", ((TextView) first.findViewById(R.id.withdrawalodd)).getText().toString());
        // Status 1 gives the pending-approval icon and status 2 the withdrawn one, each read back
        // as the resource its background was created from.
        assertEquals(R.drawable.icon_pendingapproval, shadowOf(first.findViewById(R.id.bclogo).getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.icon_withdrawns, shadowOf(second.findViewById(R.id.bclogo).getBackground()).getCreatedFromResId());

        second.performClick();
        first.performLongClick();
        // The order shows each gesture reports only its own row: the click on row 1, then the long
        // click on row 0.
        assertEquals(List.of("click 1", "long 0"), events);
    }
}
