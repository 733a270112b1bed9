/*
 * Base class for dialog fragments that shows a titleless dialog built from a subclass's layout.
 * Subclasses supply the layout ID and bind views in initView, which runs right after inflation in
 * onCreateView. They may also override the no-argument onCreate hook, which runs after the style
 * is set. show(activity) tags the fragment with its class's simple name.
 */
package info.cd120.module_hx.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

public abstract class BaseDialogFragment extends DialogFragment {
    /**
     * Set in onAttach, so it is available from onCreate onward but not before attachment.
     */
    protected Context mThis;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called before the dialog is built so the title bar is dropped; theme 0 keeps the default
        // theme.
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
        // Runs the subclass hook only after the base setup and style are in place.
        onCreate();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mThis=context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view=inflater.inflate(getLayoutID(),container);
        initView(view);
        return view;
    }

    protected void onCreate() {
    }

    protected abstract int getLayoutID();

    protected abstract void initView(View view);

    public void show(AppCompatActivity activity){
        FragmentManager manager=activity.getSupportFragmentManager();
        // Skips showing once the manager is destroyed, since a transaction on a destroyed manager
        // fails.
        if(!manager.isDestroyed())
            show(manager,getClass().getSimpleName());
    }
}
