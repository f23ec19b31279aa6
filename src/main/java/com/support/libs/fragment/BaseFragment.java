package com.support.libs.fragment;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.support.libs.storage.AppPaths;
import com.support.libs.utils.ToastUtils;
import com.support.libs.volley.toolbox.ResponseListener;

import org.json.JSONObject;

/**
 * Base fragment holding the host activity, the layout to inflate and a shared request callback.
 */
public abstract class BaseFragment extends Fragment
    implements View.OnClickListener
{

    public BaseFragment()
    {
        // Created with the fragment, so the callback exists before onCreate.
        requestCallback = new FragmentResponseListener(this);
    }

    @Override
    public void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        hostActivity = getActivity();
        Bundle bundle1 = getArguments();
        if(bundle1 != null)
            layoutResId = bundle1.getInt("layoutResId");
        if(layoutResId == 0)
            layoutResId = getDefaultLayoutResId();
    }

    protected int getDefaultLayoutResId()
    {
        return 0;
    }

    protected void onViewInflated(LayoutInflater paramLayoutInflater, View paramView)
    {
    }

    @Override
    public View onCreateView(LayoutInflater layoutinflater, ViewGroup viewgroup, Bundle bundle)
    {
        View view;
        // No container means no view at all, and onViewInflated is not called.
        if(viewgroup == null)
        {
            view = null;
        } else
        {
            view = layoutinflater.inflate(layoutResId, viewgroup, false);
            onViewInflated(layoutinflater, view);
        }
        return view;
    }

    protected void onJsonLoaded(JSONObject jsonobject)
    {
    }

    public void showToast(String s)
    {
        // Toasts appear only in debug mode, which AppPaths sets false.
        if(AppPaths.debugMode)
            ToastUtils.showText(hostActivity, s);
    }

    @Override
    public void onActivityResult(int i, int j, Intent intent)
    {
        super.onActivityResult(i, j, intent);
    }

    @Override
    public void onClick(View view)
    {
    }

    protected static final boolean isKitKatOrLater = Build.VERSION.SDK_INT >= 19;
    protected ResponseListener requestCallback;
    public FragmentActivity hostActivity;
    protected int layoutResId;

}
