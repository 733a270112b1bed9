/*
 * Base for the module's screens. onCreate first builds the per-screen helpers: an observer bound
 * to this activity, an HttpDispatcher that uses it, and a progress view. It then applies
 * @ActivityTitle and sets the layout, so subclasses can use the views and helpers alike in
 * afterViewCreated().
 */
package info.cd120.module_hx.base;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import info.cd120.module_hx.api.DefObserver;
import info.cd120.module_hx.api.HttpDispatcher;

import me.elvis.common.progress.SVProgress;

/**
 * Base screen: sets the layout from getLayoutId(), then calls afterViewCreated(). The action bar
 * shows the title unless the class carries @ActivityTitle(showTitle = false); back is the
 * system's back.
 */
public abstract class HXBaseActivity extends AppCompatActivity
{
    protected AppCompatActivity mThis;
    protected DefObserver mObserver;
    protected HttpDispatcher mHttp;
    protected SVProgress mProgress;
    /**
     * Work posted here runs on the main thread, whichever thread posts it.
     */
    protected Handler mHandler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mThis = this;
        mObserver = new DefObserver(this);
        mHttp = new HttpDispatcher(mObserver);
        mProgress = new SVProgress(this);
        ActivityTitle title = getClass().getAnnotation(ActivityTitle.class);
        ActionBar actionBar = getSupportActionBar();
        // Only an explicit showTitle = false hides the bar; a class without the annotation keeps
        // it.
        if (actionBar != null && title != null && !title.showTitle()) {
            actionBar.hide();
        }
        // 0 means the subclass sets its content itself.
        if (getLayoutId() != 0) {
            setContentView(getLayoutId());
        }
        // This is called once per onCreate, so it runs again when the activity is recreated, for
        // example after a rotation.
        afterViewCreated();
    }

    protected abstract int getLayoutId();

    protected abstract void afterViewCreated();

    public void startActivity(Class<?> cls) {
        startActivity(new Intent(this, cls));
    }

    public AppCompatActivity getMThis() {
        return mThis;
    }

    public HttpDispatcher getMHttp() {
        return mHttp;
    }
}
