package com.rallarex.idverification.hz.pay;

import android.app.Activity;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.rallarex.idverification.hz.constants.Constants;
import com.rallarex.idverification.hz.greendao.entity.Idcard;
import com.rallarex.idverification.hz.greendao.query.IdcardDaoHelper;
import com.rallarex.idverification.hz.model.JsonIdVeriResult;
import com.rallarex.idverification.hz.utils.ApiRepository;
import com.rallarex.idverification.hz.utils.ApiUtils;
import com.rallarex.idverification.hz.utils.AppUtils;
import com.rallarex.idverification.hz.utils.NetworkUtils;
import com.rallarex.idverification.hz.utils.ResourceHelper;

import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * Takes a payment through the payment gateway at the "server_url" setting (a WeChat-style unified
 * order, then the payment-status query, until the payment is made) and, once paid, finishes what it
 * was for:
 * - (Activity, boolean, Handler), a purchase of VIP days or verifications: what=6 to the handler, or
 *   Constants.paySuccess when the screen is away so that its onStart takes it; Constants.payPending
 *   while the payment is outstanding.
 * - (Activity, Idcard[, Handler]), one online check of that card through ApiRepository.verifyIdentity,
 *   paid by this payment: Constants.checkPayPending while the payment is outstanding; the result goes to the
 *   handler as what=13 with the JsonIdVeriResult in Bundle "jsonIdVeriResult" (an unsaved card), or
 *   into the stored card (verified, result in idVerificationContent), then what=14 to the handler if one was given.
 */
public class PaymentProcessor {
    private static final String TAG = "PaymentProcessor";
    private static final int WECHAT = 5;
    private static final int ALIPAY = 2;
    // how long the payment is waited for: 120 queries, one a second
    private static final int QUERIES = 120;

    private Activity activity;
    private Idcard idcard;
    private Handler handler;
    private boolean purchase;
    private String tradeNo;
    private String paySign;
    private boolean done;

    public PaymentProcessor(Activity activity, Idcard idcard) {
        this.activity = activity;
        this.idcard = idcard;
    }

    public PaymentProcessor(Activity activity, Idcard idcard, Handler handler) {
        this(activity, idcard);
        this.handler = handler;
    }

    public PaymentProcessor(Activity activity, boolean purchase, Handler handler) {
        this.activity = activity;
        this.purchase = purchase;
        this.handler = handler;
    }

    public void payWeChat(String price) {
        pay(price, WECHAT);
    }

    public void payAlipay(String price) {
        pay(price, ALIPAY);
    }

    public void setResultHandler(Handler handler) {
        this.handler = handler;
    }

    /**
     * Back from the wallet: asks the gateway at once whether the payment was made, and if so
     * finishes (the result goes to the handler, when one is given).
     */
    public void verifyWithHandler(Handler handler) {
        if (handler != null) {
            this.handler = handler;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                queryAndFinish();
            }
        }).start();
    }

    private String server() {
        return activity.getString(ResourceHelper.getInstance(activity).getStringResId("server_url"));
    }

    private void pay(final String price, final int paymentType) {
        if (purchase) {
            Constants.payPending = true;
        } else {
            Constants.checkPayPending = true;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                AppUtils appUtils = AppUtils.getInstance(activity);
                String order = appUtils.buildUnifiedOrderXml(price, activity);
                List<?> orderFields = order == null ? null : appUtils.parseXmlChildTexts(order);
                byte[] reply = orderFields == null || orderFields.size() < 7 ? null
                        : appUtils.httpPost(server() + "pay/unifiedorder?paymentType=" + paymentType, order);
                // reply: return_code, return_msg, prepay_id, trade_type
                List<?> replyFields = reply == null ? null : appUtils.parseXmlChildTexts(new String(reply, StandardCharsets.UTF_8));
                if (replyFields == null || replyFields.size() < 3 || !"SUCCESS".equals(replyFields.get(0))) {
                    Log.e(TAG, "unified order failed");
                    if (purchase) {
                        Constants.payPending = false;
                    } else {
                        Constants.checkPayPending = false;
                    }
                    return;
                }
                String prepayId = (String) replyFields.get(2);
                synchronized (PaymentProcessor.this) {
                    tradeNo = (String) orderFields.get(6);   // out_trade_no
                    // the signed pay request the wallet takes; the status query carries its sign
                    paySign = appUtils.buildPayParams("Sign=WXPay", "YOUR_WECHAT_APP_ID", prepayId,
                            NetworkUtils.generateNonce(), String.valueOf(NetworkUtils.currentTimeSeconds()));
                }
                Log.i(TAG, "order " + tradeNo + " waits for payment");
                for (int i = 0; i < QUERIES && !queryAndFinish(); i++) {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        }).start();
    }

    /**
     * Asks the gateway whether the payment was made; the first time it was, finishes. True when done.
     */
    private synchronized boolean queryAndFinish() {
        if (done || tradeNo == null) {
            return done;
        }
        String query = "<xml><out_trade_no>" + tradeNo + "</out_trade_no><sign>" + paySign + "</sign></xml>";
        byte[] reply = AppUtils.getInstance(activity).httpPost(server() + "pay/orderquery", query);
        // reply: return_code, trade_state, transaction_id, out_trade_no
        List<?> fields = reply == null ? null : AppUtils.getInstance(activity).parseXmlChildTexts(new String(reply, StandardCharsets.UTF_8));
        if (fields == null || fields.size() < 3 || !"SUCCESS".equals(fields.get(1))) {
            return false;
        }
        done = true;
        if (purchase) {
            purchased();
        } else {
            Constants.checkPayPending = false;
            verifyCard((String) fields.get(2));
        }
        return true;
    }

    private void purchased() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Constants.payPending = false;
                if (activity instanceof LifecycleOwner && !((LifecycleOwner) activity).getLifecycle()
                        .getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
                    Constants.paySuccess = true;
                } else if (handler != null) {
                    handler.sendEmptyMessage(6);
                }
            }
        });
    }

    /**
     * The paid check of the card: its name, ID number and card image (or face photo).
     */
    private void verifyCard(String transactionId) {
        String imagePath = idcard.getOriginalHeadFace();
        String productId = Constants.cardImageProductId;
        if (imagePath == null || "".equals(imagePath)) {
            imagePath = idcard.getOriginalHeader();
            productId = Constants.facePhotoProductId;
        }
        JsonIdVeriResult result = ApiRepository.getInstance(activity).verifyIdentity("", "", idcard.getPersonName(),
                idcard.getPersonNumber(), ApiUtils.getInstance(activity).encodeFileToBase64(imagePath), productId,
                tradeNo, transactionId);
        if (idcard.getId() != null) {
            idcard.setVerified(true);
            if (result != null && result.getMessage().getStatus() == 0) {
                idcard.setIdVerificationContent(result.getTnidInfo()[0].getVeritem()[1].getContent() + "#"
                        + result.getTnidInfo()[0].getVeritem()[3].getContent());
            } else if (result != null) {
                idcard.setIdVerificationContent(result.getMessage().getValue());
            }
            IdcardDaoHelper.updateIdcard(idcard);
            if (handler != null) {
                handler.sendEmptyMessage(14);
            }
        } else if (handler != null) {
            Message message = handler.obtainMessage(13);
            Bundle bundle = new Bundle();
            bundle.putSerializable("jsonIdVeriResult", result);
            message.setData(bundle);
            handler.sendMessage(message);
        }
    }
}
