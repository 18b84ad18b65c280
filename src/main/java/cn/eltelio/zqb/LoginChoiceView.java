/*
 * Builds the login choice screen in code: a title and three stacked full-width buttons, with the
 * one that fits newUser drawn highlighted. The buttons have no click handling until the opener
 * attaches a listener to each one through the setters. onShown logs a view event when reporting is
 * on.
 */
package cn.eltelio.zqb;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.xd.sdk.utils.ScreenScal;

import cn.eltelio.app.view.LoginView;
import cn.eltelio.zqb.tools.AccountUtils;

import unnamed.LockTaskItem;
import unnamed.StatsReporter;

/**
 * The first screen after the splash when the server's config asks for it: enter without an
 * account, log in, or register. The choice a user is likely to want (register for someone new
 * here, else log in) is the highlighted one.
 */
public final class LoginChoiceView extends LinearLayout {
	private final Button enterButton;
	private final Button loginButton;
	private final Button registerButton;

	public LoginChoiceView(Context context, boolean newUser) {
		super(context);
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER);
		setBackgroundColor(Color.parseColor("#1E3A5F"));
		// 32 dp on every side, turned into pixels for the device by ScreenScal.
		int pad = ScreenScal.dip2px(32.0F);
		setPadding(pad, pad, pad, pad);

		TextView title = new TextView(context);
		title.setText(R.string.app_name);
		title.setTextColor(Color.WHITE);
		title.setTextSize(28.0F);
		title.setGravity(Gravity.CENTER);
		addView(title, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		// Exactly one of login and register is highlighted, picked by newUser: true highlights
		// register and false highlights login; the third button is never highlighted.
		loginButton = addButton("登录", !newUser);
		registerButton = addButton("注册", newUser);
		enterButton = addButton("先随便看看", false);
	}

	/**
	 * A highlighted button gets white text on #FF8F00, any other gets the screen's navy as its
	 * text colour on white; each one takes the full width and sits 16 dp below the view above it.
	 */
	private Button addButton(String text, boolean highlighted) {
		Button button = new Button(getContext());
		button.setText(text);
		button.setTextColor(highlighted ? Color.WHITE : Color.parseColor("#1E3A5F"));
		button.setBackgroundColor(Color.parseColor(highlighted ? "#FF8F00" : "#FFFFFF"));
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		params.topMargin = ScreenScal.dip2px(16.0F);
		addView(button, params);
		return button;
	}

	public void setEnterListener(OnClickListener l) {
		enterButton.setOnClickListener(l);
	}

	public void setLoginListener(OnClickListener l) {
		loginButton.setOnClickListener(l);
	}

	public void setRegisterListener(OnClickListener l) {
		registerButton.setOnClickListener(l);
	}

	/**
	 * This screen signs nobody in: its login and register buttons open the login page, which
	 * its opener gives the same listener.
	 */
	public void setLoginResultListener(LoginView.LoginResultListener l) {
	}

	/** The screen is on show. */
	public void onShown() {
		// Sent only while AccountUtils says reporting is enabled.
		if (AccountUtils.isReportEnabled())
			StatsReporter.onEvent(getContext(), "p_login_choice");
	}

	/** The task this screen offers; the login choice offers none. */
	public LockTaskItem getItem() {
		return null;
	}
}
