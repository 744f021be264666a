package com.alibaba.android.arouter.launcher;

import android.app.Application;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.facade.annotation.Route;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for ARouter's launcher (the served one reads its route table from the APK's dex files,
 * which the Robolectric host has none of). init maps the @Route path of each activity the
 * manifest declares to that activity; build gives a Postcard that starts it.
 */
public class ARouter {
    private static final ARouter instance = new ARouter();
    private static Application application;
    private static final Map<String, Class<?>> routes = new HashMap<>();

    public static synchronized void init(Application app) {
        try {
            ActivityInfo[] activities = app.getPackageManager()
                    .getPackageInfo(app.getPackageName(), PackageManager.GET_ACTIVITIES).activities;
            for (ActivityInfo info : activities) {
                Class<?> activity = Class.forName(info.name);
                Route route = activity.getAnnotation(Route.class);
                if (route != null) {
                    routes.put(route.path(), activity);
                }
            }
        } catch (PackageManager.NameNotFoundException | ClassNotFoundException e) {
            throw new IllegalStateException("ARouter: cannot read the manifest's activities", e);
        }
        application = app;
    }

    public static ARouter getInstance() {
        return instance;
    }

    public Postcard build(String path) {
        Class<?> destination;
        synchronized (ARouter.class) {
            if (application == null) {
                throw new IllegalStateException("ARouter: init(application) has not run");
            }
            destination = routes.get(path);
        }
        if (destination == null) {
            throw new IllegalArgumentException("ARouter: no route for " + path);
        }
        return new Postcard(application, destination);
    }
}
