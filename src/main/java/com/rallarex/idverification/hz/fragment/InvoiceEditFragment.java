/*
 * Builds an editable invoice form as a one-column list of label/value rows and, on submit, checks
 * the entered texts and stores them as a new Invoice for the current account. onCreateView reads
 * the form mode from the "object" argument. initFields then fills the parallel labels and values
 * lists, and setupRecyclerView hands both to InvoiceEditAdapter, whose getTexts later supplies the
 * entered values by row position. submitInvoice reads those positions, so its invoiceType must
 * match the mode the form was built with: mode 1 has eleven rows, any other mode has seven. After
 * a successful insert, control returns to the host through backToManage.
 */
package com.rallarex.idverification.hz.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.rallarex.idverification.hz.activity.InvoiceInfoEditActivity;
import com.rallarex.idverification.hz.adapter.InvoiceEditAdapter;
import com.rallarex.idverification.hz.greendao.entity.Invoice;
import com.rallarex.idverification.hz.greendao.query.AccountDaoHelper;
import com.rallarex.idverification.hz.greendao.query.InvoiceDaoHelper;
import com.rallarex.idverification.hz.utils.PreferenceStore;
import com.rallarex.idverification.hz.utils.ResourceHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Must be hosted by InvoiceInfoEditActivity, because initFields and submitInvoice cast
 * getActivity() to it.
 */
public class InvoiceEditFragment extends Fragment {

    /**
     * Looks up layout, id and string resources by name; onCreateView sets it before initFields,
     * which depends on it.
     */
    private ResourceHelper resourceUtil;
    private RecyclerView recyclerView;
    private InvoiceEditAdapter adapter;
    private GridLayoutManager layoutManager;
    /**
     * Row labels and initial row values; the adapter receives these same lists, so index i of each
     * describes row i.
     */
    private List<String> labels = new ArrayList<>();
    private List<String> values = new ArrayList<>();
    private String account;
    /**
     * Form layout read from the "object" argument: 1 adds the four address, phone and bank rows,
     * and any other value leaves them out.
     */
    private int mode;
    /**
     * Id of the first account returned by AccountDaoHelper; it is written into each inserted
     * invoice and used to query that account's saved invoices.
     */
    private long accountId;

    /**
     * Appends labels in display order. The mode-1 rows sit between the tax number and the contact,
     * which is why submitInvoice's later indices shift by four for type 1. It only appends, so the
     * lists must be empty when it runs; a second call adds a second full set.
     */
    public void initFields(){
        labels.add(getString(resourceUtil.getStringResId("company"))); //公司
        labels.add(getString(resourceUtil.getStringResId("dutyNo"))); //单位税号
        if(mode == 1){
            labels.add(getString(resourceUtil.getStringResId("Address"))); //单位地址
            labels.add(getString(resourceUtil.getStringResId("Phone"))); //电话
            labels.add(getString(resourceUtil.getStringResId("OpeningLineName"))); //开户行名称
            labels.add(getString(resourceUtil.getStringResId("BankNo"))); //开户账号
        }
        labels.add(getString(resourceUtil.getStringResId("contactPeople"))); //联系人
        labels.add(getString(resourceUtil.getStringResId("contactPeople_mobile"))); //联系人手机号
        labels.add(getString(resourceUtil.getStringResId("province"))); //省份
        labels.add(getString(resourceUtil.getStringResId("city"))); //城市
        labels.add(getString(resourceUtil.getStringResId("details_address"))); //详细地址

        // Only the "add" operation pre-fills values, with one empty string per label (7, or 11 in
        // mode 1); for any other flag, values stays empty and the adapter gets no initial texts.
        String operaFlag = ((InvoiceInfoEditActivity)getActivity()).getOperaFlag();
        if("add".equals(operaFlag)){
            values.add("");
            values.add("");
            values.add("");
            values.add("");
            values.add("");
            values.add("");
            values.add("");
            if(mode == 1){
                values.add("");
                values.add("");
                values.add("");
                values.add("");
            }
        }
    }

    /**
     * invoiceType 0 reads seven positions (0-6) and invoiceType 1 reads eleven (0-10), in the
     * order initFields laid out the labels. Nothing is checked or saved unless the adapter has
     * texts and the host's operation flag is "add".
     */
    public void submitInvoice(int invoiceType){
        if(invoiceType == 0){
            if(adapter.getTexts() != null && "add".equals(((InvoiceInfoEditActivity)getActivity()).getOperaFlag())){
                // Each check rejects null or empty text, shows the matching message and returns,
                // so only the first missing field in row order is reported.
                if(adapter.getTexts().get(0) == null || "".equals(adapter.getTexts().get(0))){
                    Toast.makeText(getActivity(), resourceUtil.getStringResId("companyNotNull"), Toast.LENGTH_SHORT).show();
                    return;
                }
                if(adapter.getTexts().get(1) == null || "".equals(adapter.getTexts().get(1))){
                    Toast.makeText(getActivity(), resourceUtil.getStringResId("dutyNoNotNull"), Toast.LENGTH_SHORT).show();
                    return;
                }
                if(adapter.getTexts().get(2) == null || "".equals(adapter.getTexts().get(2))){
                    Toast.makeText(getActivity(), resourceUtil.getStringResId("contactPeoplenotNull"), Toast.LENGTH_SHORT).show();
                    return;
                }

                if(adapter.getTexts().get(3) == null || "".equals(adapter.getTexts().get(3))){
                    Toast.makeText(getActivity(), resourceUtil.getStringResId("contactPeople_mobileNotNull"), Toast.LENGTH_SHORT).show();
                    return;
                }

                if(adapter.getTexts().get(4) == null || "".equals(adapter.getTexts().get(4))){
                    Toast.makeText(getActivity(), resourceUtil.getStringResId("provinceNotNull"), Toast.LENGTH_SHORT).show();
                    return;
                }

                if(adapter.getTexts().get(5) == null || "".equals(adapter.getTexts().get(5))){
                    Toast.makeText(getActivity(), resourceUtil.getStringResId("cityNotNull"), Toast.LENGTH_SHORT).show();
                    return;
                }

                if(adapter.getTexts().get(6) == null || "".equals(adapter.getTexts().get(6))){
                    Toast.makeText(getActivity(), resourceUtil.getStringResId("details_addressNotNull"), Toast.LENGTH_SHORT).show();
                    return;
                }

                // insert
                List<Invoice> savedInvoices = InvoiceDaoHelper.queryInvoices(3, String.valueOf(accountId));
                boolean hasDefault = false;
                for(int i = 0; i < savedInvoices.size(); i++){
                    if(savedInvoices.get(i).isSelected() == true){
                        hasDefault = true;
                        break;
                    }
                }

                Invoice invoice = new Invoice();
                invoice.setInvoiceTitle(adapter.getTexts().get(0));
                invoice.setInvoiceTaxNum(adapter.getTexts().get(1));
                invoice.setLinkMan(adapter.getTexts().get(2));
                invoice.setPhoneNum(adapter.getTexts().get(3));
                invoice.setProvince(adapter.getTexts().get(4));
                invoice.setCity(adapter.getTexts().get(5));
                invoice.setDeliveryAddress(adapter.getTexts().get(6));
                invoice.setAccountId(accountId);
                invoice.setInvoiceType(getString(resourceUtil.getStringResId("pupiao"))); //普票
                if(hasDefault == true){
                    invoice.setSelected(false);
                }else{
                    invoice.setSelected(true);
                }
                // backToManage runs only after the insert, so the host leaves this form with the
                // record already stored.
                InvoiceDaoHelper.insertInvoice(invoice);

                InvoiceInfoEditActivity activity = (InvoiceInfoEditActivity)getActivity();
                activity.backToManage();
            }
        }else if(invoiceType == 1){
            if(adapter.getTexts() != null && "add".equals(((InvoiceInfoEditActivity)getActivity()).getOperaFlag())){
                if(adapter.getTexts().get(0) == null || "".equals(adapter.getTexts().get(0))){
                    Toast.makeText(getActivity(), resourceUtil.getStringResId("companyNotNull"), Toast.LENGTH_SHORT).show();
                    return;
                }
                if(adapter.getTexts().get(1) == null || "".equals(adapter.getTexts().get(1))){
                    Toast.makeText(getActivity(), resourceUtil.getStringResId("dutyNoNotNull"), Toast.LENGTH_SHORT).show();
                    return;
                }
                // Address and phone (positions 2 and 3) share one message, as do bank name and
                // bank number (4 and 5); either member of a pair being empty fails the check.
                if(adapter.getTexts().get(2) == null || "".equals(adapter.getTexts().get(2))
                        || adapter.getTexts().get(3) == null || "".equals(adapter.getTexts().get(3))){
                    Toast.makeText(getActivity(), resourceUtil.getStringResId("addressPhoneNotNull"), Toast.LENGTH_SHORT).show();
                    return;
                }
                if(adapter.getTexts().get(4) == null || "".equals(adapter.getTexts().get(4))
                        || adapter.getTexts().get(5) == null || "".equals(adapter.getTexts().get(5))){
                    Toast.makeText(getActivity(), resourceUtil.getStringResId("bankAndNoNotNull"), Toast.LENGTH_SHORT).show();
                    return;
                }
                if(adapter.getTexts().get(6) == null || "".equals(adapter.getTexts().get(6))){
                    Toast.makeText(getActivity(), resourceUtil.getStringResId("contactPeoplenotNull"), Toast.LENGTH_SHORT).show();
                    return;
                }
                if(adapter.getTexts().get(7) == null || "".equals(adapter.getTexts().get(7))){
                    Toast.makeText(getActivity(), resourceUtil.getStringResId("contactPeople_mobileNotNull"), Toast.LENGTH_SHORT).show();
                    return;
                }
                if(adapter.getTexts().get(8) == null || "".equals(adapter.getTexts().get(8))){
                    Toast.makeText(getActivity(), resourceUtil.getStringResId("provinceNotNull"), Toast.LENGTH_SHORT).show();
                    return;
                }
                if(adapter.getTexts().get(9) == null || "".equals(adapter.getTexts().get(9))){
                    Toast.makeText(getActivity(), resourceUtil.getStringResId("cityNotNull"), Toast.LENGTH_SHORT).show();
                    return;
                }
                if(adapter.getTexts().get(10) == null || "".equals(adapter.getTexts().get(10))){
                    Toast.makeText(getActivity(), resourceUtil.getStringResId("details_addressNotNull"), Toast.LENGTH_SHORT).show();
                    return;
                }

                // insert
                List<Invoice> savedInvoices = InvoiceDaoHelper.queryInvoices(3, String.valueOf(accountId));
                boolean hasDefault = false;
                for(int i = 0; i < savedInvoices.size(); i++){
                    if(savedInvoices.get(i).isSelected() == true){
                        hasDefault = true;
                        break;
                    }
                }

                Invoice invoice = new Invoice();
                invoice.setInvoiceTitle(adapter.getTexts().get(0));
                invoice.setInvoiceTaxNum(adapter.getTexts().get(1));
                // Positions 2-5 hold the extra mode-1 rows, so contact, mobile, province, city and
                // address move to 6-10 compared with type 0.
                invoice.setAddress(adapter.getTexts().get(2));
                invoice.setPhone(adapter.getTexts().get(3));
                invoice.setOpeningLineName(adapter.getTexts().get(4));
                invoice.setBankNo(adapter.getTexts().get(5));
                invoice.setLinkMan(adapter.getTexts().get(6));
                invoice.setPhoneNum(adapter.getTexts().get(7));
                invoice.setProvince(adapter.getTexts().get(8));
                invoice.setCity(adapter.getTexts().get(9));
                invoice.setDeliveryAddress(adapter.getTexts().get(10));
                invoice.setAccountId(accountId);
                invoice.setInvoiceType(getString(resourceUtil.getStringResId("zhuanpiao")));
                if(hasDefault == true){
                    invoice.setSelected(false);
                }else{
                    invoice.setSelected(true);
                }
                InvoiceDaoHelper.insertInvoice(invoice);

                InvoiceInfoEditActivity activity = (InvoiceInfoEditActivity)getActivity();
                activity.backToManage();
            }
        }
    }

    /**
     * A one-column vertical GridLayoutManager gives a plain list; this must run after initFields
     * so the adapter receives the filled lists.
     */
    public void setupRecyclerView() {
        adapter = new InvoiceEditAdapter(getActivity(), labels, values);
        layoutManager = new GridLayoutManager(getActivity(), 1, GridLayoutManager.VERTICAL, false);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(layoutManager);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Order matters here: resourceUtil, accountId and mode must be set before initFields, and
        // recyclerView before setupRecyclerView.
        View view = inflater.inflate(ResourceHelper.getInstance(getActivity()).getLayoutResId("invoice_fragment_layout"), container,false);
        resourceUtil = ResourceHelper.getInstance(getActivity());
        recyclerView = (RecyclerView) view.findViewById(resourceUtil.getIdResId("recyclerView_invoice_edit"));
        account = PreferenceStore.getString(getActivity(), "account", "");
        // Takes the first row from queryAccounts; an empty result makes get(0) throw.
        accountId = AccountDaoHelper.queryAccounts(1, new String[]{}).get(0).getId();
        // getInt returns 0 when the "object" key is absent, which selects the seven-row form.
        mode = getArguments().getInt("object");
        initFields();
        setupRecyclerView();
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
