/*
 * Runs uploads of objects with attachments on a worker and tracks their tasks in two places: a
 * static in-memory list and the database table reached through aqua.databaseEx. add saves a task
 * to the database and then swaps it into the list. del removes it from both. get merges database
 * rows with the list, preferring in-memory instances. run performs one upload, then deletes the
 * record on success or saves its updated state on failure, and posts the result to the task's
 * handler. The list matches entries by parentURI and objectName only, while database keys also
 * include the user name.
 */
package com.syterix.aqua;

import android.text.TextUtils;

import com.syterix.aqua.object.aquaObject;
import com.syterix.aqua.object.aquaObjectHaveAttachment;
import com.syterix.mylibbase.handler.WeakHandler;
import com.syterix.mylibbase.thread.MyRunnable;
import com.syterix.mylibxhr.XHResult;

import java.util.ArrayList;

public class AquaObjectHaveAttachmentService extends MyRunnable {
	/**
	 * In-memory registry shared by every caller; guarded by the class lock of the static methods
	 * plus its own monitor, holding at most one entry per parentURI and objectName pair when
	 * changed only through add, del and get.
	 */
	private static final ArrayList<aquaObjectHaveAttachment> uploadList = new ArrayList<>();

	public static class Task {
		public aquaObjectHaveAttachment obj;
		public ProgressCallBack<aquaObject> uploadProgressCallBack;
		public WeakHandler whandler;
	}

	public AquaObjectHaveAttachmentService(Task obj) {
		super(obj);
	}

	@Override
	public void run() {
		// The Task given to the constructor comes back through the inherited obj field.
		Task task = (Task) obj;
		// A null task, a null object or a paused upload does nothing, and no message reaches the
		// handler.
		if (null != task && null != task.obj && (!task.obj.uploadIsPause)) {
			XHResult xhr = task.obj.uploadInThread(1, task.uploadProgressCallBack);
			if (xhr.isSuccess()) {
				delAquaObjectHaveAttachment(task.obj.mAqua.mUserName, task.obj);
			} else {
				// A failed upload stays saved, with its current state, so a later get can list it
				// again.
				aqua.databaseEx.updateCreateHaveAttachmentObjectTask(task.obj, task.obj.mAqua.mUserName);
			}
			// The handler receives a message for success and failure alike, so whandler must be
			// non-null.
			task.whandler.sendMessage(xhr.toMessage());
		}
	}

	public synchronized static boolean addAquaObjectHaveAttachment(String mUserName, aquaObjectHaveAttachment uploadObj) {
		boolean re = false;
		// 只接受上传状态为 1 的任务
		if (uploadObj != null && !TextUtils.isEmpty(uploadObj.parentURI) && !TextUtils.isEmpty(uploadObj.objectName) && uploadObj.uploadStatus == aquaObject.UPLOAD_STATUS_UPLOADING) {
			synchronized (uploadList) {
				re = aqua.databaseEx.updateCreateHaveAttachmentObjectTask(
						uploadObj,
						null != mUserName ? mUserName : "");
				// The list changes only when the database save succeeded; a matching older entry
				// is removed before appending, so the new object replaces it.
				if (re) {
					int i = 0;
					for (; i < uploadList.size(); i++) {
						if (uploadList.get(i).objectName.contentEquals(uploadObj.objectName) && uploadList.get(i).parentURI.contentEquals(uploadObj.parentURI)) {
							uploadList.remove(i);
							break;
						}
					}
					uploadList.add(uploadObj);
				}
			}
		}
		return re;
	}

	public synchronized static boolean delAquaObjectHaveAttachment(String mUserName, aquaObjectHaveAttachment uploadObj) {
		boolean re = false;
		if (uploadObj == null || TextUtils.isEmpty(uploadObj.parentURI) || TextUtils.isEmpty(uploadObj.objectName)) {
			return false;
		}
		synchronized (uploadList) {
			// The list entry is removed even when the database delete fails; the return value
			// reports the database result only.
			re = aqua.databaseEx.deleteCreateHaveAttachmentObjectTask(
					uploadObj,
					TextUtils.isEmpty(mUserName) ? "" : mUserName);
			for (int i = 0; i < uploadList.size(); i++) {
				if (uploadList.get(i).objectName.contentEquals(uploadObj.objectName) && uploadList.get(i).parentURI.contentEquals(uploadObj.parentURI)) {
					uploadList.remove(i);
					break;
				}
			}
		}
		return re;
	}

	/**
	 * 获取任务
	 */
	public synchronized static ArrayList<aquaObjectHaveAttachment>
	getUploadAquaObjectHaveAttachment(aqua aobj, String uploadObjParentURI) {
		ArrayList<aquaObjectHaveAttachment> objs = new ArrayList<>();
		if (aobj != null && !TextUtils.isEmpty(uploadObjParentURI)) {
			synchronized (uploadList) {
				// Example: the database yields A (uploading) and B, and the list already holds B.
				// The result is then A, now marked failed and added to the list, plus the list's
				// own B instance, keeping database order.
				ArrayList<aquaObjectHaveAttachment> list = aqua.databaseEx.getCreateAquaObjectHaveAttachmentTask(aobj, uploadObjParentURI);
				for (int i = 0; i < list.size(); i++) {
					boolean isListTask = false;
					for (int k = 0; k < uploadList.size(); k++) {// 判断此任务，是否又在任务列表中
						if (uploadList.get(k).objectName.contentEquals(list.get(i).objectName) && uploadList.get(k).parentURI.contentEquals(list.get(i).parentURI)) {
							isListTask = true;// 已经在任务列表中，将以任务中为准
							objs.add(uploadList.get(k));
							break;
						}
					}
					if (!isListTask) {// 没有在任务列表中，
						// 上传状态 1 改为 3
						if (list.get(i).uploadStatus == aquaObject.UPLOAD_STATUS_UPLOADING) {
							// A saved row still marked uploading that no list entry covers is
							// marked failed.
							list.get(i).uploadStatus = aquaObject.UPLOAD_STATUS_FAILED;
						}
						uploadList.add(list.get(i));
						objs.add(list.get(i));
					}
				}
				list.clear();
			}
		}
		return objs;
	}
}
