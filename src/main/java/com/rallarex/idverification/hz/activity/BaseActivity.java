/*
 * Abstract base for the app's screens that gathers the helpers they share. onCreate hides the soft
 * keyboard, makes the navigation bar translucent on newer devices, inflates the layout from
 * getLayoutId and then calls initViews. Subclasses therefore supply the layout and wire up their
 * views in initViews. The other helpers look up resources by name at run time, show, hide, fade or
 * rotate lists of views, and turn numeric status codes into toasts. They also measure the screen
 * and open other screens through ARouter with a fade transition and extras that the target reads
 * by key.
 */
package com.rallarex.idverification.hz.activity;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.rallarex.idverification.hz.model.CameraRecogResult;
import com.rallarex.idverification.hz.model.DataParamsPosition;
import com.rallarex.idverification.hz.model.GroupsParams;
import com.rallarex.idverification.hz.model.IdcardsParams;
import com.rallarex.idverification.hz.model.Screen;

import java.util.List;

@Route(path = "/com/rallarex/idverification/hz/activity/BaseActivity")
public abstract class BaseActivity extends AppCompatActivity{

    /**
     * Called once from onCreate, and the returned id goes straight to setContentView.
     */
    protected abstract @LayoutRes int getLayoutId();

    /**
     * Hook that runs right after setContentView in onCreate, so findViewById already works here;
     * the default does nothing.
     */
    public void initViews(){}

    /**
     * Each get…ResId helper resolves a resource name in this package through getIdentifier, which
     * returns 0 when no resource of that type and name exists. Passing that 0 on to getString or a
     * similar call throws Resources.NotFoundException.
     */
    public int getIdResId(String s){
        return getResources().getIdentifier(s, "id", this.getPackageName());
    }

    public int getColorResId(String s){
        return getResources().getIdentifier(s, "color", this.getPackageName());
    }

    public int getDimenResId(String s){
        return getResources().getIdentifier(s, "dimen", this.getPackageName());
    }

    public int getDrawableId(String s){
        return getResources().getIdentifier(s, "drawable", this.getPackageName());
    }

    public int getLayoutResId(String s){
        return getResources().getIdentifier(s, "layout", this.getPackageName());
    }

    public int getStringResId(String s){
        return getResources().getIdentifier(s, "string", this.getPackageName());
    }
    public int getStyleResId(String s){
        return getResources().getIdentifier(s, "style", this.getPackageName());
    }
    public int getAnimResId(String s){
        return getResources().getIdentifier(s, "anim", this.getPackageName());
    }

    public int getMipmapResId(String s){
        return getResources().getIdentifier(s, "mipmap", this.getPackageName());
    }
    //跳转
    public void navigateTo(String url) {
        ARouter.getInstance()
                .build(url)
                .withTransition(android.R.anim.fade_in, android.R.anim.fade_out)
                .navigation();
    }

    /**
     * clearAnimation cancels only view animations started with startAnimation. ObjectAnimators
     * started by rotateViews or fadeViews keep running after the view is set to GONE.
     */
    public void hideViews(List<View> views){
        for(int i=0;i<views.size();i++){
            if(views.get(i)!=null) {
                views.get(i).clearAnimation();
                views.get(i).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Animates the rotationX property of each non-null view from `from` to `to` degrees over
     * `duration` milliseconds. For example, 0 to 90 over 300 turns the view edge-on around its
     * horizontal axis.
     */
    public void rotateViews(List<View> views,float from,float to,int duration){
        for(int i=0;i<views.size();i++){
            if(views.get(i)!=null) {
                views.get(i).clearAnimation();
                ObjectAnimator.ofFloat(views.get(i), "rotationX", from, to)
                        .setDuration(duration)
                        .start();
            }
        }
    }
    /**
     * Animates alpha between two ints, so only whole values are possible: 0 to 1 fades in and 1 to
     * 0 fades out. Visibility is left unchanged.
     */
    public void fadeViews(List<View> views, int from, int to, int duration){
        for(int i=0;i<views.size();i++){
            ObjectAnimator.ofFloat(views.get(i), "alpha", from, to)
                    .setDuration(duration)
                    .start();
        }
    }

    /**
     * Makes each non-null view VISIBLE. Alpha or rotation left behind by fadeViews or rotateViews
     * is not reset.
     */
    public void showViews(List<View> views){
        for(int i=0;i<views.size();i++){
            if(views.get(i)!=null) {
                views.get(i).clearAnimation();
                views.get(i).setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Maps a status code to a string resource looked up by name and shows it as a short toast; a
     * code that matches no branch shows nothing. The two if-chains are independent, but their
     * codes never overlap, so at most one toast appears. For example, -3 shows serverError and 112
     * shows registerSuccess.
     */
    public void showMessage(int status) {
        if (status == -10003){
            Toast.makeText(getApplicationContext(), getString(getStringResId("error_incorrect_account")),
                    Toast.LENGTH_SHORT).show();
        } else if (status == -10004) {
            Toast.makeText(getApplicationContext(), getString(getStringResId("error_incorrect_password")),
                    Toast.LENGTH_SHORT).show();
        }  else if (status == -3) {
            //状态为-3的时候，说明服务器出错
            Toast.makeText(getApplicationContext(), getString(getStringResId("serverError")),
                    Toast.LENGTH_SHORT).show();
        } else if (status == -10001) {
            Toast.makeText(getApplicationContext(), getString(getStringResId("identifyingCodeError")),
                    Toast.LENGTH_SHORT).show();
        } else if (status == -10002) {
            Toast.makeText(getApplicationContext(), getString(getStringResId("userExist")),
                    Toast.LENGTH_SHORT).show();
        } else if (status == -10006) {
            Toast.makeText(getApplicationContext(), getString(getStringResId("calledError")),
                    Toast.LENGTH_SHORT).show();
        }
        // This second chain handles the positive codes and is checked even after a negative code
        // matched above.
        if (status == 111) {
            Toast.makeText(getApplicationContext(), getString(getStringResId("identifyingSend2")),
                    Toast.LENGTH_SHORT).show();
        } else if (status == 112) {
            Toast.makeText(getApplicationContext(), getString(getStringResId("registerSuccess")),
                    Toast.LENGTH_SHORT).show();
        } else if (status == 113) {
            Toast.makeText(getApplicationContext(), getString(getStringResId("serverReturnError")),
                    Toast.LENGTH_SHORT).show();
        } else if (status == 114) {
            Toast.makeText(getApplicationContext(), getString(getStringResId("inputIdentifyingCode")),
                    Toast.LENGTH_SHORT).show();
        } else if (status == 115) {
            Toast.makeText(getApplicationContext(), getString(getStringResId("passwordModifySuccess")),
                    Toast.LENGTH_SHORT).show();
        } else if (status == 116) {
            Toast.makeText(getApplicationContext(), getString(getStringResId("passwordResetSuccess")),
                    Toast.LENGTH_SHORT).show();
        } else if (status == 117) {
            Toast.makeText(getApplicationContext(), getString(getStringResId("phoneChangeSuccess")),
                    Toast.LENGTH_SHORT).show();
        }else if(status==300){
            Toast.makeText(getApplicationContext(), getString(getStringResId("passdiffer")),
                    Toast.LENGTH_SHORT).show();
        }else if(status==301){
            Toast.makeText(getApplicationContext(),getString(getStringResId("error_invalid_password")),
                    Toast.LENGTH_SHORT).show();
        }else if(status==302){
            Toast.makeText(getApplicationContext(), getString(getStringResId("error1_invalid_password")),
                    Toast.LENGTH_SHORT).show();
        }else if(status==303){
            Toast.makeText(getApplicationContext(), getString(getStringResId("password_not_null")),
                    Toast.LENGTH_SHORT).show();
        }else if (status == 304) {
            Toast.makeText(getApplicationContext(), getString(getStringResId("phone_not_null")),
                    Toast.LENGTH_SHORT).show();
        } else if (status == 305) {
            Toast.makeText(getApplicationContext(), getString(getStringResId("phone_rules")),
                    Toast.LENGTH_SHORT).show();
        }else if(status==306){
            Toast.makeText(getApplicationContext(), getString(getStringResId("networkunused")),
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Picks the measuring call by API level. From API 17, getRealSize gives the full panel
     * including system bars; from API 13, getSize gives the area apps can use; older devices fall
     * back to getWidth and getHeight. For example, a 1080x1920 phone with an on-screen navigation
     * bar reports a height of 1920 through getRealSize but less through getSize.
     */
    public Screen getScreenSize(){
        Screen sc=new Screen();
        int screenWidth,screenHeight;
        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            // 获取屏幕的宽高
            // Android3.2
            Point size = new Point();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                // Android4.2
                display.getRealSize(size);
                screenWidth = size.x;
                screenHeight = size.y;
            } else {
                display.getSize(size);
                screenWidth = size.x;
                screenHeight = size.y;
            }
        } else {
            // Android3.0
            screenWidth = display.getWidth();
            screenHeight = display.getHeight();
        }
        sc.setScreenHeight(screenHeight);
        sc.setScreenWidth(screenWidth);
        return sc;
    }

    //设置底部导航栏颜色的方法
    public void setNavBarColor(int id){
        // `id` is a color resource id. The translucent flag that onCreate sets is cleared first,
        // otherwise the bar stays see-through and the colour has no effect. Below API 21 nothing
        // happens, and any exception, such as one from an unknown id, is printed and ignored.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = getWindow();
                //取消设置透明导航栏
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
                //添加默认状态
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                //设置导航栏颜色
                window.setNavigationBarColor(getResources().getColor(id));
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * This method and the next both round the dimension to whole pixels, this one only widened to
     * float, while getDimenFloat keeps the fraction. For example, 10.3dp at density 2 gives 21
     * here but 20.6 from getDimenFloat.
     */
    public float getDimenPixelValue(String id){
        return getResources().getDimensionPixelSize(getDimenResId(id));
    }

    public int getDimenPixelSize(String id){
        return getResources().getDimensionPixelSize(getDimenResId(id));
    }

    public float getDimenFloat(String id){
        return getResources().getDimension(getDimenResId(id));

    }


    /**
     * Every navigate helper uses the same fade in/out transition. The target screen reads the
     * extras by key, so a key changed here must change there too. This one passes
     * showIdcardParentId as a long.
     */
    public void navigateWithId(String url,long showIdcardParentId) {
        ARouter.getInstance()
                .build(url)
                .withTransition(android.R.anim.fade_in, android.R.anim.fade_out)
                .withLong("showIdcardParentId", showIdcardParentId)
                .navigation();
    }

    public void navigateWithFromFlag(String url,String fromFlag) {
        ARouter.getInstance()
                .build(url)
                .withTransition(android.R.anim.fade_in, android.R.anim.fade_out)
                .withString("fromFlag",fromFlag)
                .navigation();
    }

    /**
     * Puts takePictureType under the fromFlag key, while navigateWithTakePictureId sends it under
     * takePictureType, so the target reads whichever key its caller used.
     */
    public void navigateWithCameraResult(String url, CameraRecogResult result, String takePictureType) {
        ARouter.getInstance()
                .build(url)
                .withTransition(android.R.anim.fade_in, android.R.anim.fade_out)
                .withSerializable("cameraRecogResult",result)
                .withString("fromFlag",takePictureType)
                .navigation();
    }

    /**
     * takePictureId travels under the key takePictureMainId.
     */
    public void navigateWithTakePictureId(String url, CameraRecogResult result, String takePictureType,int takePictureId) {
        ARouter.getInstance()
                .build(url)
                .withTransition(android.R.anim.fade_in, android.R.anim.fade_out)
                .withSerializable("cameraRecogResult",result)
                .withString("takePictureType",takePictureType)
                .withInt("takePictureMainId",takePictureId)
                .navigation();
    }

    /**
     * Sends the same extras under the same keys as navigateWithTakePictureAndPosition, with the
     * parameters in a different order.
     */
    public void navigateWithCameraResultAndPosition(String url,CameraRecogResult result,String takePictureType, int takePictureId,DataParamsPosition position,String fromFlag) {
        ARouter.getInstance()
                .build(url)
                .withTransition(android.R.anim.fade_in, android.R.anim.fade_out)
                .withSerializable("cameraRecogResult",result)
                .withSerializable("DataParamsPosition",position)
                .withString("fromFlag",fromFlag)
                .withString("takePictureType",takePictureType)
                .withInt("takePictureMainId",takePictureId)
                .navigation();
    }

    public void navigateWithTakePictureAndPosition(String url,CameraRecogResult result,String takePictureType,int takePictureId,String fromFlag,DataParamsPosition position) {
        ARouter.getInstance()
                .build(url)
                .withTransition(android.R.anim.fade_in, android.R.anim.fade_out)
                .withSerializable("cameraRecogResult",result)
                .withString("takePictureType",takePictureType)
                .withString("fromFlag",fromFlag)
                .withInt("takePictureMainId",takePictureId)
                .withSerializable("DataParamsPosition",position)
                .navigation();
    }

    /**
     * As in navigateWithCameraResult, takePictureType goes under fromFlag, and the position is
     * added.
     */
    public void navigateWithCameraResultPosition(String url, CameraRecogResult result, String takePictureType, DataParamsPosition position) {
        ARouter.getInstance()
                .build(url)
                .withTransition(android.R.anim.fade_in, android.R.anim.fade_out)
                .withSerializable("cameraRecogResult",result)
                .withString("fromFlag",takePictureType)
                .withSerializable("DataParamsPosition",position)
                .navigation();
    }

    public void navigateWithFlagAndPosition(String url,String fromFlag,DataParamsPosition position) {
        ARouter.getInstance()
                .build(url)
                .withTransition(android.R.anim.fade_in, android.R.anim.fade_out)
                .withSerializable("DataParamsPosition",position)
                .withString("fromFlag",fromFlag)
                .navigation();
    }

    public void navigateWithSqlFlag(String url,String sqlOperaFlag) {
        ARouter.getInstance()
                .build(url)
                .withTransition(android.R.anim.fade_in, android.R.anim.fade_out)
                .withString("sqlOperaFlag",sqlOperaFlag)
                .navigation();
    }

    /**
     * The extra key is foldersId, while the parameter is folderId.
     */
    public void navigateWithFolderId(String url,long folderId) {
        ARouter.getInstance()
                .build(url)
                .withTransition(android.R.anim.fade_in, android.R.anim.fade_out)
                .withLong("foldersId",folderId)
                .navigation();
    }

    /**
     * Starts the target for a result with this activity as the caller, so the answer arrives in
     * this activity's onActivityResult with the same requestCode. importFaceFlag travels under the
     * key import_face.
     */
    public void navigateForResult(String url,int requestCode,String fromFlag,String importFaceFlag) {
        ARouter.getInstance()
                .build(url)
                .withTransition(android.R.anim.fade_in, android.R.anim.fade_out)
                .withString("fromFlag",fromFlag)
                .withString("import_face",importFaceFlag)
                .navigation(this,requestCode);
    }

    public void navigateWithPosition(String url, DataParamsPosition position) {
        ARouter.getInstance()
                .build(url)
                .withTransition(android.R.anim.fade_in, android.R.anim.fade_out)
                .withSerializable("DataParamsPosition",position)
                .navigation();
    }

    public void navigateWithGroupsParams(String url, GroupsParams groupsParams,String fromFlag) {
        ARouter.getInstance()
                .build(url)
                .withTransition(android.R.anim.fade_in, android.R.anim.fade_out)
                .withString("fromFlag",fromFlag)
                .withSerializable("GroupsParams",groupsParams)
                .navigation();
    }

    public void navigateWithIdcardsParams(String url, IdcardsParams idcardsParams,String fromFlag) {
        ARouter.getInstance()
                .build(url)
                .withTransition(android.R.anim.fade_in, android.R.anim.fade_out)
                .withString("fromFlag",fromFlag)
                .withSerializable("IdcardsParams",idcardsParams)
                .navigation();
    }
    /**
     * The window settings come before setContentView, and initViews runs last so it sees the
     * inflated views. The translucent navigation flag applies only from API 19, that is, an SDK
     * greater than 18.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION, WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
        setContentView(getLayoutId());
        initViews();
    }

}
