/*
 * Fills the inherited help screen by overriding startHelp to register eight hand entries, each
 * with two numbers and an Arabic label.
 */
package net.bridanor.bronzelib;

import com.dalvevex.arbactivity.ArbHelpActivity;

public class HelpActivity extends ArbHelpActivity {

    @Override
    public void startHelp() {
        // The count set here matches the eight addHand calls that follow.
        setCountHand(8);
        addHand(2, 2, "القائمة");
        addHand(91, 3, "إظهر المفضلة");
        addHand(10, 9, "حقل البحث");
        addHand(35, 20, "البحث");
        addHand(43, 35, "إضافة للمفضلة");
        addHand(47, 20, "النطق");
        addHand(52, 45, "امثلة محادثة");
        addHand(60, 20, "امثلة عامة");
    }
}
