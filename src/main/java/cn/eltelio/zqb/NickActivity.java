/*
 * Edits the user's nickname: the field is pre-filled from MyApplication.config.nickname, and a
 * clear button is visible only while the field holds text. Confirming sends the new name through
 * ApiClient.updateNickname with a loading indicator; on success the cached config value is updated
 * and the activity finishes with RESULT_OK, while back finishes with RESULT_CANCELED.
 */
package cn.eltelio.zqb;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.fingermobi.vj.R;

import com.xd.sdk.utils.UIUtils;

import kf156.application.MyActivity;
import kf156.application.MyApplication;

import unnamed.ServerMessage;

import cn.eltelio.zqb.network.ApiCallback;
import cn.eltelio.zqb.network.ApiClient;

public class NickActivity extends MyActivity implements View.OnClickListener {
	private EditText nickInput;
	ImageView clearButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_nick);
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.btn_login).setOnClickListener(this);
		nickInput = (EditText) findViewById(R.id.nick);
		clearButton = (ImageView) findViewById(R.id.nick_clear_button);
		clearButton.setOnClickListener(this);
		// Registered before the pre-fill at the end of onCreate, so that setText call also goes
		// through this watcher and sets the clear button's visibility.
		nickInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {
				if(TextUtils.isEmpty(s.toString())){
					clearButton.setVisibility(View.INVISIBLE);
				}else{
					clearButton.setVisibility(View.VISIBLE);
				}
			}
		});
		nickInput.setText(MyApplication.config.nickname);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:// 返回
			setResult(RESULT_CANCELED);
			finish();
			break;
		case R.id.btn_login:// 修改昵称
			// Only an empty string is rejected with an inline error and no request; text made only
			// of spaces is still sent.
			final String nick = nickInput.getText().toString();
			if (TextUtils.isEmpty(nick))
				nickInput.setError("昵称不能为空");
			else {
				showLoading();
				ApiClient.updateNickname(nick, new ApiCallback(this) {
					@Override
					public void onSuccess(ServerMessage msg) {
						super.onSuccess(msg);
						// The local cached nickname changes only after the server reports success.
						MyApplication.config.nickname = nick;
						UIUtils.showToast("昵称修改成功");
						setResult(RESULT_OK);
						finish();
					}

					@Override
					public void onFinish() {
						super.onFinish();
						// Paired with showLoading above; the indicator is hidden here rather than
						// in onSuccess.
						hideLoading();
					}
				});
			}
			break;
		case R.id.nick_clear_button:
			nickInput.setText("");
			break;
		default:
			break;
		}
	}
}
