package com.rallarex.idverification.hz;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;

import com.rallarex.idverification.R;
import com.rallarex.idverification.hz.activity.ResultShowActivity;
import com.rallarex.idverification.hz.activity.camera.CameraActivity;
import com.rallarex.idverification.hz.activity.camera.CameraFragment;
import com.rallarex.idverification.hz.model.CameraRecogResult;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static com.rallarex.idverification.hz.activity.camera.IdCardPreviewCallback.cr;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CameraTest {
    private Application app;
    private CameraFragment camera;
    private Activity screen;

    @Before
    public void openFromTheMainScreen() throws Exception {
        app = Recog.start();
        camera = Recog.camera(new Intent(app, CameraActivity.class).putExtra("fromFlag", "fromRallarexMainActivity"));
        screen = camera.getActivity();
    }

    @After
    public void close() {
        Recog.end();
    }

    /** ID mode: a frame with no card keeps scanning; a front, then (next) a back are recognised, their cut images saved in the app's folder; finish opens the result screen with both sides. */
    @Test
    public void scansFrontThenBackAndFinishOpensTheResult() throws Exception {
        Recog.feed(camera.controller.camera, "a desk, no card");
        assertNull(cr.getIdcardHeaderPath());
        assertTrue(shadowOf(camera.controller.camera).isPreviewing());

        Recog.feed(camera.controller.camera, Recog.FRONT);
        File front = new File(cr.getIdcardHeaderPath());
        assertEquals(new File(app.getFilesDir(), "IdVerification"), front.getParentFile());
        assertTrue(front.isFile());
        Recog.click(screen, R.string.nextOpera);
        Recog.feed(camera.controller.camera, Recog.BACK);
        Recog.click(screen, R.string.overOpera);

        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(ResultShowActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("fromRallarexMainActivity", next.getStringExtra("fromFlag"));
        CameraRecogResult result = (CameraRecogResult) next.getSerializableExtra("cameraRecogResult");
        assertEquals(front.getPath(), result.getIdcardHeaderPath());
        assertEquals("张三", result.getIdcardHeaderGetRecogResult()[1]);
        assertEquals("110101199003070011", result.getIdcardHeaderGetRecogResult()[6]);
        assertEquals("北京市公安局东城分局", result.getIdcardNationalGetRecogResult()[1]);
        assertTrue(new File(result.getIdcardNationalPath()).isFile());
    }

    /** Face mode opens the front camera; the torch is refused on a camera without one; switching cameras; the capture button saves a face photo. */
    @Test
    public void faceModeSavesAFacePhoto() throws Exception {
        Recog.click(screen, R.string.face);
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        ((View) Recog.field(camera, "flashButton")).performClick();
        assertEquals(app.getString(R.string.unsupportflash), ShadowToast.getTextOfLatestToast());
        View switchCamera = Recog.field(camera, "switchCameraButton");
        switchCamera.performClick();
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        switchCamera.performClick();
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());

        ((View) Recog.field(camera, "captureButton")).performClick();
        Recog.feed(camera.controller.camera, "a face");
        File face = new File(cr.getFacepicPath());
        assertTrue(face.getName().startsWith("face_") && face.isFile());
        assertEquals(new File(app.getFilesDir(), "IdVerification"), face.getParentFile());
        assertNotNull(Recog.find(screen.getWindow().getDecorView(), app.getString(R.string.overOpera)));
    }

    /** Face, back, front in the guided order; a thumbnail tap before all three exist changes nothing; then tapping the front's thumbnail lets a new front replace it, the old file deleted. */
    @Test
    public void threeShotsThenOneReplaced() throws Exception {
        Recog.click(screen, R.string.face);
        ((View) Recog.field(camera, "captureButton")).performClick();
        Recog.feed(camera.controller.camera, "a face");
        Recog.click(screen, R.string.nextOpera);
        assertNotNull(Recog.find(screen.getWindow().getDecorView(), app.getString(R.string.please_take_idcard_national)));
        Recog.click(screen, R.string.idcard);
        Recog.feed(camera.controller.camera, Recog.BACK);
        ((View) Recog.field(camera, "headerImage")).performClick();
        assertNotNull(Recog.find(screen.getWindow().getDecorView(), app.getString(R.string.overOpera)));
        Recog.click(screen, R.string.nextOpera);
        Recog.feed(camera.controller.camera, Recog.FRONT);
        assertNull(Recog.find(screen.getWindow().getDecorView(), app.getString(R.string.nextOpera)));

        String firstFront = cr.getIdcardHeaderPath();
        String back = cr.getIdcardNationalPath();
        ((View) Recog.field(camera, "headerImage")).performClick();
        Recog.feed(camera.controller.camera, Recog.FRONT.replace("张三", "李四"));
        assertFalse(new File(firstFront).exists());
        assertTrue(new File(cr.getIdcardHeaderPath()).isFile());
        assertEquals("李四", cr.getIdcardHeaderGetRecogResult()[1]);
        assertEquals(back, cr.getIdcardNationalPath());
    }
}
