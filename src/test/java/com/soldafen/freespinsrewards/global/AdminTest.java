/*
 * Drives AdminActivity under Robolectric against the local rewards server that AppHost starts.
 * Each case first waits until the admin list shows its three rows. It then adds, edits, deletes or
 * opens rows through the real views, popup menus and alert dialogs, and checks both the screen and
 * the server's stored entries. One case also covers the home screen's long press, which opens the
 * admin screen for a result, and how home restarts itself once that result comes back.
 */
package com.soldafen.freespinsrewards.global;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.soldafen.freespinsrewards.global.activity.AdminActivity;
import com.soldafen.freespinsrewards.global.activity.LinkActivity;
import com.soldafen.freespinsrewards.global.activity.MainActivity;
import com.soldafen.freespinsrewards.global.adapter.AdminAdapter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

/** Jobs 12 to 17: the admin screen. */
public class AdminTest extends AppHost {

    /**
     * A null intent starts the screen with no extras; setup runs the activity through create,
     * start and resume, and the wait ends once the three admin rows the server returns are bound.
     */
    private static AdminActivity adminWithList(Intent intent) throws InterruptedException {
        AdminActivity admin = Robolectric.buildActivity(AdminActivity.class, intent).setup().get();
        idleUntil(() -> list(admin).getChildCount() == 3);
        return admin;
    }

    private static RecyclerView list(AdminActivity admin) {
        return admin.findViewById(R.id.adminList);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Long-presses a row and picks an item of its popup menu. */
    private static void pick(AdminActivity admin, int row, int menuItem) {
        // The long press must show a popup, because ShadowPopupMenu only returns the most recently
        // shown one.
        list(admin).getChildAt(row).performLongClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // The menu item's listener is called directly with the chosen item, so no tap on a drawn
        // menu is needed.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(menuItem));
    }

    private static void add(AdminActivity admin, String link, String title) {
        ((EditText) admin.findViewById(R.id.adminLink)).setText(link);
        ((EditText) admin.findViewById(R.id.adminTitle)).setText(title);
        // Validation and the server request both happen inside the activity's click handler; this
        // helper only fills in the two fields.
        admin.findViewById(R.id.adminAdd).performClick();
    }

    @Test
    public void longPressOpensAdminAndItsChangeRestartsHome() throws Exception {
        MainActivity main = LinkListTest.startWithList();
        // txAAcc is the home screen text whose long press starts the admin screen; the request
        // code it must use is 379.
        main.findViewById(R.id.txAAcc).performLongClick();
        ShadowActivity.IntentForResult forResult = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(379, forResult.requestCode);
        assertEquals(AdminActivity.class.getName(), forResult.intent.getComponent().getClassName());

        AdminActivity admin = adminWithList(forResult.intent);
        add(admin, "https://rewards.example/new", "New spins");
        idleUntil(() -> list(admin).getChildCount() == 4);
        // The new link is stored under id 16, the id the server assigns next after the existing
        // entries, and its view count starts at 0.
        assertEquals("New spins", server.entry("16").optString("title"));
        assertEquals(0, server.entry("16").optInt("view"));
        assertEquals("New spins", text(list(admin).getChildAt(3), R.id.title));
        // Once adding finishes, the progress bar is hidden and the Add button is enabled again, so
        // the screen is ready for another entry.
        assertEquals(View.GONE, admin.findViewById(R.id.adminProgress).getVisibility());
        assertTrue(admin.findViewById(R.id.adminAdd).isEnabled());

        // After a change the admin screen sets result code 379; handing it back to main makes main
        // finish and start its own intent again, which reloads the list.
        assertEquals(379, shadowOf(admin).getResultCode());
        shadowOf(main).receiveResult(forResult.intent, shadowOf(admin).getResultCode(), shadowOf(admin).getResultIntent());
        assertTrue(main.isFinishing());
        assertEquals(main.getIntent(), shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void listShowsGameThreeWithShortCountsAndTheUpArrowCloses() throws Exception {
        AdminActivity admin = adminWithList(null);
        View row = list(admin).getChildAt(0);
        assertEquals("Admin spins", text(row, R.id.title));
        // Admin rows show the count shortened by formatNumber and print date and time joined by a
        // plain space, unlike the " - " that the home list and the started link screen use.
        assertEquals("1.5K Views", text(row, R.id.views));
        assertEquals("2026-12-13 09:13:00", text(row, R.id.timeDate));

        admin.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(admin.isFinishing());
    }

    @Test
    public void formatNumberKeepsSmallCountsAndShortensLargeOnes() {
        // Counts below 1000 print as they are; 1000 becomes "1.0K" with one decimal place, and
        // 2,400,000 becomes "2.4M".
        assertEquals("999", AdminAdapter.formatNumber(999));
        assertEquals("1.0K", AdminAdapter.formatNumber(1000));
        assertEquals("2.4M", AdminAdapter.formatNumber(2400000));
    }

    @Test
    public void addRefusesAShortLinkOrTitle() throws Exception {
        AdminActivity admin = adminWithList(null);
        add(admin, "http://", "Spins");
        assertEquals("Enter proper link", ((EditText) admin.findViewById(R.id.adminLink)).getError().toString());

        admin = adminWithList(null);
        add(admin, "https://rewards.example/x", "S");
        // With a valid link and a one-letter title, only the title field gets an error, and no
        // entry 16 is created on the server.
        assertNull(((EditText) admin.findViewById(R.id.adminLink)).getError());
        assertEquals("Enter proper title", ((EditText) admin.findViewById(R.id.adminTitle)).getError().toString());
        assertNull(server.entry("16"));
    }

    @Test
    public void editLinkAndTitleSaveTheNewValues() throws Exception {
        AdminActivity admin = adminWithList(null);
        pick(admin, 0, R.id.popup_edit_link);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The edit dialog's view is an EditText prefilled with the row's current URL, and its
        // positive button sends the new value.
        EditText input = (EditText) shadowOf(dialog).getView();
        assertEquals("https://rewards.example/admin/13", input.getText().toString());
        input.setText("https://rewards.example/changed");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil(() -> "https://rewards.example/changed".equals(server.entry("13").optString("url")));

        pick(admin, 0, R.id.popup_edit_title);
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        input = (EditText) shadowOf(dialog).getView();
        assertEquals("Admin spins", input.getText().toString());
        input.setText("Renamed spins");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil(() -> "Renamed spins".equals(text(list(admin).getChildAt(0), R.id.title)));
        assertEquals("Renamed spins", server.entry("13").optString("title"));
        // Once the title is saved, the dialog is closed.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void deleteDropsTheRowOnTheServerAndOnScreen() throws Exception {
        AdminActivity admin = adminWithList(null);
        // Row 1 is id 14; deleting it needs the confirm dialog's positive button before the
        // request is sent.
        pick(admin, 1, R.id.popup_delete);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil(() -> list(admin).getAdapter().getItemCount() == 2);

        assertNull(server.entry("14"));
        assertEquals("Link deleted.", ShadowToast.getTextOfLatestToast());
        // When the row is removed, the former third row moves up to position 1.
        assertEquals("Admin bonus", text(list(admin).getChildAt(1), R.id.title));
    }

    @Test
    public void rowAndOpenIconOpenTheLinkScreen() throws Exception {
        AdminActivity admin = adminWithList(null);
        View row = list(admin).getChildAt(2);
        // The whole row and its open icon both start LinkActivity with the same extras, and the
        // date extra here carries the " - " separator.
        for (View clicked : new View[]{row, row.findViewById(R.id.open)}) {
            clicked.performClick();
            Intent started = shadowOf(admin).getNextStartedActivity();
            assertEquals(LinkActivity.class.getName(), started.getComponent().getClassName());
            assertEquals("2026-12-15 - 09:15:00", started.getStringExtra("date"));
            assertEquals("15", started.getStringExtra("coinID"));
            assertEquals("Admin bonus", started.getStringExtra("title"));
            assertEquals("https://rewards.example/admin/15", started.getStringExtra("link"));
        }
    }
}
