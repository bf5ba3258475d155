/*
 * Checks that a Topic built from container JSON reads its metadata, survives toJSONObject and
 * re-parsing, and decides checkHasNew by comparing its last-update entries with a list of read
 * records. Each test builds its own Topic through topic(), so removing metadata in the second test
 * cannot affect the first.
 */
package com.syterix.mydatatopicwork;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.syterix.aqua.aqua;

import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * JSON rules of Topic and its has-new rule.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TopicTest {
	/**
	 * topic_lastupdate is itself a JSON string holding an array of {o, t} entries: one for object
	 * id S1 and one with an empty id and an unparseable time. topic_subject is a JSON null, and
	 * the public range keeps its leading and trailing commas.
	 */
	private static final String CDMI = "{\"objectType\":\"application/cdmi-container\",\"objectID\":\"T1\","
			+ "\"objectName\":\"t1\",\"parentURI\":\"/school/总公司/topicworks/\",\"metadata\":{"
			+ "\"topic_title\":\"读书\",\"topic_type\":\"range\",\"topic_publisher\":\"Ms Li\","
			+ "\"topic_publicrange_group\":\",G1,G2,\",\"topic_subject\":null,"
			+ "\"topic_lastupdate\":\"[{\\\"o\\\":\\\"S1\\\",\\\"t\\\":\\\"2024-05-02T10:00:00.000000Z\\\"},{\\\"o\\\":\\\"\\\",\\\"t\\\":\\\"x\\\"}]\"}}";

	private Topic topic() throws Exception {
		aqua a = new aqua(RuntimeEnvironment.getApplication(), "aqua.test", "/cdmi_domains/school/");
		return new Topic(null, a, new JSONObject(CDMI));
	}

	@Test
	public void readsMetadataAndSurvivesAPageParameterRoundTrip() throws Exception {
		Topic t = topic();
		assertEquals("t1/", t.objectName);
		assertEquals("读书", t.mTitle);
		// Topic derives the pinyin of the title, and the test compares it in lower case so letter
		// case does not matter.
		assertEquals("dushu", t.mTitlePinyin.toLowerCase());
		assertEquals(",G1,G2,", t.mPublicRangeGroup);
		assertNull(t.mSubject);
		assertNull(t.getPictureURL());

		Topic copy = new Topic(null, t.mAqua, new JSONObject(t.toJSONObject().toString()));
		assertEquals("T1", copy.objectID);
		assertEquals("range", copy.mType);
		assertEquals("Ms Li", copy.mPublisher);
		assertEquals(",G1,G2,", copy.mPublicRangeGroup);
		// The copy's comments folder is its parent URI, plus its name (which gained a trailing
		// slash on parsing), plus ROOT_COMMENTS_PATH.
		assertEquals("/school/总公司/topicworks/t1/comments/",
				copy.parentURI + copy.objectName + CommentList.ROOT_COMMENTS_PATH);
	}

	@Test
	public void hasNewWhenAnEntryIsUnreadOrReadBeforeItsLastUpdate() throws Exception {
		Topic t = topic();
		ArrayList<LastRecord> read = new ArrayList<LastRecord>();
		// With nothing read, S1 counts as new. A record one second older than S1's time still
		// counts, and an equal time does not. The entry with the empty id and bad time never makes
		// the topic new.
		assertTrue(t.checkHasNew(read));
		read.add(new LastRecord("S1", "2024-05-02T09:59:59.000000Z"));
		assertTrue(t.checkHasNew(read));
		read.set(0, new LastRecord("S1", "2024-05-02T10:00:00.000000Z"));
		assertFalse(t.checkHasNew(read));
		t.metadata.remove(Topic.META_TOPIC_LASTUPDATE);
		read.clear();
		assertFalse(t.checkHasNew(read));
	}
}
