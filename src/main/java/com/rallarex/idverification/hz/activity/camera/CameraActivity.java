/*
 * Runs the camera capture screen: it keeps the display awake, makes the system bars translucent on
 * newer Android, and finds the embedded camera fragment so that key presses reach it. When the
 * capture is done, it routes either to a result screen that carries the recognition data or to the
 * main screen, closing itself with a slide animation.
 */
package com.rallarex.idverification.hz.activity.camera;

import android.annotation.SuppressLint;
import android.os.Build;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager.LayoutParams;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.rallarex.idverification.hz.activity.BaseActivity;
import com.rallarex.idverification.hz.model.CameraRecogResult;

@SuppressLint("NewApi")
@Route(path = "/hz/activity/CameraActivity")
public class CameraActivity extends BaseActivity {
    private CameraFragment cameraFragment;

    @Override
    public void initViews() {
        getWindow().setFlags(LayoutParams.FLAG_KEEP_SCREEN_ON, LayoutParams.FLAG_KEEP_SCREEN_ON);
        // JELLY_BEAN_MR2 is API 18, so only API 19 and later get translucent status and navigation
        // bars.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
            Window window = getWindow();
            window.setFlags(LayoutParams.FLAG_TRANSLUCENT_STATUS, LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setFlags(LayoutParams.FLAG_TRANSLUCENT_NAVIGATION, LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
        // onKeyDown dereferences this field, so it relies on this lookup having found the
        // fragment.
        cameraFragment = (CameraFragment) getSupportFragmentManager().findFragmentById(getIdResId("cameraFragment"));
    }

    public void jumpToResult(CameraRecogResult cameraRecogResult, String fromFlag) {
        navigateWithCameraResult("/hz/activity/ResultShowActivity", cameraRecogResult, fromFlag);
        this.finish();
        // Called right after finish so the next screen slides in from the right while this one
        // leaves to the left.
        overridePendingTransition(getAnimResId("in_from_right"), getAnimResId("out_to_left"));
    }

    @Override
    protected int getLayoutId() {
        return getLayoutResId("demo_camera");
    }

    public void jumpToMain() {
        navigateTo("/hz/activity/RallarexMainActivity");
        this.finish();
        overridePendingTransition(getAnimResId("in_from_right"), getAnimResId("out_to_left"));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Let the camera fragment react to the key before the default handling
        cameraFragment.handleKeyDown(keyCode, event);
        // The fragment's handling returns nothing, so the default handling, such as Back closing
        // the screen, still runs.
        return super.onKeyDown(keyCode, event);
    }
}
