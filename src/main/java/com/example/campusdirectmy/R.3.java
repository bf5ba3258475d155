package com.example.campusdirectmy;

/**
 * Resource identifier constants.
 */
public final class R {

	public static final class drawable {
		public static final int oad_somd_title_icon=2131101109;
		public static final int oad_somd_txt_mode_bg=2131101110;
		public static final int oad_somd_video_mode_bg=2131101111;
		public static final int option_bottom_view_bg=2131101112;
		
		public static final int option_bottom_view_button_bg=2131101113;
		public static final int option_cancel_button_bg=2131101114;
		public static final int option_ok_button_bg=2131101115;
		public static final int option_tab_view_root_bg=2131101116;
		
		public static final int page_title_back_icon=2131101118;
		
		public static final int page_title_right_hook=2131101122;
		
		
		public static final int page_title_view_bg_contacts_edu=2131101123;
		public static final int page_title_view_bg_iecs_edu=2131101124;
		public static final int pb_iv_mark_number_bg=2131101125;
		public static final int pb_pbp_text_answer_bg=2131101126;
		public static final int pbp_voice_play_bg=2131101127;
		public static final int pbp_voice_play_bg0=2131101128;
		public static final int pbp_voice_play_bg1=2131101129;
		public static final int pbp_voice_play_bg2=2131101130;
		public static final int pbp_voice_play_bg3=2131101131;
		public static final int pbvp_des_scroll_border_bg_gre=2131101132;
		public static final int pbvp_voice_pause_bg=2131101133;
		public static final int pbvp_voice_play_bg=2131101134;
		public static final int pbvp_voice_play_bg0=2131101135;
		public static final int pbvp_voice_play_bg1=2131101136;
		public static final int pbvp_voice_play_bg2=2131101137;
		public static final int pbvp_voice_play_bg3=2131101138;
		public static final int pf_back=2131101139;
		public static final int photo_action_bg=2131101140;
		public static final int picture_book_option_tab_photo_button_icon_disable=2131101141;
		public static final int picture_book_option_tab_photo_button_icon_normal=2131101142;
		public static final int picture_book_option_tab_photo_button_icon_recording=2131101143;
		public static final int picture_book_option_tab_video_button_icon_disable=2131101144;
		public static final int picture_book_option_tab_video_button_icon_normal=2131101145;
		public static final int picture_book_option_tab_video_button_icon_recording=2131101146;
		public static final int picture_book_option_tab_voice_button_icon_disable=2131101147;
		public static final int picture_book_option_tab_voice_button_icon_normal=2131101148;
		public static final int picture_book_option_tab_voice_button_icon_recording=2131101149;
		public static final int picture_book_option_tab_written_button_icon_disable=2131101150;
		public static final int picture_book_option_tab_written_button_icon_normal=2131101151;
		public static final int picture_book_submit_dialog_editbox_bg=2131101152;
		public static final int picture_book_submit_dialog_root_bg=2131101153;
		
		public static final int picture_book_video_camera_bg=2131101154;
		public static final int picture_book_video_video_bg=2131101155;
		public static final int picture_book_video_video_tip_icon=2131101156;
		
		public static final int progress_bg=2131101158;
		
		
		public static final int recall_image=2131101171;
		public static final int remain_progress_bg=2131101173;
		public static final int score_action_bg=2131101190;
		public static final int seek_bar_progress_color=2131101194;
		public static final int send_text_button_bg=2131101195;
		public static final int send_voice_button_bg=2131101196;
		public static final int sent_image=2131101197;
		public static final int setting_edit_bg=2131101198;
		public static final int setting_edit_page_et_bg=2131101199;
		public static final int setting_page_item_arrow=2131101200;
		public static final int setting_page_logout_bg=2131101201;
		public static final int setting_password_dialog_input_bg=2131101202;
		public static final int setting_upload_avatar_operation_button_border_bg=2131101203;
		public static final int setting_upload_avatar_operations_transparent_bg=2131101204;
		public static final int setting_upload_log_text_bg=2131101205;
		
		
		public static final int sex_select_icon=2131101207;
	
		public static final int slding_tab_indicator_bg=2131101209;
		public static final int small_dots=2131101210;
		public static final int small_dots_black=2131101211;
		public static final int start_camera_bg=2131101212;
		public static final int stop_camera_bg=2131101213;
		public static final int student_default_bg=2131101214;
		
		
		public static final int submit_image=2131101215;
		public static final int submit_image_f=2131101216;
		public static final int switch_front_rear_camera_bg=2131101217;
		public static final int techer_default_bg=2131101218;
		
	
		public static final int topic_detail_list_item_poster_default=2131101246;
		public static final int topic_detail_list_item_right_arrow=2131101247;
		public static final int topic_detail_more_view_arrow_icon=2131101248;
		public static final int topic_detail_more_view_bg=2131101249;
		public static final int topic_list_item_border_bg=2131101250;
		public static final int topic_list_item_poster_default=2131101251;
		
		
		public static final int topic_more_button_icon_1=2131101252;
		public static final int topic_more_button_icon_2=2131101253;
		public static final int topic_more_icon=2131101254;
		public static final int topic_name_edit_border_bg=2131101255;
		public static final int topic_name_edit_border_bg_gre=2131101256;
		public static final int topic_new_icon=2131101257;
		public static final int topic_pencil_icon=2131101258;
		public static final int topic_que_ding_icon=2131101259;
		
		
		public static final int utct_msg_icon=2131101271;
		public static final int utctm_cmov_wd_back_bg=2131101272;
		public static final int video_action_bg=2131101273;
		public static final int voice_answer_big_bg=2131101274;
		public static final int voice_prompt_bg=2131101275;
		public static final int voice_status_icon=2131101276;
		public static final int wifi_icon_image=2131101278;
		public static final int xlistview_arrow=2131101287;
		public static final int app_bpdlg_submit_bt_border_bg_blue=2131099777;
		public static final int app_bpdlg_submit_bt_border_bg_gray=2131099778;
		public static final int app_bpdlg_verif_code_border_bg_blue=2131099779;
		public static final int app_bpdlg_verif_code_border_bg_gray=2131099780;
		public static final int app_mp_back_bg=2131099789;
		public static final int app_mp_title_jifen_bg_state=2131099799;
		public static final int cdm_sip_calendar_mark_bg=2131099879;
		
		public static final int liw_dlg_colse_icon_gre=2131100536;
		public static final int liw_dlg_colse_icon_org=2131100537;
		
		public static final int liw_tips_dlg_content_border_bg_gre=2131100719;
		public static final int liw_tips_dlg_content_border_bg_org=2131100720;
	
		public static final int liw_tips_dlg_title_border_bg_gre=2131100723;
		public static final int liw_tips_dlg_title_border_bg_org=2131100724;
		public static final int liw_tips_dlg_title_icon_gre=2131100725;
		public static final int liw_tips_dlg_title_icon_org=2131100726;
	
		public static final int modm_mcp_coupon_list_item_root_bg=2131101037;
		public static final int modm_mcp_coupon_list_item_root_bg_org=2131101038;
		
		public static final int modm_mcp_enter_code_btn_bg=2131101040;
		public static final int modm_mcp_enter_code_btn_bg_org=2131101041;
		
		public static final int settting_page_default_avatar=2131101206;

		private drawable() {}
	}
	
	public static final class id {

		public static final int app_mp_titleRoot_rl;
		public static final int app_mp_backBtn_iv;
		public static final int app_mp_title_tv;
		public static final int app_mp_emptyBtn_iv;
	
		public static final int app_mp_userAvatar_ll;
		public static final int app_mp_userAvatar_iv;
		public static final int app_mp_userName_tv;
		
		public static final int app_mp_myCoupon_rl;
		public static final int app_mp_myCoupon_iv;
		public static final int app_mp_myCoupon_tv;
		public static final int app_mp_myCourse_rl;
		public static final int app_mp_myCourse_iv;
		public static final int app_mp_myCourse_tv;
		public static final int app_mp_myFavorite_rl;
		public static final int app_mp_myFavorite_iv;
		public static final int app_mp_myFavorite_tv;
		
		public static final int app_mp_bind_phone_rl;
		public static final int app_mp_bind_phone_iv;
		public static final int app_mp_bind_phone_tv;
		
		public static final int app_mp_isbind_phone_tv;
		public static final int app_mp_setting_rl;
		public static final int app_mp_setting_iv;
		public static final int app_mp_setting_tv;
	
		
		public static final int app_plp_submit_iv;
		public static final int app_plp_back_iv;
		public static final int app_plp_title_tv;
		
		public static final int app_plp_tip_tv;
		
		public static final int app_plp_titleRoot_rl=2131165350;
		public static final int app_plp_numberRoot_ll;
		public static final int app_plp_numberKeyboardView_nkbv;

		public static final int app_plp_number1_tv;
		public static final int app_plp_number2_tv;
		public static final int app_plp_number3_tv;
		public static final int app_plp_number4_tv;
		
		public static final int app_plp_numberSpace1_v;
		public static final int app_plp_numberSpace2_v;
		public static final int app_plp_numberSpace3_v;
		
		public static final int action_ib=2131165217;
		public static final int afl_control=2131165253;
		public static final int answer_dialog_rigthOrFalse=2131165256;
		public static final int answer_dialog_rigthOrFalse_rl=2131165257;
		public static final int answer_dialog_tv=2131165258;
		public static final int app_mp_bind_phone_arrow_iv;
		public static final int app_mp_myCourseArrow_iv;
		public static final int app_mp_myFavoriteArrow_iv;
		public static final int app_mp_myCouponArrow_iv;
		public static final int app_mp_setting_tv_ver;
		public static final int back=2131165371;
		public static final int back_ib=2131165372;
		public static final int browsePictureBookBackButton_iv=2131165376;
		public static final int browsePictureBookNumberTip_tv=2131165377;
		public static final int browsePictureBookViewPage_mvp=2131165378;
		public static final int buttons_ll=2131165380;
		public static final int cancelUploadAvatar_bt;
		public static final int cdap_action_ib=2131165385;
		public static final int cdap_back_ib=2131165386;
		public static final int cdap_dap_commentList_prlv=2131165387;
		public static final int cdap_dap_downAction_ll=2131165388;
		public static final int cdap_filterComment_ll=2131165389;
		public static final int cdap_filterIcon_iv=2131165390;
		public static final int cdap_filterTxt_tv=2131165391;
		public static final int cdap_pageTitleRoot_rl=2131165392;
		public static final int cdap_posttitle_like_iv=2131165393;
		public static final int cdap_posttitle_like_tv=2131165394;
		public static final int cdap_posttitle_root_rl=2131165395;
		public static final int cdap_posttitle_speak_iv=2131165396;
		public static final int cdap_posttitle_speak_tv=2131165397;
		public static final int cdap_posttitle_teacher_tv=2131165398;
		public static final int cdap_posttitle_title_tv=2131165399;
		public static final int cdap_sendMessage_iicv=2131165400;
		public static final int cdap_title_tv=2131165401;
		public static final int cdm_mp_signInAndIntegralRoot_ll;
		public static final int cdm_mp_signIn_tv;
		public static final int cdm_nkbv_0_tv;
		public static final int cdm_nkbv_1_tv;
		public static final int cdm_nkbv_2_tv;
		public static final int cdm_nkbv_3_tv;
		public static final int cdm_nkbv_4_tv;
		public static final int cdm_nkbv_5_tv;
		public static final int cdm_nkbv_6_tv;
		public static final int cdm_nkbv_7_tv;
		public static final int cdm_nkbv_8_tv;
		public static final int cdm_nkbv_9_tv;
		public static final int cdm_nkbv_cancel_tv;
		public static final int cdm_nkbv_delete_iv;
		public static final int cdm_nkbv_delete_ll;
		public static final int cdm_nkbv_root_rl;
		public static final int cdm_pldlg_bodyContentRoot_ll;
		public static final int cdm_pldlg_bodyContentTip_tv;
		public static final int cdm_pldlg_bodyNumber1_tv;
		public static final int cdm_pldlg_bodyNumber2_tv;
		public static final int cdm_pldlg_bodyNumber3_tv;
		public static final int cdm_pldlg_bodyNumber4_tv;
		public static final int cdm_pldlg_bodyNumberRoot_ll;
		public static final int cdm_pldlg_bodyNumberSpace1_v;
		public static final int cdm_pldlg_bodyNumberSpace2_v;
		public static final int cdm_pldlg_bodyNumberSpace3_v;
		public static final int cdm_pldlg_bodyRoot_ll;
		public static final int cdm_pldlg_bodyTitleIcon_iv;
		public static final int cdm_pldlg_bodyTitleRoot_rl;
		public static final int cdm_pldlg_bodyTitleTXT_tv;
		public static final int cdm_pldlg_bottomSpaceView_v;
		public static final int cdm_pldlg_closeIcon_iv;
		public static final int cdm_pldlg_numberKeyboardView_nkbv;
		public static final int cdm_pldlg_progressBar_pb;
		public static final int cdm_pldlg_topSpaceView_v;
		public static final int cdm_sip_adPlayer_adp;
		public static final int cdm_sip_backBt_iv;
		public static final int cdm_sip_topRoot_rl=2131165445;
		public static final int cdm_sip_title_tv;
		public static final int cdm_sip_calendar_cv;
		public static final int cdm_sip_bottomRoot_rl;
		public static final int cdm_sip_yiQianDao_tv;
		public static final int cdm_sip_bottomTip_tv;
		public static final int cdm_sip_bottomLeftBorder_v;
		public static final int cdm_sip_bottomRightBorder_v;
		public static final int center_txt=2131165448;
		public static final int ch_videoplaytime=2131165450;
		public static final int chart_item=2131165451;
		public static final int circle=2131165455;
		public static final int civ_pb_page_student=2131165456;
		public static final int civ_pb_page_student1=2131165457;
		public static final int civ_pb_page_teacher=2131165458;
		public static final int close_icon=2131165459;
		public static final int close_icon1=2131165460;
		public static final int cmodlg_ob_revokeBtn_ll=2131165461;
		public static final int cmodlg_ob_revokeBtn_tv=2131165462;
		public static final int cmodlg_pb_progressRoot_ll=2131165463;
		public static final int cmodlg_pb_progressTip_tv=2131165464;
		public static final int cmodlg_root_fl=2131165465;
		public static final int cmodlg_tip_tv=2131165466;
		public static final int code_img;
		public static final int comment_page_action_ib=2131165477;
		public static final int comment_page_back_ib=2131165478;
		public static final int comment_page_dap_commentList_prlv=2131165479;
		public static final int comment_page_dap_downAction_ll=2131165480;
		public static final int comment_page_libtopic_dp_confirmPhotoView_cpv=2131165481;
		public static final int comment_page_libtopic_dp_confirmPhotoView_cpv1=2131165482;
		public static final int comment_page_pageTitleRoot_rl=2131165483;
		public static final int comment_page_root_rl=2131165484;
		public static final int comment_page_sendMessage_iicv=2131165485;
		public static final int comment_page_title_tv=2131165486;
		public static final int correctAnswerImageView=2131165489;
		public static final int correctAnswerRelativeLayout=2131165490;
		public static final int correctAnswerTextView=2131165491;
		public static final int ctm_plv_bigPlayerStatus_iv=2131165610;
		public static final int ctm_plv_defaultPoster_iv=2131165611;
		public static final int ctm_plv_pbEndTime_tv=2131165612;
		public static final int ctm_plv_pbPlayStatus_iv=2131165613;
		public static final int ctm_plv_pbStartTime_tv=2131165614;
		public static final int ctm_plv_pbVideoSeekBar_sb=2131165615;
		public static final int ctm_plv_pbVolumeSeekBar_sb=2131165616;
		public static final int ctm_plv_pbVolumeStatus_iv=2131165617;
		public static final int ctm_plv_pbWeiXinShare_iv=2131165618;
		public static final int ctm_plv_player_mmp=2131165619;
		public static final int ctm_plv_proVolBarsRoot_ll=2131165620;
		public static final int ctrl_sv_confirmPhotoView_cpv=2131165621;
		public static final int ctrl_sv_downMoreRoot_ll=2131165622;
		public static final int ctrl_sv_downOperCancelBt_bg=2131165623;
		public static final int ctrl_sv_downOperSwichCameraBt_bg=2131165624;
		public static final int ctrl_sv_downOperVideoOrPhotoBt_bg=2131165625;
		public static final int ctrl_sv_downOperatingRoot_rl=2131165626;
		public static final int ctrl_sv_downOptionRoot_ll=2131165627;
		public static final int ctrl_sv_downPhotoOption_tv=2131165628;
		public static final int ctrl_sv_downVideoOption_tv=2131165629;
		public static final int ctrl_sv_flashAutoStatus_tv=2131165630;
		public static final int ctrl_sv_flashCloseStatus_tv=2131165631;
		public static final int ctrl_sv_flashOpenStatus_tv=2131165632;
		public static final int ctrl_sv_flashStatusRoot_ll=2131165633;
		public static final int ctrl_sv_flashSwich_cfv=2131165634;
		public static final int ctrl_sv_myCameraView_mcv=2131165635;
		public static final int ctrl_sv_recordingDuration_tv=2131165636;
		public static final int ctrl_sv_root_fl=2131165637;
		public static final int ctrl_sv_upMoreRoot_rl=2131165638;
		public static final int daTi0_tv=2131165641;
		public static final int daTi1_tv=2131165642;
		public static final int daTi2_tv=2131165643;
		public static final int daTi3_tv=2131165644;
		public static final int daTi4_tv=2131165645;
		public static final int daTi5_tv=2131165646;
		public static final int daTi6_tv=2131165647;
		public static final int daTi7_tv=2131165648;
		public static final int daTi8_tv=2131165649;
		public static final int daTi9_tv=2131165650;
		public static final int daTiHour0_iv=2131165651;
		public static final int daTiHour1_iv=2131165652;
		public static final int daTiMaoHao0_iv=2131165653;
		public static final int daTiMaoHao1_iv=2131165654;
		public static final int daTiMinute0_iv=2131165655;
		public static final int daTiMinute1_iv=2131165656;
		public static final int daTiSecond0_iv=2131165657;
		public static final int daTiSecond1_iv=2131165658;
		public static final int dap_commentList_prlv=2131165659;
		public static final int dap_downAction_ll=2131165660;
		public static final int down=2131165673;
		public static final int edit_notes_page_action_ib=2131165675;
		public static final int edit_notes_page_back_ib=2131165676;
		public static final int edit_notes_page_middle_notes_et=2131165677;
		public static final int edit_notes_page_middle_notes_fl=2131165678;
		public static final int edit_notes_page_pageTitleRoot_rl=2131165679;
		public static final int edit_notes_page_root_rl=2131165680;
		public static final int edit_notes_page_title_tv=2131165681;
		public static final int elv_lll=2131165683;
		public static final int email_line=2131165684;
		public static final int email_rl_img=2131165685;
		public static final int email_tv;
		public static final int english_name_line=2131165690;//英文名字分隔线
		
		public static final int app_bpdlg_phone_et;
		
		public static final int app_bpdlg_phoneLine_v;
		public static final int app_bpdlg_getVerificationCodeBt_tv;
		public static final int app_bpdlg_getVerificationCodeLine_v;
		
		
		public static final int app_bpdlg_submitBt_tv;
		
		
		public static final int app_bpdlg_progressBar_pb;
		
		public static final int app_bpdlg_verificationCode_et;
		
		public static final int app_my_rebind_iv_back;
		public static final int app_my_rebind_rl_root;
		public static final int app_my_rebind_rl_title;
		public static final int app_my_rebind_tv_title;
		public static final int app_my_iv_reBind_bg;
		public static final int app_my_iv_re_bind_bg;
		public static final int app_my_tv_re_bind_bg;

		
		public static final int app_my_tv_number_1;
		
		public static final int app_my_tv_number_3;
		
		public static final int app_my_tv_number_2;
		
		
		public static final int app_bpdlg_back_iv;
		
		public static final int app_bpdlg_editBtnRoot_ll;
		
		public static final int app_bpdlg_nextCome_tv;
		
		
		public static final int app_bpdlg_root_ll;
		public static final int app_bpdlg_title_tv;
		public static final int app_bpdlg_topTip_tv;
		public static final int app_bpdlg_topIcon_iv;
		
		public static final int app_bpdlg_titleRoot_rl;
		public static final int app_bpdlg_phoneRoot_rl;
		
		
		public static final int code_number_eight;
		public static final int code_number_five;
		
		public static final int code_number_four;
		public static final int code_number_one;
		public static final int code_number_seven;
		public static final int code_number_six;
		public static final int code_number_three;
		public static final int code_number_two;
		
		public static final int ML_Number;
		public static final int ML_Reson;
		public static final int ML_Root;
		public static final int ML_Time;

		
		public static final int app_mp_myOrder_iv;
		public static final int app_mp_myOrderArrow_iv;
		public static final int app_mp_myOrder_rl;
		public static final int app_mp_myOrder_tv;
		
		public static final int app_mp_myPractice_rl;
		public static final int app_mp_myPractice_iv;
		public static final int app_mp_myPractice_tv;
		
		public static final int app_mp_parentsLock_tv;
		public static final int app_mp_parentsLock_rl;
		public static final int app_mp_parentsLock_iv;
		
	
		public static final int app_mp_settingArrow_iv;
		public static final int app_mp_parentsLockArrow_iv;
		public static final int app_mp_myPracticeArrow_iv;
	
	}
	
}
