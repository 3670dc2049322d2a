/*
 * Drives MainActivity under Robolectric and checks its boost and revert runs, the progress dialog
 * that paces them, the signal diagram, the rating and app-wall prompts, the menu, the back key and
 * the banner. Each test starts from a fresh application whose ActivityManager lists one foreign
 * process and the app's own, so a run has 2 + 180 ticks. The activity's private progress dialog
 * and the diagram's lists and flag are read by reflection, so their field names are tied to these
 * tests. Saved preferences, shown dialogs, started intents and log output are read back through
 * Robolectric shadows.
 */
package com.talsator.increase.performance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import com.android.internal.view.menu.MenuBuilder;
import com.google.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Own package name. Store intents must point at it, and setUp lists it as a running process so
     * it counts toward the run length.
     */
    private static final String PACKAGE = "com.talsator.increase.performance";

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The same preferences file the app writes its rating state to: "dontshowagain" marks the app
     * as rated, and "dontshowagain_performance" holds the app-wall count.
     */
    private final SharedPreferences prefs = app.getSharedPreferences("apprater", 0);
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp() {
        // Robolectric advances the clock by a whole frame delay per frame, which would outpace
        // the 10 ms ticks of a run.
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(1));
        // With two running processes the run's maximum becomes 182 (2 + 180), and only "com.other"
        // is expected to be killed.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(Arrays.asList(process("com.other"), process(PACKAGE)));
    }

    /**
     * Only the process name is set on the entry.
     */
    private static ActivityManager.RunningAppProcessInfo process(String name) {
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
        info.processName = name;
        return info;
    }

    private void launch() {
        // setup() creates, starts, resumes and shows the activity, so views are measured and work
        // tied to resume has begun.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    private void setRated() {
        // commit() writes synchronously, so the flag is already stored when the next launch reads
        // it.
        prefs.edit().putBoolean("dontshowagain", true).commit();
    }

    private void goOffline() {
        // A null active network makes NetworkUtils.isNetworkConnected return false.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
    }

    private void idle(long millis) {
        // Advances the main looper's clock by the given time and runs every task that falls due
        // along the way.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private ProgressDialog progress() {
        // Reflection on the private field: renaming it in the activity breaks every test that
        // reads the dialog.
        return ReflectionHelpers.getField(activity, "mProgressDialog");
    }

    private String label() {
        // The progress dialog's current message, which holds the phase label.
        return shadowOf(progress()).getMessage().toString();
    }

    /** Clicks start and runs the whole run; 2 processes make it 2 + 180 + 1 ticks of 10 ms. */
    private void runStart() {
        startButton().performClick();
        idle(2000);
    }

    private View startButton() {
        return activity.findViewById(R.id.btn_start);
    }

    private View rightButton(int index) {
        // Top apps is child 0 and rate, when shown, is child 1; getChildAt returns null past the
        // last child.
        return ((LinearLayout) activity.findViewById(R.id.right_container)).getChildAt(index);
    }

    private static int background(View view) {
        // The resource id the background drawable was inflated from, so button states compare as
        // R.drawable ids.
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    private boolean diagramEnabled() {
        // The diagram's enabled flag, read by reflection under its private name.
        return ReflectionHelpers.getField(activity.findViewById(R.id.wifiSingnalTestView), "mEnable");
    }

    private static String title(AlertDialog dialog) {
        return shadowOf(dialog).getTitle().toString();
    }

    /** Dialog buttons deliver their clicks through the looper. */
    private static void click(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        // Without this idle the click's queued message never runs and the dialog stays open.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Intent nextActivity() {
        // Takes the oldest started intent not yet read, or null when none was started.
        return shadowOf(app).getNextStartedActivity();
    }

    private boolean logged(String tag, String text) {
        // Passes if any message logged under the tag contains the text.
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(l -> l.msg.contains(text));
    }

    private List<Integer> values(String field) {
        // List fields are named as spelled in the view.
        return ReflectionHelpers.getField(activity.findViewById(R.id.wifiSingnalTestView), field);
    }

    @Test
    public void launchShowsDiagramButtonsAndBanner() {
        launch();
        // A positive height shows the layout was measured by setup().
        assertTrue(activity.findViewById(R.id.wifiSingnalTestView).getHeight() > 0);
        assertEquals(R.drawable.open, background(startButton()));
        assertEquals(R.drawable.btn_topapps, background(rightButton(0)));
        assertEquals(R.drawable.btn_rate, background(rightButton(1)));
        assertTrue(((LinearLayout) activity.findViewById(R.id.adcontainer)).getChildAt(0) instanceof AdView);
        // Launch starts push notifications and an analytics session, both seen in the log.
        assertTrue(logged("Airpush", "push notifications started"));
        assertTrue(logged("MobclickAgent", "session resumed"));
    }

    @Test
    public void launchWhenRatedShowsOnlyTheBigTopAppsButton() {
        setRated();
        launch();
        // When rated, a single large top apps button replaces the pair.
        assertEquals(R.drawable.btn_topapps_big, background(rightButton(0)));
        assertNull(rightButton(1));
    }

    @Test
    public void diagramAddsAValueEvery500msUntilPausedAndAgainOnResume() {
        launch();
        // Baseline taken right after launch; only growth is checked.
        int size = values("mIncreaseValues").size();
        idle(500);
        assertEquals(size + 1, values("mIncreaseValues").size());
        controller.pause();
        // Paused for three intervals, so no value may be added.
        idle(1500);
        assertEquals(size + 1, values("mIncreaseValues").size());
        controller.resume();
        idle(500);
        // Resume and the next 500 ms add two values in all.
        assertEquals(size + 3, values("mIncreaseValues").size());
    }

    @Test
    public void actualLineFollowsAvailableAfterBoostOnly() {
        // Rated, so no prompt dialog opens after either run.
        setRated();
        launch();
        runStart();
        // One more interval lets the diagram add a value after the run.
        idle(500);
        assertEquals(values("mIncreaseValues").get(0), values("mListOrignalValues").get(0));
        // The second click reverts, after which the actual line no longer matches the available
        // one.
        runStart();
        idle(500);
        assertNotEquals(values("mIncreaseValues").get(0), values("mListOrignalValues").get(0));
    }

    @Test
    public void boostKillsOtherProcessesShowsStopAndOffersRating() {
        launch();
        startButton().performClick();
        // The dialog is shown by the click itself, before any tick.
        assertTrue(progress().isShowing());
        idle(2000);
        assertFalse(progress().isShowing());
        ActivityManager manager = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        // The shadow keeps the last package passed to killBackgroundProcesses, so the app's own
        // process, listed last, must not have been killed.
        assertEquals("com.other", shadowOf(manager).getBackgroundPackage());
        assertEquals(R.drawable.stop, background(startButton()));
        assertTrue(diagramEnabled());
        assertEquals(app.getString(R.string.rate_title), title(ShadowAlertDialog.getLatestAlertDialog()));
    }

    @Test
    public void boostRunLastsProcessesPlus180TicksThroughItsPhases() {
        launch();
        startButton().performClick();
        // The label and the maximum are set by the click, before any tick runs.
        assertEquals("Initializing...", label());
        // 182 = 2 processes + 180.
        assertEquals(182, progress().getMax());
        // Runs the tasks already due, tick 0, which switches to the first phase label.
        shadowOf(Looper.getMainLooper()).idle();
        String[] labels = {"Analyzing processor usage...", "killing backgound process... \r\n"
                + "Cleanning up garbage from app: com.other", "Reclaiming memory...", "Cleaning cache...",
                "Improving DHCP...", "Increasing antenna strength...",
                "Setting the best CPU frequency...", "Saving device's properties..."};
        // Tick at which each label first shows. The loop idles 10 ms for each tick since the last
        // checked one and expects progress to equal that tick.
        int[] firstTicks = {0, 45, 47, 82, 97, 112, 132, 152};
        int tick = 0;
        for (int i = 0; i < labels.length; i++) {
            idle(10L * (firstTicks[i] - tick));
            tick = firstTicks[i];
            assertEquals(labels[i], label());
            assertEquals(tick, progress().getProgress());
        }
        // The last tick, 181, still shows the dialog; the next one, 1820 ms after the click,
        // dismisses it.
        idle(10L * (181 - tick));
        assertEquals(181, progress().getProgress());
        assertTrue(progress().isShowing());
        idle(10);
        assertFalse(progress().isShowing());
    }

    @Test
    public void revertRunsTheSameLengthThenShowsOpenAndDisablesDiagram() {
        launch();
        runStart();
        // Closes the rating prompt left by the first run.
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        startButton().performClick();
        // The second click reverts instead of boosting.
        assertEquals("Reverting Changes...", label());
        assertEquals(182, progress().getMax());
        // 1819 ms is one ms before the dismissing 1820 ms tick, so revert lasts as long as a
        // boost.
        idle(10L * 182 - 1);
        assertTrue(progress().isShowing());
        idle(10);
        assertFalse(progress().isShowing());
        assertEquals(R.drawable.open, background(startButton()));
        assertFalse(diagramEnabled());
        assertEquals(app.getString(R.string.rate_title), title(ShadowAlertDialog.getLatestAlertDialog()));
    }

    @Test
    public void cancellingARunStopsItAndKeepsTheMode() {
        launch();
        startButton().performClick();
        // Ten ticks in, the run is cancelled.
        idle(100);
        progress().cancel();
        // Far longer than a full run, so any leftover ticks would have shown by now.
        idle(3000);
        assertEquals(R.drawable.open, background(startButton()));
        // The progress dialog is still the latest dialog, so no prompt opened.
        assertEquals(progress(), ShadowAlertDialog.getLatestAlertDialog());
        startButton().performClick();
        // The next click boosts again rather than reverting, since the cancelled run kept the
        // mode.
        assertEquals("Initializing...", label());
    }

    @Test
    public void topAppsButtonAddsTwoAndStartsTheWall() {
        // A starting count of 1 shows the click adds to the stored value instead of overwriting
        // it.
        prefs.edit().putInt("dontshowagain_performance", 1).commit();
        launch();
        rightButton(0).performClick();
        assertEquals(3, prefs.getInt("dontshowagain_performance", 0));
        // The click also starts the app wall, seen in the log.
        assertTrue(logged("Airpush", "smart wall ad started"));
    }

    @Test
    public void rateButtonOpensTheStorePage() {
        launch();
        rightButton(1).performClick();
        Intent intent = nextActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // The store page opened is the app's own.
        assertEquals("market://details?id=" + PACKAGE, intent.getDataString());
    }

    @Test
    public void ratePromptRateMarksRatedAndOpensStore() {
        launch();
        runStart();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The positive button rates now.
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        assertTrue(prefs.getBoolean("dontshowagain", false));
        assertFalse(dialog.isShowing());
        assertEquals("market://details?id=" + PACKAGE, nextActivity().getDataString());
    }

    @Test
    public void ratePromptCancelMarksRatedOnly() {
        launch();
        runStart();
        // The neutral button marks the app rated but starts no activity.
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEUTRAL);
        assertTrue(prefs.getBoolean("dontshowagain", false));
        assertNull(nextActivity());
    }

    @Test
    public void noPromptAfterARunWhenOffline() {
        launch();
        goOffline();
        // An offline run creates no dialog after the progress dialog and leaves the rated flag
        // unset.
        runStart();
        assertEquals(progress(), ShadowAlertDialog.getLatestAlertDialog());
        assertFalse(prefs.getBoolean("dontshowagain", false));
    }

    @Test
    public void appWallButtonsStoreTheirCounts() {
        setRated();
        launch();
        // Each click goes to a new run's app-wall dialog. Stored counts become 1, 3 and 5, and
        // only the last two clicks start the wall.
        int[] buttons = {DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEUTRAL};
        int[] counts = {1, 3, 5};
        for (int i = 0; i < buttons.length; i++) {
            // Clearing the log limits the wall check to this iteration.
            ShadowLog.clear();
            runStart();
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("Support by Advertisement ", title(dialog));
            click(dialog, buttons[i]);
            assertFalse(dialog.isShowing());
            assertEquals(counts[i], prefs.getInt("dontshowagain_performance", 0));
            assertEquals(i > 0, logged("Airpush", "smart wall ad started"));
        }
        // With the count at 5, the run ends without a dialog.
        runStart();
        assertEquals(progress(), ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void moreMyAppsMenuOpensPublisherSearchAndSendsEvent() {
        launch();
        // MenuBuilder is a real menu implementation, so the items the activity adds can be read
        // back.
        MenuBuilder menu = new MenuBuilder(activity);
        assertTrue(activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu));
        MenuItem more = menu.getItem(0);
        assertEquals("More", more.getTitle().toString());
        // The first entry of the "More" submenu opens the publisher's store search.
        MenuItem item = more.getSubMenu().getItem(0);
        activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
        Intent intent = nextActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("market://search?q=pub:Sample Studio", intent.getDataString());
        // Selecting it also records an analytics event.
        assertTrue(logged("MobclickAgent", "openmore"));
    }

    @Test
    public void backKeyGoesHomeAndKeepsTheActivity() {
        launch();
        // Back launches the home screen instead of finishing the activity.
        activity.onBackPressed();
        Intent intent = nextActivity();
        assertEquals(Intent.ACTION_MAIN, intent.getAction());
        assertTrue(intent.hasCategory(Intent.CATEGORY_HOME));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void bannerIsLoadedItsFailureLoggedAndDestroyedWithTheActivity() {
        launch();
        View banner = ((LinearLayout) activity.findViewById(R.id.adcontainer)).getChildAt(0);
        // The banner is 50 dp high, converted to pixels.
        assertEquals((int) (50 * activity.getResources().getDisplayMetrics().density), banner.getHeight());
        // The banner's load reports NO_FILL, and the activity logs it under its own tag.
        assertTrue(logged("MainActivity", "failed to receive ad (NO_FILL)"));
        // Full teardown must destroy the banner.
        controller.pause().stop().destroy();
        assertTrue(logged("AdView", "destroyed"));
    }

    @Test
    public void showAppOpensThatAppsStorePage() {
        // Called with the application context, not an activity.
        AppRater.showApp(app, "com.example.app");
        Intent intent = nextActivity();
        assertEquals("market://details?id=com.example.app", intent.getDataString());
        // NEW_TASK is needed to start an activity from a non-activity context.
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }
}
