/*
 * Callback with one method, handleImage, that receives a path string.
 */
package info.cd120.module_hx.im.utils.image;

public interface ImageCallback {
    void handleImage(String path);
}
