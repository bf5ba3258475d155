/*
 * Shows a student's last answer to an exercise, read-only. The stem text and picture are laid out
 * as in ExerciseView. setData starts an asynchronous fetch through
 * MyExerciseStatus.getMyLastExerciseAnswer and shows a progress bar. The reply handler hides the
 * bar and builds one AnswerGroupView for each pair of exercise group and answer group. When
 * requested, it also shows the answer's match_wrong_point text.
 */
package com.syterix.libmyhomework.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.syterix.libImageCache.ImageCache;
import com.syterix.libmyhomework.R;
import com.syterix.mycontrol.scrollview.MyScrollView;
import com.syterix.mycontrol.textview.MyEditView;
import com.syterix.mylibaquapaas.assignment.Exercise;
import com.syterix.mylibaquapaas.assignment.ExerciseAnswerGroup;
import com.syterix.mylibaquapaas.assignment.MyExerciseAnswer;
import com.syterix.mylibaquapaas.assignment.MyExerciseStatus;
import com.syterix.mylibbase.fontsize.DisplayUtil;
import com.syterix.mylibbase.fontsize.ViewUtils;
import com.syterix.mylibprintlog.Logger;

public class MyExerciseAnswerView extends FrameLayout
{
	private static Logger Log = Logger.getLogger(MyExerciseAnswerView.class);

	private FrameLayout root_fl = null;
	private LinearLayout root_ll = null;

	private ProgressBar progressBar_pb = null;

	private LinearLayout tiMianRoot_ll = null;
	private TextView tiMianTxt_tv = null;
	private ImageView tiMianPicture_iv = null;
	private View tiMianBottom_v = null;
	private LinearLayout answerRoot_ll = null;
	private LinearLayout wppRoot_ll = null;
	private TextView wppContent_tv = null;

	private MyExerciseStatus myExerciseStatus = null;
	private Exercise exercise = null;
	/**
	 * This is stored only when setData receives a non-null status.
	 */
	private boolean isShowErrorTips = false;

	public MyExerciseAnswerView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);

		View view = LayoutInflater.from(context).inflate(R.layout.modm_mhw_my_exercise_answer_view, this);

		root_fl = (FrameLayout)view.findViewById(R.id.limhw_meav_root_fl);

		root_ll = (LinearLayout)view.findViewById(R.id.limhw_meav_root_ll);

		progressBar_pb = (ProgressBar)view.findViewById(R.id.limhw_meav_progressBar_pb);

		tiMianRoot_ll = (LinearLayout)view.findViewById(R.id.limhw_meav_tiMianRoot_ll);
		ViewUtils.setViewLayoutParams(tiMianRoot_ll, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT,
				new float[]{3, 0, 3});
		tiMianTxt_tv = (TextView)view.findViewById(R.id.limhw_meav_tiMianTxt_tv);
		ViewUtils.setViewLayoutParams(tiMianTxt_tv, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT,
				new float[]{21, 30, 21});
		tiMianTxt_tv.setTextSize(DisplayUtil.px2sp((float)30));
		tiMianPicture_iv = (ImageView)view.findViewById(R.id.limhw_meav_tiMianPicture_iv);
		tiMianBottom_v = view.findViewById(R.id.limhw_meav_tiMianBottom_v);
		ViewUtils.setViewLayoutParams(tiMianBottom_v, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT,
				new float[]{21, 0, 21});

		MyScrollView scrollView = (MyScrollView)view.findViewById(R.id.limhw_meav_answerAndSubmitBt_sv);
		// The listener only logs and returns false, so the scroll view handles every touch
		// normally.
		scrollView.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1)
			{
				Log.info("MyScrollView onTouch");
				return false;
			}
		});

		answerRoot_ll = (LinearLayout)view.findViewById(R.id.limhw_meav_answerRoot_ll);
		answerRoot_ll.setPadding((int)DisplayUtil.widthpx2px((float)28), (int)DisplayUtil.heightpx2px((float)28),
				(int)DisplayUtil.widthpx2px((float)28), (int)DisplayUtil.heightpx2px((float)28));
		wppRoot_ll = (LinearLayout)view.findViewById(R.id.limhw_meav_wppRoot_ll);
		wppContent_tv = (TextView)view.findViewById(R.id.limhw_meav_wppContent_tv);

		// autoFit runs over the whole inflated tree after the individual layout parameters above
		// have been set.
		ViewUtils.autoFit(view);
	}

	public MyExerciseAnswerView(Context context)
	{
		this(context, null);
	}

	public MyExerciseAnswerView(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	/**
	 * 设置MyExerciseStatus数据。
	 */
	public void setData(MyExerciseStatus _myExerciseStatus, boolean _isShowErrorTips)
	{
		Log.info("setData _myExerciseStatus=" + _myExerciseStatus + "; _isShowErrorTips=" + _isShowErrorTips);
		myExerciseStatus = _myExerciseStatus;
		// A null status leaves every child view in its previous state.
		if(myExerciseStatus != null)
		{
			root_fl.setVisibility(View.VISIBLE);
			exercise = myExerciseStatus.exercise;
			isShowErrorTips = _isShowErrorTips;
			if((exercise != null) && (!TextUtils.isEmpty(exercise.theme_type)))
			{
				Log.info("setData theme_type=" + exercise.theme_type);
				if(!TextUtils.isEmpty(exercise.theme_body))
				{
					tiMianRoot_ll.setVisibility(View.VISIBLE);
					tiMianTxt_tv.setVisibility(View.VISIBLE);
					tiMianTxt_tv.setText(exercise.theme_body);
				}
				else
				{
					tiMianTxt_tv.setVisibility(View.GONE);
				}

				if(!TextUtils.isEmpty(exercise.theme_picture_url))
				{
					tiMianRoot_ll.setVisibility(View.VISIBLE);
					tiMianPicture_iv.setVisibility(View.VISIBLE);
					ImageCache.displayImage(exercise.theme_picture_url, tiMianPicture_iv, 0, tiMianPictureHandler);
				}
				else
				{
					tiMianPicture_iv.setVisibility(View.GONE);
				}
			}
			else
			{
				tiMianRoot_ll.setVisibility(View.GONE);
			}

			// The progress bar stays visible until the reply handler runs, and that handler hides
			// it whatever the message code is.
			progressBar_pb.setVisibility(View.VISIBLE);
			// The result comes back as a message, and the handler then reads myLastAnswer from
			// this same status object.
			myExerciseStatus.getMyLastExerciseAnswer(getMyLastExerciseAnswerHandler);
		}
	}

	private Handler getMyLastExerciseAnswerHandler = new Handler(new Handler.Callback()
	{
		@Override
		public boolean handleMessage(Message arg0)
		{
			Log.info("getMyLastExerciseAnswerHandler msg.what=" + arg0.what);
			progressBar_pb.setVisibility(View.GONE);
			// Old answers and the tip are cleared first, so a repeated setData or a failed fetch
			// shows no stale content.
			answerRoot_ll.removeAllViews();
			wppRoot_ll.setVisibility(View.GONE);
			if(arg0.what == 0)
			{
				if(myExerciseStatus != null && exercise != null)
				{
					// Both lists must be non-empty, and the answer list must be at least as long
					// as the exercise's groups so that get(i) stays in range. For example, 3
					// groups with 2 answers builds nothing, while 2 groups with 3 answers builds 2
					// views.
					if((myExerciseStatus.myLastAnswer != null) && (myExerciseStatus.myLastAnswer.answer_group_list.size() > 0)
							&& (exercise.answer_groups.size() > 0) && (exercise.answer_groups.size() <= myExerciseStatus.myLastAnswer.answer_group_list.size()))
					{
						MyExerciseAnswer.AnswerGroup myAnswerGroup = null;
						ExerciseAnswerGroup group;
						String answer_type;
						// the answer list may be longer than the exercise's groups
						for(int i = 0; i < exercise.answer_groups.size(); i++)
						{
							group = exercise.answer_groups.get(i);
							myAnswerGroup = myExerciseStatus.myLastAnswer.answer_group_list.get(i);
							if(myAnswerGroup != null && group != null)
							{
								// The view type comes from the student's answer group, not from
								// the exercise group.
								answer_type = myAnswerGroup.answer_type;
								Log.info("setData answer_type=" + answer_type);
								if(!TextUtils.isEmpty(answer_type))
								{
									AnswerGroupView answerGroupView = new AnswerGroupView(getContext());
									answerGroupView.setData(group, myAnswerGroup, i, false, isShowErrorTips);
									answerGroupView.setCallBackListener(new AnswerGroupView.CallBackListener()
									{
										@Override
										public boolean onTouchEditView(MyEditView v, int index)
										{
											// Both callbacks return true, so touches on the
											// read-only answers are consumed and nothing takes
											// focus.
											return true;
										}

										@Override
										public boolean onTouchNoEditView()
										{
											return true;
										}
									});
									answerRoot_ll.addView(answerGroupView);
								}
							}
						}
					}
					// The tip does not depend on the group check above. It appears whenever tips
					// are enabled and the last answer has non-empty wrong-point text.
					if(isShowErrorTips && myExerciseStatus.myLastAnswer != null && !TextUtils.isEmpty(myExerciseStatus.myLastAnswer.match_wrong_point))
					{
						wppRoot_ll.setVisibility(View.VISIBLE);
						wppContent_tv.setText(myExerciseStatus.myLastAnswer.match_wrong_point);
					}
				}
			}
			// The root is shown for every reply code. On failure it holds only the stem and an
			// empty answer area.
			root_ll.setVisibility(View.VISIBLE);
			return false;
		}
	});

	private Handler tiMianPictureHandler = new Handler(new Handler.Callback()
	{
		@Override
		public boolean handleMessage(Message arg0)
		{
			Log.info("tiMianPictureHandler msg.what=" + arg0.what);
			// A what of 0 shows the picture and any other value hides it. Unlike ExerciseView, no
			// height is recomputed here.
			if(arg0.what == 0)
			{
				tiMianPicture_iv.setVisibility(View.VISIBLE);
			}
			else
			{
				tiMianPicture_iv.setVisibility(View.GONE);
			}
			return false;
		}
	});
}
