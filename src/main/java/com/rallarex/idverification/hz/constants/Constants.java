/*
 * Holds app-wide values: the runtime permissions to request, file paths under external storage,
 * and asset URIs for placeholder images. It also holds request and message codes, product ids, and
 * mutable payment flags.
 */
package com.rallarex.idverification.hz.constants;

import android.Manifest;
import android.os.Environment;

public class Constants {

    //权限
    public static final String[] permissions = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA,
            Manifest.permission.INTERNET};

    //目录
    public static String externalStorageDir =
            Environment.getExternalStorageDirectory().toString();

    /**
     * Names the same file as photoPath1, since both join the external storage root with /1.jpg.
     */
    public static String defaultPhotoPath =
            Environment.getExternalStorageDirectory().toString() + "/1.jpg";

    public static String noPictureUri = "assets://no_picture.png";

    public static String folderBackgroundUri = "assets://bg_item_folder.png";

    public static String defaultHeaderUri = "assets://default_idcardheader_pic.png";

    public static String defaultNationalUri = "assets://default_idcardnational_pic.png";

    public static String defaultFaceUri = "assets://default_face.png";

    public static String appFilesDir = "";

    public static String photoPath1 = externalStorageDir + "/1.jpg";

    public static String photoPath2 = externalStorageDir + "/2.jpg";

    /**
     * Computed once, when the class loads, from the storage root found at that moment.
     */
    public static String appDirectory = externalStorageDir+"/AndroidWT/IdVerficationManager/";

    public static String commonType = "common";

    public static String vipType = "vip";

    /**
     * Activity request codes. Each has its own value, so a result can be matched to its request.
     */
    public static int importFaceRequestCode = 13;

    public static int importPhotosRequestCode = 12;

    public static int codeSizeEleven = 11;

    public static int pickPictureRequestCode = 9;

    /**
     * Values for Message.what, each distinct from the others.
     */
    public static int recogResultMessage = 401;

    public static int showTipMessage = 402;

    public static int clearTipMessage = 403;

    public static String cardImageProductId = "3003";

    public static String facePhotoProductId = "3004";

    /**
     * These static fields are not final, so any code may change them; they start as false on every
     * process start.
     */
    public static boolean checkPayPending = false;

    public static boolean flagB = false;

    //购买(VIP/核验次数)的支付: 已支付 / 等待支付结果
    public static boolean paySuccess = false;

    public static boolean payPending = false;

}
