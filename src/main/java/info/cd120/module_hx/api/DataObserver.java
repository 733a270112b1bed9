package info.cd120.module_hx.api;

/**
 * Callbacks a view implements to show request progress, errors and token failures.
 */
public interface DataObserver
{
    void showLoading();

    void hideLoading();

    void showError(String msg);
    void tokenError();
}
