/*
 * Holds the two favorites lists, course hours and live courses, and forwards setup, fetch and
 * clear calls to both. It fetches and clears the course-hour list first each time. setData rebinds
 * the existing lists to new global data and a new user without recreating them.
 */
package com.syterix.mydatatif.aquapass;

import com.syterix.mydatatif.UnionGlobalData;
import com.syterix.mylibaquapaas.User;

public class AquaPassGlobalData {

    public final FavoriteCourseHourList courseHourFavoriteList;
    public final FavoriteLiveCourseList livecourseFavoriteList;

    public AquaPassGlobalData(UnionGlobalData unionGlobalData, User mUser) {
        courseHourFavoriteList = new FavoriteCourseHourList(unionGlobalData);
        livecourseFavoriteList = new FavoriteLiveCourseList(unionGlobalData, mUser);
    }

    public void setData(UnionGlobalData unionGlobalData, User mUser){
        courseHourFavoriteList.setData(unionGlobalData);
        livecourseFavoriteList.setData(unionGlobalData, mUser);
    }

    public void getFavorite() {
        courseHourFavoriteList.get(null);
        livecourseFavoriteList.getList(null);
    }

    public void clear() {
        courseHourFavoriteList.clear();
        livecourseFavoriteList.clear();
    }

}
