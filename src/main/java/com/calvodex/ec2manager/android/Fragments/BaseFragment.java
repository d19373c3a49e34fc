package com.calvodex.ec2manager.android.Fragments;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Base of the screens shown by NavigationBaseActivity and DetailsBaseActivity. The host hands
 * itself in as the action bar listener when it places the fragment.
 */
public class BaseFragment extends Fragment {

    protected ActionBarListener actionBarListener;

    public interface ActionBarListener {
        void setActionBarTitle(String title, boolean isDrawerIndicatorEnabled, boolean isHomeAsUpEnabled);
    }

    public void setActionBarListener(ActionBarListener actionBarListener) {
        this.actionBarListener = actionBarListener;
    }

    /**
     * Hook for screens that react to back; nothing by default.
     */
    public void onBackPressed() {
    }

    /**
     * Hides the soft keyboard; does nothing when the fragment has no activity or nothing has focus.
     */
    public void hideSoftInput() {
        if (getActivity() == null) return;
        View focused = getActivity().getCurrentFocus();
        if (focused == null) focused = getView();
        if (focused == null) return;
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(focused.getWindowToken(), 0);
    }
}
