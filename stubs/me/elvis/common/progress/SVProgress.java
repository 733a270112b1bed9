// Stand-in for the SVProgress library's progress HUD: a loading dialog on the given context, and
// errors as a toast.
package me.elvis.common.progress;

import android.app.ProgressDialog;
import android.content.Context;
import android.widget.Toast;

public class SVProgress {
    private final Context mContext;
    private ProgressDialog mDialog;

    public SVProgress(Context context) {
        mContext = context;
    }

    public void showLoading(String message) {
        if (mDialog == null) mDialog = new ProgressDialog(mContext);
        mDialog.setMessage(message);
        mDialog.show();
    }

    public void dismiss() {
        if (mDialog != null) mDialog.dismiss();
    }

    public void showError(String message) {
        dismiss();
        Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
    }
}
