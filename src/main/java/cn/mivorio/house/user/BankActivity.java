/*
 * Runs the bank-card quick-pay screen. It loads the user's saved cards into a list, adds one extra
 * row for entering a new card, and lets the user pick one row before submitting. On submit,
 * chargeMoney sends the amounts together with either the chosen saved card's id or the typed card
 * number, holder name and ID number. The endpoint it posts to depends on entry_temp. A successful
 * reply carries a trade number that payLianlian hands to MobileSecurePayer, and the payment result
 * comes back as a message to the handler built by createHandler. The card list, the selected index
 * and the first card's holder details are shared fields that the list click, the panel helpers and
 * chargeMoney all read.
 */
package cn.mivorio.house.user;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.mivorio.house.user.adapter.BankAdapter;
import cn.mivorio.house.user.bean.BankInfo;
import cn.mivorio.house.user.lianlianpay.BaseHelper;
import cn.mivorio.house.user.lianlianpay.MobileSecurePayer;
import cn.mivorio.house.user.utils.KeyBoardUtils;
import cn.mivorio.house.user.utils.MyHttpConn;
import cn.mivorio.house.user.utils.MyUrl;
import cn.mivorio.house.user.views.MyPromptSingleDialog;
import cn.mivorio.house.user.views.MySinglePicDialog;

import com.google.gson.Gson;
import com.lipo.views.NoScrollListview;
import com.lipo.views.ToastView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 类：    BankActivity
 * 功能：   银行卡快捷支付界面
 */
public class BankActivity extends BaseActivity {
    // 标题栏
    private ImageView cell_title_back, cell_title_commit;
    private TextView cell_title_name, cell_title_sure;
    // 界面控件
    private NoScrollListview bank_list;
    private LinearLayout bank_ll;
    /**
     * Inputs for a new card: card number, holder name and holder ID number. canEdit and
     * disableEdit lock or unlock only the last two.
     */
    private EditText bank_number, bank_name, bank_noid;
    // 该界面中的数据
    private int code = 0;
    /**
     * Index into infoList of the row whose isChoice is true. getData resets it to 0, which is the
     * row it marks as chosen, and chargeMoney reads the row at this index.
     */
    public int position;
    /**
     * Holder name and ID number of the first saved card; disableEdit copies them into the locked
     * fields.
     */
    private String acountName = "", acountID = "";
    /**
     * Read once from the launching Intent; only one of cardId and cardNO is filled, depending on
     * entry_temp.
     */
    private String cardId, cardNO, privateAmount, publicAmount, remark;// 传递的参数
    /**
     * Built while the activity is being constructed, so the no-argument Handler binds to the
     * Looper of that thread; it receives the payment result.
     */
    private Handler mHandler = createHandler();
    // 适配器
    private BankAdapter adapter;
    /**
     * Rows shown by the adapter: every saved card, followed by one added row for a new card.
     */
    private List<BankInfo> infoList;
    // 跳转，自定义弹出框
    private Intent intent;
    /**
     * Kept so onDestroy can dismiss a payment result dialog that is still showing.
     */
    private MySinglePicDialog dialog;
    // 网络框架请求判断
    private int entry_temp;// 进入位置的一个判断
    /**
     * Passed to MyHttpConn for the card list request and set false after the first successful
     * load.
     */
    private boolean isRefresh;
    private Gson gson;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bank);
        // 通过intent传参
        intent = getIntent();
        // A missing extra counts as 0, which selects the cardId path here and in chargeMoney.
        entry_temp = intent.getIntExtra("entry_temp", 0);
        if (entry_temp == 0) {
            cardId = intent.getStringExtra("cardId");
        } else {
            cardNO = intent.getStringExtra("cardNO");
        }
        privateAmount = intent.getStringExtra("privateAmount");
        publicAmount = intent.getStringExtra("publicAmount");
        remark = intent.getStringExtra("remark");
        // 初始化处理数据工具
        infoList = new ArrayList<>();
        isRefresh = true;
        gson = new Gson();
        initTitle();
        initView();
        getData();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    // 初始标题栏
    private void initTitle() {
        cell_title_back = (ImageView) findViewById(R.id.cell_title_back);
        cell_title_commit = (ImageView) findViewById(R.id.cell_title_commit);
        cell_title_name = (TextView) findViewById(R.id.cell_title_name);
        cell_title_sure = (TextView) findViewById(R.id.cell_title_sure);
        cell_title_sure.setVisibility(View.VISIBLE);
        cell_title_name.setText("银行卡快捷支付");
        cell_title_sure.setText("提交");
        // 返回按钮的点击
        cell_title_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                // 给跳转指定一个动画，从左边出来
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }
        });
        // 提交按钮的点击
        cell_title_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KeyBoardUtils.closeKeybord(bank_number, BankActivity.this);
                // 发起充值
                chargeMoney();
            }
        });
    }

    // 初始控件
    private void initView() {
        // 列表
        bank_list = (NoScrollListview) findViewById(R.id.bank_list);
        bank_ll = (LinearLayout) findViewById(R.id.bank_ll);
        bank_number = (EditText) findViewById(R.id.bank_number);
        bank_name = (EditText) findViewById(R.id.bank_name);
        bank_noid = (EditText) findViewById(R.id.bank_noid);

        // 监听点击
        bank_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 如果点击的那项不是之前已经选择的
                if (position != BankActivity.this.position) {
                    // Clears the old row before marking the tapped one, so exactly one row stays
                    // chosen; the adapter refresh then redraws both rows.
                    infoList.get(BankActivity.this.position).isChoice = false;
                    infoList.get(position).isChoice = true;
                    BankActivity.this.position = position;
                    initAdapter();
                    // A saved card needs no typed details, so the panel hides. The added new-card
                    // row shows the panel with name and ID locked to the first saved card's
                    // values. Example: with two saved cards the list is [card0, card1, new];
                    // tapping index 2 sets position to 2 and fills name and ID from card0.
                    if (infoList.get(BankActivity.this.position).isHaving) {
                        // 为快捷卡支付
                        bank_ll.setVisibility(View.GONE);
                    } else {
                        // 否则不是快捷卡支付
                        bank_ll.setVisibility(View.VISIBLE);
                        disableEdit();
                    }
                }
            }
        });
    }

    /**
     * 添加新的卡，此时输入框可编辑
     */
    public void showLL() {
        bank_ll.setVisibility(View.VISIBLE);
        // Unlike disableEdit, this unlocks the name and ID fields and clears them.
        canEdit();
    }

    /**
     * 当添加新的银行卡时，此时需要设置成可输入
     */
    private void canEdit() {
        bank_name.setFocusableInTouchMode(true);
        bank_name.setFocusable(true);
        bank_noid.setFocusableInTouchMode(true);
        bank_noid.setFocusable(true);
        // Focus goes to the card number field, which neither canEdit nor disableEdit locks.
        bank_number.requestFocus();//获取焦点 光标出现
        bank_name.setText("");
        bank_noid.setText("");
    }

    /**
     * 此时默认状态下输入框不可编辑
     */
    private void disableEdit() {
        // Without focus the name and ID fields cannot be typed into while they show the saved
        // holder's details.
        bank_name.setFocusable(false);
        bank_name.setFocusableInTouchMode(false);
        bank_noid.setFocusable(false);
        bank_noid.setFocusableInTouchMode(false);
        // 在默认状态下，设置当前的信息为第一个卡的信息
        bank_name.setText(acountName);
        bank_noid.setText(acountID);
    }

    /**
     * Creates the adapter on the first call and only signals a data change on later calls.
     */
    private void initAdapter() {
        if (adapter == null) {
            adapter = new BankAdapter(mContext, infoList);
            bank_list.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 发起充值
     */
    private void chargeMoney() {
        // Until the card list has loaded there is no row to pay with.
        if (infoList.isEmpty()) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        String url;
        // 界面来源的判断
        if (entry_temp == 0) {
            url = MyUrl.card_charge_url;
            params.put("cardId", cardId);
        } else {
            url = MyUrl.card_charge_code_url;
            params.put("cardOutNo", cardNO);
        }
        // Null or empty amounts and remark are left out of the request instead of being sent as
        // blank values.
        if (!TextUtils.isEmpty(privateAmount)) {
            params.put("privateAmount", privateAmount);
        }
        if (!TextUtils.isEmpty(publicAmount)) {
            params.put("publicAmount", publicAmount);
        }
        if (!TextUtils.isEmpty(remark)) {
            params.put("remark", remark);
        }
        params.put("payType", "2");

        // The added row carries no saved card, so the three typed fields are required and are
        // checked in order. The first empty one shows a toast and stops the request. A saved card
        // sends only its id, as bankId.
        if (!infoList.get(position).isHaving) {
            String bankNo = bank_number.getText().toString().trim();
            String acctName = bank_name.getText().toString().trim();
            String idNumber = bank_noid.getText().toString().trim();
            if ("".equals(bankNo)) {
                ToastView.setToasd(mContext, "请输入银行卡号");
                return;
            }
            if ("".equals(acctName)) {
                ToastView.setToasd(mContext, "请输入开户人姓名");
                return;
            }
            if ("".equals(idNumber)) {
                ToastView.setToasd(mContext, "请输入开户人身份证号");
                return;
            }
            params.put("bankNo", bankNo);
            params.put("acctName", acctName);
            params.put("idNumber", idNumber);
        } else {
            params.put("bankId", infoList.get(position).getId());
        }

        //开始发起充值请求
        new MyHttpConn(this).postDataS(url, params, new MyHttpConn.OnResponseListener() {
            @Override
            public void success(JSONObject json) {
                // The code is stored in the field as well as being tested here.
                code = json.optInt("code");
                // Only code 1 goes on to payment. Codes 1709 and 1803 get a prompt dialog, and any
                // other code shows the server's message as a toast.
                if (code == 1) {
                    // 拿到返回数据后，调起支付插件
                    JSONObject data = json.optJSONObject("data");
                    String tradeNo = data.optString("tradeNo");
                    payLianlian(tradeNo);
                } else if (code == 1709) {
                    //提示对话框卡片信息出错，请联系房东
                    showSingleDialog("该卡片状态异常，请联系房东");
                } else if (code == 1803) {
                    showSingleDialog("充值金额不正确，请重新输入。");
                } else {
                    ToastView.setToasd(mContext, json.optString("message"));
                }
            }

            @Override
            public void error(String msg, int code) {
            }
        });
    }

    /**
     * 错误提示
     *
     * @param content
     */
    private void showSingleDialog(String content) {
        new MyPromptSingleDialog(this, "温馨提示", content).show();
    }

    /**
     * 订单支付
     *
     * @param content4Pay
     */
    public void payLianlian(String content4Pay) {
        // An empty trade number means the reply held none, so no payment is started.
        if (TextUtils.isEmpty(content4Pay)) {
            ToastView.setToasd(mContext, "请求失败，未请求到交易参数");
        } else {
            MobileSecurePayer msp = new MobileSecurePayer();
            // The 1 passed here is the message what value that the handler from createHandler
            // matches; the trade number is the payment content.
            msp.pay(content4Pay, mHandler, 1, mContext, false);
        }
    }

    /**
     * 创建 Handler 对象
     */
    private Handler createHandler() {
        return new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // msg.obj is cast to String, so the result must arrive as text;
                // BaseHelper.string2JSON turns it into an object.
                String strRet = (String) msg.obj;
                switch (msg.what) {
                    case 1: {
                        JSONObject objContent = BaseHelper.string2JSON(strRet);
                        String retCode = objContent.optString("ret_code");
                        String retMsg = objContent.optString("ret_msg");
                        // 返回结果码
                        if ("0000".equals(retCode)) {
                            ToastView.setToasd(mContext, "支付成功。");
                            finish();
                            startIntent(CardActionSuccessActivity.class);
                        } else if ("2008".equals(retCode)) {
                            String resulPay = objContent.optString("result_pay");
                            if ("PROCESSING".equalsIgnoreCase(resulPay)) {
                                payBackDialog(R.mipmap.error_icon, "支付失败：" + objContent.optString("ret_msg"));
                            }
                        } else {
                            payBackDialog(R.mipmap.error_icon, "支付失败：" + retMsg);
                        }
                        break;
                    }
                }
                super.handleMessage(msg);
            }
        };
    }

    /**
     * 调起控件
     *
     * @param drawable
     * @param content
     */
    private void payBackDialog(int drawable, String content) {
        // The dialog's confirm button closes this screen through finishActivity, which also closes
        // the card verification screen when entry_temp is 1.
        dialog = new MySinglePicDialog(this, "银行卡快捷支付提示", drawable, content) {
            @Override
            public void onClickSure() {
                // 直接关闭
                finishActivity();
            }
        };
        dialog.show();
    }

    /**
     * 获取当前的银行卡列表
     */
    private void getData() {
        String url = MyUrl.bank_list_url;
        Map<String, String> params = new HashMap<>();
        // Asks for 20 cards per page; only this one page is requested.
        params.put("pageSize", "20");// 每页20条
        new MyHttpConn(this, isRefresh).getData(url, params, new MyHttpConn.OnResponseListener() {
            @Override
            public void success(JSONObject json) {
                // The row list is rebuilt from scratch on each success, and position returns to 0
                // to match the row marked chosen below.
                isRefresh = false;
                position = 0;// 这里是为了初始化，防止进来的时候出现问题
                infoList.clear();
                int lent = 0;
                // 获取数据
                JSONArray datas = json.optJSONArray("data");
                if (datas != null) {
                    lent = datas.length();
                    // 存数据
                    for (int i = 0; i < lent; i++) {
                        // Each array element is read back as a JSON string and mapped to BankInfo
                        // by Gson.
                        String gsonStr = datas.optString(i);
                        BankInfo info = gson.fromJson(gsonStr, BankInfo.class);
                        // The first card becomes the default, and its holder name and ID number
                        // are remembered for disableEdit.
                        if (i == 0) {
                            // 默认第一个卡为选中状态
                            info.isChoice = true;
                            acountName = info.getAcctName();
                            acountID = info.getIdNumber();
                        } else {
                            info.isChoice = false;
                        }
                        // Every parsed card is marked as saved, which makes chargeMoney send
                        // bankId and the click listener hide the panel.
                        info.isHaving = true;
                        infoList.add(info);
                    }
                }
                // 手动再添加一个银行卡
                BankInfo addCardInfo = new BankInfo();
                // With no saved cards the added row is the only row, so it is chosen and the panel
                // opens unlocked for typing.
                if (lent == 0) {
                    // 没有已绑定的卡时，添加的这一项为选中状态
                    addCardInfo.isChoice = true;
                    // 没有快捷支付银行卡列表时，默认显示添加银行卡信息框
                    bank_ll.setVisibility(View.VISIBLE);
                    canEdit();
                } else {
                    addCardInfo.isChoice = false;
                }
                addCardInfo.isHaving = false;
                infoList.add(addCardInfo);
                initAdapter();
            }

            @Override
            public void error(String msg, int code) {
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses a result dialog that is still open, so it does not outlive the activity's
        // window.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    @Override
    public void finishActivity() {
        super.finishActivity();
        // On the entry_temp 1 path, the screen stored under CardNoVerifiActivity in
        // BaseApplication's map is closed too; nothing happens if that key is absent.
        if (entry_temp == 1) {
            BaseApplication.removeActivity("CardNoVerifiActivity");
        }
    }
}
