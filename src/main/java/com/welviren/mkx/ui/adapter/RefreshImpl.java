/*
 * Declares one hook for giving an implementer a new list to show.
 */
package com.welviren.mkx.ui.adapter;

import java.util.List;

public interface RefreshImpl {

    public void refreshListView(List list);

}
