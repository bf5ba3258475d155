/*
 * Drives a RecyclerView of voice practice rows built from MyVoiceTest wrappers, where each entry's
 * view type picks either a normal row or a bottom spacer row. NormalViewHolder.setData reads the
 * wrapper's open state and its teacher, own-playback and record button statuses, plus the wrapped
 * VoiceTestSubject, and turns them into visibility, drawables, running animations and score texts.
 * Clicks are not acted on here; each is passed to the CallBackListener the caller sets, with the
 * row position or the button's current status. Each holder keeps its AnimationDrawables across
 * binds so that a row already animating is not restarted.
 */
package com.syterix.liblivelecture.adapter;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syterix.liblivelecture.R;
import com.syterix.liblivelecture.data.MyVoiceTest;
import com.syterix.mycontrol.layout.BoLangView;
import com.syterix.mydatatif.aquatif.VoiceTestSubject;
import com.syterix.mylibbase.fontsize.ViewUtils;
import com.syterix.mylibprintlog.Logger;

import java.util.ArrayList;

/**
 * Declared without a holder type, so onBindViewHolder receives the base ViewHolder and casts it by
 * view type.
 */
public class VoiceTestAdapter extends RecyclerView.Adapter {
    private static Logger Log = Logger.getLogger(VoiceTestAdapter.class);
    private Context context = null;
    /**
     * Shared with the holders: setData reads data.size() to build the page label.
     */
    private ArrayList<MyVoiceTest> data = null;
    /**
     * Null until setCallBackListener is called; every click handler checks it and does nothing
     * while it is null.
     */
    private CallBackListener callBackListener = null;

    public VoiceTestAdapter(Context context, ArrayList<MyVoiceTest> data) {
        this.context = context;
        this.data = data;
    }

    public void setCallBackListener(CallBackListener callBackListener) {
        this.callBackListener = callBackListener;
    }

    @Override
    public int getItemCount() {
        // A null list and an empty list both give 0 rows.
        if (data != null && data.size() > 0) {
            return data.size();
        } else {
            return 0;
        }
    }

    @Override
    public int getItemViewType(int position) {
        MyVoiceTest itemData = getItemData(position);
        // A missing entry gives -1, which matches neither VIEW_TYPE constant.
        return itemData != null ? itemData.getViewType() : -1;
    }

    /**
     * Out-of-range positions and a null or empty list return null instead of throwing.
     */
    private MyVoiceTest getItemData(int position) {
        if (data != null && data.size() > 0) {
            if (position >= 0 && position < data.size()) {
                return data.get(position);
            }
        }
        return null;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = null;
        switch (viewType) {
            case MyVoiceTest.VIEW_TYPE_NOMAL:
                // The parent is passed with attach set to false, so the layout's root params come
                // from the parent while RecyclerView attaches the view itself.
                itemView = LayoutInflater.from(context).inflate(R.layout.lll_vtlp_list_item, parent, false);
                return new NormalViewHolder(itemView);
            case MyVoiceTest.VIEW_TYPE_BOTTOM_SPACE:
                itemView = LayoutInflater.from(context).inflate(R.layout.lll_vtlp_li_bottom_space, parent, false);
                return new BottomSpaceViewHolder(itemView);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        MyVoiceTest itemData = getItemData(position);
        if (itemData != null) {
            // Only normal rows are filled with data; the spacer holder has nothing to bind.
            switch (getItemViewType(position)) {
                case MyVoiceTest.VIEW_TYPE_NOMAL:
                    ((NormalViewHolder) holder).setData(itemData, position);
                    break;
            }
        }
    }

    public class BottomSpaceViewHolder extends RecyclerView.ViewHolder {

        BottomSpaceViewHolder(View itemView) {
            super(itemView);
            // autoFit runs once when the holder is created, before any binding.
            ViewUtils.autoFit(itemView);
        }
    }

    public class NormalViewHolder extends RecyclerView.ViewHolder {
        TextView text_tv = null;
        LinearLayout optionRoot_ll = null;
        ImageView orgVoiceBtn_iv = null;
        ImageView recordVoiceBtn_iv = null;
        ImageView myVoiceBtn_iv = null;
        TextView ratingContrast_tv = null;
        BoLangView waveLine_blv = null;
        LinearLayout ratingRoot_ll = null;
        TextView fluency_tv = null;
        TextView score_tv = null;
        TextView quality_tv = null;
        TextView pageNumber_tv = null;

        /**
         * The wrapper from the latest bind; the voice click handlers read its statuses through
         * this field when clicked.
         */
        MyVoiceTest myVoiceTest = null;

        /**
         * Kept across binds: a non-null, running animation means the playing state is already on
         * screen.
         */
        AnimationDrawable teacherVoiceAnim = null;
        AnimationDrawable myVoiceAnim = null;

        NormalViewHolder(View itemView) {
            super(itemView);
            ViewUtils.autoFit(itemView);
            text_tv = (TextView) itemView.findViewById(R.id.lll_vtlpli_text_tv);
            optionRoot_ll = (LinearLayout) itemView.findViewById(R.id.lll_vtlpli_optionRoot_ll);
            orgVoiceBtn_iv = (ImageView) itemView.findViewById(R.id.lll_vtlpli_orgVoiceBtn_iv);
            recordVoiceBtn_iv = (ImageView) itemView.findViewById(R.id.lll_vtlpli_recordVoiceBtn_iv);
            myVoiceBtn_iv = (ImageView) itemView.findViewById(R.id.lll_vtlpli_playRecordVoiceBtn_iv);
            ratingContrast_tv = (TextView) itemView.findViewById(R.id.lll_vtlpli_ratingContrast_tv);
            // The underlined label is built once per holder, since it never changes between binds.
            SpannableString spannableString = new SpannableString("评分对比");
            spannableString.setSpan(new UnderlineSpan(), 0, "评分对比".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ratingContrast_tv.setText(spannableString);
            waveLine_blv = (BoLangView) itemView.findViewById(R.id.lll_vtlpli_waveLine_blv);
            ratingRoot_ll = (LinearLayout) itemView.findViewById(R.id.lll_vtlpli_ratingRoot_ll);
            fluency_tv = (TextView) itemView.findViewById(R.id.lll_vtlpli_fluency_tv);
            score_tv = (TextView) itemView.findViewById(R.id.lll_vtlpli_score_tv);
            quality_tv = (TextView) itemView.findViewById(R.id.lll_vtlpli_quality_tv);

            pageNumber_tv = (TextView) itemView.findViewById(R.id.lll_vtlpli_pageNumber_tv);
        }

        void setData(MyVoiceTest myVoiceTest, int position) {
            this.myVoiceTest = myVoiceTest;
            if (this.myVoiceTest != null) {
                // The denominator is one less than the list size: with 11 entries, position 2
                // shows "3/10".
                pageNumber_tv.setText(String.valueOf(position + 1) + "/" + (data.size() - 1));
                Object obj = this.myVoiceTest.getData();
                // When the wrapped data is not a VoiceTestSubject, only the page label changes;
                // texts, states and click listeners stay as they were.
                if (obj != null && obj instanceof VoiceTestSubject) {
                    final VoiceTestSubject subject = (VoiceTestSubject) obj;
                    // A null def clears the sentence text so a recycled row shows nothing stale.
                    if (subject.def != null) {
                        text_tv.setText(subject.def.text);
                    } else {
                        text_tv.setText(null);
                    }
                    if (this.myVoiceTest.getIsOpenStatus()) {
                        // Changed only on the switch from hidden to shown, so the expanded colors
                        // are set once per opening; a null optionRoot_ll skips it.
                        if (optionRoot_ll != null && optionRoot_ll.getVisibility() != View.VISIBLE) {
                            optionRoot_ll.setVisibility(View.VISIBLE);
                            text_tv.setBackgroundColor(0xFFF5F5F5);
                            text_tv.setTextColor(0xFF333333);
                        }
                        // Only teacher subjects show the rating-contrast link.
                        if (subject.isTeacher()) {
                            ratingContrast_tv.setVisibility(View.VISIBLE);
                        } else {
                            ratingContrast_tv.setVisibility(View.GONE);
                        }
                        MyVoiceTest.VoiceBtnStatus teacherVoiceBtnStatus = this.myVoiceTest.getTeacherVoiceBtnStatus();
                        if (teacherVoiceBtnStatus == MyVoiceTest.VoiceBtnStatus.play) {
                            // Starts the animation only if none is running, so rebinding during
                            // playback keeps it going instead of restarting it.
                            if (teacherVoiceAnim == null || !teacherVoiceAnim.isRunning()) {
                                orgVoiceBtn_iv.setBackgroundResource(R.drawable.mll_lcapli_org_voice_btn_bg_playing);
                                // The cast requires the playing drawable to be an
                                // AnimationDrawable; any other drawable type would throw here.
                                teacherVoiceAnim = (AnimationDrawable) orgVoiceBtn_iv.getBackground();
                                teacherVoiceAnim.start();
                            }
                        } else if (teacherVoiceBtnStatus == MyVoiceTest.VoiceBtnStatus.stop) {
                            // Stops and drops the running animation so the next play loads and
                            // starts a fresh one; the idle background is set on every stop bind.
                            if (teacherVoiceAnim != null && teacherVoiceAnim.isRunning()) {
                                teacherVoiceAnim.stop();
                                teacherVoiceAnim = null;
                            }
                            orgVoiceBtn_iv.setBackgroundResource(R.drawable.mll_lcapli_org_voice_btn_bg_n);
                        }
                        MyVoiceTest.VoiceBtnStatus myVoiceBtnStatus = this.myVoiceTest.getMyVoiceBtnStatus();
                        // Own playback is enabled only when a recording exists and myvoiceReady is
                        // true; otherwise any running animation is stopped and the disabled
                        // drawable is shown.
                        if (subject.myvoice != null && subject.myvoiceReady) {
                            if (myVoiceBtnStatus == MyVoiceTest.VoiceBtnStatus.play) {
                                if (myVoiceAnim == null || !myVoiceAnim.isRunning()) {
                                    myVoiceBtn_iv.setBackgroundResource(R.drawable.mll_lcapli_play_record_voice_btn_bg_playing);
                                    myVoiceAnim = (AnimationDrawable) myVoiceBtn_iv.getBackground();
                                    myVoiceAnim.start();
                                }
                            } else if (myVoiceBtnStatus == MyVoiceTest.VoiceBtnStatus.stop) {
                                if (myVoiceAnim != null && myVoiceAnim.isRunning()) {
                                    myVoiceAnim.stop();
                                    myVoiceAnim = null;
                                }
                                myVoiceBtn_iv.setBackgroundResource(R.drawable.mll_lcapli_play_record_voice_btn_bg_n);
                            }
                        } else {
                            if (myVoiceAnim != null && myVoiceAnim.isRunning()) {
                                myVoiceAnim.stop();
                                myVoiceAnim = null;
                            }
                            myVoiceBtn_iv.setBackgroundResource(R.drawable.mll_lcapli_play_record_voice_btn_bg_d);
                        }
                        MyVoiceTest.VoiceBtnStatus recordVoiceBtnStatus = this.myVoiceTest.getRecordVoiceBtnStatus();
                        // While recording, the wave replaces the rating area once on entering that
                        // state, and the volume and wave animation are pushed again on every bind.
                        if (recordVoiceBtnStatus == MyVoiceTest.VoiceBtnStatus.play) {
                            recordVoiceBtn_iv.setBackgroundResource(R.drawable.mll_lcapli_record_voice_btn_bg_ing);
                            if (waveLine_blv.getVisibility() != View.VISIBLE) {
                                ratingRoot_ll.setVisibility(View.INVISIBLE);
                                waveLine_blv.setVisibility(View.VISIBLE);
                            }
                            waveLine_blv.setVol(this.myVoiceTest.getVol());
                            waveLine_blv.startAnimatior();
                        } else if (recordVoiceBtnStatus == MyVoiceTest.VoiceBtnStatus.stop) {
                            // On stop the wave is halted and both areas are hidden; the score
                            // check below may then show the rating area again.
                            waveLine_blv.stopAnimatior();
                            recordVoiceBtn_iv.setBackgroundResource(R.drawable.mll_lcapli_record_voice_btn_bg_n);
                            if (waveLine_blv.getVisibility() == View.VISIBLE) {
                                ratingRoot_ll.setVisibility(View.INVISIBLE);
                                waveLine_blv.setVisibility(View.INVISIBLE);
                            }
                        }
                        int fluency = subject.getFluency();
                        int totalScore = subject.getTotalScore();
                        int voiceQuality = subject.getVoiceQuality();
                        // Scores appear only once recording has stopped and at least one score is
                        // 0 or more. If all three are negative, the rating area is hidden.
                        if (recordVoiceBtnStatus == MyVoiceTest.VoiceBtnStatus.stop) {
                            // For example, fluency -1, total 80 and quality -1 still shows the
                            // area, with the texts "-1", "80" and "-1".
                            if (fluency >= 0 || totalScore >= 0 || voiceQuality >= 0) {
                                ratingRoot_ll.setVisibility(View.VISIBLE);
                                fluency_tv.setText("" + fluency);
                                score_tv.setText("" + totalScore);
                                quality_tv.setText("" + voiceQuality);
                            } else {
                                ratingRoot_ll.setVisibility(View.INVISIBLE);
                            }
                        }
                    } else {
                        // Collapses only if currently shown, so the collapsed colors are applied
                        // once per closing.
                        if (optionRoot_ll != null && optionRoot_ll.getVisibility() == View.VISIBLE) {
                            optionRoot_ll.setVisibility(View.GONE);
                            text_tv.setBackgroundColor(0xFFE5E5E5);
                            text_tv.setTextColor(0xFF777777);
                        }
                    }
                    // Listeners are replaced on every bind; this one passes the position captured
                    // at bind time.
                    text_tv.setOnClickListener(
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (callBackListener != null) {
                                        callBackListener.onYuJvClick(position);
                                    }
                                }
                            }
                    );
                    ratingContrast_tv.setOnClickListener(
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (callBackListener != null) {
                                        callBackListener.onRatingContrastClick();
                                    }
                                }
                            }
                    );
                    orgVoiceBtn_iv.setOnClickListener(
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (callBackListener != null) {
                                        // The status is read when the button is clicked, not at
                                        // bind time, so the listener gets the wrapper's latest
                                        // state.
                                        callBackListener.onTeacherVoiceClick(NormalViewHolder.this.myVoiceTest.getTeacherVoiceBtnStatus());
                                    }
                                }
                            }
                    );
                    myVoiceBtn_iv.setOnClickListener(
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (callBackListener != null) {
                                        callBackListener.onMyVoiceClick(NormalViewHolder.this.myVoiceTest.getMyVoiceBtnStatus());
                                    }
                                }
                            }
                    );
                    recordVoiceBtn_iv.setOnClickListener(
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (callBackListener != null) {
                                        callBackListener.onRecordVoiceClick(NormalViewHolder.this.myVoiceTest.getRecordVoiceBtnStatus());
                                    }
                                }
                            }
                    );
                }
            }
        }

        /**
         * Stops the wave animation; nothing in this adapter calls it, so the owner must call it on
         * each holder it wants stopped.
         */
        public void destroy() {
            Log.info("NormalViewHolder destroy");
            waveLine_blv.stopAnimatior();
        }
    }

    /**
     * Only logs; it does not reach the holders or stop their animations.
     */
    public void destroy() {
        Log.info("destroy");
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so an item's id changes whenever items move.
        return position;
    }

    /**
     * Each voice callback receives the button's status at the moment of the click, leaving the
     * receiver to decide whether to start or stop.
     */
    public interface CallBackListener {
        /**
         * 语句点击回调
         *
         * @param position
         */
        public void onYuJvClick(int position);

        /**
         * 评分对比按钮点击回调
         */
        public void onRatingContrastClick();

        /**
         * 老师录音按钮点击回调
         *
         * @param voiceBtnStatus
         */
        public void onTeacherVoiceClick(MyVoiceTest.VoiceBtnStatus voiceBtnStatus);

        /**
         * 自己播放录音按钮点击回调
         *
         * @param voiceBtnStatus
         */
        public void onMyVoiceClick(MyVoiceTest.VoiceBtnStatus voiceBtnStatus);

        /**
         * 自己按下录音按钮回调
         *
         * @param voiceBtnStatus
         */
        public void onRecordVoiceClick(MyVoiceTest.VoiceBtnStatus voiceBtnStatus);
    }
}
