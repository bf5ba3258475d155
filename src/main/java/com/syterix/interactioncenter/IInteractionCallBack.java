/*
 * Callback contract for classroom interaction events: joining the conference, talk and volume
 * status, teacher key point pushes and unlock, sign-in, exercise start and end, plus course hour
 * changes to the hands-up queue, end time, and online student order and count.
 */
package com.syterix.interactioncenter;

import com.syterix.mydatatif.UnionGlobalData;
import com.syterix.mydatatif.wfestif.CourseHour;
import com.syterix.wfestif.CourseHourSign;
import com.syterix.wfestif.CourseHourTest;

public interface IInteractionCallBack {
	public void joinConfStateChanged(boolean result);

	public void receiveTalkStatus(boolean isReceiveTalk);

	/**
	 * fileSeq, index and step are ints, while isLock and coursewareObjId stay strings.
	 */
	public void receiveTeacherPushKeyPoint(UnionGlobalData data, String isLock, String coursewareObjId, int fileSeq, int index, int step, String fileUrl,
			boolean isVHTML);

	public void receiveTeacherUnLock();

	public void myHandsUpQueueInfoChanged(CourseHour courseHour);

	public void talkStatusChanged(boolean isReceiveTalk);

	public void receiveTeacherSignUp(CourseHourSign sign);

	public void receiveTeacherExerciseStart(UnionGlobalData mUnionGlobalData, CourseHourTest test);

	public void receiveTeacherExerciseEnd(String value);

	public void courseHourEndTimeChanged(CourseHour courseHour);

	public void onlineStudentsSequenceChanged(CourseHour courseHour);

	public void onlineStudentNumberChanged(CourseHour courseHour);
}
