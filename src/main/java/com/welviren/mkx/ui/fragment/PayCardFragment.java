/*
 * Pays an order with a prepaid phone recharge card for one of three carriers, identified by
 * channel 1, 2 or 3. initView reads the order from the intent that startParCardActivity fills.
 * setPriceList keeps only the card face values at or above the order price. showSelectPriceDialog
 * sets priceIndex and refreshes the bonus text. Submitting checks the card lengths for the channel
 * and sends the card to rechargeCardUrl under flag 1. A success reply waits three seconds through
 * handler, shows a notice and then fetches account data under flag 3 to refresh the stored user's
 * VIP fields.
 */
package com.welviren.mkx.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.welviren.mkx.R;
import com.welviren.mkx.http.RestfulHelper;
import com.welviren.mkx.http.Url;
import com.welviren.mkx.model.Account;
import com.welviren.mkx.model.MbmApplication;
import com.welviren.mkx.model.User;
import com.welviren.mkx.model.UserVipInfo;
import com.welviren.mkx.ui.activity.PayCardUi;
import com.welviren.mkx.util.JsonUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

public class PayCardFragment extends BaseFragment implements View.OnClickListener {
    
    private static final int REQUEST_PAY_SUCCESS = 2;
    /**
     * Channel codes come from the intent extra and are sent as the channel query parameter. Each
     * code selects one face-value list and one card-length rule.
     */
    public static final int CHINA_MOBILE_TYPE = 1;
    public static final int UNICOM_TYPE = 2;
    public static final int CHINA_NET_TYPE = 3;
    private TextView coinPriceText;
    private TextView priceText;
    private TextView giveCoinText;
    private String pname;
    private float price;
    private String callBack;
    private String orderID;
    private String strSign;
    private String docheckSignUrl;
    private String rechargeCardUrl;
    
    /**
     * Card face values in yuan, in ascending order. setPriceList filters them against the order
     * price.
     */
    private Integer[] unicomPriceList = new Integer[]{20,30,50,100,200,300,500};
    private Integer[] chinaMobilePriceList = new Integer[]{10,20,30,50,100,200,300,500};
    private Integer[] chinaNetPriceList = new Integer[]{10,20,30,50,100,200};
    /**
     * Parallel to priceIntList: both lists gain entries at the same indexes, so priceIndex
     * addresses both.
     */
    private ArrayList<String> priceStrList = new ArrayList<String>();
    private ArrayList<Integer> priceIntList = new ArrayList<Integer>();
    private TextView selectPriceText;
    /**
     * -1 means no face value has been chosen, and submit refuses to proceed until the dialog sets
     * it.
     */
    private int priceIndex = -1;
    private EditText cardNumEditText;
    private EditText cardPwdEditText;
    private View submitBtn;
    private int channel = 0;
    /**
     * Equals the flag that pay passes to addAsyncTack, so handleNetWorkData recognises the payment
     * reply by it.
     */
    private static final int PAY_19 = 1;
    private static final int REQUEST_FLAG_GET_ACCOUNT = 3;
    private ImageView typeImage;
    

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        // Drops the pending three-second message so handleMessage does not run after the fragment
        // is destroyed.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(R.layout.pay_card_ui, container, false);
        initView(rootView);
        return rootView;
    }

    public void initView(View view) {
        initTitleBar(R.string.pay_desc, true, 0);
        baseback.setText("");
        baseback.setBackgroundResource(R.drawable.btn_left_selector);
        pname = getActivity().getIntent().getStringExtra("pname");
        String priceStr = getActivity().getIntent().getStringExtra("price");
        // The price extra must be a parseable decimal string, because Float.parseFloat throws on
        // null or malformed input.
        price = Float.parseFloat(priceStr);
        callBack = getActivity().getIntent().getStringExtra("url");
        orderID = getActivity().getIntent().getStringExtra("orderID");
        strSign = getActivity().getIntent().getStringExtra("strSign");
        docheckSignUrl = getActivity().getIntent().getStringExtra("docheckSignUrl");
        rechargeCardUrl = getActivity().getIntent().getStringExtra("rechargeCardUrl");
        // Falls back to CHINA_MOBILE_TYPE when absent. Any value other than 1, 2 or 3 leaves the
        // price lists empty, so priceIndex can never be set and submit always refuses.
        channel = getActivity().getIntent().getIntExtra("channel", CHINA_MOBILE_TYPE);
        typeImage = (ImageView)view.findViewById(R.id.typeImage);
        coinPriceText = (TextView)view.findViewById(R.id.coinPriceText);
        priceText = (TextView)view.findViewById(R.id.priceText);
        giveCoinText = (TextView)view.findViewById(R.id.giveCoinText);
        selectPriceText = (TextView)view.findViewById(R.id.selectPriceText);
        cardNumEditText = (EditText)view.findViewById(R.id.cardNumEditText);
        cardPwdEditText = (EditText)view.findViewById(R.id.cardPwdEditText);
        submitBtn = view.findViewById(R.id.submitBtn);
        coinPriceText.setText(pname);
        priceText.setText("商品金额:"+price+"元");
        // The icon is chosen by a substring of the product name; if neither substring matches, the
        // layout's default image stays.
        if (pname.contains("超级")) {
            typeImage.setImageResource(R.drawable.mbm_vip2_1);
        } else if (pname.contains("美豆")) {
            typeImage.setImageResource(R.drawable.mbm_ticket_big);
        }
        setPriceList();
        refreshSendCoinView();
        selectPriceText.setOnClickListener(this);
        submitBtn.setOnClickListener(this);
    }
    
    /**
     * Example: order price 25 on UNICOM_TYPE drops 20 and keeps 30, 50, 100, 200, 300 and 500, so
     * index 0 is 30. Each call appends to the lists, so calling it again would duplicate entries.
     */
    private void setPriceList() {
        if (channel == UNICOM_TYPE) {
            for (int price1 : unicomPriceList) {
                if (price<=price1) {
                    priceIntList.add(price1);
                    priceStrList.add(price1+"元");
                }
            }
        } else if (channel == CHINA_MOBILE_TYPE) {
            for (int price1 : chinaMobilePriceList) {
                if (price<=price1) {
                    priceIntList.add(price1);
                    priceStrList.add(price1+"元");
                }
            }
        }  else if (channel == CHINA_NET_TYPE) {
            for (int price1 : chinaNetPriceList) {
                if (price<=price1) {
                    priceIntList.add(price1);
                    priceStrList.add(price1+"元");
                }
            }
        }
        
    }

    /**
     * The difference between the chosen card and the order price is shown as a bonus at 100 per
     * yuan. Example: price 18.5 with a 20 card gives remain 1.5, shown as 150.0 because remain is
     * a float.
     */
    private void refreshSendCoinView() {
        if (priceIndex >= 0 ) {
            int listPrice = priceIntList.get(priceIndex);
            float remain = listPrice - price;
            if (remain >= 0) {
                remain = remain*100;
                giveCoinText.setText("所剩的余额将另增送:"+remain+"美豆");
                selectPriceText.setText(priceStrList.get(priceIndex));
            }
        }
        
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
        case R.id.selectPriceText:
            showSelectPriceDialog();
            break;
        case R.id.submitBtn:
            // Each break leaves the entered card data in place so the user can correct it.
            if (priceIndex<0) {
                Toast.makeText(getActivity(), "请先选择充值卡面额", Toast.LENGTH_SHORT).show();
                break;
            }
            String xlh = cardNumEditText.getText().toString().trim();
            String pwd = cardPwdEditText.getText().toString().trim();
            // Required trimmed lengths for the serial and password are 15 and 19 for UNICOM_TYPE,
            // 17 and 18 for CHINA_MOBILE_TYPE, and 19 and 18 for CHINA_NET_TYPE.
            if (channel == UNICOM_TYPE) {
                if (xlh.length() != 15 || pwd.length() != 19) {
                    Toast.makeText(getActivity(), "请输入正确的序列号和密码", Toast.LENGTH_SHORT).show();
                    break;
                }
            } else if (channel ==CHINA_MOBILE_TYPE) {
                if (xlh.length() != 17 || pwd.length() != 18) {
                    Toast.makeText(getActivity(), "请输入正确的序列号和密码", Toast.LENGTH_SHORT).show();
                    break;
                }
            } else if (channel == CHINA_NET_TYPE) {
                if (xlh.length() != 19 || pwd.length() != 18) {
                    Toast.makeText(getActivity(), "请输入正确的序列号和密码", Toast.LENGTH_SHORT).show();
                    break;
                }
            }
            // Shadows the field: this is the selected card face value, which is what pay sends,
            // not the order price.
            int price = priceIntList.get(priceIndex);
            showWaitingDialog("请稍候", true);
            pay(price,xlh,pwd);
            break;
        default:
            break;
        }
    }

    private void showSelectPriceDialog() {
        String[] list = priceStrList.toArray(new String[0]);
        new AlertDialog.Builder(getActivity())
                .setTitle("选择面额")
                .setItems(list,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // which is an index into the array built from priceStrList, so it
                                // also indexes priceIntList.
                                priceIndex = which;
                                refreshSendCoinView();
                                dialog.dismiss();
                            }
                        }).setNegativeButton("取消", null).show();
    }
    
    /**
     * Built with the no-argument constructor, so it runs on the looper of the thread that creates
     * the fragment. Any message, whatever its what value, shows the notice and starts the account
     * refresh.
     */
    private Handler handler = new Handler() {  
        @Override
        public void handleMessage(Message m) {
            dismissWaitingDialog();
            showInfoDialog("订单已提交处理，最终结果会通过小秘书提醒您，请保持网络畅通，耐心等候");
            getAccountInfo();
        };
    };
    
    /**
     * Only the serial and password are URL-encoded. Example: channel 2, price 30 and orderId A1
     * give "...?channel=2&orderId=A1&price=30&xlh=...&pwd=...".
     */
    private void pay(int price,String xlh,String pwd) {
        try {
            xlh = URLEncoder.encode(xlh, "utf-8");
            pwd = URLEncoder.encode(pwd, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String urlString = rechargeCardUrl+"?channel="+channel+"&orderId="+orderID
                +"&price="+price+"&xlh="+xlh+"&pwd="+pwd;
        addAsyncTack(1, urlString, RestfulHelper.RequestMethod.GET);
    }
    
    @Override
    public void handleNetWorkData(String result, int requestFlag) {
        dismissWaitingDialog();
        super.handleNetWorkData(result, requestFlag);
        int resultCode = JsonUtil.getCode(result);
        if (resultCode == 0) {
            if (requestFlag == PAY_19) {
                showWaitingDialog("正在提交订单...", true);
                // Keeps the waiting dialog up for 3000 ms before handler shows the result notice.
                handler.sendEmptyMessageDelayed(0, 3000);
            } else if (requestFlag == REQUEST_FLAG_GET_ACCOUNT){
                // The "vip" field is parsed into Account. A null result from json2bean skips the
                // update and leaves the stored user unchanged.
                String accountStr = JsonUtil.getString(result, "vip");
                Object accountObject = JsonUtil.json2bean(accountStr, Account.class);
                if (accountObject != null) {
                    Account account = (Account)accountObject;
                    // The current user must exist. A missing UserVipInfo is created, then
                    // currency, VIP type and mark are copied from the reply and the user is stored
                    // back in MbmApplication.
                    User user = getUser();
                    UserVipInfo userVipInfo = user.getVip();
                    if (userVipInfo == null) {
                        userVipInfo = new UserVipInfo();
                    }
                    userVipInfo.setCurrency(account.getCurrency());
                    userVipInfo.setVipType(account.getVipType());
                    user.setVip(userVipInfo);
                    user.setMark(account.getMark());
                    MbmApplication.getInstance().setUser(user,null);
                }
            }
        } else if (requestFlag == PAY_19 && resultCode == 1) {
            String warnStr = "";
            int payResultCode = 0;
            try {
                // If the result field is missing or not an Integer, the exception is caught and
                // payResultCode stays 0, which maps to the default message.
                payResultCode = (Integer)JsonUtil.getObject(result,"result");
            } catch (Exception e) {
                e.printStackTrace();
            }
            switch (payResultCode) {
            case 10123:
                warnStr = "协议输入参数有误";
                break;
            case 10014:
                warnStr = "金额格式异常";
                break;
            case 10016:
                warnStr = "该订单支付已成功，不能重复提交";
                break;
            case 10120:
                warnStr = "该订单正在处理中";
                break;
            case 10076:
                warnStr = "该订单支付已失败，不能重复提交";
                break;
            case 11111:
                warnStr = "MD5验证失败或订单参数有误";
                break;
            case 82009:
                warnStr = "卡号密码加解密失败";
                break;
            
            default:
                warnStr = "未知错误，支付失败";
                break;
            }
            showInfoDialog(warnStr);
        }
    }
    
    private void getAccountInfo() {
        String url = Url.getUri(Url.ACCOUNT_INFO_URI);
        addAsyncTack(REQUEST_FLAG_GET_ACCOUNT, url, RestfulHelper.RequestMethod.GET);
    }
    
    /**
     * The price is passed as a string because initView parses it, and callBack travels under the
     * "url" key.
     */
    public static void startParCardActivity(Context context,int channel,String pname,String price,String callBack,
            String orderID,String strSign,String docheckSignUrl,String rechargeCardUrl) {
        Intent intent = new Intent(context,PayCardUi.class);
        intent.putExtra("channel", channel);
        intent.putExtra("pname", pname);
        intent.putExtra("price", price);
        intent.putExtra("url", callBack);
        intent.putExtra("orderID", orderID);
        intent.putExtra("strSign", strSign);
        intent.putExtra("docheckSignUrl", docheckSignUrl);
        intent.putExtra("rechargeCardUrl", rechargeCardUrl);
        context.startActivity(intent);
    }
    
    /**
     * When a dialog is cancelled, forwards a back-key press to the given activity with a null
     * KeyEvent, so that activity's onKeyDown must accept a null event.
     */
    public static class AlixOnCancelListener implements
            DialogInterface.OnCancelListener {
        Activity mcontext;

        public AlixOnCancelListener(Activity context) {
            mcontext = context;
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            mcontext.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        }
    }
}
