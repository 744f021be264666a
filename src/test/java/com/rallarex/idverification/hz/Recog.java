package com.rallarex.idverification.hz;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.oguzdev.circularfloatingactionmenu.library.FloatingActionMenu;
import com.rallarex.idverification.R;
import com.rallarex.idverification.hz.activity.SystemPhotosActivity;
import com.rallarex.idverification.hz.activity.camera.CameraActivity;
import com.rallarex.idverification.hz.activity.camera.CameraFragment;
import com.rallarex.idverification.hz.constants.Constants;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowCamera;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import kernal.idcard.android.RecogService;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Input for the recognition tests: a card's text as the OCR stand-in reads it (camera frames and
 * JPEG comments), the device's cameras, the gallery (a media provider over files the test made).
 */
final class Recog {
    static final String FRONT = "side=2\nname=张三\nsex=男\nnation=汉\nbirth=1990-03-07\naddress=北京市东城区\nnumber=110101199003070011";
    static final String BACK = "side=3\nauthority=北京市公安局东城分局\nvalid=2010.01.01-2030.01.01";
    static final List<File> gallery = new ArrayList<>();
    private static final List<ActivityController<CameraActivity>> cameraScreens = new ArrayList<>();

    /** The app started; the OCR service bindable and authorised by this test; a back and a front camera; permissions granted. */
    static Application start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppStart.settle();
        RecogService.authorise(true);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, RecogService.class),
                Robolectric.setupService(RecogService.class).onBind(null));
        shadowOf(app).grantPermissions(Constants.permissions);
        for (int id = 0; id < 2; id++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = id;
            ShadowCamera.addCameraInfo(id, info);
        }
        gallery.clear();
        Robolectric.setupContentProvider(Gallery.class, "media");
        return app;
    }

    /** Opens the camera screen from the intent (the camera screens opened before have finished, so they are destroyed) and reports its preview surface ready, as Android does. */
    static CameraFragment camera(Intent intent) {
        closeCameras();
        ActivityController<CameraActivity> screen = Robolectric.buildActivity(CameraActivity.class, intent).setup();
        cameraScreens.add(screen);
        CameraFragment fragment = (CameraFragment) screen.get().getSupportFragmentManager().findFragmentById(R.id.cameraFragment);
        fragment.surfaceCreated(null);
        return fragment;
    }

    /** Ends a test begun with start(): its camera screens destroyed, the OCR licence refused again. */
    static void end() {
        closeCameras();
        RecogService.authorise(false);
    }

    /** Destroys the camera screens the test opened, as Android does once they finish. */
    static void closeCameras() {
        for (ActivityController<CameraActivity> screen : cameraScreens) {
            screen.pause().stop().destroy();
        }
        cameraScreens.clear();
    }

    /** Preview frames of the camera's size: a blank one (a new preview's first frame binds the OCR service), then one whose bytes start with the text; returns the screen the camera then opened, if any. */
    static Intent feed(Camera camera, String text) throws Exception {
        Camera.Size size = camera.getParameters().getPreviewSize();
        Intent next = null;
        for (String shown : new String[]{"", text}) {
            byte[] frame = new byte[size.width * size.height * 3 / 2];
            byte[] bytes = shown.getBytes(StandardCharsets.UTF_8);
            System.arraycopy(bytes, 0, frame, 0, bytes.length);
            shadowOf(camera).invokePreviewCallback(frame);
            Intent started = AppStart.settle();
            next = started != null ? started : next;
        }
        return next;
    }

    /** A small JPEG in the external files folder whose comment segment carries the text. */
    static File jpeg(String name, String text) throws Exception {
        ByteArrayOutputStream encoded = new ByteArrayOutputStream();
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, encoded);
        byte[] image = encoded.toByteArray();
        byte[] comment = text.getBytes(StandardCharsets.UTF_8);
        File file = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(image, 0, 2);
            out.write(new byte[]{(byte) 0xFF, (byte) 0xFE, (byte) ((comment.length + 2) >> 8), (byte) (comment.length + 2)});
            out.write(comment);
            out.write(image, 2, image.length - 2);
        }
        return file;
    }

    static File png(String name) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** The screen's "+" menu item opens the photo picker, as Android starts it for the result. */
    static SystemPhotosActivity choose(Activity screen, int item) throws Exception {
        menu(screen, item);
        SystemPhotosActivity photos = Robolectric.buildActivity(SystemPhotosActivity.class, shadowOf(screen).peekNextStartedActivityForResult().intent).setup().get();
        settle(photos);
        return photos;
    }

    /** Import, then hand the picker's result to the screen, as Android does once it finishes. */
    static void finish(Activity screen, SystemPhotosActivity photos) throws Exception {
        photos.findViewById(R.id.sys_import_photo).performClick();
        AppStart.settle();
        assertTrue(photos.isFinishing());
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent, shadowOf(photos).getResultCode(), shadowOf(photos).getResultIntent());
        AppStart.settle();
    }

    /** Waits for the picker's own media queries. */
    static void settle(SystemPhotosActivity photos) throws Exception {
        ThreadPoolExecutor queries = field(photos, "executor");
        while (queries.getCompletedTaskCount() < queries.getTaskCount()) {
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks the visible view showing the string. */
    static void click(Activity activity, int stringId) {
        View view = find(activity.getWindow().getDecorView(), activity.getString(stringId));
        if (view == null) {
            throw new AssertionError("no \"" + activity.getString(stringId) + "\" in\n" + AppStart.describe(activity));
        }
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps an item of the screen's floating "+" menu (0 camera, 1 import photos, 2 import face photos). */
    static void menu(Activity screen, int item) throws Exception {
        FloatingActionMenu menu = field(screen, "actionMenu");
        ((ViewGroup) menu.getSubActionItems().get(item).view).getChildAt(0).performClick();
    }

    /** The shown TextView with that text. */
    static View find(View view, String text) {
        return Cards.find(view, v -> v.isShown() && v instanceof TextView && text.equals(((TextView) v).getText().toString()));
    }

    @SuppressWarnings("unchecked")
    static <T> T field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return (T) field.get(owner);
    }

    /** Android's decodeFile tells the file's format (outMimeType); Robolectric's legacy one leaves it unset, while its decodeStream sets it. */
    @Implements(BitmapFactory.class)
    public static class DecodeFileWithFormat extends ShadowBitmapFactory {
        @Implementation
        protected static Bitmap decodeFile(String path, BitmapFactory.Options options) {
            try (InputStream in = new FileInputStream(path)) {
                return BitmapFactory.decodeStream(in, null, options);
            } catch (IOException e) {
                return null;
            }
        }
    }

    /** The media store's images: the gallery's files, JPEG or PNG by name, all 200 KB, in album "Camera". */
    public static class Gallery extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            for (File file : gallery) {
                String mime = file.getName().endsWith(".png") ? "image/png" : "image/jpeg";
                if (args != null && !java.util.Arrays.asList(args).contains(mime)) {
                    continue;
                }
                Object[] row = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    row[i] = MediaStore.Images.Media.DATA.equals(projection[i]) ? file.getPath()
                            : MediaStore.Images.Media.BUCKET_DISPLAY_NAME.equals(projection[i]) ? "Camera" : (Object) (200 * 1024);
                }
                cursor.addRow(row);
            }
            return cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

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
