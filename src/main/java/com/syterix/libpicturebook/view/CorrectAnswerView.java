/*
 * Shows a dismissible overlay that lists the teacher's answers for a Homework and reports the
 * answer the user taps. show starts an asynchronous fetch on the Homework and passes it
 * getUserHomeworkAnswerHandler. When the handler runs, it collects at most one answer per picture
 * file into homeworkAnswerData and refreshes the adapter. Tapping a row hides the overlay and
 * hands the CallBackListener either the answer text or its first attachment. The fetched rows are
 * kept and reused when the same homework is shown again.
 */
package com.syterix.libpicturebook.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syterix.aqua.object.aquaAttachmentObject;
import com.syterix.aqua.object.aquaObject;
import com.syterix.libpicturebook.InitLibPictureBook;
import com.syterix.libpicturebook.R;
import com.syterix.libpicturebook.adapter.CorrectAnswerListAdapter;
import com.syterix.mydatatopicwork.pictruebook.Homework;
import com.syterix.mydatatopicwork.pictruebook.HomeworkAnswer;
import com.syterix.mydatatopicwork.pictruebook.PictureFile;
import com.syterix.mylibbase.fontsize.DisplayUtil;
import com.syterix.mylibbase.fontsize.ViewUtils;
import com.syterix.mylibprintlog.Logger;
import com.syterix.refreshlibrary.PullToRefreshBase;
import com.syterix.refreshlibrary.PullToRefreshListView;

import java.util.ArrayList;

public class CorrectAnswerView extends LinearLayout {
    private static Logger Log = Logger.getLogger(CorrectAnswerView.class);

    /**
     * Exactly one argument is non-null: the text for a text answer, or the first attachment for a
     * vedio, image or voice answer.
     */
    public static interface CallBackListener {
        void listItemClick(String content, aquaAttachmentObject aAO);
    }

    private CallBackListener callBackListener = null;
    private LinearLayout root_ll = null;
    private PullToRefreshListView answerList_prlv = null;
    private CorrectAnswerListAdapter correctAnswerListAdapter = null;
    /**
     * The homework whose answers homeworkAnswerData holds. show compares against it to decide
     * whether to refetch, and destroy leaves it set.
     */
    private Homework homework = null;
    /**
     * The rows given to the adapter. The handler appends to this list, and show and destroy empty
     * it.
     */
    private ArrayList<HomeworkAnswer> homeworkAnswerData = new ArrayList<HomeworkAnswer>();

    public void setCallBackListener(CallBackListener callBackListener){
        this.callBackListener = callBackListener;
    }

    public CorrectAnswerView(Context context) {
        this(context, null);
    }

    public CorrectAnswerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CorrectAnswerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater layoutInflater = android.view.LayoutInflater.from(context);
        View view = layoutInflater.inflate(R.layout.lpb_correct_answer_dialog, this);
        root_ll = (LinearLayout) view.findViewById(R.id.lpb_cadlg_root_ll);
        // Returning true consumes every touch on root_ll, so taps on the overlay do not reach the
        // views beneath it.
        root_ll.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View arg0, MotionEvent arg1) {
                return true;
            }
        });
        View topSpace_v = view.findViewById(R.id.lpb_cadlg_topSpace_v);
        // Tapping the empty area above the body closes the overlay.
        topSpace_v.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                hide();
            }
        });
        LinearLayout bodyRoot_ll = (LinearLayout) view.findViewById(R.id.lpb_cadlg_bodyRoot_ll);
        // The fixed values 510 and 101, and the text size 30, go through ViewUtils and
        // DisplayUtil.
        ViewUtils.setViewLayoutParams(bodyRoot_ll, LayoutParams.MATCH_PARENT, 510);
        TextView tip_tv = (TextView) view.findViewById(R.id.lpb_cadlg_tip_tv);
        ViewUtils.setViewLayoutParams(tip_tv, LayoutParams.MATCH_PARENT, 101);
        tip_tv.setTextSize(DisplayUtil.px2sp(30));
        answerList_prlv = (PullToRefreshListView) view.findViewById(R.id.lpb_cadlg_answerList_prlv);
        // Pull-to-refresh is disabled; only the handler fills the list.
        answerList_prlv.setMode(PullToRefreshBase.Mode.DISABLED);
        answerList_prlv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.info("answerList_prlv onItemClick position=" + position);
                // The overlay is hidden before the callback runs, so any UI the callback opens
                // finds the overlay already gone.
                hide();
                if(parent != null) {
                    HomeworkAnswer homeworkAnswer = (HomeworkAnswer) parent.getItemAtPosition(position);
                    if(homeworkAnswer != null && callBackListener != null) {
                        // Text wins: a non-empty content is reported even when attachments exist.
                        // Otherwise only the first attachment is checked, and types other than
                        // vedio, image and voice report nothing. The type strings must match
                        // exactly, including the spelling vedio.
                        if(!TextUtils.isEmpty(homeworkAnswer.content)) {
                            callBackListener.listItemClick(homeworkAnswer.content, null);
                        }else if(homeworkAnswer.attachmentObjects.size() > 0) {
                            aquaAttachmentObject aAO = homeworkAnswer.attachmentObjects.get(0);
                            if(aAO != null && !TextUtils.isEmpty(aAO.attachmentType)) {
                                if(aAO.attachmentType.compareTo("vedio") == 0 || aAO.attachmentType.compareTo("image") == 0) {
                                    callBackListener.listItemClick(null, aAO);
                                }else if(aAO.attachmentType.compareTo("voice") == 0) {
                                    callBackListener.listItemClick(null, aAO);
                                }
                            }
                        }
                    }
                }
            }
        });
        // The adapter is created once, over homeworkAnswerData. Later code only changes that list
        // and calls notifyDataSetChanged.
        correctAnswerListAdapter = new CorrectAnswerListAdapter(context, homeworkAnswerData);
        answerList_prlv.setAdapter(correctAnswerListAdapter);
        // The view starts hidden, so the overlay appears only through show.
        hide();
    }

    /**
     * A null homework does nothing. Answers are fetched again only when h differs from the stored
     * homework by equals, or when no rows are cached. For example, show(A) loads, a second show(A)
     * reuses the rows, and show(B) reloads. If A yields no qualifying answers, every show(A)
     * fetches again.
     */
    public void show(Homework h) {
        Log.info("show");
        if (h != null) {
            root_ll.setVisibility(VISIBLE);
            if (!h.equals(homework) || homeworkAnswerData.size() == 0) {
                homework = h;
                // Clearing and notifying before the fetch removes the old rows while the loading
                // indicator shows. The handler appends without clearing, so this step is what
                // keeps rows from being duplicated.
                homeworkAnswerData.clear();
                correctAnswerListAdapter.notifyDataSetChanged();
                InitLibPictureBook.mainInterface.showRotatingLoadingLayout();
                homework.getUserHomeworkAnswer(getUserHomeworkAnswerHandler);
            }
        }
    }

    public void hide() {
        Log.info("hide");
        root_ll.setVisibility(GONE);
    }

    public boolean isShow() {
        return (root_ll.getVisibility() == View.VISIBLE);
    }

    /**
     * Clears the rows but keeps homework. A later show of the same homework therefore finds an
     * empty list and fetches again.
     */
    public void destroy() {
        Log.info("destroy");
        hide();
        homeworkAnswerData.clear();
    }

    /**
     * Built with Handler(Callback), so it is bound to the Looper of the thread that constructs the
     * view. msg.what is only logged; the results are read from homework.list, not from the
     * message.
     */
    private Handler getUserHomeworkAnswerHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            Log.info("getUserHomeworkAnswerHandler msg.what=" + msg.what);
            InitLibPictureBook.mainInterface.hiddenRotatingLoadingLayout();
            // Each list item is cast to PictureFile. Only the first teacher answer of each file is
            // considered, and it is added only if it has text or a first attachment typed vedio,
            // image or voice. Every other case adds nothing.
            if(homework != null && homework.list != null) {
                ArrayList<aquaObject> pfList = homework.list.getList();
                if(pfList != null && pfList.size() > 0) {
                    for(int i = 0; i < pfList.size(); i++) {
                        PictureFile pf = (PictureFile) pfList.get(i);
                        if(pf != null && pf.teacherAnswers.size() > 0) {
                            HomeworkAnswer homeworkAnswer = pf.teacherAnswers.get(0);
                            if(homeworkAnswer != null) {
                                if(!TextUtils.isEmpty(homeworkAnswer.content)) {
                                    homeworkAnswerData.add(homeworkAnswer);
                                }else if(homeworkAnswer.attachmentObjects.size() > 0) {
                                    aquaAttachmentObject aAO = homeworkAnswer.attachmentObjects.get(0);
                                    if(aAO != null && !TextUtils.isEmpty(aAO.attachmentType)) {
                                        if(aAO.attachmentType.compareTo("vedio") == 0) {
                                            homeworkAnswerData.add(homeworkAnswer);
                                        }else if(aAO.attachmentType.compareTo("image") == 0) {
                                            homeworkAnswerData.add(homeworkAnswer);
                                        }else if(aAO.attachmentType.compareTo("voice") == 0) {
                                            homeworkAnswerData.add(homeworkAnswer);
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // Empties the list returned by homework.list.getList() once it has been read.
                    pfList.clear();
                }
            }
            correctAnswerListAdapter.notifyDataSetChanged();
            answerList_prlv.onRefreshComplete();
            // Returning false lets the Handler's own handleMessage run as well, and a plain
            // Handler's handleMessage does nothing.
            return false;
        }
    });
}
