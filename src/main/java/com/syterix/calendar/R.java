package com.syterix.calendar;

public final class R {
  private R() {}

  public static final class color {
    public static final int utctm_cv_black=2130968858;
    public static final int utctm_cv_gray=2130968859;
    public static final int utctm_cv_white=2130968860;
    private color() {}
  }
  public static final class id {
    public static final int utctm_cv_cvpa_root_ll=2131167939;
    public static final int utctm_cv_daysView_vp=2131167940;
    public static final int utctm_cv_dv_dayNumber_tv=2131167941;
    public static final int utctm_cv_dv_markIcon_iv=2131167942;
    public static final int utctm_cv_dv_root_fl=2131167943;
    public static final int utctm_cv_dv_statusBg_iv=2131167944;
    public static final int utctm_cv_weekGroupView_wgv=2131167945;
    public static final int utctm_cv_wgv_root_ll=2131167946;
    public static final int utctm_cv_wv_root_fl=2131167947;
    public static final int utctm_cv_wv_statusBg_iv=2131167948;
    public static final int utctm_cv_wv_weekNumber_tv=2131167949;
    public static final int utctm_cv_yearMonthView_ymv=2131167950;
    public static final int utctm_cv_ymv_root_fl=2131167951;
    public static final int utctm_cv_ymv_statusBg_iv=2131167952;
    public static final int utctm_cv_ymv_yearMonth_tv=2131167953;
    private id() {}
  }
  public static final class layout {
    public static final int utctm_cv_calendar_view=2131296586;
    public static final int utctm_cv_cvpa_item=2131296587;
    public static final int utctm_cv_day_view=2131296588;
    public static final int utctm_cv_week_group_view=2131296589;
    public static final int utctm_cv_week_view=2131296590;
    public static final int utctm_cv_year_month_view=2131296591;
    private layout() {}
  }
  public static final class string {
    public static final int lib_name=2131361980;
    private string() {}
  }
  public static final class style {
    public static final int AppBaseTheme=2131427332;
    public static final int AppTheme=2131427333;
    private style() {}
  }
}
