/*
 * A ListView with a progress-bar footer that asks its LoadMoreable for the next page once
 * scrolling passes the loaded pages. The caller sets the page size and page count with
 * setPagination, which also hides the spinner after a page arrives. On error the caller uses
 * onLoadMoreFail so the counter steps back.
 */
package vn.soldenex.gamehawk.helper;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;

import vn.soldenex.gamehawk.R;

public class LoadMoreListView extends ListView {
	private ProgressBar loadMoreProgressBar;
	private int currentPage;
	private LoadMoreable loadMoreable;
	private int itemPerPage;
	private int totalPage;

	public LoadMoreListView(Context context, AttributeSet attrs) {
		super(context, attrs);

		LayoutInflater inflater = LayoutInflater.from(context);
		View footer = inflater.inflate(R.layout.load_more_footer, null, false);

		loadMoreProgressBar = (ProgressBar) footer
				.findViewById(R.id.load_more_progressBar);

		addFooterView(footer);

		setOnScrollListener(new LoadMoreListener());
	}

	public ProgressBar getLoadMoreProgressBar() {
		return loadMoreProgressBar;
	}

	public void setLoadMoreable(LoadMoreable loadMoreable) {
		this.loadMoreable = loadMoreable;
	}

	public int getCurrentPage() {
		return currentPage;
	}

	/**
	 * Stepping back lets the same scroll threshold trigger a retry of that page.
	 */
	public void onLoadMoreFail() {
		currentPage--;
		loadMoreProgressBar.setVisibility(View.GONE);
	}

	public void setPagination(int itemPerPage, int totalPage) {
		loadMoreProgressBar.setVisibility(View.GONE);
		this.itemPerPage = itemPerPage;
		this.totalPage = totalPage;
	}

	public class LoadMoreListener implements OnScrollListener {

		public LoadMoreListener() {
			// Pages count from 1; this listener is built in the view's constructor, so the counter
			// is set there.
			currentPage = 1;
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// Fires once the number of rows up to the last visible one reaches itemPerPage ×
			// currentPage. For example, with 20 per page on page 1 it fires at 20 and moves to
			// page 2. With totalPage 0 before setPagination, it never fires.
			if (loadMoreable != null
					&& firstVisibleItem + visibleItemCount >= (itemPerPage * currentPage)
					&& currentPage < totalPage) {
				loadMoreProgressBar.setVisibility(View.VISIBLE);
				// Incremented before onLoadMore, so getCurrentPage returns the page being
				// requested.
				currentPage++;
				loadMoreable.onLoadMore();
			}
			
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {

		}

	}

	public interface LoadMoreable {
		public void onLoadMore();
	}

}
