/*
 * Lists question-and-answer entries, each in a recycled row of four text views. addQuestions
 * appends a batch and refreshes the list, and getView fills a row from the entry at its position.
 * Titles have spaces turned into line breaks, and summaries get question and answer prefixes.
 */
package cn.eltelio.zqb;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import unnamed.QuestionAnswer;

public final class QuestionListAdapter extends BaseAdapter {
	
	private LayoutInflater inflater;
	
	private Context context;
	
	public QuestionListAdapter(Context context) {
		inflater = LayoutInflater.from(context);
		this.context = context;
	}
	
	private ArrayList<QuestionAnswer> questions = new ArrayList<QuestionAnswer>();
	
	/**
	 * Entries are appended after existing ones without any duplicate check; a null array throws in
	 * Arrays.asList.
	 */
	public void addQuestions(QuestionAnswer[] questions) {
		List<QuestionAnswer> list = Arrays.asList(questions);
		this.questions.addAll(list);
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return questions.size();
	}

	@Override
	public Object getItem(int position) {
		return questions.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * Holds only the entry bound by the latest getView call and is overwritten on every bind.
	 */
	QuestionAnswer currentItem = null;
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		// The holder is stored in the row's tag, so a recycled row skips inflation and the four
		// findViewById lookups.
		if(convertView == null) {
			convertView = inflater.inflate(R.layout.list_item_question, null);
			holder = new ViewHolder();
			holder.titleView = (TextView) convertView.findViewById(R.id.quesTitle);
			holder.questionView = (TextView) convertView.findViewById(R.id.question);
			holder.subtitleView = (TextView) convertView.findViewById(R.id.answerTitle);
			holder.answerView = (TextView) convertView.findViewById(R.id.answer);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		currentItem = questions.get(position);

		// An empty field clears the view's text, so a recycled row shows nothing of its last item.
		if(!TextUtils.isEmpty(currentItem.questionTitle)) {
			holder.titleView.setText(wrapLines(currentItem.questionTitle));
		} else {
			holder.titleView.setText("");
		}
		if(!TextUtils.isEmpty(currentItem.questionSummary)) {
			holder.questionView.setText("问：" + currentItem.questionSummary);
		} else {
			holder.questionView.setText("");
		}
		if(!TextUtils.isEmpty(currentItem.answerTitle)) {
			holder.subtitleView.setText(wrapLines(currentItem.answerTitle));
		} else {
			holder.subtitleView.setText("");
		}
		if(!TextUtils.isEmpty(currentItem.answerSummary)) {
			holder.answerView.setText("答：" + currentItem.answerSummary);
		} else {
			holder.answerView.setText("");
		}
		
		
		return convertView;
	}
	
	/**
	 * Each single space becomes a newline, so "How to start" shows on three lines; tabs and other
	 * whitespace stay as they are.
	 */
	private static String wrapLines(String input) {
		String blank = " ";
		return input.replace(blank, "\n");
	}
	
	final class ViewHolder {
		TextView titleView;
		TextView questionView;
		TextView subtitleView;
		TextView answerView;
	}

}
