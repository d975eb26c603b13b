/*
 * A SurfaceView that shows text as a scrolling LED sign, drawn on a worker thread. resume starts a
 * thread whose loop calls draw about every timeMove ms, and draw hands a locked canvas to drawLED.
 * The first frame lays out the lamp grid and caches the background and lit-lamp bitmaps. The next
 * frame turns the text into a boolean grid, and every later frame blits the background and lights
 * the lamps where that grid, shifted by indexLCD, is set. The flags isStartDraw and isReloadText,
 * which destroy raises again, decide which of these steps the next frame runs.
 */
package com.dalvevex.arbstandard;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class ArbViewLCD extends SurfaceView implements SurfaceHolder.Callback, Runnable {
    // ================================================
    // DECLARATION VARIABLE
    // ================================================
    public String text = "LED";
    /**
     * Minimum milliseconds between frames, and also the sleep after each frame.
     */
    public int timeMove = 100;
    /**
     * Replaced in startLED by the number of columns that fit the canvas width.
     */
    private int colCount = 50;
    /**
     * Number of lamp rows; it also sets the text size in drawText and the sampling step in
     * reloadText.
     */
    public int rowCount = 8;
    public int lightOff = 0xFF47212C;
    public int lightOn = 0xFFEDBDD5;
    public boolean isRight = false;

    private Thread thread = null;
    /**
     * Volatile because pause clears it from another thread while the runThread loop reads it.
     */
    public volatile boolean running = false;
    private Bitmap bmpLight;
    private Bitmap bmpBackground;
    private Bitmap bmpText;
    /**
     * While true, the next drawLED builds the layout instead of drawing a frame.
     */
    public boolean isStartDraw = true;
    private Rect rectBorder;

    /**
     * Indexed [row][column], in canvas coordinates.
     */
    private RectF[][] cell;
    /**
     * Indexed [row][text column]; true where the sampled text pixel was black, with 5 spare rows
     * and columns.
     */
    private boolean[][] cellText;

    /**
     * Stays true until some text column lands on screen in the current pass, so blank frames
     * before the text enters do not restart the scroll.
     */
    private boolean isEnableLCD = true;
    /**
     * Scroll offset in text columns, reset to -colCount by startIndex and raised by one each
     * frame.
     */
    private int indexLCD = 0;
    private boolean isReloadText = true;


    // ================================================
    // DECLARATION OBJECT
    // ================================================
    public SurfaceHolder holder;


    // ================================================
    // CONSTRUCTOR AND LIFECYCLE
    // ================================================
    public ArbViewLCD(Context context, AttributeSet attrs) {
        super(context, attrs);
        holder = getHolder();
    }

    public void restart(){
        try {
            // the drawing thread ends before its bitmaps are freed and a new one starts
            if (thread != null)
                pause();
            // destroy sets running to false, so resume must follow it to set running again before
            // starting the thread.
            destroy();
            resume();
        }catch(Exception err){
            ArbGlobal.addError("ArbStandard 018",err);
        }
    }

    /**
     * Only clears running and does not join, so a live loop ends after its current pass; the
     * raised flags make the next frame rebuild both layout and text.
     */
    public void destroy(){
        try {
            freeBitmap(bmpLight);
            bmpLight = null;

            freeBitmap(bmpBackground);
            bmpBackground = null;

            freeBitmap(bmpText);
            bmpText = null;

            isStartDraw = true;
            isReloadText = true;
            running = false;

        }catch(Exception err){
            ArbGlobal.addError("ArbStandard 018",err);
        }
    }

    public void resume() {
        running = true;
        thread = new Thread(this);
        thread.start();
    }

    /**
     * Needs a prior resume, since it joins thread; the join is retried after an interrupt so pause
     * returns only once the loop has ended.
     */
    public void pause() {
        running = false;

        boolean retry = true;
        while (retry) {
            try {
                thread.join();
                retry = false;
            } catch (InterruptedException e) {
                ArbGlobal.addError("ArbStandard 018", e);
            }
        }
    }

    @Override
    public void run() {
       runThread();
    }

    /**
     * When the surface is invalid the loop spins without drawing. Example: timeMove 100 and a 15
     * ms draw make the sleep end about 115 ms after lastTime, so the busy-wait exits at once and
     * frames come about 115 ms apart.
     */
    public void runThread() {
        long thisTime = 0;
        long lastTime = System.currentTimeMillis();

        while (running) {
            if (holder.getSurface().isValid()) {
                // busy-wait until at least timeMove ms have passed since the last frame
                thisTime=System.currentTimeMillis();
                while(thisTime-lastTime < timeMove)
                    thisTime = System.currentTimeMillis();

                draw();
                lastTime = thisTime;

                try {
                    ArbGlobal.sleepThread(timeMove);
                }catch(Exception err){
                    ArbGlobal.addError("ArbStandard 018",err);
                }
            }
        }
    }

    public void draw() {
        Canvas canvas = null;
        try {
            try {
                if(holder != null) {
                    // lockCanvas can return null, and then this frame draws nothing.
                    canvas = holder.lockCanvas();

                    synchronized (holder) {
                        if (canvas != null) {
                            drawLED(canvas);
                        }
                    }
                }
            } finally {
                // Only a canvas that was locked is posted, and the finally posts it even if
                // drawLED throws, so the surface is never left locked.
                if (canvas != null) {
                    holder.unlockCanvasAndPost(canvas);
                }
            }
        }catch(Exception err){
            ArbGlobal.addError("ArbStandard 018",err);
        }
    }

    /**
     * Draws the text in black on white at size rowCount*10 (80 for 8 rows) into a bitmap 10%
     * larger than the measured bounds, then crops it to the black pixels.
     */
    public Bitmap drawText(String value) {
        Paint paint = new Paint();
        paint.setColor(0xFF000000);
        paint.setTextSize(rowCount*10);

        Rect rctSize = new Rect();
        paint.getTextBounds(value,0,value.length(),rctSize);
        Bitmap result = Bitmap.createBitmap(rctSize.width()+(rctSize.width()/10), rctSize.height()+(rctSize.height()/10), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawColor(0xFFFFFFFF);
        canvas.drawText(value, 0,rctSize.height(), paint);

        try {
            // crop the bitmap to the bounds of the black text pixels
            int left, top, right, bottom;
            // Bounds start inverted, so the first black pixel sets all four. Only exact 0xFF000000
            // counts, so anti-aliased edge pixels are left out.
            left = result.getWidth();
            top = result.getHeight();
            right = 0;
            bottom = 0;

            for (int i = 0; i < result.getWidth(); i++) {
                for (int j = 0; j < result.getHeight(); j++) {
                    if (result.getPixel(i, j) == 0xFF000000) {
                        if (left > i)
                            left = i;

                        if (right < i)
                            right = i;

                        if (top > j)
                            top = j;

                        if (bottom < j)
                            bottom = j;
                    }
                }
            }

            // With no black pixel, right-left+1 is not positive, createBitmap throws, and the
            // uncropped bitmap is returned below.
            return Bitmap.createBitmap(result, left, top, right - left + 1, bottom - top + 1);

        }catch(Exception err){
            ArbGlobal.addError("ArbStandard 018",err);
        }

        return result;
    }

    public void reloadText(){
        try{
            // Cleared before the work, so the text is rebuilt at most once per reset even if this
            // throws.
            isReloadText = false;
            bmpText = drawText(text);

            // Each grid cell covers ratio by ratio pixels. Example: a 200x60 crop with 8 rows
            // gives ratio 7.5 and textColCount 26, so cellText is 13x31; sampling x = 0, 7.5 … 195
            // fills 27 columns and y fills 8 rows, and the spare 5 absorb the rounding.
            double ratio = bmpText.getHeight() / (double)rowCount;
            int textColCount = (int)(bmpText.getWidth() / ratio);
            cellText = new boolean[rowCount+5][textColCount+5];
            for (int x=0;x<cellText.length;x++){
                for (int y=0;y<cellText[0].length;y++){
                    cellText[x][y] = false;
                }
            }

           // sample the text bitmap on a grid of ratio-sized steps
           int column = 0;
           for (double x=0;x<bmpText.getWidth();x+=ratio){
               int row = 0;
               for (double y=0;y<bmpText.getHeight();y+=ratio){
                   int color = bmpText.getPixel((int)x,(int)y);
                   cellText[row][column] = (color == 0xFF000000);

                   row++;
               }

               column++;
           }

        }catch(Exception err){
            ArbGlobal.addError("ArbStandard 018",err);
        }
    }

    // ================================================
    // STARTING
    // ================================================
    private void startLED(Canvas canvas){
        // Example: a 480x90 canvas with 8 rows gives a pitch of 10, colCount 47, lamps 8 wide with
        // a 2 px gap, and a 470x80 grid that starts at x 5 and y 5, so it is centred.
        try {
            isStartDraw = false;
            // Forces the text to be resampled on the next frame against this layout.
            isReloadText = true;

            //Math Coloumn and Row
            double ratio_led = canvas.getHeight() / (rowCount + 1.0);

            colCount = (int)(canvas.getWidth() / ratio_led);
            colCount-=1;

            cell = new RectF[rowCount][colCount];

            double margin = ratio_led / 5;
            double height_pos = ratio_led - margin;
            double width_pos = ratio_led - margin;

            double start_pos_x = (canvas.getWidth() - ((width_pos * colCount) + (colCount * margin))) / 2.0;
            double start_pos_y = (canvas.getHeight() - ((height_pos * rowCount) + (rowCount * margin))) / 2.0;

            //Splitting Square
            for(int w = 0; w < colCount; w++) {
                double temp_pos_y = start_pos_y;

                for(int h = 0; h < rowCount; h++) {
                    cell[h][w] = new RectF((int)start_pos_x,(int)temp_pos_y,(int)(start_pos_x + height_pos),(int)(temp_pos_y + width_pos));
                    temp_pos_y+=(margin + height_pos);
                }

                start_pos_x+=(margin + width_pos);
            }

            //Border
            rectBorder = new Rect((int)cell[0][0].left,(int)cell[0][0].top,(int)cell[rowCount-1][colCount-1].right,(int)cell[rowCount-1][colCount-1].bottom);
            rectBorder.left-=(int)margin;
            rectBorder.right+=(int)margin;
            rectBorder.top-=(int)margin;
            rectBorder.bottom+=(int)margin;

            //Lighting
            Bitmap temp = BitmapFactory.decodeResource(this.getResources(),R.drawable.light);
            bmpLight = Bitmap.createBitmap((int)height_pos,(int)height_pos, Bitmap.Config.ARGB_8888);
            Canvas canvasLight = new Canvas(bmpLight);
            RectF rctLight = new RectF(0.0f, 0.0f, bmpLight.getWidth(), bmpLight.getHeight());
            drawCircle(canvasLight,rctLight,lightOn);
            canvasLight.drawBitmap(temp,null,rctLight,null);
            freeBitmap(temp);
        }catch(Exception err){
            ArbGlobal.addError("ArbStandard 018",err);
        }

        // Runs outside the try, so it still runs if the layout failed.
        drawBackgound(canvas);
        startIndex();
    }

    /**
     * Cached as one bitmap (black fill, grey border, unlit circles) so each frame is a single
     * blit; it is also drawn on this frame.
     */
    private void drawBackgound(Canvas canvas){
        try {
            bmpBackground = Bitmap.createBitmap(canvas.getWidth(), canvas.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvasBackground = new Canvas(bmpBackground);
            canvasBackground.drawColor(0xFF000000);
            drawRectangle(canvasBackground, rectBorder, 0xFF696969);
            for (int w = 0; w < colCount; w++) {
                for (int h = 0; h < rowCount; h++) {
                    drawCircle(canvasBackground,cell[h][w],lightOff);
                }
            }

            Rect temp = new Rect(0,0,canvas.getWidth(),canvas.getHeight());
            canvas.drawBitmap(bmpBackground,null,temp,null);
        }catch(Exception err){
            ArbGlobal.addError("ArbStandard 018",err);
        }
    }

    // ================================================
    // DRAWING
    // ================================================
    private void drawRectangle(Canvas canvas, Rect rect, int color){
        try {
            Paint paint = new Paint();
            paint.setColor(color);
            paint.setStyle(Paint.Style.FILL);
            canvas.drawRect(rect, paint);
        }catch(Exception err){
            ArbGlobal.addError("ArbStandard 018",err);
        }
    }

    private void drawCircle(Canvas canvas, RectF rect, int color){
        try {
            Paint paint = new Paint();
            paint.setColor(color);
            paint.setStyle(Paint.Style.FILL);
            canvas.drawOval(rect,paint);
        }catch(Exception err){
            ArbGlobal.addError("ArbStandard 018",err);
        }
    }

    /**
     * In the left scroll, screen column w shows text column indexLCD+w, so at -colCount nothing
     * shows, and the next frame puts text column 0 in the rightmost screen column.
     */
    private void startIndex(){
        isEnableLCD = true;
        indexLCD =(colCount * -1);
    }

    private void drawLED(Canvas canvas){
        try {
            if (isStartDraw){
                startLED(canvas);
                return;
            }

            Rect temp = new Rect(0,0,canvas.getWidth(),canvas.getHeight());
            canvas.drawBitmap(bmpBackground,null,temp,null);

            // A frame that reloads the text draws only the background; lamps light from the next
            // frame.
            if (isReloadText)
                reloadText();
            else {
                boolean isloop = false;
                if (isRight) {
                    for (int w = 0; w < colCount; w++) {
                        for (int h = 0; h < rowCount; h++) {
                            // Example with 31 text columns and colCount 47: at indexLCD -47 the
                            // position is 31+w, which is off the end; one frame later w=0 shows
                            // text column 30, so the text enters from the left and moves right.
                            int position = cellText[0].length - (colCount - w) - indexLCD;
                            if (h >= 0 && position >= 0 && cellText.length > h && cellText[0].length > position) {
                                if (cellText[h][position])
                                    canvas.drawBitmap(bmpLight, null, cell[h][w], null);

                                // isloop marks that this frame reached the text. A later frame
                                // that reaches none after some did means the text has fully left,
                                // so the scroll restarts.
                                isEnableLCD = false;
                                isloop = true;
                            }
                        }
                    }

                    indexLCD++;
                    if (!isloop && !isEnableLCD)
                        startIndex();

                } else {
                    for (int w = 0; w < colCount; w++) {
                        for (int h = 0; h < rowCount; h++) {
                            // The range test uses the padded cellText width, so the spare blank
                            // columns widen the gap before the restart.
                            int position = indexLCD + w;
                            if (h >= 0 && position >= 0 && cellText.length > h && cellText[0].length > position) {
                                if (cellText[h][position])
                                    canvas.drawBitmap(bmpLight, null, cell[h][w], null);

                                isEnableLCD = false;
                                isloop = true;
                            }
                        }
                    }

                    indexLCD++;
                    if (!isloop && !isEnableLCD)
                        startIndex();
                }
            }
        }catch(Exception err){
            ArbGlobal.addError("ArbStandard 018",err);
        }
    }

    /**
     * Skips null and already-recycled bitmaps, so a second call is harmless; callers null their
     * fields afterwards.
     */
    public void freeBitmap(Bitmap bmp){
        try {
            if ((bmp != null) && (!bmp.isRecycled())) {
                bmp.recycle();
            }
        }catch(Exception err){
            ArbGlobal.addError("ArbStandard 018",err);
        }
    }

    // ================================================
    // OVERRIDE VOID FROM EXTENDS AND IMPLEMENTS
    // ================================================
    public void surfaceChanged(SurfaceHolder surfaceholder, int i, int x, int y) {

    }

    /**
     * The surface callbacks do nothing; drawing relies on runThread polling isValid.
     */
    public void surfaceCreated(SurfaceHolder surfaceholder) {

    }

    public void surfaceDestroyed(SurfaceHolder surfaceholder) {

    }
}
