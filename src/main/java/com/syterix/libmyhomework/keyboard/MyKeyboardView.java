/*
 * Builds an on-screen keyboard that types into whichever EditText it is bound to. show turns a
 * MyKey list into a grid of key views, binds and focuses the target field, then shifts a
 * separately supplied root view upward so the field stays above the keys. hide undoes that shift.
 * Character keys edit the bound field's text at the cursor, the delete key removes the character
 * before the cursor, and the next key is handed to a CallBackListener. No shifting happens unless
 * setRootView has been called before show, because moveToRootView does nothing while rootView is
 * null.
 */
package com.syterix.libmyhomework.keyboard;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syterix.libmyhomework.R;
import com.syterix.mylibbase.fontsize.DisplayUtil;
import com.syterix.mylibprintlog.Logger;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class MyKeyboardView extends FrameLayout {
    private static Logger Log = Logger.getLogger(MyKeyboardView.class);
    /**
     * Preset key set for show. Character keys fill the grid row by row in list order, and the
     * delete and next keys go to a separate column where their labels are only displayed, never
     * inserted. With 10 character keys plus function keys, the grid is 6 columns by 2 rows, which
     * leaves two blank cells.
     */
    public static final ArrayList<MyKey> numberKeyData = new ArrayList<MyKey>() {
        {
            add(new MyKey(MyKey.Type.character, "1"));
            add(new MyKey(MyKey.Type.character, "2"));
            add(new MyKey(MyKey.Type.character, "3"));
            add(new MyKey(MyKey.Type.character, "4"));
            add(new MyKey(MyKey.Type.character, "5"));
            add(new MyKey(MyKey.Type.character, "6"));
            add(new MyKey(MyKey.Type.character, "7"));
            add(new MyKey(MyKey.Type.character, "8"));
            add(new MyKey(MyKey.Type.character, "9"));
            add(new MyKey(MyKey.Type.character, "0"));

            add(new MyKey(MyKey.Type.deleteButton, "删除"));
            add(new MyKey(MyKey.Type.nextButton, "下一空"));
        }
    };

    /**
     * 16 character keys with function keys give 6 columns and 3 rows, so the last row holds four
     * keys and two blank cells.
     */
    public static final ArrayList<MyKey> formulafKeyData = new ArrayList<MyKey>() {
        {
            add(new MyKey(MyKey.Type.character, "1"));
            add(new MyKey(MyKey.Type.character, "2"));
            add(new MyKey(MyKey.Type.character, "3"));
            add(new MyKey(MyKey.Type.character, "4"));
            add(new MyKey(MyKey.Type.character, "5"));
            add(new MyKey(MyKey.Type.character, "6"));
            add(new MyKey(MyKey.Type.character, "7"));
            add(new MyKey(MyKey.Type.character, "8"));
            add(new MyKey(MyKey.Type.character, "9"));
            add(new MyKey(MyKey.Type.character, "0"));

            add(new MyKey(MyKey.Type.character, "+"));
            add(new MyKey(MyKey.Type.character, "-"));
            add(new MyKey(MyKey.Type.character, "×"));
            add(new MyKey(MyKey.Type.character, "÷"));
            add(new MyKey(MyKey.Type.character, "("));
            add(new MyKey(MyKey.Type.character, ")"));

            add(new MyKey(MyKey.Type.deleteButton, "删除"));
            add(new MyKey(MyKey.Type.nextButton, "下一空"));
        }
    };

    /**
     * 17 character keys give 6 columns and 3 rows, with one blank cell at the end.
     */
    public static final ArrayList<MyKey> equalityKeyData = new ArrayList<MyKey>() {
        {
            add(new MyKey(MyKey.Type.character, "1"));
            add(new MyKey(MyKey.Type.character, "2"));
            add(new MyKey(MyKey.Type.character, "3"));
            add(new MyKey(MyKey.Type.character, "4"));
            add(new MyKey(MyKey.Type.character, "5"));
            add(new MyKey(MyKey.Type.character, "6"));
            add(new MyKey(MyKey.Type.character, "7"));
            add(new MyKey(MyKey.Type.character, "8"));
            add(new MyKey(MyKey.Type.character, "9"));
            add(new MyKey(MyKey.Type.character, "0"));

            add(new MyKey(MyKey.Type.character, "+"));
            add(new MyKey(MyKey.Type.character, "-"));
            add(new MyKey(MyKey.Type.character, "×"));
            add(new MyKey(MyKey.Type.character, "÷"));
            add(new MyKey(MyKey.Type.character, "("));
            add(new MyKey(MyKey.Type.character, ")"));
            add(new MyKey(MyKey.Type.character, "="));

            add(new MyKey(MyKey.Type.deleteButton, "删除"));
            add(new MyKey(MyKey.Type.nextButton, "下一空"));
        }
    };

    /**
     * Has no function keys, so its 3 keys form one row, and the middle key's weight of 3 makes the
     * widths 1:3:1.
     */
    public static final ArrayList<MyKey> symbolKeyData = new ArrayList<MyKey>() {
        {
            add(new MyKey(MyKey.Type.character, "<"));
            add(new MyKey(MyKey.Type.character, "="));
            add(new MyKey(MyKey.Type.character, ">"));
        }
    };

    /**
     * Has no function keys and fewer than 4 keys, so its keys form a single row of two.
     */
    public static final ArrayList<MyKey> booleanKeyData = new ArrayList<MyKey>() {
        {
            add(new MyKey(MyKey.Type.character, "非"));
            add(new MyKey(MyKey.Type.character, "是"));
        }
    };

    /**
     * With 4 keys and no function keys, it falls in the 4-to-16 branch, giving 2 columns by 2
     * rows.
     */
    public static final ArrayList<MyKey> letterKeyData = new ArrayList<MyKey>() {
        {
            add(new MyKey(MyKey.Type.character, "A"));
            add(new MyKey(MyKey.Type.character, "B"));
            add(new MyKey(MyKey.Type.character, "C"));
            add(new MyKey(MyKey.Type.character, "D"));
        }
    };

    /**
     * The field that keys type into; while bound, it is made focusable and given focus.
     */
    private EditText editText;
    private FrameLayout root_fl;
    private LinearLayout keys_ll;

    /**
     * The view whose Y translation moveToRootView adjusts; when it is null, no shift is applied.
     */
    private View rootView;

    /**
     * Last height of keys_ll read by moveToRootView; it stays 0 until the panel has been laid out.
     */
    private int childViewHeight = 0;

    /**
     * Copy of the key list currently rendered, which show compares against the incoming list to
     * decide whether to rebuild.
     */
    public ArrayList<MyKey> myKeyData = new ArrayList<>();

    public MyKeyboardView(Context context) {
        this(context, null);
    }

    public MyKeyboardView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MyKeyboardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        LayoutInflater mLayoutInflater = LayoutInflater.from(context);
        // Passing this as the parent attaches the inflated layout directly under this FrameLayout.
        View view = mLayoutInflater.inflate(R.layout.modm_mhw_mykeyboard_view, this);

        root_fl = (FrameLayout) view.findViewById(R.id.mkbv_root_fl);
        keys_ll = (LinearLayout) view.findViewById(R.id.mkbv_keys_ll);

        keys_ll.setPadding(0, (int) DisplayUtil.heightpx2px(30), 0, (int) DisplayUtil.heightpx2px(30));

        // Returning true consumes touches on blank parts of the panel so they do not fall through
        // to views beneath; key views with their own click listeners still get their taps first.
        keys_ll.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
    }

    public void setRootView(View rootView) {
        this.rootView = rootView;
    }

    /**
     * Order matters: the panel is made visible, rebuilt only if the key set changed, bound to the
     * field, and then the shift is computed from the current panel height.
     */
    public void show(ArrayList<MyKey> myKeyData, EditText editText) {
        if (isShow() == false) {
            root_fl.setVisibility(View.VISIBLE);
        }
        // MyKey does not override equals, so the lists match only when they hold the same MyKey
        // objects in the same order; showing the same preset list twice skips the rebuild.
        if (this.myKeyData.equals(myKeyData) == false) {
            setData(myKeyData);
            // The new keys take their height only after the next layout pass, so shift again then.
            keys_ll.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Before API 16, only removeGlobalOnLayoutListener exists; later levels use
                    // removeOnGlobalLayoutListener. Either way the listener runs once.
                    if (Build.VERSION.SDK_INT < 16) {
                        keys_ll.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    } else {
                        keys_ll.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                    moveToRootView();
                }
            });
        }
        // The field is bound before moveToRootView, which needs editText to measure the overlap.
        setEditText(editText);
        moveToRootView();
    }

    /**
     * After GONE, isShow is false, so moveToRootView sets the root view's Y back to 0.
     */
    public void hide() {
        if (isShow()) {
            root_fl.setVisibility(View.GONE);
            moveToRootView();
        }
    }

    public boolean isShow() {
        return root_fl.getVisibility() == View.VISIBLE;
    }

    /**
     * Clears all key views and rebuilds the layout from scratch. With function keys, it makes a
     * character grid plus a bottom-aligned function column. Without them, it makes a centred
     * character grid between two spacers.
     */
    private void setData(ArrayList<MyKey> expressionMyKeyboardKeyData) {
        keys_ll.removeAllViews();

        // The entries are copied into myKeyData rather than keeping the caller's list object. A
        // null or empty input leaves no keys at all.
        myKeyData.clear();
        if (expressionMyKeyboardKeyData != null && expressionMyKeyboardKeyData.size() > 0) {
            this.myKeyData.addAll(expressionMyKeyboardKeyData);
        }

        if (myKeyData != null && myKeyData.size() > 0) {
            ArrayList<MyKey> characterKeys = new ArrayList<>();
            ArrayList<MyKey> functionKeys = new ArrayList<>();

            for (int i = 0; i < myKeyData.size(); i++) {
                MyKey myKey = myKeyData.get(i);
                // Null keys and keys without a type are dropped and never shown.
                if (myKey != null && myKey.type != null) {
                    if (myKey.type == MyKey.Type.character) {
                        characterKeys.add(myKey);
                    } else {
                        functionKeys.add(myKey);
                    }
                }
            }

            int rows, columns;
            LinearLayout.LayoutParams layoutParams;
            LinearLayout characterKeysLinearLayout;
            if (functionKeys.size() > 0) {
                // Up to 6 columns, and rows is the ceiling of count over columns. For example, 16
                // keys gives 16 / 6 = 2 remainder 4, so 3 rows.
                columns = characterKeys.size() > 6 ? 6 : characterKeys.size();
                rows = characterKeys.size() % columns == 0 ? characterKeys.size() / columns : characterKeys.size() / columns + 1;

                LinearLayout mainLl = new LinearLayout(getContext());
                mainLl.setOrientation(LinearLayout.HORIZONTAL);

                // Widths are split by weight: 589 for the grid area and 131 for the function
                // column. Inside the grid area, the 21 + 547 + 21 weights add up to the same 589.
                layoutParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 589);
                keys_ll.addView(mainLl, layoutParams);

                View view = new View(getContext());
                layoutParams = new LinearLayout.LayoutParams(0, (int) DisplayUtil.heightpx2px(21), 21);
                mainLl.addView(view, layoutParams);

                characterKeysLinearLayout = new LinearLayout(getContext());
                characterKeysLinearLayout.setOrientation(LinearLayout.VERTICAL);
                layoutParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 547);
                mainLl.addView(characterKeysLinearLayout, layoutParams);

                view = new View(getContext());
                layoutParams = new LinearLayout.LayoutParams(0, (int) DisplayUtil.heightpx2px(21), 21);
                mainLl.addView(view, layoutParams);


                LinearLayout functionKeysLinearLayout = new LinearLayout(getContext());
                functionKeysLinearLayout.setOrientation(LinearLayout.VERTICAL);
                layoutParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 131);
                // Bottom gravity keeps the function column aligned with the bottom of the grid.
                layoutParams.gravity = Gravity.BOTTOM;
                keys_ll.addView(functionKeysLinearLayout, layoutParams);

                for (int i = 0; i < functionKeys.size(); i++) {
                    MyKey key = functionKeys.get(i);
                    if (key != null) {
                        TextView key_tv = new TextView(getContext());
                        layoutParams = new LinearLayout.LayoutParams((int) DisplayUtil.widthpx2px(98), (int) DisplayUtil.heightpx2px(59));
                        // The next key is taller, 91 instead of 59, with a 15 top margin. Function
                        // keys stack in list order, so in the presets it sits below the delete
                        // key.
                        if (key.type == MyKey.Type.nextButton) {
                            layoutParams = new LinearLayout.LayoutParams((int) DisplayUtil.widthpx2px(98), (int) DisplayUtil.heightpx2px(91));
                            layoutParams.topMargin = (int) DisplayUtil.heightpx2px(15);
                        }
                        key_tv.setLayoutParams(layoutParams);

                        if (key.type == MyKey.Type.deleteButton) {
                            key_tv.setBackgroundResource(R.drawable.limhw_mkv_delete_bt_border_bg);
                            key_tv.setTextSize(DisplayUtil.px2sp(24));
                        } else if (key.type == MyKey.Type.nextButton) {
                            key_tv.setBackgroundResource(R.drawable.limhw_mkv_next_bt_border_bg);
                            key_tv.setTextSize(DisplayUtil.px2sp(22));
                        }

                        key_tv.setGravity(Gravity.CENTER);
                        key_tv.setTextColor(Color.WHITE);
                        key_tv.setSingleLine(true);
                        key_tv.setEllipsize(TextUtils.TruncateAt.END);
                        key_tv.setText(key.key);
                        // The MyKey is stored as the tag so the click handler can read the key's
                        // type back from the view.
                        key_tv.setTag(key);
                        key_tv.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                MyKey scanKey = (MyKey) v.getTag();
                                Log.info("button_tv onClick myKey=" + scanKey);
                                if (scanKey != null && scanKey.type != null) {
                                    if (scanKey.type == MyKey.Type.deleteButton) {
                                        deleteClick();
                                    } else if (scanKey.type == MyKey.Type.nextButton) {
                                        nextEmptyClick();
                                    }
                                }
                            }
                        });
                        functionKeysLinearLayout.addView(key_tv);
                    }
                }
            } else {
                // Without function keys: fewer than 4 keys form one row; 4 to 16 keys form 2 rows
                // of ceil(n / 2) columns; more than 16 use 8 columns. For example, 17 keys give 3
                // rows of 8.
                if (characterKeys.size() < 4) {
                    columns = characterKeys.size();
                    rows = 1;
                } else if (characterKeys.size() >= 4 && characterKeys.size() <= 16) {
                    columns = characterKeys.size() % 2 == 0 ? characterKeys.size() / 2 : characterKeys.size() / 2 + 1;
                    rows = 2;
                } else {
                    rows = characterKeys.size() % 8 == 0 ? characterKeys.size() / 8 : characterKeys.size() / 8 + 1;
                    columns = 8;
                }

                View view = new View(getContext());
                // Side spacers of weight 48 surround the grid's 624, centring it.
                layoutParams = new LinearLayout.LayoutParams(0, (int) DisplayUtil.heightpx2px(21), 48);
                keys_ll.addView(view, layoutParams);

                characterKeysLinearLayout = new LinearLayout(getContext());
                characterKeysLinearLayout.setOrientation(LinearLayout.VERTICAL);
                layoutParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 624);
                keys_ll.addView(characterKeysLinearLayout, layoutParams);

                view = new View(getContext());
                layoutParams = new LinearLayout.LayoutParams(0, (int) DisplayUtil.heightpx2px(21), 48);
                keys_ll.addView(view, layoutParams);
            }

            // Cells are filled row-major with index = j + i * columns. For example, with 6
            // columns, i = 1 and j = 3 give index 9, which is "0" in numberKeyData.
            for (int i = 0; i < rows; i++) {
                LinearLayout rowLinearLayout = new LinearLayout(getContext());
                rowLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
                layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) DisplayUtil.heightpx2px(92));
                rowLinearLayout.setLayoutParams(layoutParams);
                characterKeysLinearLayout.addView(rowLinearLayout);
                for (int j = 0; j < columns; j++) {
                    int index = j + i * columns;

                    TextView key_tv = new TextView(getContext());
                    layoutParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f);
                    // Only the three-key case widens the middle key, to weight 3 against 1 for
                    // each side key.
                    if (characterKeys.size() == 3 && index == 1) {
                        layoutParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 3.0f);
                    }
                    key_tv.setLayoutParams(layoutParams);

                    key_tv.setGravity(Gravity.CENTER);
                    key_tv.setTextColor(0xff3cc2ff);
                    key_tv.setTextSize(DisplayUtil.px2sp(50));
                    key_tv.setSingleLine(true);
                    key_tv.setEllipsize(TextUtils.TruncateAt.END);
                    rowLinearLayout.addView(key_tv);

                    // Cells past the end of the list stay as blank TextViews with no listener, so
                    // the last row keeps the same column widths.
                    if (index < characterKeys.size()) {
                        MyKey myKey = characterKeys.get(index);

                        key_tv.setTag(myKey);
                        key_tv.setText(myKey.key);
                        key_tv.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                MyKey scanKey = (MyKey) v.getTag();
                                Log.info("character onClick myKey=" + scanKey);
                                // Keys with empty text are ignored, so nothing is inserted.
                                if (scanKey != null && TextUtils.isEmpty(scanKey.key) == false) {
                                    keyClick(scanKey.key);
                                }
                            }
                        });
                    }
                }
            }
        }
    }

    /**
     * Returns the height cached by moveToRootView, which is 0 before the panel has been measured.
     */
    public int getKeysHeight() {
        return childViewHeight;
    }


    /**
     * Returns false whenever nothing is bound yet, so the first field is always accepted.
     */
    private boolean isEditTextSame(EditText newEditText) {
        boolean isSame = false;
        if (editText != null) {
            isSame = newEditText.equals(editText);
        }
        return isSame;
    }

    /**
     * The old field loses focus before editText is reassigned; reversing these steps would unfocus
     * the new field instead.
     */
    private void setEditText(EditText newEditText) {
        if (isEditTextSame(newEditText) == false) {
            setEditTextFocusStatus(false);
            editText = newEditText;
            setEditTextFocusStatus(true);
        }
    }

    /**
     * Focusability is toggled along with focus, so only the bound field can take focus through
     * touch.
     */
    private void setEditTextFocusStatus(boolean isFocus) {
        if (editText != null) {
            editText.setFocusable(isFocus);
            editText.setFocusableInTouchMode(isFocus);
            if (isFocus) {
                editText.requestFocus();
            } else {
                editText.clearFocus();
            }
        }
    }

    /**
     * Moves the root view up just enough that the field's bottom plus the keys' height fits inside
     * the root view's height. For example, root height 1000, field top 800, field height 60 and
     * keys 300 give bottomY 1160, so the shift is -160. When the keyboard is hidden or the field
     * fits, the shift is 0.
     */
    private void moveToRootView() {
        int moveToTop = 0;
        if (rootView != null && editText != null) {
            boolean isShow = isShow();
            if (isShow) {
                int rootViewHeight = rootView.getHeight();

                childViewHeight = keys_ll.getHeight();
                // The panel has not been laid out yet, so the real shift is deferred to a layout
                // listener that retries once a positive height appears. Until then, Y is set to 0.
                if (childViewHeight <= 0) {
                    rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            childViewHeight = keys_ll.getHeight();
                            if (childViewHeight > 0) {
                                if (Build.VERSION.SDK_INT < 16) {
                                    getViewTreeObserver().removeGlobalOnLayoutListener(this);
                                } else {
                                    getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                }
                                moveToRootView();
                            }
                        }
                    });
                } else {
                    // rect.top is the field's top in the coordinates of this keyboard's parent.
                    Rect rect = findLocationWithView(editText);
                    int bottomY = rect.top + editText.getHeight() + childViewHeight;
                    if (bottomY > rootViewHeight) {
                        moveToTop = rootViewHeight - bottomY;
                    }
                }
            }

            Log.info("moveToRootView moveToTop=" + moveToTop);
            // setY sets an absolute translation, so each call replaces the previous shift instead
            // of adding to it.
            rootView.setY(moveToTop);
        }
    }

    /**
     * Maps the view's drawing rect into the coordinate space of this keyboard's parent.
     */
    private Rect findLocationWithView(View view) {
        ViewGroup parent = (ViewGroup) getParent();
        Rect frame = new Rect();
        view.getDrawingRect(frame);
        try {
            // offsetDescendantRectToMyCoords throws when the view is not a descendant of parent.
            // The exception is caught and logged, and the rect is returned in the view's own
            // coordinates.
            parent.offsetDescendantRectToMyCoords(view, frame);
        } catch (Exception e) {
            Log.info("findLocationWithView e=" + e.toString());
        }
        return frame;
    }

    // Reads the max length of an InputFilter.LengthFilter via reflection; -1 if none
    private int getMaxLength(EditText editText) {
        // Filters are matched by exact class name, so subclasses of LengthFilter are not found. If
        // several match, the last one wins, and an exception keeps whatever was found before it.
        int maxLength = -1;
        try {
            InputFilter[] filters = editText.getFilters();
            for (InputFilter filter : filters) {
                Class<?> filterClass = filter.getClass();
                if (filterClass.getName().equals("android.text.InputFilter$LengthFilter")) {
                    Field[] fields = filterClass.getDeclaredFields();
                    for (Field field : fields) {
                        if (field.getName().equals("mMax")) {
                            field.setAccessible(true);
                            maxLength = (Integer) field.get(filter);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return maxLength;
    }

    /**
     * Below the limit, the key text is inserted at the cursor. At the limit, the character before
     * the cursor is replaced so the length stays the same; for example, max 2, text "12" and
     * cursor 2, then pressing 5 gives "15". At the limit with the cursor at 0, nothing changes.
     */
    private void keyClick(String keyValue) {
        if (editText != null) {
            Editable editable = editText.getText();
            int start = editText.getSelectionStart();
            int maxLength = getMaxLength(editText);
            if (maxLength != -1 && editable.length() >= maxLength) {
                if (start - 1 >= 0) {
                    editable.replace(start - 1, start, keyValue);
                }
            } else {
                editable.insert(start, keyValue);
            }
        }
    }

    /**
     * Removes one character before the cursor; nothing happens on empty text or with the cursor at
     * 0.
     */
    private void deleteClick() {
        if (editText != null) {
            Editable editable = editText.getText();
            int start = editText.getSelectionStart();
            if (editable != null && editable.length() > 0) {
                if (start > 0) {
                    editable.delete(start - 1, start);
                }
            }
        }
    }

    /**
     * Moving to the next field is left entirely to the listener; with no listener set, the key
     * does nothing.
     */
    private void nextEmptyClick() {
        Log.info("nextEmptyClick");
        if (callBackListener != null) {
            callBackListener.nextEmptyClick();
        }
    }

    /**
     * Receives next-key presses; it is set through setCallBackListener and cleared by destory.
     */
    CallBackListener callBackListener = null;

    public interface CallBackListener {
        void nextEmptyClick();
    }

    public void setCallBackListener(CallBackListener listener) {
        this.callBackListener = listener;
    }

    /**
     * hide resets the root view's shift, and clearing myKeyData makes the next show with a
     * non-empty list rebuild the keys.
     */
    public void destory() {
        hide();
        callBackListener = null;
        myKeyData.clear();
    }
}
