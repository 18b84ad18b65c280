/*
 * Lets the user enter or edit a shipping address and hands it back to the calling screen as the
 * activity result. onCreate reads display options from the launching intent and prefills the form
 * from the first address cached in MyApplication.config. On submit, onClick checks each field in
 * turn; if the default box is checked it first saves the address on the server (update or add),
 * refreshes the cache in the success callback, and only then calls finishWithAddress. Otherwise
 * the address is returned at once without any server call.
 */
package cn.eltelio.zqb;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import cn.eltelio.sharelib.R;
import cn.eltelio.zqb.network.ApiClient;
import cn.eltelio.zqb.network.ObjectCallback;
import cn.eltelio.zqb.network.ResultCallback;

import com.xd.sdk.network.AsyncHttp.HttpFailureException;
import com.xd.sdk.utils.UIUtils;

import kf156.application.MyActivity;
import kf156.application.MyApplication;

import unnamed.ServerMessage;
import unnamed.ShippingAddress;

public class AddressActivity extends MyActivity implements View.OnClickListener {
    private EditText nameEdit, phoneEdit, provinceEdit, addressEdit, postcodeEdit;
    private CheckBox defaultCheckBox;
    /**
     * Set from intent extras in onCreate; if the intent is null all three stay false, so the
     * checkbox is disabled and the note area stays hidden.
     */
    private boolean defaultChecked, defaultEnable;
    private boolean showPs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.address_activity);

        Intent intent = getIntent();
        if (intent != null) {
            // Absent extras fall back to: checkbox enabled, not forced on, note area hidden.
            defaultEnable = intent.getBooleanExtra("default_enable", true);
            defaultChecked = intent.getBooleanExtra("default_checked", false);
            showPs = intent.getBooleanExtra("showPS", false);
        }

        nameEdit = (EditText) findViewById(R.id.name);
        phoneEdit = (EditText) findViewById(R.id.phone);
        provinceEdit = (EditText) findViewById(R.id.province);
        addressEdit = (EditText) findViewById(R.id.address);
        postcodeEdit = (EditText) findViewById(R.id.postcode);
        defaultCheckBox = (CheckBox) findViewById(R.id.isDefault);

        // Only the first cached address is used for prefilling; with none cached the default box
        // starts checked, since the first saved address becomes the default.
        if (MyApplication.config.hasAddress()) {
            ShippingAddress sad = MyApplication.config.addresses[0];
            nameEdit.setText(sad.name);
            phoneEdit.setText(sad.phone);
            provinceEdit.setText(sad.province);
            addressEdit.setText(sad.address);
            postcodeEdit.setText(String.valueOf(sad.postcode));
        } else {
            defaultCheckBox.setChecked(true);
        }

        if (showPs) findViewById(R.id.ps_layout).setVisibility(View.VISIBLE);

        ((TextView) findViewById(R.id.titleBar_text)).setText("收货信息");
        findViewById(R.id.titleBar_leftBtn).setOnClickListener(this);
        findViewById(R.id.titleBar_rightBtn).setVisibility(View.INVISIBLE);
        findViewById(com.fingermobi.vj.R.id.submit).setOnClickListener(this);
        findViewById(com.fingermobi.vj.R.id.cancel).setOnClickListener(this);
        // Runs after the prefill branch, so a true default_checked forces the box on even when an
        // address is already cached.
        if (defaultChecked) defaultCheckBox.setChecked(true);
        // Disabling only locks the box in whatever state the lines above left it.
        if (!defaultEnable) defaultCheckBox.setEnabled(false);
    }

    /**
     * Shared exit for the synchronous path and both server success callbacks. It returns the
     * address under "Add" and the note under "PS" only when the note area is shown and its text is
     * non-empty.
     */
    final void finishWithAddress(ShippingAddress sad) {
        Intent intent = new Intent();
        intent.putExtra("Add", sad);
        if (showPs) {
            String ps = ((TextView) findViewById(R.id.ps)).getText().toString();
            if (!TextUtils.isEmpty(ps)) {
                intent.putExtra("PS", ps);
            }
        }
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case com.fingermobi.vj.R.id.cancel:
            case R.id.titleBar_leftBtn:
                // The back button and cancel both return without data, so the caller receives no
                // "Add" extra.
                setResult(RESULT_CANCELED);
                finish();
                break;
            case com.fingermobi.vj.R.id.submit:
                // Fields are checked in form order and the first empty one shows its prompt and
                // stops, so at most one toast appears per tap.
                String name = nameEdit.getText().toString();
                if (TextUtils.isEmpty(name)) {
                    UIUtils.showToast("请输入收货人姓名");
                    return;
                }
                String phone = phoneEdit.getText().toString();
                if (TextUtils.isEmpty(phone)) {
                    UIUtils.showToast("请输入收货人电话");
                    return;
                }
                String province = provinceEdit.getText().toString();
                if (TextUtils.isEmpty(province)) {
                    UIUtils.showToast("请输入省市");
                    return;
                }
                String address = addressEdit.getText().toString();
                if (TextUtils.isEmpty(address)) {
                    UIUtils.showToast("请输入收货人地址");
                    return;
                }
                String postcodeStr = postcodeEdit.getText().toString();
                if (TextUtils.isEmpty(postcodeStr)) {
                    UIUtils.showToast("请输入邮编");
                    return;
                }
                //这里判断邮编是否合法，需借助Long.parseLong()方法，因此写在try中
                try {
                    // Called only to validate: "100081" passes, while "10a81" or more digits than
                    // a long can hold throw and show the invalid-postcode prompt.
                    Long.parseLong(postcodeStr);
                } catch (Exception e) {
                    UIUtils.showToast("请输入正确的邮编");
                    return;
                }
                final ShippingAddress sad = new ShippingAddress();
                sad.name = name;
                sad.phone = phone;
                sad.province = province;
                sad.address = address;
                sad.postcode = postcodeStr;

                // Only a default address touches the server and the cache; an unchecked box
                // returns the form contents straight to the caller.
                if (defaultCheckBox.isChecked()) {
                    showProgressDialog("正设置为默认收货地址...");
                    if (MyApplication.config.hasAddress()) {
                        // Reusing the cached id makes the server replace the existing default
                        // instead of creating a second entry.
                        sad.id = MyApplication.config.addresses[0].id;
                        ApiClient.updateAddress(sad, new ResultCallback(this) {
                            @Override
                            public void onSuccess(ServerMessage msg) {
                                super.onSuccess(msg);
                                dismissProgressDialog();
                                UIUtils.showToast("设置默认收货地址成功");
                                // Keeps the cache in step with the server so the next opening of
                                // this screen prefills the new values.
                                MyApplication.config.addresses[0] = sad;
                                finishWithAddress(sad);
                            }

                            @Override
                            public void onError(ServerMessage msg) {
                                dismissProgressDialog();
                                super.onError(msg);
                                UIUtils.showToast("设置默认收货地址失败，请重试");
                            }

                            @Override
                            public void onFailure(HttpFailureException e) {
                                dismissProgressDialog();
                                UIUtils.showToast("网络错误，请重试");
                            }
                        });
                    } else {
                        // No address is cached yet, so a new one is created; its id is unknown
                        // until the server answers.
                        ApiClient.addAddress(sad, new ObjectCallback(this) {
                            @Override
                            public void onSuccess(Object data) {
                                dismissProgressDialog();
                                UIUtils.showToast("设置默认收货地址成功");
                                // The server's id, so that a later edit replaces this address.
                                sad.id = ((ShippingAddress) data).id;
                                // A fresh one-element array holds the new address, since with no
                                // cached address the old array cannot be used to store it at index
                                // 0.
                                MyApplication.config.addresses = new ShippingAddress[1];
                                MyApplication.config.addresses[0] = sad;
                                finishWithAddress(sad);
                            }

                            @Override
                            public void onError(ServerMessage msg) {
                                dismissProgressDialog();
                                super.onError(msg);
                                UIUtils.showToast("设置默认收货地址失败，请重试");
                            }

                            @Override
                            public void onFailure(HttpFailureException e) {
                                dismissProgressDialog();
                                UIUtils.showToast("网络错误，请重试");
                            }
                        });
                    }
                } else {
                    finishWithAddress(sad);
                }
                break;
        }
    }

}
