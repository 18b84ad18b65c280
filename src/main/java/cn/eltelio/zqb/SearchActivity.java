package cn.eltelio.zqb;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import kf156.application.MyActivity;

import unnamed.AppItem2;

/**
 * Finds a task of the home list by its title. The chosen task goes back to MainActivity as the
 * "TaskItem" extra of the result, which opens it.
 */
public class SearchActivity extends MyActivity {
	private final List<AppItem2> found = new ArrayList<AppItem2>();
	private ArrayAdapter<String> adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		EditText input = new EditText(this);
		input.setHint("搜索任务");
		input.setSingleLine();
		ListView list = new ListView(this);
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		list.setAdapter(adapter);
		layout.addView(input);
		layout.addView(list);
		setContentView(layout);

		input.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				search(s.toString().trim());
			}
		});
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent data = new Intent();
				data.putExtra("TaskItem", found.get(position));
				setResult(RESULT_OK, data);
				finish();
			}
		});
	}

	private void search(String text) {
		found.clear();
		adapter.clear();
		List<AppItem2> apps = MainActivity.instance != null && MainActivity.instance.homeView != null
				? MainActivity.instance.homeView.getAppList() : null;
		if (apps != null && text.length() > 0) {
			for (AppItem2 app : apps) {
				if (app.title != null && app.title.contains(text)) {
					found.add(app);
					adapter.add(app.title);
				}
			}
		}
	}
}
