package com.rallarex.idverification.hz.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.rallarex.idverification.hz.greendao.entity.Account;
import com.rallarex.idverification.hz.greendao.query.AccountDaoHelper;
import com.rallarex.idverification.hz.model.JsonAccount;
import com.rallarex.idverification.hz.model.JsonVIPPriceList;
import com.rallarex.idverification.hz.model.JsonVipAccount;

/**
 * Singleton. It keeps the Context from the first call, and the context given in later calls is
 * ignored.
 */
public class VipHelper {

    private static VipHelper instance;
    private Context context;

    private VipHelper(Context context) {
        this.context = context;
    }

    public static VipHelper getInstance(Context context) {
        if (instance == null) {
            instance = new VipHelper(context);
        }
        return instance;
    }

    /**
     * 激活vip
     */
    public void activateVip(Account account) {
        if (NetworkUtils.isNetworkAvailable(context)) { //有网请求
            // Activation is skipped for an empty name. A null name still passes, because
            // "".equals(null) is false.
            if (!"".equals(account.getName())) {
                JsonAccount jsonAccount = ApiRepository.getInstance(context).getAccountInfo(account.getName());
                // Only a successful lookup of an account whose mobile user type is not 2 goes on
                // to activation.
                if (jsonAccount != null && jsonAccount.getCode() == 0
                        && jsonAccount.getData().getMobileUserType() != 2) {
                    JsonVIPPriceList VIPPriceList = ApiRepository.getInstance(context).getVipPriceList();
                    // A failed price list request (null) activates nothing.
                    if (VIPPriceList == null || VIPPriceList.getData() == null) return;
                    // Always uses the third price entry (index 2), so the list must have at least
                    // three entries. The id and the price come from that same entry.
                    String vipId = String.valueOf(VIPPriceList.getData()[2].getPriceId());
                    String price = String.valueOf(VIPPriceList.getData()[2].getPrice());
                    JsonVipAccount vipAccount = (JsonVipAccount) ApiRepository.getInstance(context).requestByType(0, String.valueOf(account.getParentId()), account.getName(), vipId, price, "2");
                    if (vipAccount != null && vipAccount.getCode() == 0) { //vip 激活成功
                        //更新status状态和缓存
                        JsonAccount newAccount = ApiRepository.getInstance(context).getAccountInfo(account.getName());
                        // The status stores the day offset to the refreshed valid date. A failed
                        // lookup or a negative offset leaves the stored account unchanged.
                        int day = newAccount == null || newAccount.getData() == null ? -1 : (int) AppUtils.getInstance(context).getDayOffsetFromNetwork(newAccount.getData().getValidDate());
                        if (day >= 0) {
                            account.setStatus(day);
                            AccountDaoHelper.updateAccount(account);
                        }
                    }
                }
            }
        } else {
            // Without a network only the "networkunused" message is shown. Nothing is requested or
            // saved. Callers run on worker threads, so the toast is shown on the main thread.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, context.getString(context.getResources().getIdentifier("networkunused", "string", context.getPackageName())), Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
}
