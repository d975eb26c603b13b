/*
 * Shows the about dialog with the ari_about layout: execute sets layoutID, then delegates with
 * isPhone forced to false whatever the caller passes.
 */
package com.dalvevex.arbabout;

import android.content.Context;

import com.dalvevex.arbstandard.R;

public class AriAbout extends ArbAboutGeneral {

    public AriAbout(Context context){
        super(context);
    }

    @Override
    public void execute(final Context context,boolean isPhone){
        layoutID= R.layout.ari_about;
        super.execute(context,false);
    }

}
