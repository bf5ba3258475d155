/*
 * Models one voice-test item stored on the aqua CDMI server: a topic image or video, a sentence
 * definition, a teacher score, and the current user's recording and score. startRecord creates a
 * Task that listens to MyAudioRecordEx. When recording starts, the Task empties or creates the
 * user's score JSON and WAV objects under parentURI + objectName + user ID. When it stops, the
 * Task uploads the WAV, posts it with the definition text to the configured voiceTestUrl, stores
 * the returned JSON as the user's score and sends an XHResult message to the caller's handler.
 * getScore loads any missing scores, and the scoring getters map them through a logistic curve
 * whose parameters come from evaluationParams.
 */
package com.syterix.mydatatif.aquatif;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.syterix.aqua.appobject.AppUser;
import com.syterix.aqua.aqua;
import com.syterix.aqua.object.aquaObject;
import com.syterix.mylibbase.JSONUtils;
import com.syterix.mylibbase.audio.MyAudioRecordEx;
import com.syterix.mylibbase.handler.WeakHandler;
import com.syterix.mylibbase.thread.MyDefaultThreadFactory;
import com.syterix.mylibbase.thread.MyRunnable;
import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;
import com.syterix.mylibxhr.XHResult;
import com.syterix.mylibxhr.xhr;
import com.syterix.unionlogin.UnionLogin;
import com.syterix.unionlogin.aqua.ConfigData;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VoiceTestSubject extends aquaObject {
	private static Logger Log = Logger.getLogger(VoiceTestSubject.class);
	/**
	 * All Task network work runs in order on this one thread, so the object setup queued by
	 * onStart finishes before the upload queued later by onStop starts.
	 */
	public static final ExecutorService singleThread = Executors.newSingleThreadExecutor(new MyDefaultThreadFactory(
			"VoiceTestSubject"));

	public static final int TYPE_PICTURE = 1;
	public static final int TYPE_MOVIE = 2;
	public UnionLogin mUnionLogin;

	/**
	 * The objectName with every '/' removed; it prefixes the per-user score and voice file names.
	 */
	public String name = null;// 不带时间戳，从aquaobject的objectname过滤出来的

	public aquaObject aquaDef = null;
	public Def def = null;
	/**
	 * These are indices into evaluationParams, which the constructor keeps only when it has
	 * exactly seven entries, so indices 0 to 6 are always in range when it is non-null.
	 */
	private static final int EVALUATIONPARAMS_FLUENCY_K = 0;//>>>>>流利度公式  k
	private static final int EVALUATIONPARAMS_FLUENCY_X0 = 1;//>>>>>流利度公式  x0
	private static final int EVALUATIONPARAMS_VOICE_QUALITY_K = 2;//>>>>> 语音质量公式  k
	private static final int EVALUATIONPARAMS_VOICE_QUALITY_X0 = 3;//>>>>> 语音质量公式  x0
	private static final int EVALUATIONPARAMS_SCORE_K = 4;//>>>>> 总分公式 k
	private static final int EVALUATIONPARAMS_SCORE_X0 = 5;//>>>>> 总分公式 x0
	private static final int EVALUATIONPARAMS_BASE = 6;//>>>>> 系数
	/**
	 * Either null or seven raw strings split from the constructor's strParams; getFormula parses
	 * them as doubles.
	 */
	public String[] evaluationParams = null;//>>>>> 评估相关的参数

	public aquaObject topic = null;
	/**
	 * Stays 0 until setTopicObject sets TYPE_PICTURE or TYPE_MOVIE.
	 */
	public int type = 0;

	public aquaObject teachervoice = null;
	public aquaObject aquaTeacherscore = null;
	public Score teacherscore = null;

	public aquaObject aquaMyscore = null;
	public Score myscore = null;
	public aquaObject myvoice = null;

	/**
	 * Set when the WAV object holds data: by setMyvoice when cdmi_size > 0, or after a 204 upload
	 * in onStop; startRecord clears it.
	 */
	public boolean myvoiceReady = false;
	/**
	 * Guarded by synchronizing on itself in startRecord; after each startRecord it holds exactly
	 * one Task, the current recording.
	 */
	private final ArrayList<Task> tasks = new ArrayList<Task>();

	/**
	 * One Task per recording, passed to MyAudioRecordEx as its listener; it prepares the server
	 * objects on start and uploads and evaluates on stop.
	 */
	private class Task implements MyAudioRecordEx.IListenner {
		/**
		 * Set by startRecord when a newer recording begins, from the caller's thread, and read on
		 * the executor thread. It is checked between server calls so a superseded task stops
		 * changing the shared aquaMyscore and myvoice fields.
		 */
		private final AtomicBoolean isIgnoreHttp = new AtomicBoolean(false);
		private final ArrayList<byte[]> bytes = new ArrayList<byte[]>();
		private long byteCount = 0;
		/**
		 * Wraps the task handler given to the constructor; onStop hands it to MyRunnable, which
		 * sends the final XHResult through it.
		 */
		private final WeakHandler weakHandler = new WeakHandler();

		public Task(Handler inHandler) {
			weakHandler.setHandler(inHandler);
		}

		@Override
		protected void finalize() throws Throwable {
			super.finalize();
			bytes.clear();
		}

		@Override
		public void onFrameRecorded(byte[] b, boolean isMax) {
		}

		@Override
		public void onStart() {
			// The flag is checked before queueing and again inside the job, because it can flip
			// while the job waits behind earlier work.
			if (!isIgnoreHttp.get()) {
				singleThread.execute(new MyRunnable() {

					@Override
					public void run() {
						// Without a logged-in user with a non-empty objectID nothing is prepared,
						// since every object path is built from that ID.
						AppUser user = mUnionLogin.getIecsAquaUser();
						if (user != null && !TextUtils.isEmpty(user.objectID)) {
							if (!isIgnoreHttp.get()) {
								// Cleared so a score from the previous recording is not read while
								// the new one is processed.
								myscore = null;
								// An existing score object is reused by setting its cdmi_size
								// metadata to 0. If that fails, it is deleted and recreated at
								// parentURI + objectName + userID + "/" + name + "_" + userID +
								// "_score.json". For example, "/a/", "t1/", "u9" and name "t1"
								// give "/a/t1/u9/t1_u9_score.json".
								if (aquaMyscore != null && !isIgnoreHttp.get()) {
									JSONObject jso = new JSONObject();
									try {
										jso.put("cdmi_size", 0);
									} catch (JSONException e) {
										ConfigureLog4J.printStackTrace(e, Log);
									}
									if (!aquaMyscore.modifyCDMIMetadata(jso, true).isSuccess() && !isIgnoreHttp.get()) {
										aquaMyscore.deleteCDMIObject(true);
										aquaMyscore = new aquaObject(mAqua);
										aquaMyscore.objectType = "application/cdmi-object";
										if (!aquaMyscore.createCDMIObject(
												parentURI + objectName + user.objectID + "/" + name + "_"
														+ user.objectID + "_score.json", "application/json", null, true)
												.isSuccess()) {
											// A failed create leaves aquaMyscore null, so onStop
											// later skips writing the evaluation result.
											aquaMyscore = null;
										} else {
											aquaMyscore.cdmi_size = 0;
										}
									} else {
										aquaMyscore.cdmi_size = 0;
									}
								} else if (!isIgnoreHttp.get()) {
									// With no score object yet, the per-user container is created
									// first and its result is ignored; then the score object is
									// created inside it.
									aquaObject container = new aquaObject(mAqua);
									container.objectType = "application/cdmi-container";
									container.createCDMIObject(parentURI + objectName + user.objectID + "/", null, null,
											true);
									aquaMyscore = new aquaObject(mAqua);
									aquaMyscore.objectType = "application/cdmi-object";
									if (!aquaMyscore.createCDMIObject(
											parentURI + objectName + user.objectID + "/" + name + "_" + user.objectID
													+ "_score.json", "application/json", null, true).isSuccess()) {
										aquaMyscore = null;
									} else {
										aquaMyscore.cdmi_size = 0;
									}
								}
								// For the voice object, creation goes ahead only if the container
								// call succeeds; otherwise myvoice stays null and onStop skips the
								// upload.
								if (myvoice == null && !isIgnoreHttp.get()) {
									aquaObject container = new aquaObject(mAqua);
									container.objectType = "application/cdmi-container";
									if (container.createCDMIObject(parentURI + objectName + user.objectID + "/", null, null,
											true).isSuccess() && !isIgnoreHttp.get()) {
										myvoice = new aquaObject(mAqua);
										myvoice.objectType = "application/cdmi-object";
										if (!myvoice.createCDMIObject(
												parentURI + objectName + user.objectID + "/" + name + "_"
														+ user.objectID + "_voice.wav", "audio/wav", null, true)
												.isSuccess()) {
											myvoice = null;
										} else {
											myvoice.cdmi_size = 0;
										}
									}
								} else if (!isIgnoreHttp.get()) {
									// An existing voice object is emptied with cdmi_size 0,
									// falling back to delete and recreate at the same "_voice.wav"
									// path, as the score branch does.
									JSONObject jso = new JSONObject();
									try {
										jso.put("cdmi_size", 0);
									} catch (JSONException e) {
										ConfigureLog4J.printStackTrace(e, Log);
									}
									if (!myvoice.modifyCDMIMetadata(jso, true).isSuccess() && !isIgnoreHttp.get()) {
										myvoice.deleteCDMIObject(true);
										myvoice = new aquaObject(mAqua);
										myvoice.objectType = "application/cdmi-object";
										if (!myvoice.createCDMIObject(
												parentURI + objectName + user.objectID + "/" + name + "_"
														+ user.objectID + "_voice.wav", "audio/wav", null, true)
												.isSuccess()) {
											myvoice = null;
										} else {
											myvoice.cdmi_size = 0;
										}
									} else {
										myvoice.cdmi_size = 0;
									}
								}
							}
						}
					}

				});
			}
		}

		@Override
		public void onStop(final String strFile, long times) {
			// Acts only for a non-empty path to an existing file while this task is current; the
			// work is queued on singleThread behind this task's onStart setup.
			Log.info("voiceOnStop");
			if (!isIgnoreHttp.get()) {
				if (!TextUtils.isEmpty(strFile)) {
					File f = new File(strFile);
					if (f.exists() && !isIgnoreHttp.get()) {
						// The File and the task handler travel inside MyRunnable and are read back
						// there as obj and wHandler.
						singleThread.execute(new MyRunnable(f, weakHandler.getHander()) {

							@Override
							public void run() {
								// Starts as a failure; unless the evaluation request runs, the
								// handler receives this failure, because the voice upload below
								// never changes xResult.
								XHResult xResult = new XHResult(false);
								File f = (File) obj;
								// Raw PUT of the whole file to myvoice's path with a 30-second
								// write timeout; only status 204 records the size and marks the
								// voice ready.
								if (myvoice != null) {
									xhr.xhrParameter xParam = mAqua.getRequestParameter("PUT", myvoice.parentURI
											+ myvoice.objectName, null, null, "application/octet-stream", false);
									xParam.putFile = f;
									xParam.writeTimeout = 30 * 1000;
									xhr.xhrResponse result = xhr.requestToServer(xParam);// application/octet-stream
									if (result.code == 204) {
										myvoice.cdmi_size = f.length();
										myvoiceReady = true;
									}
								}
								ConfigData cd = mUnionLogin.getIecsUserConfigData();
								// Evaluation needs the file, a definition with text, a configured
								// voiceTestUrl, and this task still current.
								if (f.exists() && def != null && !TextUtils.isEmpty(def.text) && cd != null
										&& !TextUtils.isEmpty(cd.voiceTestUrl) && !isIgnoreHttp.get()) {
									Log.info("voiceTestUrl=" + cd.voiceTestUrl);
									OkHttpClient client = new OkHttpClient();
									RequestBody fileBody = RequestBody.create(MediaType.parse("audio/wav"), f);
									// Multipart form with a "file" part holding the WAV and a
									// "sentence" part holding the definition text.
									MultipartBody requestBody = new MultipartBody.Builder()
											.setType(MultipartBody.FORM)
											.addFormDataPart("file", f.getName(), fileBody)
											.addFormDataPart("sentence", def.text).build();
									Request request = new Request.Builder().url(cd.voiceTestUrl).post(requestBody)
											.build();
									try {
										Response response = client.newCall(request).execute();
										// The HTTP status is stored first, so the caller sees it
										// even when the body is not used.
										xResult.setCode(response.code());
										if (xResult.code >= 200 && xResult.code < 300) {
											String body = response.body().string();
											JSONObject jso;
											try {
												jso = new JSONObject(body);
												// A "results" object means a score: the whole body
												// becomes the score object's value, and xResult
												// becomes that write's result; setMyscore then
												// re-parses "results". A "results" string is passed
												// on as the detail message instead.
												Object obj = jso.opt("results");
												if (obj != null && obj instanceof JSONObject) {
													if (aquaMyscore != null && !isIgnoreHttp.get()) {
														xResult = aquaMyscore.modifyCDMIMetadata(null, null, null,
																"application/json", body, true);
														if (xResult.isSuccess()) {
															aquaMyscore.value = body;
															setMyscore(aquaMyscore);
														}
													}
												} else if (obj != null && obj instanceof String) {
													xResult.setDetailMessage((String) obj);
												}
											} catch (JSONException e) {
												ConfigureLog4J.printStackTrace(e, Log);
											}
										}
									} catch (IOException e) {
										ConfigureLog4J.printStackTrace(e, Log);
									}
								}
								// The recording is deleted after both requests, whether they
								// succeeded or not.
								f.delete();
								// One result message is sent for each stopped recording whose job
								// was queued.
								wHandler.sendMessage(xResult.toMessage());
							}
						});
					}
				}
			}
		}

		@Override
		public void onError() {
		}

	}

	/**
	 * Parsed from a "results" object. Missing integer fields become 0, and missing double fields
	 * become NaN through optDouble.
	 */
	public static class Score {
		public int total_sentence_sc = 0;
		public int total_sentence_ext_sc = 0;
		public double total_sentence_ext_dur = 0;
		public int total_sil_sc = 0;
		public double total_sil_dur = 0;
		public int total_sil_num = 0;
		public int total_word_num = 0;
		public final ArrayList<Score.Word> words = new ArrayList<Score.Word>();

		public int words_sc_count = 0;//>>>>>单词的总分

		public Score(JSONObject jso) {
			if (jso != null) {
				total_sentence_sc = jso.optInt("total_sentence_sc");
				Log.info(">>>>>total_sentence_sc=" + total_sentence_sc);
				total_sentence_ext_sc = jso.optInt("total_sentence_ext_sc");
				total_sil_sc = jso.optInt("total_sil_sc");
				total_sil_num = jso.optInt("total_sil_num");
				total_word_num = jso.optInt("total_word_num");
				total_sentence_ext_dur = jso.optDouble("total_sentence_ext_dur");
				total_sil_dur = jso.optDouble("total_sil_dur");
				JSONArray array = jso.optJSONArray("words");
				if (array != null && array.length() > 0) {
					for (int i = 0; i < array.length(); i++) {
						JSONObject item = array.optJSONObject(i);
						if (item != null) {
							Word word = new Word(item);
							// Non-object entries are skipped, so words.size() counts only parsed
							// words. Word scores 80, 60 and 90 give words_sc_count 230.
							words_sc_count += word.word_sc;
							Log.info(">>>>>word.word_sc=" + word.word_sc);
							words.add(word);
						}
					}
					Log.info(">>>>>words_sc_count=" + words_sc_count);
				}
			}
		}

		@Override
		protected void finalize() throws Throwable {
			super.finalize();
			words.clear();
		}

		/**
		 * One scored word with its phoneme breakdown; missing fields keep their defaults.
		 */
		public static class Word {
			public String word = null;
			public int total_phoneme_num = 0;
			public int word_sc = 0;
			public double word_dur = 0;
			public final ArrayList<Word.Phoneme> phonemes = new ArrayList<Word.Phoneme>();

			public Word(JSONObject jso) {
				if (jso != null) {
					word = JSONUtils.getString(jso, "word");
					word_sc = jso.optInt("word_sc");
					word_dur = jso.optDouble("word_dur");
					total_phoneme_num = jso.optInt("total_phoneme_num");
					JSONArray array = jso.optJSONArray("phonemes");
					if (array != null && array.length() > 0) {
						for (int i = 0; i < array.length(); i++) {
							JSONObject item = array.optJSONObject(i);
							if (item != null) {
								phonemes.add(new Phoneme(item));
							}
						}
					}
				}
			}

			@Override
			protected void finalize() throws Throwable {
				super.finalize();
				phonemes.clear();
			}

			public static class Phoneme {
				public String phoneme = null;
				public int phoneme_sc = 0;
				public double phoneme_dur = 0;

				public Phoneme(JSONObject jso) {
					if (jso != null) {
						phoneme = JSONUtils.getString(jso, "phoneme");
						phoneme_sc = jso.optInt("phoneme_sc");
						phoneme_dur = jso.optDouble("phoneme_dur");
					}
				}
			}
		}
	}

	/**
	 * If strDef is not a JSON object, the exception is logged and text stays null, which makes
	 * onStop skip the evaluation request.
	 */
	public static class Def {
		public String text = null;
		public final ArrayList<Def.Word> words = new ArrayList<Def.Word>();

		public Def(String strDef) {
			try {
				JSONObject jso = new JSONObject(strDef);
				text = JSONUtils.getString(jso, "text");
				JSONArray array = jso.optJSONArray("words");
				if (array != null && array.length() > 0) {
					for (int i = 0; i < array.length(); i++) {
						JSONObject item = array.optJSONObject(i);
						if (item != null) {
							words.add(new Word(item));
						}
					}
				}
			} catch (JSONException e) {
				ConfigureLog4J.printStackTrace(e, Log);
			}
		}

		@Override
		protected void finalize() throws Throwable {
			super.finalize();
			words.clear();
		}

		public static class Word {
			public String wid = null;
			public String wtext = null;
			public String cuein = null;
			public String cueout = null;

			public Word(JSONObject jso) {
				// Each field is read with JSONUtils.getString from an entry the Def constructor
				// has already checked is non-null.
				wid = JSONUtils.getString(jso, "wid");
				wtext = JSONUtils.getString(jso, "wtext");
				cuein = JSONUtils.getString(jso, "cuein");
				cueout = JSONUtils.getString(jso, "cueout");
			}
		}
	}

	/**
	 * strParams has the form "[a,b,...]": one leading '[' and one trailing ']' are stripped and
	 * the rest is split on commas. "[1,2,3,4,5,6,7]" gives seven entries; "[1,2]", or any string
	 * with no comma, leaves evaluationParams null.
	 */
	public VoiceTestSubject(UnionLogin unionLogin, aqua _aqua, JSONObject jsonObject, String strParams) {
		super(_aqua, jsonObject);
		if (!TextUtils.isEmpty(strParams)) {
			if (strParams.startsWith("[")) {
				strParams = strParams.substring(1);
			}
			if (strParams.endsWith("]")) {
				strParams = strParams.substring(0, strParams.length() - 1);
			}
			if (strParams.contains(",")) {
				evaluationParams = strParams.split(",");
				Log.info(">>>>_evaluationParams="+strParams);
				if(evaluationParams.length != 7) {
					evaluationParams = null;
				}
			} 
		}
		mUnionLogin = unionLogin;
		if (!TextUtils.isEmpty(objectName)) {
			// For example, objectName "t1/" gives name "t1".
			name = objectName.replaceAll("/", "");
		}
	}

	public boolean isTeacher() {
		// False when no user is logged in.
		AppUser user = mUnionLogin.getIecsAquaUser();
		if (user != null) {
			return user.checkIsTeacher();
		}
		return false;
	}

	public void setDef(aquaObject defObj) {
		// defObj must be non-null; def is replaced only when the value is non-empty, otherwise the
		// previous def stays.
		aquaDef = defObj;
		if (!TextUtils.isEmpty(aquaDef.value)) {
			def = new Def(aquaDef.value);
		}
	}

	public void setTeacherscore(aquaObject teacherscoreObj) {
		// The value must be JSON with a "results" object; otherwise getJSONObject throws, the
		// error is logged and teacherscore stays null.
		aquaTeacherscore = teacherscoreObj;
		teacherscore = null;
		if (!TextUtils.isEmpty(aquaTeacherscore.value)) {
			try {
				JSONObject jso = new JSONObject(aquaTeacherscore.value);
				jso = jso.getJSONObject("results");
				if (jso != null) {
					teacherscore = new Score(jso);
				}
			} catch (JSONException e) {
				ConfigureLog4J.printStackTrace(e, Log);
			}
		}
	}

	public void setMyscore(aquaObject myscoreObj) {
		// Also called from onStop on the executor thread once a new score is stored; it parses
		// "results" like setTeacherscore.
		aquaMyscore = myscoreObj;
		myscore = null;
		if (!TextUtils.isEmpty(aquaMyscore.value)) {
			try {
				JSONObject jso = new JSONObject(aquaMyscore.value);
				jso = jso.getJSONObject("results");
				if (jso != null) {
					myscore = new Score(jso);
				}
			} catch (JSONException e) {
				ConfigureLog4J.printStackTrace(e, Log);
			}
		}
	}

	public void setMyvoice(aquaObject myvoiceObject) {
		// myvoiceObject must be non-null; an empty object leaves myvoiceReady unchanged.
		myvoice = myvoiceObject;
		if (myvoice.cdmi_size > 0) {
			myvoiceReady = true;
		}
	}

	public void setTopicObject(aquaObject _topic) {
		topic = _topic;
		// The extension check ignores case, so "a.JPG" is a picture; any other name, even one with
		// no extension, counts as TYPE_MOVIE.
		if (topic.objectName.toLowerCase().endsWith(".png") || topic.objectName.toLowerCase().endsWith(".jpg")
				|| topic.objectName.toLowerCase().endsWith(".jpeg") || topic.objectName.toLowerCase().endsWith(".gif")
				|| topic.objectName.toLowerCase().endsWith(".bmp")) {
			type = TYPE_PICTURE;
		} else {
			type = TYPE_MOVIE;
		}
	}

	public void startRecord(Context context, Handler inTaskHandler, Handler inRecordHandler) {
		// Every earlier task is marked superseded before the new one replaces it, so late
		// callbacks of old recordings skip their server work. inRecordHandler goes to the
		// recorder, while inTaskHandler receives the upload and evaluation result.
		synchronized (tasks) {
			for (Task t : this.tasks) {
				t.isIgnoreHttp.set(true);
			}
			tasks.clear();
			Task task = new Task(inTaskHandler);
			tasks.add(task);
			myvoiceReady = false;
			myscore = null;
			MyAudioRecordEx.startRecording(context, "myvoice", task, inRecordHandler);
		}
	}

	public void stopRecord() {
		// Only stops the shared recorder; the task list and flags are left as they are.
		MyAudioRecordEx.stopRecording();
	}

	public void getScore(Handler inHandler) {
		// With both scores loaded, message 1 is sent at once on the caller's thread.
		if (myscore != null && teacherscore != null) {
			if (inHandler != null) {
				inHandler.sendEmptyMessage(1);
			}
		} else {
			// On aqua.fixedThreadPool, each missing score is fetched with its value and parsed.
			// The message carries the last fetch's result, or success if nothing was fetched. For
			// example, a failed teacher fetch followed by a successful user fetch still reports
			// success.
			aqua.fixedThreadPool.execute(new MyRunnable(inHandler) {

				@Override
				public void run() {
					XHResult result = new XHResult(true);
					if (teacherscore == null && aquaTeacherscore != null) {
						aquaTeacherscore.needValue = true;
						result = aquaTeacherscore.get(null, true);
						if (result.isSuccess()) {
							setTeacherscore(aquaTeacherscore);
						}
					}
					if (myscore == null && aquaMyscore != null) {
						aquaMyscore.needValue = true;
						result = aquaMyscore.get(null, true);
						if (result.isSuccess()) {
							setMyscore(aquaMyscore);
						}
					}
					wHandler.sendMessage(result.toMessage());
				}
			});
		}
	}

	public int getFluency() {
		// Returns -1 when evaluationParams or myscore is null; otherwise it returns
		// myscore.total_sil_num as an int.
		double fluency = -1;
		if(evaluationParams != null) {
			if(myscore != null) {
				fluency = myscore.total_sil_num;
			}
		}
		
		return (int) fluency;
	}
	/**
	 * 目前此处有两种计算方式
	 */
	public int getVoiceQuality() {
		// The formula is chosen by cd.evaluationSystem. With no config, or a value other than
		// "xunfei", empty or "sphinx", the initial -1 is returned.
		ConfigData cd = mUnionLogin.getIecsUserConfigData();
		double voiceQuality = -1;
		if (cd != null) {
			if(!TextUtils.isEmpty(cd.evaluationSystem) && cd.evaluationSystem.contentEquals("xunfei")) {
				if(evaluationParams != null && myscore != null && teacherscore != null) {
					Log.info(">>>> myscore.words_sc_count="+myscore.words_sc_count);
					// Mean word score: 230 over 3 words gives x = 76.67.
					double x = (double) myscore.words_sc_count / (double) myscore.words.size();
					voiceQuality = getFormula(evaluationParams[EVALUATIONPARAMS_VOICE_QUALITY_K] , evaluationParams[EVALUATIONPARAMS_VOICE_QUALITY_X0] , x );
				}
				else {
					return -1;
				}
			}else if(TextUtils.isEmpty(cd.evaluationSystem) || cd.evaluationSystem.contentEquals("sphinx")) {
				if(evaluationParams != null && myscore != null && teacherscore != null) {
					// Teacher sum over the user's sum: 230 / 200 gives x = 1.15.
					double x = ((double) teacherscore.words_sc_count / (double) myscore.words_sc_count);
					Log.info(">>>>teacherscore.words_sc_count="+teacherscore.words_sc_count + ";myscore.words_sc_count="+myscore.words_sc_count);
					voiceQuality = getFormula(evaluationParams[EVALUATIONPARAMS_VOICE_QUALITY_K] , evaluationParams[EVALUATIONPARAMS_VOICE_QUALITY_X0] , x );
				}
				else {
					return -1;
				}
			}
		}
		
		return (int) voiceQuality;
	}
	/**
	 * 目前此处有两种计算方式
	 */
	public int getTotalScore() {
		// As in getVoiceQuality, the formula follows cd.evaluationSystem, and -1 is returned
		// without a config or with another value.
		ConfigData cd = mUnionLogin.getIecsUserConfigData();
		double totalScore = -1;
		if (cd != null) {
			if(!TextUtils.isEmpty(cd.evaluationSystem) && cd.evaluationSystem.contentEquals("xunfei")) {
				if(evaluationParams != null && myscore != null) {
					Log.info(">>>> myscore.total_sentence_ext_sc="+myscore.total_sentence_ext_sc);
					// This branch passes the user's total_sentence_ext_sc directly and needs no
					// teacher score.
					totalScore = getFormula(evaluationParams[EVALUATIONPARAMS_SCORE_K] , evaluationParams[EVALUATIONPARAMS_SCORE_X0] , myscore.total_sentence_ext_sc );
				}else {
					return -1;
				}
			}else if(TextUtils.isEmpty(cd.evaluationSystem) || cd.evaluationSystem.contentEquals("sphinx")) {
				if(evaluationParams != null && myscore != null && teacherscore != null) {
					// Teacher total over user total: 90 / 75 gives x = 1.2.
					double x = (double) teacherscore.total_sentence_ext_sc / (double) myscore.total_sentence_ext_sc;
					Log.info(">>>>teacherscore.total_sentence_ext_sc="+teacherscore.total_sentence_ext_sc + ";myscore.total_sentence_sc="+myscore.total_sentence_ext_sc);
					totalScore = getFormula(evaluationParams[EVALUATIONPARAMS_SCORE_K] , evaluationParams[EVALUATIONPARAMS_SCORE_X0] , x  );
				}else {
					return -1;
				}
			}
		}
		return (int) totalScore;
	}
	/**
	 * 所有计算公式的根基
	 * @param strK 斜率值，数字
	 * @param strX0 x轴坐标值，数字.
	 * @param x 自变量
	 */
	private double getFormula(String strK ,String strX0 , double x ) {
		// Logistic curve y = 100 / (1 + e^(-k(x - x0))), ranging over 0 to 100, with y = 50 at x =
		// x0; an empty string counts as 0, so k = 0 always gives 50. For example, k = 2, x0 = 1
		// and x = 1.5 give 100 / (1 + e^-1) = 73.1, which the callers truncate to 73.
		double y = 0;
		double k = TextUtils.isEmpty(strK) ? 0 : Double.valueOf(strK);
		double x0 = TextUtils.isEmpty(strX0) ? 0 : Double.valueOf(strX0);
		Log.info(">>>>k="+k+";x0="+x0+";x="+x);
		y = 100/(1+Math.exp(-1*k*(x-x0)));
	    Log.info(">>>>getFormula="+y);
		return y;
	}
	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		// Drops references to the finished or pending tasks.
		tasks.clear();
	}
}
