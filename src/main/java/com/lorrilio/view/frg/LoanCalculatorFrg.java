/*
 * Runs a home loan calculator screen. Price times area gives a total, and the selected
 * server-supplied discounts reduce it to a transaction price. A mortgage key then splits that
 * price into a first payment and a loan counted in units of 10,000, and the loan goes to the bank
 * field, the gjj field, or is split between both. Text watchers on the four input fields recompute
 * the dependent fields on each edit, and they detach themselves around their own setText calls so
 * those writes do not re-enter them. Option rows open chooser or rate screens under one request
 * code, and onActivityResult routes each reply by the last clicked view, while term choices look
 * up a base rate from the cached system dictionary. The calculate button validates the fields for
 * the chosen loan type and starts a CalculatorTask, whose callback labels the result and opens
 * CalculatorResultFrg.
 */
package com.lorrilio.view.frg;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorrilio.asyncTask.CalculatorTask;
import com.lorrilio.asyncTask.NetDataTask;
import com.lorrilio.backgroudTask.UpdateSysDict;
import com.lorrilio.bean.CalculatorInfo;
import com.lorrilio.bean.ConditionsResult;
import com.lorrilio.bean.ProDiscountResult;
import com.lorrilio.bean.ProDiscountResult.ProDiscount;
import com.lorrilio.bean.SYSDictResult;
import com.lorrilio.httpapi.NetBuilder;
import com.lorrilio.httpapi.NetConst;
import com.lorrilio.httpapi.NetData;
import com.lorrilio.httpexception.ExceptionHandler;
import com.lorrilio.imp.CalculatorCallBack;
import com.lorrilio.imp.Command;
import com.lorrilio.imp.UpdateSysCallBack;
import com.lorrilio.view.App;
import com.lorrilio.view.R;
import com.lorrilio.view.act.CalculatorAct;
import com.lorrilio.view.act.ChooseConditionsAct;
import com.lorrilio.view.act.FragmentSingleAct;
import com.lorrilio.view.base.BaseFrg;
import com.lorrilio.view.utils.OtherUtils;
import com.lorrilio.view.widget.KeyboardListenRelativeLayout;
import com.lorrilio.view.widget.MyScrollView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;

/**
 * 类描述：贷款计算器
 */

public class LoanCalculatorFrg extends BaseFrg implements MyScrollView.ScrollViewListener, KeyboardListenRelativeLayout.IOnKeyboardStateChangedListener, UpdateSysCallBack, CalculatorCallBack {

    /**
     * Root layout that reports soft keyboard show and hide; onScrollChanged reads its state and
     * onKeyboardStateChanged receives its changes.
     */
    private KeyboardListenRelativeLayout keyboardRelativeLayout;

    /**
     * Scroll container; its scroll callback closes the keyboard while the keyboard is shown.
     */
    private MyScrollView scroll_sv;

    private EditText price_tv;//价格
    private EditText area_tv;//面积
    private TextView total_price_tv;//总价
    private View discount_layout;
    private TextView discount_tv;//折扣
    private LinearLayout discount_content_layout;
    private TextView transcation_price_tv;//交易总价
    private View mortgage_layout;
    /**
     * Shows the chosen mortgage label; its tag holds the matching key from pay_integer, which
     * resetViewData and refreshMortgate divide by 10 to get the share used in the split.
     */
    private TextView mortgage_tv;// 按揭成
    private TextView first_pay_tv;//首付
    private View pay_type_layout;
    private TextView pay_type_tv;//贷款方式
    private View bank_layout;
    /**
     * Loan amount in units of 10,000, either typed or filled in by the split; bankWatcher
     * reformats it and balances it against gjj_tv.
     */
    private EditText bank_tv;//商业贷款
    private View bank_year_layout;
    /**
     * Shows the chosen term label; its tag holds the key from payYearKey, and that key is
     * multiplied by 12 for the month count sent to CalculatorTask.
     */
    private TextView bank_year_tv;//商业贷款年限
    private View bank_rate_layout;
    /**
     * Shows the rate with a percent sign, or with a base-rate prefix; the tag keeps the bare rate
     * string, which the calculation and the rate editor read.
     */
    private TextView bank_rate_tv;//商业贷款利率
    private View gjj_layout;
    /**
     * Loan amount in units of 10,000 for the gjj side; gjjWatcher reformats it and balances it
     * against bank_tv.
     */
    private EditText gjj_tv;//公积金贷款
    private View gjj_year_layout;
    private TextView gjj_year_tv;//公积金贷款年限
    private View gjj_rate_layout;
    private TextView gjj_rate_tv;//公积金贷款利率

    private Button calculator_btn;

    @Override
    protected int contentView() {
        return R.layout.frg_loan_calculator;
    }

    @Override
    protected boolean titleBarVisible() {
        return true;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        // ADJUST_PAN makes the window pan instead of resizing when the keyboard opens, so the
        // layout keeps its size under the keyboard.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        initTitleBar(true, R.string.loan_calculator);
        keyboardRelativeLayout = (KeyboardListenRelativeLayout) this.findViewById(R.id.keyboardRelativeLayout);
        // Registering the fragment lets keyboard show and hide events reach
        // onKeyboardStateChanged.
        keyboardRelativeLayout.setOnKeyboardStateChangedListener(this);
        scroll_sv = (MyScrollView) findViewById(R.id.scroll_sv);
        scroll_sv.setScrollViewListener(this);
        price_tv = (EditText) findViewById(R.id.price_tv);
        area_tv = (EditText) findViewById(R.id.area_tv);
        total_price_tv = (TextView) findViewById(R.id.total_price_tv);
        discount_layout = findViewById(R.id.discount_layout);
        discount_tv = (TextView) findViewById(R.id.discount_tv);
        discount_content_layout = (LinearLayout) findViewById(R.id.discount_content_layout);
        transcation_price_tv = (TextView) findViewById(R.id.transcation_price_tv);
        mortgage_layout = findViewById(R.id.mortgage_layout);
        // Option rows send clicks to this fragment's onClick; the screen each one opens returns
        // its choice through onActivityResult.
        mortgage_layout.setOnClickListener(this);
        mortgage_tv = (TextView) findViewById(R.id.mortgage_tv);
        first_pay_tv = (TextView) findViewById(R.id.first_pay_tv);
        pay_type_layout = findViewById(R.id.pay_type_layout);
        pay_type_layout.setOnClickListener(this);
        pay_type_tv = (TextView) findViewById(R.id.pay_type_tv);
        bank_layout = findViewById(R.id.bank_layout);
        bank_tv = (EditText) findViewById(R.id.bank_tv);
        bank_year_layout = findViewById(R.id.bank_year_layout);
        bank_year_layout.setOnClickListener(this);
        bank_year_tv = (TextView) findViewById(R.id.bank_year_tv);
        bank_rate_layout = findViewById(R.id.bank_rate_layout);
        bank_rate_layout.setOnClickListener(this);
        bank_rate_tv = (TextView) findViewById(R.id.bank_rate_tv);
        gjj_layout = findViewById(R.id.gjj_layout);
        gjj_tv = (EditText) findViewById(R.id.gjj_tv);
        gjj_year_layout = findViewById(R.id.gjj_year_layout);
        gjj_year_layout.setOnClickListener(this);
        gjj_year_tv = (TextView) findViewById(R.id.gjj_year_tv);
        gjj_rate_layout = findViewById(R.id.gjj_rate_layout);
        gjj_rate_layout.setOnClickListener(this);
        gjj_rate_tv = (TextView) findViewById(R.id.gjj_rate_tv);
        calculator_btn = (Button) findViewById(R.id.calculator_btn);
        calculator_btn.setOnClickListener(this);

        // Term keys and display values are parallel arrays. A display value's index selects its
        // key, and the same index drives the rate lookup in getBankRateStr and getGjjRateStr.
        payYearKey = OtherUtils.strblockToList(mContext.getResources().getStringArray(R.array.pay_year_list_key));
        payYearValue = OtherUtils.strblockToList(mContext.getResources().getStringArray(R.array.pay_year_list_value));
        // Mortgage display labels and their keys, passed together to the chooser as values and
        // keys.
        pay_percent = OtherUtils.strblockToList(getResources().getStringArray(R.array.pay_percent));
        pay_integer = OtherUtils.strblockToList(getResources().getStringArray(R.array.pay_integer));

        // Starts in commercial mode with the bank row shown; every later branch compares this
        // label text against PAY_TYPE.
        pay_type_tv.setText(PAY_TYPE[0]);
        bank_layout.setVisibility(View.VISIBLE);
        // Attaches the four text watchers; the discount request then runs in the background and
        // only fills the discount rows.
        combainPriceAreaAndTotalPrice();
        requestData();
    }

    /**
     * Fetches the discount rules for the current project code; the result arrives in the Command
     * passed to NetDataTask.
     */
    private void requestData() {
        HashMap<String, String> update = new HashMap<String, String>();
        String pro_code = App.getInstance().getProCode();
        update.put("pro_code", pro_code);
        new NetDataTask(mContext, NetBuilder.getInstance().getNetData(NetConst.URL_TARGET.PRO_DISCOUNT, update), new Command() {
            @Override
            public void requestCallback(NetData netData, Exception e) {
                // Transport errors and server-flagged failures only produce a toast; discounts
                // stays null, so resetViewData then applies no discount.
                if (e != null) {
                    ExceptionHandler.toastException(mContext, e);
                } else {
                    if (netData.headInfo.isFailed()) {
                        ExceptionHandler.toastException(mContext, netData.headInfo.msg);
                    } else {
                        ProDiscountResult result = (ProDiscountResult) netData.getExtraObject();
                        // A missing or empty list leaves the discount section untouched.
                        if (result != null && !OtherUtils.isListEmpty(result.info)) {
                            discounts = result.info;
                            refreshDiscountView();
                        }
                    }
                }
            }
        }).execute();
    }

    /**
     * Discount rules in server order. Each rule's isSelect flag is toggled in place by its row and
     * read by resetViewData.
     */
    private ArrayList<ProDiscount> discounts;

    /**
     * 刷新折扣
     */
    protected void refreshDiscountView() {
        // Builds one row per rule, showing its name and its current selection; each row's tag is
        // its list index.
        int count = OtherUtils.listSize(discounts);
        discount_layout.setVisibility(View.VISIBLE);
        for (int i = 0; i < count; i++) {
            final ProDiscount discount = discounts.get(i);
            View v = View.inflate(mContext, R.layout.item_discount, null);
            TextView name_tv = (TextView) v.findViewById(R.id.name_tv);
            TextView select_tv = (TextView) v.findViewById(R.id.select_tv);
            name_tv.setText(discount.name);
            select_tv.setSelected(discount.isSelect);
            // The index travels with the view so the click handler can pass it on; the rule object
            // itself is captured as a final local.
            v.setTag(i);
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = (Integer) v.getTag();
                    refreshDiscount(v, position, discount);
                }
            });
            // Rows are appended to whatever the container already holds.
            discount_content_layout.addView(v);
        }
    }

    /**
     * 选中或取消折扣
     */
    protected void refreshDiscount(View v, int position, ProDiscount discount) {
        // Flips the shared rule object in place, so resetViewData sees the new state without any
        // copy.
        discount.isSelect = !discount.isSelect;
        TextView tv = (TextView) v.findViewById(R.id.select_tv);
        tv.setSelected(discount.isSelect);
        discounts.set(position, discount);
        // total_price_tv holds formatted text; getText strips commas before parsing.
        String total_price = getText(total_price_tv);
        double total = OtherUtils.strTodouble(total_price);
        // A zero total, meaning no price or area yet, skips the recalculation; the new selection
        // takes effect on the next price or area edit.
        if (total != 0) {
            resetViewData(total);
        }
    }

    /**
     * 合并面积和总价
     */
    private void combainPriceAreaAndTotalPrice() {
        // bankWatcher and gjjWatcher are fields so that each one can detach the other while
        // writing to the other's field.
        bank_tv.addTextChangedListener(bankWatcher);
        gjj_tv.addTextChangedListener(gjjWatcher);
        price_tv.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Reformats non-empty text. The watcher detaches itself first because setText
                // would call onTextChanged again and recurse.
                if (!TextUtils.isEmpty(s.toString())) {
                    price_tv.removeTextChangedListener(this);
                    price_tv.setText(OtherUtils.StrToMoneyFormat(getText(price_tv)));
                    // setText leaves the cursor at the start, so it is moved back to the end for
                    // continued typing.
                    price_tv.setSelection(price_tv.getEditableText().length());
                    price_tv.addTextChangedListener(this);
                }
                String priceStr = getText(price_tv);
                double price = OtherUtils.strTodouble(priceStr);
                // Zero covers both empty text and a value that parses to 0: the field is emptied
                // and every derived field is cleared.
                if (price == 0) {
                    price_tv.removeTextChangedListener(this);
                    price_tv.setText("");
                    price_tv.addTextChangedListener(this);
                    clearViewData();
                } else {
                    String areaStr = getText(area_tv);
                    double area = OtherUtils.strTodouble(areaStr);
                    // The total is only computed once both fields are non-zero; for example, price
                    // 12,000 and area 89.5 give 1,074,000.
                    if (area != 0) {
                        double total = price * area;
                        total_price_tv.setText(OtherUtils.doubleTwStr(total));
                        resetViewData(total);
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        area_tv.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Mirrors the price watcher with the roles of price and area swapped.
                if (!TextUtils.isEmpty(s.toString())) {
                    area_tv.removeTextChangedListener(this);
                    area_tv.setText(OtherUtils.StrToMoneyFormat(getText(area_tv)));
                    area_tv.setSelection(area_tv.getEditableText().length());
                    area_tv.addTextChangedListener(this);
                }
                String areaStr = getText(area_tv);
                double area = OtherUtils.strTodouble(areaStr);
                // An area that parses to 0 empties the field and clears all derived values, just
                // as for price.
                if (area == 0) {
                    area_tv.removeTextChangedListener(this);
                    area_tv.setText("");
                    area_tv.addTextChangedListener(this);
                    clearViewData();
                } else {
                    String priceStr = getText(price_tv);
                    double price = OtherUtils.strTodouble(priceStr);
                    if (price != 0) {
                        double total = price * area;
                        total_price_tv.setText(OtherUtils.doubleTwStr(total));
                        resetViewData(total);
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * 清空界面的数据
     */
    private void clearViewData() {
        total_price_tv.setText("");
        discount_tv.setText("");
        transcation_price_tv.setText("");
        first_pay_tv.setText("");
        // The loan fields are cleared last so that, when their watchers fire, transaction price
        // and first payment are already empty and the split logic is skipped.
        bank_tv.setText("");
        gjj_tv.setText("");
    }

    /**
     * 重新设置界面的值
     */
    private void resetViewData(double total) {
        // Applies every selected rule in list order, so the result depends on order when types are
        // mixed. 1,000,000 with a type 1 rule of 98 becomes 980,000, and a type 2 rule of 5,000
        // then gives 975,000; in the other order the result would be 975,100.
        double transcation = total;
        int size = OtherUtils.listSize(discounts);
        // Unselected rules, and rules whose type is neither "1" nor "2", leave the price
        // unchanged.
        for (int i = 0; i < size; i++) {
            ProDiscount discount = discounts.get(i);
            if (discount.isSelect) {
                double value = OtherUtils.strTodouble(discount.value);
                if (discount.type.equals("1")) {//根据折扣得出价格
                    transcation = (transcation * value) / 100;
                } else if (discount.type.equals("2")) {//根据递减得出价格
                    transcation = transcation - value;
                }
            }
        }
        // The shown discount is the total amount removed, 25,000 in the example above; an exact
        // zero shows as plain "0".
        double discount = total - transcation;
        if (discount == 0) {
            discount_tv.setText("0");
        } else {
            discount_tv.setText(OtherUtils.doubleTwStr(discount));
        }
        transcation_price_tv.setText(OtherUtils.doubleTwStr(transcation));
        String mortgage = mortgage_tv.getText().toString();
        // Nothing below runs until a mortgage option has been chosen, since the key used here
        // lives in the label's tag.
        if (!TextUtils.isEmpty(mortgage)) {
            String mortgageKey = (String) mortgage_tv.getTag();
            double percent = OtherUtils.strTodouble(mortgageKey) / 10;
            // The loan is floored to whole units of 10,000 and the remainder goes to the first
            // payment. Transaction 1,234,567 with key "3" gives 864,196.9 / 10,000, floored to 86,
            // and a first payment of 1,234,567 − 860,000 = 374,567.
            double loan_pay = (long) ((transcation - (transcation * percent)) / 10000);
            double first_pay = transcation - (loan_pay * 10000);
            // The first payment is written before the loan fields because their watchers read it
            // back to compute the combined total.
            first_pay_tv.setText(OtherUtils.doubleTwStr(first_pay));
            String pay_type = pay_type_tv.getText().toString();
            if (pay_type.equals(PAY_TYPE[0])) {//商业贷款
                bank_tv.setText(OtherUtils.doubleTwStr(loan_pay));
                gjj_tv.setText("");
            } else if (pay_type.equals(PAY_TYPE[1])) {//公积金贷款
                bank_tv.setText("");
                gjj_tv.setText(OtherUtils.doubleTwStr(loan_pay));
            } else {//组合贷款
                // Combined mode floors half of the loan to the bank side and gives the rest to
                // gjj, so 87 splits into 43 and 44. Writing bank_tv triggers bankWatcher, which
                // recomputes gjj the same way.
                double bank = (long) (loan_pay / 2);
                double gjj = loan_pay - bank;
                bank_tv.setText(OtherUtils.doubleTwStr(bank));
                gjj_tv.setText(OtherUtils.doubleTwStr(gjj));
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Each option row builds a bundle holding display values, keys and the current selection's
        // index, and opens ChooseConditionsAct under the shared request code. The index is -1 when
        // nothing is chosen or the text is not in the list.
        int id = v.getId();
        switch (id) {
            case R.id.mortgage_layout:
                String mortgage = mortgage_tv.getText().toString();
                int mIndex = -1;
                if (!TextUtils.isEmpty(mortgage)) {
                    mIndex = pay_percent.indexOf(mortgage);
                }
                Bundle mBundle = new Bundle();
                mBundle.putStringArrayList("values", pay_percent);
                mBundle.putStringArrayList("keys", pay_integer);
                mBundle.putInt("curPosition", mIndex);
                ChooseConditionsAct.LaunchActFroResult(this, CHOOSE_CONDITIONS_REQUESTCODE, mBundle);
                break;
            case R.id.pay_type_layout:
                // The pay type chooser gets the PAY_TYPE labels as both keys and values, so the
                // returned value is the label that refreshPayType compares.
                ArrayList<String> keys = new ArrayList<>();
                for (int i = 0; i < PAY_TYPE.length; i++) {
                    keys.add(PAY_TYPE[i]);
                }
                String pay_type = pay_type_tv.getText().toString();
                int pIndex = -1;
                if (!TextUtils.isEmpty(pay_type)) {
                    pIndex = keys.indexOf(pay_type);
                }
                Bundle pBundle = new Bundle();
                pBundle.putStringArrayList("values", keys);
                pBundle.putStringArrayList("keys", keys);
                pBundle.putInt("curPosition", pIndex);
                ChooseConditionsAct.LaunchActFroResult(this, CHOOSE_CONDITIONS_REQUESTCODE, pBundle);
                break;
            case R.id.bank_year_layout:
                String bank_year = bank_year_tv.getText().toString();
                int bIndex = -1;
                if (!TextUtils.isEmpty(bank_year)) {
                    bIndex = payYearValue.indexOf(bank_year);
                }
                Bundle bBundle = new Bundle();
                bBundle.putStringArrayList("values", payYearValue);
                bBundle.putStringArrayList("keys", payYearKey);
                bBundle.putInt("curPosition", bIndex);
                ChooseConditionsAct.LaunchActFroResult(this, CHOOSE_CONDITIONS_REQUESTCODE, bBundle);
                break;
            case R.id.bank_rate_layout:
                String bank_rate = bank_rate_tv.getText().toString();
                // The rate editor opens only after a term choice has produced a rate; otherwise
                // the method returns before clickView is updated.
                if (!TextUtils.isEmpty(bank_rate)) {
                    String bankRateKey = (String) bank_rate_tv.getTag();
                    // Passes the bare rate from the tag, not the decorated label.
                    CalculatorAct.LuanchAct(this, PAY_TYPE[0], bankRateKey, CHOOSE_CONDITIONS_REQUESTCODE);
                } else {
                    return;
                }
                break;
            case R.id.gjj_year_layout:
                String gjj_year = gjj_year_tv.getText().toString();
                int gIndex = -1;
                if (!TextUtils.isEmpty(gjj_year)) {
                    gIndex = payYearValue.indexOf(gjj_year);
                }
                Bundle gBundle = new Bundle();
                gBundle.putStringArrayList("values", payYearValue);
                gBundle.putStringArrayList("keys", payYearKey);
                gBundle.putInt("curPosition", gIndex);
                ChooseConditionsAct.LaunchActFroResult(this, CHOOSE_CONDITIONS_REQUESTCODE, gBundle);
                break;
            case R.id.gjj_rate_layout:
                String gjj_rate = gjj_rate_tv.getText().toString();
                if (!TextUtils.isEmpty(gjj_rate)) {
                    String gjjRateKey = (String) gjj_rate_tv.getTag();
                    CalculatorAct.LuanchAct(this, PAY_TYPE[1], gjjRateKey, CHOOSE_CONDITIONS_REQUESTCODE);
                } else {
                    return;
                }
                break;
            // Validation follows the shown pay type and stops at the first missing item with a
            // toast.
            case R.id.calculator_btn:
                String payType = pay_type_tv.getText().toString();
                String bankStr = getText(bank_tv);
                String bankYear = bank_year_tv.getText().toString();
                String bankRate = bank_rate_tv.getText().toString();
                String gjjStr = getText(gjj_tv);
                String gjjYear = gjj_year_tv.getText().toString();
                String gjjRate = gjj_rate_tv.getText().toString();
                if (payType.equals(PAY_TYPE[0])) {
                    if (TextUtils.isEmpty(bankStr)) {
                        ExceptionHandler.toastException(mContext, "请输入商贷金额");
                        return;
                    } else if (TextUtils.isEmpty(bankYear)) {
                        ExceptionHandler.toastException(mContext, "请选择商贷年数");
                        return;
                    } else if (TextUtils.isEmpty(bankRate)) {
                        ExceptionHandler.toastException(mContext, "请设置商贷利率");
                        return;
                    } else {
                        // Amounts are entered in units of 10,000, and the term key times 12 gives
                        // months. An annual percentage of 4.9 becomes a monthly fraction of 4.9 /
                        // 1200 ≈ 0.004083.
                        double bank = OtherUtils.strTodouble(bankStr) * 10000;
                        double bankMonth = OtherUtils.strTodouble(bank_year_tv.getTag().toString()) * 12;
                        bankRate = (String) bank_rate_tv.getTag();
                        double bankMonthRate = OtherUtils.strTodouble(bankRate) / 1200;//月利率
                        // Bank-only runs pass the extra true argument; gjj-only runs use the
                        // shorter constructor.
                        new CalculatorTask(mContext, "正在计算，请稍后···", this, bank, bankMonth, bankMonthRate, true).execute();
                    }
                } else if (payType.equals(PAY_TYPE[1])) {
                    if (TextUtils.isEmpty(gjjStr)) {
                        ExceptionHandler.toastException(mContext, "请输入公积金贷款金额");
                        return;
                    } else if (TextUtils.isEmpty(gjjYear)) {
                        ExceptionHandler.toastException(mContext, "请选择公积金贷款年数");
                        return;
                    } else if (TextUtils.isEmpty(gjjRate)) {
                        ExceptionHandler.toastException(mContext, "请设置公积金贷款利率");
                        return;
                    } else {
                        double gjj = OtherUtils.strTodouble(gjjStr) * 10000;
                        double gjjMonth = OtherUtils.strTodouble(gjj_year_tv.getTag().toString()) * 12;
                        gjjRate = (String) gjj_rate_tv.getTag();
                        double gjjMonthRate = OtherUtils.strTodouble(gjjRate) / 1200;//月利率
                        new CalculatorTask(mContext, "正在计算，请稍后···", this, gjj, gjjMonth, gjjMonthRate).execute();
                    }
                } else {
                    // Combined mode needs at least one amount, one term and one rate overall, and
                    // then checks that every filled amount has its own term and rate.
                    if (TextUtils.isEmpty(bankStr) && TextUtils.isEmpty(gjjStr)) {
                        ExceptionHandler.toastException(mContext, "请输入贷款金额");
                        return;
                    } else if (TextUtils.isEmpty(bankYear) && TextUtils.isEmpty(gjjYear)) {
                        ExceptionHandler.toastException(mContext, "请选择贷款年数");
                        return;
                    } else if (TextUtils.isEmpty(bankRate) && TextUtils.isEmpty(gjjRate)) {
                        ExceptionHandler.toastException(mContext, "请设置贷款利率");
                        return;
                    } else {
                        if (!TextUtils.isEmpty(bankStr)) {
                            if (TextUtils.isEmpty(bankYear)) {
                                ExceptionHandler.toastException(mContext, "请选择商贷年数");
                                return;
                            } else if (TextUtils.isEmpty(bankRate)) {
                                ExceptionHandler.toastException(mContext, "请设置商贷利率");
                                return;
                            }
                        }
                        if (!TextUtils.isEmpty(gjjStr)) {
                            if (TextUtils.isEmpty(gjjYear)) {
                                ExceptionHandler.toastException(mContext, "请选择公积金贷款年数");
                                return;
                            } else if (TextUtils.isEmpty(gjjRate)) {
                                ExceptionHandler.toastException(mContext, "请设置公积金贷款利率");
                                return;
                            }
                        }
                        // With only one amount filled, combined mode falls back to the single-loan
                        // task for that side. With both filled, it uses the eight-argument form
                        // with separate months and rates.
                        if (TextUtils.isEmpty(gjjStr)) {//只有商贷
                            double bank = OtherUtils.strTodouble(bankStr) * 10000;
                            double bankMonth = OtherUtils.strTodouble(bank_year_tv.getTag().toString()) * 12;
                            String bankRateTag = (String) bank_rate_tv.getTag();
                            double bankMonthRate = OtherUtils.strTodouble(bankRateTag) / 1200;//月利率
                            new CalculatorTask(mContext, "正在计算，请稍后···", this, bank, bankMonth, bankMonthRate, true).execute();
                        } else {//有公积金贷款
                            double gjj = OtherUtils.strTodouble(gjjStr) * 10000;
                            double gjjMonth = OtherUtils.strTodouble(gjj_year_tv.getTag().toString()) * 12;
                            String gjjRateTag = (String) gjj_rate_tv.getTag();
                            double gjjMonthRate = OtherUtils.strTodouble(gjjRateTag) / 1200;//月利率
                            if (TextUtils.isEmpty(bankStr)) {//只有公积金贷款
                                new CalculatorTask(mContext, "正在计算，请稍后···", this, gjj, gjjMonth, gjjMonthRate).execute();
                            } else {//组合贷款
                                double bank = OtherUtils.strTodouble(bankStr) * 10000;
                                double bankMonth = OtherUtils.strTodouble(bank_year_tv.getTag().toString()) * 12;
                                String bankRateTag = (String) bank_rate_tv.getTag();
                                double bankMonthRate = OtherUtils.strTodouble(bankRateTag) / 1200;//月利率
                                new CalculatorTask(mContext, "正在计算，请稍后···", this, bank, gjj, bankMonth, gjjMonth, bankMonthRate, gjjMonthRate).execute();
                            }
                        }
                    }
                }
                break;
        }
        // Recorded only for clicks that reach the end, so an early return keeps the previous view;
        // onActivityResult reads it to route results.
        clickView = v;
        super.onClick(v);
    }

    /**
     * Shared between onClick and onActivityResult; null until the first click completes.
     */
    private View clickView;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled screens and replies without data skip the routing and go straight to the
        // superclass.
        if (resultCode == Activity.RESULT_OK && data != null) {
            if (requestCode == CHOOSE_CONDITIONS_REQUESTCODE && clickView != null) {
                // The result is routed by the last clicked view, not by the request code. The rate
                // screens return a plain "display" string, while the choosers return a
                // ConditionsResult under "result". A screen rebuilt meanwhile (e.g. on rotation)
                // has no clicked view, and the result is dropped.
                int id = clickView.getId();
                switch (id) {
                    case R.id.mortgage_layout:
                        ConditionsResult mortgage = (ConditionsResult) data.getSerializableExtra("result");
                        refreshMortgate(mortgage);
                        break;
                    case R.id.pay_type_layout:
                        ConditionsResult pay_type = (ConditionsResult) data.getSerializableExtra("result");
                        refreshPayType(pay_type);
                        break;
                    case R.id.bank_year_layout:
                        ConditionsResult bank_year = (ConditionsResult) data.getSerializableExtra("result");
                        refreshBankYear(bank_year);
                        break;
                    case R.id.bank_rate_layout:
                        String bank_rate = data.getStringExtra("display");
                        refreshBankRate(bank_rate);
                        break;
                    case R.id.gjj_year_layout:
                        ConditionsResult gjj_year = (ConditionsResult) data.getSerializableExtra("result");
                        refreshGjjYear(gjj_year);
                        break;
                    case R.id.gjj_rate_layout:
                        String gjj_rate = data.getStringExtra("display");
                        refreshGjjRate(gjj_rate);
                        break;
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 刷新按揭成选项
     */
    private void refreshMortgate(ConditionsResult result) {
        // An empty key is ignored. Otherwise the label and key are stored and, if a transaction
        // price exists, the first payment and loan are recomputed with the same rules as
        // resetViewData.
        if (!TextUtils.isEmpty(result.key)) {
            mortgage_tv.setText(result.value);
            mortgage_tv.setTag(result.key);
            String transcation_price = getText(transcation_price_tv);
            // Uses the discounted transaction price already on screen, not the raw total.
            double transcation = OtherUtils.strTodouble(transcation_price);
            if (transcation != 0) {
                double percent = OtherUtils.strTodouble(result.key) / 10;
                double loan_pay = (long) ((transcation - (transcation * percent)) / 10000);
                double first_pay = transcation - (loan_pay * 10000);
                first_pay_tv.setText(OtherUtils.doubleTwStr(first_pay));
                String pay_type = pay_type_tv.getText().toString();
                if (pay_type.equals(PAY_TYPE[0])) {//商业贷款
                    bank_tv.setText(OtherUtils.doubleTwStr(loan_pay));
                    gjj_tv.setText("");
                } else if (pay_type.equals(PAY_TYPE[1])) {//公积金贷款
                    bank_tv.setText("");
                    gjj_tv.setText(OtherUtils.doubleTwStr(loan_pay));
                } else {//组合贷款
                    double bank = (long) (loan_pay / 2);
                    double gjj = loan_pay - bank;
                    bank_tv.setText(OtherUtils.doubleTwStr(bank));
                    gjj_tv.setText(OtherUtils.doubleTwStr(gjj));
                }
            }
        }
    }

    /**
     * 刷新贷款方式
     */
    private void refreshPayType(ConditionsResult result) {
        // Switches which amount rows are visible, then refills the loan fields for the new type
        // from the current transaction price and first payment.
        if (!TextUtils.isEmpty(result.key)) {
            pay_type_tv.setText(result.value);
            if (result.value.equals(PAY_TYPE[0])) {//商业贷款
                bank_layout.setVisibility(View.VISIBLE);
                gjj_layout.setVisibility(View.GONE);
            } else if (result.value.equals(PAY_TYPE[1])) {//公积金贷款
                bank_layout.setVisibility(View.GONE);
                gjj_layout.setVisibility(View.VISIBLE);
            } else {//组合贷款
                bank_layout.setVisibility(View.VISIBLE);
                gjj_layout.setVisibility(View.VISIBLE);
            }
            refreshLoan(result.value);
        }
    }

    /**
     * 刷新贷款
     */
    private void refreshLoan(String pay_type) {
        // Recovers the loan as transaction minus first payment in units of 10,000, floored. Both
        // texts must be non-empty, so nothing happens before a mortgage option is chosen.
        String transcation_price = getText(transcation_price_tv);
        String first_pay = getText(first_pay_tv);
        if (!TextUtils.isEmpty(transcation_price) && !TextUtils.isEmpty(first_pay)) {
            double transcation = OtherUtils.strTodouble(transcation_price);
            double first = OtherUtils.strTodouble(first_pay);
            double loan = (long) ((transcation - first) / 10000);
            if (pay_type.equals(PAY_TYPE[0])) {//商业贷款
                bank_tv.setText(OtherUtils.doubleTwStr(loan));
            } else if (pay_type.equals(PAY_TYPE[1])) {//公积金贷款
                gjj_tv.setText(OtherUtils.doubleTwStr(loan));
            } else {
                // Same half split as resetViewData; for example, 87 gives 43 to bank and 44 to
                // gjj.
                double bank = (long) (loan / 2);
                double gjj = loan - bank;
                bank_tv.setText(OtherUtils.doubleTwStr(bank));
                gjj_tv.setText(OtherUtils.doubleTwStr(gjj));
            }
        }
    }

    /**
     * One request code is shared by every launched screen; results are told apart by clickView.
     */
    private static final int CHOOSE_CONDITIONS_REQUESTCODE = 55;
    /**
     * Term keys, parallel to payYearValue; the chosen key is stored as the term label's tag.
     */
    private ArrayList<String> payYearKey;//商贷年数
    private ArrayList<String> payYearValue;
    /**
     * Rates from the system dictionary, rebuilt by getSysValue; both lists are sorted as strings.
     */
    private ArrayList<String> bankrates;//商贷利率
    private ArrayList<String> gjjrates;//公积金贷款利率
    /**
     * Display labels for the mortgage options; pay_integer holds the matching keys at the same
     * index.
     */
    private ArrayList<String> pay_percent;//按揭成
    private ArrayList<String> pay_integer;//按揭成
    /**
     * Labels compared by equals against pay_type_tv's text. Any text matching neither of the first
     * two is handled as the combined case.
     */
    public static final String[] PAY_TYPE = new String[]{"商业贷款", "公积金贷款", "组合贷款"};

    /**
     * 刷新商贷年限
     */
    private void refreshBankYear(ConditionsResult result) {
        // Stores the term, then finds its index in payYearValue to pick the base rate; a missing
        // rate leaves the previous rate label in place.
        if (!TextUtils.isEmpty(result.key)) {
            bank_year_tv.setText(result.value);
            bank_year_tv.setTag(result.key);
            int index = payYearValue.indexOf(result.value);
            String rate = getBankRateStr(index);
            if (!TextUtils.isEmpty(rate)) {//显示商贷基本利率
                bank_rate_tv.setText("(基本利率)" + rate + "%");
                bank_rate_tv.setTag(rate);
            }
        }
    }

    /**
     * 刷新商贷利率
     */
    private void refreshBankRate(String bank_rate) {
        // Stores the edited rate as both the label, with %, and the tag; an empty reply keeps the
        // old rate.
        if (!TextUtils.isEmpty(bank_rate)) {
            bank_rate_tv.setText(bank_rate + "%");
            bank_rate_tv.setTag(bank_rate);
        }
    }

    /**
     * 刷新公积金贷款年限
     */
    private void refreshGjjYear(ConditionsResult result) {
        // Same as refreshBankYear, but uses getGjjRateStr's coarser index mapping.
        if (!TextUtils.isEmpty(result.key)) {
            gjj_year_tv.setText(result.value);
            gjj_year_tv.setTag(result.key);
            int index = payYearValue.indexOf(result.value);
            String rate = getGjjRateStr(index);
            if (!TextUtils.isEmpty(rate)) {//显示公积金贷款基本利率
                gjj_rate_tv.setText("(基本利率)" + rate + "%");
                gjj_rate_tv.setTag(rate);
            }
        }
    }

    /**
     * 刷新公积金贷款利率
     */
    private void refreshGjjRate(String gjj_rate) {
        if (!TextUtils.isEmpty(gjj_rate)) {
            gjj_rate_tv.setText(gjj_rate + "%");
            gjj_rate_tv.setTag(gjj_rate);
        }
    }

    /**
     * 得到利率的值
     */
    private String getBankRateStr(int position) {
        // Maps a term index to one of five bank rates: 0 → first, 1 → second, 2–3 → third, 4–5 →
        // fourth, and any other index, including -1, → fifth.
        String rate = "";
        getSysValue("bank_rates");
        if (OtherUtils.listSize(bankrates) <= 0) {//请求整个字典里面的值
            // With no cached rates, a dictionary refresh is started and an empty string returned.
            // callBack later rebuilds the lists, and the label is filled on the next term choice.
            UpdateSysDict.getInstance().updateSys(mContext, true, this);
            return rate;
        }
        // A list shorter than the index needs makes get throw; the trace is printed and the rate
        // stays empty.
        try {
            switch (position) {
                case 0:
                    rate = bankrates.get(0);
                    break;
                case 1:
                    rate = bankrates.get(1);
                    break;
                case 2:
                case 3:
                    rate = bankrates.get(2);
                    break;
                case 4:
                case 5:
                    rate = bankrates.get(3);
                    break;
                default:
                    rate = bankrates.get(4);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rate;
    }

    /**
     * Indices 0–5 take the first gjj rate; every other index, -1 included, takes the second.
     */
    private String getGjjRateStr(int position) {
        String rate = "";
        // Loads the same dictionary entry as the bank lookup; the split into bank and gjj lists
        // happens in getSysValue.
        getSysValue("bank_rates");
        if (OtherUtils.listSize(gjjrates) <= 0) {//请求整个字典里面的值
            UpdateSysDict.getInstance().updateSys(mContext, true, this);
            return rate;
        }
        try {
            switch (position) {
                case 0:
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                    rate = gjjrates.get(0);
                    break;
                default:
                    rate = gjjrates.get(1);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rate;
    }

    /**
     * Rebuilds both rate lists from one dictionary entry: keys rates_6 and rates_7 go to gjjrates
     * and all others to bankrates. If the dictionary or the entry is missing, the previous lists
     * are kept.
     */
    private void getSysValue(String key) {
        SYSDictResult sys = UpdateSysDict.getInstance().getSysDict(mContext);
        if (sys != null) {
            HashMap<String, String> values = sys.getSysInfoValues(key);
            if (values != null) {
                Iterator<String> iterator = values.keySet().iterator();
                bankrates = new ArrayList<String>();
                gjjrates = new ArrayList<String>();
                while (iterator.hasNext()) {
                    String valuekey = iterator.next();
                    if (isBankRate(valuekey)) {
                        bankrates.add(values.get(valuekey));
                    }
                    if (!isBankRate(valuekey)) {
                        gjjrates.add(values.get(valuekey));
                    }
                }
                // HashMap iteration order is arbitrary, so sorting fixes the order the index
                // lookups rely on; the comparison is by characters, not by numeric value.
                Collections.sort(gjjrates);
                Collections.sort(bankrates);
            }
        }
    }

    /**
     * True for every key except rates_6 and rates_7.
     */
    private boolean isBankRate(String valueKey) {
        return !(TextUtils.equals(valueKey, "rates_6") || TextUtils.equals(valueKey, "rates_7"));
    }

    @Override
    public void onScrollChanged() {
        // Scrolling while the keyboard is shown closes it.
        if (keyboardRelativeLayout.getSoftState() == -3) {//软键盘显示时
            OtherUtils.closeSoftKey(getActivity());
        }
    }

    @Override
    public void onScrollChanged(int x, int y, int oldx, int oldy) {

    }

    @Override
    public void onKeyboardStateChanged(int state) {
        // Passes the keyboard state to the scroll view; other state values are ignored.
        switch (state) {
            case -3://软键盘显示
                scroll_sv.setShow(true);
                break;
            case -2://软键盘隐藏
                scroll_sv.setShow(false);
                break;
        }
    }

    @Override
    public void callBack(SYSDictResult sysDict) {
        // Called after a dictionary refresh; only the cached rate lists are rebuilt, and no label
        // changes.
        getSysValue("bank_rates");
    }

    @Override
    public void callback(CalculatorInfo calculator) {
        // Builds the result labels from the current field texts rather than from the values the
        // task started with, then opens the result screen.
        String pay_type = pay_type_tv.getText().toString();
        String bank = getText(bank_tv);
        String gjj = getText(gjj_tv);
        String bank_month = bank_year_tv.getText().toString();
        String gjj_month = gjj_year_tv.getText().toString();
        if (pay_type.equals(PAY_TYPE[0])) {//商业贷款
            // Term labels have their parentheses removed before being appended.
            calculator.pay_type = pay_type + bank + "万";
            calculator.context = "分" + bank_month.replace("(", "").replace(")", "");
        } else if (pay_type.equals(PAY_TYPE[1])) {//公积金贷款
            calculator.pay_type = pay_type + gjj + "万";
            calculator.context = "分" + gjj_month.replace("(", "").replace(")", "");
        } else {//组合贷款
            double bak = OtherUtils.strTodouble(bank);
            double gj = OtherUtils.strTodouble(gjj);
            double all = bak + gj;
            if (bak > 0 && gj > 0) {//商贷和公积金贷款都有值
                // Terms are compared by their display text. Equal terms give one combined summary;
                // different terms give separate bank and gjj lines through gjj_pay_type and
                // gjj_context.
                if (bank_month.equals(gjj_month)) {//借款期限相同
                    calculator.pay_type = pay_type + OtherUtils.doubleTwStr(all) + "万";
                    calculator.context = PAY_TYPE[0] + OtherUtils.doubleTwStr(bak) + "万," + PAY_TYPE[1] + OtherUtils.doubleTwStr(gj) + "万";
                    calculator.context += ",分" + bank_month.replace("(", "").replace(")", "");
                } else {//借款期限不相同
                    calculator.pay_type = PAY_TYPE[0] + OtherUtils.doubleTwStr(bak) + "万";
                    calculator.context = "分" + bank_month.replace("(", "").replace(")", "");
                    calculator.gjj_pay_type = PAY_TYPE[1] + OtherUtils.doubleTwStr(gj) + "万";
                    calculator.gjj_context = "分" + gjj_month.replace("(", "").replace(")", "");
                }
            } else {
                // When one side is zero or empty, the summary still lists both amounts, and the
                // term comes from the side with a positive amount.
                calculator.pay_type = pay_type + OtherUtils.doubleTwStr(all) + "万";
                calculator.context = PAY_TYPE[0] + OtherUtils.doubleTwStr(bak) + "万," + PAY_TYPE[1] + OtherUtils.doubleTwStr(gj) + "万";
                if (bak > 0) {//商业贷款有值
                    calculator.context += ",分" + bank_month.replace("(", "").replace(")", "");
                } else {
                    calculator.context += ",分" + gjj_month.replace("(", "").replace(")", "");
                }
            }
        }
        // The filled CalculatorInfo reaches CalculatorResultFrg through its bundle builder.
        FragmentSingleAct.LaunchAct(mContext, CalculatorResultFrg.class, CalculatorResultFrg.buildBundle(calculator));
    }

    /**
     * Formats the bank amount and, in combined mode, keeps bank plus gjj equal to the floored loan
     * by rewriting gjj_tv.
     */
    private TextWatcher bankWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (!TextUtils.isEmpty(s.toString())) {
                bank_tv.removeTextChangedListener(this);
                bank_tv.setText(OtherUtils.StrToMoneyFormat(getText(bank_tv)));
                bank_tv.setSelection(bank_tv.getEditableText().length());
                bank_tv.addTextChangedListener(this);
            }
            String bankStr = getText(bank_tv);
            double bank = OtherUtils.strTodouble(bankStr);
            // A value that parses to 0 is shown as an empty field.
            if (bank == 0) {
                bank_tv.removeTextChangedListener(this);
                bank_tv.setText("");
                bank_tv.addTextChangedListener(this);
            }

            String pay_type = pay_type_tv.getText().toString();
            if (!TextUtils.isEmpty(pay_type) && pay_type.equals(PAY_TYPE[2])) {//组合贷款
                String transcation_price = getText(transcation_price_tv);
                String first_pay = getText(first_pay_tv);
                if (!TextUtils.isEmpty(transcation_price) && !TextUtils.isEmpty(first_pay)) {
                    double transcation = OtherUtils.strTodouble(transcation_price);
                    double first = OtherUtils.strTodouble(first_pay);
                    // The loan comes from the displayed transaction price and first payment; for
                    // example, 1,234,567 − 374,567 gives 86.
                    double loan = (long) ((transcation - first) / 10000);
                    // With a loan of 86, typing 90 caps bank at 86 and clears gjj, 0 hands all 86
                    // to gjj, and a value in between gives gjj the rest, e.g. 30 leaves 56.
                    if (bank >= loan) {
                        bank_tv.removeTextChangedListener(this);
                        bank_tv.setText(OtherUtils.doubleTwStr(loan));
                        bank_tv.setSelection(bank_tv.getEditableText().length());
                        bank_tv.addTextChangedListener(this);
                        // Each cross-field write detaches the other field's watcher so the two
                        // watchers do not keep rewriting each other.
                        gjj_tv.removeTextChangedListener(gjjWatcher);
                        gjj_tv.setText("");
                        gjj_tv.addTextChangedListener(gjjWatcher);
                    } else if (bank == 0) {
                        bank_tv.removeTextChangedListener(this);
                        bank_tv.setText("");
                        bank_tv.addTextChangedListener(this);
                        gjj_tv.removeTextChangedListener(gjjWatcher);
                        gjj_tv.setText(OtherUtils.doubleTwStr(loan));
                        gjj_tv.addTextChangedListener(gjjWatcher);
                    } else {
                        double gjj = loan - bank;
                        gjj_tv.removeTextChangedListener(gjjWatcher);
                        gjj_tv.setText(OtherUtils.doubleTwStr(gjj));
                        gjj_tv.addTextChangedListener(gjjWatcher);
                    }
                }
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * Mirror of bankWatcher with the fields swapped: in combined mode it caps gjj at the loan and
     * writes the remainder to bank_tv.
     */
    private TextWatcher gjjWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (!TextUtils.isEmpty(s.toString())) {
                gjj_tv.removeTextChangedListener(this);
                gjj_tv.setText(OtherUtils.StrToMoneyFormat(getText(gjj_tv)));
                gjj_tv.setSelection(gjj_tv.getEditableText().length());
                gjj_tv.addTextChangedListener(this);
            }
            String gjjStr = getText(gjj_tv);
            double gjj = OtherUtils.strTodouble(gjjStr);
            if (gjj == 0) {
                gjj_tv.removeTextChangedListener(this);
                gjj_tv.setText("");
                gjj_tv.addTextChangedListener(this);
            }
            String pay_type = pay_type_tv.getText().toString();
            if (!TextUtils.isEmpty(pay_type) && pay_type.equals(PAY_TYPE[2])) {//组合贷款
                String transcation_price = getText(transcation_price_tv);
                String first_pay = getText(first_pay_tv);
                if (!TextUtils.isEmpty(transcation_price) && !TextUtils.isEmpty(first_pay)) {
                    double transcation = OtherUtils.strTodouble(transcation_price);
                    double first = OtherUtils.strTodouble(first_pay);
                    double loan = (long) ((transcation - first) / 10000);
                    if (gjj >= loan) {
                        gjj_tv.removeTextChangedListener(this);
                        gjj_tv.setText(OtherUtils.doubleTwStr(loan));
                        gjj_tv.setSelection(gjj_tv.getEditableText().length());
                        gjj_tv.addTextChangedListener(this);
                        bank_tv.removeTextChangedListener(bankWatcher);
                        bank_tv.setText("");
                        bank_tv.addTextChangedListener(bankWatcher);
                    } else if (gjj == 0) {
                        gjj_tv.removeTextChangedListener(this);
                        gjj_tv.setText("");
                        gjj_tv.addTextChangedListener(this);
                        bank_tv.removeTextChangedListener(bankWatcher);
                        bank_tv.setText(OtherUtils.doubleTwStr(loan));
                        bank_tv.addTextChangedListener(bankWatcher);
                    } else {
                        double bank = loan - gjj;
                        bank_tv.removeTextChangedListener(bankWatcher);
                        bank_tv.setText(OtherUtils.doubleTwStr(bank));
                        bank_tv.addTextChangedListener(bankWatcher);
                    }
                }
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * 获取的数字去掉","
     */
    private String getText(TextView tv) {
        // Removes commas so the formatted text parses as a number; this overload serves plain
        // TextView labels.
        String str = tv.getText().toString();
        return TextUtils.isEmpty(str) ? "" : str.replace(",", "");
    }

    /**
     * 获取的数字去掉","
     */
    private String getText(EditText tv) {
        // Chosen by overload for EditText arguments; reads the editable buffer and removes commas
        // the same way.
        String str = tv.getEditableText().toString();
        return TextUtils.isEmpty(str) ? "" : str.replace(",", "");
    }
}
