package com.syterix.mycontrol;

public final class R {
    private R() {}

    public static final class attr {
        public static final int border_color=0x7f020032;
        public static final int border_width=0x7f020033;
        public static final int disableShowSoftInput=0x7f020067;
        public static final int leftBottomX=0x7f020085;
        public static final int leftBottomY=0x7f020086;
        public static final int leftTopX=0x7f020087;
        public static final int leftTopY=0x7f020088;
        public static final int mctrl_roundRLS_border_round_size=0x7f020097;
        public static final int pstsDividerColor=0x7f0200ac;
        public static final int pstsDividerPadding=0x7f0200ad;
        public static final int pstsIndicatorColor=0x7f0200ae;
        public static final int pstsIndicatorHeight=0x7f0200af;
        public static final int pstsIndicatorLeftPadding=0x7f0200b0;
        public static final int pstsIndicatorRightPadding=0x7f0200b1;
        public static final int pstsScrollOffset=0x7f0200b2;
        public static final int pstsSelectedTextColor=0x7f0200b3;
        public static final int pstsShouldExpand=0x7f0200b4;
        public static final int pstsTabBackground=0x7f0200b5;
        public static final int pstsTabPaddingLeftRight=0x7f0200b6;
        public static final int pstsTextAllCaps=0x7f0200b7;
        public static final int pstsUnderlineColor=0x7f0200b8;
        public static final int pstsUnderlineHeight=0x7f0200b9;
        public static final int rightBottomX=0x7f0200d4;
        public static final int rightBottomY=0x7f0200d5;
        public static final int rightTopX=0x7f0200d6;
        public static final int rightTopY=0x7f0200d7;

        private attr() {}
    }
    public static final class layout {
        public static final int virtual_keyboard_layout=0x7f090150;

        private layout() {}
    }
    public static final class id {
        public static final int back=0x7f0700bb;
        public static final int down=0x7f0701e9;
        public static final int enter=0x7f0701fd;
        public static final int home=0x7f070228;
        public static final int left=0x7f0702c5;
        public static final int next=0x7f0708f7;
        public static final int prev=0x7f070944;
        public static final int right=0x7f070962;
        public static final int up=0x7f070aba;

        private id() {}
    }
    public static final class styleable {
        public static final int CircleImageView[] = {
                0x7f020032, 0x7f020033
        };
        public static final int CircleImageView_border_color=0;
        public static final int CircleImageView_border_width=1;
        public static final int PagerSlidingTabStrip[] = {
                0x7f0200ac, 0x7f0200ad, 0x7f0200ae, 0x7f0200af, 0x7f0200b0,
                0x7f0200b1, 0x7f0200b2, 0x7f0200b3, 0x7f0200b4, 0x7f0200b5,
                0x7f0200b6, 0x7f0200b7, 0x7f0200b8, 0x7f0200b9
        };
        public static final int PagerSlidingTabStrip_pstsDividerColor=0;
        public static final int PagerSlidingTabStrip_pstsDividerPadding=1;
        public static final int PagerSlidingTabStrip_pstsIndicatorColor=2;
        public static final int PagerSlidingTabStrip_pstsIndicatorHeight=3;
        public static final int PagerSlidingTabStrip_pstsIndicatorLeftPadding=4;
        public static final int PagerSlidingTabStrip_pstsIndicatorRightPadding=5;
        public static final int PagerSlidingTabStrip_pstsScrollOffset=6;
        public static final int PagerSlidingTabStrip_pstsSelectedTextColor=7;
        public static final int PagerSlidingTabStrip_pstsShouldExpand=8;
        public static final int PagerSlidingTabStrip_pstsTabBackground=9;
        public static final int PagerSlidingTabStrip_pstsTabPaddingLeftRight=10;
        public static final int PagerSlidingTabStrip_pstsTextAllCaps=11;
        public static final int PagerSlidingTabStrip_pstsUnderlineColor=12;
        public static final int PagerSlidingTabStrip_pstsUnderlineHeight=13;
        public static final int RoundedImageView[] = {
                0x7f020085, 0x7f020086, 0x7f020087, 0x7f020088, 0x7f0200d4,
                0x7f0200d5, 0x7f0200d6, 0x7f0200d7
        };
        public static final int RoundedImageView_leftBottomX=0;
        public static final int RoundedImageView_leftBottomY=1;
        public static final int RoundedImageView_leftTopX=2;
        public static final int RoundedImageView_leftTopY=3;
        public static final int RoundedImageView_rightBottomX=4;
        public static final int RoundedImageView_rightBottomY=5;
        public static final int RoundedImageView_rightTopX=6;
        public static final int RoundedImageView_rightTopY=7;
        public static final int mctrl_MyEditView[] = {
                0x7f020067
        };
        public static final int mctrl_MyEditView_disableShowSoftInput=0;
        public static final int mctrl_RoundRelativeLayoutStyle[] = {
                0x7f020097
        };
        public static final int mctrl_RoundRelativeLayoutStyle_mctrl_roundRLS_border_round_size=0;

        private styleable() {}
    }
}
