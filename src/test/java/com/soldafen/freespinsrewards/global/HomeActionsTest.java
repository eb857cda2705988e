/*
 * Checks the home screen's actions under Robolectric: the share chooser, the rate button's
 * store-or-web choice, the two social links, the settings screen's notifications switch, and the
 * dialogs that back presses bring up. Back-press cases preset or carry on the appBackCase counter
 * in the default preferences, so each press shows a known dialog. Every button in those dialogs is
 * then pressed and its effect checked.
 */
package com.soldafen.freespinsrewards.global;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.appcompat.widget.SwitchCompat;

import com.soldafen.freespinsrewards.global.activity.MainActivity;
import com.soldafen.freespinsrewards.global.activity.SettingsActivity;
import com.soldafen.freespinsrewards.global.config.AppConstant;
import com.soldafen.freespinsrewards.global.database.TinyDB;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 7 (the home half) to 11: share, rate, social links, settings and the back-press dialogs. */
public class HomeActionsTest extends AppHost {

    /**
     * getNextStartedActivity also removes the intent it returns, so each call sees only the start
     * that its own click caused.
     */
    private static String clickedLink(MainActivity activity, View view) {
        view.performClick();
        return shadowOf(activity).getNextStartedActivity().getDataString();
    }

    @Test
    public void shareOffersTheAppWithItsStoreLink() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // Sharing starts a chooser that wraps a plain-text send intent; the text ends with the
        // app's store details id.
        activity.findViewById(R.id.homeShare).performClick();

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals("Download Now!", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("from Free Spins Rewards Android App"));
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=com.soldafen.freespinsrewards.global"));
    }

    @Test
    public void rateOpensTheStoreOrElseTheWebPage() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // With checkActivities on, an intent that no app handles cannot be started. With only an
        // https viewer installed, the rate button falls back to the web page; once a market viewer
        // is also installed, the store link is used instead.
        LinkScreenTest.checkActivities();
        LinkScreenTest.installViewer("https");
        assertEquals("https://play.google.com/store/apps/details?id=com.soldafen.freespinsrewards.global",
                clickedLink(activity, activity.findViewById(R.id.homeRate)));

        LinkScreenTest.installViewer("market");
        assertEquals("market://details?id=com.soldafen.freespinsrewards.global",
                clickedLink(activity, activity.findViewById(R.id.homeRate)));
    }

    @Test
    public void youTubeAndFacebookOpenTheirLinks() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        assertEquals(AppConstant.LINK_YOUTUBE_CHANNEL, clickedLink(activity, activity.findViewById(R.id.btYouTubeSubscribe)));
        assertEquals(AppConstant.LINK_FB_GROUP, clickedLink(activity, activity.findViewById(R.id.btFbBroup)));
    }

    @Test
    public void settingsKeepTheNotificationsSwitch() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        activity.findViewById(R.id.homeSettings).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());

        ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup();
        SwitchCompat notifications = settings.get().findViewById(R.id.settingsNotification);
        // On a fresh install no SUB_NEWS is stored yet, so the switch starts checked.
        assertTrue(notifications.isChecked());
        // The click toggles the switch, and its listener writes "false" at once.
        notifications.performClick();
        assertEquals("false", activity.getSharedPreferences("Setting", Context.MODE_PRIVATE).getString("SUB_NEWS", null));

        // recreate builds a new activity, which reads the stored "false" again, so the switch
        // stays off.
        settings.recreate();
        assertFalse(((SwitchCompat) settings.get().findViewById(R.id.settingsNotification)).isChecked());
        settings.get().onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(settings.get().isFinishing());
    }

    @Test
    public void backPressesRotateTheRatingSocialAndExitDialogs() {
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        // The counter is kept in preferences, so the MainActivity rebuilt at count 5 carries on
        // from it. Count 3 shows the rating dialog and count 7 the social dialog. All other counts
        // from 0 to 9 show the exit dialog, which scores 0.
        for (int count = 0; count <= 9; count++) {
            if (count == 5) {
                home = Robolectric.buildActivity(MainActivity.class).setup();
            }
            home.get().onBackPressed();
            Dialog dialog = ShadowDialog.getLatestDialog();
            // The dialog is told apart by which button it contains.
            int shown = dialog.findViewById(R.id.dialogAppRate) != null ? 3
                    : dialog.findViewById(R.id.dialogSocialLike) != null ? 7 : 0;
            assertEquals("back press " + count, count % 9 == 3 || count % 9 == 7 ? count % 9 : 0, shown);
            dialog.dismiss();
        }
    }

    /** The dialog that a back press shows at this count of the counter. */
    private static Dialog backPressAt(MainActivity activity, int count) {
        // Writing appBackCase presets the counter that MainActivity reads, so one back press shows
        // the dialog for that count.
        new TinyDB(activity).putInt("appBackCase", count);
        activity.onBackPressed();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void dialogButtonsDoWhatTheySay() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        Dialog exit = backPressAt(activity, 0);
        // In the exit dialog, the social button opens the group link and dismiss only closes the
        // dialog; only the exit button finishes the activity.
        assertEquals(AppConstant.LINK_FB_GROUP, clickedLink(activity, exit.findViewById(R.id.dialog_facebook)));
        exit.findViewById(R.id.dialogAppDismiss).performClick();
        assertFalse(exit.isShowing());
        assertFalse(activity.isFinishing());
        backPressAt(activity, 0).findViewById(R.id.dialogAppExit).performClick();
        assertTrue(activity.isFinishing());

        activity = Robolectric.setupActivity(MainActivity.class);
        Dialog rating = backPressAt(activity, 3);
        // The rating dialog's rate button uses the market link even though no resolution check is
        // on here, and it closes the dialog.
        assertEquals("market://details?id=com.soldafen.freespinsrewards.global",
                clickedLink(activity, rating.findViewById(R.id.dialogAppRate)));
        assertFalse(rating.isShowing());
        backPressAt(activity, 3).findViewById(R.id.dialogAppDismiss).performClick();
        // Unlike the exit dialog's dismiss, dismiss in the rating dialog finishes the activity.
        assertTrue(activity.isFinishing());

        activity = Robolectric.setupActivity(MainActivity.class);
        Dialog social = backPressAt(activity, 7);
        // In the social dialog, both like and follow open the group link, and its exit button
        // finishes the activity.
        assertEquals(AppConstant.LINK_FB_GROUP, clickedLink(activity, social.findViewById(R.id.dialogSocialLike)));
        assertEquals(AppConstant.LINK_FB_GROUP, clickedLink(activity, social.findViewById(R.id.dialogSocialFollow)));
        social.findViewById(R.id.dialogSocialExit).performClick();
        assertTrue(activity.isFinishing());
    }
}
