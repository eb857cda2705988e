/*
 * Checks the home list under Robolectric against the local rewards server. Page 1 is requested
 * when MainActivity starts. Scrolling the NestedScrollView to its bottom appends pages 2 and 3,
 * and a scroll past the last page only shows a toast. The cases also cover the request queue's
 * threads stopping with the screen, the five-second lock on each row's open button, and what the
 * screen shows when page 1 fails.
 */
package com.soldafen.freespinsrewards.global;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.NetworkDispatcher;
import com.soldafen.freespinsrewards.global.activity.LinkActivity;
import com.soldafen.freespinsrewards.global.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Jobs 1 to 4: the app's start, the link list, paging and opening a link. */
public class LinkListTest extends AppHost {

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The started MainActivity once page 1 shows. */
    static MainActivity startWithList() throws InterruptedException {
        // setupActivity runs create, start and resume, which sends the page 1 request; the wait
        // ends at the first bound row.
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        RecyclerView list = activity.findViewById(R.id.rvListCoin);
        idleUntil(() -> list.getChildCount() > 0);
        return activity;
    }

    @Test
    public void startShowsPageOne() throws Exception {
        MainActivity activity = startWithList();
        RecyclerView list = activity.findViewById(R.id.rvListCoin);

        // Page 1 holds five links, and the row's date extra joins date and time with " - ".
        assertEquals(5, list.getAdapter().getItemCount());
        View row = list.getChildAt(0);
        assertEquals("50 Free Spins", text(row, R.id.title));
        assertEquals("137 Views", text(row, R.id.views));
        assertEquals("2026-12-16 - 09:15:00", text(row, R.id.timeDate));
        assertEquals(View.VISIBLE, list.getVisibility());
        // Once data arrives, the loading shimmer is hidden and the list is shown.
        assertEquals(View.GONE, activity.findViewById(R.id.shimmerCoin).getVisibility());
    }

    private static void scrollToTheBottom(NestedScrollView nested) {
        // The looper is run for 100 ms first, so the list is laid out before the scroll. Child
        // height minus viewport height is the furthest scroll possible, and reaching it triggers
        // the next page.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        nested.scrollTo(0, nested.getChildAt(0).getMeasuredHeight() - nested.getMeasuredHeight());
    }

    private static long volleyThreads() {
        // Counts Volley NetworkDispatcher threads alive anywhere in the JVM.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count();
    }

    @Test
    public void scrollingToTheBottomAppendsPagesTwoAndThreeThenTellsTheEnd() throws Exception {
        MainActivity activity = startWithList();
        RecyclerView list = activity.findViewById(R.id.rvListCoin);
        NestedScrollView nested = activity.findViewById(R.id.nestedCoin);

        // Page 2 adds five links, for 10 in all, and page 3 adds two, for 12; position 11 is the
        // last row.
        for (int expected : new int[]{10, 12}) {
            scrollToTheBottom(nested);
            idleUntil(() -> list.getAdapter().getItemCount() == expected);
        }
        assertEquals("Weekend Spins", text(list.findViewHolderForAdapterPosition(11).itemView, R.id.title));

        // A fourth scroll finds no further page, so it only shows the toast and leaves the count
        // at 12.
        scrollToTheBottom(nested);
        assertEquals("That's all the link..", ShadowToast.getTextOfLatestToast());
        assertEquals(12, list.getAdapter().getItemCount());
    }

    @Test
    public void pagesShareOneRequestQueueThatStopsWithTheScreen() throws Exception {
        // The baseline includes dispatcher threads that already exist, so only threads started by
        // this screen are compared.
        long before = volleyThreads();
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        RecyclerView list = home.get().findViewById(R.id.rvListCoin);
        idleUntil(() -> list.getChildCount() > 0);
        scrollToTheBottom(home.get().findViewById(R.id.nestedCoin));
        idleUntil(() -> list.getAdapter().getItemCount() == 10);

        // Destroying the activity must stop the queue that served both pages, bringing the thread
        // count back to the baseline.
        home.pause().stop().destroy();
        idleUntil(() -> volleyThreads() == before);
    }

    @Test
    public void openWaitsFiveSecondsThenStartsTheLinkScreen() throws Exception {
        MainActivity activity = startWithList();
        // Row 3's open button starts disabled and labelled "Wait...", and it accepts a click only
        // after 5 s of looper time.
        Button open = ((RecyclerView) activity.findViewById(R.id.rvListCoin)).getChildAt(3).findViewById(R.id.moreIb);
        assertEquals("Wait...", open.getText().toString());
        assertFalse(open.isEnabled());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        open.performClick();

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(LinkActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("2026-12-13 - 12:15:00", started.getStringExtra("date"));
        assertEquals("4", started.getStringExtra("coinID"));
        assertEquals("Gift code: 3M Coins", started.getStringExtra("title"));
        assertEquals("SPIN-7Q2X-9LMC", started.getStringExtra("link"));
        // This row is a code, so the link extra carries the code text and type is 1.
        assertEquals(1, started.getIntExtra("type", 0));
    }

    @Test
    public void whenPageOneFailsTheShimmerStaysAndTheListIsHidden() throws Exception {
        // The server is stopped before start so the page 1 request fails. idleAwhile gives the
        // error time to arrive, and the list is left hidden with no adapter.
        server.stop();
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        idleAwhile();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.shimmerCoin).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.rvListCoin).getVisibility());
        assertNull(((RecyclerView) activity.findViewById(R.id.rvListCoin)).getAdapter());
    }
}
