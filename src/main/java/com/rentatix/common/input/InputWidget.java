/*
 * Builds a white horizontal row holding a single-line EditText, which takes all the width left
 * over, and a "length/max" counter at its end. Each text change refreshes the counter and posts
 * the whole text to the native side. The Done action and focus changes are posted too, under the
 * names InputHelper defines. adjustPosition measures the row and writes its height and the hidden
 * panel height into InputHelper's static fields. It then moves the row so its bottom edge sits on
 * the visible frame's bottom. doAdjustKeyboard focuses the field, asks for the soft keyboard, then
 * repositions.
 */
package com.rentatix.common.input;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rentatix.common.Native;

/**
 * The text field that InputHelper puts over the game: an EditText with a "length/max" counter.
 * What happens in it reaches the native side through Native.postNotification.
 */
public class InputWidget extends LinearLayout {
    /**
     * Cap applied by the constructor, so a new widget shows "0/255" until InputHelper sets
     * another.
     */
    private static final int DEFAULT_MAX_LENGTH = 255;

    private final EditText editText;

    private final TextView textView;

    /**
     * Kept here because the counter's denominator needs it and the LengthFilter's cap is not read
     * back.
     */
    private int maxLength;

    public InputWidget(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setBackgroundColor(Color.WHITE);

        editText = new EditText(context);
        editText.setSingleLine(true);
        editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        editText.setTextColor(Color.BLACK);
        // Width 0 with weight 1 lets the EditText fill whatever the counter's natural width
        // leaves.
        addView(editText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

        textView = new TextView(context);
        textView.setTextColor(Color.DKGRAY);
        addView(textView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        // Runs before the TextWatcher is attached, so setting the first cap posts nothing to the
        // native side.
        setMaxLength(DEFAULT_MAX_LENGTH);

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Fires on every change, including setText from code: setting "abcd" with a cap of
                // 20 shows "4/20" and posts "abcd".
                updateCounter();
                Native.postNotification(InputHelper.UI_INPUT_TEXT_UPDATED, s.toString());
            }
        });
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Other IME actions return false, so the view's default handling still runs for
                // them.
                if (actionId != EditorInfo.IME_ACTION_DONE) {
                    return false;
                }
                // Returning true marks Done as handled, so the default Done handling does not run.
                Native.postNotification(InputHelper.UI_INPUT_TEXT_DONE, v.getText().toString());
                return true;
            }
        });
        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Posted by name only; the one-argument overload sends an empty data string.
                Native.postNotification(hasFocus ? InputHelper.UI_INPUT_GOT_FOCUS : InputHelper.UI_INPUT_LOST_FOCUS);
            }
        });
    }

    public EditText getEditText() {
        return editText;
    }

    public TextView getTextView() {
        return textView;
    }

    public int getMaxLength() {
        return maxLength;
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
        // setFilters replaces every filter with this one, which cuts later input: with a cap of 2,
        // setting "xyz" leaves "xy".
        editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxLength) });
        updateCounter();
    }

    private void updateCounter() {
        // Built from the live text length, e.g. "abc" with maxLength 20 gives "3/20".
        textView.setText(editText.length() + "/" + maxLength);
    }

    /**
     * Puts the widget right above the part of the window that the keyboard hides.
     */
    public void adjustPosition() {
        // Filled with the window's visible frame; its bottom is where the keyboard's top edge
        // begins.
        Rect r = new Rect();
        getRootView().getWindowVisibleDisplayFrame(r);

        // UNSPECIFIED specs give the row's natural height even before it has been laid out.
        measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        InputHelper.widgetHeight = getMeasuredHeight();
        // The part of the root view below the visible frame, e.g. 470 − 170 = 300 when a keyboard
        // leaves 170 visible.
        InputHelper.panelHeight = getRootView().getHeight() - r.bottom;

        // The bottom edge lands on the frame bottom: a frame bottom of 170 puts Y at 170 −
        // widgetHeight.
        setY(r.bottom - InputHelper.widgetHeight);
    }

    public void doAdjustKeyboard() {
        // Focus comes first so showSoftInput targets a focused view; positioning runs last, after
        // the request.
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        adjustPosition();
    }
}
