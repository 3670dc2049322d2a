/*
 * Shows two one-off prompts backed by a private preferences file named "apprater": a rating
 * dialog, and an ad-wall dialog whose counter grows with each answer until it passes 3. Both
 * dialogs appear only while NetworkUtils reports a connection, and both are kept in the shared
 * static mDialog so that their button handlers can dismiss them. Store links all go through
 * startMarket, which shows a toast instead of failing when no app can handle the link.
 * app_launched should run first, because startRate builds its link from the package name that
 * app_launched stores.
 */
package com.talsator.increase.performance;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.widget.Toast;

import com.GDzxczN.RtqVeee111898.Airpush;

public class AppRater {

    /**
     * Boolean preference key, set to true once the rating dialog has been answered with either
     * button; isRated and showRateDialogIfNecessary read it.
     */
    private final static String DONT_SHOW_RATE = "dontshowagain";

    /**
     * Despite its name, this key holds an int counter rather than a boolean;
     * showAppWallIfNecessary stops showing once the counter exceeds 3.
     */
    public final static String DONT_SHOW_APPWALL = "dontshowagain_performance";

    /**
     * Placeholder values that app_launched replaces with the real app name and package; startRate
     * reads APP_PNAME.
     */
    private static String APP_TITLE = "YOUR-APP-NAME";// App Name
    private static String APP_PNAME = "YOUR-PACKAGE-NAME";// Package Name

    /**
     * Holds the most recently created dialog; every click handler below dismisses through this
     * field rather than through its own dialog argument.
     */
    static AlertDialog mDialog = null;

    /**
     * The only store value that showAllMyApp acts on.
     */
    public static final int FOR_GOOGLE = 0;

    public static void app_launched(final Activity activity) {
        APP_TITLE = activity.getResources().getString(R.string.app_name);
        APP_PNAME = activity.getPackageName();
    }

    /**
     * Returns a new editor on the same "apprater" file that the readers use; callers must commit
     * it, or the change is not stored.
     */
    public static SharedPreferences.Editor getEditor(final Context context) {
        final SharedPreferences prefs = context.getSharedPreferences("apprater", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = prefs.edit();
        return editor;
    }

    public static boolean isRated(final Activity activity) {
        final SharedPreferences prefs = activity.getSharedPreferences("apprater", Context.MODE_PRIVATE);
        return prefs.getBoolean(DONT_SHOW_RATE, false);
    }

    /**
     * Returns true only when a dialog was actually shown. It returns false if the dialog was
     * answered before, or if there is no connection, in which case the next call offers it again.
     */
    public static boolean showRateDialogIfNecessary(final Activity activity) {
        boolean shown = false;
        final SharedPreferences prefs = activity.getSharedPreferences("apprater", Context.MODE_PRIVATE);

        if (prefs.getBoolean(DONT_SHOW_RATE, false) == true) {
            return shown;
        }

        if (NetworkUtils.isNetworkConnected(activity) == true) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(R.string.rate_title);
            builder.setMessage(R.string.rate_content);

            // Both buttons set the flag, so either answer stops all future prompts; commit writes
            // synchronously before the dialog closes.
            builder.setPositiveButton(R.string.rate, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    final SharedPreferences.Editor ed = getEditor(activity);
                    ed.putBoolean(DONT_SHOW_RATE, true);
                    ed.commit();
                    mDialog.dismiss();
                    startRate(activity);
                }
            });
            builder.setNeutralButton(R.string.cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    final SharedPreferences.Editor ed = getEditor(activity);
                    ed.putBoolean(DONT_SHOW_RATE, true);
                    ed.commit();
                    mDialog.dismiss();
                }
            });

            mDialog = builder.create();
            mDialog.show();
            shown = true;
        }

        return shown;
    }

    public static void startRate(final Activity activity) {
        startMarket(activity, new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="
                + APP_PNAME)));
    }

    public static void showAllMyApp(final Context context, int whcihMarket) {
        // FOR_GOOGLE opens a publisher search; any other value falls to default and does nothing.
        switch (whcihMarket) {
            case FOR_GOOGLE:
                Intent goToGooglePlay = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://search?q=pub:Sample Studio"));
                // FLAG_ACTIVITY_NEW_TASK is needed because the context may not be an Activity.
                goToGooglePlay.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startMarket(context, goToGooglePlay);
                break;

            default:
                break;
        }
    }

    /**
     * Opens the store page of any given package; the name is appended to the uri as given.
     */
    public static void showApp(final Context context, final String proPackageName) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setData(Uri
                .parse("market://details?id=" + proPackageName));
        startMarket(context, intent);
    }

    // Opens a store link; a device without an app store gets a message instead of a crash.
    private static void startMarket(final Context context, final Intent intent) {
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, R.string.no_market, Toast.LENGTH_SHORT).show();
        }
    }

    public static boolean showAppWallIfNecessary(final Activity context,
            final Airpush airpush) {
        boolean shown = false;
        final SharedPreferences prefs = context.getSharedPreferences("apprater", Context.MODE_PRIVATE);

        // The counter starts at 0. No adds 1, Yes or Random add 2. If the user only presses No,
        // the counter goes 0, 1, 2, 3 and the dialog shows four times. Starting with Yes gives 2,
        // then No gives 3, which still shows once more.
        final int showtime = prefs.getInt(DONT_SHOW_APPWALL, 0);
        if (showtime > 3) {
            return shown;
        }

        if (NetworkUtils.isNetworkConnected(context) == true) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle("Support by Advertisement ");
            builder.setMessage("Thank you for downloading! Do you want to get more cool apps to support us? (Particularly financial support)");

            builder.setNegativeButton("No -.-", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // Uses showtime as captured when the dialog was built, not a fresh read of the
                    // preference.
                    setPreferenceInt(context, DONT_SHOW_APPWALL, showtime + 1);
                    mDialog.dismiss();
                }
            });
            builder.setPositiveButton("Yes(^O^)", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // The Yes and neutral buttons behave identically: each adds 2 and starts the
                    // wall ad.
                    mDialog.dismiss();
                    setPreferenceInt(context, DONT_SHOW_APPWALL, showtime + 2);
                    airpush.startSmartWallAd();
                }
            });
            builder.setNeutralButton("Random.T^T", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    mDialog.dismiss();
                    setPreferenceInt(context, DONT_SHOW_APPWALL, showtime + 2);
                    airpush.startSmartWallAd();
                }
            });

            mDialog = builder.create();
            mDialog.show();
            shown = true;
        }

        return shown;
    }

    private static void setPreferenceBoolean(Context context, String name, boolean value) {
        final SharedPreferences.Editor ed = getEditor(context);
        ed.putBoolean(name, value);
        ed.commit();
    }

    /**
     * Package-private writer used by the ad-wall handlers; commit makes each write synchronous.
     */
    static void setPreferenceInt(Context context, String name, int value) {
        final SharedPreferences.Editor ed = getEditor(context);
        ed.putInt(name, value);
        ed.commit();
    }
}
