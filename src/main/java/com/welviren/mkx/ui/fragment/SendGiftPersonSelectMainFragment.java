/*
 * Hosts two member-selection pages for one gang, female at pager index 0 and male at index 1,
 * behind a pair of tab buttons. Tab clicks move the pager, and page changes restyle the tabs
 * through changeSelect. Both child fragments share one handler, which sets the all button's label.
 * Each page switch asks the newly shown child to resend its state, so the label follows the
 * visible page. The next button merges both pages' selections, hands them to BuyGiftUi and
 * finishes this screen.
 */
package com.welviren.mkx.ui.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager_2;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.welviren.mkx.R;
import com.welviren.mkx.model.BaseUserInfo;
import com.welviren.mkx.ui.activity.BuyGiftUi;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SendGiftPersonSelectMainFragment extends BaseFragment implements View.OnClickListener {
    private TextView femaleBtn, maleBtn;
    private List<SendGiftPersonSelectFragment> fragments = new ArrayList<SendGiftPersonSelectFragment>();
    private SendGiftPersonSelectFragment femaleFragment, maleFragment;
    private ViewPager_2 viewPager;
    private MyAdapter adapter;
    private Button allBtn, nextBtn;
    /**
     * Sets the all button label from the isSelectAll flag sent by whichever child posted last:
     * true shows the cancel text, false the select-all text.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            boolean isSelectAll = msg.getData().getBoolean("isSelectAll");
            if (isSelectAll) {
                allBtn.setText(R.string.msg_send_gift_pseron_cancel);
            } else {
                allBtn.setText(R.string.msg_send_gift_pseron_all);
            }
        }
    };
    private int gangID;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Read before init because the gang ID is passed into both child constructors; a missing
        // extra gives 0.
        gangID = getActivity().getIntent().getIntExtra("gangID", 0);
        View view = inflater.inflate(R.layout.send_gift_person_select_main_fragment, container, false);
        init(view);
        return view;
    }


    private void init(View view) {
        femaleBtn = (TextView) view.findViewById(R.id.femaleBtn);
        maleBtn = (TextView) view.findViewById(R.id.maleBtn);
        femaleBtn.setOnClickListener(this);
        maleBtn.setOnClickListener(this);
        // This call only touches the tab buttons, so it works before the pager and the children
        // exist.
        changeSelect(R.id.femaleBtn);
        maleFragment = new SendGiftPersonSelectFragment(SendGiftPersonSelectFragment.MAN_TYPE, gangID, handler);
        femaleFragment = new SendGiftPersonSelectFragment(SendGiftPersonSelectFragment.FEMALE_TYPE, gangID, handler);
        //女生在前，男生在后
        fragments.add(femaleFragment);
        // The list order fixes the page indices that onPageSelected and onClick test: 0 is female,
        // 1 is male.
        fragments.add(maleFragment);
        adapter = new MyAdapter(getFragmentManager());
        viewPager = (ViewPager_2) view.findViewById(R.id.viewPager);
        viewPager.setAdapter(adapter);
        viewPager.setOnPageChangeListener(changeListener);
        allBtn = (Button) view.findViewById(R.id.allBtn);
        nextBtn = (Button) view.findViewById(R.id.nextBtn);
        allBtn.setOnClickListener(this);
        nextBtn.setOnClickListener(this);
    }

    private ViewPager_2.OnPageChangeListener changeListener = new ViewPager_2.OnPageChangeListener() {

        @Override
        public void onPageSelected(int location) {
            // Restyles the tabs and has the shown child repost its select-all state, since the
            // shared handler's last message may have come from the other page.
            if (location == 0) {
                changeSelect(R.id.femaleBtn);
                femaleFragment.sendMsgToMainFragment();
            } else if (location == 1) {
                changeSelect(R.id.maleBtn);
                maleFragment.sendMsgToMainFragment();
            }
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }
    };

    /**
     * The chosen tab gets the selected state and white text, the other gray; any other ID leaves
     * both unchanged.
     */
    private void changeSelect(int resID) {
        switch (resID) {
            case R.id.femaleBtn:
                femaleBtn.setSelected(true);
                maleBtn.setSelected(false);
                femaleBtn.setTextColor(Color.WHITE);
                maleBtn.setTextColor(Color.GRAY);
                break;
            case R.id.maleBtn:
                femaleBtn.setSelected(false);
                maleBtn.setSelected(true);
                femaleBtn.setTextColor(Color.GRAY);
                maleBtn.setTextColor(Color.WHITE);
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View arg0) {
        super.onClick(arg0);
        switch (arg0.getId()) {
            case R.id.femaleBtn:
                viewPager.setCurrentItem(0);
                break;
            case R.id.maleBtn:
                viewPager.setCurrentItem(1);
                break;
            case R.id.allBtn://全选
                // Select all acts only on the visible page: index 0 goes to the female list, any
                // other index to the male list.
                if (viewPager.getCurrentItem() == 0) {
                    femaleFragment.handleAll();
                } else
                    maleFragment.handleAll();
                break;
            case R.id.nextBtn:
                // Female selections come first, then male. If both are empty, a toast is shown and
                // the screen stays open.
                List<BaseUserInfo> lst = new ArrayList<BaseUserInfo>();
                lst.addAll(femaleFragment.getSelectLst());
                lst.addAll(maleFragment.getSelectLst());
                if (lst.size() == 0) {
                    Toast.makeText(getActivity(), R.string.msg_send_gift_pseron_null_tips, Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent intent = new Intent(getActivity(), BuyGiftUi.class);
                // The cast holds because lst is an ArrayList, which implements Serializable.
                intent.putExtra("userLst", (Serializable) lst);
                startActivity(intent);
                // Because this screen is finished here, going back from BuyGiftUi skips it.
                getActivity().finish();
                break;
            default:
                break;
        }
    }

    /**
     * Serves the two prebuilt child fragments by their position in the fragments list.
     */
    private class MyAdapter extends FragmentPagerAdapter {

        public MyAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {

            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

    }

}
