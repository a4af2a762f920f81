/*
 * Shows details of one VIP feature passed in the intent as the Parcelable "vipFunction": a title,
 * an intro image as tall as the screen is wide, and optional heading and detail text. The button
 * label is set in onResume, so it tracks VIP status after the user returns from the purchase
 * screen that the button opens.
 */
package com.welviren.mkx.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welviren.mkx.R;
import com.welviren.mkx.data.Constant;
import com.welviren.mkx.model.VipFunction;
import com.welviren.mkx.ui.activity.BuyServiceUi;
import com.welviren.mkx.util.StringUtil;
import com.welviren.mkx.util.Utils;

/**
 * VIP功能详情
 */
public class VipFunctionDetailsFragment extends BaseFragment
{
    private VipFunction vipFunction;

    private TextView buyVip;

    private TextView vipFunctionDetailsTitle;

    private TextView vipFunctionDetails;

    private ImageView img;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.vip_function_details_layout, null);
        initView(view);
        initData();
        return view;
    }

    private void setVipInfo()
    {
        // Current VIPs see the renew label and everyone else sees the become-VIP label.
        buyVip.setText(Utils.isVip(getUser()) ? R.string.renew_vip : R.string.become_vip);
    }

    private void initView(View view)
    {
        // The starting intent must carry this extra, because functionStr is read from it right
        // away.
        vipFunction = (VipFunction) getActivity().getIntent().getParcelableExtra("vipFunction");
        initTitleBar(0, true, 0);
        titleView.setText(vipFunction.functionStr);

        buyVip = (TextView) view.findViewById(R.id.buyVip);
        img = (ImageView) view.findViewById(R.id.img);
        // The cast requires img's parent to be a LinearLayout; the height is set to the screen
        // width taken from Constant.screenWidth.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) img.getLayoutParams();
        layoutParams.height = Constant.screenWidth;
        img.setLayoutParams(layoutParams);

        vipFunctionDetailsTitle = (TextView) view.findViewById(R.id.vipFunctionDetailsTitle);
        vipFunctionDetails = (TextView) view.findViewById(R.id.vipFunctionDetails);
        buyVip.setOnClickListener(this);
    }

    private void initData()
    {
        img.setImageResource(vipFunction.vipIntroduceImgId);
        // The heading and detail views are made visible only when their text is non-empty;
        // otherwise they keep their layout visibility.
        if (!StringUtil.isEmptyString(vipFunction.functionDetailsTitle))
        {
            vipFunctionDetailsTitle.setVisibility(View.VISIBLE);
            vipFunctionDetailsTitle.setText(vipFunction.functionDetailsTitle);
        }
        if (!StringUtil.isEmptyString(vipFunction.functionDetailsStr))
        {
            vipFunctionDetails.setVisibility(View.VISIBLE);
            vipFunctionDetails.setText(vipFunction.functionDetailsStr);
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // The label is refreshed on every resume rather than once at creation, so after a purchase
        // it switches to the renew text.
        setVipInfo();
    }

    @Override
    public void onClick(View v)
    {
        super.onClick(v);
        switch (v.getId())
        {
            // 开通VIP
            case R.id.buyVip:
                Intent intent = new Intent(getActivity(), BuyServiceUi.class);
                startActivity(intent);
                break;
        }
    }
}
