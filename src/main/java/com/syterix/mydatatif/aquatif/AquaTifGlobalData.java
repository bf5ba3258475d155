/*
 * Holds the shared grade list and a list of teacher comment modules. clear() empties both, and
 * setData clears them before passing new global data to the grade list.
 */
package com.syterix.mydatatif.aquatif;

import com.syterix.mydatatif.UnionGlobalData;

import java.util.ArrayList;

/**
 * 管理tif用类
 */
public class AquaTifGlobalData {
    public final GradeList mGradeList;

    public AquaTifGlobalData(UnionGlobalData unionGlobalData) {
        mGradeList = new GradeList(unionGlobalData);
    }

    public void setData(UnionGlobalData unionGlobalData) {
        // Clears first so that entries built from the previous data are dropped.
        clear();
        mGradeList.setData(unionGlobalData);
    }

    public void getGradeList() {
        // Refreshes the grade list with no handler to notify.
        mGradeList.update(null);
    }

    private final ArrayList<TeacherCommentModule> teacherCommentModules = new ArrayList<TeacherCommentModule>();

    /**
     * Looks for a module whose parentURI + objectName exactly matches path. On a miss it builds a
     * new one with the tif aqua of the grade list's global data. Synchronized so the lookup loop
     * runs under the lock.
     */
    public synchronized TeacherCommentModule getTeacherCommentModule(String path, boolean beOnline) {
        TeacherCommentModule teacherCommentModule = null;
        for (TeacherCommentModule tcm : teacherCommentModules) {
            String tpath = tcm.parentURI + tcm.objectName;
            if (tpath.contentEquals(path)) {
                teacherCommentModule = tcm;
                break;
            }
        }
        if (null == teacherCommentModule) {
            teacherCommentModule = new TeacherCommentModule(mGradeList.mUnionGlobalData.getTifAqua(), path, beOnline);
        }
        return teacherCommentModule;
    }

    public void clear() {
        mGradeList.clear();
        teacherCommentModules.clear();
    }

    @Override
    protected void finalize() throws Throwable {
        teacherCommentModules.clear();
        super.finalize();
    }
}
