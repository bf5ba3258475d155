/*
 * Models a CDMI container object that owns attachment objects stored in a sub-folder made from
 * parentURI, objectName and attachmentFolderName. Callers first fill uploadAquaAttachmentObjects
 * from local files or existing attachments, then call upload, create or createInThread. Those
 * register the object with AquaObjectHaveAttachmentService and run uploadInThread on a pool thread
 * or the calling thread. uploadInThread creates the container with create_status "upload", uploads
 * each attachment tagged with this objectID, then sets create_status to "complete". Progress is
 * counted in steps shared across the container and its attachments. get reloads attachmentObjects
 * by querying the server for completed children.
 */
package com.syterix.aqua.object;

import android.os.Handler;
import android.text.TextUtils;

import com.syterix.aqua.AquaObjectHaveAttachmentService;
import com.syterix.aqua.ProgressCallBack;
import com.syterix.aqua.aqua;
import com.syterix.aqua.aquaQuery;
import com.syterix.mylibbase.TimeUtil;
import com.syterix.mylibbase.handler.WeakHandler;
import com.syterix.mylibbase.thread.MyRunnable;
import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;
import com.syterix.mylibxhr.XHRequest;
import com.syterix.mylibxhr.XHResult;
import com.syterix.mylibxhr.xhr;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class aquaObjectHaveAttachment extends aquaObject{
	private static Logger Log = Logger.getLogger(aquaObjectHaveAttachment.class);

	/**
	 * Default attachment folder suffix. It is appended directly after parentURI + objectName when
	 * building attachment paths.
	 */
	public static final String	_ROOT_ATTACHMENT_FOLDER							= "attachments/";

	/**
	 * Metadata key holding the creation state. While attachments are still uploading its value is
	 * CREATE_STATUS_UPLOAD, and after the final metadata update it is CREATE_STATUS_COMPLETE.
	 */
	public static final String	META_CREATE_STATUS								= "create_status";
	public static final String	CREATE_STATUS_UPLOAD							= "upload";
	public static final String	CREATE_STATUS_COMPLETE							= "complete";

	/**
	 * Read from and written to metadata.create_status by setByJSONObject and toJSONObject.
	 */
	public String				createStatus									= CREATE_STATUS_UPLOAD;

	/**
	 * A null or empty value means attachment paths are built from parentURI + objectName alone.
	 */
	public String				attachmentFolderName							= _ROOT_ATTACHMENT_FOLDER;

	public static final String	SELF_ATTACHMENT_FOLDER_NAME						= "self_attachment_folder_name";
	public static final String	SELF_ATTACHMENT_OBJECT_LIST						= "self_attachment_object_list";
	public static final String	SELF_UPLOAD_ATTACHMENT_LIST						= "self_upload_attachment_list";

	/**
	 * Attachments known to belong to this object, filled by a server query in get, from JSON, or
	 * by mirroring the upload list when an upload starts.
	 */
	public final ArrayList<aquaAttachmentObject> attachmentObjects = new ArrayList<aquaAttachmentObject>();
	/**
	 * Attachments still to be uploaded (or already uploaded in an earlier attempt). uploadInThread
	 * walks this list in order.
	 */
	public final ArrayList<aquaAttachmentObject> uploadAquaAttachmentObjects = new ArrayList<aquaAttachmentObject>();

	/**
	 * Metadata fields requested for this type, passed to setNeedMetadatas by both constructors.
	 */
	public static final String[] needFields = new String[] { META_CREATE_STATUS };

	public aquaObjectHaveAttachment(
			aqua mAqua) {
		super(
				mAqua);
		objectType = "application/cdmi-container";
		setNeedMetadatas(needFields);
	}

	/**
	 * Applies the JSON after the container type and needed fields are set, so values in cdmiObject
	 * override the defaults such as attachmentFolderName and createStatus.
	 */
	public aquaObjectHaveAttachment(
			aqua mAqua,
			JSONObject cdmiObject) {
		super(
				mAqua);
		objectType = "application/cdmi-container";
		setNeedMetadatas(needFields);
		setByJSONObject(cdmiObject);
	}

	/**
	 * Empties both attachment lists before the superclass finalizer runs.
	 */
	@Override
	protected void finalize() throws Throwable {
		attachmentObjects.clear();
		uploadAquaAttachmentObjects.clear();
		super.finalize();
	}

	/**
	 * Extends the superclass JSON with the class name, the folder name and both attachment lists,
	 * and writes createStatus into the nested "metadata" object. setByJSONObject reads the same
	 * keys back, so the two must stay in step. If the superclass returns null, nothing is added.
	 */
	@Override
	public JSONObject toJSONObject() {
		JSONObject result = super.toJSONObject();
		if (result != null) {
			try {
				result.put("type",
						this.getClass().getName());

				result.put(SELF_ATTACHMENT_FOLDER_NAME,
						attachmentFolderName);

				if (attachmentObjects != null) {
					JSONArray attachmentObjectArr = new JSONArray();
					JSONObject temp;
					for (int i = 0; i < attachmentObjects.size(); i++) {
						temp = attachmentObjects.get(i).toJSONObject();
						attachmentObjectArr.put(temp);
					}
					result.put(SELF_ATTACHMENT_OBJECT_LIST,
							attachmentObjectArr);
				}

				if (uploadAquaAttachmentObjects != null) {
					JSONArray uploadAquaAttachmentObjectArr = new JSONArray();
					JSONObject temp2;
					for (int i = 0; i < uploadAquaAttachmentObjects.size(); i++) {
						temp2 = uploadAquaAttachmentObjects.get(i).toJSONObject();
						uploadAquaAttachmentObjectArr.put(temp2);
					}
					result.put(SELF_UPLOAD_ATTACHMENT_LIST,
							uploadAquaAttachmentObjectArr);
				}

				// Reuses an existing metadata object so the superclass fields are kept. A fresh
				// object is inserted only when "metadata" is absent or JSON null.
				if (createStatus != null) {
					JSONObject metadata;
					if (result.has("metadata") &&
							!result.isNull("metadata")) {
						metadata = result.getJSONObject("metadata");
					} else {
						metadata = new JSONObject();
						result.put("metadata",
								metadata);
					}
					metadata.put(META_CREATE_STATUS,
							createStatus);
				}
			} catch (JSONException e) {
				ConfigureLog4J.printStackTrace(e,
						Log);
			}

		}
		return result;
	}

	/**
	 * After the container itself is fetched, runs a second request to fill attachmentObjects. The
	 * returned result is always the container fetch, so a failed attachment query is not reported
	 * to the caller.
	 */
	@Override
	public XHResult get(
			String canonicalPath,
			boolean sync) {
		XHResult result = super.get(canonicalPath,
				sync);
		// The query is skipped entirely when the container fetch fails, leaving attachmentObjects
		// unchanged.
		if (result.isSuccess()) {
			aquaQuery mAquaQuery = new aquaQuery(
					"application/cdmi-object");
			mAquaQuery.setMetadataNeedAllFields(aquaAttachmentObject.needFields);

			// Matches only children whose parentURI equals the attachment folder path, and only
			// those whose data_file_upload_status is "complete", so partly uploaded attachments
			// are not listed.
			mAquaQuery.setRootCondition(
					0,
					"parentURI",
					"==",
					parentURI +
							objectName + (
									attachmentFolderName != null &&
											attachmentFolderName.length() > 0 ? attachmentFolderName : ""));
			mAquaQuery.setMetadataCondition(
					0,
					"data_file_upload_status",
					"==",
					"complete");

			xhr.xhrParameter requestParameter = mAqua.getRequestParameter(
					"PUT",
					"/cdmi_query",
					null,
					mAquaQuery.toCdmiQueryJSONObject(),
					mAquaQuery.getContentType(),
					false);
			// One minute read timeout (1 × 60 × 1000 ms) for the query request.
			requestParameter.readTimeout = 1 * 60 * 1000;

			xhr.xhrResponse response = null;
			// In the asynchronous branch the response is read straight after start(). When it is
			// null, non-200 or empty, the attachment list is left as it was.
			if (sync) {
				response = xhr.requestToServer(requestParameter);
			} else {
				XHRequest mXHRequest = new XHRequest(
						requestParameter);
				mXHRequest.start();
				response = mXHRequest.response;
			}

			if (response != null && response.code == 200 && !TextUtils.isEmpty(response.result)) {

				try {

					JSONObject resultJSON = new JSONObject(
							response.result);
					if (resultJSON.has("objects") &&
							!resultJSON.isNull("objects")) {
						getAttachmentObjectsByJSONArray(resultJSON.getJSONArray("objects"));
					}

				} catch (JSONException e) {
					ConfigureLog4J.printStackTrace(e,
							Log);
				}

			}
		}
		return result;
	}

	/**
	 * Mirrors toJSONObject. Extra fields are applied only when the superclass accepted the JSON,
	 * and a parse error is logged without changing the returned value.
	 */
	@Override
	public boolean setByJSONObject(
			JSONObject cdmiObject) {
		boolean result = super.setByJSONObject(cdmiObject);
		if (result && cdmiObject != null) {
			try {
				if (cdmiObject.has(SELF_ATTACHMENT_FOLDER_NAME)) {
					attachmentFolderName = cdmiObject.getString(SELF_ATTACHMENT_FOLDER_NAME);
				}
				if (cdmiObject.has(SELF_ATTACHMENT_OBJECT_LIST) &&
						!cdmiObject.isNull(SELF_ATTACHMENT_OBJECT_LIST)) {
					JSONArray attachmentObjectListArr = cdmiObject.getJSONArray(SELF_ATTACHMENT_OBJECT_LIST);
					if (attachmentObjects != null) {
						attachmentObjects.clear();
						for (int i = 0; i < attachmentObjectListArr.length(); i++) {
							attachmentObjects.add(new aquaAttachmentObject(
									mAqua,
									attachmentObjectListArr.getJSONObject(i)));
						}
					}
				}

				if (cdmiObject.has(SELF_UPLOAD_ATTACHMENT_LIST) &&
						!cdmiObject.isNull(SELF_UPLOAD_ATTACHMENT_LIST)) {
					JSONArray uploadAquaAttachmentObjectListArr = cdmiObject.getJSONArray(SELF_UPLOAD_ATTACHMENT_LIST);
					if (uploadAquaAttachmentObjects != null) {
						uploadAquaAttachmentObjects.clear();
						for (int i = 0; i < uploadAquaAttachmentObjectListArr.length(); i++) {
							uploadAquaAttachmentObjects.add(new aquaAttachmentObject(
									mAqua,
									uploadAquaAttachmentObjectListArr.getJSONObject(i)));
						}
					}
				}

				// If "metadata" is present but lacks create_status, createStatus is set to null.
				// If "metadata" is absent altogether, createStatus keeps its previous value.
				if (cdmiObject.has("metadata") &&
						!cdmiObject.isNull("metadata")) {
					JSONObject cdmiObjectMetadata = cdmiObject.getJSONObject("metadata");
					if (cdmiObjectMetadata.has(META_CREATE_STATUS) &&
							!cdmiObjectMetadata.isNull(META_CREATE_STATUS)) {
						createStatus = cdmiObjectMetadata.getString(META_CREATE_STATUS);
					} else {
						createStatus = null;
					}
				}
			} catch (JSONException e) {
				ConfigureLog4J.printStackTrace(e,
						Log);
			}
		}
		return result;
	}

	/**
	 * Rebuilds attachmentObjects from query results. Entries are kept only when their
	 * attachment_parentObjectId metadata equals this objectID, and the list is then sorted. It
	 * returns true whenever the array was processed, even if no entry matched. When isEmpty() is
	 * true, nothing changes and false is returned.
	 */
	public boolean getAttachmentObjectsByJSONArray(
			JSONArray objectsCdmiObject) {
		boolean result = false;
		if (objectsCdmiObject != null) {
			try {
				if (!isEmpty()) {
					attachmentObjects.clear();
					JSONObject cdmiObject;
					for (int i = 0; i < objectsCdmiObject.length(); i++) {
						cdmiObject = objectsCdmiObject.getJSONObject(i);
						if (cdmiObject != null &&
								cdmiObject.has("metadata") &&
								!cdmiObject.isNull("metadata")) {
							JSONObject cdmiObjMetadata = cdmiObject.getJSONObject("metadata");
							// Filters by exact string match. Children of the folder that were
							// tagged with another parent id are dropped.
							if (cdmiObjMetadata != null &&
									cdmiObjMetadata.has("attachment_parentObjectId") &&
									!cdmiObjMetadata.isNull("attachment_parentObjectId") &&
									cdmiObjMetadata.getString("attachment_parentObjectId").compareTo(objectID) == 0) {
								attachmentObjects.add(new aquaAttachmentObject(
										mAqua,
										cdmiObject));
							}
						}
					}
					// Sorting is skipped for zero or one entry.
					if (attachmentObjects.size() > 1) {
						Collections.sort(
								attachmentObjects,
								new Comparator<aquaAttachmentObject>() {

									@Override
									public int compare(
											aquaAttachmentObject lhs,
											aquaAttachmentObject rhs) {
										// Orders by attachmentIndex ascending, breaking ties by
										// ctime. For example, indexes 2 and 1 give 1, so the
										// second entry sorts first.
										int result = lhs.attachmentIndex - rhs.attachmentIndex;
										if (result == 0) {
											result = (int) (lhs.ctime - rhs.ctime);
										}
										return result;
									}
								});
					}
					result = true;
				}
			} catch (JSONException e) {
				ConfigureLog4J.printStackTrace(e,
						Log);
			}
		}
		return result;
	}

	/**
	 * Synchronized like the other upload methods, so a create and a delete on the same instance do
	 * not overlap.
	 */
	@Override
	synchronized public XHResult createCDMIObject(
			String canonicalPath,
			String cdmiContentType,
			JSONObject newMetadata,
			boolean sync) {
		XHResult result = super.createCDMIObject(
				canonicalPath,
				cdmiContentType,
				newMetadata,
				sync);
		// Only 201 or 204 count as success here. The attachment folder is created only when there
		// are attachments to upload and the path is known.
		if (result.getCode() == 201 || result.getCode() == 204) {
			// success
			if (uploadAquaAttachmentObjects != null && uploadAquaAttachmentObjects.size() > 0 && parentURI != null && objectName != null) {
				// create attachment folder
				if (attachmentFolderName != null && attachmentFolderName.length() > 0) {
					aquaContainer attachmentContainer = new aquaContainer(mAqua);
					// The result is replaced by the folder creation outcome, so a failure to
					// create the folder makes the whole call report failure even though the
					// container exists.
					result = attachmentContainer.createCDMIObject(parentURI + objectName + attachmentFolderName,
							null,
							null,
							sync);
				}

			}
		}
		return result;
	}

	/**
	 * Refuses to delete while an upload is in progress and then returns a fresh XHResult.
	 * Otherwise it removes the object from AquaObjectHaveAttachmentService before deleting it on
	 * the server.
	 */
	@Override
	synchronized public XHResult deleteCDMIObject(
			String canonicalPath,
			boolean sync) {
		XHResult result = new XHResult();
		if (uploadStatus != aquaObject.UPLOAD_STATUS_UPLOADING) {
			AquaObjectHaveAttachmentService.delAquaObjectHaveAttachment(
					mAqua.mUserName,
					this);
			result = super.deleteCDMIObject(
					canonicalPath,
					sync);
		}
		return result;
	}

	/**
	 * Replaces the upload list with new attachment objects built from existing ones. Null entries
	 * are skipped. It returns true only if at least one copy was added, and false for a null list.
	 */
	public boolean setCopyAquaAttachmentObject(
			ArrayList<aquaAttachmentObject> list) {
		boolean result = false;
		if (list != null) {
			uploadAquaAttachmentObjects.clear();
			for (aquaAttachmentObject copyObject : list) {
				if (copyObject != null) {
					aquaAttachmentObject temp = new aquaAttachmentObject(
							mAqua,
							copyObject);
					// The source objectName is reused inside this object's attachment folder.
					// Without a known path the copy is left unnamed, and uploadInThread assigns
					// the path later.
					if (!TextUtils.isEmpty(parentURI) && !TextUtils.isEmpty(objectName)) {
						temp.setPathAndName(parentURI + objectName + (
								attachmentFolderName != null &&
										attachmentFolderName.length() > 0 ? attachmentFolderName : "") +
								copyObject.objectName);
					}
					uploadAquaAttachmentObjects.add(temp);
				}
			}
			if (uploadAquaAttachmentObjects.size() > 0) {
				result = true;
			}
		}
		return result;
	}

	/**
	 * Replaces the upload list with attachments built from local files. Null and non-existent
	 * files are skipped. It returns true only if at least one file was added.
	 */
	public boolean setUploadAttachmentFiles(
			ArrayList<attachmentFile> files) {
		boolean result = false;
		if (files != null) {
			uploadAquaAttachmentObjects.clear();
			aquaAttachmentObject temp;
			for (int i = 0; i < files.size(); i++) {
				if (files.get(i) != null && files.get(i).exists()) {
					temp = new aquaAttachmentObject(
							mAqua,
							files.get(i));
					if (!TextUtils.isEmpty(parentURI) && !TextUtils.isEmpty(objectName)) {
						String attachmentFileSuffix = "";
						// The extension is taken from the last dot of attachmentName. For
						// "photo.jpg" the path becomes parentURI + objectName + "attachments/" +
						// current millis + ".jpg". A name without a dot gets no suffix.
						if (temp.attachmentName.lastIndexOf(".") >= 0) {
							attachmentFileSuffix = temp.attachmentName.substring(temp.attachmentName.lastIndexOf("."));
						}
						temp.setPathAndName(parentURI + objectName + (
								attachmentFolderName != null &&
										attachmentFolderName.length() > 0 ? attachmentFolderName : "") +
								TimeUtil.aquaCurrentTimeMillis() +
								attachmentFileSuffix);
					}
					uploadAquaAttachmentObjects.add(temp);
				}
			}
			if (uploadAquaAttachmentObjects.size() > 0) {
				result = true;
			}
		}
		return result;
	}

	/**
	 * Total progress steps: one for creating the container, plus one for the final create_status
	 * update and each attachment's own steps when any attachments exist. With no attachments it is
	 * 1, and two attachments of 2 steps each give 1 + 1 + 4 = 6.
	 */
	synchronized public long getUploadStepCount() {
		long stepCount = 0l;
		stepCount++;
		if (uploadAquaAttachmentObjects != null &&
				uploadAquaAttachmentObjects.size() > 0) {
			stepCount++;
			for (int i = 0; i < uploadAquaAttachmentObjects.size(); i++) {
				stepCount += uploadAquaAttachmentObjects.get(i).getUploadStepCount();
			}
		}
		return stepCount;
	}

	/**
	 * Not synchronized, so it can run while a synchronized upload holds the monitor. It sets the
	 * pause flag and each attachment's stop flag, which the upload loop and requests check. It
	 * returns false unless an upload is running and not already paused.
	 */
	public boolean pauseUpload() {
		boolean result = false;
		if (uploadStatus == aquaObject.UPLOAD_STATUS_UPLOADING &&
				uploadIsPause != true) {
			result = true;
			uploadIsPause = true;
			if (uploadAquaAttachmentObjects != null &&
					uploadAquaAttachmentObjects.size() > 0) {
				for (aquaAttachmentObject obj : uploadAquaAttachmentObjects) {
					obj.xhrIsStop.isStop = true;
				}
			}
		}
		return result;
	}

	/**
	 * Allowed only after a failed or paused upload with a known path. It calls upload with null
	 * path and metadata, so the object's current name and the attachments not yet complete are
	 * used.
	 */
	synchronized public boolean reStartUpload(
			ProgressCallBack<aquaObject> uploadProgressCallBack,
			Handler handler) {
		boolean result = false;
		if ((uploadStatus == aquaObject.UPLOAD_STATUS_FAILED || uploadStatus == aquaObject.UPLOAD_STATUS_PAUSE) &&
				objectName != null &&
				parentURI != null) {
			result = true;
			upload(
					OPTION_CREATE,
					null,
					null,
					uploadProgressCallBack,
					handler);
		}
		return result;
	}

	/**
	 * Moves the files into the upload list and then empties the caller's list, so the caller must
	 * not reuse it. It then starts the asynchronous upload.
	 */
	synchronized public void create(
			String canonicalPath,
			JSONObject newMetadata,
			ArrayList<attachmentFile> files,
			ProgressCallBack<aquaObject> uploadProgressCallBack,
			Handler handler) {

		if (files != null) {
			setUploadAttachmentFiles(files);
			files.clear();
		}
		upload(
				OPTION_CREATE,
				canonicalPath,
				newMetadata,
				uploadProgressCallBack,
				handler);
	}

	/**
	 * Same as create, but takes existing attachment objects to copy. The caller's list is emptied.
	 */
	synchronized public void createAndCopyAquaAttachmentObject(
			String canonicalPath,
			JSONObject newMetadata,
			ArrayList<aquaAttachmentObject> listCopyObject,
			ProgressCallBack<aquaObject> uploadProgressCallBack,
			Handler handler) {

		if (listCopyObject != null) {
			setCopyAquaAttachmentObject(listCopyObject);
			listCopyObject.clear();
		}
		upload(
				OPTION_CREATE,
				canonicalPath,
				newMetadata,
				uploadProgressCallBack,
				handler);
	}

	/**
	 * Blocking variant of create that runs on the calling thread. Setup happens only when
	 * objectName is null, that is on the first call, so a repeat call resumes with the existing
	 * state.
	 */
	synchronized public XHResult createInThread(
			String canonicalPath,
			JSONObject newMetadata,
			ArrayList<attachmentFile> files,
			ProgressCallBack<aquaObject> uploadProgressCallBack) {
		uploadIsPause = false;
		uploadStatus = aquaObject.UPLOAD_STATUS_UPLOADING;
		if (objectName == null) {
			setPathAndName(canonicalPath);
			setUpdateMetadata(
					null,
					null,
					newMetadata);
			setByJSONObject(updateMetadata);
			setUploadAttachmentFiles(files);
			if (files != null) {
				files.clear();
			}
			attachmentObjects.clear();
			// Exposes the pending attachments as this object's attachments before any of them is
			// uploaded.
			attachmentObjects.addAll(uploadAquaAttachmentObjects);
			AquaObjectHaveAttachmentService.addAquaObjectHaveAttachment(
					mAqua.mUserName,
					this);
		}
		XHResult result = uploadInThread(
				OPTION_CREATE,
				uploadProgressCallBack);
		// On success the object is removed from the service's tracking. On failure the task is
		// stored through databaseEx.
		if (result.isSuccess()) {
			AquaObjectHaveAttachmentService.delAquaObjectHaveAttachment(
					mAqua.mUserName,
					this);
		} else {
			aqua.databaseEx.updateCreateHaveAttachmentObjectTask(
					this,
					mAqua.mUserName);
		}
		return result;
	}

	/**
	 * Prepares state on the caller's thread, registers with AquaObjectHaveAttachmentService and
	 * then hands the work to a thread pool. Results reach _stepHandler through a WeakHandler, so
	 * the handler's owner is not held by the task.
	 */
	synchronized public void upload(
			final int option,
			final String canonicalPath,
			final JSONObject newMetadata,
			final ProgressCallBack<aquaObject> uploadProgressCallBack,
			final Handler _stepHandler) {
		uploadIsPause = false;
		uploadStatus = aquaObject.UPLOAD_STATUS_UPLOADING;
		setPathAndName(canonicalPath);
		setUpdateMetadata(
				null,
				null,
				newMetadata);
		// The attachment list is replaced only when there is something to upload, so a restart
		// with an empty upload list keeps the listed attachments.
		if (uploadAquaAttachmentObjects != null &&
				uploadAquaAttachmentObjects.size() > 0) {
			attachmentObjects.clear();
			attachmentObjects.addAll(uploadAquaAttachmentObjects);
		}
		// Applies updateMetadata to local fields only for a create where no name could be set from
		// canonicalPath.
		if (objectName == null && option == OPTION_CREATE) {
			setByJSONObject(updateMetadata);
		}

		AquaObjectHaveAttachmentService.addAquaObjectHaveAttachment(
				mAqua.mUserName,
				this);

		AquaObjectHaveAttachmentService.Task mT = new AquaObjectHaveAttachmentService.Task();
		mT.obj = this;
		mT.whandler = new WeakHandler(
				_stepHandler);
		mT.uploadProgressCallBack = uploadProgressCallBack;

		// With attachments, the service runnable does the work on the attachment pool. Stop flags
		// are reset first, so a previous pauseUpload does not cancel the new run.
		if (uploadAquaAttachmentObjects != null &&
				uploadAquaAttachmentObjects.size() > 0) {
			for (aquaAttachmentObject obj : uploadAquaAttachmentObjects) {
				obj.xhrIsStop.isStop = false;
			}
			AquaObjectHaveAttachmentService runnable = new AquaObjectHaveAttachmentService(
					mT);
			aqua.createAquaObjectHaveAttachmentTaskThreadPool.execute(runnable);
		} else {
			// Without attachments, option and task travel in a JSONObject. The put and opt calls
			// store and return the Task instance itself.
			JSONObject obj = new JSONObject();
			try {
				obj.put("option",
						option);
				obj.put("task",
						mT);
			} catch (JSONException e) {
				ConfigureLog4J.printStackTrace(e,
						Log);
			}
			aqua.fixedThreadPool.execute(new MyRunnable(obj,
					_stepHandler) {

				@Override
				public void run() {
					JSONObject obj = (JSONObject) this.obj;
					int option = obj.optInt("option");
					AquaObjectHaveAttachmentService.Task mT = (AquaObjectHaveAttachmentService.Task) obj.opt("task");
					// Skips the upload if pauseUpload was called between scheduling and running.
					if (aquaObjectHaveAttachment.this.uploadIsPause != true) {
						XHResult result = aquaObjectHaveAttachment.this.uploadInThread(
								option,
								mT.uploadProgressCallBack);
						if (result.isSuccess()) {
							AquaObjectHaveAttachmentService.delAquaObjectHaveAttachment(
									aquaObjectHaveAttachment.this.mAqua.mUserName,
									aquaObjectHaveAttachment.this);
						} else {
							aqua.databaseEx.updateCreateHaveAttachmentObjectTask(
									mT.obj,
									aquaObjectHaveAttachment.this.mAqua.mUserName);
						}
						// wHandler comes from MyRunnable, built with _stepHandler. The message
						// carries the final result.
						wHandler.sendMessage(result.toMessage());
					}
				}
			});
		}

	}

	/**
	 * Shortcut that keeps the current path and metadata by passing nulls.
	 */
	@Override
	synchronized public XHResult uploadInThread(
			final int option,
			ProgressCallBack<aquaObject> uploadProgressCallBack) {
		return uploadInThread(
				option,
				null,
				null,
				uploadProgressCallBack);
	}

	/**
	 * Top-level run: it resets the progress counters and reports 0, makes this object the progress
	 * total, and sizes the total with getUploadStepCount. It maps the outcome to COMPLETE, PAUSE
	 * (when failure came with the pause flag set) or FAILED. While paused it returns a fresh
	 * XHResult without touching state.
	 */
	synchronized public XHResult uploadInThread(
			final int option,
			String canonicalPath,
			JSONObject newMetadata,
			ProgressCallBack<aquaObject> uploadProgressCallBack) {
		XHResult result = new XHResult();
		if (uploadIsPause != true) {
			uploadProgress = 0;
			uploadStep = 0l;
			if (uploadProgressCallBack != null) {
				uploadProgressCallBack.progress(
						uploadProgress,
						this);
			}
			uploadStatus = aquaObject.UPLOAD_STATUS_UPLOADING;
			result = uploadInThread(
					option,
					canonicalPath,
					newMetadata,
					this,
					uploadProgressCallBack,
					getUploadStepCount());
			if (result.isSuccess()) {
				uploadStatus = aquaObject.UPLOAD_STATUS_COMPLETE;
			} else {
				if (uploadIsPause) {
					uploadStatus = aquaObject.UPLOAD_STATUS_PAUSE;
				} else {
					uploadStatus = aquaObject.UPLOAD_STATUS_FAILED;
				}
			}
		}
		return result;
	}

	/**
	 * Uploads this object and then its attachments, adding steps to totalObj so nested attachment
	 * uploads share one progress bar. The container is created or modified only when option is
	 * CREATE with no objectID yet, or MODIFY. Otherwise that step is counted as done, so a resumed
	 * upload continues with the attachments.
	 */
	synchronized public XHResult uploadInThread(
			final int option,
			String canonicalPath,
			JSONObject newMetadata,
			aquaObject outTotalObject,
			ProgressCallBack<aquaObject> uploadProgressCallBack,
			long totalStepCount) {
		XHResult result = new XHResult();
		canonicalPath = setPathAndName(canonicalPath);
		setUpdateMetadata(
				null,
				null,
				newMetadata);
		aquaObject totalObj = outTotalObject != null ? outTotalObject : this;
		// Snapshot used at the end to detect a call that counted no step.
		long stepCount = totalObj.uploadStep;
		JSONObject uploadMetadata = newMetadata;
		if (!((option == OPTION_CREATE && objectID == null) || option == OPTION_MODIFY)) {
			result.setIsSuccess(true);
			totalObj.uploadStep++;
			// Progress is reported only when the integer percent exceeds the last report by at
			// least 2. With 8 total steps, step 1 gives 1 × 100 / 8 = 12, and 0 + 1 < 12 reports
			// 12. A rise from 12 to 13 would not be reported.
			if (totalObj.uploadProgress + 1 < (totalObj.uploadStep * 100 / totalStepCount)) {
				totalObj.uploadProgress = (int) (totalObj.uploadStep * 100 / totalStepCount);
				if (uploadProgressCallBack != null) {
					uploadProgressCallBack.progress(
							totalObj.uploadProgress,
							totalObj);
				}
			}
		} else if (!totalObj.uploadIsPause) {
			// Marks the container as still uploading when attachments follow, or complete at once
			// when there are none.
			try {
				if (updateMetadata.has("metadata") &&
						!updateMetadata.isNull("metadata")) {
					uploadMetadata = updateMetadata.getJSONObject("metadata");
				} else {
					uploadMetadata = new JSONObject();
					updateMetadata.put(
							"metadata",
							uploadMetadata);
				}
				if (uploadAquaAttachmentObjects != null &&
						uploadAquaAttachmentObjects.size() > 0) {
					uploadMetadata.put(
							META_CREATE_STATUS,
							CREATE_STATUS_UPLOAD);
				} else {
					uploadMetadata.put(
							META_CREATE_STATUS,
							CREATE_STATUS_COMPLETE);
				}
			} catch (JSONException e) {
				ConfigureLog4J.printStackTrace(e,
						Log);
			}
			if (option == OPTION_CREATE) {
				result = createCDMIObject(
						canonicalPath,
						null,
						uploadMetadata,
						true);
			} else if (option == OPTION_MODIFY) {
				result = modifyCDMIMetadata(
						canonicalPath,
						uploadMetadata,
						null,
						null,
						null,
						true);
			}
			// 201 and 204 count as success. After a 204 the object is reloaded through the
			// superclass get, which does not run this class's attachment query.
			if (result.getCode() == 201 || result.getCode() == 204) {
				result.setIsSuccess(true);
				totalObj.uploadStep++;
				if (totalObj.uploadProgress + 1 < (totalObj.uploadStep * 100 / totalStepCount)) {
					totalObj.uploadProgress = (int) (totalObj.uploadStep * 100 / totalStepCount);
					if (uploadProgressCallBack != null) {
						uploadProgressCallBack.progress(
								totalObj.uploadProgress,
								totalObj);
					}
				}
				if (result.getCode() == 204) {
					// 重新获取 metadata
					result = super.get(
							parentURI + objectName,
							true);
				}
			} else {
				result.setIsSuccess(false);
			}
		}
		// Attachments are processed in list order and the loop stops at the first one that is not
		// a success.
		if (result.isSuccess() && uploadAquaAttachmentObjects != null &&
				uploadAquaAttachmentObjects.size() > 0) {
			for (int i = 0; i < uploadAquaAttachmentObjects.size() && result.isSuccess(); i++) {
				// Starting each pass as failure means an attachment skipped because of a pause
				// ends the loop as a failure.
				result.setIsSuccess(false);
				aquaAttachmentObject attachmentObj = uploadAquaAttachmentObjects.get(i);
				switch (attachmentObj.uploadStatus) {
				// Attachments finished in an earlier attempt are not uploaded again. Their whole
				// step count is added, so progress matches a full run.
				case aquaObject.UPLOAD_STATUS_COMPLETE:
					result.setIsSuccess(true);
					totalObj.uploadStep += attachmentObj.getUploadStepCount();
					if (totalObj.uploadProgress + 1 < (totalObj.uploadStep * 100 / totalStepCount)) {
						totalObj.uploadProgress = (int) (totalObj.uploadStep * 100 / totalStepCount);
						if (uploadProgressCallBack != null) {
							uploadProgressCallBack.progress(
									totalObj.uploadProgress,
									totalObj);
						}
					}
					break;
				default:
					if (!totalObj.uploadIsPause) {
						// Each attachment is tagged with this objectID in its metadata, which is
						// what getAttachmentObjectsByJSONArray filters on.
						attachmentObj.parentObjectId = objectID;
						JSONObject uploadMetadataNew = new JSONObject();
						try {
							uploadMetadataNew.put(
									"attachment_parentObjectId",
									objectID);
						} catch (JSONException e) {
							ConfigureLog4J.printStackTrace(e,
									Log);
						}
						String attachmentObjectName = null;
						// an attachment without a path yet gets one under the attachment folder
						if (attachmentObj.parentURI == null || attachmentObj.objectName == null) {
							// File attachments get a timestamp name with the file's extension.
							// Copied attachments keep the source object's name. Both go under the
							// attachment folder.
							if (attachmentObj._uploadAttachmentFile != null) {
								String attachmentFileSuffix = "";
								if (attachmentObj.attachmentName.lastIndexOf(".") >= 0) {
									attachmentFileSuffix = attachmentObj.attachmentName.substring(attachmentObj.attachmentName.lastIndexOf("."));
								}
								attachmentObjectName = parentURI + objectName + (
										attachmentFolderName != null &&
												attachmentFolderName.length() > 0 ? attachmentFolderName : "") +
										TimeUtil.aquaCurrentTimeMillis() +
										attachmentFileSuffix;
							} else if (attachmentObj._copyAquaAttachmentObject != null) {
								attachmentObjectName = parentURI + objectName + (
										attachmentFolderName != null &&
												attachmentFolderName.length() > 0 ? attachmentFolderName : "") +
										attachmentObj._copyAquaAttachmentObject.objectName;
							}
						}
						attachmentObj.uploadStatus = aquaObject.UPLOAD_STATUS_UPLOADING;
						// Passing totalObj and totalStepCount makes the attachment's steps add to
						// this object's progress.
						result = attachmentObj.uploadInThread(
								OPTION_CREATE,
								attachmentObjectName,
								uploadMetadataNew,
								totalObj,
								uploadProgressCallBack,
								totalStepCount);
						if (result.isSuccess()) {
							attachmentObj.uploadStatus = aquaObject.UPLOAD_STATUS_COMPLETE;
						} else {
							// Reads this object's pause flag, not totalObj's, to choose PAUSE or
							// FAILED.
							if (uploadIsPause) {
								attachmentObj.uploadStatus = aquaObject.UPLOAD_STATUS_PAUSE;
							} else {
								attachmentObj.uploadStatus = aquaObject.UPLOAD_STATUS_FAILED;
							}
						}
					}
					break;
				}
			}
			// Runs only after every attachment succeeded. This is the extra step that
			// getUploadStepCount adds for objects with attachments.
			if (result.isSuccess()) {
				JSONObject uploadMetadataNew = new JSONObject();
				try {
					uploadMetadataNew.put(
							META_CREATE_STATUS,
							CREATE_STATUS_COMPLETE);
				} catch (JSONException e) {
					ConfigureLog4J.printStackTrace(e,
							Log);
				}
				result = modifyCDMIMetadata(
						canonicalPath,
						uploadMetadataNew,
						null,
						null,
						null,
						true);
				if (result.getCode() == 201 || result.getCode() == 204) {
					result.setIsSuccess(true);
					totalObj.uploadStep++;
					if (totalObj.uploadProgress + 1 < (totalObj.uploadStep * 100 / totalStepCount)) {
						totalObj.uploadProgress = (int) (totalObj.uploadStep * 100 / totalStepCount);
						if (uploadProgressCallBack != null) {
							uploadProgressCallBack.progress(
									totalObj.uploadProgress,
									totalObj);
						}
					}
				}
			}
		}
		// A success that counted no step is turned into a failure with code 401.
		if (totalObj.uploadStep == stepCount && result.isSuccess()) {
			// nothing to up.
			result.setIsSuccess(false);
			result.setCode(401);
		}
		// Forces 100 at the end, because integer division and the report threshold can leave
		// uploadProgress below 100 even when every step is done.
		if (result.isSuccess() && totalObj.uploadStep == totalStepCount) {
			// finished
			totalObj.uploadProgress = 100;
			if (uploadProgressCallBack != null) {
				uploadProgressCallBack.progress(
						100,
						totalObj);
			}
		}
		return result;
	}
}
