/*
 * Exercises the photo album data classes under Robolectric with a logged-in aqua client. It parses
 * a photo from a CDMI JSON object and round-trips it through toJSONObject. It checks the photolist
 * query as sent through xhr's fake-data hook. It also checks how uploadPhotoList filters tasks
 * stored by AquaObjectHaveAttachmentService. useFakeData and the fake handler are static, so
 * tearDown resets both after every test and no fake reply reaches the next one.
 */
package com.syterix.dataclassphotoalbum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.syterix.aqua.AquaObjectHaveAttachmentService;
import com.syterix.aqua.appobject.AppUser;
import com.syterix.aqua.aqua;
import com.syterix.aqua.list.IAquaBaseList;
import com.syterix.aqua.object.aquaObjectHaveAttachment;
import com.syterix.mylibxhr.xhr;

import java.util.ArrayList;
import java.util.TreeSet;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * JSON rules of photo, the photolist query and which pending uploads uploadPhotoList shows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PhotoDataTest {
	/**
	 * A folder under a class group's photos; its last segment is the album name that photo derives
	 * from parentURI.
	 */
	private static final String ALBUM = "/school/org1/spaces/groups/G1/photos/2024-05-01/";

	private aqua newAqua() throws Exception {
		aqua a = new aqua(RuntimeEnvironment.getApplication(), "aqua.test", "/cdmi_domains/school/");
		// addTask stores tasks under this client's user name (mAqua.mUserName), so every aqua a
		// test builds must log in as the same user.
		a.login("alice", null, "OID1", "k");
		return a;
	}

	@After
	public void tearDown() {
		xhr.useFakeData = false;
		xhr.setFakeData(null);
	}

	@Test
	public void albumNameAndDescriptionComeFromTheCdmiObjectAndSurviveTheTaskTable() throws Exception {
		aqua a = newAqua();
		photo p = new photo(a, new JSONObject("{\"objectType\":\"application/cdmi-container\",\"objectID\":\"P1\","
				+ "\"objectName\":\"1714550400000\",\"parentURI\":\"" + ALBUM + "\","
				+ "\"metadata\":{\"photo_is_photo\":\"1\",\"photo_description\":\"sports day\",\"create_status\":\"complete\"}}"));
		// A container's objectName gains a trailing slash, and albumName is the last folder of
		// parentURI without its slash.
		assertEquals("1714550400000/", p.objectName);
		assertEquals("2024-05-01", p.albumName);
		assertEquals("sports day", p.description);

		// Pending uploads are saved as toJSONObject() text and rebuilt through the (aqua, JSONObject)
		// constructor named by "type".
		JSONObject saved = new JSONObject(p.toJSONObject().toString());
		assertEquals(photo.class.getName(), saved.getString("type"));
		photo restored = (photo) Class.forName(saved.getString("type")).getConstructor(aqua.class, JSONObject.class)
				.newInstance(a, saved);
		assertEquals("sports day", restored.description);
		assertEquals("2024-05-01", restored.albumName);
	}

	@Test
	public void photolistAsksForFinishedPhotosOfTheAlbumNewestFirst() throws Exception {
		// Records every request the fake handler receives, so the test can inspect the URL and
		// body of the first one.
		final ArrayList<xhr.xhrParameter> sent = new ArrayList<xhr.xhrParameter>();
		xhr.setFakeData(new xhr.xhrFakeData() {
			@Override
			public xhr.xhrResponse getResponse(xhr.xhrParameter param) {
				sent.add(param);
				xhr.xhrResponse r = new xhr.xhrResponse();
				r.code = 200;
				r.result = "{\"count\":0,\"objects\":[]}";
				return r;
			}
		});
		xhr.useFakeData = true;
		photolist list = new photolist(newAqua(), ALBUM, 12);
		assertTrue(list.get(true, IAquaBaseList.MODE_MORE).isSuccess());

		// The range 1-12 comes from the page size 12 given to photolist, and createTime- asks for
		// newest first.
		assertEquals("http://aqua.test/aqua/rest/cdmi/cdmi_query?sort=createTime-&range=1-12", sent.get(0).url);
		// Each scope condition is a string of an operator and a value: the album's parentURI, only
		// objects marked as photos, and none whose create_status is still upload.
		JSONObject scope = sent.get(0).putData.getJSONArray("cdmi_scope_specification").getJSONObject(0);
		assertEquals("== " + ALBUM, scope.getString("parentURI"));
		assertEquals("== 1", scope.getJSONObject("metadata").getString("photo_is_photo"));
		assertEquals("!= upload", scope.getJSONObject("metadata").getString("create_status"));
	}

	@Test
	public void uploadListShowsPendingPhotosOfAnyAlbumOfTheUsersClass() throws Exception {
		aqua a = newAqua();
		AppUser user = new AppUser(a);
		user.organization = "org1";
		user.classGroupOId = "G1";
		// Four tasks: G1 photos in two albums, a photo of group G2 and a plain attachment object
		// in G1. Only the two G1 photos are expected in the list.
		addTask(new photo(a), ALBUM + "111/");
		addTask(new photo(a), "/school/org1/spaces/groups/G1/photos/2024-05-02/222/");
		addTask(new photo(a), "/school/org1/spaces/groups/G2/photos/2024-05-02/333/");
		addTask(new aquaObjectHaveAttachment(a), "/school/org1/spaces/groups/G1/photos/2024-05-02/444/");

		TreeSet<String> shown = new TreeSet<String>();
		for (photo p : new uploadPhotoList(a, user).getPhotos()) {
			shown.add(p.albumName + "/" + p.objectName);
		}
		// The TreeSet sorts the album/name keys, so the expected text does not depend on the order
		// uploadPhotoList returns them in.
		assertEquals("[2024-05-01/111/, 2024-05-02/222/]", shown.toString());
	}

	/**
	 * Stores obj as an upload task: the path sets its name and parent, the container type is
	 * applied, and uploadStatus is set to 1. The service call must report success or the test
	 * fails here.
	 */
	private static void addTask(aquaObjectHaveAttachment obj, String path) throws Exception {
		obj.setPathAndName(path);
		obj.setByJSONObject(new JSONObject("{\"objectType\":\"application/cdmi-container\"}"));
		obj.uploadStatus = 1;
		assertTrue(AquaObjectHaveAttachmentService.addAquaObjectHaveAttachment(obj.mAqua.mUserName, obj));
	}
}
