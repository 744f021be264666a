/*
 * Stand-in for the Tencent QQ open SDK's com.tencent.tauth.Tencent (QQ sign-in/share; not served): the
 * app only creates the instance (InformationActivity) and calls nothing on it.
 */
package com.tencent.tauth;

import android.content.Context;

public class Tencent {

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }
}
