/*
 * Stand-in for the pull-to-refresh list widget, whose library no registry serves. It has only the
 * members that the app calls. The list holds exactly one header row, at position 0, and no footer.
 * A tap on the header, or a pull down on the list while its top is showing, starts a refresh; the
 * app's own scroll and click listeners are left to ListView.
 */
package com.markupartist.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.markupartist.android.widget.pulltorefresh.R;

public class PullToRefreshListView extends ListView {

    public interface OnRefreshListener {
        void onRefresh();
    }

    private OnRefreshListener onRefreshListener;
    private final RelativeLayout refreshView;
    private final TextView refreshText;
    private final ProgressBar refreshProgress;
    private boolean refreshing;
    private float downY = -1;

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        refreshView = (RelativeLayout) LayoutInflater.from(context)
                .inflate(R.layout.pull_to_refresh_header, this, false);
        refreshText = (TextView) refreshView.findViewById(R.id.pull_to_refresh_text);
        refreshProgress = (ProgressBar) refreshView.findViewById(R.id.pull_to_refresh_progress);
        refreshView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startRefresh();
            }
        });
        addHeaderView(refreshView, null, false);
        showIdle();
    }

    public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
        this.onRefreshListener = onRefreshListener;
    }

    /**
     * This stub only resets the header text and spinner; the library's onRefreshComplete also
     * scrolls the list past the header so it is hidden again, which this stub never does, so row 0
     * stays on screen.
     */
    public void onRefreshComplete() {
        refreshing = false;
        showIdle();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = getFirstVisiblePosition() == 0 ? event.getY() : -1;
                break;
            case MotionEvent.ACTION_MOVE:
                if (downY >= 0 && !refreshing) {
                    refreshText.setText(pulledFarEnough(event)
                            ? R.string.pull_to_refresh_release_label : R.string.pull_to_refresh_pull_label);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (downY >= 0 && pulledFarEnough(event)) {
                    startRefresh();
                } else if (!refreshing) {
                    showIdle();
                }
                downY = -1;
                break;
        }
        return super.dispatchTouchEvent(event);
    }

    private boolean pulledFarEnough(MotionEvent event) {
        return getFirstVisiblePosition() == 0 && event.getY() - downY > refreshView.getHeight();
    }

    private void startRefresh() {
        if (refreshing) {
            return;
        }
        refreshing = true;
        refreshText.setText(R.string.pull_to_refresh_refreshing_label);
        refreshProgress.setVisibility(View.VISIBLE);
        if (onRefreshListener != null) {
            onRefreshListener.onRefresh();
        }
    }

    private void showIdle() {
        refreshText.setText(R.string.pull_to_refresh_tap_label);
        refreshProgress.setVisibility(View.GONE);
    }
}
