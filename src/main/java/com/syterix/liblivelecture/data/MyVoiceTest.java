/*
 * Plain state holder for one voice-related list item. It keeps a view type fixed at construction,
 * an arbitrary data payload, a volume, an open flag and four status fields. Every field except
 * viewType is read and written only through its own getter and setter, with no checks or side
 * effects.
 */
package com.syterix.liblivelecture.data;

public class MyVoiceTest {

    /**
     * The two view type values; neither the constructor nor getViewType checks that viewType is
     * one of them.
     */
    public static final int VIEW_TYPE_NOMAL = 1;
    public static final int VIEW_TYPE_BOTTOM_SPACE = 2;

    private int viewType;

    /**
     * Button state used by three fields: the teacher, own and record voice statuses.
     */
    public enum VoiceBtnStatus {
        /**
         * 停止
         */
        stop,
        /**
         * 暂停
         */
        pause,
        /**
         * 播放
         */
        play
    }
    /**
     * Same three constants as VoiceBtnStatus but a separate type, so a VoiceBtnStatus can never be
     * stored in playerStatus, nor the reverse.
     */
    public enum PlayerStatus {
        /**
         * 停止
         */
        stop,
        /**
         * 暂停
         */
        pause,
        /**
         * 播放
         */
        play
    }

    /**
     * 播放状态
     */
    private boolean isOpenStatus = false;

    /**
     * 老师的语音状态
     */
    private VoiceBtnStatus teacherVoiceBtnStatus = VoiceBtnStatus.stop;
    /**
     * 个人的语音状态
     */
    private VoiceBtnStatus myVoiceBtnStatus = VoiceBtnStatus.stop;
    /**
     * 录音的状态
     */
    private VoiceBtnStatus recordVoiceBtnStatus = VoiceBtnStatus.stop;
    /**
     * 播放的状态
     */
    private PlayerStatus playerStatus = PlayerStatus.stop;

    /**
     * 音量
     */
    private float vol;
    /**
     * 数据
     */
    private Object data;


    /**
     * Only viewType and data are set here. All four statuses start at stop, isOpenStatus at false,
     * and vol at 0.0f, the default for an unassigned float field. viewType has no setter, so it
     * cannot change after construction.
     */
    public MyVoiceTest(int viewType,Object data) {
        this.viewType = viewType;
        this.data = data;
    }
    public int getViewType() {
        return viewType;
    }

    public boolean getIsOpenStatus() {
        return isOpenStatus;
    }
    public void setIsOpenStatus(boolean isOpenStatus) {
        this.isOpenStatus = isOpenStatus;
    }

    public VoiceBtnStatus getTeacherVoiceBtnStatus() {
        return teacherVoiceBtnStatus;
    }
    public void setTeacherVoiceBtnStatus(VoiceBtnStatus teacherVoiceBtnStatus) {
        this.teacherVoiceBtnStatus = teacherVoiceBtnStatus;
    }

    public VoiceBtnStatus getMyVoiceBtnStatus() {
        return myVoiceBtnStatus;
    }
    public void setMyVoiceBtnStatus(VoiceBtnStatus myVoiceBtnStatus) {
        this.myVoiceBtnStatus = myVoiceBtnStatus;
    }

    public VoiceBtnStatus getRecordVoiceBtnStatus() {
        return recordVoiceBtnStatus;
    }
    public void setRecordVoiceBtnStatus(VoiceBtnStatus recordVoiceBtnStatus) {
        this.recordVoiceBtnStatus = recordVoiceBtnStatus;
    }

    public PlayerStatus getPlayerStatus() {
        return playerStatus;
    }
    public void setPlayerStatus(PlayerStatus playerStatus) {
        this.playerStatus = playerStatus;
    }

    public float getVol() {
        return vol;
    }
    public void setVol(float vol) {
        this.vol = vol;
    }

    public Object getData() {
        return data;
    }
    public void setData(Object data) {
        this.data = data;
    }
}
