/*
 * Robolectric tests that drive the photo picker from the main screen's floating menu, using Recog
 * to start the app, fill a fake media provider with test-made files, open the picker and wait for
 * its executor. Each test then checks a result: the cards and groups stored after import, that a
 * closed picker's query threads end, or that every cursor handed out was closed. Recog.start must
 * run before the main screen is built, and Recog.end runs after every test.
 */
package com.rallarex.idverification.hz;

import android.app.Application;
import android.database.Cursor;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.rallarex.idverification.R;
import com.rallarex.idverification.hz.activity.RallarexMainActivity;
import com.rallarex.idverification.hz.activity.SystemPhotosActivity;
import com.rallarex.idverification.hz.greendao.entity.Idcard;
import com.rallarex.idverification.hz.greendao.query.GroupDaoHelper;
import com.rallarex.idverification.hz.greendao.query.IdcardDaoHelper;
import com.rallarex.idverification.hz.utils.PreferenceStore;
import com.rallarex.idverification.hz.view.AlbumPopupWindow;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PhotoImportTest {

    @After
    public void close() {
        // Destroys the camera screens a test opened and refuses the OCR licence again, so each
        // test must call Recog.start to authorise it anew.
        Recog.end();
    }

    /** From the main screen: the gallery's photos in a grid; import with nothing selected changes nothing and leaves the button usable; the all-pictures album; select all and import: a front, a back and a photo with no card become three cards of a new group (the last keeps its image). Face photos are imported as cards without recognition. */
    @Test
    public void galleryPhotosBecomeCardsOfANewGroup() throws Exception {
        // Start comes before adding files because it clears the gallery list and registers the
        // media provider that reads it.
        Application app = Recog.start();
        Recog.gallery.add(Recog.jpeg("front.jpg", Recog.FRONT));
        Recog.gallery.add(Recog.jpeg("back.jpg", Recog.BACK));
        File plain = Recog.jpeg("plain.jpg", "a street, no card");
        Recog.gallery.add(plain);
        PreferenceStore.putBoolean(app, "isFirstRallarexMainGuide", false);
        RallarexMainActivity main = Robolectric.buildActivity(RallarexMainActivity.class).setup().get();
        AppStart.settle();

        // Menu item 1 is "import photos"; choose returns once the picker's first media query has
        // finished.
        SystemPhotosActivity photos = Recog.choose(main, 1);
        // All three files end in ".jpg", so the provider returns three image rows and the grid
        // shows three items.
        assertEquals(3, ((RecyclerView) photos.findViewById(R.id.sysphoto_xrecycleview)).getAdapter().getItemCount());
        // Import with nothing selected must leave the button enabled and the picker open.
        photos.findViewById(R.id.sys_import_photo).performClick();
        AppStart.settle();
        assertTrue(photos.findViewById(R.id.sys_import_photo).isEnabled());
        assertFalse(photos.isFinishing());
        photos.findViewById(R.id.btn_popupwindow).performClick();
        // The popup is held in a private field, so it is read by reflection.
        RecyclerView albums = ((AlbumPopupWindow) Recog.field(photos, "albumPopupWindow")).getContentView().findViewById(R.id.dialog_list_info);
        // A RecyclerView creates no child views until measured and laid out, so getChildAt below
        // would return null without these two calls.
        albums.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY));
        albums.layout(0, 0, 320, 320);
        assertEquals(app.getString(R.string.currentname), ((TextView) albums.getChildAt(0).findViewById(R.id.item_dialog_tv)).getText().toString());
        albums.getChildAt(0).performClick();
        // Choosing an album starts another query on the executor; settle waits for it before the
        // count is read.
        Recog.settle(photos);
        assertEquals(3, ((RecyclerView) photos.findViewById(R.id.sysphoto_xrecycleview)).getAdapter().getItemCount());
        photos.findViewById(R.id.sys_select_all).performClick();
        // Selects all, imports, then delivers the picker's result to the main screen.
        Recog.finish(main, photos);

        // The first group listed is the one this import created.
        List<Idcard> cards = IdcardDaoHelper.queryIdcards(20, String.valueOf(GroupDaoHelper.queryGroups(9, null, "0").get(0).getId()));
        assertEquals(3, cards.size()); // in the picker's order, newest first: plain, back, front
        // The "|" separator makes an empty person name visible: the plain photo yields the default
        // name and "".
        assertEquals(app.getString(R.string.addFolder) + "|", cards.get(0).getName() + "|" + cards.get(0).getPersonName());
        // Equal byte lengths show the card keeps the plain photo's file unchanged.
        assertEquals(plain.length(), new File(cards.get(0).getOriginalHeadFace()).length());
        assertEquals("北京市公安局东城分局", cards.get(1).getIssuingAuthority());
        assertEquals("张三|110101199003070011", cards.get(2).getPersonName() + "|" + cards.get(2).getPersonNumber());
        for (Idcard card : cards) {
            assertTrue(new File(card.getThumbnailPath()).isFile());
        }

        // Menu item 2 imports face photos; tapping the first grid row selects one photo.
        photos = Recog.choose(main, 2);
        assertEquals(app.getString(R.string.import_face1), ((TextView) photos.findViewById(R.id.sys_title)).getText().toString());
        ((RecyclerView) photos.findViewById(R.id.sysphoto_xrecycleview)).getChildAt(0).performClick();
        Recog.finish(main, photos);
        // The face import adds a second group rather than joining the first.
        assertEquals(2, GroupDaoHelper.queryGroups(9, null, "0").size());
        Idcard facePhoto = IdcardDaoHelper.queryIdcards(20, String.valueOf(GroupDaoHelper.queryGroups(9, null, "0").get(1).getId())).get(0);
        assertTrue(new File(facePhoto.getOriginalHeader()).isFile());
        // No recognition runs, so the person name stays empty.
        assertEquals("", facePhoto.getPersonName());
    }

    /** The picker opened from the main screen and closed with its back button leaves none of its query threads behind. */
    @Test
    public void closedPickerLeavesNoThreads() throws Exception {
        Application app = Recog.start();
        PreferenceStore.putBoolean(app, "isFirstRallarexMainGuide", false);
        RallarexMainActivity main = Robolectric.buildActivity(RallarexMainActivity.class).setup().get();
        AppStart.settle();
        Recog.menu(main, 1);
        ActivityController<SystemPhotosActivity> picker = Robolectric.buildActivity(SystemPhotosActivity.class,
                shadowOf(main).peekNextStartedActivityForResult().intent).setup();
        Recog.settle(picker.get());
        // The executor is captured before destruction so its shutdown can be checked afterwards.
        ThreadPoolExecutor queries = Recog.field(picker.get(), "executor");
        picker.get().findViewById(R.id.sys_btn_back).performClick();
        assertTrue(picker.get().isFinishing());
        // Robolectric does not tear down a finishing activity by itself, so the lifecycle is
        // driven to destroy here.
        picker.pause().stop().destroy();
        // True only if the executor was shut down and its tasks ended within 5 seconds.
        assertTrue(queries.awaitTermination(5, TimeUnit.SECONDS));
    }

    /** The picker's media queries (all images, the albums, one album) close their cursors. */
    @Test
    public void mediaQueriesCloseTheirCursors() throws Exception {
        Application app = Recog.start();
        // Registers KeptCursors under "media" in place of the Gallery provider that start
        // registered.
        Robolectric.setupContentProvider(KeptCursors.class, "media");
        // The list is static and outlives each test, so it is emptied first.
        KeptCursors.cursors.clear();
        Recog.gallery.add(Recog.jpeg("front.jpg", Recog.FRONT));
        PreferenceStore.putBoolean(app, "isFirstRallarexMainGuide", false);
        RallarexMainActivity main = Robolectric.buildActivity(RallarexMainActivity.class).setup().get();
        AppStart.settle();
        SystemPhotosActivity photos = Recog.choose(main, 1);
        photos.findViewById(R.id.btn_popupwindow).performClick();
        RecyclerView albums = ((AlbumPopupWindow) Recog.field(photos, "albumPopupWindow")).getContentView().findViewById(R.id.dialog_list_info);
        albums.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY));
        albums.layout(0, 0, 320, 320);
        // Row 1 is the "Camera" album that Gallery assigns to every file; row 0 is all pictures.
        albums.getChildAt(1).performClick();
        Recog.settle(photos);
        // Three queries are expected: all images, the album list, and the chosen album.
        assertEquals(3, KeptCursors.cursors.size());
        for (Cursor cursor : KeptCursors.cursors) {
            assertTrue(cursor.isClosed());
        }
    }

    /** The test gallery, keeping each cursor it hands out. */
    public static class KeptCursors extends Recog.Gallery {
        /**
         * Every cursor any query returns, in order; shared by all tests in the class.
         */
        static final List<Cursor> cursors = new ArrayList<>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The parent builds the cursor from the gallery files; this override only records it
            // before returning it.
            Cursor cursor = super.query(uri, projection, selection, args, order);
            cursors.add(cursor);
            return cursor;
        }
    }
}
