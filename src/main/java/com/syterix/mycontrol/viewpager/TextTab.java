/*
 * Holds the look and content of one tab, which TabsView reads when it builds tab views and when it
 * restyles them on selection. The setters scale pixel padding and margin values through
 * DisplayUtil, and a zero or negative resource or size argument keeps the current value. The
 * public fields can also be set directly, which skips that scaling.
 */
package com.syterix.mycontrol.viewpager;

import com.syterix.mylibbase.fontsize.DisplayUtil;

public class TextTab {
    public int tabBgResNormal = 0;
    public int tabBgResSelect = 0;
    /**
     * Left, top, right, bottom in scaled pixels, applied as the tab container's padding.
     */
    public int[] tabPaddings = { 0, 0, 0, 0 };
    public int txtColorNormal = 0xffffffff;
    public int txtColorSelect = 0xffffffff;
    /**
     * Passed to TextView.setTextSize(float), which reads it as sp.
     */
    public float txtSize = 14;
    public String title = null;
    public int newIcon = 0;
    public int newIconWidth = 0;
    public int newIconHeight = 0;
    public int[] newIconMagins = { 0, 0, 0, 0 };
    //tabBgResNormal, 普通状态TAB背景图
    //tabBgResSelect, 选中状态TAB背景图
    public void setTabRes(int tabBgResNormal, int tabBgResSelect, int...paddings) {
        if (tabBgResNormal > 0) this.tabBgResNormal = tabBgResNormal;
        if (tabBgResSelect > 0) this.tabBgResSelect = tabBgResSelect;
        setTabPadding(paddings);
    }
    
    private void setTabPadding(int...paddings) {
        if(paddings.length > 0) tabPaddings[0] = (int)DisplayUtil.widthpx2px(paddings[0]);
        if(paddings.length > 1) tabPaddings[1] = (int)DisplayUtil.heightpx2px(paddings[1]);
        if(paddings.length > 2) tabPaddings[2] = (int)DisplayUtil.widthpx2px(paddings[2]);
        if(paddings.length > 3) tabPaddings[3] = (int)DisplayUtil.heightpx2px(paddings[3]);
    }
    //txtColorNormal,普通状态文本颜色
    //txtColorSelect,选中状态文本颜色
    //txtSizePx,文本大小
    //title,TAB标题
    public void setTxtRes(int txtColorNormal, int txtColorSelect, int txtSizePx, String title) {
        // Colors are set unconditionally, while the size changes only when positive and is
        // converted from pixels to sp.
        this.txtColorNormal = txtColorNormal;
        this.txtColorSelect = txtColorSelect;
        if(txtSizePx > 0) this.txtSize = DisplayUtil.px2sp(txtSizePx);
        this.title = title;
    }
    //newIcon,NEW图标
    //newIconWidth,NEW图标的宽度
    //newIconHeight,NEW图标的高度
    public void setNewIconRes(int newIcon, int newIconWidth, int newIconHeight, int...newIconMagins) {
        // Width and height stay in raw pixels, unlike the margins, which are scaled below.
        if(newIcon > 0) this.newIcon = newIcon;
        if(newIconWidth > 0) this.newIconWidth = newIconWidth;
        if(newIconHeight > 0) this.newIconHeight = newIconHeight;
        setNewIconMagin(newIconMagins);
    }
    
    private void setNewIconMagin(int...newIconMagin) {
        if(newIconMagin.length > 0) this.newIconMagins[0] = (int)DisplayUtil.widthpx2px(newIconMagin[0]);
        if(newIconMagin.length > 1) this.newIconMagins[1] = (int)DisplayUtil.heightpx2px(newIconMagin[1]);
        if(newIconMagin.length > 2) this.newIconMagins[2] = (int)DisplayUtil.widthpx2px(newIconMagin[2]);
        if(newIconMagin.length > 3) this.newIconMagins[3] = (int)DisplayUtil.heightpx2px(newIconMagin[3]);
    }
}
