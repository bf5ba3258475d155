/*
 * RecyclerView adapter that lists a homework's exercises, one MyExerciseStatus per row. Each row
 * shows a 1-based index, the exercise theme as either text or an image, and a TriangleTextView
 * badge. The badge's colour and text come from the page type, and for TUO_ZHANG also from the name
 * of the exercise's current phase. Row clicks are passed to an AdapterView.OnItemClickListener
 * with the bound position.
 */
package com.syterix.libmyhomework.adapter;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.syterix.libImageCache.ImageCache;
import com.syterix.libmyhomework.R;
import com.syterix.libmyhomework.fragment.ProblemListPage;
import com.syterix.libmyhomework.view.TriangleTextView;
import com.syterix.mylibaquapaas.assignment.MyExerciseStatus;
import com.syterix.mylibaquapaas.assignment.MyHomework;
import com.syterix.mylibbase.fontsize.ViewUtils;
import com.syterix.mylibprintlog.Logger;

import java.util.ArrayList;

public class ProblemListAdapter extends RecyclerView.Adapter<ProblemListAdapter.MyViewHolder> {

    Logger Log = Logger.getLogger(ProblemListPage.class);

    ArrayList<MyExerciseStatus> mDatas;

    /**
     * Called with a null parent view, the clicked row view, the row position and id 0.
     */
    AdapterView.OnItemClickListener onItemClickListener;

    ProblemListPage.PageType pageType;

    MyHomework myHomework;

    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * The list is untyped here but is read back as MyExerciseStatus in onBindViewHolder, so every
     * element must be of that type.
     */
    public ProblemListAdapter(ProblemListPage.PageType pageType,ArrayList data,MyHomework homework) {
        this.pageType = pageType;
        mDatas = data;
        myHomework = homework;
    }



    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.problem_list_item, parent, false);
        MyViewHolder myViewHolder = new MyViewHolder(view);

        return myViewHolder;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        // The listener is set again on each bind and captures the position from that bind, so it
        // reports where the row sat when it was last bound.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(onItemClickListener != null){
                    onItemClickListener.onItemClick(null,v,position,0);
                }
            }
        });

        // Set before the null checks below, so every row gets a number even when its data is
        // missing.
        holder.mIndexTextView.setText("" + (position +1));

        MyExerciseStatus data = mDatas.get(position);

        Log.info(">>>>postion="+position+" data="+data );

        // If the row data, the homework or the page type is missing, only the index and the click
        // handler are set for this row.
        if(data == null || myHomework == null || pageType == null){
            return;
        }

        if(data.exercise != null){

            Log.info(">>>>postion="+position+" theme_type="+data.exercise.theme_type+" obj="+data.exercise);

            // "text" and "matrix" both show theme_body as text, while "picture" loads
            // theme_picture_url into the image view through ImageCache; any other value leaves
            // both views as they were.
            switch (data.exercise.theme_type){
                case "text":
                    holder.mContent.setText(data.exercise.theme_body);
                    holder.mImageContent.setVisibility(View.GONE);
                    holder.mContent.setVisibility(View.VISIBLE);
                    break;

                case "picture":

                    Log.info(">>>>postion="+position+" theme_picture_url="+data.exercise.theme_picture_url);

                    ImageCache.displayImage( data.exercise.theme_picture_url, holder.mImageContent);
                    holder.mContent.setVisibility(View.GONE);
                    holder.mImageContent.setVisibility(View.VISIBLE);
                    break;

                case "matrix":
                    holder.mContent.setText(data.exercise.theme_body);
                    holder.mImageContent.setVisibility(View.GONE);
                    holder.mContent.setVisibility(View.VISIBLE);
                    break;
            }

        }


        switch (pageType){
            // DING_ZHENG and JIU_ZHENG give the index and the badge the same background colour,
            // while TUO_ZHANG changes only the badge.
            case DING_ZHENG:
                holder.mIndexTextView.setBackgroundColor(Color.parseColor("#ff3c61"));
                holder.mTriangleTextview.setBGColor(Color.parseColor("#ff3c61"));
                holder.mTriangleTextview.setText("订正");
                break;
            case TUO_ZHANG:
                String status = null;
                // The phase name is read only when the phases list is non-empty; otherwise status
                // stays null and the badge is not touched.
                if(data.phases.size() > 0){
                    status = data.getCurrentPhase().name;

                }

                // Phase names map to codes: "advanced" to 0, "new" to 1, "correct" to 3, "finish"
                // to 4 and "once_finish" to 5, and any other name keeps -1. Only codes 3, 4 and 5
                // have badges of their own, so a status of "new" gives 1 and falls through to the
                // default badge.
                int i = -1;
                if(status != null){
                    switch (status){
                        case "finish":
                            i = 4;
                            break;
                        case "advanced":
                            i = 0;
                            break;
                        case "new":
                            i = 1;
                            break;
                        case "once_finish":
                            i = 5;
                            break;
                        case "correct":
                            i = 3;
                            break;
                    }

                    switch (i){
                        case 3://订正
                            holder.mTriangleTextview.setBGColor(Color.parseColor("#ff3c61"));
                            holder.mTriangleTextview.setText("订正");
                            break;
                        case 4://完成
                        case 5:
                            holder.mTriangleTextview.setBGColor(Color.parseColor("#999999"));
                            holder.mTriangleTextview.setText("完成");
                            break;
                        default:
                            holder.mTriangleTextview.setBGColor(Color.parseColor("#1abe6b"));
                            holder.mTriangleTextview.setText("拓展");
                            break;
                    }
                }
                break;
            case JIU_ZHENG:
                holder.mIndexTextView.setBackgroundColor(Color.parseColor("#ffbc3c"));
                holder.mTriangleTextview.setBGColor(Color.parseColor("#ffbc3c"));
                // Any other count is shown inside the badge text; for example 2 yields the label
                // followed by "2".
                int times = myHomework.getRepairTodayRemineTimes(data);
                // -999 means no daily limit applies
                if(times == -999){
                    holder.mTriangleTextview.setText("补救");
                }
                else{
                    holder.mTriangleTextview.setText("补救 今日剩余"+times+"次");
                }

                break;
        }
    }

    @Override
    public int getItemCount() {
        // A null list gives an empty list view.
        return mDatas != null ? mDatas.size() : 0;
    }

    /**
     * Looks up the four child views once per inflated row, after autoFit has been applied to the
     * row.
     */
    class MyViewHolder extends RecyclerView.ViewHolder{

        private TextView mIndexTextView;

        private TextView mContent;

        private ImageView mImageContent;

        private TriangleTextView mTriangleTextview;

        public MyViewHolder(View itemView) {
            super(itemView);
            ViewUtils.autoFit(itemView);
            mIndexTextView = (TextView)itemView.findViewById(R.id.index);
            mContent = (TextView)itemView.findViewById(R.id.content);
            mTriangleTextview = (TriangleTextView)itemView.findViewById(R.id.triangle_textview);
            mImageContent = (ImageView)itemView.findViewById(R.id.img_content);

        }
    }

}
