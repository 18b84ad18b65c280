/*
 * Shows a title bar over a ListView fed by QuestionListAdapter and pages through the server's
 * questions. The constructor asks for page 1. Each reply records the server's current and total
 * page numbers and appends its questions. onScroll requests the next page once the last row is
 * visible, while the loading flag blocks a second request until onFinish clears it.
 */
package cn.eltelio.app.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.eltelio.sharelib.R;
import cn.eltelio.zqb.QuestionListAdapter;
import cn.eltelio.zqb.network.ApiClient;
import cn.eltelio.zqb.network.ObjectCallback;
import unnamed.QuestionPage;

/** The community tab: users' questions and their answers, a page more each time the list is scrolled to its end. */
public final class CommunityView extends LinearLayout implements AbsListView.OnScrollListener {

	private QuestionListAdapter adapter;
	/**
	 * The last page received. It stays 0 until the first reply, which also keeps onScroll from
	 * loading before then.
	 */
	private int currentPage;
	/**
	 * Starts at 1 and is replaced by the server's count with each reply.
	 */
	private int totalPages = 1;
	/**
	 * Set before each request and cleared in onFinish, so only one request is in flight at a time.
	 */
	private boolean loading;

	public CommunityView(Context context) {
		super(context);
		setOrientation(VERTICAL);
		LayoutInflater.from(context).inflate(R.layout.title_bar, this);
		((TextView) findViewById(R.id.titleBar_text)).setText(R.string.tab_community);
		findViewById(R.id.titleBar_leftBtn).setVisibility(View.INVISIBLE);
		ListView listView = new ListView(context);
		adapter = new QuestionListAdapter(context);
		listView.setAdapter(adapter);
		listView.setOnScrollListener(this);
		addView(listView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		loadNextPage();
	}

	private void loadNextPage() {
		loading = true;
		ApiClient.getQuestions(currentPage + 1, new ObjectCallback<QuestionPage>(getContext()) {
			@Override
			public void onSuccess(QuestionPage page) {
				// A reply without questions leaves the page numbers as they were, so the same page
				// is asked for again on the next scroll to the end.
				if (page != null && page.questions != null) {
					currentPage = page.currentPage;
					totalPages = page.totalPages;
					adapter.addQuestions(page.questions);
				}
			}

			@Override
			public void onFinish() {
				loading = false;
			}
		});
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Example: with 20 rows, the first visible at 12 and 8 visible, 12+8 >= 20. So if page 1
		// of 3 is loaded, page 2 is requested.
		if (!loading && currentPage > 0 && currentPage < totalPages && firstVisibleItem + visibleItemCount >= totalItemCount) {
			loadNextPage();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}
}
