package com.syterix.mycontrol.viewpager;

import android.support.v4.view.PagerAdapter;

/**
 * The adapter of CopyViewPager. It is PagerAdapter itself (with the View-based startUpdate/finishUpdate,
 * saveState/restoreState and getItemPosition its subclasses override).
 */
public abstract class CopyPagerAdapter extends PagerAdapter {
}
