/*
 * Holds the host activity, a layout id and a response listener for subclasses. The layout id comes
 * from the "layoutResId" argument or, when that is absent or 0, from getDefaultLayoutResId;
 * onCreateView inflates it and passes the view to onViewInflated for subclasses to bind.
 */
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

public abstract class BaseFragment extends Fragment
    implements View.OnClickListener
{

    public BaseFragment()
    {
        // Built in the constructor, so the listener exists before any lifecycle callback.
        requestCallback = new FragmentResponseListener(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Captured in onCreate, so hostActivity is null before that point.
        hostActivity = getActivity();
        Bundle arguments = getArguments();
        if(arguments != null)
            layoutResId = arguments.getInt("layoutResId");
        // Subclasses override getDefaultLayoutResId to supply a layout when no argument gives one.
        if(layoutResId == 0)
            layoutResId = getDefaultLayoutResId();
    }

    protected int getDefaultLayoutResId()
    {
        return 0;
    }

    protected void onViewInflated(LayoutInflater inflater, View view)
    {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view;
        // With no container nothing is inflated and onViewInflated is skipped, leaving the
        // fragment without a view.
        if(container == null)
        {
            view = null;
        } else
        {
            // attachToRoot is false because the fragment manager adds the returned view to the
            // container itself.
            view = inflater.inflate(layoutResId, container, false);
            onViewInflated(inflater, view);
        }
        return view;
    }

    protected void onJsonLoaded(JSONObject json)
    {
    }

    public void showToast(String message)
    {
        // Toasts appear only while AppPaths.debugMode is set.
        if(AppPaths.debugMode)
            ToastUtils.showText(hostActivity, message);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View view)
    {
    }

    protected static final boolean isKitKatOrLater = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    protected ResponseListener requestCallback;
    public FragmentActivity hostActivity;
    protected int layoutResId;

}
