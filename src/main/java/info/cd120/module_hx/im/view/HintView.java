/*
 * Interface for a position indicator: set up with a current index and a count, then updated
 * through setCurrent.
 */
package info.cd120.module_hx.im.view;

public interface HintView {
    void initView(int current, int num);
    void setCurrent(int current);
}
