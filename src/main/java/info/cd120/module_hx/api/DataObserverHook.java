package info.cd120.module_hx.api;

/**
 * Loading callbacks that return a boolean result to the caller.
 */
public interface DataObserverHook
{
    boolean showLoading();

    boolean hideLoading();
}
