/*
 * Builds and shows a full-screen about dialog from the layout in layoutID. It fills in the app
 * version and wires clicks on the web, email, optional phone and close views. The constructor runs
 * execute at once, so subclasses override execute to set layoutID before delegating here. Any
 * exception while building is caught and passed to ArbGlobal.addError rather than thrown.
 */
package com.dalvevex.arbabout;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dalvevex.arbstandard.ArbGlobal;
import com.dalvevex.arbstandard.ArbInternet;
import com.dalvevex.arbstandard.ArbSystem;
import com.dalvevex.arbstandard.R;

public class ArbAboutGeneral{

    public Dialog dialog;
    /**
     * This layout resource is passed to setContentView, so it must be set before execute reaches
     * that call; subclasses set it inside their execute override.
     */
    public int layoutID=0;

    /**
     * Because execute is called from here, an overriding execute in a subclass runs during
     * construction, before any subclass field initializers.
     */
    public ArbAboutGeneral(Context context) {
        execute(context, false);
    }

    public void execute(final Context context, boolean isPhone) {
        try {
            dialog = new Dialog(context, android.R.style.Theme_DeviceDefault_Light_NoActionBar_Fullscreen);
            dialog.setContentView(layoutID);
            dialog.setTitle("About");
            dialog.setCanceledOnTouchOutside(true);

            TextView textVersion = (TextView) dialog.findViewById(R.id.textVersion);
            textVersion.setText(context.getString(R.string.arb_version) + ": " + ArbSystem.getVersionName(context));

            final TextView textWeb = (TextView) dialog.findViewById(R.id.textWeb);
            textWeb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ArbInternet.openURL(context, "http://" + textWeb.getText().toString() + "/");
                }
            });

            final TextView textMail = (TextView) dialog.findViewById(R.id.textEmail);
            textMail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Unlike the web link, the email text goes to openURL unchanged, with no
                    // scheme added.
                    ArbInternet.openURL(context, textMail.getText().toString());
                }
            });

            // The phone view is looked up and given a listener only when isPhone is true.
            if (isPhone) {


                final TextView textPhone = (TextView) dialog.findViewById(R.id.textPhone);

                textPhone.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // Opens an sms: URI for the shown number; any failure to start an
                            // activity is swallowed, so the click then does nothing.
                            Intent sendIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("sms:" + textPhone.getText().toString()));
                            context.startActivity(sendIntent);
                        } catch (Exception e1) {
                        }
                    }
                });

            }

            Button button = (Button) dialog.findViewById(R.id.buttonClose);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            //for share
            buttonShare(context, dialog);

            dialog.show();
        } catch (Exception e) {
            ArbGlobal.addError("ArbAboutGeneral", e);
        }
    }

    /**
     * This hook is called after the close button is wired and before show; it is empty here, so a
     * subclass can override it to add sharing to the dialog.
     */
    public void buttonShare(Context context, Dialog dialog){}

}
