/*
 * Sends each backend request as a URL-encoded form POST and turns the JSON reply into a model
 * object, with the private post method doing all the network work for the many thin wrappers.
 * Every wrapper passes a method name, which is appended to the server URL, and its fields as
 * alternating names and values. The singleton holds the application context, one Gson shared by
 * all replies, and at most one loading dialog, which showLoadingDialog replaces and
 * dismissLoadingDialog clears. The remaining helpers read files, the clock and Uris without using
 * the network.
 */
package com.rallarex.idverification.hz.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Base64;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.rallarex.idverification.hz.model.ApplyInvoiceParams;
import com.rallarex.idverification.hz.model.InvoiceScheduleParams;
import com.rallarex.idverification.hz.model.JsonAccount;
import com.rallarex.idverification.hz.model.JsonIdVeriResult;
import com.rallarex.idverification.hz.model.JsonIdVerificationNum;
import com.rallarex.idverification.hz.model.JsonInvoiceInfos;
import com.rallarex.idverification.hz.model.JsonInvoiceSchedule;
import com.rallarex.idverification.hz.model.JsonOrder;
import com.rallarex.idverification.hz.model.JsonOrderList;
import com.rallarex.idverification.hz.model.JsonOrderPriceList;
import com.rallarex.idverification.hz.model.JsonVIPPriceList;
import com.rallarex.idverification.hz.model.JsonVipAccount;
import com.rallarex.idverification.hz.model.OrderParams;
import com.rallarex.idverification.hz.view.LoadingDialog;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The backend's client: each call is an HTTP POST of form fields to the server named by the string
 * setting "server_url", and the JSON reply is read with Gson into the model classes. A call that
 * fails on the network gives null. Also holds the loading dialog and a few small file and text helpers.
 * One instance for the process; it keeps the application context.
 */
public class ApiUtils {
    /**
     * Created lazily by getInstance; the method is synchronized so two threads cannot each build
     * an instance.
     */
    private static ApiUtils instance;
    /**
     * The application context rather than the caller's activity, so holding it for the life of the
     * process keeps no activity alive.
     */
    private Context context;
    /**
     * At most one dialog at a time; null when none is shown.
     */
    private LoadingDialog loadingDialog;
    /**
     * Date fields in a reply must match this pattern; any other layout makes fromJson throw, which
     * post turns into null.
     */
    private Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();

    private ApiUtils(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Only the first call's context is used; the contexts passed to later calls are ignored.
     */
    public static synchronized ApiUtils getInstance(Context context) {
        if (instance == null) {
            instance = new ApiUtils(context);
        }
        return instance;
    }

    /**
     * Posts the name/value pairs to server_url + method and reads the reply as the given type.
     */
    private <T> T post(String method, Class<T> type, String... namesAndValues) {
        // Declared outside the try so the finally block can disconnect even when a later step
        // throws.
        HttpURLConnection conn = null;
        try {
            StringBuilder body = new StringBuilder();
            // Names and values must alternate: index i is a name and i + 1 its value. An odd count
            // runs past the end, and the exception is caught, so the call gives null.
            for (int i = 0; i < namesAndValues.length; i += 2) {
                // A null value is sent as empty, so ("mobile", null) becomes "mobile=" rather than
                // "mobile=null".
                String value = namesAndValues[i + 1] == null ? "" : namesAndValues[i + 1];
                // Only values are encoded; names are appended as they are, and only the first pair
                // has no leading '&'. For example, ("mobile", "1 2", "type", "a") gives
                // mobile=1+2&type=a.
                body.append(i == 0 ? "" : "&").append(namesAndValues[i]).append('=').append(URLEncoder.encode(value, "UTF-8"));
            }
            // The server URL is looked up by name on each call, and the method name is appended
            // with no separator, so server_url has to carry any trailing slash.
            String server = context.getString(ResourceHelper.getInstance(context).getStringResId("server_url"));
            // The request runs on the calling thread and blocks it until there is a reply, a
            // failure or a timeout.
            conn = (HttpURLConnection) new URL(server + method).openConnection();
            // 10 seconds to connect and 30 to read; a timeout throws, and the call returns null.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(30000);
            // Output must be enabled before getOutputStream, or no body can be written.
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream out = conn.getOutputStream();
            out.write(body.toString().getBytes("UTF-8"));
            out.close();
            // For an HTTP error status, getInputStream throws, so error replies also end as null
            // rather than being parsed.
            Reader reader = new InputStreamReader(conn.getInputStream(), "UTF-8");
            // Gson ignores unknown JSON fields; a reply of the wrong shape throws and gives null.
            T result = gson.fromJson(reader, type);
            reader.close();
            return result;
        } catch (Exception e) {
            // Every failure here is only printed, including encoding, resource lookup, connection
            // and parsing, so callers must check for null.
            e.printStackTrace();
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    public JsonAccount sendSms(String mobile, String type) {
        return post("sendSms", JsonAccount.class, "mobile", mobile, "type", type);
    }

    public JsonAccount register(String mobile, String password, String email, String code, String sessionId) {
        return post("register", JsonAccount.class, "mobile", mobile, "password", password, "email", email,
                "code", code, "sessionId", sessionId);
    }

    public JsonAccount login(String mobile, String password) {
        return post("login", JsonAccount.class, "mobile", mobile, "password", password);
    }

    public JsonAccount forgetPassword(String mobile, String newPassword, String code, String sessionId) {
        // The new password goes in the field named "password", not "newPassword" as in
        // changePassword.
        return post("forgetPassword", JsonAccount.class, "mobile", mobile, "password", newPassword, "code", code,
                "sessionId", sessionId);
    }

    public JsonAccount changePassword(String mobile, String oldPassword, String newPassword, String code, String flag) {
        return post("changePassword", JsonAccount.class, "mobile", mobile, "oldPassword", oldPassword,
                "newPassword", newPassword, "code", code, "flag", flag);
    }

    public JsonAccount changeMobile(String oldMobile, String newMobile, String code, String flag) {
        return post("changeMobile", JsonAccount.class, "oldMobile", oldMobile, "newMobile", newMobile, "code", code,
                "flag", flag);
    }

    public JsonAccount getUserInfo(String mobile) {
        return post("getUserInfo", JsonAccount.class, "mobile", mobile);
    }

    public JsonAccount changeLevel(String mobile) {
        return post("changeLevel", JsonAccount.class, "mobile", mobile);
    }

    public JsonVipAccount upgradeVip(String uid, String mobile, String priceId, String price, String garden, String level) {
        return post("upgradeVip", JsonVipAccount.class, "uid", uid, "mobile", mobile, "priceId", priceId,
                "price", price, "garden", garden, "level", level);
    }

    public JsonVIPPriceList getVipPriceList(String garden) {
        return post("getVipPriceList", JsonVIPPriceList.class, "garden", garden);
    }

    public JsonOrderPriceList getOrderPriceList() {
        // With no pairs, the body is empty and only the method name selects the call.
        return post("getOrderPriceList", JsonOrderPriceList.class);
    }

    public JsonOrder createOrder(OrderParams params) {
        // Each field comes from a params getter; a getter that returns null sends an empty value.
        return post("createOrder", JsonOrder.class, "uid", params.getUid(), "mobile", params.getMobile(),
                "priceId", params.getPriceId(), "prodNum", params.getProdNum(), "totalFee", params.getTotalFee(),
                "paymentType", params.getPaymentType(), "garden", params.getGarden(), "recogType", params.getRecogType());
    }

    public JsonOrderList getOrders(String uid, String mobile, String stime, String etime, String filter,
                                   String length, String recogType, String page) {
        return post("getOrders", JsonOrderList.class, "uid", uid, "mobile", mobile, "stime", stime, "etime", etime,
                "filter", filter, "length", length, "recogType", recogType, "page", page);
    }

    public JsonIdVerificationNum getLeftAmount(String uid) {
        return post("getLeftAmount", JsonIdVerificationNum.class, "uid", uid);
    }

    public JsonInvoiceInfos applyInvoice(ApplyInvoiceParams params) {
        return post("applyInvoice", JsonInvoiceInfos.class, "uid", params.getUid(), "company", params.getCompany(),
                "contact", params.getContact(), "mobile", params.getMobile(), "city", params.getCity(),
                "province", params.getProvince(), "address", params.getAddress(), "addressPhone", params.getAddressPhone(),
                "dutyNo", params.getDutyNo(), "orderId", params.getOrderId(), "amount", params.getAmount(),
                "bankAndNo", params.getBankAndNo(), "applyType", params.getApplyType());
    }

    public JsonInvoiceSchedule getInvoiceSchedule(InvoiceScheduleParams params) {
        return post("getInvoiceSchedule", JsonInvoiceSchedule.class, "uid", params.getUid(), "mobile", params.getMobile(),
                "page", params.getPage(), "length", params.getLength(), "status", params.getStatus(),
                "stime", params.getStime(), "etime", params.getEtime());
    }

    /**
     * The online identity check: key/secret are the account's ocrKey/ocrSecret; a paid single check
     * names its payment in orderId/orderToken instead.
     */
    public JsonIdVeriResult verifyIdentityWithOrder(Context context, String key, String secret, String name,
                                                    String idNumber, String image, String productId,
                                                    String orderId, String orderToken, String format) {
        return post("verifyIdentityWithOrder", JsonIdVeriResult.class, "key", key, "secret", secret, "name", name,
                "idNumber", idNumber, "image", image, "productId", productId, "orderId", orderId,
                "orderToken", orderToken, "format", format);
    }

    public void showLoadingDialog(Context context, String message) {
        // Dismisses first, so a second call does not leave the earlier dialog showing with nothing
        // referencing it.
        dismissLoadingDialog();
        // Uses the caller's context and not the stored application context, because a dialog
        // window needs an activity's.
        loadingDialog = new LoadingDialog(context, ResourceHelper.getInstance(context).getStyleId("NiceDialog"), message);
        loadingDialog.show();
    }

    public void dismissLoadingDialog() {
        if (loadingDialog != null) {
            // Dismisses only if the dialog is still showing; the field is cleared either way, so
            // the next show starts fresh.
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            loadingDialog = null;
        }
    }

    /**
     * The file's bytes in Base64 (no line breaks); "" when the file can't be read.
     */
    public String encodeFileToBase64(String path) {
        try {
            InputStream in = new FileInputStream(path);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            // Copies in 8 KB chunks until read reports the end of the file.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            in.close();
            return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Current time as yyyyMMddHHmmss, for file names.
     */
    public String getCurrentTimeString() {
        // Uses the device's default time zone; the fields have fixed width, so these strings sort
        // in time order.
        return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
    }

    public boolean isAtLeastTwoChars(String text) {
        // Trims first, so "  a " counts as one character; null and blank text give false.
        return text != null && text.trim().length() >= 2;
    }

    /**
     * The file path behind a picked image: a file Uri's path, or the media store's data column of a
     * content Uri; null when there is none.
     */
    public String getRealPathFromUri(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        // A file Uri carries its path directly, so no query is needed.
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        // Any other scheme is asked for the media data column; the resolver may return a null
        // cursor.
        Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor == null) {
            return null;
        }
        try {
            // Reads the first row only, and an empty result gives null. If the column is missing,
            // getColumnIndexOrThrow throws IllegalArgumentException, which is not caught.
            return cursor.moveToFirst() ? cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)) : null;
        } finally {
            // The cursor is closed on every path, including when that exception is thrown.
            cursor.close();
        }
    }
}
