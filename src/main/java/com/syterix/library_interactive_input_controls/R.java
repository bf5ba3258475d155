package com.syterix.library_interactive_input_controls;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class R {
    private R() {}

    public static final class color {
        public static final int black = 2130968613;
        public static final int black1 = 2130968614;
        public static final int intearactive_input_optionOkButton1_bg_color = 2130968707;
        public static final int intearactive_input_optionOkButton2_bg_color = 2130968708;
        public static final int intearactive_input_optionOkButton3_bg_color = 2130968709;
        public static final int interactive_input_down_root_bg_color = 2130968710;
        public static final int interactive_input_up_root_bg_color = 2130968711;
        public static final int white = 2130968861;

        private color() {}
    }

    public static final class dimen {
        public static final int interactive_input_down_root_bg_height = 2131034277;
        public static final int interactive_input_up_root_bg_max_height = 2131034278;
        public static final int interactive_input_up_root_bg_min_height = 2131034279;
        public static final int option_dialog_spacing_10 = 2131034331;
        public static final int option_dialog_spacing_20 = 2131034332;
        public static final int option_dialog_spacing_30 = 2131034333;
        public static final int text_input_box_max_height = 2131034341;
        public static final int text_input_box_min_height = 2131034342;

        private dimen() {}
    }

    public static final class drawable {
        public static final int correct_answer_action_bg = 2131099928;
        public static final int i_i_option_cancel_btn_one_bg_disabled = 2131100140;
        public static final int input_box_bg = 2131100149;
        public static final int input_status_icon = 2131100151;
        public static final int intearactive_input_option_cancel_button_one_bg = 2131100152;
        public static final int intearactive_input_option_ok_button_one_bg = 2131100154;
        public static final int intearactive_input_option_ok_button_one_bg_disabled = 2131100155;
        public static final int intearactive_input_option_ok_button_two_bg = 2131100157;
        public static final int intearactive_input_option_ok_button_two_bg_disabled = 2131100158;
        public static final int interactive_input_down_root_bg = 2131100164;
        public static final int interactive_input_up_root_bg = 2131100165;
        public static final int locate_action_bg = 2131100851;
        public static final int more_icon = 2131101045;
        public static final int option_cancel_button_bg = 2131101114;
        public static final int option_ok_button_bg = 2131101115;
        public static final int photo_action_bg = 2131101140;
        public static final int score_action_bg = 2131101190;
        public static final int send_text_button_bg = 2131101195;
        public static final int send_voice_button_bg = 2131101196;
        public static final int video_action_bg = 2131101273;
        public static final int voice_prompt_bg = 2131101275;
        public static final int voice_status_icon = 2131101276;

        private drawable() {}
    }

    public static final class id {
        public static final int correctAnswerImageView = 2131165489;
        public static final int correctAnswerRelativeLayout = 2131165490;
        public static final int correctAnswerTextView = 2131165491;
        public static final int iicv_voice_prompt_iv = 2131165755;
        public static final int interactiveInputDownRootLinearLayout = 2131165770;
        public static final int interactiveInputUpRootLinearLayout = 2131165771;
        public static final int moreImageButton = 2131167357;
        public static final int optionCancelButton = 2131167501;
        public static final int optionDialogRootLinearLayout = 2131167502;
        public static final int optionOkButton1 = 2131167503;
        public static final int optionOkButton2 = 2131167504;
        public static final int photoImageView = 2131167537;
        public static final int photoRelativeLayout = 2131167538;
        public static final int photoTextView = 2131167539;
        public static final int scoreImageView = 2131167628;
        public static final int scoreRelativeLayout = 2131167629;
        public static final int scoreTextView = 2131167630;
        public static final int sendTextButton = 2131167651;
        public static final int sendVoiceButton = 2131167652;
        public static final int textInputEditText = 2131167701;
        public static final int toggleImageButton = 2131167719;
        public static final int videoImageView = 2131167954;
        public static final int videoRelativeLayout = 2131167955;
        public static final int videoTextView = 2131167956;

        private id() {}
    }

    public static final class layout {
        public static final int interactiv_input_controls_option_dialog = 2131296341;
        public static final int interactiv_input_controls_view = 2131296342;
        public static final int interactiv_input_controls_voice_prompt_dialog = 2131296343;

        private layout() {}
    }

    public static final class string {
        public static final int cancel = 2131361837;
        public static final int choose_from_a_mobile_phone_photo_album = 2131361878;
        public static final int correct_answer = 2131361885;
        public static final int photo = 2131362034;
        public static final int press_and_hold_the_talk = 2131362038;
        public static final int score = 2131362073;
        public static final int send = 2131362078;
        public static final int shooting_video = 2131362087;
        public static final int take_pictures = 2131362094;
        public static final int video = 2131362116;

        private string() {}
    }

    public static final class style {
        public static final int AppBaseTheme = 2131427332;
        public static final int AppTheme = 2131427333;
        public static final int optionDialogStyle = 2131427705;
        public static final int voicePromptDialogStyle = 2131427706;

        private style() {}
    }

}
