/*
 * Shows a list of withdrawal records in a RecyclerView: setDatas swaps in the list and redraws,
 * onCreateViewHolder inflates item_withdrawal for each row, and onBindViewHolder fills the amount,
 * time, serial number and status icon from the record at that position. Each view holder forwards
 * taps and long presses, with the row position, to the single listener set through
 * setOnItemClickListener. That listener is read when the event fires, so it can be set or replaced
 * after rows already exist.
 */
package com.torvetec.clearfriends.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.torvetec.clearfriends.R;
import com.torvetec.clearfriends.entity.WithdrawRecordentity;

import java.util.ArrayList;
import java.util.List;

public class WithdrawalAdapter  extends RecyclerView.Adapter<WithdrawalAdapter.MyViewHolder>{
    private Context context;
    private List<WithdrawRecordentity.InfoBean.ResultBean> datas;
    private OnItemClickListener onItemClickListener;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Starts with an empty list so getItemCount returns 0 before any data arrives.
     */
    public WithdrawalAdapter(Context context){
        this.context = context;
        datas = new ArrayList<>();
    }
    /**
     * Keeps the caller's list itself rather than a copy, and redraws every row; null must not be
     * passed, since getItemCount would then throw.
     */
    public void setDatas(List<WithdrawRecordentity.InfoBean.ResultBean> datas) {
        this.datas = datas;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_withdrawal, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        holder.profitnumber.setText("+"+datas.get(position).getAmount());
        holder.withdrawaltime.setText("提现发起时间："+datas.get(position).getAddtime());
        holder.withdrawalodd.setText("提现流水号："+datas.get(position).getOdd());

        // Status "1" picks icon_pendingapproval and any other non-null value picks
        // icon_withdrawns; a null status sets nothing, so a recycled row keeps the icon it showed
        // last.
        if (datas.get(position).getStatus()!=null){
            if (datas.get(position).getStatus().equals("1")){
                holder.bclogo.setBackgroundResource(R.drawable.icon_pendingapproval);
            }else {
                holder.bclogo.setBackgroundResource(R.drawable.icon_withdrawns);
            }
        }
    }


    public  class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener,View.OnLongClickListener{
        TextView withdrawaltime;
        TextView withdrawalodd;
        TextView profitnumber;
        ImageView bclogo;

        public MyViewHolder(View itemView) {
            super(itemView);
            profitnumber = itemView.findViewById(R.id.profitnumber);
            withdrawaltime = itemView.findViewById(R.id.withdrawaltime);
            withdrawalodd = itemView.findViewById(R.id.withdrawalodd);
            bclogo = itemView.findViewById(R.id.bclogo);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition can be RecyclerView.NO_POSITION (-1) while a row is being
            // removed, so the listener may receive -1.
            if (onItemClickListener != null) {
                //这里回调注册的点击事件
                onItemClickListener.onClick(v, getAdapterPosition());
            }
        }
        /**
         * Returning true marks the long press as handled; with no listener it returns false and
         * the event is left to the view system.
         */
        @Override
        public boolean onLongClick(View v) {
            if (onItemClickListener != null) {
                //这里回调注册的长按事件
                onItemClickListener.onLongClick(v, getAdapterPosition());
                return true;
            }
            return false;
        }
    }

    public interface OnItemClickListener {
        void onClick(View view, int pos);
        void onLongClick(View view, int pos);
    }
}
