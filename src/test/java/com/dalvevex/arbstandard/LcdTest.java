package com.dalvevex.arbstandard;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

// ArbViewLCD draws each frame on its surface's canvas; the host has no surface, so the frames are drawn
// on a bitmap's canvas, as the view's thread does on a phone
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner.class)
public class LcdTest {

    /**
     * Only exact matches count; pixels of any other shade do not.
     */
    private static int litPixels(Bitmap screen, int color) {
        int count = 0;
        for (int x = 0; x < screen.getWidth(); x++)
            for (int y = 0; y < screen.getHeight(); y++)
                if (screen.getPixel(x, y) == color) count++;
        return count;
    }

    @Test
    public void drawsTextAsLitCellsAndScrollsIt() {
        AppCompatActivity act = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        ArbViewLCD lcd = new ArbViewLCD(act, Robolectric.buildAttributeSet().build());
        lcd.text = "LED";
        Bitmap text = lcd.drawText("LED");
        assertTrue(text.getWidth() > text.getHeight());

        Bitmap screen = Bitmap.createBitmap(400, 90, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(screen);
        int lit = 0;
        String before = "";
        boolean scrolled = false;
        for (int frame = 0; frame < 60; frame++) {
            // drawLED is private, so it is reached by reflection; each call draws one frame.
            ReflectionHelpers.callInstanceMethod(lcd, "drawLED",
                    ReflectionHelpers.ClassParameter.from(Canvas.class, canvas));
            int now = litPixels(screen, lcd.lightOn);
            lit = Math.max(lit, now);
            // A frame is told apart by its lit count and the centre pixel of the 400 by 90 screen.
            String frameKey = now + ":" + screen.getPixel(200, 45);
            // The first frame has nothing to compare with; a change between two frames once text
            // is lit counts as scrolling.
            scrolled |= now > 0 && !before.equals("") && !frameKey.equals(before);
            before = frameKey;
        }
        assertNotEquals(0, lit);
        assertTrue(scrolled);

        // a restart ends the running drawing thread before it starts the next
        lcd.resume();
        Thread first = ReflectionHelpers.getField(lcd, "thread");
        lcd.restart();
        assertFalse(first.isAlive());
        // Stops the drawing thread so it does not outlive the test.
        lcd.pause();
    }
}
