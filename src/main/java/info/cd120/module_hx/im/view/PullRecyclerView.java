/*
 * Wraps a vertical RecyclerView in a LinearLayout that acts as its nested-scrolling parent, adding
 * pull-to-refresh at the top and pull-to-load-more at the bottom. Children sit at fixed indices: 0
 * is the header hidden by a negative top margin, 1 is the list weighted to fill, and 2 is the
 * footer frame hidden by a negative bottom margin, holding a spinner and a no-more text. Scroll
 * distance the list can't use accumulates in mCurrent and is applied with scrollTo, a negative
 * value revealing the header and a positive one the footer. When the drag stops, the offset snaps
 * back or holds at mHeaderHeight and fires the matching listener; refreshComplete or
 * loadingMoreComplete scroll it back, animated through the Scroller in computeScroll.
 */
package info.cd120.module_hx.im.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Scroller;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.view.NestedScrollingParent;
import androidx.core.view.NestedScrollingParentHelper;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

public class PullRecyclerView extends LinearLayout implements NestedScrollingParent {
    private NestedScrollingParentHelper helper = null;

    private MyRecyclerView myRecyclerView = null;
    private RefreshListener listener;

    private Scroller mScroller;
    /**
     * Signed pull offset in pixels, kept equal to this view's scrollY: negative shows the header,
     * positive the footer, and 0 neither.
     */
    private int mCurrent;
    /**
     * Height of the header and footer and the pull distance needed to trigger refresh or load
     * more; set to 50dp in init and replaced by addHeaderView.
     */
    private int mHeaderHeight = 0;

    private boolean isRefreshing;
    private boolean isLoadingMore;

    private LoadMoreListener loadMoreListener;

    public PullRecyclerView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PullRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
        // init must run first, since the header and footer are sized from the mHeaderHeight it
        // sets.
        initView();
    }

    /**
     * The add order fixes indices 0, 1 and 2, which showLoadingMore, setLoadMoreListener and
     * onNestedScrollAccepted rely on.
     */
    private void initView() {
        buildDefaultHeader();
        buildList();
        buildFooter();
    }

    private void buildFooter() {
        Context context = getContext();
        FrameLayout frameLayout = new FrameLayout(context);
        ProgressBar loading = new ProgressBar(context);
        // Padding is 20% of the height at top and bottom; at 150px that is 30px each.
        loading.setPadding(0, (int) (mHeaderHeight * 0.2f), 0, (int) (mHeaderHeight * 0.2f));
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, mHeaderHeight);
        frameLayout.addView(loading, params);

        TextView footer = new TextView(getContext());
        footer.setTextColor(0xff666666);
        footer.setTextSize(13f);
        footer.setText("已无更多");
        footer.setGravity(Gravity.CENTER);
        FrameLayout.LayoutParams fp = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, mHeaderHeight);
        frameLayout.addView(footer, fp);

        LayoutParams pp = new LayoutParams(LayoutParams.MATCH_PARENT, mHeaderHeight);
        pp.bottomMargin = -mHeaderHeight;
        addView(frameLayout, pp);

        // Called only after the frame is added, since showLoadingMore looks it up as child 2.
        showLoadingMore(true);
    }

    /**
     * Inside the footer, child 0 is the spinner and child 1 is the no-more text; exactly one of
     * them is visible.
     */
    private void showLoadingMore(boolean show) {
        ViewGroup container = (ViewGroup) getChildAt(2);
        if (show) {
            container.getChildAt(0).setVisibility(VISIBLE);
            container.getChildAt(1).setVisibility(GONE);
        } else {
            container.getChildAt(0).setVisibility(GONE);
            container.getChildAt(1).setVisibility(VISIBLE);
        }
    }

    private void buildList() {
        LayoutParams ryp = new LayoutParams(LayoutParams.MATCH_PARENT, 0);
        ryp.weight = 1;
        addView(myRecyclerView, ryp);
    }

    private void buildDefaultHeader() {
        ProgressBar defaultHeader = new ProgressBar(getContext());
        defaultHeader.setPadding(0, (int) (mHeaderHeight * 0.2f), 0, (int) (mHeaderHeight * 0.2f));
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, mHeaderHeight);
        params.topMargin = -mHeaderHeight;
        addView(defaultHeader, params);
    }

    private void init() {
        setOrientation(VERTICAL);
        Context context = getContext();
        helper = new NestedScrollingParentHelper(this);
        myRecyclerView = new MyRecyclerView(context);
        mScroller = new Scroller(context, new DecelerateInterpolator(2));

        mHeaderHeight = dpToPx(50);
    }

    /**
     * While true, this also stops onStopNestedScroll from calling onLoadMore.
     */
    public void nothingMore(boolean nothing) {
        this.nothingMore = nothing;
        showLoadingMore(!nothing);
    }

    private boolean nothingMore;

    /**
     * Example: 50dp at density 3.0 gives 150 pixels.
     */
    private int dpToPx(float dp) {
        return (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, dp,
                getResources().getDisplayMetrics());
    }

    /**
     * The layout manager must be vertical, or setMyLayoutManager throws.
     */
    public void setMyRecyclerView(RecyclerView.LayoutManager layoutManager, RecyclerView.Adapter adapter) {
        myRecyclerView.setMyLayoutManager(layoutManager);
        myRecyclerView.setAdapter(adapter);
    }

    public void setMyRecyclerView(RecyclerView.LayoutManager layoutManager, RecyclerView.Adapter adapter, boolean fixedSize) {
        myRecyclerView.setMyLayoutManager(layoutManager);
        myRecyclerView.setAdapter(adapter);
        myRecyclerView.setHasFixedSize(fixedSize);
    }

    public MyRecyclerView getMyRecyclerView() {
        return myRecyclerView;
    }

    /**
     * A child 0 that isn't the list is taken as the current header and removed, so the new header
     * replaces it at index 0; the new height also becomes the pull threshold.
     */
    public void addHeaderView(View headerView, int headerHeight) {
        int count = getChildCount();
        if (count > 1) {
            View view = getChildAt(0);

            if (!(view instanceof MyRecyclerView)) {
                removeViewAt(0);
            }
        }

        mHeaderHeight = headerHeight;
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, headerHeight);
        layoutParams.topMargin = -headerHeight;
        headerView.setLayoutParams(layoutParams);
        addView(headerView, 0, layoutParams);
    }

    /**
     * Makes the footer visible; onNestedScrollAccepted may hide it again on each drag.
     */
    public void setLoadMoreListener(LoadMoreListener loadMoreListener) {
        getChildAt(2).setVisibility(VISIBLE);
        this.loadMoreListener = loadMoreListener;
    }

    public void setRefreshListener(RefreshListener listener) {
        this.listener = listener;
    }

    /**
     * Scrolls back by -mCurrent to 0 only if the header is still showing; the flag is cleared
     * either way, which allows the next refresh.
     */
    public void refreshComplete() {
        if (mCurrent < 0) {
            smoothScrollTo(-getCurr());
        }
        isRefreshing = false;
    }

    /**
     * Same as refreshComplete for the footer side, acting only when mCurrent is positive.
     */
    public void loadingMoreComplete() {
        if (mCurrent > 0) {
            smoothScrollTo(-getCurr());
        }
        isLoadingMore = false;
    }

    public boolean isRefreshing() {
        return isRefreshing;
    }

    private int getCurr() {
        return mCurrent;
    }

    @Override
    public boolean onStartNestedScroll(View child, View target, int nestedScrollAxes) {
        // Only vertical scrolls are taken, and none while this view is disabled, which turns
        // pulling off.
        return isEnabled() && (nestedScrollAxes & ViewCompat.SCROLL_AXIS_VERTICAL) != 0;
    }

    @Override
    public void onNestedScrollAccepted(View child, View target, int axes) {
        helper.onNestedScrollAccepted(child, target, axes);
        // Stops any snap-back in progress so the new drag continues from the current mCurrent.
        mScroller.forceFinished(true);

        // The footer shows only when a load-more listener exists and the last item reaches the
        // list's bottom edge.
        if (loadMoreListener != null && myRecyclerView.isFullScreen()) {
            getChildAt(2).setVisibility(VISIBLE);
        } else {
            getChildAt(2).setVisibility(GONE);
        }
    }

    @Override
    public void onNestedPreScroll(View target, int dx, int dy, int[] consumed) {
        // Hands back a partly shown header or footer before the list scrolls. Example: mCurrent
        // -30 and dy 50 give 20, so 30 is consumed, mCurrent becomes 0 and 20 is left for the
        // list.
        if (dy > 0 && mCurrent < 0) {
            // 向上滑动
            mCurrent += dy;
            if (mCurrent > 0) {
                consumed[1] = dy - mCurrent;
                mCurrent = 0;
            } else {
                consumed[1] = dy;
            }

            scrollTo(0, getCurr());
        } else if (dy < 0 && mCurrent > 0) {
            // 向下滑动
            mCurrent += dy;
            if (mCurrent < 0) {
                consumed[1] = dy - mCurrent;
                mCurrent = 0;
            } else {
                consumed[1] = dy;
            }
            scrollTo(0, getCurr());
        }
    }

    @Override
    public void onNestedScroll(View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
        // Distance the list couldn't scroll at its ends moves the offset with no limit: dragging
        // down at the top gives a negative dyUnconsumed and reveals the header.
        mCurrent += dyUnconsumed;
        scrollTo(0, getCurr());
    }

    @Override
    public boolean onNestedPreFling(View target, float velocityX, float velocityY) {
        return false;
    }

    @Override
    public boolean onNestedFling(View target, float velocityX, float velocityY, boolean consumed) {
        return false;
    }

    @Override
    public void onStopNestedScroll(View child) {
        helper.onStopNestedScroll(child);

        // a negative offset means the header is pulled into view
        int d = -getCurr();
        // Held at the header, since the delta d - mHeaderHeight ends at -mHeaderHeight. Example:
        // height 150 and mCurrent -200 give d 200, which scrolls by 50 to -150. onRefresh fires
        // only if no refresh is running.
        if (listener != null && d >= mHeaderHeight) {
            smoothScrollTo(d - mHeaderHeight);
            if (!isRefreshing) {
                isRefreshing = true;
                listener.onRefresh();
            }
        } else if (d < 0 && loadMoreListener != null
                && myRecyclerView.isLastPosition() && -d >= mHeaderHeight) {
            // The footer was pulled at least mHeaderHeight with the last item visible, so the
            // scroll by d + mHeaderHeight holds the offset at +mHeaderHeight. onLoadMore is
            // skipped while loading or when nothingMore is set.
            smoothScrollTo(d + mHeaderHeight);
            if (!nothingMore && !isLoadingMore) {
                isLoadingMore = true;
                loadMoreListener.onLoadMore();
            }
        } else {
            smoothScrollTo(d);
        }
    }

    @Override
    public int getNestedScrollAxes() {
        return helper.getNestedScrollAxes();
    }

    public void smoothScrollToPosition(int position) {
        myRecyclerView.smoothScrollToPosition(position);
    }

    public void listScrollBy(int y) {
        myRecyclerView.scrollBy(0, y);
    }

    public void scrollToPosition(int position) {
        myRecyclerView.scrollToPosition(position);
    }

    @Override
    public void computeScroll() {
        // Each frame copies the Scroller position into both mCurrent and the scroll, and
        // invalidate requests the next frame until the animation ends.
        if (mScroller.computeScrollOffset()) {
            int currY = mScroller.getCurrY();

            mCurrent = currY;
            scrollTo(0, currY);
            invalidate();
        }
    }

    /**
     * Takes a relative delta, not a target; the move lasts 300 ms from the current offset.
     */
    private void smoothScrollTo(int distance) {
        mScroller.startScroll(0, getCurr(), 0, distance, 300);
        invalidate();
    }

    private void startScroll(int distance, int time) {
        mScroller.startScroll(0, getCurr(), 0, distance, time);
        invalidate();
    }

    public static class MyRecyclerView extends RecyclerView {

        private StaggeredGridLayoutManager staggeredGridLayoutManager = null;
        private LinearLayoutManager linearLayoutManager = null;
        private GridLayoutManager gridLayoutManager = null;

        public MyRecyclerView(Context context) {
            super(context);
            setVerticalFadingEdgeEnabled(false);
            setHorizontalFadingEdgeEnabled(false);
            setVerticalScrollBarEnabled(false);
            setHorizontalScrollBarEnabled(false);
            // Overscroll glow is off because over-pulls are shown by the parent's header and
            // footer.
            setOverScrollMode(OVER_SCROLL_NEVER);
            setItemAnimator(new DefaultItemAnimator());
        }

        /**
         * GridLayoutManager is tested before LinearLayoutManager because it is a subclass. A
         * manager of any other type is stored nowhere, so isVertical returns false and the
         * NullPointerException is thrown.
         */
        private void setMyLayoutManager(LayoutManager layoutManager) {
            if (layoutManager instanceof StaggeredGridLayoutManager) {
                staggeredGridLayoutManager = (StaggeredGridLayoutManager) layoutManager;
            } else if (layoutManager instanceof GridLayoutManager) {
                gridLayoutManager = (GridLayoutManager) layoutManager;
            } else if (layoutManager instanceof LinearLayoutManager) {
                linearLayoutManager = (LinearLayoutManager) layoutManager;
            }

            setLayoutManager(layoutManager);

            if (!isVertical()) throw new NullPointerException("vertical!");
        }

        /**
         * True when the first visible position is 0 or less, which includes NO_POSITION on an
         * empty list. Managers other than grid and staggered are cast to LinearLayoutManager.
         */
        public boolean isFirstPosition() {
            LayoutManager layoutManager = getLayoutManager();
            int first = 0;
            if (layoutManager instanceof GridLayoutManager) {
                first = ((GridLayoutManager) layoutManager).findFirstVisibleItemPosition();
            } else if (layoutManager instanceof StaggeredGridLayoutManager) {
                int[] ins = new int[((StaggeredGridLayoutManager) layoutManager).getSpanCount()];
                ((StaggeredGridLayoutManager) layoutManager).findFirstVisibleItemPositions(ins);
                first = findMin(ins);
            } else {
                first = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
            }
            return first <= 0;
        }

        /**
         * Example: 20 items with position 19 visible gives true. Staggered grids use the highest
         * position over all spans. An empty list gives NO_POSITION, -1, which equals 0 - 1, so the
         * result is true.
         */
        public boolean isLastPosition() {
            LayoutManager layoutManager = getLayoutManager();
            int last = 0;
            if (layoutManager instanceof GridLayoutManager) {
                last = ((GridLayoutManager) layoutManager).findLastVisibleItemPosition();
            } else if (layoutManager instanceof StaggeredGridLayoutManager) {
                int[] into = new int[((StaggeredGridLayoutManager) layoutManager).getSpanCount()];
                ((StaggeredGridLayoutManager) layoutManager).findLastVisibleItemPositions(into);
                last = findMax(into);
            } else {
                last = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
            }

            return last == layoutManager.getItemCount() - 1;
        }

        private int findMin(int[] datas) {
            int min = datas[0];
            for (int n : datas) if (n < min) min = n;
            return min;
        }

        private int findMax(int[] datas) {
            int max = datas[0];
            for (int n : datas) if (n > max) max = n;
            return max;
        }

        /**
         * 定义某些方向舵是否可以pull
         */
        public boolean isOrientation(int orientation) {
            // 0 asks whether the list is at its top and 1 whether it is at its bottom; any other
            // value gives false.
            if (orientation == 0) {
                return isCanPullDown();
            } else if (orientation == 1) {
                return isCanPullUp();
            }

            return false;
        }

        private boolean isCanPullDown() {
            return !canScrollVertically(-1);
        }

        private boolean isCanPullUp() {
            return !canScrollVertically(1);
        }

        /**
         * Checks the stored managers in staggered, linear, grid order; with none stored the result
         * is false.
         */
        private boolean isVertical() {
            if (staggeredGridLayoutManager != null)
                return staggeredGridLayoutManager.getOrientation() == LinearLayoutManager.VERTICAL;
            if (linearLayoutManager != null)
                return linearLayoutManager.getOrientation() == LinearLayoutManager.VERTICAL;
            if (gridLayoutManager != null)
                return gridLayoutManager.getOrientation() == LinearLayoutManager.VERTICAL;

            return false;
        }

        /**
         * Only a manager stored as linear is checked, so grid and staggered lists always give
         * false. The result is true when the bottom of the last visible item reaches the list's
         * measured height.
         */
        private boolean isFullScreen() {
            int height = getMeasuredHeight();
            if (linearLayoutManager != null) {
                int lastP = linearLayoutManager.findLastVisibleItemPosition();
                if (lastP == RecyclerView.NO_POSITION) return false;

                View last = linearLayoutManager.findViewByPosition(lastP);
                return last.getBottom() >= height;
            }

            return false;
        }
    }

    public interface LoadMoreListener {
        void onLoadMore();
    }

    public interface RefreshListener {
        void onRefresh();
    }
}
