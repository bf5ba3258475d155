/*
 * Shows a horizontal strip of date cells for a RecyclerView. Position 0 is always a fixed "全部"
 * cell built in code. Every other position inflates a layout and shows the English weekday
 * abbreviation and the day of month, both parsed from a yyyy-MM-dd string in mList. An optional
 * MyOnItemClickListener, set through setMyOnItemClickListener, receives the holder and position of
 * a tapped cell.
 */
package com.syterix.libenglishcorner.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syterix.libenglishcorner.R;
import com.syterix.mylibbase.fontsize.DisplayUtil;
import com.syterix.mylibbase.fontsize.ViewUtils;
import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ReservationDateRecAdapter extends RecyclerView.Adapter {


    private static Logger Log = Logger.getLogger(ReservationDateRecAdapter.class);
    /**
     * Date strings in yyyy-MM-dd form; entry 0 is never parsed, because position 0 is always shown
     * as the fixed "全部" cell.
     */
    List<String> mList;
    Context mContext;
    MyOnItemClickListener myOnItemClickListener;

    public ReservationDateRecAdapter(List mList, Context mContext) {
        this.mList = mList;
        this.mContext = mContext;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        // viewType is 0 only for position 0, because getItemViewType returns the position; that
        // cell is built in code instead of inflated, so parent is not used.
        if (viewType == 0) {
            TextView textView = new TextView(mContext);
            textView.setTextSize(DisplayUtil.px2sp(30));
            textView.setWidth((int) DisplayUtil.widthpx2px(90));
            textView.setHeight((int) DisplayUtil.heightpx2px(111));
            textView.setGravity(Gravity.CENTER);
            textView.setBackgroundColor(Color.parseColor("#58e2bb"));
            textView.getPaint().setFakeBoldText(true);
            textView.setTextColor(Color.WHITE);
            textView.setText("全部");
            holder = new allViewHolder(textView);

        } else {
            View view = LayoutInflater.from(mContext).inflate(R.layout.reservation_date_list_layout, parent, false);
            holder = new MyViewHolder(view);
        }
        return holder;
    }

    @Override
    public int getItemViewType(int position) {
        // Returning the position makes each row its own view type, so RecyclerView only reuses a
        // holder for the same position, and the branch in onCreateViewHolder always matches the
        // list index.
        return position;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

        // The handler is attached only if a listener was already set when this row was bound; rows
        // bound earlier get no handler until they are bound again.
        if (myOnItemClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int postions = position;
                    Log.info("onClick position=" + postions);
                    // position is the value captured when the row was bound, not read from the
                    // holder at click time.
                    myOnItemClickListener.onItemClick(holder, position);
                }
            });
        }

        // The allViewHolder at position 0 skips this block, so its text stays "全部".
        if (holder instanceof MyViewHolder) {
            MyViewHolder myViewHolder = (MyViewHolder) holder;
            String date = mList.get(position);
            SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
            try {
                // A string that does not match yyyy-MM-dd lands in the catch below, which logs the
                // stack trace and leaves both text views as they were.
                Date d = sdf1.parse(date);
                SimpleDateFormat sdf2 = new SimpleDateFormat("EEE", Locale.ENGLISH);
                SimpleDateFormat sdf3 = new SimpleDateFormat("d");

                // A string that falls on a Thursday the 5th gives strM "Thu" and strD "5";
                // Locale.ENGLISH keeps the weekday names the same whatever the device language.
                String strM = sdf2.format(d);
                String strD = sdf3.format(d);
                myViewHolder.dataM.setText(strM);
                myViewHolder.dataD.setText(strD);
            } catch (ParseException e) {
                ConfigureLog4J.printStackTrace(e, Log);
            }
        }
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }


    public static class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView dataM;
        public TextView dataD;
        private LinearLayout data_list_root;

        public MyViewHolder(View itemView) {
            super(itemView);
            dataM = (TextView) itemView.findViewById(R.id.data_m);
            dataD = (TextView) itemView.findViewById(R.id.data_d);
            data_list_root = (LinearLayout) itemView.findViewById(R.id.data_list_root);

            dataM.setTextSize(DisplayUtil.px2sp(22));
            dataD.setTextSize(DisplayUtil.px2sp(40));
            // The root is sized 90 by 111, the same numbers used for the width and height of the
            // "全部" cell, so all cells line up.
            ViewUtils.setViewLayoutParams(data_list_root, 90, 111);
        }
    }

    public static class allViewHolder extends RecyclerView.ViewHolder {

        public allViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Takes effect only for rows bound after this call; see onBindViewHolder.
     */
    public void setMyOnItemClickListener(MyOnItemClickListener myOnItemClickListener) {
        this.myOnItemClickListener = myOnItemClickListener;
    }

    public interface MyOnItemClickListener {
        void onItemClick(RecyclerView.ViewHolder holder, int position);
    }
}
