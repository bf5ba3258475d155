/*
 * Merges the photos of a class group's albums into one list for a grid of rowCount columns, with
 * each album padded to whole rows. getOnline works in one of two ways. It can page forward,
 * pulling albums from an albumlist and photos from a photolist over the last album in albums. Or,
 * once photos are loaded and type is 1, it queries for photos created after the newest loaded one.
 * Both paths write into the inherited _objectList, whose order follows isDesc. getList and
 * deletePhotos return a padded copy of that list.
 */
package com.syterix.dataclassphotoalbum;

import android.text.TextUtils;

import com.syterix.aqua.aqua;
import com.syterix.aqua.aquaQuery;
import com.syterix.aqua.list.aquaList;
import com.syterix.aqua.list.aquaObjectList;
import com.syterix.aqua.object.aquaObject;
import com.syterix.aqua.object.aquaObjectHaveAttachment;
import com.syterix.mylibprintlog.Logger;
import com.syterix.mylibxhr.XHResult;

import java.util.ArrayList;

import org.json.JSONObject;

public class AllPhotoList extends aquaList {
	private static Logger Log = Logger.getLogger(AllPhotoList.class);
	/**
	 * Built with one album per page, so each later fetch brings in the next album.
	 */
	private albumlist alblist = null;
	/**
	 * Pager for the album being read; it is null before the first page and replaced whenever the
	 * next album is fetched.
	 */
	private photolist photoLst = null;
	private final ArrayList<album> albums = new ArrayList<album>();
	private String userOrganization = null;
	private String classGroupOId = null;
	/**
	 * Columns per grid row; every padding step divides by it, so it must not be zero.
	 */
	private int rowCount = 0;
	/**
	 * When true, paging appends photos and refresh inserts them at the front; when false, the
	 * reverse.
	 */
	private boolean isDesc = false;

	public AllPhotoList(aqua aquaInstance, int rowCount,
			String userOrganization, String classGroupOId) {
		super(aquaInstance);
		this.userOrganization = userOrganization;
		this.classGroupOId = classGroupOId;
		this.rowCount = rowCount;
		this.alblist = new albumlist(this.mAqua, this.userOrganization,
				this.classGroupOId);
		// Page budget that getOnline spends across albums.
		setEachNumber(48);
	}

	public void setIsDesc(boolean isDesc) {
		this.isDesc = isDesc;
	}

	/**
	 * The cast holds because albumlist builds album objects.
	 */
	private void setAlbums(ArrayList<aquaObject> albumList) {
		this.albums.clear();
		for (int i = 0;; i++) {
			if (i >= albumList.size())
				return;
			this.albums.add((album) albumList.get(i));
		}
	}

	/**
	 * type 1 with a non-empty list refreshes newer photos; any other call loads the next page.
	 * Photos added before a failing request stay in the list, and that failed result is returned.
	 */
	public XHResult getOnline(boolean flag, int type) {
		XHResult result = new XHResult();
		result.setIsSuccess(true);
		int remaining;
		if ((type != 1) || (this._objectList.size() <= 0)) {
			// Loads the next page, album by album, until enough photos are read.
			remaining = this.eachNumber;
			// An empty albums list means nothing has been read yet, so albums are loaded before
			// any photos.
			if (this.albums.size() == 0) {
				result = this.alblist.getOnline(flag, 1);
				if (result.isSuccess())
					setAlbums(this.alblist.getList());
			}
			// Each pass reads more of the current album or, once it is exhausted, moves to the
			// next album; the loop stops when the budget is spent, a request fails or the last
			// album is done.
			while (!this.noMore && remaining > 0 && result.isSuccess()) {
				Log.info("AllPhotoList");
				ArrayList<aquaObject> oldList;
				if (this.albums.size() > 0) {
					if (this.photoLst == null)
						this.photoLst = new photolist(this.mAqua,
								this.albums.get(-1 + this.albums.size()).parentURI
										+ this.albums.get(-1 + this.albums.size()).objectName,
								this.eachNumber);
					if (!this.photoLst.getisNoMore()) {
						// The pager's list is copied first so that, after the fetch, only entries
						// beyond the old size count as new.
						oldList = new ArrayList<aquaObject>();
						oldList.addAll(this.photoLst.getList());
						// Requests only what the page still needs, e.g. 48 minus 30 photos taken
						// from an earlier album leaves 18.
						this.photoLst.setEachNumber(remaining);
						result = this.photoLst.getOnline(flag, 2);
						ArrayList<aquaObject> newList = this.photoLst
								.getList();
						if (newList.size() > oldList.size()) {
							remaining -= newList.size() - oldList.size();
							int j = oldList.size();
							while (j < newList.size()) {
								if (isDesc) {
									_objectList.add(newList.get(j));
								} else {
									_objectList.add(0, newList.get(j));
								}
								j++;
							}
						}
						oldList.clear();
						if (this.photoLst.getisNoMore()) {
							// The padding that fills the album's last row counts as read.
							int padding = this.rowCount
									- newList.size() % this.rowCount;
							// With rowCount 4, an album ending at 10 photos gives 10 % 4 = 2, so
							// padding is 2 and two slots come off remaining; at 12 photos padding
							// equals rowCount and nothing is deducted.
							if (padding < this.rowCount)
								remaining -= padding;
						}
					}
					if (this.photoLst.getisNoMore()) {
							// If more albums exist, the next one is fetched and a new pager opens
							// on the last album of the refreshed list; otherwise listCount records
							// the final total.
							if (!this.alblist.getisNoMore()) {
								result = this.alblist
										.getOnline(flag, 2);
								if (result.isSuccess()) {
									setAlbums(this.alblist.getList());
									this.photoLst = new photolist(
											this.mAqua,
											this.albums.get(-1 + this.albums.size()).parentURI
													+ this.albums.get(-1 + this.albums.size()).objectName,
											this.eachNumber);
								}
							} else {
								this.listCount = this._objectList.size();
								this.noMore = true;
							}
					}
				} else {
					if (this.alblist.getisNoMore()) {
						this.listCount = this._objectList.size();
						this.noMore = true;
					}
				}
			}
		} else {
			// Loads photos newer than the newest one already in the list.
			String ctime = null;
			// In descending order the newest photo is at index 0, otherwise at the end; its
			// cdmi_ctime is the refresh cut-off.
			if (isDesc) {
				ctime = this._objectList.get(0).cdmi_ctime;
			} else {
				ctime = this._objectList
						.get(-1 + this._objectList.size()).cdmi_ctime;
			}
			if (!TextUtils.isEmpty(ctime))
				if (this.albums.size() > 0) {
					aquaQuery albumQuery = new aquaQuery("application/cdmi-container");
					albumQuery.setRootCondition(
							0,
							"parentURI",
							"==",
							DataClassPhotoAlbumDefaultValue
									.getPhotosRootFolderPath(this.mAqua,
											this.userOrganization,
											this.classGroupOId));
					// Only albums created at or after the first album in albums are searched.
					albumQuery.setMetadataCondition(
							0,
							"cdmi_ctime",
							">=",
							this.albums.get(0).cdmi_ctime);
					albumQuery
							.setMetadataNeedAllFields(album.needFields);
					albumQuery.setOrderBy("createTime");
					aquaObjectList albumObjectList = new aquaObjectList(
							this.mAqua, albumQuery) {
						public aquaObjectHaveAttachment getObjectHaveAttachmentByJSONObject(
								JSONObject object) {
							return new album(this.mAqua, object);
						}
					};
					albumObjectList.setEachNumber(0);
					result = albumObjectList
							.getOnline(flag, 1);
					if (result.isSuccess()) {
						ArrayList<aquaObject> newAlbums = albumObjectList
								.getList();
						aquaQuery photoQuery = new aquaQuery(
								"application/cdmi-container");
						// One condition group per album, indexed by m; the strict ">" keeps the
						// cut-off photo itself from being loaded again.
						for (int m = 0; m < newAlbums.size(); m++) {
							photoQuery
									.setRootCondition(
											m,
											"parentURI",
											"==",
											DataClassPhotoAlbumDefaultValue
													.getPhotosRootFolderPath(
															this.mAqua,
															this.userOrganization,
															this.classGroupOId)
													+ newAlbums.get(m).objectName);
							photoQuery.setMetadataCondition(m,
									"photo_is_photo", "==", "1");
							photoQuery.setMetadataCondition(m,
									"cdmi_ctime", ">", ctime);
						}
						photoQuery
								.setMetadataNeedAllFields(photo.needFields);
						photoQuery.setOrderBy("createTime");
						// With no matching albums, no photo query runs and the album query's
						// result is returned.
						if (newAlbums.size() > 0) {
							aquaObjectList photoObjectList = new aquaObjectList(
									this.mAqua, photoQuery, true) {
								public aquaObjectHaveAttachment getObjectHaveAttachmentByJSONObject(
										JSONObject object) {
									return new photo(this.mAqua,
											object);
								}
							};
							photoObjectList.setEachNumber(0);
							result = photoObjectList.getOnline(
									flag, 1);
							if (result.isSuccess()) {
								ArrayList<aquaObject> newPhotos = photoObjectList
										.getList();
								for (int j = 0; j < newPhotos.size(); j++)
									if (!isDesc) {
										this._objectList.add(newPhotos
												.get(j));
									} else {
										this._objectList.add(0,
												newPhotos.get(j));
									}
							}
						}
					}
				}
		}
		return result;

	}

	/**
	 * objectIDs is comma-separated; entries are trimmed and blank ones ignored. When the list is
	 * locked or objectIDs is empty, nothing is removed.
	 */
	public ArrayList<aquaObject> deletePhotos(String objectIDs) {
		if ((!TextUtils.isEmpty(objectIDs)) && (!this.listIsLocked)) {
			synchronized (this._objectList) {
				if (this.photoLst != null) {
					this.photoLst.deletePhotos(objectIDs);
				}
				String[] ids = objectIDs.split(",");
				if (ids.length > 0) {
					int j = 0;
					while (j < this._objectList.size()) {
						int removed = 0;
						if (!TextUtils
								.isEmpty(this._objectList.get(j).objectID)) {
							for (int k = 0;; k++) {
								if (k >= ids.length) {
									break;
								}
								if ((!TextUtils.isEmpty(ids[k].trim()))
										&& (this._objectList.get(j).objectID
												.equals(ids[k].trim()))) {
									this._objectList.remove(j);
									removed = 1;
									break;
								}
							}
						} else {
							// Photos with an empty objectID are dropped whatever IDs were given.
							removed = 1;
							this._objectList.remove(j);
						}
						// j advances only when nothing was removed, because remove(j) shifts the
						// next photo into slot j.
						if (removed == 0) {
							j++;
						}
					}
				}
			}
		}
		return this.getList();

	}

	// Pads each album's photos with empty photos so every album fills whole rows.
	public synchronized ArrayList<aquaObject> getList() {
		// A locked list yields an empty result. Photos of one album must sit next to each other,
		// since a group ends whenever albumName changes.
		ArrayList<aquaObject> list = new ArrayList<aquaObject>();
		if (!this.listIsLocked) {
			synchronized (this._objectList) {
				String albumName = null;
				int albumCount = 0;
				for (int j = 0; j < this._objectList.size(); j++) {
					photo currentPhoto = (photo) this._objectList.get(j);
					if (TextUtils.isEmpty(albumName)) {
						albumName = currentPhoto.albumName;
						list.add(currentPhoto);
						albumCount++;
					} else if (currentPhoto.albumName.equals(albumName)) {
						albumCount++;
						list.add(currentPhoto);
					} else {
						// E.g. rowCount 4 and 6 photos: 4 - 2 = 2 empty photos bring the album to
						// 8.
						int padding = this.rowCount - albumCount % this.rowCount;
						if (padding < this.rowCount) {
							for (int l = 0; l < padding; l++) {
								photo emptyPhoto = new photo(this.mAqua);
								emptyPhoto.albumName = albumName;
								list.add(emptyPhoto);
							}
						}
						albumName = currentPhoto.albumName;
						list.add(currentPhoto);
						albumCount = 1;
					}
				}
				// Earlier groups already fill whole rows, so the total's remainder is the last
				// album's remainder.
				if ((list.size() > 0)
						&& (list.size() % this.rowCount > 0)) {
					int padding = this.rowCount - list.size()
							% this.rowCount;
					if (padding < this.rowCount) {
						for (int k = 0; k < padding; k++) {
							photo emptyPhoto = new photo(this.mAqua);
							emptyPhoto.albumName = albumName;
							list.add(emptyPhoto);
						}
					}
				}
			}
		}
		return list;
	}
}
