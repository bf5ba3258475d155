/*
 * Turns a list of ScoreAction records into list rows, one per record, each showing a date, a
 * reason and a signed amount. getView reuses recycled row views through a tag-stored holder, so
 * inflation, view lookup and the fixed padding and text sizes happen once per row view, while the
 * background, colours and texts are set again for every position. Rows alternate white and light
 * grey backgrounds, and the text colour depends on whether the amount is negative.
 */
package com.syterix.campusdirectmy.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.campusdirectmy.R;
import com.syterix.mylibaquapaas.userscore.ScoreAction;
import com.syterix.mylibbase.fontsize.DisplayUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class MyIntegralAdapter extends BaseAdapter {
    /**
     * The list passed in by the caller is kept as is; getCount and getView read it directly, so
     * changing it needs notifyDataSetChanged before the list redraws.
     */
    ArrayList<ScoreAction> mList;
    Context context;

    public MyIntegralAdapter(ArrayList<ScoreAction> list, Context c) {
        mList = list;
        context = c;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // On a fresh row the layout is inflated and its views are cached in a holder kept in the
        // view's tag; a recycled row just reads that holder back.
        MyViewHodler myHodler = null;
        if (convertView == null) {
            convertView = (LayoutInflater.from(context)).inflate(
                    R.layout.my_integral_list_item, parent, false);
            myHodler = new MyViewHodler();
            myHodler.MLRoot = (LinearLayout) convertView.findViewById(R.id.ML_Root);
            myHodler.MLTime = (TextView) convertView.findViewById(R.id.ML_Time);
            myHodler.MLReson = (TextView) convertView.findViewById(R.id.ML_Reson);
            myHodler.MLNumber = (TextView) convertView.findViewById(R.id.ML_Number);

            // Padding and text sizes go through DisplayUtil, so they are set only when the row is
            // first built and recycled rows keep them.
            int padding_heng = (int) DisplayUtil.widthpx2px(28f);
            int padding_shu = (int) DisplayUtil.heightpx2px(28f);
            myHodler.MLRoot.setPadding(padding_heng, padding_shu, padding_heng, padding_shu);
            myHodler.MLTime.setTextSize(DisplayUtil.px2sp(27));
            myHodler.MLReson.setTextSize(DisplayUtil.px2sp(27));
            myHodler.MLNumber.setTextSize(DisplayUtil.px2sp(27));

            convertView.setTag(myHodler);
        } else {
            myHodler = (MyViewHodler) convertView.getTag();
        }

        // Background alternates by position: even rows such as 0 and 2 are white, odd rows such as
        // 1 and 3 are light grey.
        myHodler.MLRoot.setBackgroundColor(position % 2 == 0 ? Color.WHITE : Color.parseColor("#f7f7f7"));

        ScoreAction mScoreAction = mList.get(position);
        // A null entry leaves the recycled row's earlier texts and colours unchanged; only its
        // background is updated.
        if (mScoreAction != null) {
            //设置正负
            String reson = mScoreAction.reason == null ? "" : mScoreAction.reason;
            String number = "";
            double sco = mScoreAction.actionNumber;
            // Zero counts as positive: 5.0 shows as "+5.0" in green and 0.0 as "+0.0", while -3.0
            // keeps its own minus sign and shows as "-3.0" in orange.
            if (sco >= 0) {
                number = "+" + sco;
                myHodler.MLNumber.setTextColor(Color.parseColor("#10d19a"));
                myHodler.MLTime.setTextColor(Color.parseColor("#10d19a"));
                myHodler.MLReson.setTextColor(Color.parseColor("#10d19a"));
            } else {
                number = "" + sco;
                myHodler.MLTime.setTextColor(Color.parseColor("#ff8d06"));
                myHodler.MLReson.setTextColor(Color.parseColor("#ff8d06"));
                myHodler.MLNumber.setTextColor(Color.parseColor("#ff8d06"));
            }
            //设置时间
            if (mScoreAction.createTime != null) {
                // createTime is read as epoch milliseconds and shown as year-month-day; a
                // non-numeric value makes Long.parseLong throw NumberFormatException.
                long createTimeDate = Long.parseLong(mScoreAction.createTime);
                String date = new SimpleDateFormat("yyyy-MM-dd").format(new Date(createTimeDate));
                myHodler.MLTime.setText(date);
            }

            myHodler.MLReson.setText(reson);
            myHodler.MLNumber.setText(number);
        }
        return convertView;
    }

    /**
     * Holds the four row views so that recycled rows skip findViewById.
     */
    static class MyViewHodler {
        private TextView MLTime;
        private TextView MLReson;
        private TextView MLNumber;
        private LinearLayout MLRoot;
    }
}
