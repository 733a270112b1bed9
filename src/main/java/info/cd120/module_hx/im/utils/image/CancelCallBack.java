/*
 * Callback with one no-argument method, onCancel, for implementers to react when notified.
 */
package info.cd120.module_hx.im.utils.image;

public interface CancelCallBack {
    void onCancel();
}
