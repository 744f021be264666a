package kernal.idcard.android;

/**
 * Stand-in for the OCR SDK's RecogParameterMessage (the SDK is not served): the request the app
 * fills for RecogService.recogBinder.getRecogResult. The stand-in reads the input (lpFileName when
 * RecogService.isRecogByPath, else nv21bytes/nv21_width/nv21_height), isSaveCut with cutSavePath,
 * and lpHeadFileName; the other fields are the app's settings for the real engine and are kept as
 * given.
 */
public class RecogParameterMessage {
    public int nTypeLoadImageToMemory;
    public int nMainID;
    public int[] nSubID = new int[1];
    public boolean GetSubID;
    public boolean GetVersionInfo;
    public String logo;
    public String userdata;
    public String sn;
    public String authfile;
    public boolean isSaveCut;
    public boolean isCut;
    public int triggertype;
    public String devcode;
    public boolean isOnlyClassIDCard;
    public boolean isAutoClassify;
    public int Scale;
    public boolean isOpenGetThaiFeatureFuction;
    public byte[] nv21bytes;
    public int nv21_width;
    public int nv21_height;
    public String lpFileName;
    public String lpHeadFileName;
    public String cutSavePath;
    public int nProcessType;
    public int nSetType;
}
