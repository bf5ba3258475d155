/*
 * Renders one exercise for answering. The stem's text and picture go on top, then one
 * ExerciseAnswerGroupView for each answer group that has a non-empty answer type, then an optional
 * submit button. setData rebuilds the group views and resets the focus tracking. Touches on a
 * group's edit view update the previous and current focused edit views and the selected group
 * index, then go to the host's CallBackListener together with that group's keys. getNextMyEditView
 * moves focus inside a math group or into the next group. A global layout listener sets a minimum
 * height on the answer area so the answers and the button fill the scroll view.
 */
package com.syterix.libmyhomework.view;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syterix.libImageCache.ImageCache;
import com.syterix.libmyhomework.R;
import com.syterix.libmyhomework.keyboard.MyKey;
import com.syterix.mycontrol.scrollview.MyScrollView;
import com.syterix.mycontrol.textview.MyEditView;
import com.syterix.mylibaquapaas.assignment.Exercise;
import com.syterix.mylibaquapaas.assignment.ExerciseAnswerGroup;
import com.syterix.mylibbase.fontsize.DisplayUtil;
import com.syterix.mylibbase.fontsize.ViewUtils;
import com.syterix.mylibprintlog.Logger;

import java.util.ArrayList;

public class ExerciseView extends LinearLayout
{
	private static Logger Log = Logger.getLogger(ExerciseView.class);

	private LinearLayout root_ll = null;

	private LinearLayout tiMianRoot_ll = null;
	private TextView tiMianTxt_tv = null;
	private ImageView tiMianPicture_iv = null;
	private MyScrollView answerAndSubmitBt_sv = null;
	private LinearLayout answerRoot_ll = null;
	private TextView submitBt_tv = null;

	private Exercise exercise = null;
	private boolean isEdit = false;
	private boolean isShowSubmitBt = false;

	private MyEditView prevFocusMyEditView = null;
	private MyEditView currFocusMyEditView = null;
	/**
	 * A value of -1 means no group is selected, so getExerciseAnswerGroupView returns null and
	 * getCurrMykeys returns null.
	 */
	private int selectAnswerGropViewIndex = -1;

	public ExerciseView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);

		View view = LayoutInflater.from(context).inflate(R.layout.modm_mhw_exercise_view, this);

		root_ll = (LinearLayout)view.findViewById(R.id.limhw_ev_root_ll);

		tiMianRoot_ll = (LinearLayout)view.findViewById(R.id.limhw_ev_tiMianRoot_ll);
		ViewUtils.setViewLayoutParams(tiMianRoot_ll, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT,
				new float[]{3, 0, 3, 10});
		tiMianTxt_tv = (TextView)view.findViewById(R.id.limhw_ev_tiMianTxt_tv);
		ViewUtils.setViewLayoutParams(tiMianTxt_tv, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT,
				new float[]{21, 43, 21, 43});
		tiMianTxt_tv.setTextSize(DisplayUtil.px2sp((float)36));
		tiMianPicture_iv = (ImageView)view.findViewById(R.id.limhw_ev_tiMianPicture_iv);

		answerAndSubmitBt_sv = (MyScrollView)view.findViewById(R.id.limhw_ev_answerAndSubmitBt_sv);
		answerAndSubmitBt_sv.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				Log.info("answerAndSubmitBt_sv onTouch");
				// Only ACTION_DOWN asks the listener. If the listener returns true, the scroll
				// view's own touch handling does not run for that event. All other actions, or a
				// missing listener, return false.
				if(event.getAction() == MotionEvent.ACTION_DOWN)
				{
					if(callBackListener != null)
					{
						return callBackListener.onTouchNoEditView();
					}
				}
				return false;
			}
		});
		answerRoot_ll = (LinearLayout)view.findViewById(R.id.limhw_ev_answerRoot_ll);
		answerRoot_ll.setPadding((int)DisplayUtil.widthpx2px((float)28), (int)DisplayUtil.heightpx2px((float)28), (int)DisplayUtil.widthpx2px((float)28),
				(int)DisplayUtil.heightpx2px((float)28));

		submitBt_tv = (TextView)view.findViewById(R.id.limhw_ev_submitBt_tv);
		ViewUtils.setViewLayoutParams(submitBt_tv, 260, 77, new float[]{0, 0, 0, 30});
		submitBt_tv.setTextSize(DisplayUtil.px2sp((float)30));
		submitBt_tv.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Log.info("下一题或提交 isEdit=" + isEdit);
				// The listener hears clicks only in edit mode, so a read-only exercise never
				// reports a submit even when the button is visible.
				if(isEdit && callBackListener != null)
				{
					callBackListener.submitBtOnClick(exercise);
				}
			}
		});
	}

	public ExerciseView(Context context)
	{
		this(context, null);
	}

	public ExerciseView(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	/**
	 * 设置习题数据。
	 * @param _exercise 习题。
	 * @param _isEdit 是否可编辑。
	 * */
	public void setData(Exercise _exercise, boolean _isEdit, boolean isShowSubmitBt)
	{
		Log.info("setData _exercise=" + _exercise + "; _isEdit=" + _isEdit + "; isShowSubmitBt=" + this.isShowSubmitBt);
		this.exercise = _exercise;
		this.isEdit = _isEdit;
		this.isShowSubmitBt = isShowSubmitBt;
		// The stem is shown only when theme_type is non-empty. If that holds but both body and
		// picture URL are empty, tiMianRoot_ll keeps whatever visibility it had before.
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
				// The picture is made visible here, and tiMianPictureHandler then shows or hides
				// it once loading reports back.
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

		// Removing the children invalidates the old edit views and child indexes, so the focus
		// state is reset at the same time.
		answerRoot_ll.removeAllViews();
		prevFocusMyEditView = null;
		currFocusMyEditView = null;
		selectAnswerGropViewIndex = -1;
		if((exercise != null) && (exercise.answer_groups.size() > 0))
		{
			ExerciseAnswerGroup group;
			String answer_type;
			for (int i = 0; i < exercise.answer_groups.size(); i++)
			{
				group = exercise.answer_groups.get(i);
				if(group != null)
				{
					answer_type = group.answer_type;
					Log.info("setData answer_type=" + answer_type);
					// Groups with an empty answer type get no view, so child indexes can fall
					// behind group index i.
					if(!TextUtils.isEmpty(answer_type))
					{
						final ExerciseAnswerGroupView groupView = new ExerciseAnswerGroupView(getContext());
						groupView.setData(group, i, isEdit);
						groupView.setCallBackListener(new ExerciseAnswerGroupView.CallBackListener()
						{
							@Override
							public boolean onTouchEditView(MyEditView v, int index)
							{
								Log.info("exerciseAnswerGroupView onTouchEditView isEdit=" + isEdit);
								// When not editable, the method returns true to consume the touch,
								// focus is left unchanged and the host is not called.
								if(isEdit)
								{
									prevFocusMyEditView = currFocusMyEditView;
									currFocusMyEditView = v;
									// The child index is used instead of i because skipped groups
									// shift positions. For example, if group 1 of groups 0–2 has
									// an empty type, group 2 is child 1.
									selectAnswerGropViewIndex = answerRoot_ll.indexOfChild(groupView);
									setEditViewFocusStatus();
									if(callBackListener != null)
									{
										return callBackListener.onTouchEditView(prevFocusMyEditView, currFocusMyEditView, getCurrMykeys());
									}
									return false;
								}
								return true;
							}

							@Override
							public boolean onTouchNoEditView()
							{
								Log.info("exerciseAnswerGroupView onTouchNoEditView");
								if(callBackListener != null)
								{
									return callBackListener.onTouchNoEditView();
								}
								return false;
							}
						});
						answerRoot_ll.addView(groupView);
					}
				}
			}
		}
		// The button needs at least one group view and the flag to be set.
		if((answerRoot_ll.getChildCount() > 0) && (isShowSubmitBt))
		{
			submitBt_tv.setVisibility(View.VISIBLE);
		}
		else
		{
			submitBt_tv.setVisibility(View.GONE);
		}

		// Each call registers a fresh listener, and that listener removes itself after its first
		// measurement with a non-zero height.
		setAnswerRootMinHeight();

		// root_ll is only ever made visible here. With no stem and no button it keeps its earlier
		// state.
		if((submitBt_tv.getVisibility() == View.VISIBLE) || (tiMianRoot_ll.getVisibility() == View.VISIBLE))
		{
			root_ll.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 设置提交按钮背景图片。
	 * @param _drawableId 图片id。
	 * */
	public void setSubmitBtBgRes(int _drawableId)
	{
		submitBt_tv.setBackgroundResource(_drawableId);
	}

	/**
	 * 设置提交按钮显示文本。
	 * @param _str 要显示的文本。
	 * */
	public void setSubmitBtTxt(String _str)
	{
		Log.info("setSubmitBtTxt txt=" + _str);
		submitBt_tv.setText(_str);
	}

	private ExerciseAnswerGroupView getExerciseAnswerGroupView(int _groupViewIndex)
	{
		Log.info("getExerciseAnswerGroupView _groupViewIndex=" + _groupViewIndex);
		// The bounds check turns -1, or an index beyond the current children, into null.
		if((_groupViewIndex >= 0) && (_groupViewIndex < answerRoot_ll.getChildCount()))
		{
			return (ExerciseAnswerGroupView)answerRoot_ll.getChildAt(_groupViewIndex);
		}
		return null;
	}

	/**
	 * 获取当前的输入键盘集合。
	 * @return MyKey 键盘集合。若不存在，则返回null。
	 * */
	public ArrayList<MyKey> getCurrMykeys()
	{
		Log.info("getCurrMykeys selectAnswerGropViewIndex=" + selectAnswerGropViewIndex);
		ExerciseAnswerGroupView groupView = getExerciseAnswerGroupView(selectAnswerGropViewIndex);
		if(groupView != null)
		{
			return groupView.getMyKeys();
		}
		return null;
	}

	/**
	 * 获取前一个获取焦点的EditView。
	 * @return 若存在，则返回对应的EditView对象；否则，返回null。
	 * */
	public MyEditView getPrevFocusMyEditView()
	{
		return prevFocusMyEditView;
	}

	/**
	 * 获取当前获取焦点的EditView。
	 * @return 若存在，则返回对应的EditView对象；否则，返回null。
	 * */
	public MyEditView getCurrFocusMyEditView()
	{
		return currFocusMyEditView;
	}

	/**
	 * 将编辑光标移动到下一个编辑框内。
	 * @return 若存在，则返回对应的EditView对象；否则，返回null。
	 * */
	public MyEditView getNextMyEditView()
	{
		Log.info("getNextMyEditView selectAnswerGropViewIndex=" + selectAnswerGropViewIndex);
		MyEditView nextEditView = null;

		// A group must already have been selected by a touch, because the index stays -1 after
		// setData.
		if((answerRoot_ll.getChildCount() > 0) && (selectAnswerGropViewIndex >= 0))
		{
			ExerciseAnswerGroupView exerciseAnswerGroupView, nextExerciseAnswerGroupView;
			ExerciseAnswerGroupView.Type type, nextType;
			exerciseAnswerGroupView = getExerciseAnswerGroupView(selectAnswerGropViewIndex);
			if(exerciseAnswerGroupView != null)
			{
				type = exerciseAnswerGroupView.getType();
				Log.info("getNextMyEditView currGroupView currType=" + type);
				if(type != null)
				{
					if(type == ExerciseAnswerGroupView.Type.mathView)
					{
						nextEditView = exerciseAnswerGroupView.getNextMyEditViewByMathView();
					}
				}
				if(nextEditView != null)
				{
					prevFocusMyEditView = currFocusMyEditView;
					currFocusMyEditView = nextEditView;
					setEditViewFocusStatus();
				}
				else if((selectAnswerGropViewIndex + 1) < answerRoot_ll.getChildCount())
				{
					nextExerciseAnswerGroupView = getExerciseAnswerGroupView(selectAnswerGropViewIndex + 1);
					if(nextExerciseAnswerGroupView != null)
					{
						nextType = nextExerciseAnswerGroupView.getType();
						Log.info("getNextMyEditView nextGroupView nextType=" + nextType);
						if(nextType != null)
						{
							if(nextType == ExerciseAnswerGroupView.Type.mathView)
							{
								nextEditView = nextExerciseAnswerGroupView.getNextMyEditViewByMathView();
							}
							else if(nextType == ExerciseAnswerGroupView.Type.hintView)
							{
								nextEditView = nextExerciseAnswerGroupView.getMyEditViewByHintView();
							}
							if(nextEditView != null)
							{
								prevFocusMyEditView = currFocusMyEditView;
								currFocusMyEditView = nextEditView;
								// The index advances only when an edit view was actually found in
								// the next group.
								selectAnswerGropViewIndex++;
								setEditViewFocusStatus();
							}
						}
					}
				}
			}
		}
		return nextEditView;
	}

	private void setEditViewFocusStatus()
	{
		Log.info("setEditViewFocusStatus prevFocusMyEditView=" + prevFocusMyEditView + "; currFocusMyEditView=" + currFocusMyEditView);
		// The previous view is cleared before the current one requests focus. If both are the same
		// view, it is cleared first and then focused again.
		if(prevFocusMyEditView != null)
		{
			prevFocusMyEditView.setFocusable(false);
			prevFocusMyEditView.setFocusableInTouchMode(false);
			prevFocusMyEditView.clearFocus();
		}
		if(currFocusMyEditView != null)
		{
			currFocusMyEditView.setFocusable(true);
			currFocusMyEditView.setFocusableInTouchMode(true);
			currFocusMyEditView.requestFocus();
		}
	}

	private void setAnswerRootMinHeight()
	{
		Log.info("setAnswerRootMinHeight");
		answerAndSubmitBt_sv.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
		{
			@SuppressWarnings("deprecation")
			@Override
			public void onGlobalLayout()
			{
				int height = answerAndSubmitBt_sv.getHeight();
				// The height is 0 before the first layout, so the listener stays registered until
				// the scroll view has been measured.
				if(height > 0)
				{
					// removeOnGlobalLayoutListener exists only from API 16, so older releases use
					// the deprecated name.
					if(Build.VERSION.SDK_INT < 16)
					{
						answerAndSubmitBt_sv.getViewTreeObserver().removeGlobalOnLayoutListener(this);
					}
					else
					{
						answerAndSubmitBt_sv.getViewTreeObserver().removeOnGlobalLayoutListener(this);
					}
					int bottomMargin = 0;
					if(submitBt_tv.getLayoutParams() instanceof ViewGroup.MarginLayoutParams)
					{
						bottomMargin = ((ViewGroup.MarginLayoutParams)(submitBt_tv.getLayoutParams())).bottomMargin;
					}
					// For example, a 1000 px scroll view with an 80 px button and a 30 px bottom
					// margin gives a minimum of 890. This keeps the button at the bottom when
					// there are few answers.
					answerRoot_ll.setMinimumHeight(height - (submitBt_tv.getHeight() + bottomMargin));
				}
			}
		});
	}

	/**
	 * The boolean returned by each touch callback becomes the return value of the touch handler
	 * that called it.
	 */
	public interface CallBackListener
	{
		public boolean onTouchEditView(MyEditView _prevFocusMyEditView, MyEditView _currFocusMyEditView, ArrayList<MyKey> _keys);

		public boolean onTouchNoEditView();
		
		public void submitBtOnClick(Exercise _exercise);
	}

	/**
	 * While this is null, touch and submit events are dropped and the touch handlers return false.
	 */
	CallBackListener callBackListener = null;

	public void setCallBackListener(CallBackListener _l)
	{
		callBackListener = _l;
	}

	/**
	 * Handler(Callback) binds to the looper of the thread that constructs the view. A what of 0
	 * shows the picture and any other value hides it. The minimum height is then recomputed
	 * because the layout may have changed.
	 */
	private Handler tiMianPictureHandler = new Handler(new Handler.Callback()
	{
		@Override
		public boolean handleMessage(Message msg)
		{
			Log.info("tiMianPictureHandler msg.what=" + msg.what);
			if(msg.what == 0)
			{
				tiMianPicture_iv.setVisibility(View.VISIBLE);
			}
			else
			{
				tiMianPicture_iv.setVisibility(View.GONE);
			}
			setAnswerRootMinHeight();
			return false;
		}
	});
}
