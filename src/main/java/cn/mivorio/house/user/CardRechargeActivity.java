/*
 * Lets the user enter a public and/or private recharge amount for a card, choose a payment method
 * and submit the recharge. onCreate reads entry_temp and the card identifiers from the intent,
 * builds the views and payment list, and fetches per-method fee text into feeMap. The title button
 * leads to chargeMoney, which either hands off to BankActivity for bank-card payment or posts the
 * order. For WeChat payment it then starts the app-pay plugin with the returned tradeNo. Payment
 * results are read back from the static wft_code in onResume, or through onActivityResult and
 * mHandler for the other payment plugins.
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
import android.widget.TextView;

import cn.mivorio.house.user.adapter.CashBankAdapter;
import cn.mivorio.house.user.bean.CashBankInfo;
import cn.mivorio.house.user.lianlianpay.BaseHelper;
import cn.mivorio.house.user.lianlianpay.MobileSecurePayer;
import cn.mivorio.house.user.lianlianpay.PayOrder;
import cn.mivorio.house.user.utils.KeyBoardUtils;
import cn.mivorio.house.user.utils.MyHttpConn;
import cn.mivorio.house.user.utils.MyPublic;
import cn.mivorio.house.user.utils.MyStaticData;
import cn.mivorio.house.user.utils.MyUrl;
import cn.mivorio.house.user.views.MyPromptDialog;
import cn.mivorio.house.user.views.MyPromptSingleDialog;
import cn.mivorio.house.user.views.MySinglePicDialog;

import com.lipo.views.NoScrollListview;
import com.lipo.views.ToastView;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.switfpass.pay.MainApplication;
import com.switfpass.pay.activity.PayPlugin;
import com.switfpass.pay.bean.RequestMsg;
import com.yiji.superpayment.SuperPaymentPlugin;
import com.yiji.superpayment.model.ExtraParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 充值
 */
public class CardRechargeActivity extends BaseActivity {

    private TextView cell_title_name,cell_title_sure;
    private ImageView cell_title_back, cell_title_commit;
    private Intent intent;
    private EditText card_recharge_no,card_recharge_money,card_recharge_money_personal,card_recharge_remark;
    private NoScrollListview card_rechare_list;
    private TextView card_recharge_fade,card_recharge_yiji,card_recharge_lianlian;
    private CashBankAdapter bankAdapter;
    private List<CashBankInfo> infoList;
    /**
     * Overwritten in onCreate from the card_no extra. In entry 1 it is the card's outer number and
     * is sent as cardOutNo; getFeeData also sends it as "no".
     */
    private String cardNO = "";
    private String cardId = "";
    /**
     * Set from data.id after a successful order, and passed as task_id when the user opens the
     * recharge task detail.
     */
    private String card_task_id;
    private int code = 0;
    private String dialogTitle = "温馨提示";
    private String kaiContent  = "充值申请将提交给房东，并等待其完成审核，完成后需持卡至充值机进行写卡，完成充值。";
    private int bank_position;
    /**
     * 0 (the default when the extra is absent) identifies the card by cardId and posts to
     * card_charge_url. 1 uses cardNO with card_charge_code_url, and also unregisters the
     * verification screen in finishActivity.
     */
    private int entry_temp;//入口标识
    /**
     * 0 posts the order and shows the landlord-review dialog, 2 is bank-card quick pay handed to
     * BankActivity, and 3 is WeChat pay. The initial 1 is replaced by 3 in initList before the
     * user can tap anything.
     */
    private int payType = 1;//支付方式
    /**
     * Keyed by payType as a string ("2", "3" …), holding the fee text the server returned for that
     * method.
     */
    private Map<String,String> feeMap;

    private View.OnClickListener onclick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                default:
                    return;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BaseApplication.addActivity("CardRechargeActivity", this);
        setContentView(R.layout.activity_card_recharge);
        intent = getIntent();
        // entry_temp decides which identifier is read. card_id is only needed for entry 0; card_no
        // is read in both cases.
        entry_temp = intent.getIntExtra("entry_temp",0);
        feeMap = new HashMap<String,String>();
        infoList = new ArrayList<>();
        cardNO = intent.getStringExtra("card_no");
        if(entry_temp == 0){
            cardId = intent.getStringExtra("card_id");
        }
        initTitle();
        initView();
        initList();
        getFeeData();
        // wft_code is static and outlives earlier instances, so it is reset to 10 ("no pending
        // result") so a stale value does not trigger a result dialog in onResume.
        wft_code = 10;
    }



    @Override
    protected void onResume() {
        super.onResume();
        // Maps WeChat SDK result codes: ERR_OK shows success and opens the success screen,
        // ERR_COMM and ERR_USER_CANCEL show specific failure dialogs, and any other non-10 value
        // shows a generic failure. Each branch first resets the code to 10 so the result is
        // reported only once.
        if(wft_code == BaseResp.ErrCode.ERR_OK){
            wft_code = 10;
            ToastView.setToasd(mContext,"支付成功。");
            finish();
            startIntent(CardActionSuccessActivity.class);
        }else if(wft_code == BaseResp.ErrCode.ERR_COMM){
            wft_code = 10;
            payBackDialog(R.mipmap.error_icon,"支付失败：支付错误");
        }else if(wft_code == BaseResp.ErrCode.ERR_USER_CANCEL){
            wft_code = 10;
            payBackDialog(R.mipmap.error_icon,"支付失败：用户取消");
        }else if(wft_code != 10){
            wft_code = 10;
            payBackDialog(R.mipmap.error_icon,"支付失败");
        }
    }

    private void initTitle() {
        cell_title_back = (ImageView) findViewById(R.id.cell_title_back);
        cell_title_commit = (ImageView) findViewById(R.id.cell_title_commit);
        cell_title_name = (TextView) findViewById(R.id.cell_title_name);
        cell_title_sure = (TextView) findViewById(R.id.cell_title_sure);
        cell_title_sure.setVisibility(View.VISIBLE);

        cell_title_name.setText("卡片充值申请");
        cell_title_sure.setText("充值");

        cell_title_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }
        });

        cell_title_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KeyBoardUtils.closeKeybord(card_recharge_money, CardRechargeActivity.this);
                String publicAmount = card_recharge_money.getText().toString().trim();
                String privateAmount = card_recharge_money_personal.getText().toString().trim();
                // One of the two amounts is enough; both empty stops here with a toast.
                if("".equals(privateAmount) && "".equals(publicAmount)){
                    ToastView.setToasd(mContext,"请输入充值金额");
                    return;
                }
                // Only payType 0 asks for confirmation first, because that order waits for
                // landlord review; the other methods go straight to chargeMoney.
                if(payType == 0){
                    showChargeDialog();
                }else{
                    chargeMoney();
                }
            }
        });
    }

    private void initView() {
        card_rechare_list = (NoScrollListview) findViewById(R.id.card_rechare_list);
        card_recharge_yiji = (TextView) findViewById(R.id.card_recharge_yiji);
        card_recharge_lianlian = (TextView) findViewById(R.id.card_recharge_lianlian);
        card_recharge_no = (EditText) findViewById(R.id.card_recharge_no);
        card_recharge_money = (EditText) findViewById(R.id.card_recharge_money);
        card_recharge_money_personal = (EditText) findViewById(R.id.card_recharge_money_personal);
        card_recharge_remark = (EditText) findViewById(R.id.card_recharge_remark);
        if(!"".equals(cardNO)){
            card_recharge_no.setText(cardNO);
        }
        card_recharge_fade = (TextView) findViewById(R.id. card_recharge_fade);

        card_recharge_yiji.setOnClickListener(onclick);
        card_recharge_lianlian.setOnClickListener(onclick);
    }

    /**
     * Builds two rows: id "1" (WeChat, preselected, payType 3) and id "3" (bank card, payType 2).
     * bank_position tracks the selected row so the old one can be unticked.
     */
    private void initList(){
        infoList.add(new CashBankInfo("1","微信支付",true));
        infoList.add(new CashBankInfo("3","银行卡快捷支付",false));
        bankAdapter = new CashBankAdapter(mContext,infoList);
        card_rechare_list.setAdapter(bankAdapter);
        bank_position = 0;
        payType = 3;
        card_rechare_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // Tapping the already selected row changes nothing. Otherwise the old flag is
                // cleared, the new one set, and the list redrawn.
                if(position != bank_position){
                    CashBankInfo bankInfo = infoList.get(position);
                    infoList.get(bank_position).isChoice = false;
                    bank_position = position;
                    bankInfo.isChoice = true;
                    bankAdapter.notifyDataSetChanged();
                    // An id of "-1" hides the fee line and selects payType 0. Other ids show
                    // feeMap's text for the new payType; for example, tapping row 1 (id "3") sets
                    // payType 2 and shows feeMap.get("2").
                    if("-1".equals(bankInfo.id)){
                        card_recharge_fade.setVisibility(View.GONE);
                        payType = 0;
                    }else{
                        card_recharge_fade.setVisibility(View.VISIBLE);
                        if("1".equals(bankInfo.id)){//微信支付
                            payType = 3;
                        }else if("3".equals(bankInfo.id)){
                            payType = 2;
                        }
                        card_recharge_fade.setText(feeMap.get(""+payType));
                    }
                }
            }
        });
    }

    /**
     * Used for the card-status (1709) and wrong-amount (1803) server replies.
     */
    private void  showSingleDialog(String content){//显示单按钮提示框
        new MyPromptSingleDialog(this, dialogTitle, content).show();
    }

    private void  showChargeDialog(){//显示提示框
        MyPromptDialog dialog = new MyPromptDialog(this, dialogTitle, kaiContent){
            @Override
            public void onClickSure() {
                chargeMoney();
            }
        };
        dialog.setButtonContent("取消","确认充值");
        dialog.setContentColor(getResources().getColor(R.color.main_color));
        dialog.show();
    }

    private void  showPromptDialog(String content,String cancelStr,String sureStr){//显示提示框
        MyPromptDialog dialog = new MyPromptDialog(this, dialogTitle, content){
            @Override
            public void onClickSure() {

            }
        };
        dialog.setButtonContent(cancelStr,sureStr);
        dialog.setContentColor(getResources().getColor(R.color.main_color));
        dialog.show();
    }

    /**
     * Shown after a payType 0 order succeeds. The sure button opens CardTaskDetailActivity for
     * card_task_id and closes this screen; the cancel button goes through finishActivity, so the
     * entry 1 cleanup also runs.
     */
    private void showBackDialog(){
        MyPromptDialog dialog = new MyPromptDialog(this, dialogTitle,"充值申请已成功提交给房东，请等待审核。"){
            @Override
            public void onClickSure() {
                Intent intentD = new Intent();
                intentD.setClass(mContext, CardTaskDetailActivity.class);
                intentD.putExtra("status_temp",1);
                intentD.putExtra("entry_temp",1);
                intentD.putExtra("task_id",card_task_id);
                startActivity(intentD);
                finish();
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
            }
        };
        dialog.setCancleClick(new MyPromptDialog.CancleClick() {
            @Override
            public void onClickCancel() {
                finishActivity();
            }
        });
        dialog.setButtonContent("我知道了","查看充值任务");
        dialog.show();
    }

    /**
     * Repeats the amount check because it is also reached from showChargeDialog. The URL and card
     * key depend on entry_temp, and each amount is added only when non-empty. For example, public
     * "100", private empty and payType 3 send publicAmount=100, remark and payType=3.
     */
    private void chargeMoney(){//充值
        Intent intent = new Intent();
        String publicAmount = card_recharge_money.getText().toString().trim();
        String privateAmount = card_recharge_money_personal.getText().toString().trim();
        String remark = card_recharge_remark.getText().toString().trim();
        String url;
        Map<String,String> params = new HashMap<String,String>();
        if(entry_temp == 0){
            url = MyUrl.card_charge_url;//判断充值入口
            params.put("cardId",cardId);
        }else{
            url = MyUrl.card_charge_code_url;
            params.put("cardOutNo",cardNO);
        }
        if("".equals(privateAmount) && "".equals(publicAmount)){
            ToastView.setToasd(mContext,"请输入充值金额");
            return;
        }else if(!"".equals(privateAmount)){//私人
            params.put("privateAmount",privateAmount);
            if(payType == 2){
                intent.putExtra("privateAmount",privateAmount);
            }
        }
        if(!"".equals(publicAmount)){//公共
            params.put("publicAmount",publicAmount);
            if(payType == 2){
                intent.putExtra("publicAmount",publicAmount);
            }
        }
        params.put("remark",remark);
        params.put("payType",""+payType);

        // Bank-card payment sends no request here: amounts, remark, card identifier and entry_temp
        // go to BankActivity in the intent, and the method returns.
        if(payType == 2){//银行卡快捷支付
            closeKeyBoard();
            intent.putExtra("remark",remark);
            if(entry_temp == 0){
                intent.putExtra("cardId",cardId);
            }else{
                intent.putExtra("cardNO",cardNO);
            }
            intent.putExtra("entry_temp",entry_temp);
            startIntent(intent,BankActivity.class);
            return;
        }

        new MyHttpConn(this).postDataS(url, params, new MyHttpConn.OnResponseListener() {

            @Override
            public void success(JSONObject json) {

                code = json.optInt("code");
                // On code 1, data.id becomes the task id and data.tradeNo feeds the WeChat plugin.
                // Codes 1709 and 1803 get fixed messages, and anything else shows the server's
                // message.
                if(code == 1){//请求成功
                    JSONObject dataObj = json.optJSONObject("data");
                    card_task_id = dataObj.optString("id");
                    String tradeNo = dataObj.optString("tradeNo");
                    // payType 2 returned earlier, so the else branch here handles payType 0.
                    if(payType == 3){//微信支付
                        payWft(tradeNo);
                    }else{//房东代收
                        showBackDialog();
                    }
                }else if(code == 1709){
                    showSingleDialog("该卡片状态异常，请联系房东");
                }else if (code == 1803){
                    showSingleDialog("充值金额不正确，请重新输入。");
                }else {
                    ToastView.setToasd(mContext,json.optString("message"));
                }
            }

            @Override
            public void error(String msg, int code) {

            }
        });
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        MyPublic.log("requestCode:"+requestCode+",resultCode:"+resultCode);
        ToastView.setToasd(this,"requestCode:"+requestCode+",resultCode:"+resultCode);
        super.onActivityResult(requestCode, resultCode, data);
        // REQ_PAY is the request code passed by payYiji. RESULT_OK with a resultCode extra of 10
        // counts as success; any other RESULT_OK reply shows the resultMessage extra, and a non-OK
        // result shows a generic failure.
        if(requestCode == REQ_PAY){
            if(resultCode == RESULT_OK){
                if(data != null && data.getIntExtra("resultCode", -1) == 10){//支付成功
                    ToastView.setToasd(mContext,"支付成功。");
                    startIntent(CardActionSuccessActivity.class);
                }else{
                    String message = "";
                    if(data != null){
                        message = data.getStringExtra("resultMessage");
                    }
                    payBackDialog(R.mipmap.error_icon,"支付失败："+message);
                }
            }else{
                payBackDialog(R.mipmap.error_icon,"支付失败");
            }
        }
    }

    private MySinglePicDialog dialog;
    private static final int REQ_PAY = 11;
    /**
     * Public and static so a result can be stored from outside this instance; 10 means no result
     * is waiting for onResume.
     */
    public static int wft_code  = 10;

    private void payBackDialog(int drawable, String content) {//支付结果提示弹窗
        dialog = new MySinglePicDialog(this,"微信支付提示",drawable,content){
            @Override
            public void onClickSure() {

            }
        };
        dialog.show();
    }


    /**
     * 易极付支付
     * @param tradeNo
     */
    private void payYiji(String tradeNo){
        if(MyPublic.isEmpty(tradeNo)){
            ToastView.setToasd(mContext,"请求失败，未请求到交易参数");
            return;
        }
        String yijiMobile = MyStaticData.mobile;
        if(MyPublic.isEmpty(yijiMobile)){
            yijiMobile = "11111111111";
        }
        SuperPaymentPlugin.startPayment(this, 2, tradeNo, 1, yijiMobile,true,"YOUR_WECHAT_APP_ID", new ExtraParams(), REQ_PAY);
    }

    /**
     * Stops on an empty tradeNo. The tradeNo is used as the token for a WeChat app payment; the
     * outcome is later read from wft_code in onResume.
     */
    private void payWft(String tradeNo) {
        if(MyPublic.isEmpty(tradeNo)){
            ToastView.setToasd(mContext,"请求失败，未请求到交易参数");
            return;
        }
        closeKeyBoard();
        RequestMsg msg = new RequestMsg();
        msg.setTokenId(tradeNo);
        //微信app支付
        msg.setTradeType(MainApplication.WX_APP_TYPE);
        msg.setAppId("YOUR_WECHAT_APP_ID");
        PayPlugin.unifiedAppPay(this, msg);
    }

    private PayOrder order = null;

    /**
     * 连连支付
     * @param content4Pay
     */
    public void payLianlian(String content4Pay){
        if(TextUtils.isEmpty(content4Pay)){
            ToastView.setToasd(mContext,"请求失败，未请求到交易参数");
            return;
        }

        MobileSecurePayer msp = new MobileSecurePayer();
        msp.pay(content4Pay, mHandler, 1, mContext,
                false);

    }
    /**
     * Created during field initialisation with the no-argument Handler constructor, so it is bound
     * to the looper of the thread that constructs the activity.
     */
    private Handler mHandler = createHandler();

    private Handler createHandler() {
        return new Handler() {
            public void handleMessage(Message msg) {
                // msg.obj carries the plugin's result text, which is parsed to JSON. "0000" closes
                // the screen. "2008" shows a dialog only when result_pay is PROCESSING, and any
                // other code shows ret_msg with the code and raw text.
                String strRet = (String) msg.obj;
                switch (msg.what) {
                    case 1:
                        JSONObject objContent = BaseHelper.string2JSON(strRet);
                        String retCode = objContent.optString("ret_code");
                        String retMsg = objContent.optString("ret_msg");

                        // 返回码 0000 表示成功
                        if ("0000".equals(retCode)) {
                            finishActivity();
                        } else if ("2008".equals(retCode)) {
                            String resulPay = objContent.optString("result_pay");
                            if ("PROCESSING"
                                    .equalsIgnoreCase(resulPay)) {
                                BaseHelper.showDialog(mContext, "提示",
                                        objContent.optString("ret_msg")
                                                + "交易状态码：" + retCode
                                                + " 返回报文:" + strRet,
                                        android.R.drawable.ic_dialog_alert
                                );
                            }
                        } else {
                            BaseHelper.showDialog(mContext, "提示",
                                    retMsg + "，交易状态码:" + retCode
                                            + " 返回报文:" + strRet,
                                    android.R.drawable.ic_dialog_alert
                            );
                        }
                        break;
                }
                super.handleMessage(msg);
            }
        };
    }

    /**
     * Sends the card number as "no" when present. Each array entry maps its payType to its
     * message, and a later duplicate payType overwrites an earlier one. The fee line is then set
     * for the current payType, which is how the preselected WeChat row gets its text.
     */
    private void getFeeData(){//获取费率

        String url = MyUrl.plant_fee_url;
        Map<String,String> params = new HashMap<String,String>();
        if(!MyPublic.isEmpty(cardNO)){
            params.put("no",cardNO);
        }
        new MyHttpConn(this).getData(url, params, new MyHttpConn.OnResponseListener() {
            @Override
            public void success(JSONObject json) {

                JSONArray data = json.optJSONArray("data");
                if(data != null){
                    int lent = data.length();
                    JSONObject jsonObj;
                    for(int i=0;i<lent;i++){
                        jsonObj = data.optJSONObject(i);
                        feeMap.put(jsonObj.optString("payType"),jsonObj.optString("message"));
                    }
                }
                card_recharge_fade.setText(feeMap.get(""+payType));

            }

            @Override
            public void error(String msg, int code) {

            }
        });
    }

    private void closeKeyBoard(){
        KeyBoardUtils.closeKeybord(card_recharge_money, CardRechargeActivity.this);
    }

    @Override
    public void finishActivity(){
        // For entry 1 the verification screen registered under "CardNoVerifiActivity" is also
        // removed from BaseApplication before this screen finishes.
        if(entry_temp == 1){
            BaseApplication.removeActivity("CardNoVerifiActivity");
        }
        super.finishActivity();
    }
}
