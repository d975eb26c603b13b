/*
 * An EditText that shows a remove image at its right edge while it holds text, and clears the text
 * when a touch ends over that image. A text watcher keeps the image in step with the content and
 * trims surrounding whitespace whenever a line break appears.
 */
package net.bridanor.bronzelib;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

public class DictionaryEdit extends EditText{
    private Drawable imgCloseButton;
    private boolean enableCheck=true;

    public DictionaryEdit(Context context) {
        super(context);
        // The drawable must be loaded before init, which reads its intrinsic size; the other
        // constructors follow the same order.
        imgCloseButton=this.getResources().getDrawable(R.drawable.remove);
        init();
    }

    public DictionaryEdit(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        imgCloseButton=this.getResources().getDrawable(R.drawable.remove);
        init();
    }

    public DictionaryEdit(Context context, AttributeSet attrs) {
        super(context, attrs);
        imgCloseButton=this.getResources().getDrawable(R.drawable.remove);
        init();
    }

    /**
     * Only the right slot (index 2) is swapped; the left, top and bottom drawables are passed back
     * unchanged.
     */
    void handleClearButton() {
        if(this.getText().toString().equals(""))
        {
            // remove the X image, since the EditText is now empty
            this.setCompoundDrawables(this.getCompoundDrawables()[0],
                    this.getCompoundDrawables()[1], null,
                    this.getCompoundDrawables()[3]);
        }
        else
        {
            // re-add the X image
            this.setCompoundDrawables(this.getCompoundDrawables()[0],
                    this.getCompoundDrawables()[1], imgCloseButton,
                    this.getCompoundDrawables()[3]);
        }

    }
    public void Execute(Activity act)
    {
      
        
    }
    
    // typeface changes are ignored
    @Override
    public void setTypeface(Typeface tf, int style) {
        
    }
    void init() {

        // setCompoundDrawables does not set bounds itself, so without this the image would have no
        // size.
        imgCloseButton.setBounds(0, 0, imgCloseButton.getIntrinsicWidth(), imgCloseButton.getIntrinsicHeight()); 
        handleClearButton();

        this.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                // Returning false here and below lets EditText still handle the touch, for example
                // to place the cursor.
                if (event.getAction() != MotionEvent.ACTION_UP)
                    return false;
                // a tap on the X image clears the text
                if (event.getX() > getWidth() - getPaddingRight()- imgCloseButton.getIntrinsicWidth()) {
                    DictionaryEdit.this.setText("");
                }
                return false;

            }
        });
        
        this.addTextChangedListener(new TextWatcher() {
        	
            public void onTextChanged(CharSequence s, int start, int before, int count) {
               
                // This also runs after the touch handler's setText(""), which hides the image
                // again.
                handleClearButton();
            }



            public void beforeTextChanged(CharSequence s, int start, int count, int after) {


            }


            @Override
            public void afterTextChanged(Editable arg0) {
            	// Example: "word\n" becomes "word". trim only removes whitespace at the ends, so a
            	// break inside the text stays.
            	if (getText().toString().indexOf("\n")<0) return;
            	if (!enableCheck) return;
            	// setText re-enters this listener, and the flag stops that nested call from
            	// trimming again. The finally block resets it even if setText throws.
            	enableCheck=false;
            	try{
            		setText(getText().toString().trim());
            	}finally{
            		enableCheck=true;	
            	}
            }   

        });


    }
}
