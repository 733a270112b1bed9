package info.cd120.module_hx

import android.annotation.SuppressLint
import android.content.Context

import com.kangxin.common.byh.util.VertifyDataUtil

import info.cd120.module_hx.api.ApiService
import info.cd120.module_hx.im.IMManager

/**
 * Starts the module: the IM SDK and database, then the API services with the logged-in user's
 * token. Holds only the application context.
 */
@SuppressLint("StaticFieldLeak")
object HXManger {

    private const val APP_CODE = "EHOS_DOCTOR"

    lateinit var context: Context

    fun init(app: Context) {
        context = app.applicationContext
        IMManager.init(app)
        ApiService.init(VertifyDataUtil.getInstance(app).loginData.token, APP_CODE)
    }
}
