/*
 * Wraps calls to ApiUtils so screens get either a usable response object or null. One shared
 * instance holds the Context from the first getInstance call. It uses that Context to reach
 * ApiUtils and to read the localized "success" string. login and queryIdVerificationNum accept a
 * reply only when its code is 0 and its message equals that string. The invoice, order and VIP
 * price methods need only code 0. verifyIdentity, requestByType and getAccountInfo pass the
 * ApiUtils result through unchecked, and getOrderPriceList also trims the price list to
 * identity-card entries.
 */
package com.rallarex.idverification.hz.utils;

import android.content.Context;

import com.rallarex.idverification.hz.model.ApplyInvoiceParams;
import com.rallarex.idverification.hz.model.InvoiceScheduleParams;
import com.rallarex.idverification.hz.model.JsonAccount;
import com.rallarex.idverification.hz.model.JsonIdVeriResult;
import com.rallarex.idverification.hz.model.JsonIdVerificationNum;
import com.rallarex.idverification.hz.model.JsonInvoiceInfos;
import com.rallarex.idverification.hz.model.JsonInvoiceSchedule;
import com.rallarex.idverification.hz.model.JsonOrder;
import com.rallarex.idverification.hz.model.JsonOrderPriceList;
import com.rallarex.idverification.hz.model.JsonVIPPriceList;
import com.rallarex.idverification.hz.model.OrderParams;

import java.util.ArrayList;

public class ApiRepository {
	private  Context context;
	/**
	 * Created on the first getInstance call; later calls return this same object and ignore their
	 * Context argument.
	 */
	private static ApiRepository instance;
	
	private ApiRepository(Context context) {
		this.context = context;
	}
	
	public static ApiRepository getInstance(Context context) {
		if (instance == null) {
			instance = new ApiRepository(context);
		} 
		return instance;
	}
	
	/**
	 * 登录
	 * 
	 * @return account info
	 */
	public JsonAccount login(String account, String password) {
		JsonAccount json = ApiUtils.getInstance(context).login(account, password);
		// Both checks must pass: code 0 alone is not enough, the message must also equal the app's
		// "success" string resource, so a reply worded any other way returns null.
		if (json != null && json.getCode() == 0
				&& json.getMsg().equals(context.getString(ResourceHelper.getInstance(context).getStringResId("success")))) {
			return json;
		} else {
			return null;
		}
	}
	
	/**
	 * 实名认证<br>
	 * 
	 * @param name     姓名
	 * @param idNumber  身份证号
	 * @param productId 认证类型

	 * @return data
	 */
	public JsonIdVeriResult verifyIdentity(String key,
										   String secret,
										   String name,
										   String idNumber,
										   String image,
										   String productId,
										   String orderId,
										   String orderToken) {
		
		// The result of verifyIdentityWithOrder is returned as is, with no code check, and "json"
		// is always sent as the last argument.
		return ApiUtils.getInstance(context).verifyIdentityWithOrder(
				context,
				key,
				secret,
				name,
				idNumber,
				image,
				productId,
				orderId,
				orderToken,
				"json"
				);
	}
	
	public JsonIdVerificationNum queryIdVerificationNum(String cardNum) {
		JsonIdVerificationNum json = ApiUtils.getInstance(context).getLeftAmount(cardNum);
		// Same rule as login: null unless the code is 0 and the message matches the "success"
		// string.
		if (json != null && json.getCode() == 0
				&& json.getMsg().equals(context.getString(ResourceHelper.getInstance(context).getStringResId("success")))) {
			return json;
		} else {
			return null;
		}
	}

	public JsonInvoiceInfos applyInvoice(ApplyInvoiceParams params) {
		JsonInvoiceInfos json = ApiUtils.getInstance(context).applyInvoice(params);
		// Only the code is checked here, so any message is accepted with code 0.
		if (json != null && json.getCode() == 0) {
			return json;
		} else {
			return null;
		}
	}

	public JsonInvoiceSchedule queryInvoiceSchedule(InvoiceScheduleParams params) {
		JsonInvoiceSchedule json = ApiUtils.getInstance(context).getInvoiceSchedule(params);
		if (json != null && json.getCode() == 0) {
			return json;
		} else {
			return null;
		}
	}

	public JsonOrder createOrder(OrderParams params) {
		JsonOrder json=ApiUtils.getInstance(context).createOrder(params);
		if (json!=null&&json.getCode()==0){
			return json;
		}else {
			return null;
		}
	}

	public JsonVIPPriceList getVipPriceList(){
		// The argument "1" is fixed; callers cannot choose another value.
		JsonVIPPriceList json=ApiUtils.getInstance(context).getVipPriceList("1");
		if (json!=null&&json.getCode()==0){
			return json;
		}else{
			return null;
		}
	}
	
	public Object requestByType(int type,
								String cycle,
								String userName,
								String newPassword,
								String oldPassword,
								String level){
		// type picks the call: 0 sends the fields to upgradeVip with a fixed "1", 1 calls
		// changeLevel with userName only and ignores cycle, passwords and level, and any other
		// value returns null. The caller must cast the Object result.
		if (type == 0){
			return ApiUtils.getInstance(context).upgradeVip(cycle,userName, newPassword, oldPassword, "1", level);
		}else if (type==1){
			return ApiUtils.getInstance(context).changeLevel(userName);
		}else {
			return null;
		}
	}
	
	public JsonAccount getAccountInfo(String userName){
		// No code check here, so null or an error reply from ApiUtils reaches the caller
		// unchanged.
		JsonAccount json=ApiUtils.getInstance(context).getUserInfo(userName);
			return json;
	}
	
	public JsonOrderPriceList getOrderPriceList(){
        JsonOrderPriceList json = ApiUtils.getInstance(context).getOrderPriceList();
        if (json==null||json.getCode()!=0){
            json=null;
        }else {
            // A new object is built instead of editing the reply. Code and message are copied, and
            // data keeps only entries whose recogType is exactly "身份证实名认证", in their original
            // order; if none match, data is an empty array, not null.
            JsonOrderPriceList jsonTemp=new JsonOrderPriceList();
            ArrayList<JsonOrderPriceList.AccountData> datas=new ArrayList<>();
            jsonTemp.setCode(json.getCode());
            jsonTemp.setMsg(json.getMsg());
            for (int i=0;i<json.getData().length;i++){
                if (json.getData()[i].getRecogType().equals("身份证实名认证")){
                    datas.add(json.getData()[i]);
                }
            }
        	// 用ArrayList转化为组转
			JsonOrderPriceList.AccountData[]  temp = new JsonOrderPriceList.AccountData[datas.size()];
			// Copies the filtered list into an array of exactly its size; for example 5 entries
			// with 2 matches give a 2-element array.
			for (int i = 0; i < datas.size(); i++) {
				temp[i] = datas.get(i);
			}
            jsonTemp.setData(temp);
            return jsonTemp;
        }
        // Reached only on the failure branch, where json has been set to null.
        return json;
	}

}
