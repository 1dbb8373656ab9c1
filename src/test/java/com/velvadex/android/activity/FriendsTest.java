/*
 * Exercises the friends screens under Robolectric, against a fresh signed-in server set up in
 * signIn and shut down in stop for each test. Friends and requests are seeded straight into
 * FriendRoutes' id sets for each account. Assertions read each list row's first visible text
 * through rows. Facebook is driven through its Request and Session classes, and contacts through
 * the Contacts provider registered on the contacts authority.
 */
package com.velvadex.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.Request;
import com.facebook.Session;
import com.velvadex.android.R;
import com.velvadex.android.StandIn;
import com.velvadex.android.dal.ExecutorTask;
import com.velvadex.android.dal.friend.FriendManager;
import com.velvadex.android.socialutils.FacebookLogin;
import com.velvadex.server.ApiServer;
import com.velvadex.server.FriendRoutes;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FriendsTest {

    private StandIn standIn;

    @Before
    public void signIn() throws Exception {
        standIn = StandIn.signedIn();
    }

    @After
    public void stop() {
        standIn.stop();
    }

    /** The first visible text of each row of the list, as the list shows it. */
    static List<String> rows(ListView list) {
        // Each row view is built fresh from the adapter with no convert view, so the result
        // follows the adapter's current data, not the views on screen.
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            String text = text(list.getAdapter().getView(i, null, list));
            // Rows with no visible text are dropped, so the result can be shorter than the
            // adapter's count.
            if (text != null) {
                rows.add(text);
            }
        }
        return rows;
    }

    private static String text(View view) {
        // Searches depth first in child order, and the first visible TextView wins; a hidden
        // TextView yields null, and the search moves on to its siblings.
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            return ((TextView) view).getText().toString();
        }
        // Only the TextView's own visibility is checked, so a visible text inside a hidden layout
        // is still returned.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            String text = text(((ViewGroup) view).getChildAt(i));
            if (text != null) {
                return text;
            }
        }
        return null;
    }

    /**
     * The password x is never used to sign in; the account only needs to exist and carry a name.
     */
    private ApiServer.Account user(String name, String first, String last) {
        ApiServer.Account user = standIn.server.addAccount(name, "x");
        user.firstName = first;
        user.lastName = last;
        return user;
    }

    @Test
    public void friendAndPendingRequestAreListedAndTheRequestIsAccepted() throws Exception {
        ApiServer.Account bob = user("bob", "Bob", "Ray");
        ApiServer.Account cy = user("cy", "Cy", "Day");
        // The friendship is written on both accounts, while the request below is written only on
        // the signed-in account.
        FriendRoutes.ids(standIn.account, FriendRoutes.FRIENDS).add(bob.id);
        FriendRoutes.ids(bob, FriendRoutes.FRIENDS).add(standIn.account.id);
        FriendRoutes.ids(standIn.account, FriendRoutes.REQUESTS).add(cy.id);

        Friends screen = Robolectric.buildActivity(Friends.class).setup().get();
        ListView list = (ListView) screen.findViewById(R.id.friendList);
        StandIn.waitFor(() -> rows(list).size() == 4);
        // The Pending header and its request come above the Friends header and the friend, four
        // rows in all.
        assertEquals(Arrays.asList("Pending", "Cy Day", "Friends", "Bob Ray"), rows(list));
        // Index 3 is the friend's row, in the order asserted above.
        ImageView picture = (ImageView) list.getAdapter().getView(3, null, list).findViewById(R.id.ivMmfItemFriendPic);
        StandIn.waitFor(() -> picture.getDrawable() != null); // Bob's avatar from the server

        // Index 1 is the pending request's row.
        list.getAdapter().getView(1, null, list).findViewById(R.id.friendAcceptButton).performClick();
        // Three rows means the Pending section, header included, is gone and the requester now
        // appears as a friend.
        StandIn.waitFor(() -> rows(list).size() == 3);
        assertEquals(Arrays.asList("Friends", "Bob Ray", "Cy Day"), rows(list));
        // The acceptance reached the server: the requester's own friend set now holds the
        // signed-in account.
        assertTrue(FriendRoutes.ids(cy, FriendRoutes.FRIENDS).contains(standIn.account.id));
    }

    @Test
    public void aRequestAcceptedAfterAWithdrawnOneIsListed() throws Exception {
        ApiServer.Account cy = user("cy", "Cy", "Day");
        ApiServer.Account dee = user("dee", "Dee", "Fox");
        // Two requests give three rows: the Pending header and both requests.
        FriendRoutes.ids(standIn.account, FriendRoutes.REQUESTS).addAll(Arrays.asList(cy.id, dee.id));

        Friends screen = Robolectric.buildActivity(Friends.class).setup().get();
        ListView list = (ListView) screen.findViewById(R.id.friendList);
        StandIn.waitFor(() -> rows(list).size() == 3);
        // Removed on the server after the list has loaded, so the screen still shows the request
        // but accepting it is refused.
        FriendRoutes.ids(standIn.account, FriendRoutes.REQUESTS).remove(cy.id); // Cy withdrew
        list.getAdapter().getView(rows(list).indexOf("Cy Day"), null, list).findViewById(R.id.friendAcceptButton).performClick();
        // The accept task is reached by reflection, through the screen's manager field and that
        // manager's retriever field, so the test can wait for it to finish.
        Field manager = Friends.class.getDeclaredField("manager");
        Field retriever = FriendManager.class.getDeclaredField("retriever");
        manager.setAccessible(true);
        retriever.setAccessible(true);
        ExecutorTask<?, ?, ?> accept = (ExecutorTask<?, ?, ?>) retriever.get(manager.get(screen));
        StandIn.waitFor(() -> !accept.isRunning()); // the refused accept is answered
        // The row index is looked up by text again, because the list may have changed after the
        // refused accept.
        list.getAdapter().getView(rows(list).indexOf("Dee Fox"), null, list).findViewById(R.id.friendAcceptButton).performClick();
        // Only the Friends section with the accepted request remains, so the withdrawn request's
        // row is gone too.
        StandIn.waitFor(() -> rows(list).equals(Arrays.asList("Friends", "Dee Fox")));
    }

    @Test
    public void noFriendsShowsTheEmptyRowAndTheFilterOpensTheSearch() throws Exception {
        Friends screen = Robolectric.buildActivity(Friends.class).setup().get();
        ListView list = (ListView) screen.findViewById(R.id.friendList);
        // With no friends and no requests, the list holds one row.
        StandIn.waitFor(() -> rows(list).size() == 1);
        assertEquals("No friends, so sad.", rows(list).get(0));

        shadowOf(screen).clickMenuItem(-100663283);
        // Clicking the menu item must start FriendsSearch.
        assertEquals(FriendsSearch.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void searchRowsOpenContactsFacebookFriendsAndTheUserSearch() throws Exception {
        FriendsSearch screen = Robolectric.buildActivity(FriendsSearch.class).setup().get();
        ListView list = (ListView) screen.findViewById(R.id.friendFindList);
        // Only three texts, yet index 3 is clicked below, so at least one row has no visible text
        // and is left out by rows.
        assertEquals(Arrays.asList("Facebook", "Twitter", "Connected"), rows(list));

        // Index 3 is passed as both the position and the id.
        list.performItemClick(list.getAdapter().getView(3, null, list), 3, 3);
        assertEquals(FriendContactSearch.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        ((EditText) screen.findViewById(R.id.friendSearchText)).setText("bob");
        screen.findViewById(R.id.friendSearchButton).performClick();
        // The search button starts FriendMmfInvite with the typed text as its mmfsearch extra.
        Intent search = shadowOf(screen).getNextStartedActivity();
        assertEquals(FriendMmfInvite.class.getName(), search.getComponent().getClassName());
        assertEquals("bob", search.getStringExtra("mmfsearch"));

        Session.setActiveSession(null);
        // The friends graph call is answered from this JSON with a single friend; it is set back
        // to null at the end so other tests don't see it.
        Request.putGraphObject("me/friends", new JSONObject().put("data",
                new JSONArray().put(new JSONObject().put("id", "7").put("name", "Dee Fox"))));
        // With no active session, clicking index 1 starts FacebookLogin.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        // FacebookLogin is read from the application's started activities, not the screen's, and
        // is only created.
        Robolectric.buildActivity(FacebookLogin.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).create();
        // Idling lets the login's result reach the search screen, which then starts FriendInvite.
        shadowOf(Looper.getMainLooper()).idle();
        FriendInvite invite = Robolectric.buildActivity(FriendInvite.class, shadowOf(screen).getNextStartedActivity()).setup().get();
        ListView friends = (ListView) invite.findViewById(R.id.friendInviteList);
        StandIn.waitFor(() -> rows(friends).contains("Dee Fox"));
        // Exactly one row: the friend from the graph JSON.
        assertEquals(Collections.singletonList("Dee Fox"), rows(friends));
        Request.putGraphObject("me/friends", null);
    }

    @Test
    public void inviteScreenOpenedWithoutAProviderShowsItsListNotTheProgress() {
        Friends caller = Robolectric.buildActivity(Friends.class).setup().get();
        // Provider 0 is passed, and the intent this starts from the resumed Friends screen is then
        // built into the invite screen.
        FriendInvite.show(0, caller);
        FriendInvite invite = Robolectric.buildActivity(FriendInvite.class, shadowOf(caller).getNextStartedActivity()).setup().get();
        // The progress view must be GONE, not merely invisible.
        assertEquals(View.GONE, invite.findViewById(R.id.mmfprogress).getVisibility());
    }

    @Test
    public void contactsWithAnEmailAddressAreListed() {
        // Registers the Contacts provider below on the contacts authority, so the screen's queries
        // reach it.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        FriendContactSearch screen = Robolectric.buildActivity(FriendContactSearch.class).setup().get();
        // The contact without an e-mail address is left out.
        assertEquals(Arrays.asList("Contacts", "Eve Stone"), rows((ListView) screen.findViewById(R.id.friendList)));
        // The screen must close the contacts cursor it queried; the provider keeps the latest one
        // in a static field for this check.
        assertTrue("the contacts cursor is closed", Contacts.contacts.isClosed());
    }

    /** Two contacts; only the first has an e-mail address. */
    public static class Contacts extends ContentProvider {
        /**
         * Static so the test can reach the cursor the screen got; each contacts query replaces it.
         */
        static MatrixCursor contacts;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // A contacts query returns ids 1 and 2; any other uri gets an e-mail cursor.
            if (uri.equals(ContactsContract.Contacts.CONTENT_URI)) {
                contacts = new MatrixCursor(new String[] {ContactsContract.Contacts._ID});
                contacts.addRow(new Object[] {1});
                contacts.addRow(new Object[] {2});
                return contacts;
            }
            MatrixCursor emails = new MatrixCursor(new String[] {Email.DISPLAY_NAME, Email.DATA});
            // args is read only for the e-mail uri, where its first element is the contact id;
            // only id 1 gets a row, and every other query gets an empty cursor.
            if (uri.equals(Email.CONTENT_URI) && "1".equals(args[0])) {
                emails.addRow(new Object[] {"Eve Stone", "eve@example.org"});
            }
            return emails;
        }

        @Override
        public boolean onCreate() {
            // Returning true reports the provider as loaded.
            return true;
        }

        /**
         * Every write or type query does nothing: null for getType and insert, 0 rows for delete
         * and update.
         */
        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
