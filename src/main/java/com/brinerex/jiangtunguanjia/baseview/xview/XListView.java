package com.brinerex.jiangtunguanjia.baseview.xview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.brinerex.jiangtunguanjia.R;
import com.brinerex.jiangtunguanjia.base.TCommmUtil;

/**
 * ListView with pull-to-refresh and load-more. The header row is always at position 0, so
 * callers subtract 1 from item positions; the footer row is last and is empty while load-more is
 * off.
 */
public class XListView extends ListView {

    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    /**
     * The pull distance is divided by this, so the header grows slower than the finger.
     */
    private static final float OFFSET_RADIO = 1.8f;

    private IXListViewListener mListViewListener;
    private View mHeaderView;
    private TextView mHeaderTxt;
    private View mFooterView;
    private TextView mFooterTxt;
    private boolean mEnablePullRefresh = true;
    private boolean mPullRefreshing = false;
    private boolean mEnablePullLoad = false;
    private boolean mPullLoading = false;
    /**
     * -1 means no gesture is being tracked. The first event sets it if ACTION_DOWN never arrived
     * here.
     */
    private float mLastY = -1;
    /**
     * Header height, in px, past which releasing starts a refresh (60dp).
     */
    private int mRefreshHeight;

    public XListView(Context context) {
        super(context);
        initWithContext(context);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initWithContext(context);
    }

    public XListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initWithContext(context);
    }

    private void initWithContext(Context context) {
        mRefreshHeight = TCommmUtil.dip2px(context, 60f);
        LayoutInflater inflater = LayoutInflater.from(context);

        // The header row stays in the list; only its text view changes height, starting at 0.
        mHeaderView = inflater.inflate(R.layout.xlistview_header, null);
        mHeaderTxt = (TextView) mHeaderView.findViewById(R.id.xlistview_header_txt);
        addHeaderView(mHeaderView);
        // The header starts closed and shows the pull hint.
        setHeaderHeight(0);

        // The footer row is added once; its text is hidden while load-more is off.
        mFooterView = inflater.inflate(R.layout.xlistview_footer, null);
        mFooterTxt = (TextView) mFooterView.findViewById(R.id.xlistview_footer_txt);
        mFooterTxt.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        addFooterView(mFooterView);
        // This must follow the footer's inflation because it uses mFooterTxt. Load-more starts
        // off.
        setPullLoadEnable(false);
    }

    public void setXListViewListener(IXListViewListener l) {
        mListViewListener = l;
    }

    public void setPullRefreshEnable(boolean enable) {
        mEnablePullRefresh = enable;
        // Disabling drops a refresh that is running without telling the listener; a later
        // stopRefresh does no harm.
        if (!enable) {
            mPullRefreshing = false;
            setHeaderHeight(0);
        }
    }

    public void setPullLoadEnable(boolean enable) {
        mEnablePullLoad = enable;
        if (enable) {
            // Enabling clears the loading flag, so a new load can start even if the previous one
            // was never stopped.
            mPullLoading = false;
            mFooterTxt.setText("加载更多");
            mFooterTxt.setVisibility(View.VISIBLE);
        } else {
            mFooterTxt.setVisibility(View.GONE);
        }
    }

    /**
     * Ends a refresh: the header closes and shows the pull hint again.
     */
    public void stopRefresh() {
        mPullRefreshing = false;
        setHeaderHeight(0);
    }

    public void stopLoadMore() {
        mPullLoading = false;
        mFooterTxt.setText("加载更多");
    }

    private void startLoadMore() {
        // This guard stops repeated taps from calling onLoadMore again until stopLoadMore.
        if (!mEnablePullLoad || mPullLoading) {
            return;
        }
        mPullLoading = true;
        mFooterTxt.setText("正在加载...");
        if (mListViewListener != null) {
            mListViewListener.onLoadMore();
        }
    }

    private int getHeaderHeight() {
        return mHeaderTxt.getLayoutParams().height;
    }

    private void setHeaderHeight(int height) {
        // Pushing up past closed gives negative heights, which clamp to 0.
        if (height < 0) {
            height = 0;
        }
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mHeaderTxt.getLayoutParams();
        lp.height = height;
        mHeaderTxt.setLayoutParams(lp);
        // While refreshing, the refresh text wins over the height-based hints.
        if (mPullRefreshing) {
            mHeaderTxt.setText("正在刷新...");
        } else if (height > mRefreshHeight) {
            mHeaderTxt.setText("松开刷新");
        } else {
            mHeaderTxt.setText("下拉刷新");
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mLastY == -1) {
            mLastY = ev.getRawY();
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                final float deltaY = ev.getRawY() - mLastY;
                mLastY = ev.getRawY();
                // At the top, pulling down grows the header and pushing up shrinks it again.
                if (mEnablePullRefresh && !mPullRefreshing && getFirstVisiblePosition() == 0
                        && (getHeaderHeight() > 0 || deltaY > 0)) {
                    setHeaderHeight((int) (getHeaderHeight() + deltaY / OFFSET_RADIO));
                    // setSelection(0) keeps the header row pinned at the top while it grows.
                    setSelection(0);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Released past the threshold starts a refresh, else the header closes.
                mLastY = -1;
                if (mEnablePullRefresh && !mPullRefreshing && getHeaderHeight() > 0) {
                    if (getHeaderHeight() > mRefreshHeight) {
                        mPullRefreshing = true;
                        // The header stays open at the threshold height until stopRefresh closes
                        // it.
                        setHeaderHeight(mRefreshHeight);
                        if (mListViewListener != null) {
                            mListViewListener.onRefresh();
                        }
                    } else {
                        setHeaderHeight(0);
                    }
                }
                break;
        }
        // Super still receives every event, so normal scrolling and item clicks keep working
        // alongside the pull.
        return super.onTouchEvent(ev);
    }
}
