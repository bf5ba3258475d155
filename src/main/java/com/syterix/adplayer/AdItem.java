/*
 * Plain data holder for one ad entry: media URL, click link, subtitle text, id, and a placement
 * type taken from the TYPE_ constants. position is used for mid-roll ads.
 */
package com.syterix.adplayer;

public final class AdItem {
	
	/**
	 * 一般广告 0
	 */
	public static final int TYPE_GENERAL = 0;
	
	/**
	 * 前贴片广告 1
	 */
	public static final int TYPE_FRONT_SPOTS = 1;
	
	/**
	 * 中插广告  2
	 */
	public static final int TYPE_MIDDLE_SPOTS = 2;
	
	/**
	 * 后贴片广告 3
	 */
	public static final int TYPE_BEHIND_SPOTS = 3;
	
	/**
	 * 自身集合内广告节目
	 */
	public static final int TYPE_SELF_PLAY = 4;
	
	 /**
     * url
     */
    public String fileUrl;
    
    /**
     * 广告链接
     */
    public String link;
    
    /**
     * 广告字幕
     */
    public String subtitleContent;
    
    /**
     * 广告类型     
     */
    public int type = TYPE_GENERAL;
    
    /**
     * 中贴位置
     */
    public String position = null;
    
    /**
     * 广告Id
     */
    public String Id;
    
}
