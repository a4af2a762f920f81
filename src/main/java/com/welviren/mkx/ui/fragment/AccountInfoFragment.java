/*
 * Shows the user's payout account in a list and lets the user open a screen to add one. Each
 * onResume posts a query through the base fragment's addAsyncTack helper. The response arrives in
 * handleNetWorkData, which rebuilds the single-entry list that the adapter shares and then
 * refreshes the view. Clicks on the add button reach onClick, which opens the add-account
 * activity.
 */
package com.welviren.mkx.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.welviren.mkx.R;
import com.welviren.mkx.http.RestfulHelper;
import com.welviren.mkx.http.Url;
import com.welviren.mkx.model.payEntity;
import com.welviren.mkx.ui.activity.AddAccountUi;
import com.welviren.mkx.ui.adapter.AccountAdapter;
import com.welviren.mkx.util.JsonUtil;
import com.welviren.mkx.util.LogUtil;

import java.util.ArrayList;

public class AccountInfoFragment  extends BaseFragment {

    /**
     * The adapter holds this same list instance, so it must be changed in place and never
     * reassigned, with notifyDataSetChanged called after each change.
     */
    private ArrayList<payEntity>  mArrayList =new  ArrayList<payEntity>();
    private  AccountAdapter mAccountAdapter;
    private ListView  account_info_list;
    private Button   account_add;
    /**
     * Request flag handed to addAsyncTack with the query. handleNetWorkData does not compare
     * requestFlag against it, so every response delivered there is parsed as an account query.
     */
    private static final int QUERY_ALIPAY=0;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.account_info,
                null);
        initUi(view);
        return view;
    }
    
    private void initUi(View view){
        initTitleBar(R.string.accout_getmoney, true, 0);
        account_info_list =(ListView) view.findViewById(R.id.account_info_list);
        account_add  =(Button) view.findViewById(R.id.account_add);
        // The fragment itself is the listener, and onClick picks the action by view id.
        account_add.setOnClickListener(this);
        mAccountAdapter =new AccountAdapter(getActivity(), mArrayList);
        account_info_list.setAdapter(mAccountAdapter);
    }

    private  void   getAccountData(){
       String  url = Url.getUri(Url.QUERY_ALIPAY, Url.PORT);
       // The POST adds no parameters here, and its result comes back asynchronously in
       // handleNetWorkData.
       addAsyncTack(QUERY_ALIPAY, url, RestfulHelper.RequestMethod.POST);
    }

    @Override
    public void handleNetWorkData(String result, int requestFlag) {
        super.handleNetWorkData(result, requestFlag);
        int resultCode = JsonUtil.getCode(result);
        // Only code 0 builds the entry. Any other code leaves the list as it was and shows a short
        // failure toast.
        if (resultCode == 0) {
            LogUtil.log("result is " + result);
           String  aliPayUnames = JsonUtil.getString(result, "alipayUname");
            payEntity  mpayEntity =new payEntity();
            mpayEntity.setAlipay(JsonUtil.getString(result, "alipay"));
            mpayEntity.setAlipayUname(JsonUtil.getString(result, "alipayUname"));
            // the account is queried again on every resume, so replace the old entry
            mArrayList.clear();
            mArrayList.add(mpayEntity);
            mAccountAdapter.notifyDataSetChanged();
         }else{
             Toast.makeText(getActivity(), "获取支付宝账号失败！", Toast.LENGTH_SHORT).show();
         }
    }

    @Override
    public void onClick(View v) {
        Intent  mIntent ;
        switch (v.getId()){
            case  R.id.account_add:
                mIntent =new  Intent(getActivity(), AddAccountUi.class);
                startActivity(mIntent);
                break;
        }
        // Base click handling runs for every view, after the add-button case.
        super.onClick(v);
    }

    @Override
    public void  onResume(){
        // Querying here rather than in onCreateView also refreshes the list when the user comes
        // back from the add-account screen.
        getAccountData();
        super.onResume();
    }
    
    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
