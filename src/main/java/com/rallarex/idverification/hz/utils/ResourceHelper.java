/*
 * Looks up resource ids by name and type in the app's own package through one shared instance that
 * keeps the application context. Each typed getter passes its type to get, and the two dimension
 * readers resolve the id first and then read the value.
 */
package com.rallarex.idverification.hz.utils;

import android.content.Context;

/**
 * Resolves resources by name for classes that are not a BaseActivity, the way BaseActivity does:
 * getIdentifier gives 0 when no resource of that name and type exists.
 */
public class ResourceHelper {
    private static ResourceHelper instance;
    private final Context context;

    private ResourceHelper(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Only the first caller's context is kept, and it fixes which package is searched.
     */
    public static synchronized ResourceHelper getInstance(Context context) {
        if (instance == null) {
            instance = new ResourceHelper(context);
        }
        return instance;
    }

    /**
     * Gives 0 for an unknown name; callers that hand 0 to a Resources method get
     * Resources.NotFoundException.
     */
    private int get(String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public int getIdResId(String name) {
        return get(name, "id");
    }

    public int getStringResId(String name) {
        return get(name, "string");
    }

    public int getLayoutResId(String name) {
        return get(name, "layout");
    }

    public int getDrawableId(String name) {
        return get(name, "drawable");
    }

    public int getMipmapResId(String name) {
        return get(name, "mipmap");
    }

    public int getDimenResId(String name) {
        return get(name, "dimen");
    }

    public int getAnimId(String name) {
        return get(name, "anim");
    }

    public int getStyleId(String name) {
        return get(name, "style");
    }

    public float getDimension(String name) {
        return context.getResources().getDimension(getDimenResId(name));
    }

    /**
     * Unlike getDimension, this rounds to whole pixels and gives at least 1 for any nonzero size.
     */
    public int getDimenPixelSize(String name) {
        return context.getResources().getDimensionPixelSize(getDimenResId(name));
    }
}
