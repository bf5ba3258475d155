/*
 * Shows the comment list for one course hour and keeps it current by polling. getCommentsData
 * stores the data source and resets the view. In the isZhiShiKe case a Comments object is loaded
 * first, and its objectName becomes the list path. Otherwise the list reads "comments/" directly.
 * updateCommentList asks CommentList for 5 items and delivers them to updateCommentHandler, which
 * rebuilds every item view and schedules runWaitUpdateCommentHandler 15 s later to repeat the
 * request. Item callbacks share the class-level AudioPlayer and the self_anim field to toggle
 * voice playback, and they open full-screen image, video or download screens.
 */
package com.syterix.libinteractivewatch.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.syterix.aqua.appobject.AppUser;
import com.syterix.aqua.aqua;
import com.syterix.aqua.object.aquaAttachmentObject;
import com.syterix.commentmoreoptionview.CommentMoreOptionView;
import com.syterix.libinteractivewatch.CommonLibInteractiveWatch;
import com.syterix.libinteractivewatch.R;
import com.syterix.mydatatif.UnionGlobalData;
import com.syterix.mydatatif.aquatif.Comment;
import com.syterix.mydatatif.aquatif.CommentList;
import com.syterix.mydatatif.aquatif.Comments;
import com.syterix.mylibbase.MyToast;
import com.syterix.mylibbase.audio.AudioPlayer;
import com.syterix.mylibbase.audio.IPlayCallBack;
import com.syterix.mylibbase.fontsize.DisplayUtil;
import com.syterix.mylibbase.handler.MyRunLastHandler;
import com.syterix.mylibprintlog.Logger;
import com.syterix.openattachmentdownload.OpenAttachmentDownload;
import com.syterix.picorvideofullscreen.FullScreenMediaPlayerActivity;
import com.syterix.picorvideofullscreen.FullScreenPicActivity;

import java.util.ArrayList;

/**
 * 单个课时的评论列表显示控件
 */
public class SCHP_CommentListView extends LinearLayout {

    /**
     * One logger is shared by every instance of this view.
     */
    private static Logger Log = Logger.getLogger(SCHP_CommentListView.class);

    /**
     * These views are bound once in the constructor and resized later by changeUISize.
     */
    private RelativeLayout commentListRoot_rl = null;
    private LinearLayout commentTitleRoot_ll = null;
    private TextView commentTitle_tv = null;
    private ImageView commentTitleBottomBg_iv = null;
    private ImageView commentListBgIcon_iv  = null;
    private ImageView openCommentPageBtn_iv  = null;
    private LinearLayout commentListRoot_ll = null;
    /**
     * These are saved by getCommentsData and reused by the handlers each time they build a
     * CommentList.
     */
    private UnionGlobalData unionGlobalData = null;
    private String courseHourID = null;
    private boolean isZhiShiKe = false;
    /**
     * Set only when isZhiShiKe is true; it supplies the title text and the objectName path for the
     * list.
     */
    private Comments comments = null;
    /**
     * A null value makes updateCommentList and updateCommentHandler do nothing, so destroy nulls
     * it to stop late replies from rebuilding the list.
     */
    private CommentList mCommentList = null;
    /**
     * Holds the comments shown now; updateCommentHandler clears and refills it on every reply.
     */
    private ArrayList<Comment> commentData =  new ArrayList<Comment>();
    /**
     * Delay in milliseconds between the end of one refresh and the next request, so 15000 means
     * every 15 seconds.
     */
    private final long UPDATE_COMMENT_TIME = 15000;
    /**
     * The revoke dialog currently open, if any; it is dismissed after each list rebuild and on
     * destroy.
     */
    private CommentMoreOptionView commentMoreOptionDialog = null;
    private Context context =null ;
    private AnimationDrawable other_anim = null;
    /**
     * Animation of the voice icon that is playing now, taken from the icon's tag; it is compared
     * with a tapped icon's tag to decide between stop and play.
     */
    private AnimationDrawable self_anim = null;
    /**
     * Read when the open-page button is clicked, so it can be set or cleared at any time after
     * construction.
     */
    private CallbackListener callbackListener = null;

    /**
     * Tells the host that the icon for opening the full comment page was tapped.
     */
    public interface  CallbackListener{
        public void commentIconClick();
    }
    public SCHP_CommentListView(Context _context) {
        this(_context, null);
    }
    public void setCallbackListener(CallbackListener _callbackListener){
        callbackListener = _callbackListener;
    }
    public SCHP_CommentListView(Context _context, AttributeSet attrs) {
        this(_context, attrs, 0);
    }

    /**
     * Inflates the layout into this view and binds its children; sizes are not applied here but in
     * changeUISize, which initAudioPlayer calls.
     */
    public SCHP_CommentListView(Context _context, AttributeSet attrs, int defStyleAttr) {
        super(_context, attrs, defStyleAttr);
        context = _context;
        View view = LayoutInflater.from(context).inflate(R.layout.liw_schp_comment_list_view, this);

        commentListRoot_rl = (RelativeLayout)view.findViewById(R.id.liw_schp_commentListRoot_rl);
        commentTitleRoot_ll = (LinearLayout)view.findViewById(R.id.liw_schp_commentTitleRoot_ll);
        commentTitle_tv = (TextView)view.findViewById(R.id.liw_schp_commentTitle_tv);
        commentTitleBottomBg_iv = (ImageView)view.findViewById(R.id.liw_schp_commentTitleBottomBg_iv);
        commentListBgIcon_iv = (ImageView)view.findViewById(R.id.liw_schp_commentListBgIcon_iv);
        openCommentPageBtn_iv = (ImageView)view.findViewById(R.id.liw_schp_openCommentPageBtn_iv);
        openCommentPageBtn_iv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callbackListener != null){
                    callbackListener.commentIconClick();
                }
            }
        });
        commentListRoot_ll = (LinearLayout)view.findViewById(R.id.liw_schp_commentListRoot_ll);

    }

    /**
     * 初始化语音播放
     */
    public void initAudioPlayer(){
        Log.info("initAudioPlayer");
        AudioPlayer.setContext(context);
        AudioPlayer.setUserCallbackFunc(iPlayCallBack);
        changeUISize();
    }

    /**
     * Playback starts from playPrepared rather than right after setDataSource; both finish and
     * error stop the player and reset the icon animation.
     */
    private IPlayCallBack iPlayCallBack = new IPlayCallBack() {
        @Override
        public void playPrepared(MediaPlayer mediaPlayer) {
            Log.debug("playPrepared");
            AudioPlayer.play();
        }
        @Override
        public void playFinish(MediaPlayer mediaPlayer) {
            Log.debug("playPrepared");
            AudioPlayer.stop();
            stopAnim();
        }
        @Override
        public void playError(MediaPlayer mediaPlayer, int newState, int msgType,
                              String errorInfo) {
            Log.debug("playPrepared");
            AudioPlayer.stop();
            stopAnim();
        }
    };

    /**
     * 停止语音播放动画.
     */
    private void stopAnim(){
        if (self_anim != null && self_anim.isRunning()){
            self_anim.selectDrawable(0);
            self_anim.stop();
            self_anim = null;
        }
        if (other_anim != null && other_anim.isRunning()){
            other_anim.selectDrawable(0);
            other_anim.stop();
            other_anim = null;
        }
    }

    /**
     * 屏幕尺寸发生变化
     */
    public void changeUISize(){
        Log.info("changeUISize");
        commentTitle_tv.setPadding((int)DisplayUtil.widthpx2px(20.0f)
                , (int)DisplayUtil.heightpx2px(20.0f)
                , (int)DisplayUtil.widthpx2px(20.0f)
                , (int)DisplayUtil.heightpx2px(20.0f));
        commentTitle_tv.setTextSize((int) DisplayUtil.px2sp(30.0f));
        commentTitle_tv.setLineSpacing((int)DisplayUtil.heightpx2px(5.0f), 1.0f);
        // The bitmap repeats on both axes so the title background fills whatever size the text
        // needs.
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.liw_chdp_comment_title_repeat_bg);
        BitmapDrawable bd = new BitmapDrawable(bitmap);
        bd.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        bd.setDither(true);
        commentTitle_tv.setBackgroundDrawable(bd);

        // Each layout-params cast must match the parent type in the layout file: LinearLayout for
        // the title strip and RelativeLayout for the icon and button; a different parent throws
        // ClassCastException.
        LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams)commentTitleBottomBg_iv.getLayoutParams();
        llp.height = (int)DisplayUtil.heightpx2px(36.0f);
        commentTitleBottomBg_iv.setLayoutParams(llp);

        RelativeLayout.LayoutParams commentListBg_rllp = (RelativeLayout.LayoutParams)
                commentListBgIcon_iv.getLayoutParams();
        commentListBg_rllp.width = (int) DisplayUtil.widthpx2px(200.0f);
        commentListBg_rllp.height = (int) DisplayUtil.heightpx2px(200.0f);
        commentListBgIcon_iv.setLayoutParams(commentListBg_rllp);
        RelativeLayout.LayoutParams openCommentPageBtn_rllp = (RelativeLayout.LayoutParams)
                openCommentPageBtn_iv.getLayoutParams();
        openCommentPageBtn_rllp.width = (int) DisplayUtil.widthpx2px(85.0f);
        openCommentPageBtn_rllp.height = (int) DisplayUtil.heightpx2px(85.0f);
        // The button sits 12 design pixels from the top and 20 from the right of its
        // RelativeLayout.
        openCommentPageBtn_rllp.topMargin = (int) DisplayUtil.heightpx2px(12.0f);
        openCommentPageBtn_rllp.rightMargin = (int) DisplayUtil.widthpx2px(20.0f);
        openCommentPageBtn_iv.setLayoutParams(openCommentPageBtn_rllp);

        bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.liw_chdp_commentlist_root_bg_repeat);
        bd = new BitmapDrawable(bitmap);
        bd.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        bd.setDither(true);
        commentListRoot_rl.setBackgroundDrawable(bd);
    }

    /**
     * 获取评论数据
     */
    public void getCommentsData(UnionGlobalData _unionGlobalData, String _courseHourID, boolean _isZhiShiKe){
        Log.info("getCommentsData _unionGlobalData=" + _unionGlobalData + "; _courseHourID=" + _courseHourID + "; _isZhiShiKe=" + _isZhiShiKe);
        if (_unionGlobalData == null || TextUtils.isEmpty(_courseHourID)){
            return;
        }
        unionGlobalData = _unionGlobalData;
        courseHourID = _courseHourID;
        isZhiShiKe = _isZhiShiKe;
        tifAqua = unionGlobalData.getTifAqua();
        iecsAppUser = unionGlobalData.getIecsAquaUser();
        if (tifAqua == null){
            return;
        }
        // The cast assumes every child is an SCHP_CommentListItemView; only updateCommentHandler
        // adds children, so this holds.
        for (int i = 0; i < commentListRoot_ll.getChildCount(); ++i){
            ((SCHP_CommentListItemView)commentListRoot_ll.getChildAt(i)).destroy();
        }
        commentListRoot_ll.removeAllViews();
        // Cancelling stops a pending refresh for the previous course hour from rebuilding this
        // list.
        runWaitUpdateCommentHandler.cancel();
        // The callback is detached and playback stopped for the old list; initAudioPlayer then
        // registers it again.
        AudioPlayer.setUserCallbackFunc(null);
        AudioPlayer.stop();
        stopAnim();
        commentData.clear();
        initAudioPlayer();
        // With isZhiShiKe, the list is only created when updateCommentsDataHandler receives the
        // Comments reply and uses its objectName; otherwise the list is created on "comments/" and
        // requested at once.
        if (isZhiShiKe) {
            commentTitleRoot_ll.setVisibility(View.VISIBLE);
            comments = new Comments(tifAqua, courseHourID, "comments/", updateCommentsDataHandler);
        }else{
            commentTitleRoot_ll.setVisibility(View.GONE);
            mCommentList = new CommentList(unionGlobalData, tifAqua, courseHourID, "comments/", true);
            updateCommentList();
        }
    }

    /**
     * 更新评论列表
     */
    public void updateCommentList(){
        Log.info("updateCommentList");
        if (mCommentList != null) {
            // The page size is reset to 5 on every request.
            mCommentList.setEachNumber(5);
            mCommentList.update(updateCommentHandler);
        }
    }

    /**
     * 打开全屏图片、视频播放器
     */
    private void openFullScreenPicVideo(String _key,String _value,String _name) {
        Log.info("openFullScreenPicVideo _key=" + _key + "; _value=" + _value + "; _name=" + _name);
        Log.info("value = "+_value);

        if (context == null)
            return;

        if(_key != null && _value != null){
            if (_key.equals("Video_url")) {
                CommonLibInteractiveWatch.prevPagePlayerPause(false);
                Intent intent = new Intent(context, FullScreenMediaPlayerActivity.class);
                intent.setAction(FullScreenMediaPlayerActivity.ACTION_OPEN_FULL_SCREEN_MEDIA_PLAYER_ACTIVITY);
                // FLAG_ACTIVITY_NEW_TASK lets startActivity run from a Context that is not an
                // Activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra(FullScreenMediaPlayerActivity.PARAM_VIDEO_URL,_value);
                // The name extra is added only when it is non-empty.
                if(_name != null && _name.length() > 0){
                    intent.putExtra(FullScreenMediaPlayerActivity.PARAM_VIDEO_NAME,_name);
                }
                context.startActivity(intent);
            } else if(_key.equals("Image_path")|| _key.equals("uploadFile")){
                Intent intent = new Intent(context, FullScreenPicActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString(_key, _value);
                intent.putExtra("bundle",bundle);

                context.startActivity(intent);
            }
        }
    }

    /**
     * 播放网络语音
     */
    private void playAudio(ImageView imv, aquaAttachmentObject _attach){
        Log.info("playAudio imv=" + imv + "; _attach=" + _attach);
        if (_attach == null){
            return;
        }
        String netAttachmentPath = _attach.getURL();
        if (TextUtils.isEmpty(netAttachmentPath)){
            MyToast.show("url is null", Toast.LENGTH_LONG);
        }else {
            AudioPlayer.setDataSource(netAttachmentPath, false);
            self_anim = (AnimationDrawable)imv.getTag();
            if (self_anim != null){
                self_anim.start();
            }
        }
    }

    /**
     * Only the polling timer is cancelled; audio and item views stay. Polling restarts on the next
     * updateCommentList reply.
     */
    public void pause() {
        Log.info("pause");
        runWaitUpdateCommentHandler.cancel();
    }

    /**
     * Item views are destroyed before removal, then polling, listener and audio are released.
     * mCommentList and comments are nulled so replies still in flight return early in their
     * handlers.
     */
    public void destroy() {
        Log.info("destroy");
        for (int i = 0; i < commentListRoot_ll.getChildCount(); ++i){
            ((SCHP_CommentListItemView)commentListRoot_ll.getChildAt(i)).destroy();
        }
        commentListRoot_ll.removeAllViews();
        pause();
        setCallbackListener(null);
        AudioPlayer.setUserCallbackFunc(null);
        AudioPlayer.stop();
        stopAnim();
        commentData.clear();
        mCommentList = null;
        comments = null;
        if (commentMoreOptionDialog != null){
            commentMoreOptionDialog.dismiss();
        }
        commentMoreOptionDialog = null;
    }
    /**
     * Set in getCommentsData from the data object; iecsAppUser.Id decides which comments may be
     * revoked.
     */
    aqua tifAqua = null;
    AppUser iecsAppUser = null;

    /**
     * Only what == 0 with comments still set builds the list; other codes leave the list unbuilt
     * and polling does not start. The title is replaced only when the reply carries non-empty
     * text.
     */
    private Handler updateCommentsDataHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            Log.info("updateCommentsDataHandler msg.what="+msg.what);
            if (msg.what == 0 && comments != null){
                if (!TextUtils.isEmpty(comments.title)) {
                    commentTitle_tv.setText(comments.title);
                }
                mCommentList = new CommentList(unionGlobalData, tifAqua, courseHourID, comments.objectName, true);
                updateCommentList();
            }
        }
    };
    /**
     * Each reply replaces the whole list. For example, 5 comments in msg.obj give 5 new item
     * views; a null or empty obj empties the list. In either case the next refresh is scheduled.
     */
    private Handler updateCommentHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            Log.info("updateCommentHandler msg.what="+msg.what);
            if (mCommentList == null){
                return;
            }
            commentData.clear();
            if (msg.obj != null){
                // msg.obj must be an ArrayList of Comment. It is cleared after copying, so
                // commentData alone holds the comments.
                ArrayList<Comment> tempData = (ArrayList<Comment>)msg.obj;
                if (tempData.size() > 0){
                    commentData.addAll(tempData);
                    tempData.clear();
                }
            }
            // Old item views are destroyed before removal so their own resources are released.
            for (int i = 0; i < commentListRoot_ll.getChildCount(); ++i){
                ((SCHP_CommentListItemView)commentListRoot_ll.getChildAt(i)).destroy();
            }
            commentListRoot_ll.removeAllViews();
            if (commentData.size() > 0){
                for (int i = 0; i < commentData.size(); ++i){
                    final SCHP_CommentListItemView itemView = new SCHP_CommentListItemView(SCHP_CommentListView.this.context);
                    itemView.setData(commentData.get(i));
                    itemView.setCallbackListener(new SCHP_CommentListItemView.CallbackListener() {
                        @Override
                        public void uploadFailedComment(final Comment _comment){
                            // Polling is cancelled so a refresh does not rebuild the list during
                            // the upload. uploadHandler then calls updateCommentList, which
                            // restarts the timer.
                            Log.info("uploadFailedComment _comment=" + _comment);
                            runWaitUpdateCommentHandler.cancel();
                            _comment.create(null, null, null, null, uploadHandler);
                        }
                        @Override
                        public void revokeComment(final Comment _comment) {
                            Log.info("revokeComment _comment=" + _comment);
                            // The dialog opens only for a comment whose commenter equals the
                            // current user's Id, compared with compareTo == 0.
                            if (_comment != null && !TextUtils.isEmpty(_comment.commenter) && _comment.commenter.compareTo(iecsAppUser.Id) == 0){
                                commentMoreOptionDialog = new CommentMoreOptionView(context, _comment.mtime, new CommentMoreOptionView.OnClickListener() {
                                    @Override
                                    public void revokeBtnClick() {
                                        // The comment is removed from the local list before the
                                        // server delete; revokeCommentHandler then refreshes. If
                                        // the list is gone, the dialog is only closed.
                                        if (mCommentList != null){
                                            runWaitUpdateCommentHandler.cancel();
                                            mCommentList.deleteComment(_comment);
                                            _comment.deleteCDMIObject(null, revokeCommentHandler);
                                        }else{
                                            if (commentMoreOptionDialog != null){
                                                commentMoreOptionDialog.dismiss();
                                            }
                                            commentMoreOptionDialog = null;
                                        }
                                    }
                                });
                                commentMoreOptionDialog.show();
                            }
                        }
                        @Override
                        public void voiceLocalClick(ImageView imv, aquaAttachmentObject _attach){
                            Log.info("voiceLocalClick imv=" + imv + "; _attach=" + _attach);
                            if (_attach == null || imv == null){
                                return;
                            }
                            // A tap on the icon whose animation is playing, while the player is in
                            // STATUS_STARTED, stops playback. Any other tap stops the current
                            // animation and plays this upload's local file. If the file is
                            // missing, nothing plays and no message is shown.
                            if (self_anim != null && self_anim.equals(imv.getTag()) && AudioPlayer.mMediaPlayer != null && AudioPlayer.mediaPlayerStatus == AudioPlayer.STATUS_STARTED) {
                                AudioPlayer.stop();
                                stopAnim();
                            } else {
                                stopAnim();
                                if (_attach._uploadAttachmentFile != null && _attach._uploadAttachmentFile.file != null && _attach._uploadAttachmentFile.file.exists()){
                                    String attachmentFilePath = _attach._uploadAttachmentFile.file.getAbsolutePath();
                                    // An empty absolute path shows a toast instead of playing.
                                    if (TextUtils.isEmpty(attachmentFilePath)){
                                        MyToast.show("local file not found", Toast.LENGTH_LONG);
                                    }else {
                                        AudioPlayer.setDataSource(attachmentFilePath, false);
                                        self_anim = (AnimationDrawable)imv.getTag();
                                        if (self_anim != null){
                                            self_anim.start();
                                        }
                                    }
                                }
                            }
                        }
                        @Override
                        public void voiceNetworkClick(ImageView imv, aquaAttachmentObject _attach){
                            Log.info("voiceNetworkClick imv=" + imv + "; _attach=" + _attach);
                            if (_attach == null || imv == null){
                                return;
                            }
                            // Only the self and other sound icons react, and both use the same
                            // toggle. playAudio stores either icon's animation in self_anim, so
                            // comparing with self_anim works for both.
                            if (imv.getId() == R.id.liw_chdp_selfSound_iv){
                                if (self_anim != null && self_anim.equals(imv.getTag()) && AudioPlayer.mMediaPlayer != null && AudioPlayer.mediaPlayerStatus == AudioPlayer.STATUS_STARTED) {
                                    AudioPlayer.stop();
                                    stopAnim();
                                } else {
                                    stopAnim();
                                    playAudio(imv, _attach);
                                }
                            }else if (imv.getId() == R.id.liw_chdp_otherSound_iv){
                                if (self_anim != null && self_anim.equals(imv.getTag()) && AudioPlayer.mMediaPlayer != null && AudioPlayer.mediaPlayerStatus == AudioPlayer.STATUS_STARTED) {
                                    AudioPlayer.stop();
                                    stopAnim();
                                } else {
                                    stopAnim();
                                    playAudio(imv, _attach);
                                }
                            }
                        }
                        @Override
                        public void videoLocalClick(aquaAttachmentObject _attach){
                            Log.info("videoLocalClick _attach=" + _attach);
                            if (_attach == null){
                                return;
                            }
                            // The attachment type must equal "vedio" exactly; the local file path
                            // is then passed as the video URL.
                            if (_attach._uploadAttachmentFile != null && _attach._uploadAttachmentFile.file != null && _attach.attachmentType.compareTo("vedio") == 0){
                                openFullScreenPicVideo("Video_url", _attach._uploadAttachmentFile.file.getAbsolutePath(),_attach.objectName);
                            }
                        }
                        @Override
                        public void videoNetworkClick(aquaAttachmentObject _attach){
                            Log.info("videoNetworkClick _attach=" + _attach);
                            if (_attach == null){
                                return;
                            }
                            // The network video opens in the same player as local video, but the
                            // name extra is always added, even when objectName is null.
                            CommonLibInteractiveWatch.prevPagePlayerPause(false);
                            Intent intent = new Intent(context,
                                    FullScreenMediaPlayerActivity.class);
                            intent.setAction(FullScreenMediaPlayerActivity.ACTION_OPEN_FULL_SCREEN_MEDIA_PLAYER_ACTIVITY);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.putExtra(
                                    FullScreenMediaPlayerActivity.PARAM_VIDEO_URL, _attach.getURL());
                            intent.putExtra(
                                    FullScreenMediaPlayerActivity.PARAM_VIDEO_NAME, _attach.objectName);
                            context.startActivity(intent);
                        }
                        @Override
                        public void imageLocalClick(aquaAttachmentObject _attach){
                            Log.info("imageLocalClick _attach=" + _attach);
                            // A local image is passed as the upload file serialized to a JSON
                            // string under "uploadFile", and only when the type is "image".
                            if (_attach._uploadAttachmentFile != null && _attach._uploadAttachmentFile.file != null&& _attach.attachmentType.compareTo("image") == 0){
                                openFullScreenPicVideo("uploadFile", _attach._uploadAttachmentFile.toJSONObject().toString(), null);
                            }
                        }
                        @Override
                        public void imageNetworkClick(aquaAttachmentObject _attach){
                            Log.info("imageNetworkClick _attach=" + _attach);
                            if (_attach == null){
                                return;
                            }
                            // A network image is passed by URL under "Image_path".
                            Intent intent = new Intent(context, FullScreenPicActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("Image_path", _attach.getURL());
                            intent.putExtra("bundle",bundle);
                            context.startActivity(intent);
                        }
                        @Override
                        public void attachmentDownloadClick(aquaAttachmentObject _attach) {
                            Log.info("attachmentDownloadClick _attach=" + _attach);
                            if (_attach == null){
                                return;
                            }
                            String attachmentFilePath = _attach.getURL();
                            // The download screen is created only with a non-empty URL and a
                            // non-null Context.
                            if (!TextUtils.isEmpty(attachmentFilePath) && SCHP_CommentListView.this.context != null) {
                                new OpenAttachmentDownload(SCHP_CommentListView.this.context, OpenAttachmentDownload.Style.VERTICAL, attachmentFilePath, false, null);
                            }
                        }
                    });
                    commentListRoot_ll.addView(itemView);
                }
            }
            // Any open revoke dialog is closed because the item it was opened for has just been
            // replaced.
            if (commentMoreOptionDialog != null){
                commentMoreOptionDialog.dismiss();
            }
            commentMoreOptionDialog = null;
            // Cancelling before sending keeps at most one refresh pending, 15000 ms after this
            // rebuild.
            runWaitUpdateCommentHandler.cancel();
            runWaitUpdateCommentHandler.sendEmptyMessageDelayed(0, UPDATE_COMMENT_TIME);
        }
    };
    /**
     * Any reply, success or failure, triggers a refresh; returning false lets Handler's own
     * handleMessage run as well.
     */
    private Handler uploadHandler =  new Handler(new Handler.Callback(){
        @Override
        public boolean handleMessage(Message msg) {
            Log.info("uploadHandler msg.what="+msg.what);
            updateCommentList();
            return false;
        }
    });
    /**
     * This refreshes with mCommentList.update directly, keeping the page size set earlier; if the
     * list is gone it only closes the dialog.
     */
    private Handler revokeCommentHandler =  new Handler(new Handler.Callback(){
        @Override
        public boolean handleMessage(Message msg) {
            Log.info("revokeCommentHandler msg.what="+msg.what);
            if (mCommentList != null){
                mCommentList.update(updateCommentHandler);
            }else{
                if (commentMoreOptionDialog != null){
                    commentMoreOptionDialog.dismiss();
                }
                commentMoreOptionDialog = null;
            }
            return false;
        }
    });
    /**
     * Each poll tick calls updateCommentList, and the reply schedules the next tick. The loop ends
     * when mCommentList is null or the timer is cancelled by pause, getCommentsData, an upload
     * retry or a revoke.
     */
    private MyRunLastHandler runWaitUpdateCommentHandler = new MyRunLastHandler(new Handler.Callback(){
        @Override
        public boolean handleMessage(Message msg) {
            Log.info("runWaitUpdateCommentHandler");
            updateCommentList();
            return false;
        }
    });
}
