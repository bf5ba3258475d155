package com.syterix.dataclassphotoalbum;

import android.os.Handler;
import android.text.TextUtils;

import com.syterix.aqua.aqua;
import com.syterix.aqua.object.aquaAttachmentObject;
import com.syterix.aqua.object.aquaObjectHaveAttachment;
import com.syterix.aqua.object.attachmentFile;
import com.syterix.mylibbase.TimeUtil;
import com.syterix.mylibbase.thread.MyRunnable;
import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;
import com.syterix.mylibxhr.XHResult;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One photo or video of a class album: a container marked photo_is_photo "1" inside the album
 * container, holding the picture (and an optional voice note) as attachments. albumName is the
 * album container's name, i.e. the last segment of parentURI.
 */
public class photo extends aquaObjectHaveAttachment {
	private static Logger Log = Logger.getLogger(photo.class);

	public static final String META_PHOTO_IS_PHOTO = "photo_is_photo";
	public static final String META_PHOTO_DESCRIPTION = "photo_description";

	public static final String[] needFields = { META_CREATE_STATUS, META_PHOTO_IS_PHOTO, META_PHOTO_DESCRIPTION };

	public String albumName = null;
	public String description = null;

	public photo(aqua aquaInstance) {
		super(aquaInstance);
		setNeedMetadatas(needFields);
	}

	public photo(aqua aquaInstance, JSONObject object) {
		super(aquaInstance);
		setNeedMetadatas(needFields);
		setByJSONObject(object);
	}

	@Override
	public boolean setByJSONObject(JSONObject object) {
		boolean ret = super.setByJSONObject(object);
		if (ret) {
			if (parentURI != null && parentURI.length() > 1) {
				String album = parentURI.substring(0, parentURI.length() - 1);
				albumName = album.substring(album.lastIndexOf("/") + 1);
			}
			if (metadata != null && metadata.has(META_PHOTO_DESCRIPTION) && !metadata.isNull(META_PHOTO_DESCRIPTION)) {
				description = metadata.optString(META_PHOTO_DESCRIPTION);
			}
		}
		return ret;
	}

	@Override
	public JSONObject toJSONObject() {
		JSONObject result = super.toJSONObject();
		JSONObject meta = result.optJSONObject(ATTR_METADATA);
		if (meta != null && description != null) {
			try {
				meta.put(META_PHOTO_DESCRIPTION, description);
			} catch (JSONException e) {
				ConfigureLog4J.printStackTrace(e, Log);
			}
		}
		return result;
	}

	/**
	 * Starts uploading file as a new photo of the album at albumPath (created if missing). The
	 * upload runs in the background and is listed by uploadPhotoList until it completes. Returns
	 * false when nothing was started.
	 */
	public boolean updatePhoto(String albumPath, attachmentFile file) {
		boolean ret = false;
		if (!TextUtils.isEmpty(albumPath) && file != null && file.exists()) {
			JSONObject meta = new JSONObject();
			try {
				meta.put(META_PHOTO_IS_PHOTO, "1");
			} catch (JSONException e) {
				ConfigureLog4J.printStackTrace(e, Log);
			}
			ArrayList<attachmentFile> files = new ArrayList<attachmentFile>();
			files.add(file);
			create((albumPath.endsWith("/") ? albumPath : albumPath + "/") + TimeUtil.aquaCurrentTimeMillis() + "/",
					meta, files, null, null);
			ret = true;
		}
		return ret;
	}

	/**
	 * Sets the text description, and adds voice as a voice attachment when given, on this photo and
	 * on each of others. callback gets the counts after each photo; the handler gets what 1 only
	 * when every photo failed.
	 */
	public void addDescription(ArrayList<photo> others, String text, attachmentFile voice,
			progressCallback callback, Handler handler) {
		final ArrayList<photo> photos = new ArrayList<photo>();
		photos.add(this);
		if (others != null) {
			photos.addAll(others);
		}
		final String descriptionText = text;
		final attachmentFile voiceFile = voice;
		final progressCallback progress = callback;
		aqua.fixedThreadPool.execute(new MyRunnable(handler) {
			@Override
			public void run() {
				XHResult result = new XHResult(false);
				int succeeded = 0;
				int failed = 0;
				for (photo p : photos) {
					if (p.addDescriptionInThread(descriptionText, voiceFile).isSuccess()) {
						succeeded++;
					} else {
						failed++;
					}
					if (progress != null) {
						progress.progress(succeeded, failed, photos.size());
					}
				}
				result.setIsSuccess(succeeded > 0);
				wHandler.sendMessage(result.toMessage());
			}
		});
	}

	private synchronized XHResult addDescriptionInThread(String text, attachmentFile voice) {
		XHResult result = new XHResult(false);
		if (isEmpty() || parentURI == null || objectName == null) {
			return result;
		}
		JSONObject meta = new JSONObject();
		try {
			meta.put(META_PHOTO_DESCRIPTION, text);
		} catch (JSONException e) {
			ConfigureLog4J.printStackTrace(e, Log);
		}
		uploadAquaAttachmentObjects.clear();
		if (voice != null && voice.exists()) {
			uploadAquaAttachmentObjects.add(new aquaAttachmentObject(mAqua, voice));
		}
		result = uploadInThread(OPTION_MODIFY, parentURI + objectName, meta, null);
		if (result.isSuccess()) {
			description = text;
			attachmentObjects.addAll(uploadAquaAttachmentObjects);
		}
		return result;
	}

	public interface progressCallback {
		void progress(int succeeded, int failed, int count);
	}
}
