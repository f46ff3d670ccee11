/*
 * Lets subclasses build their view inside initData. onCreateView stores the inflater and
 * container, calls initData, and returns whatever root was set through setRootView or
 * inflateLayout, falling back to the default when none was. The class also enables the options
 * menu, offers a findViewById scoped to the root, and acts as a swipe-refresh listener that does
 * nothing by default.
 */
package vip.qufenqian.crayfish.function.base_abstract;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import vip.qufenqian.crayfish.application.BaseMyApplication;

public class BaseFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    protected View rootView;
    protected LayoutInflater inflater;
    protected ViewGroup container;

    public void setRootView(View rootView) {
        this.rootView = rootView;
    }

    public void inflateLayout(int layoutId){
        // Works only from onCreateView onward, once the inflater is stored. attachToRoot is false
        // because the fragment manager attaches the returned view itself.
        setRootView(inflater.inflate(layoutId, container, false));
    }

    public Context getAppContext(){
        // Falls back to the application-wide context while the fragment is detached.
        return getActivity() != null? getActivity().getApplicationContext():BaseMyApplication.appContext;
    }

    public View getRootView() {
        return rootView;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true); // 通知框架Fragment有菜单项需要加载
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        this.inflater = inflater;
        this.container = container;

        initData(savedInstanceState);

        // A subclass that never sets a root gets Fragment's default view.
        if (rootView == null)
            return super.onCreateView(inflater, container, savedInstanceState);
        else
            return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropped together with the view, so findViewById returns null until the next
        // onCreateView.
        rootView = null;
        container = null;
        inflater = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    public View findViewById(int viewId) {
        if (rootView != null)
            return rootView.findViewById(viewId);
        else
            return null;
    }

    protected void initData(Bundle savedInstanceState) {

    }

    @Override
    public void onRefresh() {

    }
}
