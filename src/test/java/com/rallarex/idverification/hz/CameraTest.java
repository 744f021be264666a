package com.rallarex.idverification.hz;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.hardware.Camera;
import android.view.View;

import com.rallarex.idverification.R;
import com.rallarex.idverification.hz.activity.ResultShowActivity;
import com.rallarex.idverification.hz.activity.camera.CameraActivity;
import com.rallarex.idverification.hz.activity.camera.CameraFragment;
import com.rallarex.idverification.hz.activity.camera.IdCardPreviewCallback;
import com.rallarex.idverification.hz.model.CameraRecogResult;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import kernal.idcard.android.RecogParameterMessage;
import kernal.idcard.android.RecogService;
import kernal.idcard.android.ResultMessage;

import static com.rallarex.idverification.hz.activity.camera.IdCardPreviewCallback.recogResult;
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
        assertNull(recogResult.getIdcardHeaderPath());
        assertTrue(shadowOf(camera.controller.camera).isPreviewing());

        Recog.feed(camera.controller.camera, Recog.FRONT);
        File front = new File(recogResult.getIdcardHeaderPath());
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
        File face = new File(recogResult.getFacepicPath());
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

        String firstFront = recogResult.getIdcardHeaderPath();
        String back = recogResult.getIdcardNationalPath();
        ((View) Recog.field(camera, "headerImage")).performClick();
        Recog.feed(camera.controller.camera, Recog.FRONT.replace("张三", "李四"));
        assertFalse(new File(firstFront).exists());
        assertTrue(new File(recogResult.getIdcardHeaderPath()).isFile());
        assertEquals("李四", recogResult.getIdcardHeaderGetRecogResult()[1]);
        assertEquals(back, recogResult.getIdcardNationalPath());
    }

    /** A recognition that throws (a service error), then one that fails with a code other than -6, don't stop the scanning: the next frame with the card is recognised. */
    @Test
    public void failedRecognitionsKeepScanning() throws Exception {
        final int[] calls = {0};
        bind(Robolectric.setupService(RecogService.class).new recogBinder() {
            @Override
            public ResultMessage getRecogResult(RecogParameterMessage p) {
                if (++calls[0] == 1) {
                    throw new IllegalStateException("service error");
                }
                ResultMessage failed = new ResultMessage();
                failed.ReturnRecogIDCard = -1;
                return calls[0] == 2 ? failed : super.getRecogResult(p);
            }
        });
        Recog.feed(camera.controller.camera, Recog.FRONT);
        Recog.feed(camera.controller.camera, Recog.FRONT);
        assertNull(recogResult.getIdcardHeaderPath());
        Recog.feed(camera.controller.camera, Recog.FRONT);
        assertEquals(3, calls[0]);
        assertTrue(new File(recogResult.getIdcardHeaderPath()).isFile());
    }

    /** The torch on with the back camera, then face mode: the front camera reports no flash modes, and its preview still starts. */
    @Test
    @Config(shadows = FrontCameraWithoutFlash.class)
    public void torchOnThenFrontCameraWithoutFlash() throws Exception {
        ((View) Recog.field(camera, "flashButton")).performClick();
        assertEquals("torch", camera.controller.camera.getParameters().getFlashMode());
        Recog.click(screen, R.string.face);
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        assertTrue(shadowOf(camera.controller.camera).isPreviewing());
        ((View) Recog.field(camera, "flashButton")).performClick(); // the torch flag off again
    }

    /** Each new preview's callback stops the old one's 600 ms frame loop; leaving the screen with no card recognised stops the last one. */
    @Test
    public void leavingStopsTheFrameLoops() throws Exception {
        IdCardPreviewCallback first = camera.controller.previewCallback;
        Recog.click(screen, R.string.face);
        IdCardPreviewCallback second = camera.controller.previewCallback;
        assertTrue(first != second && looping(second));
        assertFalse(looping(first));
        Recog.closeCameras();
        assertFalse(looping(second));
    }

    /** A recognition still running when the user leaves ends with no card (-6) after the screen is destroyed: nothing runs against the closed screen. */
    @Test
    public void recognitionEndingAfterTheScreenClosed() throws Exception {
        final CountDownLatch recognising = new CountDownLatch(1);
        final CountDownLatch left = new CountDownLatch(1);
        bind(Robolectric.setupService(RecogService.class).new recogBinder() {
            @Override
            public ResultMessage getRecogResult(RecogParameterMessage p) {
                recognising.countDown();
                try {
                    left.await(20, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    throw new IllegalStateException(e);
                }
                ResultMessage noCard = new ResultMessage();
                noCard.ReturnRecogIDCard = -6;
                return noCard;
            }
        });
        Recog.feed(camera.controller.camera, "");
        Camera.Size size = camera.controller.camera.getParameters().getPreviewSize();
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        byte[] card = Recog.FRONT.getBytes(StandardCharsets.UTF_8);
        System.arraycopy(card, 0, frame, 0, card.length);
        shadowOf(camera.controller.camera).invokePreviewCallback(frame);
        assertTrue(recognising.await(20, TimeUnit.SECONDS));
        Recog.closeCameras();
        left.countDown();
        AppStart.settle();
    }

    private void bind(RecogService.recogBinder binder) {
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, RecogService.class), binder);
    }

    private static boolean looping(IdCardPreviewCallback callback) {
        return callback.handler.hasMessages(0) || callback.handler.hasMessages(100) || callback.handler.hasMessages(101);
    }

    /** Cameras as many phones have them: the back one with a torch, the front one reporting no flash modes (null). */
    @Implements(Camera.Parameters.class)
    public static class FrontCameraWithoutFlash extends ShadowCamera.ShadowParameters {
        @Implementation
        protected List<String> getSupportedFlashModes() {
            return ShadowCamera.getLastOpenedCameraId() == 1 ? null : Arrays.asList("off", "torch");
        }
    }
}
