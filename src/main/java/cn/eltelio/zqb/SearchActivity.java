/*
 * Builds its screen in code: a bar with a one-line input and a search button, above a list. A
 * search sends the trimmed word through ApiClient.searchApps and fills a new TaskListAdapter with
 * the answer; tapping a row returns that item as the result and closes the screen.
 */
package cn.eltelio.zqb;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import cn.eltelio.zqb.network.ApiClient;
import cn.eltelio.zqb.network.ObjectCallback;

import kf156.application.MyActivity;

import unnamed.AppItem2;

/**
 * Asks the server for the tasks whose title holds a word. The chosen task goes back to
 * MainActivity as the "TaskItem" extra of the result, which opens it.
 */
public class SearchActivity extends MyActivity {
	private EditText input;
	private ListView listView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		LinearLayout bar = new LinearLayout(this);
		input = new EditText(this);
		input.setHint("搜索任务");
		input.setSingleLine();
		// Width 0 with weight 1 lets the input take all the width in the bar that the button
		// leaves free.
		bar.addView(input, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		Button button = new Button(this);
		button.setText("搜索");
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				search();
			}
		});
		bar.addView(button);
		layout.addView(bar);
		listView = new ListView(this);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent data = new Intent();
				// Each row holds an AppItem2, since the adapter is filled from the answer to
				// searchApps.
				data.putExtra("TaskItem", (AppItem2) parent.getItemAtPosition(position));
				setResult(RESULT_OK, data);
				finish();
			}
		});
		layout.addView(listView);
		setContentView(layout);
	}

	private void search() {
		String word = input.getText().toString().trim();
		// Blank or whitespace-only input sends no request.
		if (TextUtils.isEmpty(word)) {
			return;
		}
		ApiClient.searchApps(word, new ObjectCallback<AppItem2[]>(this) {
			@Override
			public void onSuccess(AppItem2[] items) {
				// A new adapter for each answer replaces the earlier results rather than adding to
				// them.
				TaskListAdapter adapter = new TaskListAdapter(SearchActivity.this);
				adapter.addItemArray(items);
				listView.setAdapter(adapter);
			}
		});
	}
}
