package com.alibaba.android.arouter.facade;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.io.Serializable;

/**
 * Stand-in for ARouter's Postcard: one navigation to a route path, with the extras and the
 * transition the callers set. It starts the activity registered for the path by the stand-in
 * ARouter.
 */
public class Postcard {
    private final Context context;
    private final Intent intent;
    private int enterAnim = -1;
    private int exitAnim = -1;

    public Postcard(Context context, Class<?> destination) {
        this.context = context;
        this.intent = new Intent(context, destination);
    }

    public Postcard withTransition(int enterAnim, int exitAnim) {
        this.enterAnim = enterAnim;
        this.exitAnim = exitAnim;
        return this;
    }

    public Postcard withString(String key, String value) {
        intent.putExtra(key, value);
        return this;
    }

    public Postcard withInt(String key, int value) {
        intent.putExtra(key, value);
        return this;
    }

    public Postcard withLong(String key, long value) {
        intent.putExtra(key, value);
        return this;
    }

    public Postcard withSerializable(String key, Serializable value) {
        intent.putExtra(key, value);
        return this;
    }

    /** Starts the route from the application, as a new task. */
    public Object navigation() {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        return null;
    }

    /** Starts the route from the activity for a result, with the transition. */
    public void navigation(Activity activity, int requestCode) {
        activity.startActivityForResult(intent, requestCode);
        if (enterAnim != -1 && exitAnim != -1) {
            activity.overridePendingTransition(enterAnim, exitAnim);
        }
    }
}
