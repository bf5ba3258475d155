package com.example.campusdirectmy;

public final class R {

	public static final class id {
		public static final int liw_chdpv_mabShareRed_iv = 2131166331;
		public static final int liw_chdpv_mabShare_fl = 2131166332;
		public static final int liw_chdpv_mabShare_iv = 2131166333;
		public static final int liw_chdpv_player_pv = 2131166334;
		public static final int liw_chdpv_showCouseListDlg_iv = 2131166335;
		public static final int liw_chdpv_showFullScreenPlayer_iv = 2131166336;
		public static final int liw_chdpv_tbBack_iv = 2131166337;
		public static final int liw_chdpv_tbRoot_ll = 2131166338;
		public static final int liw_chdpv_tbShowCourseHourList_iv = 2131166339;
		public static final int liw_chdpv_tbTXT_iv = 2131166340;
		public static final int liw_cwlDlgBodyContentRoot_fl = 2131166341;
		public static final int liw_cwlDlgBodyLeftTabDownArrow_iv = 2131166342;
		public static final int liw_cwlDlgBodyLeftTabIcon_iv = 2131166343;
		public static final int liw_cwlDlgBodyLeftTabTxt_tv = 2131166344;
		public static final int liw_cwlDlgBodyLeftTab_rl = 2131166345;
		public static final int liw_cwlDlgBodyRightTabDownArrow_iv = 2131166346;
		public static final int liw_cwlDlgBodyRightTabIcon_iv = 2131166347;
		public static final int liw_cwlDlgBodyRightTabTxt_tv = 2131166348;
		public static final int liw_cwlDlgBodyRightTab_rl = 2131166349;
		public static final int liw_cwlDlgBodyTabRoot_ll = 2131166350;
		public static final int liw_cwlDlgBody_ll = 2131166351;
		public static final int liw_cwlDlgCloseIcon_iv = 2131166352;
		public static final int liw_cwlDlgRoot_rl = 2131166353;
		public static final int liw_cwl_courseWareList_prlv = 2131166354;
		public static final int liw_cwl_courseWareList_prlv_gre = 2131166355;
		public static final int liw_cwl_teacherAndSelfNotesList_prlv = 2131166356;
		public static final int liw_cwl_teacherAndSelfNotesList_prlv_gre = 2131166357;
		public static final int liw_cwli_courseWareName_tv = 2131166358;
		public static final int liw_cwli_poster_iv = 2131166359;
		public static final int liw_cwli_root_rl = 2131166360;
		public static final int liw_cwli_space_v = 2131166361;
		public static final int liw_cwli_typeIcon_iv = 2131166362;
		public static final int liw_cwli_typeName_tv = 2131166363;
		public static final int liw_cwli_typeRoot_ll = 2131166364;
		public static final int liw_cwp_colorSelectView_csv = 2131166365;
		public static final int liw_cwp_courseWareFile_mvp = 2131166366;
		public static final int liw_cwp_courseWare_wb = 2131166367;
		public static final int liw_cwp_customCamera_rl = 2131166368;
		public static final int liw_cwp_cwfi_pictureThumbnail_sph = 2131166369;

		public static final int liw_cwp_cwfi_root_fl = 2131166370;
		public static final int liw_cwp_cwfi_videoTip_iv = 2131166373;
		public static final int liw_cwp_cwfi_videoThumbnailRoot_fl = 2131166371;
		public static final int liw_cwp_cwfi_videoThumbnail_vtiv = 2131166372;
		public static final int liw_cwp_maAction_hsv = 2131166374;
		public static final int liw_cwp_maBianBtn_iv = 2131166375;
		public static final int liw_cwp_maBlankPageBtn_iv = 2131166376;
		public static final int liw_cwp_maBrushBtn_iv = 2131166377;
		public static final int liw_cwp_maBrushBtn_ll = 2131166378;
		public static final int liw_cwp_maBrushCuXiSelect1_iv = 2131166379;
		public static final int liw_cwp_maBrushCuXiSelect2_iv = 2131166380;
		public static final int liw_cwp_maBrushCuXiSelect3_iv = 2131166381;
		public static final int liw_cwp_maBrushCuXiSelect_ll = 2131166382;
		public static final int liw_cwp_maCamearBtn_iv = 2131166383;
		public static final int liw_cwp_maColorBtn_iv = 2131166384;
		public static final int liw_cwp_maColorSelect10_iv = 2131166385;
		public static final int liw_cwp_maColorSelect1_iv = 2131166386;
		public static final int liw_cwp_maColorSelect2_iv = 2131166387;
		public static final int liw_cwp_maColorSelect3_iv = 2131166388;
		public static final int liw_cwp_maColorSelect4_iv = 2131166389;
		public static final int liw_cwp_maColorSelect5_iv = 2131166390;
		public static final int liw_cwp_maColorSelect6_iv = 2131166391;
		public static final int liw_cwp_maColorSelect7_iv = 2131166392;
		public static final int liw_cwp_maColorSelect8_iv = 2131166393;
		public static final int liw_cwp_maColorSelect9_iv = 2131166394;
		public static final int liw_cwp_maDeleteBtn_iv = 2131166395;
		public static final int liw_cwp_maFileBtn_iv = 2131166396;
		public static final int liw_cwp_maMoveBtn_iv = 2131166397;
		public static final int liw_cwp_maNextBtn_iv = 2131166398;
		public static final int liw_cwp_maPrevBtn_iv = 2131166399;
		public static final int liw_cwp_maRoot_rl = 2131166400;
		public static final int liw_cwp_maRubberBtn_iv = 2131166401;
		public static final int liw_cwp_maRubberBtn_ll = 2131166402;
		public static final int liw_cwp_maRubberCuXiSelect1_iv = 2131166403;
		public static final int liw_cwp_maRubberCuXiSelect2_iv = 2131166404;
		public static final int liw_cwp_maRubberCuXiSelect3_iv = 2131166405;
		public static final int liw_cwp_maRubberCuXiSelect_ll = 2131166406;
		public static final int liw_cwp_maSaveBtn_iv = 2131166407;
		public static final int liw_cwp_maShapeBtn_iv = 2131166408;

		public static final int liw_cwp_maWeiXinShareBtn_iv = 2131166409;
		public static final int liw_cwp_mcsv_centerSpace_v = 2131166410;
		public static final int liw_cwp_mcsv_root_ll = 2131166411;
		public static final int liw_cwp_myCameraView_mcv = 2131166412;
		public static final int liw_cwp_pageNumber_tv = 2131166413;
		public static final int liw_cwp_photographed_tv = 2131166414;
		public static final int liw_cwp_playView_pv = 2131166415;
		public static final int liw_cwp_rightRootBtns_ll = 2131166416;
		public static final int liw_cwp_rootPage_rl = 2131166417;
		public static final int liw_cwp_screenPoorHandwriting_sph = 2131166418;
		public static final int liw_cwp_tbBack_iv = 2131166419;
		public static final int liw_cwp_tbRoot_ll = 2131166420;
		public static final int liw_cwp_tbShowCourseHourList_iv = 2131166421;
		public static final int liw_cwp_tbTXT_iv = 2131166422;
		public static final int liw_dp_backBtn_iv = 2131166423;
		public static final int liw_dp_commentTitleBottomBg_iv = 2131166424;
		public static final int liw_dp_commentTitleRoot_ll = 2131166425;
		public static final int liw_dp_commentTitle_tv = 2131166426;
		public static final int liw_dp_confirmPhotoView_cpv = 2131166427;
		public static final int liw_dp_discussionList_prlv = 2131166428;
		public static final int liw_dp_emthy_iv = 2131166429;
		public static final int liw_dp_iicvRoot_ll = 2131166430;
		public static final int liw_dp_iicvView = 2131166431;
		public static final int liw_dp_itemOtherRoot_rl = 2131166432;
		public static final int liw_dp_itemSelfRoot_rl = 2131166433;
		public static final int liw_dp_jumpFirstCommentBtn_iv = 2131166434;
		public static final int liw_dp_otherAttachName_tv = 2131166435;
		public static final int liw_dp_otherAttachRoot_rl = 2131166436;
		public static final int liw_dp_otherAttachThumb_iv = 2131166437;
		public static final int liw_dp_otherAttachVideoTip_iv = 2131166438;
		public static final int liw_dp_otherAvatarName_tv = 2131166439;
		public static final int liw_dp_otherAvatar_iv = 2131166440;
		public static final int liw_dp_otherAvatar_rl = 2131166441;
		public static final int liw_dp_otherContentRoot_rl = 2131166442;
		public static final int liw_dp_otherSoundTime_tv = 2131166443;
		public static final int liw_dp_otherSound_iv = 2131166444;
		public static final int liw_dp_otherSound_ll = 2131166445;
		public static final int liw_dp_otherTXT_tv = 2131166446;
		public static final int liw_dp_otherUploadFailed_iv = 2131166447;
		public static final int liw_dp_otherUploadPic_ll = 2131166448;

		public static final int liw_dp_otherUploadPic_tv = 2131166449;

		public static final int liw_dp_otherUploadVideo_pb = 2131166450;
		public static final int liw_dp_otherUploadVoice_pb = 2131166451;
		public static final int liw_dp_pageRoot_rl = 2131166452;
		public static final int liw_dp_selfAttachName_tv = 2131166453;
		public static final int liw_dp_selfAttachRoot_rl = 2131166454;
		public static final int liw_dp_selfAttachThumb_iv = 2131166455;
		public static final int liw_dp_selfAttachVideoTip_iv = 2131166456;

		public static final int liw_dp_selfAvatarName_tv = 2131166457;

		public static final int liw_dp_selfAvatar_iv = 2131166458;

		public static final int liw_dp_selfAvatar_rl = 2131166459;

		public static final int liw_dp_selfContentRoot_rl = 2131166460;

		public static final int liw_dp_selfSoundTime_tv = 2131166461;

		public static final int liw_dp_selfSound_iv = 2131166462;

		public static final int liw_dp_selfSound_ll = 2131166463;

		public static final int liw_dp_selfTXT_tv = 2131166464;

		public static final int liw_dp_selfUploadFailed_iv = 2131166465;

		public static final int liw_dp_selfUploadPic_ll = 2131166466;
		public static final int liw_dp_selfUploadPic_tv = 2131166467;

		public static final int liw_dp_selfUploadVideo_pb = 2131166468;

		public static final int liw_dp_selfUploadVoice_pb = 2131166469;

		public static final int liw_dp_sendTime_tv = 2131166470;

		public static final int liw_dp_titleRoot_rl = 2131166471;

		public static final int liw_dp_title_tv = 2131166472;

		public static final int liw_dtdlg_daTiDaAnRoot_ll = 2131166473;

		public static final int liw_dtdlg_daTiImage_iv = 2131166474;
		public static final int liw_dtdlg_daTiRoot_ll = 2131166475;
		public static final int liw_dtdlg_daTiTiJiaoDaAn_tv = 2131166476;

		public static final int liw_icdlg_closeIcon_iv = 2131166477;

		public static final int liw_icdlg_contentRoot_fl = 2131166478;
		public static final int liw_icdlg_progressBar_pb = 2131166479;
		public static final int liw_icdlg_root_rl = 2131166480;
		public static final int liw_icdlg_timeAndNumber_tv = 2131166481;

		public static final int liw_icdlg_viewInteractiveRecordsBtn_tv = 2131166482;

		public static final int liw_ldbc_courseWareList_prlv = 2131166483;
		public static final int liw_ldbc_driftview_dv = 2131166484;

		public static final int liw_ldbc_onlineStudentHList_hlv = 2131166485;
		public static final int liw_listDlgBodyContentRoot_fl = 2131166486;
		public static final int liw_listDlgBodyTitleIcon_iv = 2131166487;
		public static final int liw_listDlgBodyTitleRoot_rl = 2131166488;
		public static final int liw_listDlgBodyTitleTXT_tv = 2131166489;
		public static final int liw_listDlgBody_ll = 2131166490;
		public static final int liw_listDlgCloseIcon_iv = 2131166491;
		public static final int liw_listDlgRoot_rl = 2131166492;
		public static final int liw_lrli_contentRoot_rl = 2131166493;
		public static final int liw_lrli_leftSpaceView_v = 2131166494;

		public static final int liw_lrli_name_tv = 2131166495;

		public static final int liw_lrli_rightArrow_iv = 2131166496;

		public static final int liw_lrli_rightSpaceView_v = 2131166497;

		public static final int liw_lrli_topSpaceView_v = 2131166498;

		public static final int liw_lrli_type_iv = 2131166499;
		public static final int liw_lxk_tabDlgBodyContentRoot_fl = 2131166500;
		public static final int liw_lxk_tabDlgBodyHeadRoot_ll = 2131166501;

		public static final int liw_lxk_tabDlgBodyLeftTabIcon_iv = 2131166502;

		public static final int liw_lxk_tabDlgBodyLeftTabTxt_tv = 2131166503;

		public static final int liw_lxk_tabDlgBodyLeftTab_rl = 2131166504;
		public static final int liw_lxk_tabDlgBodyPingYuBtn_iv = 2131166505;

		public static final int liw_lxk_tabDlgBodyRightTabIcon_iv = 2131166506;
		public static final int liw_lxk_tabDlgBodyRightTabTxt_tv = 2131166507;
		public static final int liw_lxk_tabDlgBodyRightTab_rl = 2131166508;
		public static final int liw_lxk_tabDlgBodyYuYueBtn_iv = 2131166509;

		public static final int liw_lxk_tabDlgBody_ll = 2131166510;
		public static final int liw_lxk_tabDlgCloseIcon_iv = 2131166511;
		public static final int liw_lxk_tabDlgRoot_rl = 2131166512;
		public static final int liw_lxk_tdbc_courseHourList_prlv_gre = 2131166513;
		public static final int liw_lxk_tdbc_liveCourseHtmlPb_pb = 2131166514;
		public static final int liw_lxk_tdbc_liveCourseHtmlRoot_fl = 2131166515;

		public static final int liw_lxk_tdbc_liveCourseHtml_wb = 2131166516;

		public static final int liw_lxktabdlg_chli_bodyContentAvatar_civ = 2131166517;
		public static final int liw_lxktabdlg_chli_bodyContentAvatar_rl = 2131166518;
		public static final int liw_lxktabdlg_chli_bodyContentDescription_tv = 2131166519;
		public static final int liw_lxktabdlg_chli_bodyContentLikeIcon_iv = 2131166520;
		public static final int liw_lxktabdlg_chli_bodyContentRoot_ll = 2131166521;
		public static final int liw_lxktabdlg_chli_bodyContentSpaceLine_iv = 2131166522;
		public static final int liw_lxktabdlg_chli_bodyContentSpaceLine_rl = 2131166523;
		public static final int liw_lxktabdlg_chli_bodyContentTag_fl = 2131166524;
		public static final int liw_lxktabdlg_chli_bodyContentTeacherName_tv = 2131166525;
		public static final int liw_lxktabdlg_chli_bodyContentTxt_ll = 2131166526;
		public static final int liw_lxktabdlg_chli_bodyContentYiYuYueTimeLabel_tv = 2131166527;

		public static final int liw_lxktabdlg_chli_bodyContentYiYuYueTime_ll = 2131166528;
		public static final int liw_lxktabdlg_chli_bodyContentYiYuYueTime_tv = 2131166529;

		public static final int liw_lxktabdlg_chli_bodyContentYiYuYue_iv = 2131166530;

		public static final int liw_lxktabdlg_chli_bodyContentYuYueBt_iv = 2131166531;

		public static final int liw_lxktabdlg_chli_bodyLeftLine_iv = 2131166532;

		public static final int liw_lxktabdlg_chli_bodyLeftLine_rl = 2131166533;
		public static final int liw_lxktabdlg_chli_bodyRoot_fl = 2131166534;
		public static final int liw_lxktabdlg_chli_headDate_tv = 2131166535;
		public static final int liw_lxktabdlg_chli_headIcon_iv = 2131166536;
		public static final int liw_lxktabdlg_chli_headLable_tv = 2131166537;

		public static final int liw_lxktabdlg_chli_headRoot_ll = 2131166538;

		public static final int liw_lxktabdlg_chli_headTime_tv = 2131166539;
		public static final int liw_rcdlg_confirmButtonRoot_ll = 2131166540;
		public static final int liw_rcdlg_confirmButton_tv = 2131166541;
		public static final int liw_rcdlg_downTimeLabel_tv = 2131166542;
		public static final int liw_rcdlg_downTimeRoot_ll = 2131166543;
		public static final int liw_rcdlg_downTime_tv = 2131166544;

		public static final int liw_rcdlg_root_ll = 2131166545;

		public static final int liw_rcdlg_tip_tv = 2131166546;

		public static final int liw_rcdlg_titleIcon_iv = 2131166547;
		public static final int liw_rcdlg_titleRoot_ll = 2131166548;
		public static final int liw_rcdlg_title_tv = 2131166549;
		public static final int liw_rv_courseHourName_tv = 2131166550;
		public static final int liw_rv_infoRoot_ll = 2131166551;
		public static final int liw_rv_poster_iv = 2131166552;
		public static final int liw_rv_root_rl = 2131166553;
		public static final int liw_rv_teacherName_tv = 2131166554;
		public static final int liw_schp_back_iv = 2131166555;
		public static final int liw_schp_commentHomeWorkRoot_fl = 2131166556;
		public static final int liw_schp_commentListBgIcon_iv = 2131166557;
		public static final int liw_schp_commentListRoot_ll = 2131166558;
		public static final int liw_schp_commentListRoot_rl = 2131166559;
		public static final int liw_schp_commentListView_clv = 2131166560;

		public static final int liw_schp_commentTitleBottomBg_iv = 2131166561;

		public static final int liw_schp_commentTitleRoot_ll = 2131166562;

		public static final int liw_schp_commentTitle_tv = 2131166563;

		public static final int liw_schp_courseWareAndFileRoot_fl = 2131166564;

		public static final int liw_schp_courseWareFileRoot_rl = 2131166565;

		public static final int liw_schp_courseWareFile_mvp = 2131166566;

		public static final int liw_schp_courseWareListLeftArrow_iv = 2131166567;
		public static final int liw_schp_courseWareListRightArrow_iv = 2131166568;
		public static final int liw_schp_courseWareListRoot_ll = 2131166569;
		public static final int liw_schp_courseWareList_hlv = 2131166570;
		public static final int liw_schp_courseWareRoot_fl = 2131166571;
		public static final int liw_schp_courseWare_wb = 2131166572;
		public static final int liw_schp_driftview_dv = 2131166573;

		public static final int liw_schp_gotoHomePage_iv = 2131166574;
		public static final int liw_schp_homeWorkListIcon_iv = 2131166575;
		public static final int liw_schp_homeWorkListLeftArrow_iv = 2131166576;
		public static final int liw_schp_homeWorkListPBRoot_rl = 2131166577;
		public static final int liw_schp_homeWorkListRightArrow_iv = 2131166578;
		public static final int liw_schp_homeWorkListRoot_ll = 2131166579;
		public static final int liw_schp_homeWorkList_hlv = 2131166580;

		public static final int liw_schp_homeWorkRoot_ll = 2131166581;
		public static final int liw_schp_homeWorkTitle_iv = 2131166582;
		public static final int liw_schp_homeWorkTitle_ll = 2131166583;
		public static final int liw_schp_homeWorkTitle_tv = 2131166584;
		public static final int liw_schp_liveCoursePoster_iv = 2131166585;

		public static final int liw_schp_openCommentPageBtn_iv = 2131166586;
		public static final int liw_schp_openCourseWarePageBtn_iv = 2131166587;

		public static final int liw_schp_playViewFullScreenArea_fl = 2131166588;

		public static final int liw_schp_playViewSmallArea_fl = 2131166589;

		public static final int liw_schp_root_fl = 2131166590;
		public static final int liw_schp_scrollViewLayout_ll = 2131166591;
		public static final int liw_schp_scrollView_sv = 2131166592;
		public static final int liw_schp_showCourseWareFilePBRoot_rl = 2131166593;
		public static final int liw_schp_showCourseWareList_iv = 2131166594;
		public static final int liw_schp_showCourseWarePBRoot_rl = 2131166595;
		public static final int liw_schp_titleRoot_rl = 2131166596;
		public static final int liw_schp_title_tv = 2131166597;
		public static final int liw_spdlg_photographedButton_tv = 2131166598;
		public static final int liw_spdlg_selectButton_tv = 2131166599;
		public static final int liw_spdlg_title_tv = 2131166600;
		public static final int liw_tabDlgBodyContentRoot_fl = 2131166601;
		public static final int liw_tabDlgBodyHeadRoot_ll = 2131166602;
		public static final int liw_tabDlgBodyLeftTabDownArrow_iv = 2131166603;

		public static final int liw_tabDlgBodyLeftTabIcon_iv = 2131166604;

		public static final int liw_tabDlgBodyLeftTabTxt_tv = 2131166605;

		public static final int liw_tabDlgBodyLeftTab_rl = 2131166606;

		public static final int liw_tabDlgBodyRightTabDownArrow_iv = 2131166607;

		public static final int liw_tabDlgBodyRightTabIcon_iv = 2131166608;
		public static final int liw_tabDlgBodyRightTabTxt_tv = 2131166609;

		public static final int liw_tabDlgBodyRightTab_rl = 2131166610;

		public static final int liw_tabDlgBodyTabRoot_ll = 2131166611;

		public static final int liw_tabDlgBodyTitleIcon_iv = 2131166612;

		public static final int liw_tabDlgBodyTitleRoot_rl = 2131166613;

		public static final int liw_tabDlgBodyTitleTXT_tv = 2131166614;

		public static final int liw_tabDlgBody_ll = 2131166615;
		public static final int liw_tabDlgCloseIcon_iv = 2131166616;
		public static final int liw_tabDlgRoot_rl = 2131166617;

		public static final int liw_talkTipsDlgBodyTips_tv = 2131166618;

		public static final int liw_talkTipsDlgBody_rl = 2131166619;

		public static final int liw_tdbc_courseHourList_prlv = 2131166620;

		public static final int liw_tdbc_courseHourList_prlv_gre = 2131166621;
		public static final int liw_tdbc_liveCourseHtmlPb_pb = 2131166622;
		public static final int liw_tdbc_liveCourseHtmlRoot_fl = 2131166623;

		public static final int liw_tdbc_liveCourseHtml_wb = 2131166624;
		public static final int liw_tdchli_conectRoot_rl = 2131166625;
		public static final int liw_tdchli_info_ll = 2131166626;
		public static final int liw_tdchli_isPlayIcon_iv = 2131166627;
	}

}
