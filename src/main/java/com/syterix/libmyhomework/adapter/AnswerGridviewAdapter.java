/*
 * Fills a grid with one cell per MyExerciseStatus. Each cell shows its one-based number, a right
 * or error icon, the answer time as mm:ss, and a correction count that appears only when it is
 * above zero. Cells are recycled through a holder stored in the view's tag.
 */
package com.syterix.libmyhomework.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.syterix.libmyhomework.R;
import com.syterix.mylibaquapaas.assignment.MyExerciseStatus;
import com.syterix.mylibbase.fontsize.ViewUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

public class AnswerGridviewAdapter extends BaseAdapter {
    ArrayList<MyExerciseStatus> list;

    /**
     * The raw list is kept as given, and getView casts each element to MyExerciseStatus.
     */
    public AnswerGridviewAdapter(ArrayList list) {
        this.list = list;
    }

    @Override
    public int getCount() {
        // A null list gives zero cells, so getView is never asked for a position.
        int result = 0;
        if (list != null) {
            result = list.size();
        }

        return result;
    }

    @Override
    public Object getItem(int position) {
        // This returns the position itself, not the status at that position.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHodler viewHodler;
        // 确定是否需要加载布局
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.answer_gridview_item, parent, false);
            viewHodler = new ViewHodler(convertView);
            convertView.setTag(viewHodler);
        } else {
            viewHodler = (ViewHodler) convertView.getTag();
        }

        // The integer addition runs before the string concatenation, so position 0 shows "1".
        viewHodler.textView.setText(position + 1 + "");

        MyExerciseStatus status = list.get(position);
        if (status != null) {
            int imageId = status.getIsOnceFinish() ? R.drawable.answer_right : R.drawable.answer_error;
            viewHodler.imageView.setImageResource(imageId);
            // Seconds are scaled to milliseconds and formatted in GMT+0, so the device time zone
            // adds no offset; for example, 125 s shows as "02:05".
            SimpleDateFormat formatter = new SimpleDateFormat("mm:ss");
            formatter.setTimeZone(TimeZone.getTimeZone("GMT+0"));
            String time = formatter.format(new Date((status.getTotalAnswerUseTime() * 1000)));
            viewHodler.time.setText(time);

            // GONE rather than INVISIBLE lets the cell collapse when there is nothing to count.
            if (status.getCorrectTimes() > 0) {
                viewHodler.count.setText(status.getCorrectTimes() + "");
                viewHodler.count.setVisibility(View.VISIBLE);
            } else {
                viewHodler.count.setVisibility(View.GONE);
            }

        }

        return convertView;
    }

    /**
     * The holder keeps the four child views found once per inflated cell, so recycled cells skip
     * the lookups.
     */
    class ViewHodler {
        ImageView imageView;
        TextView textView;
        TextView time;
        TextView count;

        public ViewHodler(View view) {
            imageView = (ImageView) view.findViewById(R.id.img);
            textView = (TextView) view.findViewById(R.id.txt);
            time = (TextView) view.findViewById(R.id.time);
            count = (TextView) view.findViewById(R.id.count);
            ViewUtils.autoFit(view);
        }
    }

}
