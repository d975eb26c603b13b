package net.bridanor.bronzelib;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.RemoteViews;

/**
 * Home-screen widget whose buttons open MainApp or the website.
 */
public class Widget extends AppWidgetProvider {
	@Override
	public void onReceive(Context context, Intent intent) {
		super.onReceive(context, intent);
	}

	@Override
	public void onDisabled(Context context) {
		super.onDisabled(context);
	}

	@Override
	public void onEnabled(Context context) {
		super.onEnabled(context);
		// A fresh enable clears the fast-start flag until the next update sets it again.
		MainApp.isFastStart = false;
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetId) {
		try {
			// every update attaches the click actions: a widget added later gets them too
			final int N = appWidgetId.length;
			for (int i = 0; i < N; i++) {
				// Create an Intent to launch MainApp
				RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget);
				Intent intent = new Intent(context, MainApp.class);
				// Request code 0 gives all widgets one shared launch intent, while the web link
				// below uses the widget ID so each widget gets its own PendingIntent.
				PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
				views.setOnClickPendingIntent(R.id.buttonSearch, pendingIntent);
				// Link Website
				intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse("http://dictionary-maker.example"));
				pendingIntent = PendingIntent.getActivity(context, appWidgetId[i], intent, PendingIntent.FLAG_IMMUTABLE);
				views.setOnClickPendingIntent(R.id.imageWeb, pendingIntent);
				// Tell the AppWidgetManager to perform an update on the
				// current app widget
				appWidgetManager.updateAppWidget(appWidgetId[i], views);
			}
			// Set after the widgets are updated, so a MainApp launch from here calls
			// startTimer(1).
			MainApp.isFastStart = true;
		} catch (Exception ex) {
			Global.addError(Meg.Error010, ex);
		}
	}
}
