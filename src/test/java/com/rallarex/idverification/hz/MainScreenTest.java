/*
 * Drives the main screen in Robolectric against the app's local database and preferences. It
 * covers the folder and group list, search, creating folders and groups, and select mode. Each
 * test seeds rows through the DAO helpers or Cards and builds the screen with Cards.main(). It
 * then checks the grid's names, toasts, started intents or database columns. Permissions are
 * granted before every test; only the first test revokes them later. Apart from the first test,
 * each test sets isFirstRallarexMainGuide to false before building the screen, so it does not
 * expect the first-visit guide.
 */
package com.rallarex.idverification.hz;

import android.app.Application;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.rallarex.idverification.R;
import com.rallarex.idverification.hz.activity.MoveFileActivity;
import com.rallarex.idverification.hz.activity.RallarexMainActivity;
import com.rallarex.idverification.hz.activity.ShowDetailsPictureActivity;
import com.rallarex.idverification.hz.constants.Constants;
import com.rallarex.idverification.hz.greendao.entity.Account;
import com.rallarex.idverification.hz.greendao.entity.Folder;
import com.rallarex.idverification.hz.greendao.entity.Group;
import com.rallarex.idverification.hz.greendao.query.AccountDaoHelper;
import com.rallarex.idverification.hz.greendao.query.FolderDaoHelper;
import com.rallarex.idverification.hz.greendao.query.GroupDaoHelper;
import com.rallarex.idverification.hz.model.DataParamsPosition;
import com.rallarex.idverification.hz.utils.PermissionsActivity;
import com.rallarex.idverification.hz.utils.PreferenceStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    /**
     * The Robolectric application, shared by every test and helper here for string lookups and
     * shadows.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void start() throws Exception {
        // The first test later denies this same permission set, so it can check the screen without
        // its permissions.
        shadowOf(app).grantPermissions(Constants.permissions);
        AppStart.settle();
    }

    /**
     * Searches the whole decor view, overlays and guide included, for a TextView whose text equals
     * the string resource. A null result is how the tests assert that a guide step has gone.
     */
    private View text(RallarexMainActivity main, int string) {
        return Cards.find(main.getWindow().getDecorView(),
                v -> v instanceof TextView && app.getString(string).equals(((TextView) v).getText().toString()));
    }

    /** Logged in, the main screen lists the account's folders, then its top-level groups (not another account's),
     * guides a first visit once and switches to the personal centre and back; without its permissions it asks for them
     * first and lists nothing. */
    @Test
    public void mainScreenListsTheAccountsFoldersThenGroupsAndGuidesOnce() throws Exception {
        // The id is null, so the insert fills it in; the folder and group below use that id as
        // their owner. The last argument, 7L, is the account's uid.
        Account me = new Account(null, "13800000000", "abc1234", null, null, null, 1, null, 0, 0, 0, null, null, 7L);
        AccountDaoHelper.insertAccount(me);
        // Storing the phone number and password in preferences is what makes the main screen treat
        // this account as logged in.
        PreferenceStore.putString(app, "account", "13800000000");
        PreferenceStore.putString(app, "accountPassword", "abc1234");
        FolderDaoHelper.insertFolder(new Folder(null, me.getId(), "Work", "2024-05-01"));
        // The group's last argument, 0L, is its parent, so the group is top-level rather than
        // inside a folder.
        GroupDaoHelper.insertGroup(new Group(null, "Trip", "2024-05-02", 1, "", me.getId(), 0L));
        // A group that is not created with me's id; the expected list below leaves it out.
        Cards.group("Guest", 1, 0);

        RallarexMainActivity main = Cards.main();
        // Folders come first and groups after, so Work precedes Trip; Guest is missing.
        assertEquals(List.of("Work", "Trip"), Cards.names(main));
        // The guide's first step is the one showing the search_content text.
        assertNotNull(text(main, R.string.search_content));
        ViewGroup decor = (ViewGroup) main.getWindow().getDecorView();
        // The guide is taken to be the last child added to the decor view.
        View guide = decor.getChildAt(decor.getChildCount() - 1);
        // A down and then an up event at (5, 5) make one tap; idling the main looper afterwards
        // runs the work the tap posts.
        guide.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        guide.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idle();
        // After the tap, the first step has gone and the step showing add_folder is up.
        assertNull(text(main, R.string.search_content));
        assertNotNull(text(main, R.string.add_folder));
        main.findViewById(R.id.linearLayout_me).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The "me" tab hides the grid with INVISIBLE rather than GONE, and shows the logged-in
        // number.
        assertEquals(View.INVISIBLE, Cards.grid(main).getVisibility());
        assertEquals("13800000000", ((TextView) main.findViewById(R.id.tv_account_show)).getText().toString());
        main.findViewById(R.id.linearLayout_mainPage).performClick();
        assertEquals(View.VISIBLE, Cards.grid(main).getVisibility());
        // A freshly built main screen shows no guide, so the guide is shown once only.
        assertNull(text(Cards.main(), R.string.search_content));

        // With permissions denied, a new main screen starts PermissionsActivity and never sets the
        // grid's adapter.
        shadowOf(app).denyPermissions(Constants.permissions);
        main = Cards.main();
        assertEquals(PermissionsActivity.class.getName(), Cards.next.getComponent().getClassName());
        assertNull(Cards.grid(main).getAdapter());
    }

    /** Typing filters by name, date or a card's fields; a folder shows once however many of its groups match; a
     * tap opens the item found; a text nothing matches shows nothing until it is cleared. */
    @Test
    public void searchFiltersAndOpensWhatItFinds() throws Exception {
        PreferenceStore.putBoolean(app, "isFirstRallarexMainGuide", false);
        Folder work = Cards.folder("Work");
        // Two groups inside Work, so that a match on both of them still lists Work only once.
        Cards.group("Alpha", 1, work.getId());
        Cards.group("Beta", 2, work.getId());
        Cards.card(Cards.group("Trip", 1, 0), "Zhang San", "110101199001011234", 1);
        Cards.card(Cards.group("Home", 2, 0), "Li Si", "310101198502023456", 1);
        RallarexMainActivity main = Cards.main();
        EditText search = main.findViewById(R.id.edit_of_search);

        search.setText("2024-05");
        Cards.settle();
        // Every seeded item matches this date text; Work appears once even though it holds both
        // Alpha and Beta.
        assertEquals(List.of("Work", "Home", "Trip"), Cards.names(main));
        search.setText("Zhang");
        Cards.settle();
        assertEquals(List.of("Trip"), Cards.names(main));
        // A text that nothing matches empties the list, and clearing the search restores the full
        // list.
        search.setText("no such card");
        Cards.settle();
        assertEquals(List.of(), Cards.names(main));
        search.setText("");
        Cards.settle();
        assertEquals(List.of("Work", "Home", "Trip"), Cards.names(main));
        // Only Home's card has a number that contains 3101, so only Home is left.
        search.setText("3101");
        Cards.settle();
        assertEquals(List.of("Home"), Cards.names(main));
        // The filtered cell 0 is Home. The extra carries Home's position in the unfiltered list
        // (Work 0, Home 1, Trip 2), so the value is 1 and not 0.
        Cards.cell(main, 0).performClick();
        DataParamsPosition opened = (DataParamsPosition) shadowOf(app).getNextStartedActivity().getSerializableExtra("DataParamsPosition");
        assertEquals(1, opened.getFirstPageItemPosition());
    }

    /** The "+" popup makes a folder and, while moving cards, the move screen makes a group; an empty name is refused. */
    @Test
    public void createAFolderAndWhileMovingAGroup() throws Exception {
        PreferenceStore.putBoolean(app, "isFirstRallarexMainGuide", false);
        Group trip = Cards.group("Trip", 1, 0);
        Cards.card(trip, "Zhang San", "110101199001011234", 1);
        RallarexMainActivity main = Cards.main();
        // The "+" button opens a popup, and its add-folder entry replaces it with the name dialog;
        // Cards.dialog reads the newest dialog.
        main.findViewById(R.id.btn_add_folder).performClick();
        Cards.dialog(main).findViewById(R.id.linear_add_folder).performClick();
        View dialog = Cards.dialog(main);
        // With an empty name, the dialog shows the please_input_content toast and nothing is
        // written to FOLDER.
        dialog.findViewById(R.id.ok_add_folder).performClick();
        assertEquals(app.getString(R.string.please_input_content), ShadowToast.getTextOfLatestToast());
        assertEquals(List.of(), Cards.column("SELECT NAME FROM FOLDER"));
        ((EditText) dialog.findViewById(R.id.et_add_folder_message)).setText("Work");
        dialog.findViewById(R.id.ok_add_folder).performClick();
        // The new folder is stored with PARENT_ID 0, which makes it top-level.
        assertEquals(List.of("Work"), Cards.column("SELECT NAME FROM FOLDER WHERE PARENT_ID = ?", 0));
        assertEquals(List.of("Work", "Trip"), Cards.names(main));

        // Index 1 is Trip because the new folder Work now sits at index 0.
        ShowDetailsPictureActivity details = Cards.tap(main, 1);
        // A long press selects the card, and the move button then starts MoveFileActivity with
        // that selection.
        Cards.cell(details, 0).performLongClick();
        details.findViewById(R.id.btnMoveFile_details).performClick();
        MoveFileActivity move = Cards.open(shadowOf(app).getNextStartedActivity());
        // The move screen reuses the same add dialog, but its title reads addGroup.
        move.findViewById(R.id.btn_move_file_addfolder).performClick();
        dialog = Cards.dialog(move);
        assertEquals(app.getString(R.string.addGroup), ((TextView) dialog.findViewById(R.id.et_add_folder_title)).getText().toString());
        dialog.findViewById(R.id.ok_add_folder).performClick();
        assertEquals(app.getString(R.string.please_input_content), ShadowToast.getTextOfLatestToast());
        ((EditText) dialog.findViewById(R.id.et_add_folder_message)).setText("Box");
        dialog.findViewById(R.id.ok_add_folder).performClick();
        // GROUP is quoted because it is an SQL keyword. Box is given a SORT_ORDER after Trip.
        assertEquals(List.of("Trip", "Box"), Cards.column("SELECT NAME FROM \"GROUP\" WHERE END_TIME = ? ORDER BY SORT_ORDER", 0));
        assertEquals(List.of("Box"), Cards.names(move));
    }

    /** A long press starts selecting, select-all checks every item and cancel clears them, on the main screen and
     * on a group's cards; delete with nothing chosen asks to choose first. */
    @Test
    public void selectSelectAllAndCancel() throws Exception {
        PreferenceStore.putBoolean(app, "isFirstRallarexMainGuide", false);
        Cards.folder("Work");
        Group trip = Cards.group("Trip", 1, 0);
        Cards.card(trip, "Zhang San", "110101199001011234", 1);
        Cards.card(trip, "Li Si", "310101198502023456", 2);
        RallarexMainActivity main = Cards.main();
        // Delete with nothing selected only shows the please_select toast.
        main.findViewById(R.id.deleteBtn).performClick();
        assertEquals(app.getString(R.string.please_select), ShadowToast.getTextOfLatestToast());
        // A long press on cell 1 (Trip) enters select mode and checks only that cell.
        Cards.cell(main, 1).performLongClick();
        assertFalse(Cards.checked(Cards.cell(main, 0)));
        assertTrue(Cards.checked(Cards.cell(main, 1)));
        main.findViewById(R.id.selectAllText).performClick();
        assertTrue(Cards.checked(Cards.cell(main, 0)) && Cards.checked(Cards.cell(main, 1)));
        main.findViewById(R.id.cancelText).performClick();
        assertFalse(Cards.checked(Cards.cell(main, 0)) || Cards.checked(Cards.cell(main, 1)));

        // The same select, select-all and cancel sequence is repeated on Trip's two cards.
        ShowDetailsPictureActivity details = Cards.tap(main, 1);
        Cards.cell(details, 0).performLongClick();
        assertTrue(Cards.checked(Cards.cell(details, 0)));
        assertFalse(Cards.checked(Cards.cell(details, 1)));
        details.findViewById(R.id.selectAllText).performClick();
        assertTrue(Cards.checked(Cards.cell(details, 0)) && Cards.checked(Cards.cell(details, 1)));
        details.findViewById(R.id.cancelText).performClick();
        assertFalse(Cards.checked(Cards.cell(details, 0)) || Cards.checked(Cards.cell(details, 1)));
    }
}
