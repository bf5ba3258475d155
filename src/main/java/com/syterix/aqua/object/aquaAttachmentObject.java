/*
 * Models an attachment stored as a CDMI object on the aqua server. It carries attachment metadata:
 * parent object id, index, name, type, play length, upload status and thumbnail id. It reads that
 * metadata from JSON and writes it back. An instance is built either around a local attachmentFile
 * to upload or around another attachment to copy on the server. upload queues work on a shared
 * thread pool; the worker calls uploadInThread, which resets progress, sizes the job with
 * getUploadStepCount and runs the six-argument uploadInThread, reporting uploadStep*100/stepCount
 * through the callback. copyInThread copies this attachment and its thumbnail elsewhere, and
 * deleteCDMIObject also removes the thumbnail; most entry points synchronize on the instance, so
 * these operations never overlap.
 */
package com.syterix.aqua.object;

import android.os.Handler;
import android.text.TextUtils;

import com.syterix.aqua.ProgressCallBack;
import com.syterix.aqua.aqua;
import com.syterix.mylibbase.JSONUtils;
import com.syterix.mylibbase.bitmap.MyBitmap;
import com.syterix.mylibbase.thread.MyRunnable;
import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;
import com.syterix.mylibxhr.XHRequest;
import com.syterix.mylibxhr.XHResult;
import com.syterix.mylibxhr.xhr;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Attachment subtype of aquaObject; its public fields mirror the attachment metadata keys below
 * and are the values written back to the server.
 */
public class aquaAttachmentObject extends aquaObject {
    private static Logger Log = Logger.getLogger(aquaAttachmentObject.class);
    /**
     * Metadata key names exchanged with the server; setByJSONObject reads them from metadata and
     * toJSONObject and the upload paths write them.
     */
    public static final String META_ATTACHMENT_PARENT_OBJECTID = "attachment_parentObjectId";
    public static final String META_ATTACHMENT_INDEX = "attachment_index";
    public static final String META_ATTACHMENT_NAME = "attachment_name";
    public static final String META_ATTACHMENT_TYPE = "attachment_type";
    public static final String META_ATTACHMENT_PLAY_LENGTH = "attachment_length";
    public static final String META_ATTACHMENT_UPLOAD_STATUS = "data_file_upload_status";
    public static final String META_ATTACHMENT_THUMBNAIL_OBJECTID = "attachment_thumbnailObjectId";
    /**
     * Second thumbnail key; setByJSONObject reads it before attachment_thumbnailObjectId, so when
     * both are present the latter wins, and toJSONObject writes the same id under both.
     */
    public static final String META_THUMBNAIL_OBJECTID = "ThumbnailObjectId";
    /**
     * Default thumbnail folder; a thumbnail lives at parentURI + this folder + the attachment's
     * objectID, e.g. parentURI "/a/" and id "X" give "/a/thumbnail_ref/X".
     */
    public static final String _ROOT_THUMBNAIL_FOLDER = "thumbnail_ref/";
    /**
     * Values of data_file_upload_status: "upload" is written while content is being sent,
     * "complete" once the final metadata update succeeds.
     */
    public static final String ATTACHMENT_UPLOAD_STATUS_UPLOAD = "upload";
    public static final String ATTACHMENT_UPLOAD_STATUS_COMPLETE = "complete";

    /**
     * Keys used only in this object's own JSON form (toJSONObject/setByJSONObject), never sent as
     * server metadata.
     */
    public static final String SELF_THUMBNAIL_FOLDER_NAME = "self_thumbnail_folder_name";
    public static final String SELF_ATTR_UPLOAD_ATTACHMENT_FILE = "self_upload_attachment_file";
    public static final String SELF_COPY_ATTCHMENT_OBJECT = "self_copy_attchment_object";

    /**
     * Metadata keys handed to setNeedMetadatas by every constructor.
     */
    public static final String[] needFields = {META_ATTACHMENT_INDEX, META_ATTACHMENT_NAME, META_ATTACHMENT_TYPE,
            META_ATTACHMENT_PLAY_LENGTH, META_ATTACHMENT_UPLOAD_STATUS, META_ATTACHMENT_THUMBNAIL_OBJECTID,
            META_ATTACHMENT_PARENT_OBJECTID, META_THUMBNAIL_OBJECTID
    };

    /**
     * Attachment metadata fields; strings stay null and numbers 0 until set from JSON, a file or a
     * copy source.
     */
    public String parentObjectId = null;
    public int attachmentIndex = 0;
    public String attachmentStatus = null;
    public String attachmentName = null;
    public String attachmentType = null;
    public long attachmentPlayLength = 0;
    public String thumbnailObjectId = null;

    /**
     * Folder segment for the thumbnail path; when null or empty, the file upload skips thumbnail
     * creation entirely.
     */
    public String thumbnailFolderName = _ROOT_THUMBNAIL_FOLDER;

    /**
     * Local file waiting to be uploaded; deleteFile is called on it after a successful upload.
     */
    public attachmentFile _uploadAttachmentFile = null;
    /**
     * Source attachment for a server-side copy; a non-null value with OPTION_CREATE selects the
     * copy branch of uploadInThread, and it is set to null after a successful copy.
     */
    public aquaAttachmentObject _copyAquaAttachmentObject = null;
    /**
     * Passed to the thumbnail, image and file content PUT requests of the upload.
     */
    public final xhr.isStop xhrIsStop = new xhr.isStop(false);

    /**
     * Empty attachment; fields keep their defaults until filled by JSON or set directly.
     */
    public aquaAttachmentObject(aqua Aqua) {
        super(Aqua);
        setNeedMetadatas(needFields);
        objectType = "application/cdmi-object";
    }

    /**
     * Builds the attachment and then loads both server metadata and local-only attributes from
     * jsonObject.
     */
    public aquaAttachmentObject(aqua Aqua, JSONObject jsonObject) {
        super(Aqua);
        setNeedMetadatas(needFields);
        objectType = "application/cdmi-object";
        setByJSONObject(jsonObject);
    }

    /**
     * Takes name, type and play length from the file only when it exists; a null or missing file
     * leaves the fields at defaults and no file pending, so the upload then has neither a file nor
     * a copy source.
     */
    public aquaAttachmentObject(aqua Aqua, attachmentFile attachmentFile) {
        super(Aqua);
        setNeedMetadatas(needFields);
        objectType = "application/cdmi-object";
        if (attachmentFile != null && attachmentFile.exists()) {
            attachmentName = attachmentFile.file.getName();
            attachmentType = attachmentFile.type;
            attachmentPlayLength = attachmentFile.playLength;
            _uploadAttachmentFile = attachmentFile;
        }
    }

    /**
     * Prepares a copy: keeps a reference to the source for the copy branch of the upload and takes
     * its name, type and play length; objectID and thumbnail id come later from the server's
     * reply.
     */
    public aquaAttachmentObject(aqua Aqua, aquaAttachmentObject aquaAttachmentObject) {
        super(Aqua);
        setNeedMetadatas(needFields);
        objectType = "application/cdmi-object";
        if (aquaAttachmentObject != null) {
            _copyAquaAttachmentObject = aquaAttachmentObject;
            attachmentName = aquaAttachmentObject.attachmentName;
            attachmentType = aquaAttachmentObject.attachmentType;
            attachmentPlayLength = aquaAttachmentObject.attachmentPlayLength;
        }
    }

    /**
     * The superclass parse runs first; local-only attributes are read whatever it returns, but the
     * attachment fields are read from metadata only when it returned true.
     */
    @Override
    public boolean setByJSONObject(JSONObject result) {
        boolean ok = super.setByJSONObject(result);
        // A JSONException stops reading at the failing key, keeping the fields already set; the
        // return value is still the superclass result.
        if (result != null) try {
            if (result.has(SELF_ATTR_UPLOAD_ATTACHMENT_FILE)) {
                _uploadAttachmentFile = new attachmentFile(result.getJSONObject(SELF_ATTR_UPLOAD_ATTACHMENT_FILE));
            }
            if (result.has(SELF_COPY_ATTCHMENT_OBJECT)) {
                // A nested copy source is rebuilt through the JSON constructor, so its own nested
                // attributes are restored recursively.
                _copyAquaAttachmentObject = new aquaAttachmentObject(mAqua, result.optJSONObject(SELF_COPY_ATTCHMENT_OBJECT));
            }
            if (result.has(SELF_THUMBNAIL_FOLDER_NAME)) {
                thumbnailFolderName = result.getString(SELF_THUMBNAIL_FOLDER_NAME);
            }
            // metadata is the inherited metadata object, presumably filled by the superclass
            // parse; each key is copied only when present, so absent keys keep the current field
            // values.
            if (ok && metadata != null) {
                if (metadata.has(META_ATTACHMENT_PARENT_OBJECTID)) {
                    parentObjectId = metadata.getString(META_ATTACHMENT_PARENT_OBJECTID);
                }
                if (metadata.has(META_ATTACHMENT_INDEX)) {
                    attachmentIndex = metadata.getInt(META_ATTACHMENT_INDEX);
                }
                if (metadata.has(META_ATTACHMENT_NAME)) {
                    attachmentName = metadata.getString(META_ATTACHMENT_NAME);
                }
                if (metadata.has(META_ATTACHMENT_TYPE)) {
                    attachmentType = metadata.getString(META_ATTACHMENT_TYPE);
                }
                if (metadata.has(META_ATTACHMENT_PLAY_LENGTH)) {
                    attachmentPlayLength = metadata.getLong(META_ATTACHMENT_PLAY_LENGTH);
                }
                if (metadata.has(META_THUMBNAIL_OBJECTID)) {
                    thumbnailObjectId = metadata.getString(META_THUMBNAIL_OBJECTID);
                }
                // Read after ThumbnailObjectId, so this key takes precedence when both are
                // present.
                if (metadata.has(META_ATTACHMENT_THUMBNAIL_OBJECTID)) {
                    thumbnailObjectId = metadata.getString(META_ATTACHMENT_THUMBNAIL_OBJECTID);
                }
                if (metadata.has(META_ATTACHMENT_UPLOAD_STATUS)) {
                    attachmentStatus = metadata.getString(META_ATTACHMENT_UPLOAD_STATUS);
                }
            }
        } catch (JSONException e) {
            ConfigureLog4J.printStackTrace(e, Log);
        }
        return ok;
    }

    /**
     * Extends the superclass JSON with the class name, thumbnail folder, pending file and copy
     * source, then adds the attachment fields into its "metadata" object.
     */
    @Override
    public JSONObject toJSONObject() {
        JSONObject result = super.toJSONObject();
        try {
            if (result != null) {
                result.put("type", this.getClass().getName());
                result.put(SELF_THUMBNAIL_FOLDER_NAME, thumbnailFolderName);
            }
            if (result != null) {
                // The pending file is stored only while it still exists, so a file deleted after
                // upload is not serialized.
                if (_uploadAttachmentFile != null && _uploadAttachmentFile.exists()) {
                    result.put(SELF_ATTR_UPLOAD_ATTACHMENT_FILE, _uploadAttachmentFile.toJSONObject());
                }
                if (_copyAquaAttachmentObject != null) {
                    // The copy source is serialized recursively, matching the nested read in
                    // setByJSONObject.
                    result.put(SELF_COPY_ATTCHMENT_OBJECT, _copyAquaAttachmentObject.toJSONObject());
                }
                // Attachment keys are added only when the superclass emitted a "metadata" object;
                // index and play length are always written (0 included), the string fields only
                // when non-null.
                if (metadata != null && result.has("metadata")) {
                    JSONObject mata = result.getJSONObject("metadata");
                    mata.put(META_ATTACHMENT_INDEX, attachmentIndex);
                    mata.put(META_ATTACHMENT_PLAY_LENGTH, attachmentPlayLength);
                    if (attachmentName != null) {
                        mata.put(META_ATTACHMENT_NAME, attachmentName);
                    }
                    if (attachmentType != null) {
                        mata.put(META_ATTACHMENT_TYPE, attachmentType);
                    }
                    if (attachmentStatus != null) {
                        mata.put(META_ATTACHMENT_UPLOAD_STATUS, attachmentStatus);
                    }
                    if (parentObjectId != null) {
                        mata.put(META_ATTACHMENT_PARENT_OBJECTID, parentObjectId);
                    }
                    // The thumbnail id goes under both thumbnail keys so either reader finds it.
                    if (thumbnailObjectId != null) {
                        mata.put(META_ATTACHMENT_THUMBNAIL_OBJECTID, thumbnailObjectId);
                    }
                    if (thumbnailObjectId != null) {
                        mata.put(META_THUMBNAIL_OBJECTID, thumbnailObjectId);
                    }
                }
            }
        } catch (JSONException e) {
            ConfigureLog4J.printStackTrace(e, Log);
        }
        return result;
    }

    /**
     * Prefers the id-based URI; when the thumbnail id is null or empty it falls back to the path
     * parentURI + thumbnailFolderName + objectID, the same path the file upload creates the
     * thumbnail at.
     */
    public String getThumbnailURL() {
        if (thumbnailObjectId != null && thumbnailObjectId.length() > 0) {
            return mAqua.formatRequestURI("GET", "/cdmi_objectid/" + thumbnailObjectId);
        } else {
            return mAqua.formatRequestURI("GET", parentURI + thumbnailFolderName + objectID);
        }
    }

    /**
     * Returns false and keeps the previous file when the new one is null or does not exist.
     */
    public boolean setUploadAttachmentFile(attachmentFile attachmentFile) {
        boolean ok = false;
        if (attachmentFile != null && attachmentFile.exists()) {
            _uploadAttachmentFile = attachmentFile;
            ok = true;
        }
        return ok;
    }

    /**
     * Packs the arguments into a JSONObject and runs the upload on the shared attachment thread
     * pool; the lock covers only the queuing, and the worker thread locks again inside
     * uploadInThread.
     */
    public synchronized void upload(final int option, final String pathAndName, final JSONObject metadata, final ProgressCallBack<aquaObject> uploadProgressCallBack, Handler wHandler) {
        JSONObject task = new JSONObject();
        try {
            task.put("option", option);
            task.put("_pathAndName", pathAndName);
            task.put("_metadata", metadata);
            // The callback is put into the task as an object value so the worker can take it back
            // out with opt.
            task.put("uploadProgressCallBack", uploadProgressCallBack);
        } catch (JSONException e) {
            ConfigureLog4J.printStackTrace(e, Log);
        }
        // MyRunnable receives the task and handler; the task comes back as obj inside run.
        aqua.createAquaObjectHaveAttachmentTaskThreadPool.execute(new MyRunnable(task, wHandler) {
            @Override
            public void run() {
                JSONObject task = (JSONObject) obj;
                int myOption = task.optInt("option");
                String myPathAndName = JSONUtils.getString(task, "_pathAndName");
                JSONObject mata = task.optJSONObject("_metadata");
                ProgressCallBack myUploadProgressCallBack = (ProgressCallBack) task.opt("uploadProgressCallBack");

                // The upload runs on the pool thread and its XHResult is posted to wHandler as a
                // message.
                wHandler.sendMessage(uploadInThread(myOption, myPathAndName, mata, myUploadProgressCallBack).toMessage());
            }
        });
    }

    /**
     * Starts an upload from zero: progress and steps reset, 0 percent reported, uploadStatus set
     * to uploading, and then COMPLETE or FAILED by the core result.
     */
    public synchronized XHResult uploadInThread(int option, String pathAndName, JSONObject metadata, ProgressCallBack<aquaObject> uploadProgressCallBack) {
        XHResult result;
        uploadProgress = 0;
        uploadStep = 0;
        if (uploadProgressCallBack != null) {
            uploadProgressCallBack.progress(uploadProgress, this);
        }
        uploadStatus = aquaObject.UPLOAD_STATUS_UPLOADING;
        // Passes this as the progress holder and the total from getUploadStepCount, so percentages
        // are relative to this attachment alone.
        result = uploadInThread(option, pathAndName, metadata, this, uploadProgressCallBack, getUploadStepCount());
        if (result.isSuccess()) {
            uploadStatus = aquaObject.UPLOAD_STATUS_COMPLETE;
        } else {
            uploadStatus = aquaObject.UPLOAD_STATUS_FAILED;
        }
        return result;
    }

    /**
     * Counts the steps the core upload advances uploadStep by. Each byte of a file sent as-is
     * counts as a step, so byte progress and request steps share one scale. Examples: a 1000-byte
     * non-image file with a thumbnail gives 1 + 1001 + 2 = 1004. A scaled image with a thumbnail
     * gives 1 + 2 + 2 = 5.
     */
    public synchronized long getUploadStepCount() {
        long stepCount = 1;
        if (_uploadAttachmentFile != null && _uploadAttachmentFile.exists()) {
            // A scaled image counts 2 (bitmap upload and final update); any other file counts its
            // length plus 1 for the final update.
            stepCount += (_uploadAttachmentFile.type.compareTo("image") == 0 && !_uploadAttachmentFile.useOriginalImage) ? 2 : _uploadAttachmentFile.file.length() + 1;//创建-》上传-》更新
            if (_uploadAttachmentFile.hasThumbnail()) {
                stepCount += 2;//创建缩略图-》上传缩略图
            }
        } else if (_copyAquaAttachmentObject != null) {
            stepCount = 3;
            if (thumbnailObjectId != null) {
                stepCount = 4;
            }
        }
        return stepCount;
    }

    /**
     * Copies this attachment into copyToAquaemptionsURI under the same objectName: server copy of
     * the object, then of its thumbnail, then a metadata rewrite. Each stage resets success and
     * must set it again itself. If any stage fails, the created copies are deleted.
     */
    public synchronized XHResult copyInThread(String copyToParent, String copyToAquaemptionsURI, String copyToEmptionsThumbnailURI) {
        XHResult result = new XHResult(false);
        String copyid = null;
        String copythumbnailid = null;
        JSONObject metadata = new JSONObject();
        xhr.xhrResponse response = null;
        try {
            // The request JSON's "copy" key names the source path, parentURI + objectName.
            metadata.put("copy", parentURI + objectName);
        } catch (JSONException e) {
            ConfigureLog4J.printStackTrace(e, Log);
        }
        response = xhr.requestToServer(mAqua.getRequestParameter("PUT", copyToAquaemptionsURI + objectName, null, metadata, objectType, false));
        result.setResponse(response);
        // A copy counts as created only with code 202 and a non-empty body; the body's objectID
        // becomes the copy's id.
        if (result.isResponseSuccess() && response.code == 202 && !TextUtils.isEmpty(response.result)) {
            try {
                JSONObject returnJson = new JSONObject(response.result);
                if (returnJson.has("objectID")) {
                    copyid = returnJson.getString("objectID");
                }
                result.setIsSuccess(true);
            } catch (JSONException e) {
                ConfigureLog4J.printStackTrace(e, Log);
            }
        }
        // The thumbnail is copied only when this attachment has one and the first copy returned an
        // id; it is placed at copyToEmptionsThumbnailURI + the new id, matching the folder +
        // objectID thumbnail layout.
        if (result.isSuccess() && thumbnailObjectId != null && copyid != null) {
            result.setIsSuccess(false);
            metadata = new JSONObject();
            try {
                metadata.put("copy", parentURI + thumbnailFolderName + objectID);
            } catch (JSONException e) {
                ConfigureLog4J.printStackTrace(e, Log);
            }
            response = xhr.requestToServer(mAqua.getRequestParameter("PUT", copyToEmptionsThumbnailURI + copyid, null, metadata, objectType, false));
            result.setResponse(response);
            if (result.isResponseSuccess() && response.code == 202 && !TextUtils.isEmpty(response.result)) {
                try {
                    JSONObject returnJson = new JSONObject(response.result);
                    if (returnJson.has("objectID")) {
                        copythumbnailid = returnJson.getString("objectID");
                    }
                    result.setIsSuccess(true);
                } catch (JSONException e) {
                    ConfigureLog4J.printStackTrace(e, Log);
                }
            }
        }
        // Rewrites the copy's metadata by object id: parent becomes copyToParent, the thumbnail id
        // is set only when a thumbnail was copied, and the other fields are taken from this
        // attachment.
        if (result.isSuccess()) {
            result.setIsSuccess(false);
            JSONObject cdmiJson = new JSONObject();
            JSONObject mata = new JSONObject();
            try {
                mata.put("attachment_parentObjectId", copyToParent);
                if (copythumbnailid != null) {
                    mata.put(META_ATTACHMENT_THUMBNAIL_OBJECTID, copythumbnailid);
                }
                mata.put(META_ATTACHMENT_INDEX, attachmentIndex);
                mata.put(META_ATTACHMENT_PLAY_LENGTH, attachmentPlayLength);
                if (attachmentName != null) {
                    mata.put(META_ATTACHMENT_NAME, attachmentName);
                }
                if (attachmentType != null) {
                    mata.put(META_ATTACHMENT_TYPE, attachmentType);
                }
                if (attachmentStatus != null) {
                    mata.put(META_ATTACHMENT_UPLOAD_STATUS, attachmentStatus);
                }
                cdmiJson.put("metadata", mata);
            } catch (JSONException e) {
                ConfigureLog4J.printStackTrace(e, Log);
            }
            // The field list names each metadata key in the body; in CDMI terms this limits the
            // update to those keys, and success requires code 204.
            response = xhr.requestToServer(mAqua.getRequestParameter("PUT", "/cdmi_objectid/" + copyid,
                    "metadata:attachment_parentObjectId;metadata:attachment_thumbnailObjectId;metadata:attachment_index;metadata:attachment_length;" +
                            "metadata:attachment_name;metadata:attachment_type;metadata:data_file_upload_status;", cdmiJson, objectType, false));
            result.setResponse(response);
            if (result.isResponseSuccess() && response.code == 204) {
                result.setIsSuccess(true);
            }
        }
        // Rollback: deletes the copied object by name and, when a thumbnail copy may exist, the
        // thumbnail copy; the delete responses are not checked.
        if (!result.isSuccess()) {
            response = xhr.requestToServer(mAqua.getRequestParameter("DELETE", copyToAquaemptionsURI + objectName, null, null, objectType, false));
            if (thumbnailObjectId != null && copyid != null) {
                response = xhr.requestToServer(mAqua.getRequestParameter("DELETE", copyToEmptionsThumbnailURI + copyid, null, null, objectType, false));
            }
        }
        return result;
    }

    /**
     * Core upload. Progress fields (uploadStep, uploadProgress, uploadIsPause) are read and
     * written on thisAquaObject, which is the passed object or this. stepCount is the total those
     * steps are measured against. Each stage resets success and checks uploadIsPause before any
     * request. A paused or failed stage therefore leaves the result false, and later stages are
     * skipped.
     */
    public XHResult uploadInThread(int option, String pathAndName, JSONObject metadata, aquaObject _aquaObject, final ProgressCallBack<aquaObject> uploadProgressCallBack, final long stepCount) {
        synchronized (this) {
            XHResult result = new XHResult();
            aquaObject thisAquaObject = _aquaObject == null ? this : _aquaObject;
            // The returned name is the URI used for creating, modifying, sending content to and
            // finally updating the object.
            final String name = setPathAndName(pathAndName);
            setUpdateMetadata(null, null, metadata);
            // Baseline for the check at the end that at least one step advanced.
            long uploadStepAtStart = thisAquaObject.uploadStep;
            // Copy branch: runs only with a copy source and OPTION_CREATE; any other option falls
            // through to the file branch.
            if (_copyAquaAttachmentObject != null && option == OPTION_CREATE) {//复制
                if (!thisAquaObject.uploadIsPause) {

                    JSONObject mata = null;
                    try {
                        // Reuses the "metadata" object already in updateMetadata when present, so
                        // caller metadata and the attachment keys go out together.
                        if (updateMetadata.has("metadata") && !updateMetadata.isNull("metadata")) {
                            mata = updateMetadata.getJSONObject("metadata");
                        } else {
                            mata = new JSONObject();
                            updateMetadata.put("metadata", mata);
                        }
                        mata.put(META_ATTACHMENT_TYPE, attachmentType);
                        mata.put(META_ATTACHMENT_PLAY_LENGTH, attachmentPlayLength);
                        mata.put(META_ATTACHMENT_UPLOAD_STATUS, ATTACHMENT_UPLOAD_STATUS_UPLOAD);
                        // "copy" is set on updateMetadata itself, pointing at the source's
                        // parentURI + objectName.
                        updateMetadata.put("copy", _copyAquaAttachmentObject.parentURI + _copyAquaAttachmentObject.objectName);
                        setUpdateMetadata(null, "application/octet-stream", mata);
                    } catch (JSONException e) {
                        ConfigureLog4J.printStackTrace(e, Log);
                    }
                    // The copy keeps the source's objectName under this object's parentURI.
                    xhr.xhrResponse response = xhr.requestToServer(mAqua.getRequestParameter("PUT", parentURI + _copyAquaAttachmentObject.objectName,
                            null, updateMetadata, objectType, false));
                    result.setResponse(response);
                    if (result.isResponseSuccess() && response.code == 202 && !TextUtils.isEmpty(response.result)) {
                        try {
                            JSONObject returnJson = new JSONObject(response.result);
                            // Loading the reply into this sets objectID, which the thumbnail path
                            // and the later /cdmi_objectid/ update depend on.
                            setByJSONObject(returnJson);
                            thisAquaObject.uploadStep += 1;
                            // A new percentage is reported only when it exceeds the current one by
                            // more than 1. Example: stepCount 4 and step 1 give 25, and 0+1 < 25,
                            // so 25 is reported. With stepCount 1004 and step 1 the result is 0,
                            // so nothing is reported.
                            if ((thisAquaObject.uploadProgress + 1) < (thisAquaObject.uploadStep * 100 / stepCount)) {
                                thisAquaObject.uploadProgress = (int) (thisAquaObject.uploadStep * 100 / stepCount);
                                if (uploadProgressCallBack != null) {
                                    uploadProgressCallBack.progress(thisAquaObject.uploadProgress, thisAquaObject);
                                }
                            }
                            result.setIsSuccess(true);
                        } catch (JSONException e) {
                            ConfigureLog4J.printStackTrace(e, Log);
                        }
                    }
                }
                String createThumbnailObjectid = null;
                // The thumbnail copy runs only when the source has a non-empty thumbnail id;
                // otherwise success carries straight to the metadata stage.
                if (result.isSuccess() && !TextUtils.isEmpty(_copyAquaAttachmentObject.thumbnailObjectId)) {
                    result.setIsSuccess(false);
                    if (!thisAquaObject.uploadIsPause) {
                        JSONObject mata = new JSONObject();
                        try {
                            // Source thumbnail path: source parent + source folder + source
                            // objectID; the target uses this object's folder and its new objectID.
                            mata.put("copy", _copyAquaAttachmentObject.parentURI + _copyAquaAttachmentObject.thumbnailFolderName + _copyAquaAttachmentObject.objectID);
                        } catch (JSONException e) {
                            ConfigureLog4J.printStackTrace(e, Log);
                        }
                        xhr.xhrResponse response = xhr.requestToServer(mAqua.getRequestParameter("PUT", parentURI + thumbnailFolderName + objectID,
                                null, mata, objectType, false));
                        result.setResponse(response);
                        if (result.isResponseSuccess() && response.code == 202 && !TextUtils.isEmpty(response.result)) {
                            try {
                                JSONObject returnJson = new JSONObject(response.result);
                                if (returnJson.has("objectID")) {
                                    createThumbnailObjectid = returnJson.getString("objectID");
                                }
                                result.setIsSuccess(true);

                                thisAquaObject.uploadStep += 1;
                                if (thisAquaObject.uploadProgress + 1 < thisAquaObject.uploadStep * 100 / stepCount) {
                                    thisAquaObject.uploadProgress = (int) (thisAquaObject.uploadStep * 100 / stepCount);
                                    if (uploadProgressCallBack != null) {
                                        uploadProgressCallBack.progress(thisAquaObject.uploadProgress, thisAquaObject);
                                    }
                                }
                            } catch (JSONException e) {
                                ConfigureLog4J.printStackTrace(e, Log);
                            }
                        }
                    }
                }
                // Final stage writes the metadata with status "complete"; only on 204 are the new
                // thumbnail id and status adopted locally.
                if (result.isSuccess()) {
                    result.setIsSuccess(false);
                    if (!thisAquaObject.uploadIsPause) {
                        JSONObject cdmiJson = new JSONObject();
                        JSONObject mata = new JSONObject();
                        try {
                            mata.put(META_ATTACHMENT_PARENT_OBJECTID, parentObjectId);
                            if (createThumbnailObjectid != null) {
                                mata.put(META_ATTACHMENT_THUMBNAIL_OBJECTID, createThumbnailObjectid);
                            }
                            mata.put(META_ATTACHMENT_INDEX, attachmentIndex);
                            mata.put(META_ATTACHMENT_PLAY_LENGTH, attachmentPlayLength);
                            if (attachmentName != null) {
                                mata.put(META_ATTACHMENT_NAME, attachmentName);
                            }
                            if (attachmentType != null) {
                                mata.put(META_ATTACHMENT_TYPE, attachmentType);
                            }
                            mata.put(META_ATTACHMENT_UPLOAD_STATUS, ATTACHMENT_UPLOAD_STATUS_COMPLETE);
                            cdmiJson.put("metadata", mata);
                        } catch (JSONException e) {
                            ConfigureLog4J.printStackTrace(e, Log);
                        }
                        xhr.xhrResponse response = xhr.requestToServer(mAqua.getRequestParameter("PUT", "/cdmi_objectid/" + objectID,
                                "metadata:attachment_parentObjectId;metadata:attachment_thumbnailObjectId;metadata:attachment_index;metadata:attachment_length;" +
                                        "metadata:attachment_name;metadata:attachment_type;metadata:data_file_upload_status;", cdmiJson, objectType, false));
                        result.setResponse(response);
                        if (result.isResponseSuccess() && response.code == 204) {
                            result.setIsSuccess(true);
                            thumbnailObjectId = createThumbnailObjectid;
                            attachmentStatus = ATTACHMENT_UPLOAD_STATUS_COMPLETE;

                            thisAquaObject.uploadStep += 1;
                            if ((thisAquaObject.uploadProgress + 1) < (thisAquaObject.uploadStep * 100 / stepCount)) {
                                thisAquaObject.uploadProgress = (int) (thisAquaObject.uploadStep * 100 / stepCount);
                                if (uploadProgressCallBack != null) {
                                    uploadProgressCallBack.progress(thisAquaObject.uploadProgress, thisAquaObject);
                                }
                            }
                        }
                    }
                }
                // Rollback on any failure in the copy branch: deletes the new object by name and,
                // if created, its thumbnail, then clears the thumbnail id and status.
                if (!result.isSuccess()) {
                    xhr.requestToServer(mAqua.getRequestParameter("DELETE", parentURI + objectName, null, null, objectType, false));
                    if (createThumbnailObjectid != null) {
                        xhr.requestToServer(mAqua.getRequestParameter("DELETE", parentURI + thumbnailFolderName + objectID, null, null, objectType, false));
                    }
                    thumbnailObjectId = null;
                    attachmentStatus = null;
                }
            } else if (_uploadAttachmentFile != null && _uploadAttachmentFile.exists()) {
                try {
                    // By operator precedence this is (CREATE with no objectID yet) or MODIFY; a
                    // CREATE whose object already exists skips creation.
                    if (option == OPTION_CREATE && objectID == null || option == OPTION_MODIFY) {
                        if (!thisAquaObject.uploadIsPause) {
                            JSONObject mata = null;
                            if (updateMetadata.has("metadata") && !updateMetadata.isNull("metadata")) {
                                mata = updateMetadata.getJSONObject("metadata");
                            } else {
                                mata = new JSONObject();
                                updateMetadata.put("metadata", mata);
                            }
                            // The object is first created or modified with status "upload"; the
                            // content and the "complete" status follow later.
                            mata.put(META_ATTACHMENT_TYPE, _uploadAttachmentFile.type);
                            mata.put(META_ATTACHMENT_PLAY_LENGTH, _uploadAttachmentFile.playLength);
                            mata.put(META_ATTACHMENT_UPLOAD_STATUS, ATTACHMENT_UPLOAD_STATUS_UPLOAD);
                            if (option == OPTION_CREATE) {
                                result = this.createCDMIObject(name, "application/octet-stream", mata, true);
                            } else {
                                result = this.modifyCDMIMetadata(name, mata, null, "application/octet-stream", null, true);
                            }
                            // Success is recomputed from the status code alone: 201 or 204.
                            result.setIsSuccess(false);
                            if (result.getCode() == 201
                                    || result.getCode() == 204) {
                                thisAquaObject.uploadStep += 1;
                                if ((thisAquaObject.uploadProgress + 1) < (thisAquaObject.uploadStep * 100 / stepCount)) {
                                    thisAquaObject.uploadProgress = (int) (thisAquaObject.uploadStep * 100 / stepCount);
                                    if (uploadProgressCallBack != null) {
                                        uploadProgressCallBack.progress(thisAquaObject.uploadProgress, thisAquaObject);
                                    }
                                }
                                result.setIsSuccess(true);
                            }
                        }
                    } else {
                        // object already exists: the create step counts as done
                        thisAquaObject.uploadStep += 1;
                        if ((thisAquaObject.uploadProgress + 1) < (thisAquaObject.uploadStep * 100 / stepCount)) {
                            thisAquaObject.uploadProgress = (int) (thisAquaObject.uploadStep * 100 / stepCount);
                            if (uploadProgressCallBack != null) {
                                uploadProgressCallBack.progress(thisAquaObject.uploadProgress, thisAquaObject);
                            }
                        }
                        result.setIsSuccess(true);
                    }
                    // Holds the thumbnail id to record in the final metadata update; it stays null
                    // when no thumbnail applies.
                    String thumbID = null;
                    if (result.isSuccess()) {
                        if (_uploadAttachmentFile != null && _uploadAttachmentFile.exists()) {
                            // A modify forgets the old thumbnail id so a new thumbnail is made
                            // from the new file.
                            if (option == OPTION_MODIFY) {
                                thumbnailObjectId = null;
                            }
                            // Thumbnail work needs both a thumbnail-capable file and a non-empty
                            // folder name; otherwise no thumbnail steps are counted.
                            if (_uploadAttachmentFile.hasThumbnail() &&
                                    thumbnailFolderName != null && thumbnailFolderName.length() > 0) {
                                result.setIsSuccess(false);
                                // With a known thumbnail id both thumbnail steps are counted at
                                // once and the id is reused.
                                if (thumbnailObjectId == null) {
                                    aquaObject thumbnailObjcet = new aquaObject(mAqua);
                                    int tryCount = 0;
                                    boolean isCreateThumbnailFolder = true;
                                    // retry once after creating the missing parent and thumbnail folders
                                    while (isCreateThumbnailFolder && tryCount < 2) {
                                        if (thisAquaObject.uploadIsPause) {
                                            break;
                                        }
                                        tryCount++;
                                        // Each attempt creates the thumbnail object at parentURI +
                                        // folder + objectID; a 201 or 204 counts one step and ends
                                        // the loop.
                                        result = thumbnailObjcet.createCDMIObject(parentURI + thumbnailFolderName + objectID, "application/octet-stream", null, true);
                                        result.setIsSuccess(false);
                                        // On failure the parent container and then the thumbnail
                                        // folder are created. Only if both return 201 or 204 does
                                        // the flag stay true for the second and last attempt.
                                        if (result.getCode() != 201 && result.getCode() != 204) {
                                            isCreateThumbnailFolder = false;
                                            JSONObject mata = new JSONObject();
                                            xhr.xhrResponse response = xhr.requestToServer(mAqua.getRequestParameter("PUT",
                                                    parentURI, null, mata, "application/cdmi-container", false));
                                            if (response != null) {
                                                result.setResponse(response);
                                                result.setIsSuccess(false);
                                                if (response.code == 201 || response.code == 204) {
                                                    JSONObject createThumbnailFolderMata = new JSONObject();
                                                    response = xhr.requestToServer(mAqua.getRequestParameter("PUT",
                                                            parentURI + thumbnailFolderName, null, createThumbnailFolderMata, "application/cdmi-container", false));
                                                    if (response != null) {
                                                        if (response.code == 201 || response.code == 204) {
                                                            isCreateThumbnailFolder = true;
                                                        }
                                                    }
                                                }
                                            }
                                        } else {
                                            isCreateThumbnailFolder = false;
                                            thisAquaObject.uploadStep += 1;
                                            if ((thisAquaObject.uploadProgress + 1) < (thisAquaObject.uploadStep * 100 / stepCount)) {
                                                thisAquaObject.uploadProgress = (int) (thisAquaObject.uploadStep * 100 / stepCount);
                                                if (uploadProgressCallBack != null) {
                                                    uploadProgressCallBack.progress(thisAquaObject.uploadProgress, thisAquaObject);
                                                }
                                            }
                                            result.setIsSuccess(true);
                                        }
                                    }
                                    // Sends the thumbnail image to the path of the thumbnail
                                    // object just created; only a 204 counts as success and stores
                                    // its objectID as the thumbnail id.
                                    if (result.isSuccess()) {
                                        result.setIsSuccess(false);
                                        if (!thisAquaObject.uploadIsPause) {
                                            xhr.xhrParameter parm = mAqua.getRequestParameter("PUT", thumbnailObjcet.parentURI + thumbnailObjcet.objectName, null, null, "application/octet-stream", false);
                                            // The thumbnail bitmap is built from the same file
                                            // with smaller arguments than the image content upload
                                            // below.
                                            parm.putBitmap = new MyBitmap(_uploadAttachmentFile.file, 30, 320 * 240 * 3);
                                            parm.writeTimeout = 1000 * 30;
                                            // An empty bitmap sends nothing and leaves the result
                                            // false.
                                            if (!parm.putBitmap.isEmpty()) {
                                                xhr.xhrResponse response = xhr.requestToServer(parm, null, xhrIsStop);
                                                if (response != null) {
                                                    result.setResponse(response);
                                                    if (response.code == 204) {
                                                        result.setIsSuccess(true);
                                                        thumbID = thumbnailObjcet.objectID;
                                                        thumbnailObjectId = thumbID;

                                                        thisAquaObject.uploadStep += 1;
                                                        if ((thisAquaObject.uploadProgress + 1) < (thisAquaObject.uploadStep * 100 / stepCount)) {
                                                            thisAquaObject.uploadProgress = (int) (thisAquaObject.uploadStep * 100 / stepCount);
                                                            if (uploadProgressCallBack != null) {
                                                                uploadProgressCallBack.progress(thisAquaObject.uploadProgress, thisAquaObject);
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                } else {
                                    // Two steps cover the skipped create and upload of the
                                    // thumbnail, keeping the total in line with
                                    // getUploadStepCount.
                                    thisAquaObject.uploadStep += 2;
                                    thumbID = thumbnailObjectId;
                                    if ((thisAquaObject.uploadProgress + 1) < (thisAquaObject.uploadStep * 100 / stepCount)) {
                                        thisAquaObject.uploadProgress = (int) (thisAquaObject.uploadStep * 100 / stepCount);
                                        if (uploadProgressCallBack != null) {
                                            uploadProgressCallBack.progress(thisAquaObject.uploadProgress, thisAquaObject);
                                        }
                                    }
                                    result.setIsSuccess(true);
                                }
                            }
                        }
                    }
                    // Content stage: a scaled image is sent as one bitmap step; any other file is
                    // streamed and counted one step per byte.
                    if (result.isSuccess() && _uploadAttachmentFile != null && _uploadAttachmentFile.exists()) {
                        long uploadedSize = 0;
                        if (_uploadAttachmentFile.type.compareTo("image") == 0 &&
                                !_uploadAttachmentFile.useOriginalImage) {
                            // images are uploaded as a scaled-down bitmap
                            result.setIsSuccess(false);
                            if (!thisAquaObject.uploadIsPause) {
                                xhr.xhrParameter parm = mAqua.getRequestParameter("PUT", name, null, null, "application/octet-stream", false);
                                parm.putBitmap = new MyBitmap(_uploadAttachmentFile.file, 100, 640 * 480 * 3);
                                parm.writeTimeout = 1000 * 30;
                                if (!parm.putBitmap.isEmpty()) {
                                    xhr.xhrResponse response = xhr.requestToServer(parm, null, xhrIsStop);
                                    if (response != null) {
                                        result.setResponse(response);
                                        if (response.code == 204) {
                                            result.setIsSuccess(true);
                                            // uploadedSize is set to the file length so the size
                                            // check below passes for a scaled image even though
                                            // fewer bytes were sent.
                                            uploadedSize = _uploadAttachmentFile.file.length();

                                            thisAquaObject.uploadStep += 1;
                                            if ((thisAquaObject.uploadProgress + 1) < (thisAquaObject.uploadStep * 100 / stepCount)) {
                                                thisAquaObject.uploadProgress = (int) (thisAquaObject.uploadStep * 100 / stepCount);
                                                if (uploadProgressCallBack != null) {
                                                    uploadProgressCallBack.progress(thisAquaObject.uploadProgress, thisAquaObject);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        } else {
                            result.setIsSuccess(false);
                            if (_uploadAttachmentFile.file.exists()) {
                                if (!thisAquaObject.uploadIsPause) {
                                    // Snapshot for the progress listener: the base step is fixed
                                    // here and each callback adds len to it.
                                    final JSONObject tmpJson = new JSONObject();
                                    tmpJson.put("stepCount", stepCount);
                                    tmpJson.put("uploadStep", thisAquaObject.uploadStep);
                                    tmpJson.put("_aquaObject", thisAquaObject);
                                    xhr.xhrParameter parm = mAqua.getRequestParameter("PUT", name, null, null, "application/octet-stream", false);
                                    parm.putFile = _uploadAttachmentFile.file;
                                    parm.writeTimeout = 1000 * 60;
                                    xhr.xhrResponse response = xhr.requestToServer(parm, new xhr.xhrProgress() {
                                        @Override
                                        public void progress(long len, long size, xhr.xhrParameter xhrParameter) {
                                            final long _stepCount = tmpJson.optLong("stepCount");
                                            final aquaObject _aqua = (aquaObject) tmpJson.opt("_aquaObject");
                                            // Example: stepCount 1004, base step 3 and len 500
                                            // give 503*100/1004 = 50 percent.
                                            final long _uploadStep = tmpJson.optLong("uploadStep") + len;
                                            if ((_aqua.uploadProgress + 1) < (_uploadStep * 100 / _stepCount)) {
                                                _aqua.uploadProgress = (int) (_uploadStep * 100 / _stepCount);
                                                if (uploadProgressCallBack != null) {
                                                    uploadProgressCallBack.progress(_aqua.uploadProgress, _aqua);
                                                }
                                            }
                                        }
                                    }, xhrIsStop);
                                    if (response != null) {
                                        result.setResponse(response);
                                        if (response.code == 204) {
                                            result.setIsSuccess(true);
                                            cdmi_size = _uploadAttachmentFile.file.length();
                                            uploadedSize = _uploadAttachmentFile.file.length();

                                            // After a 204 the whole file length is added and the
                                            // percentage is reported without the more-than-1
                                            // check.
                                            thisAquaObject.uploadStep += _uploadAttachmentFile.file.length();
                                            thisAquaObject.uploadProgress = (int) (thisAquaObject.uploadStep * 100 / stepCount);
                                            if (uploadProgressCallBack != null) {
                                                uploadProgressCallBack.progress(thisAquaObject.uploadProgress, thisAquaObject);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        // uploadedSize stays 0 when the content request was paused, empty or
                        // failed, so any file of nonzero length fails here.
                        if (uploadedSize != _uploadAttachmentFile.file.length()) {
                            result.setIsSuccess(false);
                        } else {
                            result.setIsSuccess(false);

                            // Final metadata update: status "complete" and, when known, the
                            // thumbnail id; it counts the last step on 201 or 204.
                            JSONObject mata = new JSONObject();
                            mata.put(META_ATTACHMENT_UPLOAD_STATUS, ATTACHMENT_UPLOAD_STATUS_COMPLETE);
                            if (thumbID != null) {
                                mata.put(META_ATTACHMENT_THUMBNAIL_OBJECTID, thumbID);
                            }
                            result = this.modifyCDMIMetadata(name, mata, null, "application/octet-stream", null, true);
                            result.setIsSuccess(false);
                            if (result.getCode() == 201
                                    || result.getCode() == 204) {
                                thisAquaObject.uploadStep += 1;
                                if ((thisAquaObject.uploadProgress + 1) < (thisAquaObject.uploadStep * 100 / stepCount)) {
                                    thisAquaObject.uploadProgress = (int) (thisAquaObject.uploadStep * 100 / stepCount);
                                    if (uploadProgressCallBack != null) {
                                        uploadProgressCallBack.progress(thisAquaObject.uploadProgress, thisAquaObject);
                                    }
                                }
                                result.setIsSuccess(true);
                            }
                        }
                    }
                } catch (JSONException e) {
                    ConfigureLog4J.printStackTrace(e, Log);
                }
            }
            // A success that advanced no step is turned into a failure: the result is cleared and
            // given code 401.
            if (thisAquaObject.uploadStep == uploadStepAtStart && result.isSuccess()) {
                result.clear();
                result.setCode(401);
            }
            // After success the local file is deleted, or, when there was no file, the copy source
            // is dropped so the copy branch is not taken again.
            if (result.isSuccess()) {
                if (_uploadAttachmentFile != null) {
                    _uploadAttachmentFile.deleteFile();
                } else if (_copyAquaAttachmentObject != null) {
                    _copyAquaAttachmentObject = null;
                }
            }
            // 100 is reported only when the steps reached exactly stepCount.
            if (result.isSuccess() && thisAquaObject.uploadStep == stepCount && uploadProgressCallBack != null) {
                uploadProgressCallBack.progress(100, thisAquaObject);
            }
            return result;
        }
    }

    /**
     * Same wrapper as the four-argument version, but with no path or extra metadata.
     */
    @Override
    public synchronized XHResult uploadInThread(int option, final ProgressCallBack<aquaObject> progressCallBack) {
        XHResult result;
        uploadProgress = 0;
        uploadStep = 0;
        if (progressCallBack != null) {
            progressCallBack.progress(uploadProgress, this);
        }
        uploadStatus = aquaObject.UPLOAD_STATUS_UPLOADING;
        result = uploadInThread(option, null, null, this, progressCallBack, getUploadStepCount());
        if (result.isSuccess()) {
            uploadStatus = aquaObject.UPLOAD_STATUS_COMPLETE;
        } else {
            uploadStatus = aquaObject.UPLOAD_STATUS_FAILED;
        }
        return result;
    }

    /**
     * Deletes the object through the superclass, then deletes the thumbnail by id. The returned
     * result is the superclass one, so a failed thumbnail delete is not reported. The thumbnail id
     * is cleared only on a 204.
     */
    @Override
    public synchronized XHResult deleteCDMIObject(String _URI, boolean sync) {
        XHResult result = super.deleteCDMIObject(_URI, sync);
        if (thumbnailObjectId != null) {
            XHResult thumbResult = new XHResult(false);
            xhr.xhrParameter parm = mAqua.getRequestParameter("DELETE", "/cdmi_objectid/" + thumbnailObjectId,
                    null, null, "application/cdmi-object", false);
            xhr.xhrResponse response = null;
            if (sync) {
                response = xhr.requestToServer(parm);
            } else {
                // The local variable named xhr shadows the xhr class inside this block.
                XHRequest xhr = new XHRequest(parm);
                xhr.start();
                response = xhr.response;
            }
            thumbResult.setResponse(response);
            if (response != null && response.code == 204) {
                thumbnailObjectId = null;
                thumbResult.setIsSuccess(true);
            }
        }
        return result;
    }
}
