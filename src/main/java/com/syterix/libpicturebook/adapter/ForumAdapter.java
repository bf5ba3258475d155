/*
 * Shows a list of Comment items in a RecyclerView, using one of two row layouts picked by each
 * comment's isTeacher value: 0 gets a left row and 1 gets a right row. The right row resets all
 * its views, then shows the upload state, the commenter's name and avatar, and either the text
 * content or the first attachment. Text content is shown as a tagged link card, as a coloured web
 * link, or as plain text. Retry and long-press actions go back to the owner through
 * CallBackListener. The adapter also registers itself with the static AudioPlayer and stops voice
 * animations when playback ends, fails, or when destroy() is called.
 */
package com.syterix.libpicturebook.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syterix.aqua.appobject.AppUser;
import com.syterix.aqua.object.aquaObject;
import com.syterix.aqua.object.aquaAttachmentObject;
import com.syterix.commentmoreoptionview.WebDialog;
import com.syterix.libImageCache.ImageCache;
import com.syterix.libpicturebook.R;
import com.syterix.mydatatopicwork.Comment;
import com.syterix.mylibbase.UrlDeal;
import com.syterix.mylibbase.audio.AudioPlayer;
import com.syterix.mylibbase.audio.IPlayCallBack;
import com.syterix.mylibbase.fontsize.ViewUtils;
import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ForumAdapter extends RecyclerView.Adapter{
    private static Logger Log = Logger.getLogger(ForumAdapter.class);
    private Context context = null;
    /**
     * The list passed in by the owner, kept by reference; all counts and lookups read it directly
     * and treat null as empty.
     */
    private ArrayList<Comment> data = null;
    /**
     * Voice-playback animations for the other side's rows and for the user's own rows; stopAnim
     * resets and clears them.
     */
    private AnimationDrawable other_anim = null;
    private AnimationDrawable self_anim = null;
    /**
     * Loaded once in the constructor and shared by every right row that shows a "#wk" link.
     */
    private Drawable linkWeiKeCourseDetailDrawable = null;
    /**
     * The signed-in user; only the "#hb" branch of the right row reads it, for its objectID.
     */
    AppUser iecsAppUser = null;

    /**
     * Field initializers, including iPlayCallBack, run before this body, so initAudioPlayer
     * already gets a non-null callback here.
     */
    public ForumAdapter(Context context, ArrayList<Comment> data, AppUser iecsAppUser) {
        this.context = context;
        this.data = data;
        this.iecsAppUser = iecsAppUser;
        linkWeiKeCourseDetailDrawable = this.context.getResources().getDrawable(R.drawable.link_wei_ke_course_detail_page_icon);
        initAudioPlayer(this.context);
    }

    /**
     * Stays null until setCallBackListener is called; every use checks for null first, so retry
     * and revoke gestures do nothing without a listener.
     */
    private CallBackListener callBackListener = null;

    /**
     * uploadComment is called when the user taps the failed-upload icon of their own comment, and
     * revokeComment on a long press of its text or attachment.
     */
    public interface CallBackListener{
        void uploadComment(Comment comment);
        void revokeComment(Comment comment);
    }

    public void setCallBackListener(CallBackListener callBackListener) {
        this.callBackListener = callBackListener;
    }

    /**
     * AudioPlayer is configured through static calls, so the adapter that called this most
     * recently gets the playback callbacks.
     */
    public void initAudioPlayer(Context context) {
        AudioPlayer.setContext(context);
        AudioPlayer.setUserCallbackFunc(iPlayCallBack);
    }

    private IPlayCallBack iPlayCallBack = new IPlayCallBack() {
        @Override
        public void playPrepared(MediaPlayer mediaPlayer) {
            Log.debug("playPrepared");
            // Playback starts as soon as the player reports it is prepared, so a caller only has
            // to start preparing a clip.
            AudioPlayer.play();
        }

        @Override
        public void playFinish(MediaPlayer mediaPlayer) {
            Log.debug("playFinish");
            // Both the finish and the error path stop the player and put any running voice
            // animation back to rest.
            AudioPlayer.stop();
            stopAnim();
        }

        @Override
        public void playError(MediaPlayer mediaPlayer, int what, int extra, String msg) {
            Log.debug("playError");
            AudioPlayer.stop();
            stopAnim();
        }
    };

    /**
     * Each animation is reset and dropped only if it is currently running; a stopped or null
     * animation is left alone.
     */
    private void stopAnim() {
        if (null != self_anim && self_anim.isRunning()) {
            // Selecting frame 0 before stopping leaves the icon on its first frame instead of
            // whatever frame was showing.
            self_anim.selectDrawable(0);
            self_anim.stop();
            self_anim = null;
        }
        if (null != other_anim && other_anim.isRunning()) {
            other_anim.selectDrawable(0);
            other_anim.stop();
            other_anim = null;
        }
    }

    @Override
    public int getItemCount() {
        // Returns 0 for a null or empty list, so the RecyclerView shows no rows.
        return (data != null && data.size() > 0? data.size() : 0);
    }

    @Override
    public int getItemViewType(int position) {
        // A position with no comment falls back to type 0, the left layout.
        int type = 0;
        Comment comment = getItemData(position);
        if(comment != null){
            // isTeacher is used directly as the view type, so 0 means a left row and 1 means a
            // right row.
            type = comment.isTeacher;
        }
        return type;
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it changes whenever items before it are inserted or
        // removed.
        return position;
    }

    private Comment getItemData(int position){
        Comment comment = null;
        // Any position outside 0 to size−1, or a null or empty list, gives null instead of
        // throwing.
        if (data != null && data.size()>0 && position >= 0 && position < data.size()) {
            comment = data.get(position);
        }
        return comment;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Only view types 0 and 1 get a holder; any other isTeacher value reaches the default case
        // and gets null.
        switch (viewType){
            case 0:
                return new LeftViewHolder(LayoutInflater.from(context).inflate(R.layout.forum_adapter_item_left,parent,false));
            case 1:
                return new RightViewHolder(LayoutInflater.from(context).inflate(R.layout.forum_adapter_item_right,parent,false));
            default:
                break;
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Comment comment = getItemData(position);
        if(comment != null) {
            // The type is recomputed from the same comment that chose the holder in
            // onCreateViewHolder, so each cast matches the holder's class.
            int type = getItemViewType(position);
            switch (type) {
                case 0:
                    ((LeftViewHolder)holder).setData(comment);
                    break;
                case 1:
                    ((RightViewHolder)holder).setData(comment);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Call this when the list is torn down so the shared player no longer reports to this adapter.
     */
    public void destroy(){
        Log.info("destroy");
        // The callback is detached before the player is stopped, and the animations are reset
        // afterwards.
        AudioPlayer.setUserCallbackFunc(null);
        AudioPlayer.stop();
        stopAnim();
    }

    /**
     * Holder for type 0 rows; setData only keeps the comment and changes none of the inflated
     * views.
     */
    private class LeftViewHolder extends RecyclerView.ViewHolder{
        Comment comment = null;
        LeftViewHolder(View view){
            super(view);
        }
        private void setData(Comment comment){
            this.comment = comment;
        }
    }

    /**
     * Holder for type 1 rows; every child view is looked up once in the constructor and reused on
     * each bind.
     */
    private class RightViewHolder extends RecyclerView.ViewHolder{
        Comment comment = null;
        TextView sendTime_tv = null;
        RelativeLayout selfRoot_rl = null;
        ImageView selfAvatar_iv = null;
        TextView selfAvatarName_tv = null;
        RelativeLayout selfContentsRoot_rl = null;
        TextView selfTxt_tv = null;
        LinearLayout selfPictureBookRoot_ll = null;
        ImageView selfPictureBookIcon_iv = null;
        TextView selfPictureBookSubject_tv = null;
        TextView selfPictureBookDesc_tv = null;
        LinearLayout selfVoiceRoot_ll = null;
        TextView selfVoiceLength_tv =null;
        ImageView selfVoiceAnimBg_iv = null;
        RelativeLayout selfVideoRoot_rl = null;
        ImageView selfVideoThumb_iv = null;
        ImageView selfVideoPlayIcon_iv = null;
        TextView selfAttachFileName_tv = null;
        LinearLayout selfPictureLoading_ll = null;
        TextView selfPictureLoading_tv = null;
        ProgressBar selfVoiceLoading_pb = null;
        ImageView selfUpLoadFailed_iv = null;
        ProgressBar selfVideoLoading_pb = null;
        /**
         * Each lookup relies on the forum_adapter_item_right layout containing the matching id.
         */
        RightViewHolder(View view){
            super(view);
            sendTime_tv = (TextView) this.itemView.findViewById(R.id.mpb_fair_sendTime_tv);
            selfRoot_rl = (RelativeLayout) this.itemView.findViewById(R.id.mpb_fair_selfRoot_rl);
            selfAvatar_iv = (ImageView) this.itemView.findViewById(R.id.mpb_fair_selfAvatar_iv);
            selfAvatarName_tv = (TextView) this.itemView.findViewById(R.id.mpb_fair_selfAvatarName_tv);
            selfContentsRoot_rl = (RelativeLayout) this.itemView.findViewById(R.id.mpb_fair_selfContentsRoot_rl);
            selfTxt_tv = (TextView) this.itemView.findViewById(R.id.mpb_fair_selfTxt_tv);
            selfPictureBookRoot_ll = (LinearLayout) this.itemView.findViewById(R.id.mpb_fair_selfPictureBookRoot_ll);
            selfPictureBookIcon_iv = (ImageView) this.itemView.findViewById(R.id.mpb_fair_selfPictureBookIcon_iv);
            selfPictureBookSubject_tv = (TextView) this.itemView.findViewById(R.id.mpb_fair_selfPictureBookSubject_tv);
            selfPictureBookDesc_tv = (TextView) this.itemView.findViewById(R.id.mpb_fair_selfPictureBookDesc_tv);
            selfVoiceRoot_ll = (LinearLayout) this.itemView.findViewById(R.id.mpb_fair_selfVoiceRoot_ll);
            selfVoiceLength_tv =(TextView) this.itemView.findViewById(R.id.mpb_fair_selfVoiceLength_tv);
            selfVoiceAnimBg_iv = (ImageView) this.itemView.findViewById(R.id.mpb_fair_selfVoiceAnimBg_iv);
            selfVideoRoot_rl = (RelativeLayout) this.itemView.findViewById(R.id.mpb_fair_selfVideoRoot_rl);
            selfVideoThumb_iv = (ImageView) this.itemView.findViewById(R.id.mpb_fair_selfVideoThumb_iv);
            selfVideoPlayIcon_iv = (ImageView) this.itemView.findViewById(R.id.mpb_fair_selfVideoPlayIcon_iv);
            selfAttachFileName_tv  = (TextView) this.itemView.findViewById(R.id.mpb_fair_selfAttachFileName_tv);
            selfPictureLoading_ll = (LinearLayout) this.itemView.findViewById(R.id.mpb_fair_selfPictureLoading_ll);
            selfPictureLoading_tv = (TextView) this.itemView.findViewById(R.id.mpb_fair_selfPictureLoading_tv);
            selfVoiceLoading_pb = (ProgressBar) this.itemView.findViewById(R.id.mpb_fair_selfVoiceLoading_pb);
            selfUpLoadFailed_iv = (ImageView) this.itemView.findViewById(R.id.mpb_fair_selfUpLoadFailed_iv);
            selfVideoLoading_pb = (ProgressBar) this.itemView.findViewById(R.id.mpb_fair_selfVideoLoading_pb);

            // autoFit is applied once to the whole inflated row when the holder is created, not on
            // each bind.
            ViewUtils.autoFit(this.itemView);
        }

        /**
         * Binds one comment: first hides and clears the shared views, then shows the upload state,
         * then name and avatar, then either the content or the first attachment.
         */
        private void setData(Comment comment){
            // Holders are recycled, so these resets stop a row from keeping the previous comment's
            // text, loading bars or failed icon.
            selfTxt_tv.setText(null);
            selfTxt_tv.setVisibility(View.GONE);
            selfTxt_tv.setOnClickListener(null);
            selfPictureBookRoot_ll.setVisibility(View.GONE);
            selfVoiceRoot_ll.setVisibility(View.GONE);
            selfVoiceLength_tv.setText(null);
            selfVoiceLength_tv.setVisibility(View.GONE);
            selfVideoRoot_rl.setVisibility(View.GONE);
            selfVideoPlayIcon_iv.setVisibility(View.GONE);
            selfAttachFileName_tv.setVisibility(View.GONE);
            selfPictureLoading_ll.setVisibility(View.GONE);
            selfPictureLoading_tv.setVisibility(View.GONE);
            selfVideoLoading_pb.setVisibility(View.GONE);
            selfVoiceLoading_pb.setVisibility(View.GONE);
            selfUpLoadFailed_iv.setVisibility(View.GONE);
            this.comment = comment;
            if(this.comment != null) {
                selfContentsRoot_rl.setVisibility(View.VISIBLE);
                // While uploading, the indicator follows the type of the first pending attachment:
                // "voice", "image" or "vedio".
                if(this.comment.uploadStatus == aquaObject.UPLOAD_STATUS_UPLOADING){
                    if(this.comment.uploadAquaAttachmentObjects != null && this.comment.uploadAquaAttachmentObjects.size()>0){
                        aquaAttachmentObject attachmentObject = this.comment.uploadAquaAttachmentObjects.get(0);
                        if(attachmentObject != null){
                            if(attachmentObject.attachmentType.compareTo("voice") == 0){
                                selfVoiceLoading_pb.setVisibility(View.VISIBLE);
                            }else if(attachmentObject.attachmentType.compareTo("image") == 0){
                                selfPictureLoading_ll.setVisibility(View.VISIBLE);
                                selfPictureLoading_tv.setVisibility(View.VISIBLE);
                                Log.info("uploadProgress = " + this.comment.uploadProgress);
                                // The image indicator shows the raw progress value with a percent
                                // sign, for example uploadProgress 42 shows "42%".
                                selfPictureLoading_tv.setText(String.valueOf(this.comment.uploadProgress)+"%");
                            }else if(attachmentObject.attachmentType.compareTo("vedio") == 0){
                                selfVideoLoading_pb.setVisibility(View.VISIBLE);
                                Log.info("uploadProgress = " + this.comment.uploadProgress);
                                selfVideoLoading_pb.setProgress(this.comment.uploadProgress);
                            }
                        }
                    }else{
                        // An upload with no pending attachments, such as a text comment, shows the
                        // small voice progress bar as a generic spinner.
                        selfVoiceLoading_pb.setVisibility(View.VISIBLE);
                    }
                }else if(this.comment.uploadStatus == aquaObject.UPLOAD_STATUS_FAILED){
                    selfUpLoadFailed_iv.setVisibility(View.VISIBLE);
                    selfUpLoadFailed_iv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if(callBackListener != null){
                                // Reads the holder's comment when the tap happens, so it passes
                                // whatever comment is bound to the row at that moment.
                                callBackListener.uploadComment(RightViewHolder.this.comment);
                            }
                        }
                    });
                }
                if(this.comment.commenterName != null){
                    selfAvatarName_tv.setText(this.comment.commenterName);
                }
                // Loads the avatar URL into the avatar view, with the default avatar drawable as
                // the fallback.
                ImageCache.displayImage(this.comment.getCommenterAvatarURL(), selfAvatar_iv, R.drawable.comment_item_avatar_icon_default);
                if(this.comment.content != null && this.comment.content.length()>0){
                    // Content of the form "#wk...#", "#hbzy{json}#" or "#hb{json}#" is shown as a link card instead of text
                    int linkWeiKeCourseDetailPageFlagIndex = this.comment.content.toLowerCase().indexOf("#wk");
                    // All three markers are searched in lower case, so "#WK", "#HBZY" and "#Hb"
                    // match too.
                    int pictureBookDiscussionPostFlagIndex = this.comment.content.toLowerCase().indexOf("#hbzy");
                    // Every content containing "#hbzy" also contains "#hb", so the "#hbzy" branch
                    // must be tested before the "#hb" branch.
                    int pictureBookMarkFlagIndex = this.comment.content.toLowerCase().indexOf("#hb");
                    // A marker counts only if the content also ends with "#"; without that it
                    // falls through to the link or plain-text checks.
                    if(linkWeiKeCourseDetailPageFlagIndex >= 0 && this.comment.content.substring(this.comment.content.length() -1).compareTo("#") == 0){
                        // The text between the marker and the last "#" is taken out; for "#wk12#"
                        // that is "12".
                        String flagString = this.comment.content.substring(linkWeiKeCourseDetailPageFlagIndex+3, this.comment.content.lastIndexOf("#"));
                        if(linkWeiKeCourseDetailDrawable != null) {
                            selfTxt_tv.setText(null);
                            // setCompoundDrawables uses the drawable's current bounds, so they are
                            // set to its minimum size first or the icon would not show.
                            linkWeiKeCourseDetailDrawable.setBounds(0, 0, linkWeiKeCourseDetailDrawable.getMinimumWidth(), linkWeiKeCourseDetailDrawable.getMinimumHeight());
                            selfTxt_tv.setCompoundDrawables(linkWeiKeCourseDetailDrawable, null, null, null);
                        }
                        selfTxt_tv.setVisibility(View.VISIBLE);
                    }else if(pictureBookDiscussionPostFlagIndex >= 0 && this.comment.content.substring(this.comment.content.length() -1).compareTo("#") == 0){
                        // Adding 5 skips "#hbzy"; for "#hbzy{}#" (length 8) this gives
                        // substring(5, 7), which is "{}".
                        String subString = this.comment.content.substring(pictureBookDiscussionPostFlagIndex+5, this.comment.content.lastIndexOf("#"));
                        String postID = null;
                        String userOID = null;
                        String subject = null;
                        String desc = null;
                        // An empty payload skips parsing, and the card is shown with no subject
                        // and no description.
                        if(!TextUtils.isEmpty(subString)){
                            try {
                                // Each key is read only if it is present and not JSON null, so a
                                // missing key leaves that field null instead of throwing.
                                JSONObject jsonObject = new JSONObject(subString);
                                if(jsonObject.has("Id") && !jsonObject.isNull("Id")) {
                                    postID = jsonObject.getString("Id");
                                }
                                if(jsonObject.has("UserOID") && !jsonObject.isNull("UserOID")) {
                                    userOID = jsonObject.getString("UserOID");
                                }
                                if(jsonObject.has("Subject") && !jsonObject.isNull("Subject")) {
                                    subject = jsonObject.getString("Subject");
                                }
                                if(jsonObject.has("Desc") && !jsonObject.isNull("Desc")) {
                                    desc = jsonObject.getString("Desc");
                                }
                            } catch (JSONException e) {
                                // A malformed payload is only logged; the fields read before the
                                // failure are kept and the card is still shown.
                                ConfigureLog4J.printStackTrace(e,Log);
                            }
                        }
                        selfPictureBookIcon_iv.setImageResource(R.drawable.discussion_area_self_picture_book_icon);
                        // When there is a description it takes the second line and the subject is
                        // held to one line; otherwise the subject may use two lines.
                        if(desc != null && desc.length() >0){
                            selfPictureBookDesc_tv.setText(desc);
                            selfPictureBookSubject_tv.setMaxLines(1);
                        }else{
                            selfPictureBookDesc_tv.setText(null);
                            selfPictureBookSubject_tv.setMaxLines(2);
                        }
                        if(subject != null && subject.length() > 0){
                            selfPictureBookSubject_tv.setText(subject);
                        }else{
                            selfPictureBookSubject_tv.setText(null);
                        }
                        selfPictureBookRoot_ll.setVisibility(View.VISIBLE);

                    }else if(pictureBookMarkFlagIndex >= 0 && this.comment.content.substring(this.comment.content.length() -1).compareTo("#") == 0){
                        // Adding 3 skips "#hb"; for "#hb{\"Subject\":\"A\"}#" the payload is the
                        // JSON object between "#hb" and the final "#".
                        String subString = this.comment.content.substring(pictureBookMarkFlagIndex+3, this.comment.content.lastIndexOf("#"));
                        String pageUUID = null;
                        String subject = null;
                        String desc = null;
                        if(!TextUtils.isEmpty(subString)){
                            try {
                                JSONObject jsonObject = new JSONObject(subString);
                                if(jsonObject.has("Id") && !jsonObject.isNull("Id")) {
                                    pageUUID = jsonObject.getString("Id");
                                }
                                String userID = iecsAppUser.objectID;
                                if(jsonObject.has("Subject") && !jsonObject.isNull("Subject")) {
                                    subject = jsonObject.getString("Subject");
                                }
                                if(jsonObject.has("Desc") && !jsonObject.isNull("Desc")) {
                                    desc = jsonObject.getString("Desc");
                                }
                            } catch (JSONException e) {
                                ConfigureLog4J.printStackTrace(e,Log);
                            }
                        }
                        // Same card as the "#hbzy" branch, but with the other picture-book icon.
                        selfPictureBookIcon_iv.setImageResource(R.drawable.discussion_area_other_picture_book_icon);
                        if(desc != null && desc.length() >0){
                            selfPictureBookDesc_tv.setText(desc);
                            selfPictureBookSubject_tv.setMaxLines(1);
                        }else{
                            selfPictureBookDesc_tv.setText(null);
                            selfPictureBookSubject_tv.setMaxLines(2);
                        }
                        if(subject != null && subject.length() > 0){
                            selfPictureBookSubject_tv.setText(subject);
                        }else{
                            selfPictureBookSubject_tv.setText(null);
                        }
                        selfPictureBookRoot_ll.setVisibility(View.VISIBLE);

                    }else if(this.comment.content.toLowerCase().contains("http://") || this.comment.content.toLowerCase().contains("https://")){
                        // Clears any link icon left by an earlier "#wk" bind on this recycled
                        // view.
                        selfTxt_tv.setCompoundDrawables(null, null, null, null);
                        Spannable spannableString = new SpannableString(this.comment.content);
                        int startIndex = 0;
                        if(this.comment.content.toLowerCase().contains("http://")){
                            startIndex = this.comment.content.toLowerCase().indexOf("http://");
                        }else if(this.comment.content.toLowerCase().contains("https://")) {
                            startIndex = this.comment.content.toLowerCase().indexOf("https://");
                        }
                        // Colouring and underlining run from the URL start to the end of the
                        // content, so any text after the URL is styled too.
                        spannableString.setSpan(
                                new ForegroundColorSpan(Color.parseColor("#20adf3")),
                                startIndex,
                                this.comment.content.length(),
                                Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                        spannableString.setSpan(new UnderlineSpan(), startIndex, this.comment.content.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        selfTxt_tv.setText(spannableString);
                        selfTxt_tv.setVisibility(View.VISIBLE);
                        selfTxt_tv.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // The dialog receives the whole content string, not just the URL
                                // part.
                                WebDialog webDialog = new WebDialog(context);
                                webDialog.show(RightViewHolder.this.comment.content);
                            }
                        });
                    } else {
                        // Plain text resets the colour, text and icon, since the view may still
                        // hold a link's styling from a previous bind.
                        selfTxt_tv.setTextColor(Color.BLACK);
                        selfTxt_tv.setText(this.comment.content);
                        selfTxt_tv.setCompoundDrawables(null, null, null, null);
                        selfTxt_tv.setVisibility(View.VISIBLE);
                    }
                    // Every content branch, including link cards, lets the user long-press the
                    // text to ask for the comment to be revoked.
                    selfTxt_tv.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View view) {
                            if(callBackListener != null){
                                callBackListener.revokeComment(RightViewHolder.this.comment);
                            }
                            // Returning false means the long press is not reported as consumed.
                            return false;
                        }
                    });
                } else if(this.comment.attachmentObjects != null && this.comment.attachmentObjects.size() > 0){
                    // Attachments are shown only when the content is null or empty, and only the
                    // first attachment is used.
                    aquaAttachmentObject attachmentObject = this.comment.attachmentObjects.get(0);
                    if(attachmentObject != null){
                        // An attachment with a null type shows nothing in the content area.
                        if(attachmentObject.attachmentType != null){
                            if( attachmentObject.attachmentType.compareTo("voice") == 0){
                                selfVoiceRoot_ll.setVisibility(View.VISIBLE);
                                selfVoiceLength_tv.setVisibility(View.VISIBLE);
                                // A positive length is shown with a trailing double quote, for
                                // example 5 shows 5"; zero or negative shows no text.
                                if(attachmentObject.attachmentPlayLength > 0 ) {
                                    selfVoiceLength_tv.setText(attachmentObject.attachmentPlayLength+"\"");
                                }else{
                                    selfVoiceLength_tv.setText(null);
                                }
                                // For voice the long press is placed on the whole contents area,
                                // since there is no thumbnail view to hold it.
                                selfContentsRoot_rl.setOnLongClickListener(new View.OnLongClickListener() {
                                    @Override
                                    public boolean onLongClick(View view) {
                                        if(callBackListener != null){
                                            callBackListener.revokeComment(RightViewHolder.this.comment);
                                        }
                                        return false;
                                    }
                                });
                            }else if( attachmentObject.attachmentType.compareTo("vedio") == 0){
                                // Videos reuse the thumbnail container with the play icon shown.
                                selfVideoRoot_rl.setVisibility(View.VISIBLE);
                                selfVideoPlayIcon_iv.setVisibility(View.VISIBLE);
                                // The matrix is cleared and FIT_XY is set so a recycled thumbnail
                                // view stretches the new image to fit, whatever it showed before.
                                selfVideoThumb_iv.setImageMatrix(null);
                                selfVideoThumb_iv.setScaleType(ImageView.ScaleType.FIT_XY);
                                // While uploading or after a failure, the thumbnail comes from the
                                // local file being uploaded; if that file is missing, the view is
                                // not given a new image.
                                if(this.comment.uploadStatus == aquaObject.UPLOAD_STATUS_FAILED || this.comment.uploadStatus == aquaObject.UPLOAD_STATUS_UPLOADING) {
                                    if(attachmentObject._uploadAttachmentFile != null && attachmentObject._uploadAttachmentFile.file != null) {
                                        ImageCache.displayImage(attachmentObject._uploadAttachmentFile.file.getAbsolutePath(), selfVideoThumb_iv);
                                    }
                                }else{
                                    // After upload the server thumbnail URL is used, with the
                                    // default picture drawable as a fallback.
                                    ImageCache.displayImage(attachmentObject.getThumbnailURL(), selfVideoThumb_iv, R.drawable.comment_item_picture_default);
                                }
                                selfVideoThumb_iv.setOnLongClickListener(new View.OnLongClickListener() {
                                    @Override
                                    public boolean onLongClick(View view) {
                                        if(callBackListener != null){
                                            callBackListener.revokeComment(RightViewHolder.this.comment);
                                        }
                                        return false;
                                    }
                                });
                            }else if( attachmentObject.attachmentType.compareTo("image") == 0){
                                // Images use the same container as videos, with the play icon
                                // hidden.
                                selfVideoRoot_rl.setVisibility(View.VISIBLE);
                                selfVideoPlayIcon_iv.setVisibility(View.GONE);
                                selfVideoThumb_iv.setImageMatrix(null);
                                selfVideoThumb_iv.setScaleType(ImageView.ScaleType.FIT_XY);
                                if(this.comment.uploadStatus == aquaObject.UPLOAD_STATUS_FAILED || this.comment.uploadStatus == aquaObject.UPLOAD_STATUS_UPLOADING) {
                                    if(attachmentObject._uploadAttachmentFile != null && attachmentObject._uploadAttachmentFile.file != null) {
                                        ImageCache.displayImage(attachmentObject._uploadAttachmentFile.file.getAbsolutePath(), selfVideoThumb_iv);
                                    }
                                }else{
                                    // Uploaded images pass both the thumbnail URL and the full
                                    // image URL to ImageCache, along with the default picture.
                                    ImageCache.displayImage(attachmentObject.getThumbnailURL(), attachmentObject.getURL(), selfVideoThumb_iv, R.drawable.comment_item_picture_default);
                                }
                                selfVideoThumb_iv.setOnLongClickListener(new View.OnLongClickListener() {
                                    @Override
                                    public boolean onLongClick(View view) {
                                        if(callBackListener != null){
                                            callBackListener.revokeComment(RightViewHolder.this.comment);
                                        }
                                        return false;
                                    }
                                });
                            }else{
                                // Any other type is shown as a generic file: the file icon, no
                                // play icon, and the attachment name underneath.
                                selfVideoRoot_rl.setVisibility(View.VISIBLE);
                                selfVideoPlayIcon_iv.setVisibility(View.GONE);
                                selfAttachFileName_tv.setVisibility(View.VISIBLE);
                                // The stored attachment name is passed through
                                // UrlDeal.decodeURIComponent before it is displayed.
                                selfAttachFileName_tv.setText(UrlDeal.decodeURIComponent(attachmentObject.attachmentName));
                                selfVideoThumb_iv.setImageDrawable(context.getResources().getDrawable(R.drawable.comment_item_file_default));
                                selfVideoThumb_iv.setOnLongClickListener(new View.OnLongClickListener() {
                                    @Override
                                    public boolean onLongClick(View view) {
                                        if(callBackListener != null){
                                            callBackListener.revokeComment(RightViewHolder.this.comment);
                                        }
                                        return false;
                                    }
                                });
                            }
                        }
                    }
                }
            }
        }
    }
}
