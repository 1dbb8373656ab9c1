/*
 * Checks the user search screen's paging against a local server. Results arrive ten to a page. The
 * row after a full page is replaced when the next page loads, and a new search starts the list
 * over. search opens FriendMmfInvite with the keyword as its mmfsearch extra, and rows from
 * FriendsTest reads each row's first visible text.
 */
package com.velvadex.android.activity;

import static com.velvadex.android.activity.FriendsTest.rows;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.velvadex.android.R;
import com.velvadex.android.StandIn;
import com.velvadex.server.ApiServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FriendMmfInviteTest {

    /**
     * Built with setup, so the screen is resumed, and may already have sent its first request, by
     * the time the list is returned.
     */
    private static ListView search(String keyword) {
        FriendMmfInvite screen = Robolectric.buildActivity(FriendMmfInvite.class,
                new Intent().putExtra("mmfsearch", keyword)).setup().get();
        return (ListView) screen.findViewById(R.id.friendFindList);
    }

    @Test
    public void usersComeTenAPageAndTheEndOfTheListAppendsTheNextPage() throws Exception {
        StandIn standIn = StandIn.signedIn();
        // Thirteen matches make one full page of ten and a second page of three.
        for (int i = 0; i < 13; i++) {
            ApiServer.Account runner = standIn.server.addAccount("runner" + i, "x");
            runner.firstName = "Runner";
            runner.lastName = String.valueOf(i);
        }
        ListView list = search("runner");
        // Waits for the first page, then reads the rows while the eleventh is still the row that
        // follows a full page.
        StandIn.waitFor(() -> rows(list).size() >= 10);
        List<String> firstPage = rows(list);
        assertEquals("Runner 9", firstPage.get(9));
        // Index 10 is the row shown after a full page until the next page takes its place.
        assertEquals("Place holding this bad mofo", firstPage.get(10));

        // Exactly 13 rows show that the trailing row was replaced by the three remaining matches,
        // not kept alongside them.
        StandIn.waitFor(() -> rows(list).size() == 13);
        List<String> rows = rows(list);
        for (int i = 0; i < 13; i++) {
            assertEquals("Runner " + i, rows.get(i));
        }
        standIn.stop();
    }

    @Test
    public void aNewSearchAfterAFullPageReplacesItsRows() throws Exception {
        StandIn standIn = StandIn.signedIn();
        for (int i = 0; i < 10; i++) {
            standIn.server.addAccount("runner" + i, "x").firstName = "Runner";
            standIn.server.addAccount("walker" + i, "x").firstName = "Walker";
        }
        ListView list = search("runner");
        // Waits on the raw adapter count, since the rows check would ignore rows without visible
        // text.
        StandIn.waitFor(() -> list.getAdapter().getCount() > 10); // a full page and the pending row
        ((EditText) ((Activity) list.getContext()).findViewById(R.id.friendSearchText)).setText("walker");
        ((Activity) list.getContext()).findViewById(R.id.friendSearchButton).performClick();
        StandIn.waitFor(() -> list.getVisibility() == View.VISIBLE); // the list is hidden while it loads
        StandIn.waitFor(() -> rows(list).size() == 10); // the walkers' page, and no further page
        // lastName is never set on these accounts, so each row joins the first name with null; ten
        // walker rows also show that no earlier row survived.
        assertEquals(Collections.nCopies(10, "Walker null"), rows(list));
        standIn.stop();
    }

    @Test
    public void anEmptyKeywordShowsTheNothingFoundRow() {
        // Asserted straight after setup, with no server and no wait, so the row must appear
        // without any request.
        assertEquals(Collections.singletonList("Nothing to be found."), rows(search("")));
    }
}
