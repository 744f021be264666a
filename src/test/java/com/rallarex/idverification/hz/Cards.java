/*
 * Seeds the visitor's store by inserting rows through the DAO helpers and writing image files
 * under the app's IdVerification folder, and gives the tests a few screen steps. open, tap and
 * settle run the app until idle and keep in next the intent for the screen started meanwhile. cell
 * and names lay the grid out at a fixed 320×2000 size before each lookup, so holders exist for the
 * positions that fit. drag feeds a screen's ItemTouchHelper callback directly, and column reads
 * any query back as strings.
 */
package com.rallarex.idverification.hz;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.rallarex.idverification.R;
import com.rallarex.idverification.hz.activity.RallarexMainActivity;
import com.rallarex.idverification.hz.greendao.entity.Folder;
import com.rallarex.idverification.hz.greendao.entity.Group;
import com.rallarex.idverification.hz.greendao.entity.Idcard;
import com.rallarex.idverification.hz.greendao.query.FolderDaoHelper;
import com.rallarex.idverification.hz.greendao.query.GroupDaoHelper;
import com.rallarex.idverification.hz.greendao.query.IdcardDaoHelper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import static org.robolectric.Shadows.shadowOf;

/** The visitor's (account 0) card store made for the tests, and the few steps the tests take on the screens. */
final class Cards {
    /**
     * The intent of the screen the app started during the last open or settle, or null when none
     * was started.
     */
    static Intent next;

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static Folder folder(String name) {
        // The id is null so the insert assigns one; callers read it afterwards through getId.
        Folder folder = new Folder(null, 0L, name, "2023-12-31");
        FolderDaoHelper.insertFolder(folder);
        return folder;
    }

    /**
     * The last argument is the folder id (0 for a top-level group, as the tests use it); the
     * description (thumbnail) starts empty.
     */
    static Group group(String name, int order, long folderId) {
        Group group = new Group(null, name, "2024-05-01", order, "", 0L, folderId);
        GroupDaoHelper.insertGroup(group);
        return group;
    }

    /** A front card with its cut image (thumbnailPath, originalHeadFace) and face image (originalHeader) on disk; no verification text. */
    static Idcard card(Group group, String holder, String number, long order) throws Exception {
        // File names carry the number, so cards with different numbers get separate files; the cut
        // image doubles as thumbnail and head face.
        File cut = file("WintoneIdcard_" + number + ".jpg"), face = file("HeaderIdcard_" + number + ".jpg");
        Idcard card = new Idcard(null, holder, holder, "男", "汉", "19900101", "北京市东城区", number, "", "", null, null, null,
                null, cut.getPath(), "", null, face.getPath(), order, "2024-05-01", false, group.getId(), cut.getPath(), null);
        IdcardDaoHelper.insertIdcard(card);
        return card;
    }

    /**
     * Writes four fixed bytes so the file exists and can be deleted; mkdirs first, since the
     * folder may not exist in a fresh test.
     */
    static File file(String name) throws Exception {
        File file = new File(app().getFilesDir(), "IdVerification/" + name);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9});
        return file;
    }

    /** The first column of each row the query gives, read straight from the database. */
    static List<String> column(String sql, Object... args) {
        // Every argument is bound as its string form, for example the long id 5 as "5", and every
        // result comes back as a string, so counts and orders compare as "1".
        String[] values = new String[args.length];
        for (int i = 0; i < args.length; i++) {
            values[i] = String.valueOf(args[i]);
        }
        List<String> out = new ArrayList<>();
        Cursor cursor = RecycleApplication.getDaoSession().getDatabase().rawQuery(sql, values);
        while (cursor.moveToNext()) {
            out.add(cursor.getString(0));
        }
        cursor.close();
        return out;
    }

    /** Starts the screen the intent names and lets it settle; the screen it started meanwhile is in next. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T open(Intent intent) throws Exception {
        // setup() takes the activity through create, start and resume; settle then runs the pool
        // and main looper, including what the screen started on opening.
        T activity = (T) Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class), intent).setup().get();
        next = AppStart.settle();
        return activity;
    }

    /**
     * Refreshes next after a step that runs work off the main thread, such as a delete confirmed
     * in a dialog.
     */
    static void settle() throws Exception {
        next = AppStart.settle();
    }

    static RallarexMainActivity main() throws Exception {
        return open(new Intent(app(), RallarexMainActivity.class));
    }

    /** Taps the cell and opens the screen the tap started. */
    static <T extends Activity> T tap(Activity activity, int position) throws Exception {
        cell(activity, position).performClick();
        return open(shadowOf(app()).getNextStartedActivity());
    }

    /**
     * Sends the key-down event only, then idles the main looper so posted work and list refreshes
     * run before the next check.
     */
    static void back(Activity activity) {
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The cell at position of the screen's grid, laid out. */
    static View cell(Activity activity, int position) {
        // Idle first so pending adapter changes are applied. A position below the 2000 px laid out
        // has no holder, so itemView throws.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView grid = grid(activity);
        grid.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 320, 2000);
        return grid.findViewHolderForAdapterPosition(position).itemView;
    }

    static RecyclerView grid(Activity activity) {
        View grid = activity.findViewById(R.id.recycle);
        // The main and details screens use R.id.recycle; the move screen uses moveFileRecycle.
        return (RecyclerView) (grid != null ? grid : activity.findViewById(R.id.moveFileRecycle));
    }

    /** The names the grid shows, in order. */
    static List<String> names(Activity activity) {
        List<String> names = new ArrayList<>();
        // Each cell is looked up through cell, so the grid is laid out again for every index.
        for (int i = 0; i < grid(activity).getAdapter().getItemCount(); i++) {
            names.add(((TextView) cell(activity, i).findViewById(R.id.tv_show_name)).getText().toString());
        }
        return names;
    }

    static boolean checked(View cell) {
        ImageView box = cell.findViewById(R.id.photo_checkbox_id);
        // A cell counts as checked only when its box is visible and drawn from main_manyselect.
        return box.getVisibility() == View.VISIBLE && shadowOf(box.getDrawable()).getCreatedFromResId() == R.drawable.main_manyselect;
    }

    /** The view of the dialog the screen showed last. */
    static View dialog(FragmentActivity activity) {
        // Idle so a dialog just shown is already added; the last fragment in the manager is taken
        // as it. An empty list throws.
        shadowOf(Looper.getMainLooper()).idle();
        List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
        return fragments.get(fragments.size() - 1).getView();
    }

    /** Picks the cell up and drops it at to, as ItemTouchHelper drives the screen's callback (to == from: no move). */
    static void drag(Activity activity, int from, int to) throws Exception {
        RecyclerView grid = grid(activity);
        // The first item decoration is taken as the helper; its callback sits in a private field,
        // read by reflection.
        ItemTouchHelper helper = (ItemTouchHelper) grid.getItemDecorationAt(0);
        Field field = ItemTouchHelper.class.getDeclaredField("mCallback");
        field.setAccessible(true);
        ItemTouchHelper.Callback callback = (ItemTouchHelper.Callback) field.get(helper);
        // Lays the grid out so both holders exist before the callback gets them.
        cell(activity, to);
        RecyclerView.ViewHolder picked = grid.findViewHolderForAdapterPosition(from);
        callback.onSelectedChanged(picked, ItemTouchHelper.ACTION_STATE_DRAG);
        if (to != from) {
            // onMove is called once, straight from from to to, not step by step over the positions
            // between.
            callback.onMove(grid, picked, grid.findViewHolderForAdapterPosition(to));
        }
        // The drop, as the helper ends a drag; idling afterwards lets the screen's posted updates
        // run.
        callback.clearView(grid, picked);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static View find(View view, Predicate<View> test) {
        // Depth-first and pre-order: the view itself is tested before its children, and the first
        // match wins; null when nothing matches.
        if (test.test(view)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), test);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
