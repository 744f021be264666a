/*
 * A screen with no work of its own that obtains runtime permissions and then closes. Callers use
 * startForResult, which stores a Handler in a static field and passes the permission names as an
 * extra; onCreate throws on any other start. onResume requests only the permissions still denied,
 * or, when none are, sends message 6 to the Handler and finishes. A refusal shows a dialog that
 * either exits the process or opens the app's settings page, and the next onResume checks again.
 */
package com.rallarex.idverification.hz.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;

import com.rallarex.idverification.hz.activity.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class PermissionsActivity extends BaseActivity {

    /**
     * Request code for the system prompt; a grant is acted on only when this code comes back.
     */
    private static final int PERMISSION_REQUEST_CODE = 0;

    /**
     * 拒绝时, 打开 设置页面
     */
    private static final int PERMISSION_REQUEST_CODE_OPEN_SETTINGS = 1;

    /**
     * Intent extra key for the String[] of permission names.
     */
    private static final String EXTRA_PERMISSIONS = "com.example.permission.extra_permission";


    private PermissionChecker permissionChecker;

    /**
     * False only between a refusal and the next onResume, which sets it back to true without
     * checking.
     */
    private boolean resumeCheck;
    /**
     * Static, so all instances share it and each startForResult call replaces it.
     */
    public static Handler messageHandler;

    /**
     * @param requestCode       请求授权需要的请求码
     * @param messageHandler    消息处理器，用于判断权限申请是通过还是不通过
     */
    public static void startForResult(Activity activity, int requestCode, Handler messageHandler,String...permissions) {
    	PermissionsActivity.messageHandler=messageHandler;
        Intent intent = new Intent(activity, PermissionsActivity.class);
        intent.putExtra(EXTRA_PERMISSIONS, permissions);
        ActivityCompat.startActivityForResult(activity, intent, requestCode, null);
    }

    private void requestPermissions(String... permissions) {
        ActivityCompat.requestPermissions(this, permissions, PERMISSION_REQUEST_CODE);
    }

    /**
     * An empty grantResults array counts as all granted.
     */
    private boolean allGranted(@NonNull int[] grantResults) {
        boolean allGranted = true;
        for (int result : grantResults) {
            if (result == PackageManager.PERMISSION_DENIED) {
                allGranted = false;
                break;
            }
        }
        return allGranted;
    }

    public static String[] findDeniedPermissions(Context context, String[] permissions) {
        // Below API 23 this returns null, and it also returns null when nothing is denied, never
        // an empty array.
        if (Build.VERSION.SDK_INT >= 23) {
            List<String> permissionList = new ArrayList<>();
            for (String permission : permissions) {
                if (context.checkSelfPermission(permission) !=
                        PackageManager.PERMISSION_GRANTED) {
                    permissionList.add(permission);
                }
            }
            if (permissionList.size() > 0) {
                return permissionList.toArray(new String[permissionList.size()]);
            }
        }
        return null;
    }

    private String[] getRequestedPermissions() {
        return getIntent().getStringArrayExtra(EXTRA_PERMISSIONS);
    }

    private void notifyAndFinish() {
    	//就是权限全部通过，完成请求后，在这里设置messageHandler的状态
    	if(messageHandler!=null) {
    		Message mes=new Message();
    		// Message 6 tells the caller's Handler that every permission is held; the activity
    		// result is still RESULT_CANCELED.
    		mes.what=6;
    		messageHandler.sendMessage(mes);
    	}
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    private void showSettingsDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle(getStringResId("help"));
        builder.setMessage(getStringResId("string_help_text"));
        builder.setNegativeButton(getStringResId("quit"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Result code 1 is set, then System.exit(0) ends the whole process, not just this
                // screen.
                setResult(1);
                finish();
                System.exit(0);
            }
        });
        builder.setPositiveButton(getStringResId("settings"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                openAppSettings();
            }
        });
        // The dialog cannot be dismissed, so the user must pick Quit or Settings.
        builder.setCancelable(false);
        builder.show();
    }

    private void openAppSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.parse("package:" + getPackageName());
        intent.setData(uri);
        // No onActivityResult handles this code; the recheck happens in onResume when the user
        // comes back.
        startActivityForResult(intent, PERMISSION_REQUEST_CODE_OPEN_SETTINGS);
    }

    @Override
    protected int getLayoutId() {
        return getLayoutResId("activity_permissions");
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());

        initViews();

        // resumeCheck starts true so the first onResume asks for the permissions.
        if (getIntent() != null && getIntent().hasExtra(EXTRA_PERMISSIONS)) {
            permissionChecker = new PermissionChecker(this);
            resumeCheck = true;
        } else {
            throw new RuntimeException("PermissionsActivity需要使用静态startActivityForResult方法启动!");
        }

    }

    @Override
    protected void onDestroy() {
        // 移除可能的引用
        super.onDestroy();
        if(messageHandler!=null) {
        	// Removes only pending messages with what 100 from the shared Handler; message 6 is
        	// not affected.
        	messageHandler.removeMessages(100);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        if (requestCode == PERMISSION_REQUEST_CODE && allGranted(grantResults)) {
            resumeCheck = true;
            notifyAndFinish();
        } else {
            // Set to false so the onResume that follows the system prompt does not ask again while
            // the dialog is showing.
            resumeCheck = false;
            showSettingsDialog();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (resumeCheck) {
            String[] permissions = getRequestedPermissions();
            // lacksAnyPermission decides whether to prompt, and the prompt lists only the names
            // findDeniedPermissions returns.
            if (permissionChecker.lacksAnyPermission(permissions)) {
            	//判断是否已经授权过了，如果没有授权，弹出授权弹框
                requestPermissions(findDeniedPermissions(this, permissions));
            } else {
            	//执行到这行代表已经将授权所有的权限了
                notifyAndFinish();
            }
        } else {
            // The skipped resume rearms the check, so coming back from the settings page runs it.
            resumeCheck = true;
        }
    }

}
