/*
 * Tells whether any of a set of Android permissions is denied to the app, checking them in order
 * and stopping at the first denial.
 */
package com.rallarex.idverification.hz.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

public class PermissionChecker {
    private final Context appContext;

    public PermissionChecker(Context appContext) {
        // Holds the application context, not the caller's.
        this.appContext = appContext.getApplicationContext();
    }

    private boolean isPermissionDenied(String privilege) {
        return ContextCompat.checkSelfPermission(appContext, privilege) == PackageManager.PERMISSION_DENIED;
    }

    /**
     * An empty argument list returns false.
     */
    public boolean lacksAnyPermission(String... privileges) {
        for (String s : privileges) {
            if (isPermissionDenied(s)) {
                return true;
            }
        }
        return false;
    }
}
