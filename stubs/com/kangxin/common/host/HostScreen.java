// Stand-in for screens of the host's other modules that this module opens: a plain page showing
// its title.
package com.kangxin.common.host;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

public abstract class HostScreen extends Activity {
    private final String mTitle;

    protected HostScreen(String title) {
        mTitle = title;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(mTitle);
        TextView text = new TextView(this);
        text.setGravity(Gravity.CENTER);
        text.setText(mTitle);
        setContentView(text);
    }
}
