/*
 * Checks LinkActivity as a list row opens it under Robolectric. The screen's claim button counts
 * down ten seconds before it can be used. After that, a claim opens a web link, opens a game link
 * or asks to install the game, or shows a dialog for copying a code, depending on the row. Helpers
 * register fake viewer apps and turn on activity resolution, so the screen's fallbacks can be
 * checked. A final case checks that opening a link counts one view on the server only once.
 */
package com.soldafen.freespinsrewards.global;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;

import com.soldafen.freespinsrewards.global.activity.LinkActivity;
import com.soldafen.freespinsrewards.global.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Jobs 5, 6 and 7 (the link screen's half): the link screen opened from the list. */
public class LinkScreenTest extends AppHost {

    /** LinkActivity as the list's row at this position starts it. */
    static LinkActivity openRow(int position) throws InterruptedException {
        // Five seconds of looper time unlock the row's open button; the intent it starts is then
        // used to build the link screen.
        MainActivity main = LinkListTest.startWithList();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        ((RecyclerView) main.findViewById(R.id.rvListCoin)).getChildAt(position).findViewById(R.id.moreIb).performClick();
        return Robolectric.buildActivity(LinkActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    /** An app that takes ACTION_VIEW for this scheme, so the intent resolves with checkActivities on. */
    static void installViewer(String scheme) {
        // Registers a fake activity for ACTION_VIEW with the default category and this scheme, so
        // a view intent for the scheme resolves.
        Application app = RuntimeEnvironment.getApplication();
        ComponentName viewer = new ComponentName("viewer." + scheme, "Viewer");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme(scheme);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(viewer);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(viewer, filter);
    }

    static void checkActivities() {
        // With this on, starting an intent that no registered activity handles fails instead of
        // being recorded.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
    }

    /** The link screen's claim button after its countdown. */
    private static Button claim(LinkActivity activity) {
        // Advances the ten-second countdown, so the button returned is already enabled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        return activity.findViewById(R.id.linkButton);
    }

    @Test
    public void showsTitleAndDateAndCountsDownTenSeconds() throws Exception {
        LinkActivity activity = openRow(0);
        Button button = activity.findViewById(R.id.linkButton);

        assertEquals("50 Free Spins", ((TextView) activity.findViewById(R.id.linkTitle)).getText().toString());
        assertEquals("2026-12-16 - 09:15:00", ((TextView) activity.findViewById(R.id.linkDate)).getText().toString());
        // One second in, the button reads "Wait 9 Seconds..." and is disabled; after the other
        // nine it reads "CLAIM REWARD" and is enabled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("Wait 9 Seconds...", button.getText().toString());
        assertFalse(button.isEnabled());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
        assertEquals("CLAIM REWARD", button.getText().toString());
        assertTrue(button.isEnabled());
    }

    @Test
    public void claimingAWebLinkOpensIt() throws Exception {
        LinkActivity activity = openRow(0);
        claim(activity).performClick();

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        // Row 0 is a web link, so claiming it starts a view intent with its URL.
        assertEquals(Uri.parse("https://rewards.example/r/1"), started.getData());
    }

    @Test
    public void claimingAGameLinkOpensTheGameOrTellsToInstallIt() throws Exception {
        LinkActivity activity = openRow(4);
        // Row 4 is a game deep link. With checking on and no handler, nothing starts and only the
        // note toast shows; once a viewer for that scheme is installed, the same click opens the
        // link.
        checkActivities();
        claim(activity).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Note: The link will open your Coin Master Game."));

        installViewer("coinmaster");
        activity.findViewById(R.id.linkButton).performClick();
        assertEquals(Uri.parse("coinmaster://promotions?af_deeplink=true@campaign=promo_game_link_5"),
                shadowOf(activity).getNextStartedActivity().getData());
    }

    @Test
    public void claimingACodeShowsTheCopyDialog() throws Exception {
        LinkActivity activity = openRow(3);
        claim(activity).performClick();
        // Row 3 is a code. The dialog shows the app name and the code, its copy button puts the
        // code on the clipboard, shows a toast and closes the dialog, and cancel only closes it.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();

        assertEquals("Free Spins Rewards", ((TextView) dialog.findViewById(R.id.gameName)).getText().toString());
        assertEquals("SPIN-7Q2X-9LMC", ((TextView) dialog.findViewById(R.id.gameDesc)).getText().toString());
        dialog.findViewById(R.id.dialogDownload).performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("SPIN-7Q2X-9LMC", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Copied Code ", ShadowToast.getTextOfLatestToast());
        assertFalse(dialog.isShowing());

        activity.findViewById(R.id.linkButton).performClick();
        AlertDialog again = (AlertDialog) ShadowDialog.getLatestDialog();
        again.findViewById(R.id.dialogCancel).performClick();
        assertFalse(again.isShowing());
    }

    @Test
    public void rateCardOpensTheStoreOrElseTheWebPage() throws Exception {
        LinkActivity activity = openRow(0);
        checkActivities();
        // The link screen's rate card uses the same choice as the home rate button: the web page
        // when only https resolves, and the store link once market resolves.
        installViewer("https");
        activity.findViewById(R.id.linkRateApp).performClick();
        assertEquals("https://play.google.com/store/apps/details?id=com.soldafen.freespinsrewards.global",
                shadowOf(activity).getNextStartedActivity().getDataString());

        installViewer("market");
        activity.findViewById(R.id.linkRateApp).performClick();
        assertEquals("market://details?id=com.soldafen.freespinsrewards.global",
                shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void aLinkCountsOneViewOnly() throws Exception {
        // The first open raises the link's view count on the server by one; a second open of the
        // same row, given time to send anything, leaves it unchanged.
        int views = server.entry("2").getInt("view");
        openRow(1);
        idleUntil(() -> server.entry("2").optInt("view") == views + 1);

        openRow(1);
        idleAwhile();
        assertEquals(views + 1, server.entry("2").getInt("view"));
    }
}
