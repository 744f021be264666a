/*
 * Edits an existing invoice or adds a new one, depending on the "sqlOperaFlag" intent extra. In
 * "edit" mode, loadEditData loads one of the current account's invoices and shows parallel label
 * and value lists in a RecyclerView. The save action then validates and writes them back through
 * saveInvoice. In "add" mode the TabLayout and ViewPager show InvoiceTypePagerAdapter's fragments,
 * and saving is passed to the fragment for the last selected tab. Save and instructions are
 * reached from a top-right NiceDialog, and every exit goes to InvoiceInfoManageActivity by route
 * path.
 */
package com.rallarex.idverification.hz.activity;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.rallarex.idverification.hz.adapter.InvoiceEditAdapter;
import com.rallarex.idverification.hz.adapter.InvoiceTypePagerAdapter;
import com.rallarex.idverification.hz.greendao.entity.Invoice;
import com.rallarex.idverification.hz.greendao.query.AccountDaoHelper;
import com.rallarex.idverification.hz.greendao.query.InvoiceDaoHelper;
import com.rallarex.idverification.hz.view.nicedialog.ViewConvertListener;
import com.rallarex.idverification.hz.view.nicedialog.NiceDialog;
import com.rallarex.idverification.hz.view.nicedialog.NiceDialogFragment;
import com.rallarex.idverification.hz.view.nicedialog.DialogViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * Reached through this route path. Callers supply "sqlOperaFlag", and in edit mode also
 * "position".
 */
@Route(path = "/hz/activity/InvoiceInfoEditActivity")
public class InvoiceInfoEditActivity extends BaseActivity {

    private RecyclerView recyclerView;
    private GridLayoutManager layoutManager;
    /**
     * labels and values are parallel, with index i of each naming and holding the same field.
     * loadEditData appends to both without clearing them.
     */
    private List<String> labels = new ArrayList<String>();
    private List<String> values = new ArrayList<String>();
    private InvoiceEditAdapter listAdapter;
    /**
     * Id of the first account returned by AccountDaoHelper; used to query that account's invoices.
     */
    private long accountId;
    private Invoice invoice;
    private String operaFlag;

    private TabLayout tabLayout;
    private ViewPager viewPager;
    private InvoiceTypePagerAdapter invoicePagerAdapter;

    /**
     * Starts at 0, so the first tab's fragment is used if no tab selection has been reported yet.
     */
    private int tabPosition;

    @Override
    public void initViews() {
        super.initViews();
        setNavBarColor(getColorResId("black"));
        operaFlag = getIntent().getStringExtra("sqlOperaFlag");
        tabLayout = (TabLayout) findViewById(getIdResId("tabLayout_id_invoice"));
        viewPager = (ViewPager) findViewById(getIdResId("pager_invoice"));
        recyclerView = (RecyclerView) findViewById(getIdResId("recyclerView_invoice_edit1"));
        // The constant comes first in equals, so a missing (null) extra matches neither mode and
        // no content is set up.
        if ("edit".equals(operaFlag)) {
            viewPager.setVisibility(View.GONE);
            tabLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            loadEditData();
        } else if ("add".equals(operaFlag)) {
            recyclerView.setVisibility(View.GONE);
            setupAddTabs();
        }
    }

    @Override
    protected int getLayoutId() {
        return getLayoutResId("activity_invoice_edit");
    }

    /**
     * 这里的保存是编辑的保存
     */
    public void saveInvoice(int invoiceType) {
        // The type picks the field layout: 0 expects 7 texts and 1 expects 11, both in
        // loadEditData's label order. Fields are checked in order and only the first empty one is
        // reported. For example, an empty index 1 shows "dutyNoNotNull" and saves nothing. Only
        // when every field is filled does it copy them into invoice, update it and leave.
        if (invoiceType == 0) {
            // No texts from the adapter means nothing to save; it returns without any message.
            if (listAdapter.getTexts() == null) {
                return;
            } else if (listAdapter.getTexts().get(0) == null || "".equals(listAdapter.getTexts().get(0))) {
                Toast.makeText(getApplicationContext(), getStringResId("companyNotNull"), Toast.LENGTH_SHORT).show();
            } else if (listAdapter.getTexts().get(1) == null || "".equals(listAdapter.getTexts().get(1))) {
                Toast.makeText(getApplicationContext(), getStringResId("dutyNoNotNull"), Toast.LENGTH_SHORT).show();
            } else if (listAdapter.getTexts().get(2) == null || "".equals(listAdapter.getTexts().get(2))) {
                Toast.makeText(getApplicationContext(), getStringResId("contactPeoplenotNull"), Toast.LENGTH_SHORT).show();
            } else if (listAdapter.getTexts().get(3) == null || "".equals(listAdapter.getTexts().get(3))) {
                Toast.makeText(getApplicationContext(), getStringResId("contactPeople_mobileNotNull"), Toast.LENGTH_SHORT).show();
            } else if (listAdapter.getTexts().get(4) == null || "".equals(listAdapter.getTexts().get(4))) {
                Toast.makeText(getApplicationContext(), getStringResId("provinceNotNull"), Toast.LENGTH_SHORT).show();
            } else if (listAdapter.getTexts().get(5) == null || "".equals(listAdapter.getTexts().get(5))) {
                Toast.makeText(getApplicationContext(), getStringResId("cityNotNull"), Toast.LENGTH_SHORT).show();
            } else if (listAdapter.getTexts().get(6) == null || "".equals(listAdapter.getTexts().get(6))) {
                Toast.makeText(getApplicationContext(), getStringResId("details_addressNotNull"), Toast.LENGTH_SHORT).show();
            } else {
                // The index-to-setter mapping must stay the same as the order in which
                // loadEditData added values, or fields land in the wrong columns.
                invoice.setInvoiceTitle(listAdapter.getTexts().get(0));
                invoice.setInvoiceTaxNum(listAdapter.getTexts().get(1));
                invoice.setLinkMan(listAdapter.getTexts().get(2));
                invoice.setPhoneNum(listAdapter.getTexts().get(3));
                invoice.setProvince(listAdapter.getTexts().get(4));
                invoice.setCity(listAdapter.getTexts().get(5));
                invoice.setDeliveryAddress(listAdapter.getTexts().get(6));
                InvoiceDaoHelper.updateInvoice(invoice);
                backToManage();
            }
        } else if (invoiceType == 1) {
            if (listAdapter.getTexts() == null) {
                return;
            } else if (listAdapter.getTexts().get(0) == null || "".equals(listAdapter.getTexts().get(0))) {
                Toast.makeText(getApplicationContext(), getStringResId("companyNotNull"), Toast.LENGTH_SHORT).show();
            } else if (listAdapter.getTexts().get(1) == null || "".equals(listAdapter.getTexts().get(1))) {
                Toast.makeText(getApplicationContext(), getStringResId("dutyNoNotNull"), Toast.LENGTH_SHORT).show();
            } else if (listAdapter.getTexts().get(2) == null || "".equals(listAdapter.getTexts().get(2)) || listAdapter.getTexts().get(3) == null || "".equals(listAdapter.getTexts().get(3))) {
                Toast.makeText(getApplicationContext(), getStringResId("addressPhoneNotNull"), Toast.LENGTH_SHORT).show();
            } else if (listAdapter.getTexts().get(4) == null || "".equals(listAdapter.getTexts().get(4)) || listAdapter.getTexts().get(5) == null || "".equals(listAdapter.getTexts().get(5))) {
                Toast.makeText(getApplicationContext(), getStringResId("bankAndNoNotNull"), Toast.LENGTH_SHORT).show();
            } else if (listAdapter.getTexts().get(6) == null || "".equals(listAdapter.getTexts().get(6))) {
                Toast.makeText(getApplicationContext(), getStringResId("contactPeoplenotNull"), Toast.LENGTH_SHORT).show();
            } else if (listAdapter.getTexts().get(7) == null || "".equals(listAdapter.getTexts().get(7))) {
                Toast.makeText(getApplicationContext(), getStringResId("contactPeople_mobileNotNull"), Toast.LENGTH_SHORT).show();
            } else if (listAdapter.getTexts().get(8) == null || "".equals(listAdapter.getTexts().get(8))) {
                Toast.makeText(getApplicationContext(), getStringResId("provinceNotNull"), Toast.LENGTH_SHORT).show();
            } else if (listAdapter.getTexts().get(9) == null || "".equals(listAdapter.getTexts().get(9))) {
                Toast.makeText(getApplicationContext(), getStringResId("cityNotNull"), Toast.LENGTH_SHORT).show();
            } else if (listAdapter.getTexts().get(10) == null || "".equals(listAdapter.getTexts().get(10))) {
                Toast.makeText(getApplicationContext(), getStringResId("details_addressNotNull"), Toast.LENGTH_SHORT).show();
            } else {

                // Indexes 2–5 here hold the four extra fields that loadEditData inserts only for
                // the "zhuanpiao" type, which moves contact and address fields to 6–10.
                invoice.setInvoiceTitle(listAdapter.getTexts().get(0));
                invoice.setInvoiceTaxNum(listAdapter.getTexts().get(1));
                invoice.setAddress(listAdapter.getTexts().get(2));
                invoice.setPhone(listAdapter.getTexts().get(3));
                invoice.setOpeningLineName(listAdapter.getTexts().get(4));
                invoice.setBankNo(listAdapter.getTexts().get(5));
                invoice.setLinkMan(listAdapter.getTexts().get(6));
                invoice.setPhoneNum(listAdapter.getTexts().get(7));
                invoice.setProvince(listAdapter.getTexts().get(8));
                invoice.setCity(listAdapter.getTexts().get(9));
                invoice.setDeliveryAddress(listAdapter.getTexts().get(10));
                InvoiceDaoHelper.updateInvoice(invoice);
                backToManage();
            }
        }

    }

    /**
     * Read-only access to the mode flag taken from the intent.
     */
    public String getOperaFlag() {
        return operaFlag;
    }

    /**
     * 编辑的时候加载的值，是对已知数据进行了解析和保存。
     */

    public void loadEditData() {
        // Uses the first account from the query; if there is none, get(0) throws. The "position"
        // extra, 0 by default, must be within the invoice list for that account, otherwise get
        // throws.
        accountId = AccountDaoHelper.queryAccounts(1, new String[]{}).get(0).getId();
        int position = getIntent().getIntExtra("position", 0);
        invoice = InvoiceDaoHelper.queryInvoices(3, String.valueOf(accountId)).get(position);
/**名字和索引*/
        labels.add(getString(getStringResId("company")));
        labels.add(getString(getStringResId("dutyNo")));

        // The label count depends on the type: 11 rows when the type equals the "zhuanpiao"
        // string, 7 otherwise. saveInvoice checks exactly these counts.
        if (invoice.getInvoiceType().equals(getString(getStringResId("zhuanpiao")))) {
            labels.add(getString(getStringResId("Address")));
            labels.add(getString(getStringResId("Phone")));
            labels.add(getString(getStringResId("OpeningLineName")));
            labels.add(getString(getStringResId("BankNo")));
        }
        labels.add(getString(getStringResId("contactPeople")));
        labels.add(getString(getStringResId("contactPeople_mobile")));
        labels.add(getString(getStringResId("province")));
        labels.add(getString(getStringResId("city")));
        labels.add(getString(getStringResId("details_address")));

//获取值,如果是普票就把数据解析保存在list里，如果是专用的，就增加4条记录
        if (invoice != null) {
            values.add(invoice.getInvoiceTitle());
            values.add(invoice.getInvoiceTaxNum());
            if (invoice.getInvoiceType().equals(getString(getStringResId("zhuanpiao")))) {
                values.add(invoice.getAddress());
                values.add(invoice.getPhone());
                values.add(invoice.getOpeningLineName());
                values.add(invoice.getBankNo());
            }

            values.add(invoice.getLinkMan());
            values.add(invoice.getPhoneNum());
            values.add(invoice.getProvince());
            values.add(invoice.getCity());
            values.add(invoice.getDeliveryAddress());
        }
//初始化适配器，布局管理器
        listAdapter = new InvoiceEditAdapter(this, labels, values);
        // One span, vertical: a plain single-column list.
        layoutManager = new GridLayoutManager(this, 1, GridLayoutManager.VERTICAL, false);
        recyclerView.setAdapter(listAdapter);
        recyclerView.setLayoutManager(layoutManager);
    }

    /**
     * The listener only records the selected tab index; showEditDialog's save button reads it to
     * pick fragment 0 or 1.
     */
    public void setupAddTabs() {
        invoicePagerAdapter = new InvoiceTypePagerAdapter(getSupportFragmentManager(), this);
        viewPager.setAdapter(invoicePagerAdapter);
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                tabPosition = tab.getPosition();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    /**
     * 实例化使用方式的dialog
     */
    public void showInstructionsDialog() {
        // Static instructions layout. convertView binds nothing, and the dialog sits at the bottom
        // with a margin from the "x20" dimension.
        NiceDialog.init()
                .setLayoutId(getLayoutResId("dialog_instructions"))
                .setConvertListener(new ViewConvertListener() {
                    @Override
                    protected void convertView(DialogViewHolder viewHolder, NiceDialogFragment dialog) {
                    }
                })
                .setMargin((int) getResources().getDimension(getDimenResId("x20")))
                .setGravity(Gravity.BOTTOM)
                .show(getSupportFragmentManager());
    }

    /**
     * 实例化进行设置的dialog
     */
    public void showEditDialog() {
        // Small menu pinned to the top-right by the x/y offsets, with dimAmount 0 so the screen
        // behind is not darkened.
        NiceDialog.init()
                .setLayoutId(getLayoutResId("dialog_invoice_edit_set"))
                .setConvertListener(new ViewConvertListener() {
                    @Override
                    protected void convertView(DialogViewHolder viewHolder, final NiceDialogFragment dialog) {
                        viewHolder.setOnClickListener(getIdResId("linear_invoice_edit_save"), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // In add mode the tab index picks the fragment and the type passed
                                // to submitInvoice. In edit mode the invoice's type string picks 0
                                // for "pupiao" or 1 for "zhuanpiao"; any other type saves nothing.
                                if ("add".equals(operaFlag)) {//添加
                                    if (tabPosition == 0) {
                                        invoicePagerAdapter.getFirstFragment().submitInvoice(0);
                                    } else if (tabPosition == 1) {
                                        invoicePagerAdapter.getSecondFragment().submitInvoice(1);
                                    }
                                } else if ("edit".equals(operaFlag)) {//编辑
                                    if (invoice.getInvoiceType().equals(getString(getStringResId("pupiao")))) {
                                        saveInvoice(0);
                                    } else if (invoice.getInvoiceType().equals(getString(getStringResId("zhuanpiao")))) {
                                        saveInvoice(1);
                                    }
                                }
                                // The menu closes whether or not saving got past validation; after
                                // a validation toast the user has to reopen it to try again.
                                dialog.dismiss();
                            }
                        });
                        viewHolder.setOnClickListener(getIdResId("linear_invoice_edit_instruction"), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Opens the instructions before closing this menu, since both
                                // dialogs use the same fragment manager.
                                showInstructionsDialog();
                                dialog.dismiss();
                            }
                        });
                    }
                })
                .setWidth((int) getDimenFloat("x110"))
                .setHeight((int) getDimenFloat("y80"))
                .setGravity(Gravity.RIGHT | Gravity.TOP)
                .setOffsetX((int) getDimenFloat("x15"))
                .setOffsetY((int) getDimenFloat("y48"))
                .setDimAmount(0.0F)
                .show(getSupportFragmentManager());
    }

    /**
     * 保存之后回退
     */
    public void backToManage() {
        // Shared exit: open the manage screen, finish this one so it leaves the back stack, then
        // run the slide animation.
        navigateTo("/hz/activity/InvoiceInfoManageActivity");
        finish();
        overridePendingTransition(getAnimResId("in_from_right"), getAnimResId("out_to_left"));
    }

    /**
     * Public with a single View parameter, the signature an android:onClick handler needs; it does
     * the same as backToManage.
     */
    public void onInvoiceEditBackClickListener(View view) {
        navigateTo("/hz/activity/InvoiceInfoManageActivity");
        finish();
        overridePendingTransition(getAnimResId("in_from_right"), getAnimResId("out_to_left"));
    }

    /**
     * Same View-parameter signature; opens the save/instructions menu.
     */
    public void onInvoiceEditSetClickListener(View view) {
        showEditDialog();
    }

    /**
     * 手机返回键事件跳转到相应界面
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back press (repeat count 0) goes to the manage screen. Key-repeat events
        // skip the navigation, and every event still goes on to super.onKeyDown.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {

            navigateTo("/hz/activity/InvoiceInfoManageActivity");
            finish();
            overridePendingTransition(getAnimResId("in_from_right"), getAnimResId("out_to_left"));
        }
        return super.onKeyDown(keyCode, event);
    }
}
