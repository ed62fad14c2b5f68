package com.calnovo.baselibrary.base;

import android.content.Context;
import android.support.v4.app.Fragment;

/**
 * Base of the app's fragments. {@link #mContext} is the host activity, set when the fragment is
 * attached (before onCreate/onCreateView).
 */
public abstract class BaseFragment extends Fragment {

    /** The host activity. */
    protected Context mContext;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = getActivity() != null ? getActivity() : context;
    }
}
