/*
 * Shows the teacher's and the learner's speech scores side by side, as rows of label, teacher
 * value and learner value. onCreateView takes the VoiceTestSubject from the current page
 * parameters. initView then binds the adapter to scoreModels and, when a subject exists, calls
 * getScore with getScoreHandler and shows the loading spinner. The handler rebuilds scoreModels as
 * seven sentence-level rows, then for each word one header row, three detail rows and three rows
 * per phoneme. Where either side lacks a score, word or phoneme, an object constructed from null
 * is read instead, so the two columns stay aligned.
 */
package com.syterix.liblivelecture.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.syterix.liblivelecture.InitLibLiveLecture;
import com.syterix.liblivelecture.R;
import com.syterix.liblivelecture.adapter.PingFenAdapter;
import com.syterix.mydatatif.aquatif.VoiceTestSubject;
import com.syterix.mydatatif.aquatif.VoiceTestSubject.Score;
import com.syterix.mylibbase.fontsize.DisplayUtil;
import com.syterix.mylibbase.fontsize.ViewUtils;
import com.syterix.mylibpagemanager.ActivityPageManager;
import com.syterix.mylibpagemanager.SingleActivityPageManager;
import com.syterix.mylibpagemanager.lib.MyFragment;
import com.syterix.mylibprintlog.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * @ClassName: PingFenPage
 * @Description: 评分数据展示界面
 */
public class PingFenPage extends MyFragment {
	private static Logger Log = Logger.getLogger(PingFenPage.class);
	Context mContext;
	SingleActivityPageManager manager;
	private View view;
	private ListView mListview;
	private ImageView mBack;
	VoiceTestSubject voiceTestSubject;
	PingFenAdapter adapter;
	List<ScoreModel> scoreModels = new ArrayList<>();
	/**
	 * Runs after getScore reports back, and rebuilds every row from the subject's teacherscore and
	 * myscore.
	 */
	Handler getScoreHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			InitLibLiveLecture.mainInterface.hiddenRotatingLoadingLayout();
			scoreModels.clear();
			Score teacherscore;
			// A missing score becomes a Score built from null, so the field reads below still have
			// an object to read.
			if (voiceTestSubject.teacherscore == null) {
				teacherscore = new Score(null);
			} else {
				teacherscore = voiceTestSubject.teacherscore;
			}
			Score myscore;
			if (voiceTestSubject.myscore == null) {
				myscore = new Score(null);
			} else {
				myscore = voiceTestSubject.myscore;
			}

			scoreModels.add(new ScoreModel("总分", teacherscore.total_sentence_sc + "", myscore.total_sentence_sc + ""));
			scoreModels.add(new ScoreModel("去首尾sil总分", teacherscore.total_sentence_ext_sc + "", myscore.total_sentence_ext_sc + ""));
			scoreModels.add(new ScoreModel("去首尾sil时长", teacherscore.total_sentence_ext_dur + "", myscore.total_sentence_ext_dur + ""));
			scoreModels.add(new ScoreModel("sil总分", teacherscore.total_sil_sc + "", myscore.total_sil_sc + ""));
			scoreModels.add(new ScoreModel("sil时长", teacherscore.total_sil_dur + "", myscore.total_sil_dur + ""));
			scoreModels.add(new ScoreModel("sil个数", teacherscore.total_sil_num + "", myscore.total_sil_num + ""));
			scoreModels.add(new ScoreModel("单词数目", teacherscore.total_word_num + "", myscore.total_word_num + ""));
			// Loops over the longer of the two word lists. With 3 teacher words and 2 learner
			// words there are 3 iterations, and the third fills the learner column from
			// Word(null).
			int wordCount = Math.max(teacherscore.words.size(), myscore.words.size());
			for (int i = 0; i < wordCount; i++) {
				Score.Word oneTeacherWord = new Score.Word(null);
				Score.Word selfWord = new Score.Word(null);
				if (i < teacherscore.words.size()) {
					oneTeacherWord = teacherscore.words.get(i);
				}
				if (i < myscore.words.size()) {
					selfWord = myscore.words.get(i);
				}

				scoreModels.add(new ScoreModel("第" + (i + 1) + "个单词", oneTeacherWord.word, selfWord.word));
				scoreModels.add(new ScoreModel("    得分", oneTeacherWord.word_sc + "", selfWord.word_sc + ""));
				scoreModels.add(new ScoreModel("    时长", oneTeacherWord.word_dur + "", selfWord.word_dur + ""));
				scoreModels.add(new ScoreModel("    音素总数", oneTeacherWord.total_phoneme_num + "", selfWord.total_phoneme_num + ""));
				// Each word adds 4 rows plus 3 per phoneme of its longer side. For example, with 2
				// and 4 phonemes it adds 4 + 3 × 4 = 16 rows.
				int phonemeCount = Math.max(oneTeacherWord.phonemes.size(), selfWord.phonemes.size());
				for (int j = 0; j < phonemeCount; j++) {
					Score.Word.Phoneme teacherPhoneme = new Score.Word.Phoneme(null);
					Score.Word.Phoneme selfPhoneme = new Score.Word.Phoneme(null);
					if (j < oneTeacherWord.phonemes.size()) {
						teacherPhoneme = oneTeacherWord.phonemes.get(j);
					}
					if (j < selfWord.phonemes.size()) {
						selfPhoneme = selfWord.phonemes.get(j);
					}
					scoreModels.add(new ScoreModel("    音素" + (j + 1), teacherPhoneme.phoneme, selfPhoneme.phoneme));
					scoreModels.add(new ScoreModel("    音素" + (j + 1) + "得分", teacherPhoneme.phoneme_sc + "", selfPhoneme.phoneme_sc + ""));
					scoreModels.add(new ScoreModel("    音素" + (j + 1) + "时长", teacherPhoneme.phoneme_dur + "", selfPhoneme.phoneme_dur + ""));
				}
			}
			// The adapter holds this same scoreModels list, so notifying it is enough to show the
			// rebuilt rows.
			adapter.notifyDataSetChanged();
			return false;
		}
	});

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mContext = container.getContext();
		// Sets a design size of 750 by 1334 in DisplayUtil before initView fits the inflated
		// views.
		new DisplayUtil(mContext, 750, 1334);
		manager = ActivityPageManager.getSingleActivityPageManagerByName(InitLibLiveLecture.activityName);
		voiceTestSubject = manager.getCurrentPageParameter("voiceTestSubject", VoiceTestSubject.class);
		View inflate = inflater.inflate(R.layout.ping_fen_page, container, false);
		initView(inflate);
		return inflate;
	}

	private void initView(View v) {
		ViewUtils.autoFit(v);
		mBack = (ImageView) v.findViewById(R.id.back);
		mBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				manager.back();
			}
		});
		mListview = (ListView) v.findViewById(R.id.listview);
		adapter = new PingFenAdapter(scoreModels);
		mListview.setAdapter(adapter);
		// With no subject, getScore is never called, so the list stays empty and no spinner is
		// shown.
		if (voiceTestSubject != null) {
			voiceTestSubject.getScore(getScoreHandler);
			InitLibLiveLecture.mainInterface.showRotatingLoadingLayout();
		}
	}

	/**
	 * One list row: leftTxt is the label, centerTxt the teacher's value and rightTxt the learner's
	 * value, all as strings.
	 */
	public class ScoreModel {
		String leftTxt;
		String centerTxt;
		String rightTxt;

		public ScoreModel(String leftTxt, String centerTxt, String rightTxt) {
			this.leftTxt = leftTxt;
			this.centerTxt = centerTxt;
			this.rightTxt = rightTxt;
		}

		public String getLeftTxt() {
			return leftTxt;
		}

		public void setLeftTxt(String leftTxt) {
			this.leftTxt = leftTxt;
		}

		public String getCenterTxt() {
			return centerTxt;
		}

		public void setCenterTxt(String centerTxt) {
			this.centerTxt = centerTxt;
		}

		public String getRightTxt() {
			return rightTxt;
		}

		public void setRightTxt(String rightTxt) {
			this.rightTxt = rightTxt;
		}
	}

}
