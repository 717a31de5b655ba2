/* Stand-in for Android-PullToRefresh (com.handmark.pulltorefresh.library, not served on Maven Central): only the members this app calls, written from its callers. */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Holds the refreshable view. There is no gesture or loading animation: pullDownToRefresh() and
 * pullUpToRefresh() stand for the two pulls and call the listener as a finished pull would.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public enum Mode {
		DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH
	}

	public interface OnRefreshListener2<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	private T mRefreshableView;
	private Mode mMode = Mode.PULL_FROM_START;
	private OnRefreshListener2<T> mListener;
	private boolean mRefreshing;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		mRefreshableView = createRefreshableView(context, attrs);
		addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	public final T getRefreshableView() {
		return mRefreshableView;
	}

	public final Mode getMode() {
		return mMode;
	}

	public final void setMode(Mode mode) {
		mMode = mode;
	}

	public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
		mListener = listener;
	}

	public final void onRefreshComplete() {
		mRefreshing = false;
	}

	/** The pull from the top; false (nothing called) when the mode forbids it or a refresh is running. */
	public final boolean pullDownToRefresh() {
		return pull(true);
	}

	/** The pull from the bottom; false (nothing called) when the mode forbids it or a refresh is running. */
	public final boolean pullUpToRefresh() {
		return pull(false);
	}

	private boolean pull(boolean down) {
		if (mRefreshing || (mMode != Mode.BOTH && mMode != (down ? Mode.PULL_FROM_START : Mode.PULL_FROM_END))) {
			return false;
		}
		mRefreshing = true;
		if (mListener != null) {
			if (down) {
				mListener.onPullDownToRefresh(this);
			} else {
				mListener.onPullUpToRefresh(this);
			}
		}
		return true;
	}
}
