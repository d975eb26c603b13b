/*
 * Shows the about dialog with the arg_about layout: execute sets layoutID, then delegates with
 * isPhone forced to false whatever the caller passes.
 */
package com.dalvevex.arbabout;

import android.content.Context;

import com.dalvevex.arbstandard.R;

public class ArgAbout extends ArbAboutGeneral {

    public ArgAbout(Context context) {
        super(context);
    }

    @Override
    public void execute(final Context context, boolean isPhone) {
        layoutID = R.layout.arg_about;
        super.execute(context, false);
    }
}
