/*
 * Shows a read-only profile of the User passed as the "user" extra on the hosting activity's
 * intent. onCreateView loads animations, then initData reads the user and finishes the activity
 * when the user or its info is missing. In that case the bare layout is returned without binding,
 * so the view fields stay null. Otherwise initView fills in the photo, name, purpose, education
 * and sports. For sex value 2 it hides the transport row and restyles the purpose row; for other
 * values it shows the transport row with a logo. Tapping the small photo shows an enlarged
 * overlay, and tapping the overlay hides it.
 */
package com.welviren.mkx.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welviren.mkx.R;
import com.welviren.mkx.data.ImageMappingTable;
import com.welviren.mkx.model.User;
import com.welviren.mkx.util.ExpressionUtil;
import com.welviren.mkx.util.JsonUtil;
import com.welviren.mkx.util.StringUtil;
import com.welviren.mkx.util.Utils;

import java.io.File;

/**
 * 查看单个用户信息页面
 * ClassName: LookMembersInfoFragment <br/>
 */
public class LookMembersInfoFragment extends BaseFragment
{

    private ImageView photoIv;
    private ImageView bigImg;
    private User user;
    private TextView nameTv;
    private TextView vipTypeTv;
    private RelativeLayout transportLayout;
    private TextView purposeTv;
    private TextView eduTv;
    private TextView sportsTv;
    private LinearLayout bigImgLayout;
    private Animation bigImgBackAnimation;
    private Animation alphaAnimation;
    private View purposeLayout;
    private TextView transportTitle;
    private ImageView transportTv;

    /**
     * <默认构造函数>
     */
    public LookMembersInfoFragment()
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

        View view = inflater.inflate(R.layout.look_members_info_fragment_ui, container, false);
        initAnimation();
        initData();
        // finish() in initData does not end this method, so the same test is repeated here to keep
        // initView from using a null user.
        if (user == null || user.getUserInfo() == null)
        {
            return view;
        }
        initView(view);
        return view;
    }

    /**
     * 初始化界面
     */
    private void initView(View view)
    {
        initTitleBar(R.string.setting_members_info_edit_title, true, 0);
        bigImg = (ImageView)view.findViewById(R.id.bigImg);
        bigImg.setOnClickListener(this);
        bigImgLayout = (LinearLayout)view.findViewById(R.id.bigImgLayout);
        bigImgLayout.setOnClickListener(this);
        photoIv = (ImageView)view.findViewById(R.id.photoIv);
        photoIv.setOnClickListener(this);
        // img stays null when there is no photo object. The small and large views are loaded with
        // the same path only when the name is non-empty.
        String img = null;
        if (user.getUserPhoto() != null)
        {
            img = user.getUserPhoto().getVipImg();
        }
        if (img != null && img.length() != 0)
        {
            loadPhoto(img, photoIv, user.getUserID());
            loadPhoto(img, bigImg, user.getUserID());
        }
        View photoIvCheckingTag = view.findViewById(R.id.photoIvCheckingTag);
        // The checking tag is made visible only when VipImgState is 1; otherwise it keeps its
        // layout visibility.
        if (user.getUserPhoto() != null && user.getUserPhoto().getVipImgState() == 1)
        {
            photoIvCheckingTag.setVisibility(View.VISIBLE);
        }
        nameTv = (TextView)view.findViewById(R.id.name);
        nameTv.setText(ExpressionUtil.convetAllFaceToStr(getActivity(), user.getUname()));
        vipTypeTv = (TextView)view.findViewById(R.id.vipType);
        // The VIP label is always vip_type2, whatever the user's data.
        vipTypeTv.setText(getString(R.string.vip_type2));
        purposeTv = (TextView)view.findViewById(R.id.purposeTv);
        // Purpose, education and sports are each set only when non-empty; otherwise the layout's
        // default text stays.
        if (user.getUserInfo() != null && user.getUserInfo().getPurpose() != null && user.getUserInfo().getPurpose().length() > 0)
        {
            purposeTv.setText(user.getUserInfo().getPurpose());
        }
        purposeLayout = view.findViewById(R.id.purposeLayout);
        transportLayout = (RelativeLayout)view.findViewById(R.id.transportLayout);
        transportTitle = (TextView)view.findViewById(R.id.transportTitle);
        transportTv = (ImageView)view.findViewById(R.id.transportTv);
        // 性别为 2 时隐藏交通工具一栏
        if (user.getSex() == 2)
        {
            transportLayout.setVisibility(View.GONE);
            // The cast requires purposeLayout's parent to be a RelativeLayout. With the transport
            // row gone, the purpose row gets a 20dp top margin, the top-row background and
            // 20/5/0/5 dp padding.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)purposeLayout.getLayoutParams();
            params.topMargin = Utils.dip2px(20);
            purposeLayout.setLayoutParams(params);
            purposeLayout.setBackgroundResource(R.drawable.account_list_top_selector);
            purposeLayout.setPadding(Utils.dip2px(20), Utils.dip2px(5), 0, Utils.dip2px(5));
        }
        else
        {
            // For any sex value other than 2, the row shows the bus_desc title and the car logo.
            transportTitle.setText(getString(R.string.bus_desc));
            setLogImg();
        }
        eduTv = (TextView)view.findViewById(R.id.eduTv);
        if (user.getUserInfo() != null && user.getUserInfo().getEdu() != null && user.getUserInfo().getEdu().length() > 0)
        {
            eduTv.setText(user.getUserInfo().getEdu());
        }
        sportsTv = (TextView)view.findViewById(R.id.sportsTv);
        if (user.getUserInfo() != null && user.getUserInfo().getSports() != null && user.getUserInfo().getSports().length() > 0)
        {
            sportsTv.setText(user.getUserInfo().getSports());
        }

    }

    private void initAnimation()
    {
        bigImgBackAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.top_left_back);
        // Fades from 0.1 to full opacity; no duration is set here.
        alphaAnimation = new AlphaAnimation(0.1f, 1.0f);
    }

    private void initData()
    {
        Bundle extras = getActivity().getIntent().getExtras();
        // Missing extras give a null user. A "user" value that is not a User throws
        // ClassCastException here.
        user = extras == null ? null : (User)(extras.get("user"));
        if (user == null || user.getUserInfo() == null)
        {
            getActivity().finish();
        }
    }


    private void loadPhoto(String photoUrl, ImageView imageview, int uid)
    {
        // Builds uid plus separator plus file name, for example uid 42 and "a.jpg" gives
        // "42/a.jpg" on Android. The user's sex is passed on as well.
        String ImgUrl = uid + File.separator + photoUrl;
        loadHeadImage(ImgUrl, imageview, user.getSex());
    }

    private void setLogImg()
    {
        try
        {
            // The car name is looked up in logoIconMap and the first element of the mapped array
            // is used as the drawable. Any exception is printed, and the image keeps its layout
            // default.
            String logName = user.getUserInfo().getCar();
            if (logName != null && ImageMappingTable.logoIconMap.get(logName) != null)
            {
                transportTv.setImageResource(ImageMappingTable.logoIconMap.get(logName)[0]);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void onLeftButtonClick()
    {
        // RESULT_OK is set before finishing, so the starting activity always receives it when
        // leaving through the title button.
        getActivity().setResult(Activity.RESULT_OK);
        getActivity().finish();
        super.onLeftButtonClick();
    }

    /**
     * 点击View
     */
    @Override
    public void onClick(View v)
    {
        super.onClick(v);
        switch (v.getId())
        {
            // The small photo opens the overlay; tapping either the overlay or the large image
            // inside it hides it again.
            case R.id.photoIv:
                toBigAnimation();
                break;
            case R.id.bigImgLayout:
            case R.id.bigImg:
                bigImgLayout.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    private void toBigAnimation()
    {
        // The large image is made square, with each side equal to the display width, before the
        // overlay becomes visible.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Utils.getDisplayWidth(getActivity()), Utils.getDisplayWidth(getActivity()));
        bigImg.setLayoutParams(params);
        int[] locations = new int[2];
        locations[0] = -1;
        locations[1] = -1;
        photoIv.getLocationOnScreen(locations);
        bigImgLayout.setVisibility(View.VISIBLE);
    }

    /**
     * 处理网络返回数据
     */
    @Override
    public void handleNetWorkData(String returnObj, int handleType)
    {
        super.handleNetWorkData(returnObj, handleType);

        if (!StringUtil.isEmptyString(returnObj) && getActivity() != null)
        {
            int code = JsonUtil.getCode(returnObj);

        }
    }
}
