/*
 * Splash screen that sizes its background and logo from the screen dimensions, then decides where
 * to go next from stored credentials and the server's account data. initViews reads the saved
 * account and password, then starts two pool tasks at once: checkAccountValidity re-queries an
 * expired account and updates the stored level, while loadAccountTask syncs the local account row
 * and holds the splash for at least three seconds. Every navigation happens in the handler on the
 * thread that created the activity. The handler chooses the guide, main or login screen, or it
 * activates VIP through saveAccountTask, which posts message 1000 back to it.
 */
package com.rallarex.idverification.hz.activity;

import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.rallarex.idverification.hz.greendao.entity.Account;
import com.rallarex.idverification.hz.greendao.query.AccountDaoHelper;
import com.rallarex.idverification.hz.model.JsonAccount;
import com.rallarex.idverification.hz.model.JsonIdVerificationNum;
import com.rallarex.idverification.hz.model.Screen;
import com.rallarex.idverification.hz.utils.ApiRepository;
import com.rallarex.idverification.hz.utils.AppUtils;
import com.rallarex.idverification.hz.utils.NetworkUtils;
import com.rallarex.idverification.hz.utils.PreferenceStore;
import com.rallarex.idverification.hz.utils.ThreadPoolUtil;
import com.rallarex.idverification.hz.utils.VipHelper;

import java.util.List;

public class WelcomeActivity extends BaseActivity{

		private long splashDelay = 50;
		private RelativeLayout.LayoutParams layoutParams;
		private String account,accountPassword;
	    private Account accountEntity;
		private Screen screen;
		private ImageView welcomeLogoView,welcomeBgView;
		/**
		 * Initialize splash
		 */
		private void initSplashViews(){
			welcomeLogoView=(ImageView)findViewById(getIdResId("welcome_logo"));
			welcomeBgView=(ImageView)findViewById(getIdResId("welcome_bg"));
			// The width is 84% of the screen width and the height is that width times the fixed
			// factor. On a 1080 px wide screen this gives 907 by 1084 px, with a 118 px left
			// margin and a top margin of 10% of the screen height.
			layoutParams=new RelativeLayout.LayoutParams((int)(screen.getScreenWidth()*0.84),(int)(screen.getScreenWidth()*0.84* 1.19496855));
			layoutParams.leftMargin=(int)(screen.getScreenWidth()*0.11);
			layoutParams.topMargin=(int)(screen.getScreenHeight()*0.10);
			welcomeBgView.setLayoutParams(layoutParams);

			// The logo takes its size from dimension resources and sits 23% across and 80% down
			// the screen.
			layoutParams=new RelativeLayout.LayoutParams((int) getDimenFloat("x170"), (int) getDimenFloat("y40"));
			layoutParams.leftMargin=(int)(screen.getScreenWidth()*0.23);
			layoutParams.topMargin=(int)(screen.getScreenHeight()*0.8);
			welcomeLogoView.setLayoutParams(layoutParams);
		}

		@Override
		public void initViews() {
			super.initViews();
			setNavBarColor(getColorResId("black"));
			account= PreferenceStore.getString(WelcomeActivity.this,"account", "");
			accountPassword=PreferenceStore.getString(WelcomeActivity.this,"accountPassword", "");
			// screen must be set before initSplashViews, which reads it.
			screen=getScreenSize();
			//初始化闪屏页面
			initSplashViews();
			//校验是否合法进行校验
			checkAccountValidity();

			ThreadPoolUtil.getInstance().execute(loadAccountTask);
		}

		@Override
		protected int getLayoutId() {
			return getLayoutResId("activity_welcome");
		}
		
		/**
		 * Runs after the handler has put the matching local row in accountEntity; message 1000
		 * then routes to the main screen unless the first-run guide is still pending.
		 */
		Runnable saveAccountTask = new Runnable() {
	        @Override
	        public void run() {
				VipHelper.getInstance(WelcomeActivity.this).activateVip(accountEntity);
	            handler.sendEmptyMessage(1000);
	        }
	    };

		private Runnable startTask = new Runnable() {
			@Override
			public void run() {

				ThreadPoolUtil.getInstance().execute(loadAccountTask);

			}
		};

		private Runnable loadAccountTask=new Runnable() {
			@Override
			public void run() {
				long start = System.currentTimeMillis();
				//需要登录获取权限/认证和账户信息
				if("".equals(account) || !NetworkUtils.isNetworkAvailable(WelcomeActivity.this)) {

				}else{
					// A fresh Account is used when the first query returns no row; it is then
					// inserted rather than updated.
					Account account_local=new Account();
					List<Account> accountList = AccountDaoHelper.queryAccounts(1, new String[]{});
					if (accountList!=null && accountList.size()>0){
						account_local=accountList.get(0);
					}
					int count=0,status=0;
					JsonAccount accountEntity= ApiRepository.getInstance(WelcomeActivity.this).getAccountInfo(account);
					// status is computed only for user type 2; for any other type it stays 0 and
					// is written as 0.
					if (accountEntity!=null && accountEntity.getCode()==0 && accountEntity.getData().getMobileUserType()==2){
						status = (int) AppUtils.getInstance(WelcomeActivity.this).getDayOffsetFromNetwork(accountEntity.getData().getValidDate());
					}

					if (accountEntity!=null && accountEntity.getCode()==0){//账户信息请求失败时本地账户保持不变
						JsonIdVerificationNum idVerificationNum = ApiRepository.getInstance(WelcomeActivity.this).queryIdVerificationNum(String.valueOf(accountEntity.getData().getUid()));
						if (idVerificationNum!=null && idVerificationNum.getCode()==0){
							// Only the first entry of the returned array is read.
							count=idVerificationNum.getData()[0].getAmountLeft();
						}
						// A negative day offset is not stored. For example, -3 leaves the previous
						// status in place, and the same holds for a negative count.
						if(status>=0){
							account_local.setStatus(status);
						}
						if(count>=0){
							account_local.setCount(count);
						}
						// An existing row keeps its other fields. A new row is filled from the
						// server data, with the password taken from preferences.
						if (accountList!=null && accountList.size()>0){
							AccountDaoHelper.updateAccount(account_local);
						}else{
							account_local.setName(accountEntity.getData().getMobile());
							account_local.setCode(accountPassword);
							account_local.setLevel(accountEntity.getData().getMobileUserType());
							account_local.setRemark(accountEntity.getData().getEmail());
							account_local.setPhone(accountEntity.getData().getOcrKey());
							account_local.setEmail(accountEntity.getData().getOcrSecret());
							account_local.setAddress(accountEntity.getData().getMobile());
							account_local.setParentId(Long.valueOf(accountEntity.getData().getUid()));
							AccountDaoHelper.insertAccount(account_local);
						}
					}
				}
				long spend = System.currentTimeMillis() - start;
				// Keeps the splash visible for at least 3000 ms. If the sync took 1200 ms, the
				// thread sleeps another 1800 ms.
				if(spend < 3000){
					//让启动欢迎页在这里停留一会儿
					try {
						Thread.sleep(3000-spend);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// Message 100 reaches the handler's credential-checking branch.
				handler.sendEmptyMessage(100);
			}
		};

		/**
		 * The handler is created without an explicit Looper, so its messages run on the thread
		 * that constructs the activity.
		 */
		private Handler handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				if(isFinishing()){
					return;//用户已在闪屏时离开，不再跳转
				}
				// isFirst defaults to true, so the guide takes priority over both message codes
				// until it is stored as false.
				if(PreferenceStore.getBoolean(WelcomeActivity.this, "isFirst", true)) {
					//进入引导界面
					navigateTo("/hz/activity/GuideActivity");
					finish();
					overridePendingTransition(getAnimResId("in_from_right"), getAnimResId("out_to_left"));
				}else if(msg.what==1000){
					//进入主页面
					navigateTo("/hz/activity/RallarexMainActivity");
					finish();
					overridePendingTransition(getAnimResId("in_from_right"), getAnimResId("out_to_left"));
				}else{
					boolean validate=false;
					if(account.equals("") || accountPassword.equals("")){
						//进入登录界面
						navigateTo("/hz/activity/LoginActivity");
						finish();
						overridePendingTransition(getAnimResId("in_from_right"), getAnimResId("out_to_left"));
					}else{
						//进行判断
						List<Account> accountList = AccountDaoHelper.loadAllAccounts();
						for (int i = 0; i < accountList.size(); i++) {
							if(accountList.get(i).getName().equals(account) && accountList.get(i).getCode().equals(accountPassword)){
								// With network, navigation waits for saveAccountTask to post 1000.
								// Without it, the user goes straight to the main screen and the
								// login fallback below is skipped.
								if(NetworkUtils.isNetworkAvailable(WelcomeActivity.this)) {
									validate=true;
									accountEntity = accountList.get(i);
									ThreadPoolUtil.getInstance().execute(saveAccountTask);
									break;
								}else{
									validate=false;
									navigateTo("/hz/activity/RallarexMainActivity");
									finish();
									overridePendingTransition(getAnimResId("in_from_right"), getAnimResId("out_to_left"));
									return;
								}
							}
						}

						if(!validate) {
							//进入登录界面
							navigateTo("/hz/activity/LoginActivity");
							finish();
							overridePendingTransition(getAnimResId("in_from_right"), getAnimResId("out_to_left"));
						}
					}
				}
			};
		};

	/**
	 * Does not block; navigation does not wait for this check. It can update the same local row
	 * that loadAccountTask is writing.
	 */
	public void checkAccountValidity(){
			Runnable checkAccount=new Runnable() {
			@Override
			public void run() {
				boolean flag=false;
				if (NetworkUtils.isNetworkAvailable(WelcomeActivity.this) && !"".equals(account)){
					JsonAccount accountEntity= ApiRepository.getInstance(WelcomeActivity.this).getAccountInfo(account);
					if (accountEntity!=null && accountEntity.getCode()==0){
						//解析返回的日期，未过期则为合法的用户
						double dayOffset=AppUtils.getInstance(WelcomeActivity.this).getDayOffsetFromNetwork(accountEntity.getData().getValidDate());
						// A non-negative day offset counts as valid, so a date that falls on today
						// still passes.
						if (dayOffset>=0){
							flag=true;
						}else{
							flag=false;
						}
						if (!flag){
							// Only on an expired account: the type 1 request's user type becomes
							// the level of the first local row. If no row exists yet,
							// loadAccountTask inserts one instead.
							JsonAccount jsonAccount=(JsonAccount)ApiRepository.getInstance(WelcomeActivity.this).requestByType(1,null,account,null,null,null);
							if (jsonAccount!=null && jsonAccount.getCode()==0){
								List<Account> accountList = AccountDaoHelper.queryAccounts(1, new String[]{});
								if (accountList.size()>0){//本地尚无账户时，由loadAccountTask按服务器信息插入
									Account accountEntity2= accountList.get(0);
									accountEntity2.setLevel(jsonAccount.getData().getMobileUserType());
									AccountDaoHelper.updateAccount(accountEntity2);
								}
							}
						}
					}
				}


			}
		};
		ThreadPoolUtil.getInstance().execute(checkAccount);
	}
			
		@Override
		protected void onDestroy() {
			super.onDestroy();
		}

}
