/*
 * Provides a password-login panel and a find-password dialog, sharing one modal progress dialog
 * between them. showPasswordPanel stores the listeners and adds a password layout that is inflated
 * once and then reused. Its confirm button checks the password length and calls ApiClient.login.
 * On success it stores the user globally, saves the phone number with an Encript.md5 of the
 * password, and notifies the result listener and MainActivity. showFindPasswordDialog builds a new
 * dialog each time, with a 60-tick resend countdown for the SMS code and an optional image captcha
 * checked locally. It then submits findPassword. hideProgress expects showProgress to have run
 * first.
 */
package cn.eltelio.app.view;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fingermobi.vj.R;
import com.xd.sdk.network.AsyncHttp.HttpFailureException;
import com.xd.sdk.utils.Encript;
import com.xd.sdk.utils.ScreenScal;
import com.xd.sdk.utils.UIUtils;

import cn.eltelio.zqb.MainActivity;
import cn.eltelio.zqb.PanelStateListener;
import cn.eltelio.zqb.network.ApiClient;
import cn.eltelio.zqb.network.ObjectCallback;
import cn.eltelio.zqb.network.ResultCallback;
import cn.eltelio.zqb.tools.AccountUtils;
import cn.eltelio.zqb.tools.FormatUtils;
import cn.eltelio.zqb.tools.MyUser;
import cn.eltelio.zqb.tools.ShareLoginListener;

import kf156.application.MyActivity;
import kf156.application.MyApplication;
import kf156.view.Progressbar;

import unnamed.CaptchaManager;
import unnamed.ServerMessage;

public final class LoginView extends LinearLayout implements PanelStateListener{

	MyActivity activity;
	/**
	 * Set on each showPasswordPanel call; may be null, in which case a successful login notifies
	 * no listener.
	 */
	LoginResultListener resultListener;
	private OnClickListener confirmListener;
	private ShareLoginListener actionListener;
	/**
	 * Created on the first showProgress and reused by both the login and find-password flows.
	 */
	private AlertDialog progressDialog ;
	
	/**
	 * The constructor adds no content; the view stays empty until showPasswordPanel is called.
	 */
	public LoginView(MyActivity activity) {
		super(activity);
		this.activity = activity;
	}

	private View passwordView;
	public void showPasswordPanel(LoginResultListener loginResultListener,OnClickListener confirmListener,boolean addToParent) {
		this.confirmListener = confirmListener;
		resultListener = loginResultListener;
		// A new ShareLoginListener is built on every call, but it is attached to the three share
		// buttons only when the layout is first inflated. After that, the buttons keep the first
		// listener.
		actionListener = ShareLoginListener.create(this.activity, loginResultListener);


			// Detaches the reused passwordView before re-adding it, because addView throws if the
			// child already has a parent.
			removeAllViews();
			if(passwordView == null){
				passwordView = LayoutInflater.from(this.activity).inflate(R.layout.password_login_view, null,false);
				
				passwordView.findViewById(R.id.confirm_btn).setOnClickListener(clickListener);
				passwordView.findViewById(R.id.btn_regist).setOnClickListener(clickListener);
				
				TextView btnCreate = (TextView)passwordView.findViewById(R.id.btn_create);
				// Visibility is decided only on first inflation, so setExtraListener must be
				// called before the first showPasswordPanel to take effect.
				if(extraListener !=null){
					btnCreate.setVisibility(View.VISIBLE);
					btnCreate.setOnClickListener(extraListener);
				}else{
					btnCreate.setVisibility(View.INVISIBLE);
				}
				
				passwordView.findViewById(2131100074).setOnClickListener(actionListener);
				passwordView.findViewById(2131100075).setOnClickListener(actionListener);
				passwordView.findViewById(2131100076).setOnClickListener(actionListener);
			}
			LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			addView(passwordView, layoutParams );

	}
	
	
	
	private OnClickListener extraListener;

	public void setExtraListener(View.OnClickListener l) {
		this.extraListener = l;

	}
	
	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_regist:
				showFindPasswordDialog();
				break;

			case R.id.confirm_btn:
			{
				EditText  pwdInputView = (EditText)passwordView.findViewById(R.id.pwd_input_view);
				// The phone number is not validated here, unlike in the find-password dialog.
				String  phoneNum = ((EditText)passwordView.findViewById(R.id.phone_input_view)).getText().toString();
				
				String pwdString = pwdInputView.getText().toString();
				// toString never returns null here. The check rejects passwords shorter than 4
				// characters: "abc" is refused and "abcd" goes through.
				if(pwdString == null || pwdString.length() < 4){
					UIUtils.showToast("请输入4位以上密码");
					return;
				}
				
	// Each callback below hides the progress dialog again.
	showProgress();
	ApiClient.login(phoneNum, pwdString, new ObjectCallback(activity) {

		@Override
		public void onSuccess(Object object) {
			MyUser user = (MyUser) object;
			
			MyApplication.currentUser = user;
			UIUtils.showToast("登录成功!");
			AccountUtils.accountStore.save(phoneNum, Encript.md5(pwdString));
			
			if (resultListener != null) {
				// Status 0 marks success. The listener runs before hideProgress, while the
				// progress dialog is still showing.
				resultListener.onResult(0, user);
			}
			hideProgress();
			
			// If no MainActivity instance exists, only the result listener learns of the login.
			if (MainActivity.instance != null) {
				MainActivity.instance.onUserLogin(user.getUserId(), user.getToken());
			}
		}
		
		@Override
		public void onError(ServerMessage msg) {
			hideProgress();
			super.onError(msg);
		}

		@Override
		public void onFailure(HttpFailureException e) {
			hideProgress();
			UIUtils.showToast("网络错误，请重试");
		}
		
		
	});
			
			}
				break;
			}
		}
	};
	
	/**
	 * The Progressbar is started once, when the dialog is created. show is skipped for a finishing
	 * activity, because showing a dialog there can fail.
	 */
	public void  showProgress(){
		if(progressDialog == null){
			Progressbar progressbar = new Progressbar(activity);
			progressbar.start();
			
			AlertDialog.Builder builder = new AlertDialog.Builder(activity).setView(progressbar);
			progressDialog = builder.create();
			progressDialog.setCancelable(false);
		}
		
		if(!activity.isFinishing()){
			progressDialog.show();
		}
	
		
	}
	
	/**
	 * Assumes progressDialog was already created by showProgress.
	 */
	public void hideProgress(){
		if(!activity.isFinishing()){
			progressDialog.dismiss();
		}
	}
	
	/**
	 * Builds a fresh dialog on every call. The layout and dialog are locals captured by the
	 * listener and by the countdown Handler.
	 */
	public void showFindPasswordDialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		LinearLayout layout = (LinearLayout) LayoutInflater.from(activity).inflate(R.layout.find_pwd_dialog, null,false);
		AlertDialog dialog = builder.create();
		layout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		dialog.setView(layout, 0, 0, 0, 0);
		dialog.setCancelable(false);
		View confirm = layout.findViewById(R.id.confirm);
		View cancel = layout.findViewById(R.id.cancel);
		// One listener serves every button in the dialog and dispatches on the view id.
		OnClickListener listener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.send_auth_code:
					String phoneNum = ((EditText)layout.findViewById(R.id.edit_phone)).getText().toString();
					// Only the length is checked: exactly 11 characters, digits or not. A
					// 10-character entry is rejected.
					if(TextUtils.isEmpty(phoneNum) || phoneNum.length() != 11){
						UIUtils.showToast("请输入正确的手机号码");
						return;
						
					}
					
					// The send button stays disabled until the countdown ends or the request
					// reports an error or failure.
					v.setEnabled(false);

					// 倒计时结束前禁止重新发送校验码
					final Handler handler = new Handler(){
						int maxTime = 60;
				          @Override
				          public void handleMessage(Message msg) {
				              super.handleMessage(msg);
				              TextView waitTime = (TextView)layout.findViewById(R.id.wait_time);
				              waitTime.setVisibility(View.VISIBLE);
				              waitTime.setText(activity.getString(R.string.wait_time, maxTime) + "");
				              if (--maxTime <= 0) {
				            	  waitTime.setVisibility(View.INVISIBLE);
				                  View vv = layout.findViewById(R.id.send_auth_code);
				                  vv.setEnabled(true);
				              } else {
				                  sendEmptyMessageDelayed(0, 1000);
				              }
				          }
					};
					// The first tick fires at once, so the label appears immediately.
					handler.sendEmptyMessage(0);
					
					
					// The countdown runs regardless of the request; onSuccess does nothing, so it
					// simply finishes. Error and failure cancel the pending tick, hide the label
					// and re-enable sending.
					ApiClient.sendAuthCode(phoneNum,
							new ResultCallback(activity) {

						        @Override
						        public void onSuccess(ServerMessage msg) {
						        }

						        @Override
						        public void onError(ServerMessage msg) {
						            super.onError(msg);
						            handler.removeMessages(0);
						            layout.findViewById(R.id.wait_time).setVisibility(View.INVISIBLE);
						            layout.findViewById(R.id.send_auth_code).setEnabled(true);
						        }

						      @Override
						      public void onFailure(HttpFailureException e) {
						        UIUtils.showToast("网络连接错误"+" code="+e.getStatusCode() +":"+ e.getMessage());
						        layout.findViewById(R.id.wait_time).setVisibility(View.INVISIBLE);
						        handler.removeMessages(0);
						        layout.findViewById(R.id.send_auth_code).setEnabled(true);
						      }
						    });
					return;
				case R.id.confirm:
					String phone = ((EditText)layout.findViewById(R.id.edit_phone)).getText().toString();
					if(TextUtils.isEmpty(phone) || phone.length() != 11){
						UIUtils.showToast("请输入正确的手机号码");
						return;
						
					}
					
					// When enabled, the image captcha is compared locally with CaptchaManager's
					// current code, using an exact, case-sensitive match.
					if(MyApplication.config.showImageCode){
						String codeStr = ((EditText)layout.findViewById(R.id.image_auth_code)).getText().toString();
						if(TextUtils.isEmpty(codeStr)){
							UIUtils.showToast("请输入图形验证码!");
							return;
						}
						if(!TextUtils.equals(codeStr, CaptchaManager.getInstance().getCode())){
							UIUtils.showToast("请输入正确的图形验证码!");
							return;
						}
					}
					
					// The SMS code is only checked for being non-empty before the request is sent.
					String smsCodeString = ((EditText)layout.findViewById(R.id.auth_code_input)).getText().toString();
					if(TextUtils.isEmpty(smsCodeString)){
						UIUtils.showToast("请输入校验码!");
						return;
					}
				

				

					ResultCallback callback = new ResultCallback(activity) {
						@Override
						public void onSuccess(ServerMessage msg) {
							hideProgress();
							msg.showMessage(activity);
						}
						
						@Override
						public void onError(ServerMessage msg) {
							hideProgress();
							super.onError(msg);
						}

						@Override
						public void onFailure(HttpFailureException e) {
							hideProgress();
							UIUtils.showToast("网络错误，请重试");
						}
					};
					// The dialog is dismissed right after the request starts, without waiting for
					// the result. The outcome appears via msg.showMessage or a toast.
					showProgress();
					ApiClient.findPassword(phone, smsCodeString, callback);

					if(!activity.isFinishing()){
						dialog.dismiss();
					}
					break;
					
				case 2131099972:
				// Tapping the image replaces it with a new bitmap from CaptchaManager.
				case R.id.auth_code_img:
					ImageView 	codeImage =	(ImageView) layout.findViewById(R.id.auth_code_img);
					Bitmap bitmap = CaptchaManager.getInstance().createBitmap();
					codeImage.setImageBitmap(bitmap);
					return;
				case R.id.cancel:
					if(!activity.isFinishing()){
						dialog.dismiss();
					}
					break;
				}
				
			}
		};
		
		// The send button always gets the listener; the captcha image gets it only when
		// showImageCode is on.
		layout.findViewById(R.id.send_auth_code).setOnClickListener(listener);
		
		if(MyApplication.config.showImageCode){
			layout.findViewById(R.id.image_auth_code_view).setVisibility(View.VISIBLE);
			ImageView 	codeImage =	(ImageView) layout.findViewById(R.id.auth_code_img);
			codeImage.setOnClickListener(listener);
			Bitmap bitmap = CaptchaManager.getInstance().createBitmap();
			codeImage.setImageBitmap(bitmap);
		}else{
			layout.findViewById(R.id.image_auth_code_view).setVisibility(View.GONE);
		}
		
		confirm.setOnClickListener(listener);
		cancel.setOnClickListener(listener);

		// The window attributes are set after show(), giving the dialog a width of 300dp converted
		// to pixels, centered on screen.
		dialog.show();
		Window win = dialog.getWindow();  
		WindowManager.LayoutParams lp = win.getAttributes();  
		lp.width = ScreenScal.dip2px(300);  
		lp.gravity = Gravity.CENTER;     
		win.setAttributes(lp); 
	}
	
	@Override
	public void onReset() {
		
	}

	@Override
	public void onShow() {
		
	}

	@Override
	public void onHide() {
		
	}
	
	/**
	 * Login results come through two overloads, one for user info and one for an error message;
	 * the success path in this class passes status 0.
	 */
	public interface LoginResultListener {
		public void onResult(int status, FormatUtils userInfo);

		public void onResult(int status, String errorMsg);
	}
}
