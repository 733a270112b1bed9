package info.cd120.module_hx.im.utils.permissions;

/**
 * The outcome of one permission request, or of several combined.
 */
public class Permission {
    public final boolean granted;
    /** True when the user denied it but may still be asked again with an explanation. */
    public final boolean shouldShowRequestPermissionRationale;

    public Permission(boolean granted, boolean shouldShowRequestPermissionRationale) {
        this.granted = granted;
        this.shouldShowRequestPermissionRationale = shouldShowRequestPermissionRationale;
    }
}
