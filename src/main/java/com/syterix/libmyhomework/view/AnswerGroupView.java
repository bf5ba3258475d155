/*
 * Shows one answer group of an exercise in one of two ways: as a MathView formula for matrix
 * types, or as a hint label with a single MyEditView input. setData picks the layout from the
 * group's answer_type. It resets state, chooses a Type, fills myKeys with that type's key set, and
 * sets visibility, sizes and borders; an unrecognised type hides the whole view. While isEdit is
 * true, touches on the containers and inputs go to the CallBackListener, tagged with
 * groupViewIndex, and typed text is written back into the ExerciseAnswerGroup through
 * setMatrixAnswerValue. Callers then read the type, keys and editors through the getters.
 */
package com.syterix.libmyhomework.view;

import android.content.Context;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syterix.libmyhomework.R;
import com.syterix.libmyhomework.keyboard.MyKey;
import com.syterix.libmyhomework.keyboard.MyKeyboardView;
import com.syterix.libmyhomework.mathview.MathView;
import com.syterix.mycontrol.scrollview.MyHorizontalScrollView;
import com.syterix.mycontrol.textview.MyEditView;
import com.syterix.mylibaquapaas.assignment.ExerciseAnswerGroup;
import com.syterix.mylibaquapaas.assignment.MyExerciseAnswer;
import com.syterix.mylibbase.fontsize.DisplayUtil;
import com.syterix.mylibbase.fontsize.ViewUtils;
import com.syterix.mylibprintlog.Logger;

import java.util.ArrayList;

/**
 * 习题答案组 View
 */
public class AnswerGroupView extends FrameLayout {
    private static Logger Log = Logger.getLogger(AnswerGroupView.class);

    private FrameLayout root_fl = null;//根节点
    private LinearLayout mvRoot_ll = null;//MathView 根节点
    private TextView mvHint_tv = null;//MathView 提示文字显示
    private FrameLayout mathViewRoot_fl =null;//MathView 背景
    private MathView mathView_mv = null;//MathView 显示公式
    private LinearLayout hint_ll = null;//提示 根节点
    private TextView hint_tv = null;//提示 文字显示
    private MyEditView hint_mev = null;//提示 输入框

    /**
     * Group definition for the current answer: it supplies hint and choices_defines and receives
     * typed values through setMatrixAnswerValue; null disables write-back and hides the view.
     */
    private ExerciseAnswerGroup exerciseAnswerGroup = null;
    /**
     * Stored answer for the group: answer_type picks the layout, while value, matrix_answer and
     * whether_right fill the read-only display.
     */
    private MyExerciseAnswer.AnswerGroup answerGroup = null;
    /**
     * Key set for the current answer type, cleared and refilled on every setData; getMyKeys
     * returns this same list object, so a caller holding it sees the next setData's contents.
     */
    private ArrayList<MyKey> myKeys = new ArrayList<>();
    /**
     * Stays null until setData recognises an answer type; while null the root is hidden and the
     * editor getters return null.
     */
    private Type type = null;
    /**
     * Index handed back to the listener so it can tell which group was touched; only assigned when
     * an answer type is recognised, so an unrecognised setData keeps the previous value.
     */
    private int groupViewIndex = -1;
    /**
     * Gates every listener callback and every write-back of text; false means the view only
     * displays the stored answer.
     */
    private boolean isEdit = false;
    /**
     * Filters the input had after inflation, restored at the start of each setData so the
     * one-character limit set for choices does not carry over when the view is reused for another
     * type.
     */
    private InputFilter[] defaultHintFilters = null;

    /**
     * May stay null; every call site checks it before use, so touches are simply not consumed
     * without a listener.
     */
    CallBackListener callBackListener = null;

    /**
     * Horizontal scroller around the formula; setData enables scrolling only in edit mode.
     */
    private MyHorizontalScrollView mathView_hsv;

    public AnswerGroupView(Context context) {
        this(context, null);
    }

    public AnswerGroupView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Inflates the layout into this view, looks up the children, applies scaled sizes and attaches
     * the touch and text listeners. defaultHintFilters must be captured here, before setData ever
     * replaces the input's filters.
     */
    public AnswerGroupView(Context _context, AttributeSet attrs, int defStyleAttr) {
        super(_context, attrs, defStyleAttr);

        final View root = LayoutInflater.from(_context).inflate(R.layout.modm_mhw_answer_group_view, this);

        root_fl = root.findViewById(R.id.limhw_meagv_root_fl);
        // Background touch: only ACTION_DOWN in edit mode is offered to the listener, and its
        // return value decides whether the event is consumed; every other case returns false and
        // lets the event pass on.
        root_fl.setOnTouchListener(new OnTouchListener() {
            @Override

            public boolean onTouch(View v, MotionEvent event) {
                boolean res = false;
                Log.info("root_fl onTouch isEdit=" + isEdit);
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (isEdit) {
                        if (callBackListener != null) {
                            res = callBackListener.onTouchNoEditView();
                        }
                    }
                }
                return res;
            }
        });

        mvRoot_ll = root.findViewById(R.id.limhw_meagv_mvRoot_ll);
        // Bottom padding scaled from 20 design pixels through DisplayUtil, keeping space below the
        // formula area.
        mvRoot_ll.setPadding(0, 0, 0, (int) DisplayUtil.heightpx2px(20));
        mvRoot_ll.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean res = false;
                Log.info("mvRoot_ll onTouch isEdit=" + isEdit);
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (isEdit) {
                        if (callBackListener != null) {
                            res = callBackListener.onTouchNoEditView();
                        }
                    }
                }
                return res;
            }
        });
        mvHint_tv = (TextView) root.findViewById(R.id.limhw_meagv_mvHint_tv);
        ViewUtils.setViewLayoutParams(mvHint_tv, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, new float[]{0, 0, 0, 15});
        mvHint_tv.setTextSize(DisplayUtil.px2sp(36));
        mathView_hsv = (MyHorizontalScrollView) root.findViewById(R.id.limhw_meagv_mathView_hsv);
        // Same rule as the background: in edit mode a press on the scroller asks the listener,
        // otherwise the event is not consumed.
        mathView_hsv.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean res = false;
                Log.info("mathView_hsv onTouch");
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (isEdit) {
                        if (callBackListener != null) {
                            res = callBackListener.onTouchNoEditView();
                        }
                    }
                }
                return res;
            }
        });
        mathViewRoot_fl = root.findViewById(R.id.limhw_meagv_mathViewRoot_mv);
        mathView_mv = (MathView) root.findViewById(R.id.limhw_meagv_mathView_mv);
        // Stops the formula's editors from raising the system soft keyboard.
        mathView_mv.setDisableShowSoftInput(true);
        mathView_mv.setCallBack(new MathView.CallBack() {
            @Override
            public boolean onTouchEditView(MyEditView _myEditView) {
                boolean res = false;
                Log.info("mathView_mv onTouchEditView editView=" + _myEditView + "; isEdit=" + isEdit);
                if (isEdit) {
                    if (callBackListener != null) {
                        res = callBackListener.onTouchEditView(_myEditView, groupViewIndex);
                    }
                }
                return res;
            }

            @Override
            public void afterTextChanged(MyEditView _view) {
                Log.info("mathView_mv afterTextChanged editView=" + _view + "; isEdit=" + isEdit);
                if (isEdit) {
                    if (exerciseAnswerGroup != null) {
                        exerciseAnswerGroup.setMatrixAnswerValue(mathView_mv.getData());
                    }
                }
            }
        });

        hint_ll = (LinearLayout) root.findViewById(R.id.limhw_meagv_hint_ll);
        ViewUtils.setViewLayoutParams(hint_ll, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, new float[]{0.0f, 0.0f, 0.0f, 53.0f});
        hint_tv = (TextView) root.findViewById(R.id.limhw_meagv_hint_tv);
        hint_tv.setTextSize(DisplayUtil.px2sp(36));
        hint_mev = (MyEditView) root.findViewById(R.id.limhw_meagv_hint_mev);
        ViewUtils.setViewLayoutParams(hint_mev, LayoutParams.MATCH_PARENT, 45, new float[]{19});
        hint_mev.setPadding((int) DisplayUtil.widthpx2px(10), (int) DisplayUtil.heightpx2px(3), (int) DisplayUtil.widthpx2px(10), (int) DisplayUtil.heightpx2px(3));
        hint_mev.setTextSize(DisplayUtil.px2sp(34));
        defaultHintFilters = hint_mev.getFilters();
        hint_mev.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean res = false;
                Log.info("hint_mev onTouch isEdit=" + isEdit);
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (isEdit) {
                        if (callBackListener != null) {
                            res = callBackListener.onTouchEditView(hint_mev, groupViewIndex);
                        }
                    } else {
                        res = true;
                    }
                }
                return res;
            }
        });
        hint_mev.setCallBackListener(new MyEditView.CallBackListener() {
            // Writes the plain input text back through the same setMatrixAnswerValue used for
            // formulas; only in edit mode and only when a group is set.
            public void afterTextChanged(MyEditView _myEditView) {
                Log.info("hint_mev afterTextChanged _myEditView=" + _myEditView + "; isEdit=" + isEdit);
                if (isEdit) {
                    if (exerciseAnswerGroup != null && _myEditView != null) {
                        exerciseAnswerGroup.setMatrixAnswerValue(_myEditView.getText().toString());
                    }
                }
            }
        });
    }

    /**
     * Rebinds the view to a new group. It resets keys, type and filters, then branches on
     * answer_type. For example, "choices" with defines A and B gives two character keys,
     * Type.hintView and a one-character input. If every define is null, no keys are added, type
     * stays null and the view is hidden. _isShowErrorTips only affects a wrong answer outside edit
     * mode.
     */
    public void setData(ExerciseAnswerGroup _exerciseAnswerGroup, MyExerciseAnswer.AnswerGroup _answerGroup, int _groupViewIndex, boolean _isEdit, boolean _isShowErrorTips) {
        Log.info("setData _exerciseAnswerGroup=" + _exerciseAnswerGroup + "; _answerGroup=" + _answerGroup + "; _groupViewIndex=" + _groupViewIndex + "; _isEdit=" + _isEdit + "; _isShowErrorTips=" + _isShowErrorTips);
        exerciseAnswerGroup = _exerciseAnswerGroup;
        answerGroup = _answerGroup;
        isEdit = _isEdit;
        // Resetting first lets a reused view never keep keys or a type from its previous group.
        myKeys.clear();
        type = null;
        hint_mev.setFilters(defaultHintFilters);
        if (!isEdit) {
            mathView_hsv.setCanScroll(false);
        } else {
            mathView_hsv.setCanScroll(true);
        }
        // If either argument is null, type stays null and the final check hides the view.
        if (answerGroup != null && exerciseAnswerGroup != null) {
            String answer_type = answerGroup.answer_type;
            Log.info("setData answer_type=" + answer_type);
            if (!TextUtils.isEmpty(answer_type)) {
                // Both matrix variants share the formula layout and the number key set.
                if (answer_type.contentEquals("matrix") || answer_type.contentEquals("matrix_null")) {
                    type = Type.mathView;
                    groupViewIndex = _groupViewIndex;
                    myKeys.addAll(MyKeyboardView.numberKeyData);
                    root_fl.setVisibility(View.VISIBLE);
                    mvRoot_ll.setVisibility(View.VISIBLE);
                    hint_ll.setVisibility(View.GONE);

                    Log.info("setData isEdit=" + isEdit + "; answerGroup.whether_right=" + answerGroup.whether_right);
                    // A red border appears only when not editing, the answer is wrong and error
                    // tips are requested; every other case clears the background.
                    if (isEdit) {
                        mathViewRoot_fl.setBackgroundResource(0);
                    } else if (answerGroup.whether_right) {
                        mathViewRoot_fl.setBackgroundResource(0);
                    } else {
                        if (_isShowErrorTips) {
                            mathViewRoot_fl.setBackgroundResource(R.drawable.limhw_ehp_no_edit_red_border_bg);
                        } else {
                            mathViewRoot_fl.setBackgroundResource(0);
                        }
                    }
                    mvHint_tv.setText(exerciseAnswerGroup.hint);
                    mathView_mv.setData(answerGroup.matrix_answer, isEdit, false);
                } else if (answer_type.contentEquals("choices")) {
                    // Each non-null choice becomes one character key labelled with its
                    // project_text; the layout is set up only when at least one key results.
                    if (exerciseAnswerGroup.choices_defines.size() > 0) {
                        for (int i = 0; i < exerciseAnswerGroup.choices_defines.size(); i++) {
                            ExerciseAnswerGroup.ChoicesDefine choicesDefine = exerciseAnswerGroup.choices_defines.get(i);
                            if (choicesDefine != null) {
                                Log.info("setData choicesDefine.project_text=" + choicesDefine.project_text);
                                myKeys.add(new MyKey(MyKey.Type.character, choicesDefine.project_text));
                            }
                        }
                        if (myKeys.size() > 0) {
                            type = Type.hintView;
                            groupViewIndex = _groupViewIndex;
                            mvRoot_ll.setVisibility(View.GONE);
                            root_fl.setVisibility(View.VISIBLE);
                            hint_ll.setVisibility(View.VISIBLE);
                            hint_ll.setOrientation(LinearLayout.HORIZONTAL);
                            ViewUtils.setViewLayoutParams(hint_mev, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, new float[]{19});
                            hint_mev.setDisableShowSoftInput(true);
                            // Choices take one character, matching one key press per answer.
                            InputFilter[] filters = {new InputFilter.LengthFilter(1)};
                            hint_mev.setFilters(filters);
                            // Minimum input widths are scaled from design pixels: 45 for choices,
                            // 121 for natural, 214 for equation, text and equality.
                            hint_mev.setMinimumWidth((int) DisplayUtil.widthpx2px(45));
                        }
                    }
                } else if (answer_type.contentEquals("natural")) {
                    type = Type.hintView;
                    groupViewIndex = _groupViewIndex;
                    myKeys.addAll(MyKeyboardView.numberKeyData);
                    mvRoot_ll.setVisibility(View.GONE);
                    root_fl.setVisibility(View.VISIBLE);
                    hint_ll.setVisibility(View.VISIBLE);
                    hint_ll.setOrientation(LinearLayout.HORIZONTAL);
                    ViewUtils.setViewLayoutParams(hint_mev, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, new float[]{19});
                    hint_mev.setDisableShowSoftInput(true);
                    hint_mev.setMinimumWidth((int) DisplayUtil.widthpx2px(121));
                } else if (answer_type.contentEquals("equation")) {
                    type = Type.hintView;
                    groupViewIndex = _groupViewIndex;
                    myKeys.addAll(MyKeyboardView.formulafKeyData);
                    mvRoot_ll.setVisibility(View.GONE);
                    root_fl.setVisibility(View.VISIBLE);
                    hint_ll.setVisibility(View.VISIBLE);
                    hint_ll.setOrientation(LinearLayout.HORIZONTAL);
                    ViewUtils.setViewLayoutParams(hint_mev, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, new float[]{19});
                    hint_mev.setDisableShowSoftInput(true);
                    hint_mev.setMinimumWidth((int) DisplayUtil.widthpx2px(214));
                } else if (answer_type.contentEquals("text")) {
                    type = Type.hintView;
                    groupViewIndex = _groupViewIndex;
                    mvRoot_ll.setVisibility(View.GONE);
                    root_fl.setVisibility(View.VISIBLE);
                    hint_ll.setVisibility(View.VISIBLE);
                    hint_ll.setOrientation(LinearLayout.HORIZONTAL);
                    ViewUtils.setViewLayoutParams(hint_mev, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, new float[]{19});
                    hint_mev.setDisableShowSoftInput(false);
                    hint_mev.setMinimumWidth((int) DisplayUtil.widthpx2px(214));
                }
                else if (answer_type.contentEquals("equality")) {
                    type = Type.hintView;
                    groupViewIndex = _groupViewIndex;
                    myKeys.addAll(MyKeyboardView.equalityKeyData);
                    mvRoot_ll.setVisibility(View.GONE);
                    root_fl.setVisibility(View.VISIBLE);
                    hint_ll.setVisibility(View.VISIBLE);
                    hint_ll.setOrientation(LinearLayout.VERTICAL);//等式键盘这里竖向布局
                    ViewUtils.setViewLayoutParams(hint_mev, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, new float[]{0});//等式键盘这里不需要边距
                    hint_mev.setDisableShowSoftInput(true);
                    hint_mev.setMinimumWidth((int) DisplayUtil.widthpx2px(214));
                }
                if (type != null) {
                    if (type == Type.hintView) {
                        Log.info("setData isEdit=" + isEdit + "; answerGroup.whether_right=" + answerGroup.whether_right);
                        // The input is enabled only in edit mode; together with the touch handler
                        // this keeps the review display read-only.
                        hint_mev.setEnabled(isEdit);
                        hint_tv.setText(exerciseAnswerGroup.hint);
                        // In edit mode the input starts empty; otherwise it shows the stored
                        // value, with a red border only for a wrong answer when tips are
                        // requested.
                        if (isEdit) {
                            hint_mev.setText(null);
                            hint_mev.setBackgroundResource(R.drawable.limhw_ehp_edit_border_bg);
                        } else {
                            hint_mev.setText(answerGroup.value);
                            if (answerGroup.whether_right) {
                                hint_mev.setBackgroundResource(R.drawable.limhw_ehp_no_edit_border_bg);
                            } else {
                                if (_isShowErrorTips) {
                                    hint_mev.setBackgroundResource(R.drawable.limhw_ehp_no_edit_red_border_bg);
                                } else {
                                    hint_mev.setBackgroundResource(R.drawable.limhw_ehp_no_edit_border_bg);
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached with null type for null arguments, an empty answer_type, an unrecognised type,
        // or choices without keys.
        if (type == null) {
            root_fl.setVisibility(View.GONE);
        }
    }

    /**
     * Returns the typed text only for the hint layout; null for the formula layout or before any
     * recognised setData.
     */
    public String getHintEditViewTxt() {
        String result = null;
        if (type != null && type == Type.hintView) {
            result = hint_mev.getText().toString();
        }
        return result;
    }

    /**
     * Delegates to MathView's getNextEditView for the formula layout; null for the hint layout or
     * while type is null.
     */
    public MyEditView getNextMyEditViewByMathView() {
        MyEditView result = null;
        Log.info("getNextMyEditViewByMathView");
        if (type != null && type == Type.mathView) {
            result = mathView_mv.getNextEditView();
        }
        return result;
    }

    /**
     * Exposes the single input only when the hint layout is active, so callers can tell which
     * layout owns editing.
     */
    public MyEditView getMyEditViewByHintView() {
        MyEditView result = null;
        if (type != null && type == Type.hintView) {
            result = hint_mev;
        }
        return result;
    }

    public Type getType() {
        return type;
    }

    /**
     * Returns the live list, not a copy.
     */
    public ArrayList<MyKey> getMyKeys() {
        return myKeys;
    }

    public void setCallBackListener(CallBackListener _callBackListener) {
        callBackListener = _callBackListener;
    }

    /**
     * Receives touches only in edit mode. onTouchEditView gets the touched input and this view's
     * group index, and its result becomes the handler's result; onTouchNoEditView covers presses
     * on non-input areas.
     */
    public interface CallBackListener {
        boolean onTouchEditView(MyEditView _myEditView, int _groupViewIndex);

        boolean onTouchNoEditView();
    }

    /**
     * mathView marks the matrix formula layout; hintView marks the hint label with one input.
     */
    public enum Type {
        mathView,
        hintView,
    }
}
