/*
 * Models an album as a folder under the class group's photos root, whose attachment folder holds
 * its cover and a thumbnail_ref subfolder. Creating an album builds those folders after the album
 * itself. addCover and photoMoveTo run on aqua's shared thread pool and send their result through
 * the runnable built from the given handler. updateAlbumName creates the album or renames it,
 * depending on whether it is stored yet.
 */
package com.syterix.dataclassphotoalbum;

import android.os.Handler;
import android.text.TextUtils;

import com.syterix.aqua.appobject.AppUser;
import com.syterix.aqua.aqua;
import com.syterix.aqua.object.aquaAttachmentObject;
import com.syterix.aqua.object.aquaContainer;
import com.syterix.aqua.object.aquaObject;
import com.syterix.aqua.object.aquaObjectHaveAttachment;
import com.syterix.mylibbase.thread.MyRunnable;
import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;
import com.syterix.mylibxhr.XHResult;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class album extends aquaObjectHaveAttachment {
	private static Logger Log = Logger.getLogger(photo.class);

	public String albumName = null;

	/**
	 * Latest cover requested; a newer request replaces it, and the background task uses whichever
	 * is current when it runs.
	 */
	private aquaAttachmentObject needAddCover = null;

	private ArrayList<photo> _movePhotos = null;
	private progressCallback _uploadProgressCallBack = null;

	public album(aqua aquaInstance) {
		super(aquaInstance);
	}

	public album(aqua aquaInstance, JSONObject object) {
		super(aquaInstance);
		setByJSONObject(object);
	}

	/**
	 * Returns null when any argument is null or empty; otherwise the root path plus name plus a
	 * slash, e.g. "Trip" gives the root followed by "Trip/".
	 */
	public static String getAlbumPath(aqua aquaInstance, String userOrganization,
			String classGroupOId, String name) {
		String str = null;
		if ((aquaInstance == null)
				|| (TextUtils.isEmpty(userOrganization))
				|| (TextUtils.isEmpty(classGroupOId))
				|| (TextUtils.isEmpty(name)))
			return str;
		str = DataClassPhotoAlbumDefaultValue.getPhotosRootFolderPath(
				aquaInstance, userOrganization, classGroupOId)
				+ name + "/";
		return str;
	}

	// Creates the photos root folder and its two parent folders in the background.
	public static void createGroupsPhotosFolder(aqua aquaInstance,
			String userOrganization, String classGroupOId) {
		String path = DataClassPhotoAlbumDefaultValue.getPhotosRootFolderPath(
				aquaInstance, userOrganization, classGroupOId);
		// urls[2] is the photos folder, and urls[1] and urls[0] are its parent and grandparent.
		// Each is found by dropping a trailing slash and cutting after the last remaining one,
		// e.g. "a/b/photos/" yields "a/b/" then "a/".
		String[] urls = new String[3];
		urls[2] = new String(path);
		if (path.endsWith("/"))
			path = path.substring(0, path.length() - 1);
		path = path.substring(0, path.lastIndexOf("/") + 1);
		urls[1] = new String(path);
		if (path.endsWith("/"))
			path = path.substring(0, path.length() - 1);
		path = path.substring(0, path.lastIndexOf("/") + 1);
		urls[0] = new String(path);
		JSONObject object = new JSONObject();
		try {
			object.put("urls", urls);
			object.put("aqua", aquaInstance);
		} catch (JSONException e) {
			ConfigureLog4J.printStackTrace(e, Log);
		}
		aqua.fixedThreadPool.execute(new MyRunnable(object) {
			public void run() {
				JSONObject object = (JSONObject) this.obj;
				String[] urls = (String[]) object
						.opt("urls");
				aqua aquaInstance = (aqua) object.opt("aqua");
				// Folders are created from index 0 up, so each parent exists before its child.
				for (int i = 0;; i++) {
					if (i >= 3)
						return;
					aquaObject folder = new aquaObject(aquaInstance);
					folder.createCDMIObject(urls[i],
							null, true);
				}
			}
		});
	}

	public boolean setByJSONObject(JSONObject object) {
		boolean bln = super.setByJSONObject(object);
		// E.g. an objectName of "Trip/" gives albumName "Trip".
		this.albumName = this.objectName;
		if (this.albumName.endsWith("/"))
			this.albumName = this.albumName.substring(0,
					-1 + this.albumName.length());
		return bln;
	}

	public synchronized XHResult createCDMIObject(String path,
			String mimeType, JSONObject metadata, boolean flag) {
		XHResult result = super.createCDMIObject(path,
				mimeType, metadata, flag);
		// The attachment folder is made only if the album was created (201 or 204) with no
		// attachments queued. The code is reset to 0 first, so if folder names are missing the
		// thumbnail_ref step is skipped.
		if (((result.getCode() == 201) || (result.getCode() == 204))
				&& ((this.uploadAquaAttachmentObjects == null) || (this.uploadAquaAttachmentObjects
						.size() == 0))) {
			result.setCode(0);
			if ((this.parentURI != null) && (this.objectName != null)
					&& (this.attachmentFolderName != null)
					&& (this.attachmentFolderName.length() > 0))
				result = new aquaContainer(this.mAqua).createCDMIObject(
						this.parentURI + this.objectName
								+ this.attachmentFolderName, null, null,
						flag);
		}
		// Runs when the album was created with uploads queued or the attachment folder was just
		// made.
		if ((result.getCode() == 201) || (result.getCode() == 204))
			result = new aquaContainer(this.mAqua).createCDMIObject(
					this.parentURI + this.objectName
							+ this.attachmentFolderName + "thumbnail_ref/",
					null, null, flag);
		return result;
	}

	/**
	 * A null cover does nothing and sends no message. Otherwise the task deletes the current
	 * attachments, copies the cover into the attachment folder with the thumbnail_ref/ path, and
	 * reloads the album on success. The result is sent either way.
	 */
	public void addCover(aquaAttachmentObject cover,
			final Handler handler) {
		if (cover != null) {
			aquaAttachmentObject current = this.needAddCover;
			if (current == null) {
				this.needAddCover = cover;
			} else {
				// Locking the old cover delays the swap while a running task holds it.
				synchronized (current) {
					this.needAddCover = cover;
				}
			}
			aqua.fixedThreadPool.execute(new MyRunnable(handler) {
				public void run() {
					XHResult result = new XHResult();
					if (album.this.needAddCover != null) {
						synchronized (album.this.needAddCover) {
							if ((album.this.attachmentObjects != null)
									&& (album.this.attachmentObjects.size() > 0)) {
								for (int i = 0; i < album.this.attachmentObjects
										.size(); i++) {
									album.this.attachmentObjects.get(i)
											.deleteCDMIObject(true);
								}
							}
							result = album.this.needAddCover
									.copyInThread(
											album.this.objectID,
											album.this.parentURI
													+ album.this.objectName
													+ album.this.attachmentFolderName,
											album.this.parentURI
													+ album.this.objectName
													+ album.this.attachmentFolderName
													+ "thumbnail_ref/");
							if (result.isSuccess())
								result = album.this.get(null,
										true);
						}
					}
					wHandler.sendMessage(result.toMessage());
				}
			});
		}
	}

	/**
	 * Moves each photo into this album's folder in turn, calling callback after each move. The
	 * result fails only when every move fails; e.g. one failure out of three still succeeds. The
	 * list passed in is cleared afterwards, and a null or empty list does nothing.
	 */
	public void photoMoveTo(ArrayList<photo> photos,
			progressCallback callback, final Handler handler) {
		if ((photos != null) && (photos.size() > 0)) {
			if (this._movePhotos == null)
				this._movePhotos = photos;
			final ArrayList<photo> movePhotos = photos;
			final progressCallback moveCallback = callback;
			synchronized (this._movePhotos) {
				this._movePhotos = photos;
				this._uploadProgressCallBack = callback;
				aqua.fixedThreadPool.execute(new MyRunnable(handler) {
					public void run() {
						XHResult result = new XHResult();
						if (movePhotos != null) {
							synchronized (movePhotos) {
								int failed = 0;
								int succeeded = 0;
								int total = movePhotos.size();
								for (int m = 0;; m++) {
									if (m >= movePhotos.size()) {
										if (failed == total)
											result.setIsSuccess(false);
										else
											result.setIsSuccess(true);
										movePhotos.clear();
										break;
									}
									result = movePhotos
											.get(m)
											.moveTo(album.this.parentURI
													+ album.this.objectName,
													true);
									if (result.isSuccess())
										succeeded++;
									else
										failed++;
									if (moveCallback != null)
										moveCallback
												.progress(succeeded, failed, total);
								}
							}
						}
						wHandler.sendMessage(result.toMessage());
					}
				});
			}
		}
	}

	/**
	 * Returns false, with no request made, when name is empty, user is null, or a slash appears
	 * anywhere but at the end; "Trip" becomes "Trip/". An album lacking parentURI, objectName or
	 * objectID is created under the user's photos root. An unchanged name sends message 0, and any
	 * other name renames the album.
	 */
	public boolean updateAlbumName(String name, AppUser user,
			Handler handler) {
		boolean bln = false;
		if ((name == null) || (name.length() <= 0)
				|| (user == null)) {
			return bln;
		} else {
			String folderName = new String(name);
			int i = folderName.indexOf("/");
			if ((i >= 0) && (i != folderName.length() - 1)) {
				return bln;
			} else {
				if (i < 0)
					folderName = folderName + "/";
				if ((this.parentURI == null) || (this.objectName == null)
						|| (this.objectID == null)) {
					String rootFolderPath = DataClassPhotoAlbumDefaultValue
							.getPhotosRootFolderPath(this.mAqua, user);
					createCDMIObject(rootFolderPath + folderName, null, null, handler);
					bln = true;
				} else {
					if (folderName.compareTo(this.objectName) == 0) {
						if (handler != null)
							handler.sendEmptyMessage(0);
						bln = true;
					} else {
						rename(folderName, handler);
						bln = true;
					}
				}
			}
		}
		return bln;
	}

	/**
	 * Called after each move; succeeded plus failed reaches total after the last photo.
	 */
	public static abstract interface progressCallback {
		public abstract void progress(int succeeded, int failed, int total);
	}
}
