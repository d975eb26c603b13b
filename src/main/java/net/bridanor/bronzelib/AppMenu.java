/*
 * Builds an options menu of seven rows, each tagged with an integer ID, and turns a selected ID
 * into an action on the shared Global activity: a favourites search, the settings screen, a store
 * page, rating, sharing, an about dialog or closing the app.
 */
package net.bridanor.bronzelib;

import android.app.Activity;
import android.content.Intent;

import com.dalvevex.arbabout.ArgAbout;
import com.dalvevex.arbstandard.ArbInternet;
import com.dalvevex.arbstandard.ArbMenu;

public class AppMenu extends ArbMenu
{
	/**
	 * clickMenu tells rows apart only by these values, so each ID must stay distinct.
	 */
	private final int moreAppID=1;
	private final int favID=2;
	private final int aboutID=3;
	private final int exitID=4;
	private final int settingID=5;
	private final int ratingAppID=6;
	private final int shareAppID=8;
	
	public static boolean isClose=true;
	public AppMenu(Activity _act) {
		super(_act);
	}	
	@Override
	public void startMenu(){
		addRow(favID,R.string.arb_fav);
		addRow(settingID,R.string.arb_setting);
		addRow(moreAppID,R.string.arb_more_apps);
		addRow(ratingAppID, R.string.arb_rating_app);
		addRow(shareAppID, R.string.arb_share_app);
		addRow(aboutID,R.string.arb_about);
		addRow(exitID,R.string.arb_exit);
	}

	@Override
	public void clickMenu(int ID){
		// Global.searchFav returns false when there is nothing to show, and the user then gets a
		// notice.
		if (ID==favID){
			if (!Global.searchFav())
				Global.showMes(R.string.arb_there_no_favorite);
		}else if (ID==settingID){
			Global.act.startActivity(new Intent(Global.act,Setting.class));
		}else if (ID==moreAppID) ArbInternet.openURL(Global.act, "https://play.google.com/store/apps/developer?id=ExampleDeveloper");
		else if (ID==ratingAppID) ArbInternet.reatingApp(Global.act);
		else if (ID==shareAppID) ArbInternet.shareApp(Global.act);
		else if (ID==aboutID) new ArgAbout(Global.act);
		else if (ID==exitID) Global.act.closeAll();
	}
}
