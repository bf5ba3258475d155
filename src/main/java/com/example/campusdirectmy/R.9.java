package com.example.campusdirectmy;

public final class R {

    public static final class string {
        public static final int an_xia_pai_she = 2131361823;
        public static final int answer = 2131361825;
        public static final int app_bpdlg_verif_code_txt = 2131361826;
        public static final int asset_text = 2131361827;
        public static final int ban_ji_xiang_ce = 2131361828;
        public static final int bang_ding_shou_ji = 2131361829;
        public static final int bao_ming_zhu_ce = 2131361830;
        public static final int bian_ji_gong_si_yu_ming = 2131361831;
        public static final int bian_jian_wang_luo_huan_jing = 2131361832;
        public static final int bind_phone = 2131361833;
        public static final int bind_phone_top_tip = 2131361834;
        public static final int bind_txt = 2131361835;
        public static final int bu_neng_bao_ming = 2131361836;
        public static final int cancel = 2131361837;
        public static final int cancel_upload_avatar = 2131361838;
        public static final int cdap_cong_xiang_ji_zhong_xuan_zhe = 2131361839;
        public static final int cdap_currently_locked = 2131361840;
        public static final int cdap_fujian = 2131361841;
        public static final int cdap_jie_su_hui_yi_cheng_gong = 2131361842;
        public static final int cdap_jie_su_hui_yi_shi_bai_qing_chong_shi = 2131361843;
        public static final int cdap_kong_bai_ye = 2131361844;
        public static final int cdap_load_data_shi_bai = 2131361845;
        public static final int cdap_look_back_video = 2131361846;
        public static final int cdap_no_content = 2131361847;
        public static final int cdap_no_content_update = 2131361848;
        public static final int cdap_pai_zhao = 2131361849;
        public static final int cdap_pull_getmore_pull_label = 2131361850;
        public static final int cdap_pull_getmore_refreshing_label = 2131361851;
        public static final int cdap_pull_getmore_release_label = 2131361852;
        public static final int cdap_pull_refresh_pull_label = 2131361853;
        public static final int cdap_pull_refresh_refreshing_label = 2131361854;
        public static final int cdap_pull_refresh_release_label = 2131361855;
        public static final int cdap_qing_jin_ru_ke_cheng_hou_jin_xing_fen_xiang = 2131361856;
        public static final int cdap_qing_xuan_ze_da_kai_fang_shi = 2131361857;
        public static final int cdap_qu_xiao = 2131361858;
        public static final int cdap_que_ding = 2131361859;
        public static final int cdap_que_ren_shi_yong_ma = 2131361860;
        public static final int cdap_que_ren_yao_jie_su_hui_yi_ma = 2131361861;
        public static final int cdap_shi_pin = 2131361862;
        public static final int cdap_shi_pin_hui_yi = 2131361863;
        public static final int cdap_talk_time_is_too_short = 2131361864;
        public static final int cdap_top_view_text = 2131361865;
        public static final int cdap_tu_pian = 2131361866;
        public static final int cdap_upload_comment_fail = 2131361867;
        public static final int cdap_upload_comment_success = 2131361868;
        public static final int cdap_upload_fail = 2131361869;
        public static final int cdap_wei_neng_shi_bie_wen_jian_lei_xing = 2131361870;
        public static final int cdap_wen_ben = 2131361871;
        public static final int cdap_yan_chang_hui_yi_cheng_gong = 2131361872;
        public static final int cdap_yan_chang_hui_yi_shi_bai_qing_chong_shi = 2131361873;
        public static final int cdap_yin_pin = 2131361874;
        public static final int cdap_ying_pin_hui_yu = 2131361875;
        public static final int cha_kan_ren_yuan = 2131361876;
        public static final int chong_pai = 2131361877;
        public static final int choose_from_a_mobile_phone_photo_album = 2131361878;
        public static final int chuang_jian_zhu_ti = 2131361879;
        public static final int cmodlg_ob_revoke = 2131361880;
        public static final int comment = 2131361881;
        public static final int comment_upload_failed = 2131361882;
        public static final int cong_xiang_ji_zhong_xuan_zhe = 2131361883;
        public static final int cong_xiang_pai_she = 2131361884;
        public static final int correct_answer = 2131361885;
        public static final int create_zhu_ti = 2131361890;
        public static final int created_by = 2131361891;
        public static final int ctrl_sv_flash_auto = 2131361892;
        public static final int ctrl_sv_flash_close = 2131361893;
        public static final int ctrl_sv_flash_open = 2131361894;
        public static final int ctrl_sv_shi_ping = 2131361895;
        public static final int ctrl_sv_zhao_pian = 2131361896;
        public static final int cu_xiao_you_hui = 2131361897;
        public static final int current_hu_dong_num_left = 2131361898;
        public static final int current_hu_dong_num_right = 2131361899;
        public static final int dao_ji_shi = 2131361900;
        public static final int define = 2131361901;
        public static final int delete = 2131361902;
        public static final int dian_ming = 2131361904;
        public static final int dian_ming_tip_1 = 2131361905;
        public static final int ding_dan_que_ren = 2131361906;
        public static final int ding_dan_xiang_qing = 2131361907;
        public static final int ding_dan_xin_xi = 2131361908;
        public static final int edit_zhu_ti_name = 2131361909;
        public static final int empty_view_text = 2131361910;
        public static final int english_corner_app_name = 2131361911;
        public static final int enter_ke_ti_tao_lun = 2131361912;
        public static final int false_text = 2131361913;
        public static final int finish_recorder = 2131361914;
        public static final int fu_wu_qi_di_zhi = 2131361915;
        public static final int ge_ren_xiao_xi = 2131361916;
        public static final int geng_duo_ying_yong = 2131361917;
        public static final int gong_gao_zi_xun = 2131361918;
        public static final int gou_mai_fang_shi_xuan_zhe = 2131361920;
        public static final int guan_mo_ke_cheng = 2131361922;
        public static final int he_xin_ke_bao_ming = 2131361923;
        public static final int ji_feng = 2131361926;
        public static final int ji_feng_zhi_fu = 2131361927;
        public static final int ji_gou = 2131361928;
        public static final int jia_zhang_suo = 2131361929;
        public static final int jie_shu_pai_she = 2131361930;
        public static final int jin_ri_yi_qian_dao = 2131361931;
        public static final int jin_ru_he_xin_ke = 2131361932;
        public static final int jing_qing_qi_dai = 2131361933;
        public static final int ke_cheng = 2131361935;
        public static final int ke_cheng_jie_shao = 2131361936;
        public static final int ke_cheng_lie_biao = 2131361937;
        public static final int ke_cheng_lun_tan = 2131361938;
        public static final int ke_cheng_quan_shu_ru = 2131361939;
        public static final int ke_cheng_quan_zhi_fu = 2131361940;
        public static final int ke_cheng_you_xiao_qi = 2131361941;
        public static final int ke_cheng_yuan_jia = 2131361942;
        public static final int ke_jian = 2131361943;
        public static final int ke_jian_lie_biao = 2131361944;
        public static final int ke_ti_zuo_ye = 2131361946;
        public static final int li_ji_bao_ming = 2131361977;
        public static final int lian_xi = 2131361978;
        public static final int lib_ctrl_cpv_pai_zhao = 2131361979;
        public static final int lib_name = 2131361980;
        public static final int liw_dp_pull_getmore_pull_label = 2131361984;
        public static final int liw_dp_pull_getmore_refreshing_label = 2131361985;
        public static final int liw_dp_pull_getmore_release_label = 2131361986;
        public static final int liw_dp_pull_refresh_pull_label = 2131361987;
        public static final int liw_dp_pull_refresh_refreshing_label = 2131361988;
        public static final int liw_dp_pull_refresh_release_label = 2131361989;
        public static final int liw_tips_dlg_cancel = 2131361990;
        public static final int liw_tips_dlg_title = 2131361991;
        public static final int lll_tips_dlg_cancel = 2131361992;
        public static final int lll_tips_dlg_title = 2131361993;
        public static final int load_data_shi_bai = 2131361994;
        public static final int loading_text = 2131361996;
        public static final int login_failed = 2131361997;
        public static final int login_password_hint_edu = 2131361998;
        public static final int login_password_warning = 2131361999;
        public static final int login_user_name_hint = 2131362000;
        public static final int login_username_warning = 2131362001;
        public static final int logout = 2131362002;
        public static final int lt_cdap_dsd_cancel = 2131362003;
        public static final int lt_cdap_dsd_ok = 2131362004;
        public static final int lt_cdap_dsd_tip = 2131362005;
        public static final int mian_fei = 2131362007;
        public static final int ming_shi_jiang_tang = 2131362009;
        public static final int modm_mcp_mcli_xian_shi_mian_fei = 2131362010;
        public static final int modm_mcp_mcli_zhe = 2131362011;
        public static final int move_time = 2131362012;
        public static final int mu_ke = 2131362013;
        public static final int my = 2131362014;
        public static final int my_hands_up_queue_info_left = 2131362015;
        public static final int nei_wang = 2131362016;
        public static final int next_come = 2131362017;
        public static final int nin_shi_fou_que_ding_yao_ce_hui_ben_ci_zuo_ye = 2131362018;
        public static final int nin_shi_fou_que_ding_yao_chong_xin_pai_she_shi_ping = 2131362019;
        public static final int nin_shi_fou_que_ding_yao_san_chu_shi_ping = 2131362020;
        public static final int nin_shi_fou_que_ding_yao_san_chu_yu_ying = 2131362021;
        public static final int nin_shi_fou_que_ding_yao_san_chu_zhao_pian = 2131362022;
        public static final int no_content = 2131362023;
        public static final int no_content_update = 2131362024;
        public static final int oad_somd_shi_pin = 2131362025;
        public static final int oad_somd_tip_1 = 2131362026;
        public static final int oad_somd_title = 2131362027;
        public static final int oad_somd_tu_pian = 2131362028;
        public static final int oad_somd_wen_ben = 2131362029;
        public static final int oad_somd_yin_pin = 2131362030;
        public static final int pai_she_shi_ping = 2131362032;
        public static final int pai_zhao = 2131362033;
        public static final int photo = 2131362034;
        public static final int picture_book_submit_dialog_tip_txt_default = 2131362035;
        public static final int please_enter_verif_code = 2131362036;
        public static final int please_enter_your_phone_code = 2131362037;
        public static final int press_and_hold_the_talk = 2131362038;
        public static final int press_to_recorder = 2131362039;
        public static final int preview = 2131362040;
        public static final int pull_getmore_pull_label = 2131362041;
        public static final int pull_getmore_refreshing_label = 2131362042;
        public static final int pull_getmore_release_label = 2131362043;
        public static final int pull_refresh_pull_label = 2131362044;
        public static final int pull_refresh_refreshing_label = 2131362045;
        public static final int pull_refresh_release_label = 2131362046;
        public static final int pull_to_getmore_pull_label = 2131362047;
        public static final int pull_to_getmore_refreshing_label = 2131362048;
        public static final int pull_to_getmore_release_label = 2131362049;
        public static final int pull_to_refresh_pull_label = 2131362050;
        public static final int pull_to_refresh_refreshing_label = 2131362051;
        public static final int pull_to_refresh_release_label = 2131362052;
        public static final int qing_shu_ru_ke_cheng_quan_dui_huan_ma = 2131362054;
        public static final int qing_shu_ru_ni_de_ke_cheng_quan = 2131362055;
        public static final int qing_xuan_ze = 2131362056;
        public static final int qu_jie_suan = 2131362058;
        public static final int qu_xiao = 2131362059;
        public static final int qu_xiao_shou_cang = 2131362060;
        public static final int qu_zhi_fu = 2131362061;
        public static final int quan_bu_log = 2131362062;
        public static final int quan_tu_xian_shi = 2131362063;
        public static final int que_ding = 2131362064;
        public static final int que_ren = 2131362065;
        public static final int que_ren_mi_ma = 2131362066;
        public static final int que_ren_shi_yong_ma = 2131362067;
        public static final int que_ren_zhi_fu = 2131362068;
        public static final int recall = 2131362069;
        public static final int recordering = 2131362070;
        public static final int ri_li = 2131362071;
        public static final int roll_call_confirm = 2131362072;
        public static final int score = 2131362073;
        public static final int select_from_phone_album = 2131362075;
        public static final int select_photographed_dialog_photographed = 2131362076;
        public static final int select_pictures = 2131362077;
        public static final int send = 2131362078;
        public static final int sex_man = 2131362079;
        public static final int sex_woman = 2131362080;
        public static final int shang_ke_shi_jian = 2131362081;
        public static final int she_zhi = 2131362082;
        public static final int she_zhi_jia_zhang_suo_mi_ma = 2131362083;
        public static final int shi_ji_zhi_fu = 2131362084;
        public static final int shi_yong_shi_pin = 2131362086;
        public static final int shooting_video = 2131362087;
        public static final int shou_cang = 2131362088;
        public static final int shu_ru_xin_mi_ma = 2131362089;
        public static final int shu_ru_yuan_mi_ma = 2131362090;
        public static final int submit = 2131362093;
        public static final int take_pictures = 2131362094;
        public static final int talk_time_is_too_short = 2131362095;
        public static final int tao_lun_qu = 2131362096;
        public static final int ti_jiao_da_an = 2131362097;
        public static final int topic = 2131362099;
        public static final int topic_introduction = 2131362100;
        public static final int true_text = 2131362101;
        public static final int tu_ch_deng_lu = 2131362102;
        public static final int tui_chu = 2131362104;
        public static final int tui_jian_ji_feng_yong_hu_shi_yong = 2131362105;
        public static final int tui_jian_ke_cheng_quan_shi_yong_zhe_shi_yong = 2131362106;
        public static final int tui_jian_wei_xin_yong_hu_shi_yong = 2131362107;
        public static final int tui_jian_zhi_fu_bao_yong_hu_shi_yong = 2131362108;
        public static final int up_load_log = 2131362110;
        public static final int upload_log_user_name_no_can_null = 2131362112;
        public static final int uploading = 2131362113;
        public static final int uploading_failed = 2131362114;
        public static final int user_and_group_list = 2131362115;
        public static final int video = 2131362116;
        public static final int video_time_init = 2131362117;
        public static final int wai_wang = 2131362119;
        public static final int wang_luo_huan_jing = 2131362120;
        public static final int wei_ke_cheng = 2131362121;
        public static final int wei_xin_zhi_fu = 2131362123;
        public static final int wo_de = 2131362125;
        public static final int wo_de_ke_cheng = 2131362126;
        public static final int wo_de_ke_cheng_quan = 2131362127;
        public static final int wo_de_lianxibao = 2131362128;
        public static final int wo_de_shou_chang = 2131362129;
        public static final int wo_de_yuyue = 2131362130;
        public static final int xian_jia = 2131362131;
        public static final int xian_shi_mian_fei = 2131362132;
        public static final int xiao_ji = 2131362133;
        public static final int xiao_ji2 = 2131362134;
        public static final int xiao_xi = 2131362135;
        public static final int xiao_xi_zhong_xing = 2131362136;
        public static final int xiu_gai_mi_ma = 2131362137;
        public static final int xuan_ke_da_ting = 2131362138;
        public static final int xuan_ze_zhi_fu_fang_shi = 2131362139;
        public static final int yi_kai_tong = 2131362140;
        public static final int yi_yu_yue_shi_jian = 2131362141;
        public static final int yin_yong_yi_suo_qing_jie_suo = 2131362143;
        public static final int yong_hu = 2131362145;
        public static final int yong_hu_deng_lu = 2131362146;
        public static final int yong_hu_ming = 2131362147;
        public static final int yong_hu_tou_xiang = 2131362148;
        public static final int you_xiao_qi = 2131362149;
        public static final int yuan_jia = 2131362150;
        public static final int zan_wu_zhu_ti = 2131362153;
        public static final int zhan_wu_ke_jian = 2131362154;
        public static final int zhi_fu_bao_zhi_fu = 2131362155;
        public static final int zhi_fu_fang_shi_xuan_zhe = 2131362156;
        public static final int zhi_shi_ku = 2131362157;
        public static final int zhong_dian_yu_bi_ji = 2131362158;
        public static final int zhu_ti = 2131362159;
        public static final int zhu_ti_name = 2131362160;
        public static final int zi_liao_zhong_xin = 2131362161;
        public static final int zong_ji_zhi_fu = 2131362162;
        public static final int zui_xin_log = 2131362163;
        public static final int zuo_ye = 2131362164;

        private string() {
        }
    }

    public static final class style {
        public static final int AppBaseTheme = 2131427332;
        public static final int AppTheme = 2131427333;
        public static final int FullScreenTextShadowStyle = 2131427490;
        public static final int campusStraightTextShadowStyle = 2131427687;
        public static final int commentMoreOptionViewTheme = 2131427688;
        public static final int customDialog = 2131427689;
        public static final int libPictureBookDialogStyle = 2131427695;
        public static final int libTopicSkinEduTextShadowStyle = 2131427696;
        public static final int litopicDialogNormalStyle = 2131427697;
        public static final int liwDialogNormalStyle = 2131427698;
        public static final int lllDialogNormalStyle = 2131427699;
        public static final int modm_smallTipDialogStyle = 2131427702;
        public static final int mydimfalsedialog = 2131427703;
        public static final int oadDialogTheme = 2131427704;
        public static final int optionDialogStyle = 2131427705;
        public static final int voicePromptDialogStyle = 2131427706;

        private style() {
        }
    }

    public static final class styleable {
        public static final int CircleImageView_border_color = 0;
        public static final int CircleImageView_border_width = 1;
        public static final int[] CircleImageView = new int[]{
                2130837554,
                2130837555
        };
        public static final int PagerSlidingTabStrip_pstsDividerColor = 0;
        public static final int PagerSlidingTabStrip_pstsDividerPadding = 1;
        public static final int PagerSlidingTabStrip_pstsIndicatorColor = 2;
        public static final int PagerSlidingTabStrip_pstsIndicatorHeight = 3;
        public static final int PagerSlidingTabStrip_pstsIndicatorLeftPadding = 4;
        public static final int PagerSlidingTabStrip_pstsIndicatorRightPadding = 5;
        public static final int PagerSlidingTabStrip_pstsScrollOffset = 6;
        public static final int PagerSlidingTabStrip_pstsSelectedTextColor = 7;
        public static final int PagerSlidingTabStrip_pstsShouldExpand = 8;
        public static final int PagerSlidingTabStrip_pstsTabBackground = 9;
        public static final int PagerSlidingTabStrip_pstsTabPaddingLeftRight = 10;
        public static final int PagerSlidingTabStrip_pstsTextAllCaps = 11;
        public static final int PagerSlidingTabStrip_pstsUnderlineColor = 12;
        public static final int PagerSlidingTabStrip_pstsUnderlineHeight = 13;
        public static final int[] PagerSlidingTabStrip = new int[]{
                2130837676,
                2130837677,
                2130837678,
                2130837679,
                2130837680,
                2130837681,
                2130837682,
                2130837683,
                2130837684,
                2130837685,
                2130837686,
                2130837687,
                2130837688,
                2130837689
        };
        public static final int PullToRefresh_ptrAdapterViewBackground = 0;
        public static final int PullToRefresh_ptrAnimationStyle = 1;
        public static final int PullToRefresh_ptrDrawable = 2;
        public static final int PullToRefresh_ptrDrawableBottom = 3;
        public static final int PullToRefresh_ptrDrawableEnd = 4;
        public static final int PullToRefresh_ptrDrawableStart = 5;
        public static final int PullToRefresh_ptrDrawableTop = 6;
        public static final int PullToRefresh_ptrHeaderBackground = 7;
        public static final int PullToRefresh_ptrHeaderSubTextColor = 8;
        public static final int PullToRefresh_ptrHeaderTextAppearance = 9;
        public static final int PullToRefresh_ptrHeaderTextColor = 10;
        public static final int PullToRefresh_ptrListViewExtrasEnabled = 11;
        public static final int PullToRefresh_ptrMode = 12;
        public static final int PullToRefresh_ptrOverScroll = 13;
        public static final int PullToRefresh_ptrRefreshableViewBackground = 14;
        public static final int PullToRefresh_ptrRotateDrawableWhilePulling = 15;
        public static final int PullToRefresh_ptrScrollingWhileRefreshingEnabled = 16;
        public static final int PullToRefresh_ptrShowIndicator = 17;
        public static final int PullToRefresh_ptrSubHeaderTextAppearance = 18;
        public static final int[] PullToRefresh = new int[]{
                2130837690,
                2130837691,
                2130837692,
                2130837693,
                2130837694,
                2130837695,
                2130837696,
                2130837697,
                2130837698,
                2130837699,
                2130837700,
                2130837701,
                2130837702,
                2130837703,
                2130837704,
                2130837705,
                2130837706,
                2130837707,
                2130837708
        };
        public static final int RecyclerView_android_descendantFocusability = 1;
        public static final int RecyclerView_android_orientation = 0;
        public static final int RecyclerView_layoutManager = 2;
        public static final int RecyclerView_reverseLayout = 3;
        public static final int RecyclerView_spanCount = 4;
        public static final int RecyclerView_stackFromEnd = 5;
        public static final int[] RecyclerView = new int[]{
                16842948,
                16842993,
                2130837636,
                2130837715,
                2130837731,
                2130837737
        };
        public static final int RoundImageViewByXfermode_borderRadius = 0;
        public static final int RoundImageViewByXfermode_type = 1;
        public static final int[] RoundImageViewByXfermode = new int[]{
                2130837553,
                2130837783
        };
        public static final int RoundedImageView_leftBottomX = 0;
        public static final int RoundedImageView_leftBottomY = 1;
        public static final int RoundedImageView_leftTopX = 2;
        public static final int RoundedImageView_leftTopY = 3;
        public static final int RoundedImageView_rightBottomX = 4;
        public static final int RoundedImageView_rightBottomY = 5;
        public static final int RoundedImageView_rightTopX = 6;
        public static final int RoundedImageView_rightTopY = 7;
        public static final int[] RoundedImageView = new int[]{
                2130837637,
                2130837638,
                2130837639,
                2130837640,
                2130837716,
                2130837717,
                2130837718,
                2130837719
        };
        public static final int mctrl_MyEditView_disableShowSoftInput = 0;
        public static final int[] mctrl_MyEditView = new int[]{
                2130837607
        };
        public static final int mctrl_RoundRelativeLayoutStyle_mctrl_roundRLS_border_round_size = 0;
        public static final int[] mctrl_RoundRelativeLayoutStyle = new int[]{
                2130837655
        };

        private styleable() {
        }
    }
}
