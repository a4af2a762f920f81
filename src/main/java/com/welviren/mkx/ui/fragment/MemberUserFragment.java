/*
 * Shows the member's second-level VIP card using values from the hosting activity's intent, and
 * opens BuyServiceUi when its button is tapped. initView reads the vip2 start and end times as
 * millisecond timestamps and shows them as yyyy-MM-dd dates. It also switches the card image when
 * the period is not positive. Missing extras default to 0, which displays as the epoch date.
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
import com.welviren.mkx.ui.activity.BuyServiceUi;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * ClassName: MemberUserFragment <br/>
 */
public class MemberUserFragment extends BaseFragment implements View.OnClickListener
{

    private LinearLayout vip2Layout;
    private ImageView vip2View;
    private TextView vip2NameView;
    private TextView vip2StartView;
    private TextView vip2EndView;
    private TextView vip2DescView;
    private TextView vip2BtnView;

    /**
     * <默认构造函数>
     */
    public MemberUserFragment()
    {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.memberuser_fragment_ui, container, false);
        initView(view);

        return view;
    }


    public void initView(View view)
    {
        initTitleBar(R.string.buyservice_desc20, true, 0);
        // The title's back button loses its text and gets the btn_left_selector background.
        baseback.setText("");
        baseback.setBackgroundResource(R.drawable.btn_left_selector);
        vip2Layout = (LinearLayout)view.findViewById(R.id.vip2Layout);
        vip2View = (ImageView)view.findViewById(R.id.vip2Image);
        vip2NameView = (TextView)view.findViewById(R.id.vipName2);
        vip2StartView = (TextView)view.findViewById(R.id.startTime2View);
        vip2EndView = (TextView)view.findViewById(R.id.endTime2View);
        vip2DescView = (TextView)view.findViewById(R.id.vip2Desc);
        vip2BtnView = (TextView)view.findViewById(R.id.vip2Btn);
        int vipLevel_1 = getActivity().getIntent().getIntExtra("vip1", 0);
        long vipLevel_1BuyTime = getActivity().getIntent().getLongExtra("vip_1BuyTime", 0);
        int vip_1EndDays = getActivity().getIntent().getIntExtra("vip_1EndDays", 0);
        int vipLevel_2 = getActivity().getIntent().getIntExtra("vip2", 0);
        long vip_2StartTime = getActivity().getIntent().getLongExtra("vip_2StartTime", 0);
        long vip_2EndTime = getActivity().getIntent().getLongExtra("vip_2EndTime", 0);
        // Uses the device's default locale and time zone, so a missing time of 0 shows as
        // 1970-01-01 in UTC and as 1969-12-31 in zones west of UTC.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        vip2Layout.setBackgroundResource(R.drawable.mbm_single_edittext_bg);
        vip2NameView.setText(getString(R.string.vip_type2));
        vip2StartView.setText(format.format(new Date(vip_2StartTime)));
        vip2EndView.setText(format.format(new Date(vip_2EndTime)));
        vip2DescView.setText(getString(R.string.buyservice_desc28));
        // When the end time is not after the start time, including both being 0, the image
        // switches to mbm_vip2_2; otherwise the layout's image stays.
        if (vip_2EndTime - vip_2StartTime <= 0)
        {
            vip2View.setImageResource(R.drawable.mbm_vip2_2);
        }
        vip2BtnView.setOnClickListener(this);
    }

    @Override
    public void onLeftButtonClick()
    {
        // Closes the hosting activity before the base class handles the click.
        getActivity().finish();
        super.onLeftButtonClick();
    }

    @Override
    public void onClick(View v)
    {

        super.onClick(v);
        switch (v.getId())
        {
            case R.id.vip2Btn:
                // Opens BuyServiceUi without asking for a result, so this screen does not refresh
                // when it returns.
                Intent intent = new Intent(getActivity(), BuyServiceUi.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }
}
