/*
 * Holds one group of course categories for display: the child category list, the index of the
 * selected child, and an integer flag that is given at construction and stored unchanged.
 */
package com.syterix.liblivelecture.data;

import com.syterix.mydatatif.aquatif.AquaCourseCategory;
import com.syterix.mylibprintlog.Logger;

import java.util.ArrayList;

public class CourseCategoryGroupData {
    private static Logger Log = Logger.getLogger(CourseCategoryGroupData.class);

    /**
     * 全部课时
     */
    public final static String CATEGORY_ALL = "全部课时";

    /**
     * 课程分类的子级1
     */
    public ArrayList<AquaCourseCategory> courseCategoryChildData = new ArrayList<AquaCourseCategory>();


    /**
     * 选中的分类子索引
     */
    public int selectChildIndex = 0;

    public int bshowCategoryOnebyOne = 0;


    /**
     * Keeps the list reference it is given in place of the empty list from the field initializer.
     * selectChildIndex stays 0, so the first child counts as selected until a caller changes it.
     */
    public CourseCategoryGroupData(ArrayList<AquaCourseCategory> courseCategoryChildData, int bshowCategoryOnebyOne) {

        this.courseCategoryChildData = courseCategoryChildData;
        this.bshowCategoryOnebyOne = bshowCategoryOnebyOne;
    }
}
