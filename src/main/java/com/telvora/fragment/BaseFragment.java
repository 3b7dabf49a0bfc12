package com.telvora.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.telvora.utils.QGSdkUtils;

/**
 * A fragment built from one layout; clicks handed to listener reach onClicks with the view's id.
 */
public abstract class BaseFragment extends Fragment {
    protected View mRoot;
    protected Activity mActivity;
    protected final View.OnClickListener listener = v -> onClicks(v.getId());

    /** The layout id. */
    protected abstract int getRootName();

    /** The title's string id, or 0 for none. */
    protected abstract int getTitle();

    protected abstract void onRootViewInflated(View rootView);

    public void onClicks(int id) {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivity = (Activity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getTitle() != 0) {
            mActivity.setTitle(getTitle());
        }
        mRoot = inflater.inflate(getRootName(), container, false);
        onRootViewInflated(mRoot);
        return mRoot;
    }

    protected <T extends View> T findView(int id) {
        return mRoot.findViewById(id);
    }

    /** The string "R.string.name", looked up by name. */
    protected String getString(String name) {
        return getString(QGSdkUtils.getResId(mActivity, name));
    }
}
