/*
 * Base class for fragments that a parent shows and hides itself. isShowing records whether this
 * fragment is the visible one. show, hide and onHiddenChanged call resumeMethod or pauseMethod
 * directly, while onResume and onPause forward only when isShowing is true, so a hidden fragment
 * gets no hook calls from the lifecycle.
 */
package com.welviren.mkx.ui.fragment;

/**
 * ClassName: MainViewFragment <br/>
 */

public abstract class MainViewFragment extends BaseFragment
{
    private boolean isShowing = false;

    @Override
    public void onHiddenChanged(boolean hidden)
    {
        super.onHiddenChanged(hidden);
        if (!hidden)
        {
            // Becoming unhidden calls resumeMethod without reading or changing isShowing.
            resumeMethod();
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        if (isShowing)
        {
            resumeMethod();
        }
    }

    public void setShowState(boolean isShowing)
    {
        // Only records the flag; neither hook is called.
        this.isShowing = isShowing;
  
    
    }

    public void show()
    {

        isShowing = true;
        resumeMethod();
    }

    public void hide()
    {

        isShowing = false;
  
        pauseMethod();
    
    }

    @Override
    public void onPause()
    {
        super.onPause();
        if (isShowing)
        {
            pauseMethod();
        }

    }

    public abstract void updateTopView();

    public abstract void resumeMethod();

    public abstract void pauseMethod();
}
