/*
 * Holds one course parsed from a plain JSON object rather than a stored aqua object: name,
 * abbreviation, color and up to three textbook IDs. The constructor picks the current textbook
 * from the highest-numbered non-empty ID and builds a Book from it with the tif aqua instance.
 * getPoster builds a GET request URI for the course image under the user's organization.
 */
package com.syterix.mydatatif.aquatif;

import com.syterix.aqua.appobject.AppOrganization;
import com.syterix.aqua.aqua;
import com.syterix.mydatatif.UnionGlobalData;
import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class Course {
    private static Logger Log = Logger.getLogger(Course.class);

    public static final String ATTR_NAME = "name";

    public static final String ATTR_ABBR = "abbr";

    public static final String ATTR_COLOR = "color";

    public static final String ATTR_BOOK1 = "book1";

    public static final String ATTR_BOOK2 = "book2";

    public static final String ATTR_BOOK3 = "book3";

    /**
     * Set only when both constructor arguments are non-null; getPoster needs it to be non-null.
     */
    public UnionGlobalData mUnionGlobalData = null;

    /**
     * 课程名称。属性类型：String
     */
    public String name = null;

    /**
     * 课程缩写。属性类型：String
     */
    public String abbr = null;

    /**
     * 课程颜色。属性类型：String
     */
    public String color = null;

    /**
     * 课程教材一ID。属性类型：String
     */
    public String book1 = null;

    /**
     * 课程教材二ID。属性类型：String
     */
    public String book2 = null;

    /**
     * 课程教材三ID。属性类型：String
     */
    public String book3 = null;

    /**
     * 当前教材对象。属性类型：Book
     */
    public Book currentBook = null;

    /**
     * If either argument is null, every field stays null. A JSONException stops parsing at that
     * key, skipping the later keys and currentBook.
     */
    public Course(UnionGlobalData mUnionGlobalData, JSONObject course) {

        if (null != mUnionGlobalData && null != course) {
            this.mUnionGlobalData = mUnionGlobalData;
            try {
                if (course.has(ATTR_NAME) && !course.isNull(ATTR_NAME))
                    name = course.getString(ATTR_NAME);
                if (course.has(ATTR_ABBR) && !course.isNull(ATTR_ABBR))
                    abbr = course.getString(ATTR_ABBR);
                if (course.has(ATTR_COLOR) && !course.isNull(ATTR_COLOR))
                    color = course.getString(ATTR_COLOR);
                if (course.has(ATTR_BOOK1) && !course.isNull(ATTR_BOOK1))
                    book1 = course.getString(ATTR_BOOK1);
                if (course.has(ATTR_BOOK2) && !course.isNull(ATTR_BOOK2))
                    book2 = course.getString(ATTR_BOOK2);
                if (course.has(ATTR_BOOK3) && !course.isNull(ATTR_BOOK3))
                    book3 = course.getString(ATTR_BOOK3);
                aqua tifAqua = mUnionGlobalData.getTifAqua();
                if (null != tifAqua) {
                    // book3 wins over book2, and book2 over book1. With book1 B1, book2 empty and
                    // book3 absent, currentBook is built from B1; with no tif aqua, no currentBook
                    // is built.
                    if (null != book3 && book3.length() > 0)
                        currentBook = new Book(tifAqua, book3);
                    else if (null != book2 && book2.length() > 0)
                        currentBook = new Book(tifAqua, book2);
                    else if (null != book1 && book1.length() > 0)
                        currentBook = new Book(tifAqua, book1);
                }


            } catch (JSONException e) {
                ConfigureLog4J.printStackTrace(e, Log);
            }
        }
    }

    /**
     * Returns null when the iecs aqua or the organization is missing. Otherwise the path is the
     * organization's parentURI plus its objectName plus groups/images/ plus the name plus .jpg, so
     * a course named Math maps to groups/images/Math.jpg and a null name gives null.jpg.
     */
    public String getPoster() {
        aqua iecsAqua = mUnionGlobalData.getIecsAqua();
        AppOrganization iecsUserOrganization = mUnionGlobalData.getIecsUserOrganization();
        if (null != iecsAqua && null != iecsUserOrganization)
            return iecsAqua.formatRequestURI("GET", iecsUserOrganization.parentURI + iecsUserOrganization.objectName + "groups/images/" + name + ".jpg");
        else
            return null;
    }
}
