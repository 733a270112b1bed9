/*
 * A TIMCallBack that ignores both success and any error.
 */
package info.cd120.module_hx.im.other

import com.tencent.imsdk.TIMCallBack

class EmptyTIMCallBack : TIMCallBack {
    override fun onSuccess() {}
    override fun onError(code: Int, desc: String?) {}
}
