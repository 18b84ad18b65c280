/*
 * Builds a full-screen search page with the tab bar hidden: a title bar whose back button removes
 * the page, a text field with a search button, and a result list. search trims the input and
 * ignores it when empty. Each reply sets a fresh TaskListAdapter holding the found items,
 * replacing any earlier results. A tapped result goes to MainActivity.handleTaskItem; the
 * PanelStateListener callbacks do nothing.
 */
package cn.eltelio.app.view;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.eltelio.sharelib.R;
import cn.eltelio.zqb.MainActivity;
import cn.eltelio.zqb.PanelStateListener;
import cn.eltelio.zqb.TaskListAdapter;
import cn.eltelio.zqb.network.ApiClient;
import cn.eltelio.zqb.network.ObjectCallback;
import unnamed.AppItem2;

/** A page that asks the server for the tasks whose title holds a word; a found task opens as from the home list. */
public final class SearchView extends LinearLayout implements PanelStateListener {

	private MainActivity activity;
	private EditText input;
	private ListView listView;

	public SearchView(MainActivity activity) {
		super(activity);
		this.activity = activity;
		activity.setTabBarVisible(false);
		setOrientation(VERTICAL);
		// Opaque white, so pages beneath do not show through.
		setBackgroundColor(0xFFFFFFFF);
		LayoutInflater.from(activity).inflate(R.layout.title_bar, this);
		((TextView) findViewById(R.id.titleBar_text)).setText("搜索");
		findViewById(R.id.titleBar_leftBtn).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				SearchView.this.activity.removePage(SearchView.this);
			}
		});
		LinearLayout bar = new LinearLayout(activity);
		input = new EditText(activity);
		input.setHint("搜索任务");
		input.setSingleLine();
		// A width of 0 with weight 1 lets the field take all the space the button leaves.
		bar.addView(input, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		Button button = new Button(activity);
		button.setText("搜索");
		button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				search();
			}
		});
		bar.addView(button);
		addView(bar);
		listView = new ListView(activity);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// getItemAtPosition reads from whichever adapter the last search set.
				SearchView.this.activity.handleTaskItem((AppItem2) parent.getItemAtPosition(position));
			}
		});
		addView(listView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	private void search() {
		String word = input.getText().toString().trim();
		// Empty or all-space input sends no request and leaves the current results in place.
		if (TextUtils.isEmpty(word)) {
			return;
		}
		ApiClient.searchApps(word, new ObjectCallback<AppItem2[]>(activity) {
			@Override
			public void onSuccess(AppItem2[] items) {
				// Each reply gets a new adapter, so old results are dropped rather than appended
				// to.
				TaskListAdapter adapter = new TaskListAdapter(activity);
				adapter.addItemArray(items);
				listView.setAdapter(adapter);
			}
		});
	}

	@Override
	public void onShow() {
	}

	@Override
	public void onHide() {
	}

	@Override
	public void onReset() {
	}
}
