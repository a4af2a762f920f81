/*
 * Hosts the search results in two tabs built from the "searchContent" intent extra: a user page
 * and a tag page, each linked back to this fragment. The header has an edit box prefilled with the
 * query and a search button. Pressing the button with non-blank text puts the new query into each
 * child's arguments, calls search on each child, and disables the button. The children call
 * setSearchIng and setSearchSucess to disable and re-enable the button around their requests. The
 * pager adapter keeps the fragments list pointing at the instances the FragmentManager actually
 * shows.
 */
package com.welviren.mkx.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager_2;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;

import com.welviren.mkx.R;
import com.welviren.mkx.ui.view.PagerSlidingTabStrip;
import com.welviren.mkx.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class SearchResultFragment extends BaseFragment{
    private EditText searchContent;
    private ViewPager_2 viewPager;
    private String searchContentStr;
    private SearchFragmentPagerAdapter searchFragmentPagerAdapter;
    /**
     * Tab titles by page index, in the same order as fragments (0 user, 1 tag), so this array
     * needs an entry for every fragment.
     */
    private int[] strIds = {R.string.search_user_title,R.string.search_tag_title};
    private List<SearchBaseFragment> fragments=new ArrayList<>();
    private PagerSlidingTabStrip pagerSlidingTabStrip;
    private int searchSuccessCount;
    private Animation searchEmptyAnima;
    private View search;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.search_result_layout, null);
        initView(view);
        return view;
    }

    private  void initView(View view){
        // This extra must be non-null, because initTopView calls length() on it.
        searchContentStr = getActivity().getIntent().getStringExtra("searchContent");
        searchEmptyAnima = AnimationUtils.loadAnimation(getActivity(),R.anim.searchcontent_empty);
        initTopView();
        viewPager = (ViewPager_2) view.findViewById(R.id.viewPager);
        // The order of these two adds sets the tab positions that strIds labels.
        fragments.add(SearchResultOfUserFragment.newInstance(searchContentStr).setSearchResultFragment(this));
        fragments.add(SearchResultOfTagFragment.newInstance(searchContentStr).setSearchResultFragment(this));
        viewPager.setAdapter(searchFragmentPagerAdapter = new SearchFragmentPagerAdapter(getChildFragmentManager()));
        pagerSlidingTabStrip = (PagerSlidingTabStrip) view.findViewById(R.id.tabs);
        pagerSlidingTabStrip.setViewPager(viewPager);
    }

    private void initTopView() {
        // 初始化header
        initTitleBar(0, false, 0);
        baseback.setVisibility(View.GONE);
        baseBtn.setVisibility(View.GONE);
        View topMidView =  View.inflate(getActivity(),R.layout.search_view_layout, null);
        searchContent = (EditText) topMidView.findViewById(R.id.searchContent);
        searchContent.setText(searchContentStr);
        // Puts the cursor after the prefilled query.
        searchContent.setSelection(searchContentStr.length());
        search = topMidView.findViewById(R.id.search);
        search.setOnClickListener(this);
        setMidLayoutVisible(true);
        addMidLayoutContent(topMidView);
    }

    @Override
    public void onClick(View v) {
       super.onClick(v);
        switch(v.getId()) {
            case R.id.search:
                // Surrounding whitespace is removed, so a query of only spaces counts as empty.
                String searchConentStr = searchContent.getText().toString().trim();
                if(!StringUtil.isEmptyString(searchConentStr)) {
                    for (SearchBaseFragment searchBaseFragment : fragments) {
                        // Writing the query into the arguments lets a child rebuilt through
                        // onCreate read the new query instead of the first one. The arguments
                        // exist because newInstance always sets them.
                        searchBaseFragment.getArguments().putString("searchContent",searchConentStr);
                        searchBaseFragment.search(searchConentStr);
                    }
                    // The button is re-enabled by setSearchSucess. With two children, the first
                    // answer to arrive turns it back on.
                    search.setClickable(false);
                }else{
                    // A blank query plays searchEmptyAnima on the edit box and sends no request.
                    searchContent.startAnimation(searchEmptyAnima);
                }
                break;
        }
    }

    public void setSearchSucess(){
        search.setClickable(true);
    }

    public void setSearchIng(){
        search.setClickable(false);
    }

    public interface SearchInterface{
         void search(String searchContent);
    }

    private class SearchFragmentPagerAdapter extends FragmentPagerAdapter {
        public SearchFragmentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return (Fragment) fragments.get(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // After recreation, the FragmentManager may return a restored fragment instead of the
            // one in the list. Replacing the list entry makes later search calls reach the page
            // that is actually displayed.
            SearchBaseFragment item = (SearchBaseFragment) super.instantiateItem(container, position);
            if (item != fragments.get(position)) {
                fragments.set(position, item);
            }
            return item;
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Looks up the title by the same index as fragments.
            return getResources().getString(strIds[position]);
        }
    }
}
