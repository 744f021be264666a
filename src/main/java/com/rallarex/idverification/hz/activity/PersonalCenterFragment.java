/*
 * Shows the signed-in user's remaining membership days and remaining verification count, and lets
 * them buy more of either. On creation it shows the values cached in the local Account record,
 * then refreshes them from the server on pool threads that post numbered messages to
 * messageHandler, which alone touches the views. A purchase runs in order: fetch prices, show a
 * quantity or plan dialog, show a payment dialog, hand off to PaymentProcessor, then, on handler
 * message 6 or on onStart when Constants.paySuccess is set, run the matching order task and
 * re-query the balance. The payDays flag picks which purchase path that final step completes. A
 * first-run guide overlay highlights the pay buttons once.
 */
package com.rallarex.idverification.hz.activity;

import android.app.Fragment;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextPaint;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.blog.www.guideview.Guide;
import com.blog.www.guideview.GuideBuilder;
import com.rallarex.idverification.hz.adapter.SettingsAdapter;
import com.rallarex.idverification.hz.adapter.VipPriceAdapter;
import com.rallarex.idverification.hz.constants.Constants;
import com.rallarex.idverification.hz.greendao.entity.Account;
import com.rallarex.idverification.hz.greendao.query.AccountDaoHelper;
import com.rallarex.idverification.hz.guide.BottomPromptComponent;
import com.rallarex.idverification.hz.model.JsonAccount;
import com.rallarex.idverification.hz.model.JsonIdVerificationNum;
import com.rallarex.idverification.hz.model.JsonOrder;
import com.rallarex.idverification.hz.model.JsonOrderPriceList;
import com.rallarex.idverification.hz.model.JsonVIPPriceList;
import com.rallarex.idverification.hz.model.JsonVipAccount;
import com.rallarex.idverification.hz.model.OrderParams;
import com.rallarex.idverification.hz.pay.PaymentProcessor;
import com.rallarex.idverification.hz.utils.ApiRepository;
import com.rallarex.idverification.hz.utils.AppUtils;
import com.rallarex.idverification.hz.utils.NetworkUtils;
import com.rallarex.idverification.hz.utils.PreferenceStore;
import com.rallarex.idverification.hz.utils.ResourceHelper;
import com.rallarex.idverification.hz.utils.ThreadPoolUtil;
import com.rallarex.idverification.hz.view.nicedialog.DialogViewHolder;
import com.rallarex.idverification.hz.view.nicedialog.NiceDialog;
import com.rallarex.idverification.hz.view.nicedialog.NiceDialogFragment;
import com.rallarex.idverification.hz.view.nicedialog.ViewConvertListener;

/**
 * 名字：com.rallarex.idverification.hz.activity.PersonalCenterFragment
 * 功能：个人中心类
 */
public class PersonalCenterFragment extends Fragment implements View.OnClickListener{

    //资源ID帮助类
    private ResourceHelper resHelper;

    //列表布局管理器
    private GridLayoutManager layoutManager;

    //列表适配器
    private SettingsAdapter adapter;

    /**
     * Holds the settings list; it gets its adapter and a one-column vertical grid in
     * initRecyclerView.
     */
    private RecyclerView recyclerView;

    //用户账号
    private String account;

    //JsonAccount数据
    private JsonAccount accountInfo;

    //JsonIdVerificationNum数据
    private JsonIdVerificationNum numbersInfo;

    //显示当前账号的框架
    private TextView accountShowView;

    //剩余天数，剩余次数
    private TextView daysRemainingView, numbersRemainingView;

    //PayButton
    private Button payNumbersButton, payDaysButton;

    /**
     * Filled by loadVipPriceTask and read by showVipPriceDialog and buyVipTask, where
     * selectedPriceIndex picks the entry.
     */
    private JsonVIPPriceList vipPriceList;

    private VipPriceAdapter vipPriceAdapter;

    //剩余天数
    private int remainingDays;

    //购买的验证次数
    private int prodNum;

    /**
     * Replaced with a new processor each time the pay button is pressed; it is given
     * messageHandler.
     */
    private PaymentProcessor payTask;

    /**
     * Amount for a count purchase, computed in showAddNumberDialog and sent by buyNumbersOrderTask
     * as the order's total fee.
     */
    private float totalFee;

    /**
     * Count price list from the most recent pay-numbers click; its first entry supplies both the
     * unit price and the price id for the order.
     */
    private JsonOrderPriceList priceList;

    /**
     * Local record of the signed-in account, loaded in onCreateView only when an account is
     * stored; every path that starts the tasks below checks that first, and they write refreshed
     * balances back into it.
     */
    private Account accountEntity;

    //防止重复请求包月价格
    private boolean canBuyDays=true;

    //List选中项
    private int selectedPriceIndex=-1;

    //判断当前是购买天还是购买组
    private boolean payDays=false;
    //支付类型,默认微信支付
    private int paymentType=5;



    /**
     * Fetches account info for the stored account and, on success for the matching user type,
     * turns the validity date into a day count, caches it and posts message 2; a failed or missing
     * reply posts 1.
     */
    private Runnable loadAccountTask=new Runnable() {
        @Override
        public void run() {
            accountInfo=ApiRepository.getInstance(getActivity()).getAccountInfo(account);
            if(accountInfo!=null&&accountInfo.getCode()==0&&accountInfo.getData().getMobileUserType()==2){//合法用户是否是vip
                //计算时差和
                remainingDays=(int) AppUtils.getInstance(getActivity()).getDayOffsetFromNetwork(accountInfo.getData().getValidDate());

                // Persisting the day count lets the next onCreateView show it before the network
                // reply arrives.
                accountEntity.setRemainingDays(remainingDays);
                AccountDaoHelper.updateAccount(accountEntity);

                messageHandler.sendEmptyMessage(2);
            }else if(accountInfo==null||accountInfo.getCode()!=0){//请求失败
                // A successful reply with a different user type posts nothing, so the days view
                // keeps whatever onCreateView set.
                messageHandler.sendEmptyMessage(1);
            }
        }
    };

    /**
     * Queries the remaining verification count by the local user id, caches it and posts 3, or
     * posts 4 when the reply is missing or reports an error.
     */
    private Runnable loadNumbersTask=new Runnable() {
        @Override
        public void run() {

            Account currentAccount=AccountDaoHelper.queryAccounts(1,new String[]{}).get(0);//获取本地登录id
            long id=currentAccount.getUserId();

            numbersInfo=ApiRepository.getInstance(getActivity()).queryIdVerificationNum(String.valueOf(id));
            if(numbersInfo!=null&&numbersInfo.getCode()==0){

                // Only the first data element is read, both here and in handler message 3.
                accountEntity.setRemainingNumbers(numbersInfo.getData()[0].getAmountLeft());
                AccountDaoHelper.updateAccount(accountEntity);

                messageHandler.sendEmptyMessage(3);
            }else if(numbersInfo==null||numbersInfo.getCode()!=0){
                messageHandler.sendEmptyMessage(4);
            }
        }
    };


    /**
     * Records a membership purchase for the plan chosen in showVipPriceDialog, using
     * selectedPriceIndex for both price id and price, then reloads account info so the new day
     * count is shown.
     */
    private Runnable buyVipTask=new Runnable() {
        @Override
        public void run() {
            String priceId=String.valueOf(vipPriceList.getData()[selectedPriceIndex].getPriceId());//获取选择天的id
            String productPrice=String.valueOf(vipPriceList.getData()[selectedPriceIndex].getPrice());//获取选择天的价格

            JsonVipAccount payResult=(JsonVipAccount) ApiRepository.getInstance(getActivity())
                    .requestByType(0,String.valueOf(accountEntity.getUserId()),PersonalCenterFragment.this.account,
                            priceId,productPrice,"2");

            if(payResult!=null&&payResult.getCode()==0){

                // The refresh runs as a separate pool task so its result reaches the views through
                // messages 1 or 2.
                ThreadPoolUtil.getInstance().execute(loadAccountTask);//再次获取下有效期
            }
        }
    };

    /**
     * Builds an order from the count price list, the chosen quantity prodNum, the computed
     * totalFee and the paymentType set by the pay dialog, then reloads the remaining count when
     * the order succeeds.
     */
    private Runnable buyNumbersOrderTask=new Runnable() {
        @Override
        public void run() {
            if(priceList!=null&&priceList.getCode()==0){
                Account currentAccount=AccountDaoHelper.queryAccounts(1,new String[]{}).get(0);
                OrderParams orderParams=new OrderParams();
                orderParams.setUid(String.valueOf(currentAccount.getUserId()));
                orderParams.setMobile(account);
                // The price id comes from the first price entry, the same entry whose price set
                // totalFee.
                orderParams.setPriceId(String.valueOf(priceList.getData()[0].getPriceId()));
                orderParams.setProdNum(String.valueOf(prodNum));
                orderParams.setTotalFee(String.valueOf(totalFee));
                orderParams.setPaymentType(String.valueOf(paymentType));

                JsonOrder order= ApiRepository.getInstance(getActivity()).createOrder(orderParams);
                if(order!=null&&order.getCode()==0){

                    ThreadPoolUtil.getInstance().execute(loadNumbersTask);
                }
            }
        }
    };

    /**
     * Posts message 5 whatever the result, so the handler can reset canBuyDays even when the
     * request fails.
     */
    private Runnable loadVipPriceTask=new Runnable() {
        @Override
        public void run() {
            vipPriceList= ApiRepository.getInstance(getActivity()).getVipPriceList();
            messageHandler.sendEmptyMessage(5);
        }
    };

    //后台返回通讯
    private Handler messageHandler=new Handler(){
        // Runs on the looper of the thread that created the fragment; each branch that touches
        // views or resources first checks isAdded, so replies that arrive after detach are dropped
        // instead of calling getString on a detached fragment.
        @Override
        public void handleMessage(Message msg) {
            if(msg.what==1){
                if(isAdded()){
                    daysRemainingView.setText(getString(resHelper.getStringResId("remaining_00")));
                }
            }else if(msg.what==2){
                if(isAdded()){
                    if(remainingDays>0){
                        // For example, 45 remaining days hide the pay-days button and 10 show it;
                        // the text shows the count only when it is above zero.
                        if(remainingDays>30){
                            payDaysButton.setVisibility(View.INVISIBLE);
                        }else{
                            payDaysButton.setVisibility(View.VISIBLE);
                        }
                        daysRemainingView.setText(getString(resHelper.getStringResId("remaining"))+remainingDays+getString(resHelper.getStringResId("day")));
                    }else{
                        daysRemainingView.setText(getString(resHelper.getStringResId("remaining_0")));
                    }
                }
            }else if(msg.what==3){
                if(isAdded()){
                    // Message 3 is posted only after numbersInfo passed its null and code checks,
                    // so reading it here is guarded by that order.
                    if(numbersInfo.getData()[0].getAmountLeft()>0){
                        numbersRemainingView.setText(getString(resHelper.getStringResId("remaining"))+numbersInfo
                                .getData()[0].getAmountLeft()+getString(resHelper.getStringResId("numbers")));
                    }else{
                        numbersRemainingView.setText(getString(resHelper.getStringResId("remaining_0_number")));
                    }
                }
            }else if(msg.what==4){
                if(isAdded()){
                    numbersRemainingView.setText(getString(resHelper.getStringResId("remaining_00_number")));
                }
            }else if(msg.what==5){
                if(isAdded()){
                    if(vipPriceList!=null&&vipPriceList.getCode()==0){
                        showVipPriceDialog();
                    }

                    // Re-enables the pay-days button's request; it is set false in onClick before
                    // the price list is fetched.
                    canBuyDays=true;
                }
            }else if(msg.what==6){
                // Completes the purchase that payDays marks as in progress; unlike the other
                // branches it touches no views, so it runs without the isAdded check.
                if(payDays){
                    ThreadPoolUtil.getInstance().execute(buyVipTask);
                }else{
                    ThreadPoolUtil.getInstance().execute(buyNumbersOrderTask);
                }

            }else if(msg.what==7){
                if(isAdded()){
                    showAddNumberDialog();
                }
            }
        }

    };

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them.
     */
    public PersonalCenterFragment(){

    }

    /**
     * Builds the settings adapter and layout; called at the end of onCreateView after recyclerView
     * is found.
     */
    public void initRecyclerView(){
        adapter=new SettingsAdapter(getActivity());
        layoutManager=new GridLayoutManager(getActivity(),1,GridLayoutManager.VERTICAL,false);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(layoutManager);
    }

    //预支付Dialog显示
    public void showPayDialog(final float price,final String productName){
        // Shows a bottom payment sheet with the amount and optional product name, where the user
        // picks WeChat or Alipay and starts payment through PaymentProcessor.
        NiceDialog.init().setLayoutId(resHelper.getLayoutResId("layout_pay_order"))
                .setConvertListener(new ViewConvertListener() {
                    @Override
                    protected void convertView(DialogViewHolder holder, final NiceDialogFragment dialog) {
                        final CheckBox cb_wechat = (CheckBox) holder.getView(resHelper.getIdResId("cb_wechat"));
                        final CheckBox cb_zhifubao = (CheckBox) holder.getView(resHelper.getIdResId("cb_zhifubao"));

                        TextView payAmount= (TextView) holder.getView(resHelper.getIdResId("pay_amount"));
                        TextView productNameView=(TextView)holder.getView(resHelper.getIdResId("product_name"));


                        Button paySubmit=(Button) holder.getView(resHelper.getIdResId("btn_idVerification_now"));
                        paySubmit.setText(getString(resHelper.getStringResId("pay")));
                        payAmount.setText(""+String.valueOf(price));
                        if(productName!=null){
                            productNameView.setText(productName);
                        }

                        // Unchecking one box checks the other, so exactly one method stays
                        // selected; setting a box to the state it already has fires no callback,
                        // so the pair does not loop.
                        cb_wechat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
                                if(isChecked){
                                    cb_zhifubao.setChecked(false);
                                }else {
                                    cb_zhifubao.setChecked(true);
                                }
                            }
                        });
                        cb_zhifubao.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
                                if(isChecked){
                                    cb_wechat.setChecked(false);
                                }else {
                                    cb_wechat.setChecked(true);
                                }
                            }
                        });

                        holder.setOnClickListener(resHelper.getIdResId("linearLayout_zhifubao"), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                cb_wechat.setChecked(false);
                                cb_zhifubao.setChecked(true);
                            }
                        });
                        holder.setOnClickListener(resHelper.getIdResId("linearLayout_wechat"), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                cb_wechat.setChecked(true);
                                cb_zhifubao.setChecked(false);
                            }
                        });
                        holder.setOnClickListener(resHelper.getIdResId("btn_idVerification_now"), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The chosen method is stored in paymentType (5 for WeChat, 2 for
                                // Alipay) because buyNumbersOrderTask later sends it with the
                                // order.
                                if(NetworkUtils.isNetworkAvailable(getActivity())){
                                    if(cb_wechat.isChecked()){
                                        paymentType=5;
                                        payTask=new PaymentProcessor(getActivity(),true,messageHandler);
                                        payTask.payWeChat(String.valueOf(price));
                                    }else if(cb_zhifubao.isChecked()){
                                        paymentType=2;
                                        payTask=new PaymentProcessor(getActivity(),true,messageHandler);
                                        payTask.payAlipay(String.valueOf(price));
                                    }else if(!cb_wechat.isChecked()&&!cb_zhifubao.isChecked()){
                                        Toast.makeText(getActivity(),getString(resHelper.getStringResId("please_choice_pay_type")),Toast.LENGTH_SHORT).show();
                                    }
                                }else{
                                    Toast.makeText(getActivity(),getString(getResources().getIdentifier
                                            ("networkunused", "string",getActivity().getPackageName())),Toast.LENGTH_SHORT).show();
                                }

                                // The sheet closes on every branch, including no network, so the
                                // user must start the purchase again.
                                dialog.dismiss();
                            }
                        });
                    }
                })
                .setOutCancel(true)
                .setGravity(Gravity.BOTTOM)
                .setAnimStyle(ResourceHelper.getInstance(getActivity()).getStyleId("DefaultAnimation"))
                .setWidth(0)
                .show(((RallarexMainActivity)getActivity()).getSupportFragmentManager());

    }

    //显示购买次数Dialog
    public void showAddNumberDialog(){
        // Asks for how many verifications to buy, validates the text, computes totalFee from the
        // unit price in priceList and opens the payment sheet.
        NiceDialog.init().setLayoutId(resHelper.getLayoutResId("dialog_add_folder"))
                .setConvertListener(new ViewConvertListener() {
                    @Override
                    protected void convertView(DialogViewHolder holder, final NiceDialogFragment dialog) {
                        final EditText et_add_folder_message=(EditText)holder.getView(resHelper.getIdResId
                                ("et_add_folder_message"));
                        et_add_folder_message.setHint(getString(ResourceHelper.getInstance(getActivity())
                                .getStringResId("please_put_num")));
                        et_add_folder_message.setInputType(InputType.TYPE_CLASS_NUMBER);
                        // Numeric input of at most seven digits keeps the value within int range
                        // for Integer.valueOf.
                        et_add_folder_message.setFilters(new InputFilter[]{new InputFilter.LengthFilter(7)});

                        holder.setOnClickListener(resHelper.getIdResId("ok_add_folder"), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                // Empty input shows the please-enter-a-number toast.
                                if(et_add_folder_message.getText().toString()!=null&&
                                        !"".equals(et_add_folder_message.getText().toString())){
                                    // Any value with a leading zero is rejected, so "0" and "05"
                                    // both show the more-than-zero toast while "12" passes.
                                    if(!"0".equals(et_add_folder_message.getText().toString())
                                            &&!et_add_folder_message.getText().toString().startsWith("0")){
                                        // Quantity times unit price, e.g. 3 times 1.5 gives 4.5,
                                        // which the next step passes through the price_format
                                        // pattern and parses back to a float.
                                        totalFee=Integer.valueOf(et_add_folder_message.getText().toString())
                                                *Float.valueOf(priceList.getData()[0].getPrice());
                                        totalFee=Float.valueOf(String.format(getString(resHelper.getStringResId("price_format")),totalFee));

                                        // Stored for buyNumbersOrderTask, which sends it as the
                                        // product count.
                                        prodNum=Integer.valueOf(et_add_folder_message.getText().toString());

                                        showPayDialog(totalFee,null);

                                        dialog.dismiss();
                                    }else{
                                        Toast.makeText(getActivity(),getString(resHelper.getStringResId("please_put_more_0")),
                                                Toast.LENGTH_SHORT).show();
                                    }
                                }else {
                                    Toast.makeText(getActivity(),getString(resHelper.getStringResId("please_put_num")),
                                            Toast.LENGTH_SHORT).show();
                                }
                            }
                        });

                        holder.setText(resHelper.getIdResId("et_add_folder_title")
                                ,getString(ResourceHelper.getInstance(getActivity()).getStringResId("put_num")));
                        holder.setOnClickListener(resHelper.getIdResId("cancel_add_folder"), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });

                    }
                })
                .setWidth((int)getActivity().getResources().getDimension(resHelper.getDimenResId("x280")))
                .setOutCancel(false)
                .show(((FragmentActivity)getActivity()).getSupportFragmentManager());
    }

    //显示天数包月dialog
    public void showVipPriceDialog(){
        // One flag per plan row; the first row starts selected and the array is shared with the
        // adapter and both click handlers.
        final int[] selected={1,0,0};
        vipPriceAdapter=new VipPriceAdapter(getActivity(),vipPriceList,selected);
        NiceDialog.init().setLayoutId(resHelper.getLayoutResId("dialog_vip_pricelist"))
                .setConvertListener(new ViewConvertListener() {
                    @Override
                    protected void convertView(DialogViewHolder holder, final NiceDialogFragment dialog) {

                        final ListView listView=(ListView)holder.getView(resHelper.getIdResId
                                ("list_dialog_vipPriceList"));

                        listView.setAdapter(vipPriceAdapter);

                        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                // Clicking a row toggles it and clears the rest, e.g. from {1,0,0}
                                // clicking row 1 gives {0,1,0} and clicking it again gives
                                // {0,0,0}.
                                for(int i=0;i<selected.length;i++){
                                    if(i==position){
                                        if(selected[i]==1){
                                            selected[i]=0;
                                        }else{
                                            selected[i]=1;
                                        }
                                    }else{
                                        selected[i]=0;
                                    }
                                }
                                // A fresh adapter is set on each click so the list redraws with
                                // the updated flags.
                                vipPriceAdapter=new VipPriceAdapter(getActivity(),vipPriceList,selected);
                                listView.setAdapter(vipPriceAdapter);
                            }
                        });

                        holder.setOnClickListener(resHelper.getIdResId("ok_add_folder"), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Reset first so a stale index from an earlier dialog cannot
                                // survive when nothing is selected; the last flagged row wins.
                                selectedPriceIndex=-1;
                                for(int i=0;i<selected.length;i++){
                                    if (selected[i]==1){
                                        selectedPriceIndex=i;
                                    }
                                }
                                if(selectedPriceIndex>=0){
                                    showPayDialog(vipPriceList.getData()[selectedPriceIndex].getPrice()
                                            ,getString(resHelper.getStringResId("vip_service")));
                                }else {
                                    Toast.makeText(getActivity(),getString(resHelper.getStringResId("please_chioce1")),
                                            Toast.LENGTH_SHORT).show();
                                }

                                // The dialog closes even when nothing was chosen, after the toast.
                                dialog.dismiss();
                            }
                        });

                        holder.setText(resHelper.getIdResId("et_add_folder_title")
                                ,getString(ResourceHelper.getInstance(getActivity()).getStringResId("please_chioce")));
                        holder.setOnClickListener(resHelper.getIdResId("cancel_add_folder"), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });
                    }
                })
                .setWidth((int)getActivity().getResources().getDimension(resHelper.getDimenResId("x280")))
                .setOutCancel(false)
                .show(((FragmentActivity)getActivity()).getSupportFragmentManager());

    }

    Guide guideView;
    /**
     * Highlights the pay-days button with a bottom hint, and when dismissed chains to the
     * pay-numbers guide.
     */
    public void showPayDaysGuide(){
        //创建包月按钮的引导层
        GuideBuilder builder = new GuideBuilder();
        builder.setTargetView(payDaysButton)
                .setAlpha(150)
                .setHighTargetPadding((int)resHelper.getDimenPixelSize("x4"))
                .setHighTargetCorner(10)
                .setOverlayTarget(false)
                .setOutsideTouchable(false);
        builder.setOnVisibilityChangedListener(new GuideBuilder.OnVisibilityChangedListener() {
            @Override
            public void onShown() {

            }

            @Override
            public void onDismiss() {
                // Chaining here gives the two overlays in sequence rather than both at once.
                showPayNumbersGuide();
            }
        });

        builder.addComponent(new BottomPromptComponent(getActivity(),
                getString(resHelper.getStringResId("vip_pay")), (int)resHelper.getDimenPixelSize("x240")));
        guideView=builder.createGuide();
        guideView.setShouldCheckLocInWindow(false);
        guideView.show(getActivity());

    }

    /**
     * Highlights the pay-numbers button; it is shown alone when the pay-days button is not
     * visible, or after the pay-days guide closes.
     */
    public void showPayNumbersGuide(){
        //创建购买次数按钮的引导层
        GuideBuilder builder = new GuideBuilder();
        builder.setTargetView(payNumbersButton)
                .setAlpha(150)
                .setHighTargetPadding((int)resHelper.getDimenPixelSize("x4"))
                .setHighTargetCorner(10)
                .setOverlayTarget(false)
                .setOutsideTouchable(false);
        builder.setOnVisibilityChangedListener(new GuideBuilder.OnVisibilityChangedListener() {
            @Override
            public void onShown() {

            }

            @Override
            public void onDismiss() {

            }
        });
        builder.addComponent(new BottomPromptComponent(getActivity(),
                getString(resHelper.getStringResId("idverfication_number_pay")),
                (int)resHelper.getDimenPixelSize("x240")));
        // guideView always holds the most recently created overlay.
        guideView=builder.createGuide();
        guideView.setShouldCheckLocInWindow(false);
        guideView.show(getActivity());
    }

    @Override
    public void onClick(View view) {
        // Logged-out users tap the account text to go to registration, which finishes this
        // activity; the two pay buttons each require a network and a stored account.
        if(view.getId()==resHelper.getIdResId("tv_account_show")){
            ((RallarexMainActivity)getActivity()).navigateTo("/hz/activity/RallarexRegisterActivity");
            ((RallarexMainActivity)getActivity()).finish();
            ((RallarexMainActivity)getActivity()).overridePendingTransition(((RallarexMainActivity)getActivity())
                            .getAnimResId("in_from_right"),
                    ((RallarexMainActivity)getActivity()).getAnimResId("out_to_left"));
        }else if(view.getId()==resHelper.getIdResId("btn_pay_numbers")){
            if(NetworkUtils.isNetworkAvailable(getActivity())){
                // An empty stored account means no sign-in, so the prompt toast is shown instead
                // of fetching prices.
                if(!"".equals(account)){
                    payDays=false;

                    // Loads the count price list and posts 7 only on success, so
                    // showAddNumberDialog always reads a valid priceList.
                    Runnable loadPriceListTask=new Runnable() {
                        @Override
                        public void run() {
                            priceList=ApiRepository.getInstance(getActivity()).getOrderPriceList();
                            if(priceList!=null&&priceList.getCode()==0){

                                messageHandler.sendEmptyMessage(7);
                            }
                        }
                    };
                    ThreadPoolUtil.getInstance().execute(loadPriceListTask);
                }else {
                    Toast.makeText(getActivity(),getString(resHelper.getStringResId("prompt2")),Toast.LENGTH_SHORT)
                            .show();
                }
            }else{
                Toast.makeText(getActivity(),getString(getResources().getIdentifier("networkunused","string"
                        ,getActivity().getPackageName())),Toast.LENGTH_SHORT).show();
            }

        }else if(view.getId()==resHelper.getIdResId("btn_pay_days")){
            if(NetworkUtils.isNetworkAvailable(getActivity())){
                if(!"".equals(account)){
                    // Ignores repeated taps while a membership price request is pending.
                    if(canBuyDays) {
                        canBuyDays=false;
                        payDays=true;
                        ThreadPoolUtil.getInstance().execute(loadVipPriceTask);
                    }
                }else {
                    Toast.makeText(getActivity(), getString(resHelper.getStringResId("prompt2")), Toast.LENGTH_SHORT)
                            .show();
                }
            }else{
                Toast.makeText(getActivity(),getString(getResources().getIdentifier("networkunused","string"
                        ,getActivity().getPackageName())),Toast.LENGTH_SHORT).show();
            }

        }
    }

    //创建fragment, 加载布局并初始化控件
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflates the layout, wires the pay buttons, shows cached balances for a stored account
        // and starts the server refresh, then sets up the list and the first-run guide.
        resHelper=ResourceHelper.getInstance(getActivity());
        View view=inflater.inflate(resHelper.getLayoutResId("activity_personal_center"),container,false);

        accountShowView=(TextView)view.findViewById(resHelper.getIdResId("tv_account_show"));
        recyclerView=(RecyclerView)view.findViewById(resHelper.getIdResId("recyclerview_personal_center"));
        numbersRemainingView=(TextView)view.findViewById(resHelper.getIdResId("tv_NumbersRemaining"));
        daysRemainingView=(TextView)view.findViewById(resHelper.getIdResId("tv_DaysRemaining"));
        payNumbersButton=(Button)view.findViewById(resHelper.getIdResId("btn_pay_numbers"));
        payDaysButton=(Button)view.findViewById(resHelper.getIdResId("btn_pay_days"));

        payNumbersButton.setOnClickListener(this);
        payDaysButton.setOnClickListener(this);

        // An empty string here is the logged-out case that every purchase path checks.
        account= PreferenceStore.getString(getActivity(),"account","");
        if("".equals(account)){
            accountShowView.setText(getString(resHelper.getStringResId("no_login")));
            TextPaint tp = accountShowView.getPaint();
            // Underlining marks the not-logged-in text as tappable; only this branch gives it a
            // click listener.
            tp.setFlags(Paint.UNDERLINE_TEXT_FLAG );

            accountShowView.setOnClickListener(this);
        }else{
            accountShowView.setText(account);

            // The first account from the local query backs both the cached values and the later
            // writes in the refresh tasks.
            accountEntity=AccountDaoHelper.queryAccounts(1,new String[]{}).get(0);
            int days=accountEntity.getRemainingDays();
            int numbers=accountEntity.getRemainingNumbers();

            // With more than 30 days left the pay-days button is removed from layout here, while
            // handler message 2 only makes it invisible.
            if(days>30){
                payDaysButton.setVisibility(View.GONE);
            }else{
                payDaysButton.setVisibility(View.VISIBLE);
            }

            if(days>0){
                daysRemainingView.setText(getString(resHelper.getStringResId("remaining"))+days
                        +getString(resHelper.getStringResId("day")));
            }

            if(numbers>0){
                numbersRemainingView.setText(getString(resHelper.getStringResId("remaining"))+numbers
                        +getString(resHelper.getStringResId("numbers")));
            }
            // Both refreshes run in parallel on the pool and report back through messages 1 to 4.
            if(NetworkUtils.isNetworkAvailable(getActivity())){//从服务器刷新剩余天数和次数
                ThreadPoolUtil.getInstance().execute(loadAccountTask);
                ThreadPoolUtil.getInstance().execute(loadNumbersTask);
            }
        }

        initRecyclerView();

        // The guide waits for the first global layout so the target buttons have positions to
        // highlight.
        if(PreferenceStore.getBoolean(getActivity(),"isFirstPersonalCenterGuide",true)){
            getActivity().getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    //需要根据版本选择移除方法。
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        // The listener is removed on its first call so the guide is built only
                        // once for this registration.
                        getActivity().getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    } else {
                        getActivity().getWindow().getDecorView().getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }
                    // Clearing the flag before showing means the guide never appears again once it
                    // has been triggered.
                    PreferenceStore.putBoolean(getActivity(),"isFirstPersonalCenterGuide",false);
                    if(payDaysButton.getVisibility()==View.VISIBLE){
                        showPayDaysGuide();
                    }else{
                        showPayNumbersGuide();
                    }

                }
            });
        }

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the shared payment flags so a later instance does not act on a payment from this
        // one.
        Constants.paySuccess=false;
        Constants.payPending=false;
    }

    //重新返回界面时，根据支付标志继续处理购买结果
    @Override
    public void onStart() {
        super.onStart();
        // When the shared paySuccess flag is set on return to this screen, the purchase marked by
        // payDays is completed, and both flags are cleared so it runs once.
        if(Constants.paySuccess){
            if(payDays){
                ThreadPoolUtil.getInstance().execute(buyVipTask);
            }else{
                ThreadPoolUtil.getInstance().execute(buyNumbersOrderTask);
            }

            Constants.paySuccess=false;
            Constants.payPending=false;
        }
    }

}
