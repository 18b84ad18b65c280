package cn.eltelio.dbm;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import kf156.application.MyActivity;
import kf156.application.MyApplication;

import unnamed.ApiClient;

public class NickActivity extends MyActivity implements View.OnClickListener {
    private EditText nickEdit;
    private ProgressDialog progressDialog;
    ImageView clearButton;
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                setResult(RESULT_CANCELED);
                finish();
                break;
            case R.id.save:
                String nick = nickEdit.getText().toString();
                // Only an empty string is rejected here; a nickname of spaces passes.
                if (TextUtils.isEmpty(nick)) {
                    nickEdit.setError("昵称不能为空");
                    break;
                }
                if (progressDialog == null)
                    progressDialog = new ProgressDialog(NickActivity.this);
                // Non-cancelable, so the screen waits for NickUpdateCallback, which also receives
                // the nickname.
                progressDialog.setCancelable(false);
                if(!isFinishing())
                    progressDialog.show();
                ApiClient.updateNickname(nick,new NickUpdateCallback(this, this, nick));
                break;
            case R.id.clear:
                nickEdit.setText("");
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nick_activity);
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.save).setOnClickListener(this);

        nickEdit = (EditText) findViewById(R.id.nickname);
        clearButton = (ImageView) findViewById(R.id.clear);
        clearButton.setOnClickListener(this);
        // The watcher is added before setText, so filling in the current nickname already triggers
        // it.
        nickEdit.addTextChangedListener(new NickTextWatcher(this));

        nickEdit.setText(MyApplication.config.nickname);
    }

    /**
     * Skipped while the activity is finishing. Any exception from dismiss is swallowed.
     */
    public final void dismissProgress() {
        if (progressDialog == null)
            return;
        if (!isFinishing() && progressDialog.isShowing()) {
            try {
                progressDialog.dismiss();
            } catch (Exception e) {

            }
        }
    }

}
