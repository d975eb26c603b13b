/*
 * Adds a collapsible menu panel: the constructor inflates the menu layout into this view, and the
 * show and hide methods change the inner panel's visibility and play the matching slide animation.
 * HideMenu hides the panel only if it is showing and returns true only in that case.
 */
package com.dalvevex.arbstandard;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.ListView;

public class ArbRibbonMenu extends LinearLayout {
    private LinearLayout menu;
    public ArbRibbonMenu(Context context, AttributeSet attrs){
        super(context, attrs);
        try{
            LayoutInflater.from(getContext()).inflate(R.layout.arb_include_menu, this, true);
        }catch (Exception e){ArbGlobal.addError("ArbRibbonMenu", e);}
        menu = (LinearLayout) findViewById(R.id.menu);
    }
    public void showMenu() {
        menu.setVisibility(View.VISIBLE);
        Animation a = AnimationUtils.loadAnimation(getContext(), R.anim.arb_ribbon_menu_from);
        menu.startAnimation(a);
    }

    public void hideMenu() {
        menu.setVisibility(View.GONE);
        Animation a = AnimationUtils.loadAnimation(getContext(), R.anim.arb_ribbon_menu_to);
        menu.startAnimation(a);
    }

    public void toggleMenu() {
        // Only GONE counts as hidden, so an INVISIBLE panel would be hidden rather than shown.
        if (menu.getVisibility() == View.GONE) {
            showMenu();
        } else {
            hideMenu();
        }
    }
    public boolean HideMenu(){
        boolean result = !(menu.getVisibility() == View.GONE);
        if (result) hideMenu();
        return result;
    }
    public ListView GetList(){
        // Looked up on each call rather than cached, and cast to ListView.
        return (ListView) findViewById(R.id.list_menu);
    }
}
