package com.syterix.libtopic;

public final class R {
	public static final class drawable {
		public static final int xlistview_arrow = 2131101287;
		public static final int slding_tab_indicator_bg = 2131101209;// 滑动控件的滑块背景
		public static final int stop_camera_bg = 2131101213;
		public static final int start_camera_bg = 2131101212;
		public static final int switch_front_rear_camera_bg = 2131101217;
		public static final int send_voice_button_bg = 2131101196;
		public static final int send_text_button_bg = 2131101195;
		public static final int techer_default_bg = 2131101218;// 老师默认头像背景
		public static final int student_default_bg = 2131101214;// 学生默认背景
		public static final int picture_book_option_tab_written_button_icon_disable = 2131101150;// 文字回复相关灰色图标
		public static final int picture_book_option_tab_written_button_icon_normal = 2131101151;// 文字回复相关默认图标
		public static final int picture_book_option_tab_voice_button_icon_disable = 2131101147;// 声音回复相关灰色图标
		public static final int picture_book_option_tab_voice_button_icon_normal = 2131101148;// 声音回复相关默认图标
		public static final int picture_book_option_tab_voice_button_icon_recording = 2131101149;
		public static final int picture_book_option_tab_video_button_icon_disable = 2131101144;// 视频回复相关灰色图标
		public static final int picture_book_option_tab_video_button_icon_normal = 2131101145;// 视频回复相关默认图标
		public static final int picture_book_option_tab_video_button_icon_recording = 2131101146;
		public static final int picture_book_option_tab_photo_button_icon_normal = 2131101142;// 图片回复相关默认图标
		public static final int picture_book_option_tab_photo_button_icon_disable = 2131101141;// 图片回复相关灰色图标
		public static final int picture_book_option_tab_photo_button_icon_recording = 2131101143;
		public static final int picture_book_submit_dialog_editbox_bg = 2131101152;// 绘本命名对话框-文字输入框背景
		public static final int picture_book_submit_dialog_root_bg = 2131101153;// 绘本命名对话框-根面板背景
		public static final int picture_book_video_camera_bg = 2131101154;// 启动摄像
		public static final int picture_book_video_video_bg = 2131101155;// 拍摄区域背景
		public static final int picture_book_video_video_tip_icon = 2131101156;// 拍摄区域背景图
		public static final int photo_action_bg = 2131101140;// 拍照功能区背景
		public static final int video_action_bg = 2131101273;// 视频功能区背景
		public static final int pb_iv_mark_number_bg = 2131101125;
		public static final int pb_pbp_text_answer_bg = 2131101126;
		public static final int submit_image_f = 2131101216;
		public static final int voice_answer_big_bg = 2131101274;
		public static final int voice_prompt_bg = 2131101275;
		public static final int voice_status_icon = 2131101276;
		public static final int sent_image = 2131101197;
		public static final int recall_image = 2131101171;
		public static final int submit_image = 2131101215;
		public static final int topic_pencil_icon = 2131101258;// 铅笔图标
		public static final int topic_new_icon = 2131101257;// NEW图标
		public static final int topic_que_ding_icon = 2131101259;// Icon 确定
		public static final int wifi_icon_image = 2131101278;// WiFi图标
		public static final int topic_list_item_border_bg = 2131101250;// 话题列表项集合视图边框背景
		public static final int topic_more_icon = 2131101254;// 话题列表项更多图标
		public static final int topic_name_edit_border_bg = 2131101255;// 话题名称编辑区域背景
		public static final int page_title_view_bg_contacts_edu = 2131101123;// 大背景框
		public static final int score_action_bg = 2131101190;// 分数按钮背景
		public static final int seek_bar_progress_color = 2131101194;// 播放跳动那条线的颜色
		public static final int pbp_voice_play_bg = 2131101127;
		public static final int pbp_voice_play_bg0 = 2131101128;
		public static final int pbp_voice_play_bg1 = 2131101129;
		public static final int pbp_voice_play_bg2 = 2131101130;
		public static final int pbp_voice_play_bg3 = 2131101131;
		public static final int pbvp_voice_play_bg0 = 2131101135;
		public static final int pbvp_voice_play_bg1 = 2131101136;
		public static final int pbvp_voice_play_bg2 = 2131101137;
		public static final int pbvp_voice_play_bg3 = 2131101138;
		public static final int pbvp_voice_play_bg = 2131101134;
		public static final int pbvp_voice_pause_bg = 2131101133;
		public static final int pbvp_des_scroll_border_bg_gre = 2131101132;
		public static final int topic_more_button_icon_1 = 2131101252;
		public static final int topic_more_button_icon_2 = 2131101253;
		public static final int topic_detail_more_view_arrow_icon = 2131101248;
		public static final int topic_detail_more_view_bg = 2131101249;
		public static final int utctm_cmov_wd_back_bg = 2131101272;
		public static final int topic_detail_list_item_right_arrow = 2131101247;
		public static final int topic_detail_list_item_poster_default = 2131101246;
		public static final int topic_list_item_poster_default = 2131101251;
		public static final int topic_name_edit_border_bg_gre = 2131101256;
		public static final int nb_input_controls_input_box_bg = 2131101068;// 输入框背景
		public static final int nb_input_controls_voice_status_button = 2131101070;// 录音状态按钮按钮背景
		public static final int nb_inputcontrolview_root_bg = 2131101071;// 视图的背景框
		public static final int nb_input_controls_more_button_normal = 2131101069;// 更多按钮图标
		public static final int nb_discussion_voice = 2131101067;// 录制声音图标
		public static final int nl_send_bg_icon = 2131101078;// 输入条发送按钮背景
		public static final int nl_input_controls_photo_button_bg_normal = 2131101075;// 输入条拍照按钮背景
		public static final int nl_input_controls_video_button_bg_normal = 2131101077;// 输入条拍视频按钮背景
		public static final int nl_input_controls_input_box_bg = 2131101074;// 输入条对话框背景
		public static final int cdap_filter_icon_s = 2131099850;// 过滤评论按钮选中图标
		public static final int cdap_filter_border_bg_s = 2131099848;// 过滤评论按钮选中内部背景
		public static final int cdap_filter_icon_n = 2131099849;// 过滤评论按钮默认图标
		public static final int cdap_filter_border_bg_n = 2131099847;// 过滤评论按钮背景
		public static final int cdap_posttitle_border_bg = 2131099871;// 相关信息框背景
		public static final int cdap_speek_icon = 2131099873;// 扬声器图标
		public static final int cdap_like_icon = 2131099856;// 小大拇指图标
		public static final int cdap_nb_inputcontrolview_root_bg = 2131099862;// 底下的发送评论框背景
		public static final int cdap_nb_input_controls_voice_status_button = 2131099861;// 右下角录音状态按钮背景
		public static final int cdap_nb_input_controls_more_button_normal = 2131099860;// 发送文字评论右边的＋号
		public static final int cdap_nb_input_controls_input_box_bg = 2131099859;// 话题讨论发送评论框的背景
		public static final int cdap_nb_discussion_voice = 2131099858;// 录制声音图标
		public static final int cdap_nl_send_bg_icon = 2131099866;// 话题讨论内部输入框的发送按钮背景
		public static final int cdap_nl_input_controls_video_button_bg_normal = 2131099865;// 发送录视频的背景
		public static final int cdap_nl_input_controls_photo_button_bg_normal = 2131099864;// 发送拍照的背景
		public static final int cdap_nl_input_controls_input_box_bg = 2131099863;// 话题讨论内部输入框的背景
		public static final int cdap_posttitle_border_bg_green = 2131099872;// 相关信息框绿色版背景
		public static final int cdap_speek_icon_green = 2131099874;// 绿色版扬声器图标
		public static final int cdap_like_icon_green = 2131099857;// 绿色版大拇指图标
		public static final int cdap_page_title_view_bg_contacts_edu_green = 2131099870;// 绿色版大背景框
		public static final int cdap_page_title_back_icon_green = 2131099868;// 绿色版返回图标
		public static final int cdap_page_title_view_bg_contacts_edu = 2131099869;// 大背景框
		public static final int cdap_page_title_back_icon = 2131099867;// 返回图标
		public static final int cdap_intearactive_voice_prompt_bg_self = 2131099855;// 选择题的选项文字变长时图标
		public static final int cdap_intearactive_input_option_ok_button_two_bg_self = 2131099854;// 互动题选择题图片图标
		public static final int cdap_intearactive_input_option_ok_button_one_bg_self = 2131099853;// 互动题选择题录音图标
		public static final int cdap_intearactive_input_option_cancel_button_one_bg_self = 2131099852;// 互动题选择题选择图
		public static final int cdai_pb_finish_comment_icon = 2131099832;// 已批阅图标
		public static final int cdai_pb_no_comment_icon = 2131099833;// 未批阅图标
		public static final int cdai_other_picture_book_icon = 2131099826;// 未交作业标签
		public static final int cdai_self_picture_book_icon = 2131099836;// 已交作业标签
		public static final int cdai_link_wei_ke_course_detail_page_icon = 2131099825;// 微课的图标
		public static final int cdai_comment_other_bg_normal = 2131099823;// 对方发送过来的评论的背景框
		public static final int cdai_picture_default = 2131099834;// 默认图片
		public static final int cdai_video_default = 2131099844;// 默认视频
		public static final int cdai_avatar_icon_default = 2131099822;// 默认头像
		public static final int comment_other_bg_normal = 2131099908;// 别人的评论的背景框
		public static final int discussion_area_users_icon = 2131100057;// 用户图标
		public static final int discussion_area_avatar_icon_default = 2131100035;// 用户同数据（个人信息）页面头像默认图标
		public static final int discussion_area_edit_topic_icon = 2131100036;// 编辑话题图标
		public static final int discussion_area_video_default = 2131100058;// 视频默认图
		public static final int discussion_area_picture_default = 2131100046;// 图片讨论、微视频、绘本列表项默认图片
		public static final int discussion_area_self_picture_book_icon = 2131100049;// 话题（个人信息页面）标题栏右边发起绘本图标
		public static final int discussion_area_other_picture_book_icon = 2131100040;// 话题（个人信息页面）标题栏右边发起绘本图标
		public static final int intearactive_voice_prompt_bg_self = 2131100160;// 两个大图片显示暂停状态的背景图片
		public static final int intearactive_input_option_ok_button_two_bg_self = 2131100159;// 选择选项第二个
		public static final int intearactive_input_option_ok_button_one_bg_self = 2131100156;// 选择选项第一个
		public static final int jump_to_the_first_comment_btn_gre = 2131100171;// 去第一页评论按钮背景
		public static final int link_wei_ke_course_detail_page_icon = 2131100368;
		public static final int intearactive_input_option_cancel_button_one_bg_self = 2131100153;

		private drawable() {}
	}

	public static final class id {
		public static final int answer_dialog_tv = 2131165258;
		public static final int answer_dialog_rigthOrFalse_rl = 2131165257;
		public static final int answer_dialog_rigthOrFalse = 2131165256;
		public static final int afl_control = 2131165253;

		public static final int browsePictureBookNumberTip_tv = 2131165377;
		public static final int browsePictureBookBackButton_iv = 2131165376;

		public static final int ir_back = 2131165772;
		public static final int ir_count_unit = 2131165775;
		public static final int ir_count = 2131165773;
		public static final int ir_count_tip = 2131165774;
		public static final int ir_head_bg = 2131165776;
		public static final int ir_list_item_count = 2131165778;
		public static final int ir_list_item_root = 2131165779;
		public static final int ir_list_item_time = 2131165780;
		public static final int ir_list_item_title = 2131165781;
		public static final int ir_list = 2131165777;
		public static final int ir_title_root = 2131165783;
		public static final int ir_title = 2131165782;

		public static final int libPictureBookAdvanceCameraViewImg_fl = 2131165943;
		public static final int libPictureBookMyCameraDownAction_rl = 2131165946;
		public static final int libPictureBookAdvanceCameraViewImgIcon_iv = 2131165942;
		public static final int libPictureBookAdvanceCameraViewImg_iv = 2131165944;
		public static final int libPictureBookAdvanceCameraView_vcrv = 2131165945;
		public static final int libPictureBookStartCameraButton_iv = 2131165952;
		public static final int libPictureBookMyCameraRoot_rl = 2131165947;
		public static final int libPictureBookRetakeButton_tv = 2131165950;
		public static final int libPictureBookSaveButton_tv = 2131165951;

		public static final int browsePictureBookViewPage_mvp = 2131165378;
		public static final int libPictureBookPhotoListRoot_ll = 2131165948;
		public static final int libPictureBookPhotoList_prlv = 2131165949;
		public static final int fullScreenPic_progressbar_pb = 2131165722;

		public static final int libPicturBookNumberTip_tv = 2131165932;
		public static final int libPicturBookBackButton_iv = 2131165931;
		public static final int libPicturBookPhotoTopVoice_iv = 2131165935;
		public static final int libPicturBookPhotoDes_tv = 2131165933;
		public static final int libPicturBookPhotoTopImage_iv = 2131165934;
		public static final int libPicturBookVideoDes_tv = 2131165936;
		public static final int libPicturBookVideoTopVoice_iv = 2131165938;
		public static final int libPicturBookVideoTopImage_iv = 2131165937;
		public static final int libPicturBookVoiceDes_tv = 2131165939;
		public static final int libPicturBookVoiceTopVoice_iv = 2131165941;
		public static final int libPicturBookVoiceTopImage_iv = 2131165940;
		public static final int iicv_voice_prompt_iv = 2131165755;
		public static final int cmodlg_root_fl = 2131165465;
		public static final int cmodlg_pb_progressTip_tv = 2131165464;
		public static final int cmodlg_pb_progressRoot_ll = 2131165463;
		public static final int cmodlg_tip_tv = 2131165466;
		public static final int cmodlg_ob_revokeBtn_tv = 2131165462;
		public static final int cmodlg_ob_revokeBtn_ll = 2131165461;
		public static final int edit_notes_page_action_ib = 2131165675;
		public static final int edit_notes_page_middle_notes_fl = 2131165678;
		public static final int edit_notes_page_middle_notes_et = 2131165677;
		public static final int edit_notes_page_pageTitleRoot_rl = 2131165679;
		public static final int edit_notes_page_back_ib = 2131165676;
		public static final int edit_notes_page_title_tv = 2131165681;
		public static final int edit_notes_page_root_rl = 2131165680;

		public static final int cdap_action_ib;
		public static final int cdap_filterComment_ll;
		public static final int cdap_sendMessage_iicv;
		public static final int ctm_plv_player_mmp = 2131165619;
		public static final int ctm_plv_proVolBarsRoot_ll = 2131165620;
		public static final int ctm_plv_defaultPoster_iv = 2131165611;
		public static final int ctm_plv_bigPlayerStatus_iv = 2131165610;
		public static final int ctm_plv_pbPlayStatus_iv = 2131165613;
		public static final int ctm_plv_pbStartTime_tv = 2131165614;
		public static final int ctm_plv_pbVideoSeekBar_sb = 2131165615;
		public static final int ctm_plv_pbEndTime_tv = 2131165612;
		public static final int ctm_plv_pbVolumeStatus_iv = 2131165617;
		public static final int ctm_plv_pbVolumeSeekBar_sb = 2131165616;
		public static final int ctm_plv_pbWeiXinShare_iv = 2131165618;

		public static final int ctrl_sv_confirmPhotoView_cpv = 2131165621;
		public static final int ctrl_sv_downMoreRoot_ll = 2131165622;
		public static final int ctrl_sv_downOperCancelBt_bg = 2131165623;
		public static final int ctrl_sv_downOperSwichCameraBt_bg = 2131165624;
		public static final int ctrl_sv_downOperVideoOrPhotoBt_bg = 2131165625;
		public static final int ctrl_sv_downOperatingRoot_rl = 2131165626;
		public static final int ctrl_sv_downOptionRoot_ll = 2131165627;
		public static final int ctrl_sv_downPhotoOption_tv = 2131165628;
		public static final int ctrl_sv_downVideoOption_tv = 2131165629;
		public static final int ctrl_sv_flashAutoStatus_tv = 2131165630;
		public static final int ctrl_sv_flashCloseStatus_tv = 2131165631;
		public static final int ctrl_sv_flashOpenStatus_tv = 2131165632;
		public static final int ctrl_sv_flashStatusRoot_ll = 2131165633;
		public static final int ctrl_sv_flashSwich_cfv = 2131165634;
		public static final int ctrl_sv_myCameraView_mcv = 2131165635;
		public static final int ctrl_sv_recordingDuration_tv = 2131165636;
		public static final int ctrl_sv_root_fl = 2131165637;
		public static final int ctrl_sv_upMoreRoot_rl = 2131165638;

		public static final int comment_page_back_ib = 2131165478;
		public static final int comment_page_action_ib = 2131165477;
		public static final int comment_page_title_tv = 2131165486;
		public static final int comment_page_pageTitleRoot_rl = 2131165483;
		public static final int comment_page_root_rl = 2131165484;
		public static final int comment_page_dap_downAction_ll = 2131165480;
		public static final int comment_page_sendMessage_iicv = 2131165485;
		public static final int comment_page_dap_commentList_prlv = 2131165479;
		public static final int comment_page_libtopic_dp_confirmPhotoView_cpv = 2131165481;
		public static final int comment_page_libtopic_dp_confirmPhotoView_cpv1 = 2131165482;

		public static final int cdap_back_ib;
		public static final int cdap_pageTitleRoot_rl;
		public static final int cdap_title_tv;
		public static final int cdap_posttitle_teacher_tv;
		public static final int cdap_posttitle_root_rl;
		public static final int cdap_posttitle_like_iv;
		public static final int cdap_posttitle_like_tv;
		public static final int cdap_posttitle_speak_iv;
		public static final int cdap_posttitle_speak_tv;
		public static final int cdap_filterTxt_tv;
		public static final int cdap_filterIcon_iv;
		public static final int cdap_posttitle_title_tv;
		public static final int cdap_dap_commentList_prlv;

		public static final int cdap_dap_downAction_ll = 2131165388;
		public static final int dap_commentList_prlv;
		public static final int dap_downAction_ll = 2131165660;

		public static final int fullScreenPicOrVideoView_video_sv = 2131165721;
		public static final int fullScreenPicOrVideoView_progressbar_pb = 2131165720;
		public static final int fullScreenPicOrVideoView_picture_iv = 2131165719;
		public static final int fullScreenPicOrVideoView_loading = 2131165718;

		public static final int lfspv_picture_mypv = 2131165902;
		public static final int lfspv_pic_title_tv = 2131165901;
		public static final int lfspv_pic_pictureProgressBar_pb = 2131165897;
		public static final int lfspv_pic_picture_sadiv = 2131165898;
		public static final int lfspv_pic_titleBarBack_iv = 2131165899;
		public static final int lfspv_pic_titleBarRoot_ll = 2131165900;
		public static final int lfspv_player_pv = 2131165903;
		public static final int lfspv_pv_player_mmp = 2131165913;
		public static final int lfspv_pv_proVolBarsRoot_ll = 2131165914;
		public static final int lfspv_pv_defaultPoster_iv = 2131165905;
		public static final int lfspv_pv_titleBarBack_iv = 2131165915;
		public static final int lfspv_pv_titleBarRoot_ll = 2131165916;
		public static final int lfspv_pv_title_tv = 2131165917;
		public static final int lfspv_pv_bigPlayerStatus_iv = 2131165904;
		public static final int lfspv_pv_pbPlayStatus_iv = 2131165908;
		public static final int lfspv_pv_pbStartTime_tv = 2131165909;
		public static final int lfspv_pv_pbVideoSeekBar_sb = 2131165910;
		public static final int lfspv_pv_pbEndTime_tv = 2131165907;
		public static final int lfspv_pv_isLock_iv = 2131165906;
		public static final int lfspv_pv_pbVolumeStatus_iv = 2131165912;
		public static final int lfspv_pv_pbVolumeSeekBar_sb = 2131165911;

		public static final int action_ib;
		public static final int leftPBVLroot_rl = 2131165894;
		public static final int ib_pt_back = 2131165749;
		public static final int ib_pt_right = 2131165750;
		public static final int back_ib;
		public static final int filter_ib = 2131165711;

		public static final int interactiveInputDownRootLinearLayout = 2131165770;
		public static final int interactiveInputUpRootLinearLayout = 2131165771;

		public static final int imv_playvideo = 2131165766;
		public static final int correctAnswerImageView = 2131165489;
		public static final int correctAnswerTextView = 2131165491;
		public static final int correctAnswerRelativeLayout = 2131165490;
		// 填空答案图片
		public static final int daTiHour0_iv = 2131165651;
		public static final int daTiHour1_iv = 2131165652;
		// 填空题时间的“：”冒号
		public static final int daTiMaoHao0_iv = 2131165653;
		public static final int daTiMaoHao1_iv = 2131165654;
		public static final int daTiMinute0_iv = 2131165655;
		public static final int daTiMinute1_iv = 2131165656;
		public static final int daTiSecond0_iv = 2131165657;
		public static final int daTiSecond1_iv = 2131165658;
		// 填空答案文字
		public static final int daTi0_tv = 2131165641;
		public static final int daTi1_tv = 2131165642;
		public static final int daTi2_tv = 2131165643;
		public static final int daTi3_tv = 2131165644;
		public static final int daTi4_tv = 2131165645;
		public static final int daTi5_tv = 2131165646;
		public static final int daTi6_tv = 2131165647;
		public static final int daTi7_tv = 2131165648;
		public static final int daTi8_tv = 2131165649;
		public static final int daTi9_tv = 2131165650;

		public static final int lad_buttonBg_v = 2131165801;
		public static final int lad_button_tv = 2131165804;
		public static final int lad_buttonHook_iv = 2131165803;
		public static final int lad_buttonFocus_v = 2131165802;

		public static final int item_touch_helper_previous_elevation = 2131165784;

		public static final int iv_play_homework = 2131165800;// 播放作业按钮
		public static final int iv_pb_page_statu1 = 2131165799;
		public static final int iv_pb_page_statu = 2131165798;
		public static final int iv_pb_page_mark = 2131165797;
		public static final int civ_pb_page_student = 2131165456;
		public static final int civ_pb_page_student1 = 2131165457;
		public static final int civ_pb_page_teacher = 2131165458;

		public static final int back = 2131165371;
		public static final int circle = 2131165455;
		public static final int down = 2131165673;
		public static final int left = 2131165893;
		public static final int close_icon = 2131165459;
		public static final int enterKeTiTaoLun_rl;
		public static final int enter = 2131165693;
		public static final int close_icon1 = 2131165460;
		public static final int gridview = 2131165735;
		public static final int fl_control = 2131165713;
		public static final int fl_inner = 2131165714;
		public static final int ch_videoplaytime = 2131165450;
		public static final int home = 2131165736;
	}

}
