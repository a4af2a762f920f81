/*
 * Base search page whose search does nothing until a subclass overrides it.
 */
package com.welviren.mkx.ui.fragment;

public class SearchBaseFragment extends BaseFragment implements SearchResultFragment.SearchInterface {
    @Override
    public void search(String searchContent) {
    }

}
