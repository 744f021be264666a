/*
 * Exercises the card store through its screens. Each test writes folders, groups and cards
 * straight through the DAO helpers in Cards, opens the main screen, and drives taps, long taps,
 * dialogs and drags. It then checks two things: the names the grid shows, and the rows read back
 * with raw SQL. Before each test the permissions are granted, the guide preference is stored false
 * and the app's work is let to settle; Recog.end runs after each test.
 */
package com.rallarex.idverification.hz;

import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.oguzdev.circularfloatingactionmenu.library.FloatingActionButton;
import com.rallarex.idverification.R;
import com.rallarex.idverification.hz.activity.MoveFileActivity;
import com.rallarex.idverification.hz.activity.RallarexMainActivity;
import com.rallarex.idverification.hz.activity.ResultShowActivity;
import com.rallarex.idverification.hz.activity.ShowDetailsPictureActivity;
import com.rallarex.idverification.hz.activity.SystemPhotosActivity;
import com.rallarex.idverification.hz.constants.Constants;
import com.rallarex.idverification.hz.greendao.entity.Folder;
import com.rallarex.idverification.hz.greendao.entity.Group;
import com.rallarex.idverification.hz.greendao.entity.Idcard;
import com.rallarex.idverification.hz.greendao.query.GroupDaoHelper;
import com.rallarex.idverification.hz.greendao.query.IdcardDaoHelper;
import com.rallarex.idverification.hz.model.CameraRecogResult;
import com.rallarex.idverification.hz.utils.PreferenceStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CardStoreTest {
    /**
     * Robolectric's application for this test; Cards and the DAO helpers work against the same
     * instance and its files folder.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * A group's card names in stored ORDER_IDCARD order, bound to the group id as PARENT_ID; tests
     * append " DESC" to read the order a descending screen must match.
     */
    private static final String CARDS = "SELECT IDCARD_NAME FROM IDCARD WHERE PARENT_ID = ? ORDER BY ORDER_IDCARD";

    /**
     * Runs after every test, including the ones that never call Recog.start.
     */
    @After
    public void close() {
        Recog.end();
    }

    /**
     * Permissions and the preference are written before any screen is built. AppStart.settle then
     * drains what the application queued at start-up, so that work cannot start an activity that a
     * test's getNextStartedActivity would pick up.
     */
    @Before
    public void start() throws Exception {
        shadowOf(app).grantPermissions(Constants.permissions);
        PreferenceStore.putBoolean(app, "isFirstRallarexMainGuide", false);
        AppStart.settle();
    }

    /** A folder opens to its groups, a group to its cards, back goes up a level and then to the main screen, and a
     * card opens its result screen; a tap while the "+" menu is open only closes the menu. */
    @Test
    public void browseAFolderItsGroupsAndACard() throws Exception {
        Folder work = Cards.folder("Work");
        Group alpha = Cards.group("Alpha", 1, work.getId());
        Cards.group("Beta", 2, work.getId());
        Idcard zhang = Cards.card(alpha, "Zhang San", "110101199001011234", 1);
        Cards.card(alpha, "Li Si", "310101198502023456", 2);
        RallarexMainActivity main = Cards.main();
        // With the "+" menu open, the first cell tap only closes it, so no activity is started;
        // the second tap opens the folder.
        Cards.find(main.getWindow().getDecorView(), v -> v instanceof FloatingActionButton).performClick();
        Cards.cell(main, 0).performClick();
        assertNull(shadowOf(app).getNextStartedActivity());
        Cards.cell(main, 0).performClick();
        Intent folder = shadowOf(app).getNextStartedActivity();

        // The folder screen lists groups by order (Alpha 1, Beta 2); tapping a group switches the
        // same screen to its cards.
        ShowDetailsPictureActivity details = Cards.open(folder);
        assertEquals(List.of("Alpha", "Beta"), Cards.names(details));
        Cards.cell(details, 0).performClick();
        assertEquals(List.of("Zhang San", "Li Si"), Cards.names(details));
        // The first back goes from cards to groups on the same screen; the second leaves for the
        // main screen.
        Cards.back(details);
        assertEquals(List.of("Alpha", "Beta"), Cards.names(details));
        Cards.back(details);
        assertEquals(RallarexMainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // The folder intent is reused; the first tap opens Alpha, the second its first card, Zhang
        // San.
        details = Cards.open(folder);
        Cards.cell(details, 0).performClick();
        Cards.cell(details, 0).performClick();
        Intent result = shadowOf(app).getNextStartedActivity();
        assertEquals(ResultShowActivity.class.getName(), result.getComponent().getClassName());
        CameraRecogResult card = (CameraRecogResult) result.getSerializableExtra("cameraRecogResult");
        // The result screen gets the card's face image (originalHeader) as the face photo path;
        // index 6 of the front's fields is the number.
        assertEquals(zhang.getOriginalHeader(), card.getFacepicPath());
        assertEquals("110101199001011234", card.getIdcardHeaderGetRecogResult()[6]);
    }

    /** Tapping a group's or a card's name renames it; an empty name is refused. */
    @Test
    public void renameAGroupAndACard() throws Exception {
        Group alpha = Cards.group("Alpha", 1, Cards.folder("Work").getId());
        Idcard zhang = Cards.card(alpha, "Zhang San", "110101199001011234", 1);
        ShowDetailsPictureActivity details = Cards.tap(Cards.main(), 0);
        // The name view inside the cell, not the cell itself, opens the rename dialog.
        Cards.cell(details, 0).findViewById(R.id.linear_tv_show).performClick();
        View dialog = Cards.dialog(details);
        // OK on an empty field only shows the please_input_content toast and keeps the dialog for
        // a second try.
        dialog.findViewById(R.id.ok_add_folder).performClick();
        assertEquals(app.getString(R.string.please_input_content), ShadowToast.getTextOfLatestToast());
        ((EditText) dialog.findViewById(R.id.et_add_folder_message)).setText("Team A");
        dialog.findViewById(R.id.ok_add_folder).performClick();
        // The rename is written to the GROUP row and shown in the grid without reopening the
        // screen.
        assertEquals(List.of("Team A"), Cards.column("SELECT NAME FROM \"GROUP\" WHERE _id = ?", alpha.getId()));
        assertEquals(List.of("Team A"), Cards.names(details));

        // Opens the renamed group so the same dialog renames its only card.
        Cards.cell(details, 0).performClick();
        Cards.cell(details, 0).findViewById(R.id.linear_tv_show).performClick();
        dialog = Cards.dialog(details);
        ((EditText) dialog.findViewById(R.id.et_add_folder_message)).setText("Zhang");
        dialog.findViewById(R.id.ok_add_folder).performClick();
        assertEquals(List.of("Zhang"), Cards.column("SELECT IDCARD_NAME FROM IDCARD WHERE _id = ?", zhang.getId()));
        assertEquals(List.of("Zhang"), Cards.names(details));
    }

    /** A drag renumbers the cards (or groups) and the list reads back in that order, ascending and after sorting
     * descending; the group's thumbnail follows its first card shown; a card dropped where it was picked up writes nothing. */
    @Test
    public void dragAndSortWriteTheOrderTheListsAreReadIn() throws Exception {
        Folder work = Cards.folder("Work");
        Group trip = Cards.group("Trip", 1, work.getId());
        Cards.group("Home", 2, work.getId());
        Cards.card(trip, "A", "110101199001011234", 1);
        Cards.card(trip, "B", "310101198502023456", 2);
        // C gets order 4, leaving a gap at 3, so any renumbering shows up in the stored values.
        Idcard c = Cards.card(trip, "C", "440101197003034567", 4);
        ShowDetailsPictureActivity details = Cards.tap(Cards.main(), 0);
        Cards.cell(details, 0).performClick();

        // Dropping B where it was picked up keeps 1, 2, 4 with the gap, so nothing was written.
        Cards.drag(details, 1, 1);
        assertEquals(List.of("1", "2", "4"), Cards.column("SELECT ORDER_IDCARD FROM IDCARD ORDER BY _id"));
        // Moving A from first to last gives B, C, A. Read by _id (A, B, C), the orders are 3, 1,
        // 2, so the cards are renumbered 1..n in display order.
        Cards.drag(details, 0, 2);
        assertEquals(List.of("B", "C", "A"), Cards.names(details));
        assertEquals(List.of("B", "C", "A"), Cards.column(CARDS, trip.getId()));
        assertEquals(List.of("3", "1", "2"), Cards.column("SELECT ORDER_IDCARD FROM IDCARD ORDER BY _id"));

        // The sort dialog's linear_jiangxu choice flips the list to descending: A (3), C (2), B
        // (1).
        details.findViewById(R.id.btn_show_details_sort).performClick();
        Cards.dialog(details).findViewById(R.id.linear_jiangxu).performClick();
        assertEquals(List.of("A", "C", "B"), Cards.names(details));
        // In descending view, A dropped below C gives C, A, B. Reading ORDER_IDCARD DESC gives the
        // same list, so the numbers are written to fit the shown direction.
        Cards.drag(details, 0, 1);
        assertEquals(List.of("C", "A", "B"), Cards.names(details));
        assertEquals(List.of("C", "A", "B"), Cards.column(CARDS + " DESC", trip.getId()));
        // The group's DESCRIPTION becomes the thumbnail of C, now the first card shown.
        assertEquals(List.of(c.getThumbnailPath()), Cards.column("SELECT DESCRIPTION FROM \"GROUP\" WHERE _id = ?", trip.getId()));

        // Back to the folder's groups, Trip (order 1) before Home (2). After the drag, reading
        // SORT_ORDER DESC among groups whose END_TIME is the folder id gives Home, Trip.
        Cards.back(details);
        assertEquals(List.of("Trip", "Home"), Cards.names(details));
        Cards.drag(details, 1, 0);
        assertEquals(List.of("Home", "Trip"), Cards.column("SELECT NAME FROM \"GROUP\" WHERE END_TIME = ? ORDER BY SORT_ORDER DESC", work.getId()));
        // A fresh main screen and folder screen read the same order back from the database.
        assertEquals(List.of("Home", "Trip"), Cards.names(Cards.tap(Cards.main(), 0)));
    }

    /** Deleting a folder and a group on the main screen (after a cancelled confirm) removes their rows and image files;
     * deleting a card of a group sorted descending renumbers the rest, and the thumbnail follows the first card shown. */
    @Test
    public void deleteRemovesRowsAndFilesAndTheThumbnailFollowsTheFirstCard() throws Exception {
        // Stored before any screen opens, so the details screen lists cards descending (C, B, A).
        PreferenceStore.putBoolean(app, "sortByIncrease", false);
        // Inner sits in folder Work; deleting the folder must also remove this group's card files.
        Idcard inner = Cards.card(Cards.group("Inner", 1, Cards.folder("Work").getId()), "Wang Wu", "440101197003034567", 1);
        // Folder id 0 makes Trip and Home top-level groups on the main screen.
        Group trip = Cards.group("Trip", 1, 0);
        Cards.card(trip, "A", "110101199001011234", 1);
        Idcard b = Cards.card(trip, "B", "310101198502023456", 2);
        Idcard c = Cards.card(trip, "C", "510101198804045678", 3);
        // Group thumbnail set to C's, the first card under descending order, so the later check
        // shows it moving to B.
        trip.setDescription(c.getThumbnailPath());
        GroupDaoHelper.updateGroup(trip);
        Idcard home = Cards.card(Cards.group("Home", 2, 0), "Zhao Liu", "610101199905056789", 1);
        // Home's card has its image only in the national-face field and an empty head face, so the
        // delete must remove that file too.
        home.setOriginalNationalFace(home.getOriginalHeadFace());
        home.setOriginalHeadFace("");
        IdcardDaoHelper.updateIdcard(home);
        RallarexMainActivity main = Cards.main();
        // The folder comes first, then Home (order 2) before Trip (order 1).
        assertEquals(List.of("Work", "Home", "Trip"), Cards.names(main));
        // The long press selects Work and enters selection; the tap adds Home.
        Cards.cell(main, 0).performLongClick();
        Cards.cell(main, 1).performClick();
        main.findViewById(R.id.deleteBtn).performClick();
        // Cancel leaves every row; the folder is still there after settling.
        Cards.dialog(main).findViewById(R.id.cancel).performClick();
        Cards.settle();
        assertEquals(List.of("Work"), Cards.column("SELECT NAME FROM FOLDER"));
        main.findViewById(R.id.deleteBtn).performClick();
        // Confirming removes Work, its group Inner, Home and their cards, leaving Trip with A, B,
        // C.
        Cards.dialog(main).findViewById(R.id.ok).performClick();
        Cards.settle();
        assertEquals(List.of(), Cards.column("SELECT NAME FROM FOLDER"));
        assertEquals(List.of("Trip"), Cards.column("SELECT NAME FROM \"GROUP\""));
        assertEquals(List.of("A", "B", "C"), Cards.column("SELECT IDCARD_NAME FROM IDCARD ORDER BY _id"));
        assertFalse(new File(inner.getOriginalHeadFace()).exists() || new File(inner.getOriginalHeader()).exists() || new File(home.getOriginalNationalFace()).exists());
        assertEquals(List.of("Trip"), Cards.names(main));

        // Inside Trip, descending order shows C first; the long press selects C for deletion.
        ShowDetailsPictureActivity details = Cards.tap(main, 0);
        assertEquals(List.of("C", "B", "A"), Cards.names(details));
        Cards.cell(details, 0).performLongClick();
        details.findViewById(R.id.ItemLong_deleteBtn).performClick();
        Cards.dialog(details).findViewById(R.id.ok).performClick();
        Cards.settle();
        // A and B stay with orders 1 and 2. The thumbnail moves to B, first under descending
        // order, and B's files remain.
        assertEquals(List.of("A", "B"), Cards.column(CARDS, trip.getId()));
        assertEquals(List.of("1", "2"), Cards.column("SELECT ORDER_IDCARD FROM IDCARD ORDER BY ORDER_IDCARD"));
        assertFalse(new File(c.getOriginalHeadFace()).exists() || new File(c.getOriginalHeader()).exists());
        assertTrue(new File(b.getOriginalHeadFace()).exists());
        assertEquals(List.of(b.getThumbnailPath()), Cards.column("SELECT DESCRIPTION FROM \"GROUP\" WHERE _id = ?", trip.getId()));
        assertEquals(List.of("B", "A"), Cards.names(details));
        // B dropped below A in descending view; DESC reading confirms the write after a delete.
        Cards.drag(details, 0, 1);
        assertEquals(List.of("A", "B"), Cards.column(CARDS + " DESC", trip.getId()));
    }

    /** Groups move from the main screen into a folder (a folder itself is refused); cards move out of a group in a
     * folder into a new top-level group when no group is chosen. */
    @Test
    public void moveAGroupIntoAFolderAndACardIntoANewGroup() throws Exception {
        Folder work = Cards.folder("Work");
        Cards.group("Inner", 1, work.getId());
        Group trip = Cards.group("Trip", 1, 0);
        Idcard a = Cards.card(trip, "A", "110101199001011234", 1);
        Idcard b = Cards.card(trip, "B", "310101198502023456", 2);
        RallarexMainActivity main = Cards.main();
        // Selects the folder Work and the group Trip. Move is refused with the FolderNoMove toast
        // while a folder is selected.
        Cards.cell(main, 0).performLongClick();
        Cards.cell(main, 1).performClick();
        main.findViewById(R.id.btnMoveFile).performClick();
        assertEquals(app.getString(R.string.FolderNoMove), ShadowToast.getTextOfLatestToast());
        // Tapping Work again unselects it, leaving only Trip, so the move screen opens.
        Cards.cell(main, 0).performClick();
        main.findViewById(R.id.btnMoveFile).performClick();

        // The move screen lists folders first; tapping Work shows its groups, and move puts Trip
        // into Work.
        MoveFileActivity move = Cards.open(shadowOf(app).getNextStartedActivity());
        assertEquals(List.of("Work"), Cards.names(move));
        Cards.cell(move, 0).performClick();
        assertEquals(List.of("Inner"), Cards.names(move));
        move.findViewById(R.id.tv_moveFile_move).performClick();
        // Trip's END_TIME becomes Work's id and its SORT_ORDER 2, after Inner's 1.
        assertEquals(List.of(String.valueOf(work.getId()), "2"), List.of(
                Cards.column("SELECT END_TIME FROM \"GROUP\" WHERE _id = ?", trip.getId()).get(0),
                Cards.column("SELECT SORT_ORDER FROM \"GROUP\" WHERE _id = ?", trip.getId()).get(0)));

        // The next screen is Work's details, now listing Trip after Inner.
        ShowDetailsPictureActivity details = Cards.open(shadowOf(app).getNextStartedActivity());
        assertEquals(List.of("Inner", "Trip"), Cards.names(details));
        // Opens Trip and long-presses its second card, B, to move it.
        Cards.cell(details, 1).performClick();
        Cards.cell(details, 1).performLongClick();
        details.findViewById(R.id.btnMoveFile_details).performClick();
        move = Cards.open(shadowOf(app).getNextStartedActivity());
        assertEquals(List.of("Inner"), Cards.names(move));
        // Move with no group chosen sends the user back to the main screen and puts B in a new
        // top-level group (END_TIME 0) named by R.string.addFolder.
        move.findViewById(R.id.tv_moveFile_move).performClick();
        assertEquals(RallarexMainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        List<String> made = Cards.column("SELECT _id FROM \"GROUP\" WHERE END_TIME = ? AND NAME = ?", 0, app.getString(R.string.addFolder));
        assertEquals(List.of("B"), Cards.column(CARDS, made.get(0)));
        assertEquals(List.of("A"), Cards.column(CARDS, trip.getId()));
        // Each group's thumbnail follows its remaining first card: B's for the new group, A's for
        // Trip.
        assertEquals(List.of(b.getThumbnailPath()), Cards.column("SELECT DESCRIPTION FROM \"GROUP\" WHERE _id = ?", made.get(0)));
        assertEquals(List.of(a.getThumbnailPath()), Cards.column("SELECT DESCRIPTION FROM \"GROUP\" WHERE _id = ?", trip.getId()));
    }

    /** A face photo picked from a group open on the details screen joins that group (no new group), and the list takes a
     * drag. */
    @Test
    public void facesImportedIntoTheOpenGroupJoinIt() throws Exception {
        Recog.start();
        Recog.gallery.add(Recog.jpeg("face.jpg", "a face"));
        Group alpha = Cards.group("Alpha", 1, Cards.folder("Work").getId());
        Cards.card(alpha, "Zhang San", "110101199001011234", 1);
        ShowDetailsPictureActivity details = Cards.tap(Cards.main(), 0);
        Cards.cell(details, 0).performClick();
        // Picks the first gallery photo and returns it to the details screen with Alpha open.
        SystemPhotosActivity photos = Recog.choose(details, 2);
        ((RecyclerView) photos.findViewById(R.id.sysphoto_xrecycleview)).getChildAt(0).performClick();
        Recog.finish(details, photos);
        // The face joins Alpha after Zhang San under the addFolder name, and no second group is
        // made (count is one).
        assertEquals(List.of("Zhang San", app.getString(R.string.addFolder)), Cards.column(CARDS, alpha.getId()));
        assertEquals(List.of("1"), Cards.column("SELECT COUNT(*) FROM \"GROUP\""));
        // The imported card takes part in drags like any other.
        Cards.drag(details, 1, 0);
        assertEquals(List.of(app.getString(R.string.addFolder), "Zhang San"), Cards.column(CARDS, alpha.getId()));
    }
}
