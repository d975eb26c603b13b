/*
 * Builds an about dialog from the arc_about layout on top of ArbAboutGeneral. It wires the share,
 * rating, demo and more-apps icons to share or web actions, and fills an agents panel with given
 * contact details. Tapping the agents row opens a second, separate dialog from arc_about_tr.
 * setAgent works on the dialog the base class holds, so the about dialog has to exist first.
 */
package com.dalvevex.arbabout;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvevex.arbstandard.ArbGlobal;
import com.dalvevex.arbstandard.ArbInternet;
import com.dalvevex.arbstandard.R;

public class ArcAbout extends ArbAboutGeneral {

    public ArcAbout(Context context) {
        super(context);
    }

    @Override
    public void execute(final Context context, boolean isPhone) {
        // Sets the layout before delegating, so the base builds the dialog from arc_about; true is
        // passed whatever isPhone holds.
        layoutID = R.layout.arc_about;
        super.execute(context, true);
    }

    @Override
    public void buttonShare(final Context context, Dialog dialog) {
        //for share
        ImageView buttonImgShare = (ImageView) dialog.findViewById(R.id.imageShare);
        buttonImgShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArbInternet.shareApp(context);
            }
        });

        //for reatingApp
        ImageView buttonImgReviews = (ImageView) dialog.findViewById(R.id.imageReviews);
        buttonImgReviews.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArbInternet.reatingApp(context);
            }
        });

        //for Demo
        buttonImgReviews.setOnLongClickListener(new View.OnLongClickListener() {
            // Returning true consumes the long press, so the short-click rating action does not
            // also fire.
            @Override
            public boolean onLongClick(View v) {
                ArbInternet.openURL(context, "http://ledger-app.example/demo/");
                return true;
            }
        });

        //for moreApp
        ImageView buttonImgMore = (ImageView) dialog.findViewById(R.id.imageMore);
        buttonImgMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String url = "http://ledger-app.example/";
                // Unlike the other icons, this one starts an ACTION_VIEW intent directly; if no
                // app can open it, startActivity throws and nothing here catches it.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                context.startActivity(intent);
            }
        });

        LinearLayout layoutAgentsTop = (LinearLayout) dialog.findViewById(R.id.layoutAgentsTr);
        layoutAgentsTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                executeMore(context);
            }
        });
    }

    public void setAgent(String country, String name, String phone, String email)
    {
        try
        {
            // Hides the agents row and then fills the four text fields; any failure, such as a
            // view that is not found or no dialog yet, is logged instead of thrown.
            dialog.findViewById(R.id.layoutAgentsTop).setVisibility(View.GONE);

            TextView textAgentsCountry = (TextView)dialog.findViewById(R.id.textAgentsCountry);
            TextView textAgentsName = (TextView)dialog.findViewById(R.id.textAgentsName);
            TextView textAgentsPhone = (TextView)dialog.findViewById(R.id.textAgentsPhone);
            TextView textAgentsEmail = (TextView)dialog.findViewById(R.id.textAgentsEmail);

            textAgentsCountry.setText(country);
            textAgentsName.setText(name);
            textAgentsPhone.setText(phone);
            textAgentsEmail.setText(email);

        } catch (Exception e) {
            ArbGlobal.addError("ArbAboutGeneral", e);
        }
    }

    public void executeMore(final Context context) {
        try {
            // custom dialog
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.arc_about_tr);
            dialog.setTitle("About");
            dialog.setCanceledOnTouchOutside(true);

            Button button = (Button) dialog.findViewById(R.id.buttonClose);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });


            dialog.show();
        } catch (Exception e) {
            ArbGlobal.addError("ArbAboutGeneral", e);
        }
    }

}
