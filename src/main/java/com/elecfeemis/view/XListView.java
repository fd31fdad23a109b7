/*
 * ListView with a stretchable header row above the items for pull-to-refresh and a footer row
 * below them for load-more, both driven from onTouchEvent. While the finger moves at the top, the
 * header's inner container grows by the drag divided by OFFSET_RADIO; at the bottom, the footer
 * content's bottom margin grows the same way. On release, a header taller than its natural content
 * height starts a refresh and a footer margin over PULL_LOAD_MORE_DELTA starts a load, each
 * calling IXListViewListener and showing a loading state until the caller calls stopRefresh or
 * stopLoadMore. The mPullRefreshing and mPullLoading flags block repeated triggers in between.
 */
package com.elecfeemis.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Android.elecfeeinfosystem.R;

/**
 * 带下拉刷新头部和上拉加载更多底部的ListView。
 * 头部为列表的第0行，调用者取数据时位置减一。
 */
public class XListView extends ListView {

	private final static int STATE_NORMAL = 0;
	private final static int STATE_READY = 1;
	private final static int STATE_LOADING = 2;

	/** 手指移动距离与头部、底部伸展距离之比 */
	private final static float OFFSET_RADIO = 1.8f;
	/** 底部上拉超过此距离松开即加载更多 */
	private final static int PULL_LOAD_MORE_DELTA = 50;

	/**
	 * -1 means no touch is tracked; every release resets it so the next gesture starts from its
	 * own first point.
	 */
	private float mLastY = -1;
	private IXListViewListener mListViewListener;

	// 头部
	private LinearLayout mHeaderView;
	private LinearLayout mHeaderContainer;
	private RelativeLayout mHeaderViewContent;
	private TextView mHeaderHintView;
	private TextView mHeaderTimeView;
	private ImageView mHeaderArrow;
	private ProgressBar mHeaderProgressBar;
	/**
	 * Natural height of the header content from its layout; pulling past it arms a refresh, and
	 * during a refresh the header is held at exactly this height.
	 */
	private int mHeaderViewHeight;
	private boolean mEnablePullRefresh = true;
	private boolean mPullRefreshing = false;

	// 底部
	private LinearLayout mFooterView;
	private View mFooterContent;
	private View mFooterProgressBar;
	private TextView mFooterHintView;
	/**
	 * Starts false, so load-more stays off until setPullLoadEnable(true); the footer can still be
	 * stretched but its release never starts a load.
	 */
	private boolean mEnablePullLoad;
	private boolean mPullLoading;
	private boolean mIsFooterReady = false;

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
		LayoutInflater inflater = LayoutInflater.from(context);
		// 头部：外层包一层，内层容器的高度随下拉变化
		mHeaderContainer = (LinearLayout) inflater.inflate(R.layout.xlistview_header, null);
		mHeaderView = new LinearLayout(context);
		// The container starts at height 0, so the header row is collapsed until the user pulls.
		mHeaderView.addView(mHeaderContainer, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, 0));
		mHeaderViewContent = (RelativeLayout) mHeaderContainer.findViewById(R.id.xlistview_header_content);
		mHeaderHintView = (TextView) mHeaderContainer.findViewById(R.id.xlistview_header_hint_textview);
		mHeaderTimeView = (TextView) mHeaderContainer.findViewById(R.id.xlistview_header_time);
		mHeaderArrow = (ImageView) mHeaderContainer.findViewById(R.id.xlistview_header_arrow);
		mHeaderProgressBar = (ProgressBar) mHeaderContainer.findViewById(R.id.xlistview_header_progressbar);
		// Read from layout params, so the layout must give the content a fixed height;
		// wrap_content or match_parent would give a negative threshold here.
		mHeaderViewHeight = mHeaderViewContent.getLayoutParams().height;
		// isSelectable false keeps taps on the header from counting as item clicks.
		addHeaderView(mHeaderView, null, false);

		// 底部
		mFooterView = (LinearLayout) inflater.inflate(R.layout.xlistview_footer, null);
		mFooterContent = mFooterView.findViewById(R.id.xlistview_footer_content);
		mFooterProgressBar = mFooterView.findViewById(R.id.xlistview_footer_progressbar);
		mFooterHintView = (TextView) mFooterView.findViewById(R.id.xlistview_footer_hint_textview);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// 底部在最后一行，只加一次
		if (!mIsFooterReady) {
			mIsFooterReady = true;
			// Adding it before super.setAdapter registers the footer before the adapter is set; on
			// older Android versions adding a footer after setAdapter throws.
			addFooterView(mFooterView, null, false);
		}
		super.setAdapter(adapter);
	}

	/**
	 * 启用或禁用下拉刷新
	 */
	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
		// Disabling hides only the content: the header can still be pulled open empty, but release
		// never calls onRefresh.
		mHeaderViewContent.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
	}

	/**
	 * 启用或禁用加载更多
	 */
	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		if (!mEnablePullLoad) {
			mFooterContent.setVisibility(View.GONE);
			mFooterView.setOnClickListener(null);
		} else {
			// Re-enabling clears any unfinished load so the footer can start one at once.
			mPullLoading = false;
			mFooterContent.setVisibility(View.VISIBLE);
			setFooterState(STATE_NORMAL);
			mFooterView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					startLoadMore();
				}
			});
		}
	}

	/**
	 * 停止刷新，收起头部
	 */
	public void stopRefresh() {
		// The flag is cleared before resetHeaderHeight, so the header collapses to 0 instead of
		// staying at its refreshing height.
		if (mPullRefreshing) {
			mPullRefreshing = false;
			setHeaderState(STATE_NORMAL);
			resetHeaderHeight();
		}
	}

	/**
	 * 停止加载更多
	 */
	public void stopLoadMore() {
		if (mPullLoading) {
			mPullLoading = false;
			setFooterState(STATE_NORMAL);
		}
	}

	/**
	 * 设置上次刷新时间
	 */
	public void setRefreshTime(String time) {
		mHeaderTimeView.setText(time);
	}

	public void setXListViewListener(IXListViewListener l) {
		mListViewListener = l;
	}

	private int getHeaderVisiableHeight() {
		return mHeaderContainer.getLayoutParams().height;
	}

	private void setHeaderVisiableHeight(int height) {
		// Clamped at 0 because a fast upward drag can make the sum negative.
		if (height < 0) {
			height = 0;
		}
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mHeaderContainer.getLayoutParams();
		lp.height = height;
		mHeaderContainer.setLayoutParams(lp);
	}

	private void setHeaderState(int state) {
		mHeaderArrow.setVisibility(state == STATE_LOADING ? View.INVISIBLE : View.VISIBLE);
		mHeaderProgressBar.setVisibility(state == STATE_LOADING ? View.VISIBLE : View.INVISIBLE);
		switch (state) {
		case STATE_NORMAL:
			mHeaderHintView.setText(R.string.xlistview_header_hint_normal);
			break;
		case STATE_READY:
			mHeaderHintView.setText(R.string.xlistview_header_hint_ready);
			break;
		case STATE_LOADING:
			mHeaderHintView.setText(R.string.xlistview_header_hint_loading);
			break;
		}
	}

	private void updateHeaderHeight(float delta) {
		// The cast truncates toward zero, so a 1.5 px step divided by 1.8 gives 0.83 and adds
		// nothing.
		setHeaderVisiableHeight((int) delta + getHeaderVisiableHeight());
		if (mEnablePullRefresh && !mPullRefreshing) {
			// A refresh in progress keeps its loading hint instead of switching between normal and
			// ready.
			setHeaderState(getHeaderVisiableHeight() > mHeaderViewHeight ? STATE_READY : STATE_NORMAL);
		}
		// Keeps the list at the header row while it grows, so the pull stretches the header
		// instead of scrolling the items.
		setSelection(0);
	}

	/**
	 * 松开后头部回到刷新时的高度或完全收起
	 */
	private void resetHeaderHeight() {
		// While refreshing the header stays open at its natural height to show progress; otherwise
		// it collapses.
		setHeaderVisiableHeight(mPullRefreshing ? mHeaderViewHeight : 0);
	}

	private int getFooterBottomMargin() {
		return ((LinearLayout.LayoutParams) mFooterContent.getLayoutParams()).bottomMargin;
	}

	private void setFooterBottomMargin(int height) {
		if (height < 0) {
			height = 0;
		}
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mFooterContent.getLayoutParams();
		lp.bottomMargin = height;
		mFooterContent.setLayoutParams(lp);
	}

	private void setFooterState(int state) {
		mFooterProgressBar.setVisibility(state == STATE_LOADING ? View.VISIBLE : View.INVISIBLE);
		mFooterHintView.setVisibility(state == STATE_LOADING ? View.INVISIBLE : View.VISIBLE);
		// LOADING also sets the normal text, but the hint is hidden in that state.
		mFooterHintView.setText(state == STATE_READY ? R.string.xlistview_footer_hint_ready
				: R.string.xlistview_footer_hint_normal);
	}

	private void updateFooterHeight(float delta) {
		// Example: margin 40 and an upward step of 27 px give 40 + 15 = 55, above 50, so the hint
		// shows ready.
		int height = getFooterBottomMargin() + (int) delta;
		if (mEnablePullLoad && !mPullLoading) {
			setFooterState(height > PULL_LOAD_MORE_DELTA ? STATE_READY : STATE_NORMAL);
		}
		setFooterBottomMargin(height);
	}

	private void startLoadMore() {
		// Stops a footer tap and a release from starting a second load before stopLoadMore.
		if (mPullLoading) {
			return;
		}
		mPullLoading = true;
		setFooterState(STATE_LOADING);
		if (mListViewListener != null) {
			mListViewListener.onLoadMore();
		}
	}

	/**
	 * 列表在顶部：头部为第一行，或收起的头部已移出而第二行贴着顶边
	 */
	private boolean isAtTop() {
		// In the second case the collapsed header has scrolled off, so getChildAt(0) is the first
		// item, and a pull there still opens the header.
		return getFirstVisiblePosition() == 0 || (getFirstVisiblePosition() == 1
				&& getChildCount() > 0 && getChildAt(0).getTop() >= getPaddingTop());
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// If the DOWN event was missed, the first event of any kind sets the start, so the first
		// MOVE is not measured from -1.
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			// deltaY is positive for a downward move and is the step since the previous event,
			// because mLastY moves along each time.
			final float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// Once the header is partly open, upward moves also land here and shrink it instead of
			// scrolling; a 36 px downward step grows it by 20 px. The footer branch mirrors this
			// with the sign flipped.
			if (isAtTop() && (getHeaderVisiableHeight() > 0 || deltaY > 0)) {
				// 在顶部下拉：拉出头部
				updateHeaderHeight(deltaY / OFFSET_RADIO);
			} else if (getLastVisiblePosition() == getCount() - 1
					&& (getFooterBottomMargin() > 0 || deltaY < 0)) {
				// 在底部上拉：拉高底部
				updateFooterHeight(-deltaY / OFFSET_RADIO);
			}
			break;
		// Covers UP, CANCEL and any other action, so a cancelled gesture also starts a refresh or
		// load when the thresholds are met.
		default:
			mLastY = -1;
			if (isAtTop()) {
				if (mEnablePullRefresh && !mPullRefreshing
						&& getHeaderVisiableHeight() > mHeaderViewHeight) {
					mPullRefreshing = true;
					setHeaderState(STATE_LOADING);
					if (mListViewListener != null) {
						mListViewListener.onRefresh();
					}
				}
				// Runs after the flag is set, so the header settles at its natural height during a
				// refresh, or collapses to 0 when none started.
				resetHeaderHeight();
			}
			if (getLastVisiblePosition() == getCount() - 1) {
				if (mEnablePullLoad && getFooterBottomMargin() > PULL_LOAD_MORE_DELTA) {
					startLoadMore();
				}
				// The margin goes back to 0 whether or not a load starts; the loading indicator
				// shows at the footer's normal height.
				setFooterBottomMargin(0);
			}
			break;
		}
		// super still gets every event, so ordinary scrolling and flinging continue alongside the
		// pull tracking.
		return super.onTouchEvent(ev);
	}

	/**
	 * 下拉刷新和加载更多的回调
	 */
	public interface IXListViewListener {
		/**
		 * Called on the UI thread from the touch release; stopRefresh must follow or the header
		 * stays open and no new refresh can start.
		 */
		public void onRefresh();

		/**
		 * Called from a release or a footer tap; stopLoadMore must follow or every later load is
		 * blocked.
		 */
		public void onLoadMore();
	}
}
