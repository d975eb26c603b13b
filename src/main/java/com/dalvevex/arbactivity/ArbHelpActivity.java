/*
 * Shows a full-screen help overlay. Markers are given as percentages of the screen, converted to
 * pixels, and each is drawn as a hand image with a white-boxed label onto one screen-sized bitmap.
 * That bitmap becomes the layout's background. startHelpDraw sets rectMain before startHelp adds
 * markers, because addHand scales by it. Tapping the overlay or the close image finishes the
 * activity.
 */
package com.dalvevex.arbactivity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dalvevex.arbstandard.R;

public class ArbHelpActivity extends ArbBaseActivity {

    /**
     * Side of the square hand image in pixels, a tenth of the shorter screen side.
     */
    private int sizeHand;
    private THand hand[];
    private Rect rectMain;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.arb_help_activity);
        startHelpDraw();
    }

    private class THand
    {
        /**
         * Pixel position of the hand's top-left corner; stays -1 until addHand sets it.
         */
        private int x=-1;
        private int y=-1;
        private String text="";
    }

    /**
     * Next free slot in hand; setCountHand does not reset it, and adding more markers than the
     * count throws.
     */
    private int indexHand=0;
    public void setCountHand(int count){
        hand=new THand[count];
    }

    public void addHand(int x_per,int y_per,String text){
        hand[indexHand]=new THand();
        // Multiplies before dividing, so integer math keeps precision: on a 1080-pixel-wide
        // screen, x_per 10 gives 1080*10/100 = 108.
        hand[indexHand].x=rectMain.width()*x_per/100;
        hand[indexHand].y=rectMain.height()*y_per/100;
        hand[indexHand].text=text;
        indexHand++;
    }

    /**
     * Calls setCountHand with exactly the number of markers added, since the draw loop reads every
     * slot and an empty one would throw.
     */
    public void startHelp(){
        setCountHand(5);
        addHand(10,10,"Menu1");
        addHand(20,20,"Menu2");
        addHand(30,30,"Menu3");
        addHand(40,40,"Menu4");
        addHand(50,50,"Menu5");
    }

    private void startHelpDraw() {
        try {
            Bitmap bitmapImage = BitmapFactory.decodeResource(this.getResources(), R.drawable.arb_hand);

            rectMain = new Rect(0, 0, this.getResources().getDisplayMetrics().widthPixels, this.getResources().getDisplayMetrics().heightPixels);

            startHelp();

            // Taking the shorter side keeps the hand the same size in both orientations: 1080x1920
            // gives 108 either way.
            if(rectMain.width()>rectMain.height()){
                sizeHand=rectMain.height()/10;
            }
            else{
                sizeHand=rectMain.width()/10;
            }

            //start help
            LinearLayout control = (LinearLayout) findViewById(R.id.layoutHelp);
            Bitmap bmControl = Bitmap.createBitmap(rectMain.width(), rectMain.height(), Bitmap.Config.ARGB_8888);
            Canvas canvasControl = new Canvas(bmControl);

            //draw color transferans
            drawColor(canvasControl, new Rect(0, 0, canvasControl.getWidth(), canvasControl.getHeight()), 0);

            //просматриваем все
            for (int i = 0; i < hand.length; i++) {
                drawHand(canvasControl, bitmapImage, hand[i].text, hand[i].x, hand[i].y);
            }

            control.setBackgroundDrawable(new BitmapDrawable(getResources(), bmControl));

            //close
            control.setOnClickListener(new close_clicker());
            ImageView imageClose = (ImageView) findViewById(R.id.imageClose);
            imageClose.setOnClickListener(new close_clicker());
        }catch(Exception ex) {
            addError(ArbMesActivity.Error002, ex);
        }
    }

    //----------------------------------------------------------------------------------------
    //draw------------------------------------------------------------------------------------
    private void drawColor(Canvas canvas, Rect rect, int color) {
        Paint paint_re_text = new Paint();
        paint_re_text.setColor(color);
        paint_re_text.setStyle(Paint.Style.FILL);
        canvas.drawRect(rect, paint_re_text);
    }

    private void drawHand(Canvas canvas,Bitmap bitmapImage,String text,int x,int y) {
        //Draw hand
        canvas.drawBitmap(bitmapImage, null, new Rect(x, y, sizeHand+x, sizeHand+y), null);

        // The label box sits below the hand, is three sizeHand wide centered on it, and is half a
        // sizeHand tall: sizeHand 108 at (108,192) gives (0,300)-(324,354).
        Rect rect=new Rect(x-sizeHand, sizeHand+y,x+sizeHand*2, y+sizeHand+sizeHand/2);

        rectTextCenter(canvas, rect, text);
    }

    public void rectTextCenter(Canvas canvas,Rect rect, String text) {
        try {
            Paint paint_re_text = new Paint();
            paint_re_text.setColor(Color.BLACK);

            paint_re_text.setTextAlign(Paint.Align.CENTER);

            paint_re_text.setTextSize(30);

            Rect rect_text = new Rect();
            paint_re_text.getTextBounds(text, 0, text.length(), rect_text);
            // About 0.4 of the text height is added to the box center to place the baseline, which
            // roughly centers the glyphs vertically.
            float centerHeight = rect_text.height() * 0.4f;
            int centerHeightRect = rect.centerY();

            Rect rectf=new Rect(rect);
            // Shrinks the white box to the text width plus 3 px on each side: box width 324 and
            // text width 80 give dif 119 and a box 86 wide. Text wider than rect makes dif
            // negative, so the box grows past rect.
            int dif = (rect.width() - rect_text.width()) / 2 - 3;
            rectf.left = rectf.left + dif;
            rectf.right = rectf.right - dif;

            //draw color
            drawColor(canvas, rectf, Color.WHITE);
            canvas.drawText(text, rect.left + (rect.right - rect.left) / 2, centerHeightRect + centerHeight, paint_re_text);

        }catch(Exception ex) {
            addError(ArbMesActivity.Error002, ex);
        }

    }

    //---------------------------------------------------------------------------------
    //close
    public class close_clicker implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            finish();
        }
    }
    //---------------------------------------------------------------------------------

}
