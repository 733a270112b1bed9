/*
 * Base for the module's fragments. The helpers are built in onAttach from the host context, so
 * they exist before onCreateView inflates getLayoutId() and before onViewCreated calls
 * initEvent().
 */
package info.cd120.module_hx.base;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import info.cd120.module_hx.api.DefObserver;
import info.cd120.module_hx.api.HttpDispatcher;

/**
 * Base fragment: inflates getLayoutId(), then calls initEvent() once the view exists.
 */
public abstract class HXBaseFragment extends Fragment
{
    protected Context mThis;
    protected DefObserver mObserver;
    protected HttpDispatcher mHttp;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // mThis holds the host's context, not the fragment itself.
        mThis = context;
        mObserver = new DefObserver(context);
        mHttp = new HttpDispatcher(mObserver);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This runs each time the view is recreated, so listeners set in initEvent() are attached
        // again to the new views.
        initEvent();
    }

    protected abstract int getLayoutId();

    protected abstract void initEvent();
}
