/*
 * An editable text field that shows the arb_remove drawable as a compound icon at one end and
 * empties the text when a touch is released over that icon. The constructors and refresh all go
 * through reloadSetting, which attaches the listeners once and sizes the icon to the view height.
 * Text changes re-apply the icon and call the clickAfterText hook, focus changes call clickFocus,
 * and layout changes retry the sizing. isRightBut, clickButton and both hooks can be overridden,
 * and the getters fall back to an empty string or zero on any exception.
 */
package com.dalvevex.arbstandard;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class ArbEditBut extends AppCompatEditText {

    // ***********************
    // Propertys
    // ***********************
    public Drawable bmpButton;
    public boolean isReadOnly = false;
    /**
     * Stays true until reloadButton runs with a nonzero height, so sizing is retried until layout
     * gives the view a real height.
     */
    private boolean isStartButton = true;
    /**
     * Guards against attaching the listeners more than once, since refresh and layout changes call
     * reloadSetting again.
     */
    private boolean isStartEvent = true;

    // ***********************
    // Contructor
    // ***********************
    public ArbEditBut(Context context) {
        super(context);
        // reloadSetting ignores its type argument, so the differing numbers have no effect.
        reloadSetting(0);
    }

    public ArbEditBut(Context context, AttributeSet attrs) {
        super(context, attrs);
        reloadSetting(2);
    }

    public ArbEditBut(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        reloadSetting(1);
    }

    // ***********************
    // Refresh
    // ***********************
    public void refresh() {
        reloadSetting(10);
        setButton();
    }

    // ***********************
    // reloadSetting
    // ***********************
    private void reloadSetting(int type) {
        // Listeners are attached before sizing, so the layout listener can redo the sizing once a
        // height exists.
        startSettingEvent();
        reloadButton();
    }

    // ***********************
    // reloadButton
    // ***********************
    private void reloadButton() {
        if (!isStartButton)
            return;
        reloadImage();

        int x = getHeight();
        // Before layout the height is 0, so a 32 px square is used; a height of 48 gives bounds
        // 0,0,48,48 and stops further sizing.
        if (x == 0)
            x = 32;
        else
            isStartButton = false;

        // setCompoundDrawables draws nothing for a drawable without bounds, so the bounds must be
        // set first.
        bmpButton.setBounds(0, 0, x, x);
        setButton();
    }

    // ***********************
    // startSettingEvent
    // ***********************
    private void startSettingEvent() {
        if (!isStartEvent)
            return;
        isStartEvent = false;
        this.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only the release is checked, and false is always returned so the EditText still
                // handles the touch for cursor and focus.
                if (event.getAction() != MotionEvent.ACTION_UP)
                    return false;
                if (isRightBut()) {
                    // With the icon on the left, a height of 40 and left padding of 8 make x below
                    // 48 a hit.
                    if (event.getX() < getHeight() + getPaddingLeft())
                        clickButton();
                } else {
                    // With the icon on the right, a width of 300, right padding of 8 and height of
                    // 40 make x above 252 a hit.
                    if (event.getX() > getWidth() - getPaddingRight() - getHeight())
                        clickButton();
                }
                return false;
            }

        });
        this.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs on every edit, re-applying or removing the icon as isReadOnly dictates.
                refresh();// Refresh the button icon
            }

            @Override
            public void afterTextChanged(Editable s) {
                clickAfterText();
            }
        });
        this.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                clickFocus(hasFocus);
            }
        });
        this.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View view, int i, int i1, int i2, int i3, int i4, int i5, int i6, int i7) {
                // Retries sizing after each layout, which does nothing once a nonzero height has
                // been seen.
                reloadSetting(11);
            }
        });
    }

    // ***********************
    // getStr/Int/Double
    // ***********************
    public String getStr() {
        try {
            String txt = getText().toString();
            if (txt == null)
                return "";
            else
                return txt;
        } catch (Exception e) {
            return "";
        }
    }

    public int getInt() {
        try {
            // Parse failures from the conversion give 0.
            return ArbConvert.StrToInt(getStr());
        } catch (Exception e) {
            return 0;
        }
    }

    public double getDouble() {
        try {
            return ArbConvert.StrToDouble(getStr());
        } catch (Exception e) {
            return 0;
        }
    }

    // ***********************
    // setStr/Int/Double
    // ***********************
    public void setStr(String txt) {
        // setText already fires the text watcher's refresh, and this call refreshes once more.
        setText(txt);
        refresh();
    }

    public void setInt(int num) {
        setStr(Integer.toString(num));
    }

    public void setDouble2(double num) {
        setStr(Double.toString(num));
    }

    // ***********************
    // Set Button
    // ***********************
    public void reloadImage() {
        if (bmpButton == null) {
            bmpButton = getResources().getDrawable(R.drawable.arb_remove);
        }
    }

    public void setButton() {
        if (isReadOnly) {
            // Read-only clears both side icons while keeping the top and bottom drawables.
            this.setCompoundDrawables(null, getCompoundDrawables()[1], null, getCompoundDrawables()[3]);
        } else if (isRightBut()) {
            // isRightBut true puts the icon at index 0, the left side, matching the left hit test
            // in the touch listener.
            this.setCompoundDrawables(getBitmap(), getCompoundDrawables()[1], getCompoundDrawables()[2], getCompoundDrawables()[3]);
        } else {
            this.setCompoundDrawables(getCompoundDrawables()[0], getCompoundDrawables()[1], getBitmap(), getCompoundDrawables()[3]);
        }
    }

    public Drawable getBitmap() {
        return bmpButton;
    }

    public void clickButton() {
        // Emptying the text fires the text watcher, so refresh and clickAfterText run as well.
        setText("");
    }

    public boolean isRightBut() {
        return false;
    }

    public void setReadOnly() {
        // A null key listener blocks typing, but the icon stays until setButton next runs through
        // refresh or a text change.
        this.setKeyListener(null);
        isReadOnly = true;
    }

    // ***********************
    // clickAfterText
    // ***********************
    public void clickAfterText() {
    }

    /**
     * Empty hook that the focus listener calls with the new focus state.
     */
    public void clickFocus(boolean hasFocus) {
    }
}
