package info.cd120.module_hx;

import com.facebook.stetho.Stetho;
import com.kangxin.common.Pretty;
import com.kangxin.common.base.BaseApplication;

import info.cd120.module_hx.im.IMManager;

/**
 * Application entry for this module; super.onCreate() runs first so BaseApplication setup is done
 * before this module's managers start.
 */
public class HXApplication extends BaseApplication
{
    @Override
    public void onCreate() {
        super.onCreate();
        Stetho.initializeWithDefaults(this);

        HXManger.INSTANCE.init(this);
        Pretty.Builder builder = new Pretty.Builder();
        builder.init(this).build();
        // IM account id joins an id and the "EHOS_DOCTOR" app code with "*", the same code the IM
        // request bodies send.
        IMManager.INSTANCE.login("1000000000000000000" + "*" + "EHOS_DOCTOR",
                "YOUR_USER_SIG");
    }
}
