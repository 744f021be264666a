/*
 * Shows the user's orders in three swipeable tabs (all orders, invoiced, unbilled) and lets the
 * user pick orders and request one invoice for them. The index stored in currentTab decides which
 * page's adapter the header buttons, the back key and the apply button act on. The header switches
 * between a normal layout and a select layout to match that adapter's select mode. Applying reads
 * the account's invoice profiles, takes the first one marked selected, joins the checked orders
 * into a comma-separated id list and a price total, then opens a confirmation dialog. Confirming
 * builds an ApplyInvoiceParams and runs the request on a pool thread, and the outcome comes back
 * through applyInvoiceHandler as message 23 or 24.
 */
package com.rallarex.idverification.hz.activity;

import android.animation.ObjectAnimator;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.rallarex.idverification.hz.adapter.OrderPagerAdapter;
import com.rallarex.idverification.hz.greendao.entity.Invoice;
import com.rallarex.idverification.hz.greendao.query.InvoiceDaoHelper;
import com.rallarex.idverification.hz.model.ApplyInvoiceParams;
import com.rallarex.idverification.hz.model.MyOrderParams;
import com.rallarex.idverification.hz.utils.ApiRepository;
import com.rallarex.idverification.hz.utils.NetworkUtils;
import com.rallarex.idverification.hz.utils.ThreadPoolUtil;
import com.rallarex.idverification.hz.view.nicedialog.DialogViewHolder;
import com.rallarex.idverification.hz.view.nicedialog.NiceDialog;
import com.rallarex.idverification.hz.view.nicedialog.NiceDialogFragment;
import com.rallarex.idverification.hz.view.nicedialog.ViewConvertListener;

import java.util.ArrayList;
import java.util.List;

@Route(path = "/hz/activity/MyOrderActivity")
public class MyOrderActivity extends BaseActivity implements View.OnClickListener{

    //ViewPager
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private OrderPagerAdapter pagerAdapter;
    private int currentTab = 0;


    private Button backButton;

    private TextView selectAllText;
    private TextView cancelText;

    //发票进度
    private TextView invoiceScheduleText;

    //申请发票
    private Button invoiceButton;

    /**
     * showInvoiceDialog sets this before the dialog is built, and the dialog reads it when its
     * view is bound. One field is shared by every call; it stays null while no title of a known
     * type has been shown, and the message then keeps its layout's own params.
     */
    private LinearLayout.LayoutParams invoiceLayoutParams = null;

    /**
     * Built with the no-argument constructor, so it is bound to the looper of the thread that
     * creates the activity. applyInvoiceTask posts here so that the toasts, the page reloads and
     * the header change run on that thread and not on the pool thread. Codes other than 23 and 24
     * are ignored.
     */
    private Handler applyInvoiceHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if(msg.what == 23){
                //申请发票成功  更新  全部、未开票、已开票

                //申请发票  全部
                if(pagerAdapter.getAllOrderFragment() != null && pagerAdapter.getAllOrderFragment().getAdapter() != null){
                    // Only tabs whose fragment and adapter already exist are refreshed. A tab not
                    // yet built is skipped.
                    // Each page reloads its own filter: page i was built with "object" i, which
                    // MyOrderFragment loads with showAllOrders / showInvoicedOrders / showUnbilledOrders.
                    pagerAdapter.getAllOrderFragment().showAllOrders();
                }

                //申请发票  已开票
                if (pagerAdapter.getInvoicedFragment() != null && pagerAdapter.getInvoicedFragment().getAdapter() != null){
                    pagerAdapter.getInvoicedFragment().showInvoicedOrders();
                }

                //申请发票  未开票
                if(pagerAdapter.getUnbilledFragment() != null && pagerAdapter.getUnbilledFragment().getAdapter() != null){
                    pagerAdapter.getUnbilledFragment().showUnbilledOrders();
                }

                // The reloaded tabs are out of select mode, so the header is too.
                showNormalMode();
                Toast.makeText(getApplicationContext(), getString(getStringResId("applyInvoiceSuccess")), Toast.LENGTH_SHORT).show();
            }
            else if(msg.what == 24){
                //申请发票失败
                Toast.makeText(getApplicationContext(), getString(getStringResId("applyInvoiceFailed")), Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * Runs on a pool thread with the request that the confirm button filled for it. Any non-null
     * result from applyInvoice counts as success and null counts as failure. The result itself is
     * not used.
     */
    private Runnable applyInvoiceTask(final ApplyInvoiceParams applyInvoiceParams) {
        // A new Runnable is made for each confirm and closes over that click's params, so two
        // confirms send two separate requests.
        return new Runnable() {
            @Override
            public void run() {
                if(ApiRepository.getInstance(MyOrderActivity.this).applyInvoice(applyInvoiceParams) != null){
                    applyInvoiceHandler.sendEmptyMessage(23);
                }
                else{
                    applyInvoiceHandler.sendEmptyMessage(24);
                }
            }
        };
    }

    @Override
    protected int getLayoutId() {
        return getLayoutResId("activity_myorder");
    }


    @Override
    public void initViews() {
        super.initViews();

        setNavBarColor(getColorResId("black"));

        // With three pages, an offscreen limit of 2 keeps pages on either side of the current one
        // alive once they are built. This lets the success handler refresh tabs that are not on
        // screen.
        viewPager = (ViewPager) findViewById(getIdResId("pager"));
        //设置预加载三张，方便刷新
        viewPager.setOffscreenPageLimit(2);

        tabLayout = (TabLayout) findViewById(getIdResId("tab_layout_id"));

        backButton = (Button) findViewById(getIdResId("btn_myOrder_back"));
        selectAllText = (TextView) findViewById(getIdResId("myOrder_selectAllText"));
        cancelText = (TextView) findViewById(getIdResId("myOrder_cancelText"));

        invoiceScheduleText = (TextView) findViewById(getIdResId("myOrder_invoice_schedule"));

        // The select-all, cancel, progress and apply controls all route to onClick below, which
        // tells them apart by resource id.
        selectAllText.setOnClickListener(this);
        cancelText.setOnClickListener(this);

        //申请发票按钮
        invoiceButton = (Button) findViewById(getIdResId("btn_invoice"));

        invoiceScheduleText.setOnClickListener(this);
        invoiceButton.setOnClickListener(this);

        // initTabs uses viewPager and tabLayout, so it has to run after both are looked up.
        initTabs();
    }

    /**
     * Header for browsing: the back button and the progress link are shown, and select-all, cancel
     * and the apply button are hidden. It is called after a successful apply and when the chosen
     * tab's adapter is not in select mode.
     */
    public void showNormalMode(){
        backButton.setVisibility(View.VISIBLE);


        selectAllText.setVisibility(View.GONE);
        cancelText.setVisibility(View.GONE);
        invoiceScheduleText.setVisibility(View.VISIBLE);

        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(invoiceButton, "alpha",1F,0F).setDuration(800);
        alphaAnimator.start();
        invoiceButton.clearAnimation();
        invoiceButton.setVisibility(View.GONE);
    }

    /**
     * The select-mode header: the back button and the progress link are hidden, and select-all,
     * cancel and the apply button are shown. The button's alpha is animated from 0 to 1 over 800
     * ms.
     */
    public void showSelectMode(){

        backButton.setVisibility(View.GONE);

        selectAllText.setVisibility(View.VISIBLE);
        cancelText.setVisibility(View.VISIBLE);

        //动画初始化
        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(invoiceButton, "alpha",0F,1F).setDuration(800);
        alphaAnimator.start();
        invoiceButton.clearAnimation();
        invoiceButton.setVisibility(View.VISIBLE);

        invoiceScheduleText.setVisibility(View.GONE);
    }

    //初始化标签页及适配器
    public void initTabs(){

        // The three page getters used across this class come from this adapter. currentTab values
        // 0, 1 and 2 map to the all-orders, invoiced and unbilled pages in that order.
        pagerAdapter = new OrderPagerAdapter(getSupportFragmentManager(), this);
        viewPager.setAdapter(pagerAdapter);

        // On each selection the position is stored for the other handlers, and the header is
        // redrawn from the chosen page's adapter state. If that page or its adapter does not exist
        // yet, the header is left as it was. Reselect and unselect do nothing.
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // currentTab is the only record of which page is showing; onClick, onKeyDown and
                // onMyOrderBackClickListener all branch on it. Its starting value 0 matches the
                // first tab.
                currentTab = tab.getPosition();
                if(currentTab == 0){
                    //选中全部
                    if(pagerAdapter.getAllOrderFragment() != null && pagerAdapter.getAllOrderFragment().getAdapter() != null){

                        if(pagerAdapter.getAllOrderFragment().getAdapter().isSelectMode()){
                            showSelectMode();
                        }
                        else{
                            showNormalMode();
                        }
                    }

                }
                else if(currentTab == 1){
                    //选中已开票
                    if(pagerAdapter.getInvoicedFragment() != null && pagerAdapter.getInvoicedFragment().getAdapter() != null){

                        if(pagerAdapter.getInvoicedFragment().getAdapter().isSelectMode()){
                            showSelectMode();
                        }
                        else{
                            showNormalMode();
                        }
                    }
                }
                else if(currentTab == 2){
                    //选中未开票
                    if(pagerAdapter.getUnbilledFragment() != null && pagerAdapter.getUnbilledFragment().getAdapter() != null){

                        if(pagerAdapter.getUnbilledFragment().getAdapter().isSelectMode()){
                            showSelectMode();
                        }
                        else{
                            showNormalMode();
                        }
                    }
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        //发票进度
        if (v.getId() == getIdResId("myOrder_invoice_schedule")){
            // Going to the progress page finishes this screen. The slide transition is set after
            // finish so that it animates this exit.
            navigateTo("/hz/activity/InvoiceScheduleActivity");

            finish();
            overridePendingTransition(getAnimResId("in_from_right"), getAnimResId("out_to_left"));
        }
        //全选
        else if(v.getId() == getIdResId("myOrder_selectAllText")){

            // Select-all acts only when the current tab's adapter is already in select mode;
            // otherwise the tap does nothing. The fragment does the actual marking.
            if(currentTab == 0){
                //选中全部
                if(pagerAdapter.getAllOrderFragment().getAdapter().isSelectMode()){
                    //全选
                    pagerAdapter.getAllOrderFragment().selectAll();
                }

            }
            else if(currentTab == 1){
                //选中已开票
                if(pagerAdapter.getInvoicedFragment().getAdapter().isSelectMode()){
                    //全选
                    pagerAdapter.getInvoicedFragment().selectAll();
                }
            }
            else if(currentTab == 2){
                //选中未开票
                if(pagerAdapter.getUnbilledFragment().getAdapter().isSelectMode()){
                    //全选
                    pagerAdapter.getUnbilledFragment().selectAll();
                }
            }



        }
        //取消选择
        else if(v.getId() == getIdResId("myOrder_cancelText")){

            // Cancel clears the current tab's selection under the same select-mode check. The
            // header is not switched here.
            if(currentTab == 0){
                //选中全部
                if(pagerAdapter.getAllOrderFragment().getAdapter().isSelectMode()){
                    //取消全选
                    pagerAdapter.getAllOrderFragment().deselectAll();
                }

            }
            else if(currentTab == 1){
                //选中已开票
                if(pagerAdapter.getInvoicedFragment().getAdapter().isSelectMode()){
                    //取消全选
                    pagerAdapter.getInvoicedFragment().deselectAll();
                }
            }
            else if(currentTab == 2){
                //选中未开票
                if(pagerAdapter.getUnbilledFragment().getAdapter().isSelectMode()){
                    //取消全选
                    pagerAdapter.getUnbilledFragment().deselectAll();
                }
            }
        }
        //申请发票
        else if(v.getId() == getIdResId("btn_invoice")){

            // With no network the request cannot be sent, so the flow stops before any invoice
            // profile is read. The number 306 is passed to showMessage as it is.
            if(!NetworkUtils.isNetworkAvailable(this)){
                showMessage(306);
                return;
            }

            //获取默认发票信息
            List<Invoice> defaultInvoices = InvoiceDaoHelper.queryInvoices(4, String.valueOf(MoveFileActivity.loadAccount(this).getId()));

            // The default profile is the first stored invoice whose isSelected() is true, in query
            // order. If profiles exist but none is selected, the user is asked to choose one; if
            // there are none, the user is asked to set one up.
            Invoice defaultInvoice = null;

            if(defaultInvoices.size() > 0){
                for (int i = 0; i < defaultInvoices.size(); i++){
                    if(defaultInvoices.get(i).isSelected()){
                        defaultInvoice = defaultInvoices.get(i);
                        break;
                    }
                }

                //选择的默认发票信息
                if(defaultInvoice != null){
                    // Only the all-orders tab (0) and the unbilled tab (2) build a request. On the
                    // invoiced tab (1) the click ends here with no message.
                    if(currentTab == 0){
                        //选中全部
                        float invoicePrice = 0F;

                        List<MyOrderParams> selectedOrders = new ArrayList<MyOrderParams>();
                        selectedOrders.clear();
                        // Ids are joined with commas in list order, with no leading comma: the
                        // first id is assigned and later ones are appended. Example: selected
                        // orders 101 (price 30.5) and 102 (price 20) give orderIds "101,102" and
                        // invoicePrice 50.5.
                        String orderIds = "";

                        if(pagerAdapter.getAllOrderFragment() != null && pagerAdapter.getAllOrderFragment().getAdapter() != null){

                            for (int i = 0; i < pagerAdapter.getAllOrderFragment().getAdapter().getOrderList().size(); i++){
                                if(pagerAdapter.getAllOrderFragment().getAdapter().getOrderList().get(i).isSelected()){
                                    if(orderIds.equals("")){
                                        orderIds = pagerAdapter.getAllOrderFragment().getAdapter().getOrderList().get(i).getOrderId();
                                    }
                                    else{
                                        orderIds += "," + pagerAdapter.getAllOrderFragment().getAdapter().getOrderList().get(i).getOrderId();
                                    }

                                    // Each selected order's price is parsed with Float.valueOf and
                                    // added to a float total, so the sum carries float precision.
                                    // The same float is shown in the dialog and sent in the
                                    // request.
                                    invoicePrice += Float.valueOf(pagerAdapter.getAllOrderFragment().getAdapter().getOrderList().get(i).getOrderPrice());

                                    selectedOrders.add(pagerAdapter.getAllOrderFragment().getAdapter().getOrderList().get(i));
                                }
                            }
                        }

                        //有选中订单
                        if(selectedOrders.size() > 0){

                            // The all-orders tab can hold orders that already have an invoice. If
                            // any selected order's state equals the localized InvoicedFapiao text,
                            // the whole request is refused with a toast and the user has to
                            // deselect that order. The loop stops at the first match.
                            boolean isInvoiceFlag = false;
                            //过滤一下所有订单是否存在已索取
                            for(int i = 0; i < selectedOrders.size(); i++){

                                if(!selectedOrders.get(i).getOrderState().equals(getString(getStringResId("InvoicedFapiao")))){
                                    continue;
                                }
                                else{
                                    isInvoiceFlag = true;
                                    break;
                                }
                            }

                            //存在已开票
                            if(isInvoiceFlag){
                                Toast.makeText(this, getString(getStringResId("cancel_selected_invoice")), Toast.LENGTH_SHORT).show();
                            }
                            else{
                                //弹出发票信息提示对话框
                                showInvoiceDialog(defaultInvoice, invoicePrice, orderIds);
                            }
                        }
                        else{
                            // With nothing selected, the user is prompted instead of being sent an
                            // empty request.
                            Toast.makeText(this, getString(getStringResId("select_order_info")), Toast.LENGTH_SHORT).show();
                        }

                    }
                    else if(currentTab == 2){
                        //选中未开票
                        float invoicePrice = 0F;

                        // The unbilled tab gathers ids and the total the same way; only the order
                        // of the sum and the join differs, and the result is the same. The
                        // already-invoiced check is skipped on this tab.
                        List<MyOrderParams> selectedOrders = new ArrayList<MyOrderParams>();
                        selectedOrders.clear();
                        String orderIds = "";

                        if(pagerAdapter.getUnbilledFragment() != null && pagerAdapter.getUnbilledFragment().getAdapter() != null){

                            for (int i = 0; i < pagerAdapter.getUnbilledFragment().getAdapter().getOrderList().size(); i++){
                                if(pagerAdapter.getUnbilledFragment().getAdapter().getOrderList().get(i).isSelected()){
                                    invoicePrice += Float.valueOf(pagerAdapter.getUnbilledFragment().getAdapter().getOrderList().get(i).getOrderPrice());

                                    if(orderIds.equals("")){
                                        orderIds = pagerAdapter.getUnbilledFragment().getAdapter().getOrderList().get(i).getOrderId();
                                    }
                                    else{
                                        orderIds += "," + pagerAdapter.getUnbilledFragment().getAdapter().getOrderList().get(i).getOrderId();
                                    }

                                    selectedOrders.add(pagerAdapter.getUnbilledFragment().getAdapter().getOrderList().get(i));
                                }
                            }
                        }

                        //有选中订单
                        if(selectedOrders.size() > 0){

                            //弹出发票信息提示对话框
                            showInvoiceDialog(defaultInvoice, invoicePrice, orderIds);
                        }
                        else{
                            Toast.makeText(this, getString(getStringResId("select_order_info")), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                else{
                    Toast.makeText(this, getString(getStringResId("select_default_invoice_info")), Toast.LENGTH_SHORT).show();
                }
            }
            else{
                Toast.makeText(this, getString(getStringResId("set_default_invoice_info")), Toast.LENGTH_SHORT).show();
            }
        }
    }

    //弹出发票二次确认
    public void showInvoiceDialog(final Invoice invoice, final float amount, final String orderIds){

        //显示发票二次确认提示信息
        int dialogHeight = 0;
        // The profile's type text is compared with the localized zhuanpiao and pupiao strings. The
        // match picks the dialog height, the size of the message box and a minimum total.
        // zhuanpiao uses the taller y180/y125 dimensions, and pupiao uses y160/y105.
        if(invoice.getInvoiceType().equals(getString(getStringResId("zhuanpiao")))){

            dialogHeight = (int) getDimenPixelValue("y180");

            // The params are stored in the shared field before the amount check, so a refused call
            // still leaves them set for the next dialog.
            invoiceLayoutParams = new LinearLayout.LayoutParams(getDimenPixelSize("x240"), getDimenPixelSize("y125"));
            invoiceLayoutParams.topMargin = getDimenPixelSize("y5");
            invoiceLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;

            // Minimum total for a zhuanpiao invoice: 499.99 is refused with a toast and no dialog,
            // while 500 or more goes on.
            if(amount < 500F) {
                Toast.makeText(this, getString(getStringResId("not_make_special_invoices")), Toast.LENGTH_SHORT).show();
                return;
            }
        }
        else if(invoice.getInvoiceType().equals(getString(getStringResId("pupiao")))){

            dialogHeight = (int) getDimenPixelValue("y160");

            invoiceLayoutParams = new LinearLayout.LayoutParams(getDimenPixelSize("x240"), getDimenPixelSize("y105"));
            invoiceLayoutParams.topMargin = getDimenPixelSize("y5");
            invoiceLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;

            // Minimum total for a pupiao invoice: 49.5 is refused and 50 goes on.
            if(amount < 50F) {
                Toast.makeText(this, getString(getStringResId("not_make_normal_invoices")), Toast.LENGTH_SHORT).show();
                return;
            }
        }

        // Any other type text skips both branches: dialogHeight stays 0, no minimum applies, the
        // dialog still opens with the message text left as the layout has it, and a confirm sends
        // no apply type.
        NiceDialog.init()
                .setLayoutId(getLayoutResId("dialog_confirm_invoice_info"))
                .setConvertListener(new ViewConvertListener() {
                    @Override
                    protected void convertView(DialogViewHolder holder, final NiceDialogFragment dialog) {

                        TextView textView = (TextView) holder.getView(getIdResId("invoice_info_message"));
                        if (invoiceLayoutParams != null) {
                            textView.setLayoutParams(invoiceLayoutParams);
                        }
                        // Lets the message scroll inside its sized box when the text is taller
                        // than the box.
                        textView.setMovementMethod(ScrollingMovementMethod.getInstance());

                        //显示详细信息
                        if(invoice.getInvoiceType().equals(getString(getStringResId("zhuanpiao")))){
                            // The zhuanpiao message has eleven lines, adding bank number, opening
                            // line name, phone and address; the pupiao one has seven. The amount
                            // is appended as a Java float, so 500 shows as "500.0" and 50.5 as
                            // "50.5".
                            textView.setText(getString(getStringResId("invoiceType")) + ": " + invoice.getInvoiceType() + "\n" +
                                    getString(getStringResId("company")) + ": " + invoice.getInvoiceTitle() + "\n" +
                                    getString(getStringResId("dutyNo")) + ": " + invoice.getInvoiceTaxNum() + "\n" +
                                    getString(getStringResId("money1")) + ": " + amount + "\n" +
                                    getString(getStringResId("contactPeople")) + ": " + invoice.getLinkMan() + "\n" +
                                    getString(getStringResId("contactPhone")) + ": " + invoice.getPhoneNum() + "\n" +
                                    getString(getStringResId("BankNo")) + ": " + invoice.getBankNo() + "\n" +
                                    getString(getStringResId("OpeningLineName")) + ": " + invoice.getOpeningLineName() + "\n" +
                                    getString(getStringResId("Phone")) + ": " + invoice.getPhone() + "\n" +
                                    getString(getStringResId("Address")) + ": " + invoice.getAddress() + "\n" +
                                    getString(getStringResId("details_address")) + ": " + invoice.getDeliveryAddress());
                        }
                        else if(invoice.getInvoiceType().equals(getString(getStringResId("pupiao")))){
                            textView.setText(getString(getStringResId("invoiceType")) + ": " + invoice.getInvoiceType() + "\n" +
                                    getString(getStringResId("company")) + ": " + invoice.getInvoiceTitle() + "\n" +
                                    getString(getStringResId("dutyNo")) + ": " + invoice.getInvoiceTaxNum() + "\n" +
                                    getString(getStringResId("money1")) + ": " + amount + "\n" +
                                    getString(getStringResId("contactPeople")) + ": " + invoice.getLinkMan() + "\n" +
                                    getString(getStringResId("contactPhone")) + ": " + invoice.getPhoneNum() + "\n" +
                                    getString(getStringResId("details_address")) + ": " + invoice.getDeliveryAddress());
                        }



                        // Confirm builds a new request from the profile captured when the dialog
                        // was opened, not from whatever profile is selected at the time of the
                        // click.
                        holder.setOnClickListener(getIdResId("ok"), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                //申请发票

                                //设置申请发票请求参数（每次新建，不带上次的专票字段）
                                ApplyInvoiceParams applyInvoiceParams = new ApplyInvoiceParams();
                                // The uid is read from the stored account when confirm is clicked,
                                // not when the dialog opened.
                                applyInvoiceParams.setUid(String.valueOf(MoveFileActivity.loadAccount(MyOrderActivity.this).getUid()));
                                // Profile fields are copied into the new request.
                                // Address-phone, bank and type "2" are set only for the special
                                // title, and type "1" only for the normal title.
                                applyInvoiceParams.setAddress(invoice.getDeliveryAddress());
                                if(invoice.getInvoiceType().equals(getString(getStringResId("zhuanpiao")))){
                                    // zhuanpiao requests join the address and phone into one
                                    // comma-separated field, and the opening line name and bank
                                    // number into another. For example, address A and phone P give
                                    // "A,P".
                                    applyInvoiceParams.setAddressPhone(invoice.getAddress() + "," + invoice.getPhone());
                                    applyInvoiceParams.setBankAndNo(invoice.getOpeningLineName() + "," + invoice.getBankNo());
                                    applyInvoiceParams.setApplyType("2");
                                }
                                else if(invoice.getInvoiceType().equals(getString(getStringResId("pupiao")))){
                                    applyInvoiceParams.setApplyType("1");
                                }
                                // The total is sent as String.valueOf(float), so 500 becomes
                                // "500.0", the same text the dialog showed.
                                applyInvoiceParams.setAmount(String.valueOf(amount));
                                applyInvoiceParams.setCity(invoice.getCity());
                                applyInvoiceParams.setProvince(invoice.getProvince());
                                applyInvoiceParams.setCompany(invoice.getInvoiceTitle());
                                applyInvoiceParams.setContact(invoice.getLinkMan());
                                applyInvoiceParams.setDutyNo(invoice.getInvoiceTaxNum());
                                applyInvoiceParams.setMobile(invoice.getPhoneNum());
                                // The comma-joined ids from onClick tie this one request to every
                                // chosen order.
                                applyInvoiceParams.setOrderId(orderIds);

                                //在后台线程中申请发票
                                ThreadPoolUtil.getInstance().execute(applyInvoiceTask(applyInvoiceParams));

                                // The dialog closes as soon as the task is queued. The result
                                // appears later as a toast from applyInvoiceHandler, and on
                                // success the built pages reload.
                                dialog.dismiss();
                            }
                        });

                        // Cancel closes the dialog with no request and leaves the selection as it
                        // was.
                        holder.setOnClickListener(getIdResId("cancel"), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });
                    }
                })
                .setMargin((int) getResources().getDimension(getDimenResId("x20"))).setOutCancel(false)
                .setHeight(dialogHeight)
                .show(getSupportFragmentManager());
    }

    /**
     * Handles the first press of the back key (repeat count 0). If the current tab is in select
     * mode, the selection is cleared and the key is consumed, so the screen stays. Otherwise the
     * main screen opens with a from-flag naming this activity, this one finishes with a slide, and
     * the event still goes on to super.onKeyDown.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if(currentTab == 0){
                //选中全部
                if(pagerAdapter.getAllOrderFragment().getAdapter() != null && pagerAdapter.getAllOrderFragment().getAdapter().isSelectMode()){
                    pagerAdapter.getAllOrderFragment().deselectAll();
                    return true;
                }
                else{
                    navigateWithFromFlag("/hz/activity/RallarexMainActivity", "MyOrderActivity");
                    finish();

                    overridePendingTransition(getAnimResId("in_from_right"), getAnimResId("out_to_left"));
                }

            }
            else if(currentTab == 1){
                //选中已开票
                if(pagerAdapter.getInvoicedFragment().getAdapter() != null && pagerAdapter.getInvoicedFragment().getAdapter().isSelectMode()){
                    pagerAdapter.getInvoicedFragment().deselectAll();
                    return true;
                }
                else{
                    navigateWithFromFlag("/hz/activity/RallarexMainActivity", "MyOrderActivity");
                    finish();

                    overridePendingTransition(getAnimResId("in_from_right"), getAnimResId("out_to_left"));
                }
            }
            else if(currentTab == 2){
                //选中未开票
                if(pagerAdapter.getUnbilledFragment().getAdapter() != null && pagerAdapter.getUnbilledFragment().getAdapter().isSelectMode()){
                    pagerAdapter.getUnbilledFragment().deselectAll();
                    return true;
                }
                else{
                    navigateWithFromFlag("/hz/activity/RallarexMainActivity", "MyOrderActivity");
                    finish();

                    overridePendingTransition(getAnimResId("in_from_right"), getAnimResId("out_to_left"));
                }
            }
        }

        // Reached for every key except a back press that was consumed in select mode.
        return super.onKeyDown(keyCode, event);
    }

    //返回箭头。退出当前页面
    public void onMyOrderBackClickListener(View v){
        //返回
        if(currentTab == 0){
            //选中全部
            if(pagerAdapter.getAllOrderFragment().getAdapter() != null && pagerAdapter.getAllOrderFragment().getAdapter().isSelectMode()){
                // Makes the same choice as the back key: in select mode the arrow only clears the
                // selection, otherwise it leaves for the main screen. There is no event to
                // consume, so nothing is returned.
                pagerAdapter.getAllOrderFragment().deselectAll();
            }
            else{
                navigateWithFromFlag("/hz/activity/RallarexMainActivity", "MyOrderActivity");
                finish();

                overridePendingTransition(getAnimResId("in_from_right"), getAnimResId("out_to_left"));
            }

        }
        else if(currentTab == 1){
            //选中已开票
            if(pagerAdapter.getInvoicedFragment().getAdapter() != null && pagerAdapter.getInvoicedFragment().getAdapter().isSelectMode()){
                pagerAdapter.getInvoicedFragment().deselectAll();
            }
            else{
                navigateWithFromFlag("/hz/activity/RallarexMainActivity", "MyOrderActivity");
                finish();

                overridePendingTransition(getAnimResId("in_from_right"), getAnimResId("out_to_left"));
            }
        }
        else if(currentTab == 2){
            //选中未开票
            if(pagerAdapter.getUnbilledFragment().getAdapter() != null && pagerAdapter.getUnbilledFragment().getAdapter().isSelectMode()){
                pagerAdapter.getUnbilledFragment().deselectAll();
            }
            else{
                navigateWithFromFlag("/hz/activity/RallarexMainActivity", "MyOrderActivity");
                finish();

                overridePendingTransition(getAnimResId("in_from_right"), getAnimResId("out_to_left"));
            }
        }
    }
}
