/*
 * Lets the user edit their profile signature. The text box is filled from the stored user info,
 * and a counter shows its length against a limit of 180. Line breaks and tabs are stripped as they
 * are typed, and the save button sends the text to DataService. A successful reply stores the
 * returned user info, broadcasts an update intent and closes the screen; an error reply shows its
 * message and keeps the screen open.
 */
package com.ralvavio.ulala.activity.setting;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ralvavio.ulala.R;
import com.ralvavio.ulala.activity.BaseActivity;
import com.ralvavio.ulala.common.DataService;
import com.ralvavio.ulala.common.ServiceCallback;
import com.ralvavio.ulala.common.UpdateUserInfo;
import com.ralvavio.ulala.database.UserInfo;
import com.ralvavio.ulala.util.AppUtils;
import com.ralvavio.ulala.util.ToastHelper;

public class EditSignatureActivity extends BaseActivity implements TextWatcher, TextView.OnEditorActionListener{

	private EditText signatureView;
	private TextView countView;
	
	/**
	 * Must run after setContentView because it looks up views; the first updateCharCount counts
	 * the still-empty field, so the counter shows 0 before any saved signature is loaded.
	 */
	private void initViews() {
		signatureView = (EditText) findViewById(R.id.edit_signature);
		countView = (TextView) findViewById(R.id.edit_num_indicator);
		updateCharCount();
		
		UserInfo userInfo = AppUtils.getUserInfo(this);
		if (userInfo != null && userInfo.getSignature() != null){
			// The stored signature goes through AppUtils.truncate with 180, the same limit the
			// counter displays.
			String signature = AppUtils.truncate(userInfo.getSignature(), 180);
			signatureView.setText(signature);
			try {
				// Puts the cursor at the end of the loaded text; any exception is swallowed so
				// setup continues.
				signatureView.setSelection(signature.length());
			}catch(Exception e){}
		}
		
		// Recounts after setText, since the counting watcher is only attached on the next line and
		// did not see that change.
		updateCharCount();
		signatureView.addTextChangedListener(this);
		// Strips line breaks and tabs from the signature as it is typed
		signatureView.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String current = signatureView.getText().toString();
				String stripped = AppUtils.removePattern("[\n\t]", current);
				// Rewrites only when something was removed; the setText below fires this watcher
				// again, and this equality check then ends the loop.
				if (!current.equals(stripped)) {
					signatureView.setText(stripped);
					signatureView.setSelection(signatureView.length());
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override
			public void afterTextChanged(Editable s) {}
		});
		
		findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				saveEditSignature(v);
			}

		});

	}
	
	/**
	 * Reached only on a successful update: stores the returned info, sends the userinfoupdated
	 * broadcast, then closes the screen.
	 */
	private void applyUserInfo(UserInfo userInfo) {
		AppUtils.saveUserInfo(userInfo);
		sendBroadcast(new Intent("com.ralvavio.ulala.userinfoupdated"));
		finish();
	}
	
	private void updateCharCount() {
		if (signatureView != null){
			String signature = signatureView.getText().toString();
			int signatureNum = 0;
			if (!TextUtils.isEmpty(signature)) {
				signatureNum = signature.length();
			}
			countView.setText(String.format(getString(R.string.edit_num_indicator), signatureNum, 180));
			// Registered again on every recount; onEditorAction returns true, so every editor
			// action on the count view is consumed.
			countView.setOnEditorActionListener(this);
		}
		
	}

	/**
	 * This activity's own watcher recounts in all three TextWatcher callbacks, so the counter also
	 * follows the strip watcher's rewrites.
	 */
	@Override
	public void afterTextChanged(Editable arg0) {
		updateCharCount();
	}
	

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		updateCharCount();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_signature);
		initViews();
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		return true;
	}
	@Override
	protected void onStart() {
		super.onStart();
		trackPageStart(this, "签名编辑页面");
	}

	@Override
	protected void onStop() {
		super.onStop();
		trackPageEnd(this, "签名编辑页面");
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		updateCharCount();
	}

	public void saveEditSignature(View btnSave) {
		trackEvent("保存个人签名", "保存个人签名");
		DataService service = DataService.getInstance(this);
		String signature = signatureView.getText().toString();
		// TextUtils.isEmpty also covers null, so a cleared box is always sent as an empty string.
		if (TextUtils.isEmpty(signature)) {
			signature = "";
		}
		service.updateUserInfo("signature", signature, new ServiceCallback() {

			public void handleUpdate(UpdateUserInfo userinfo) {
				// Passes the reply to ServiceCallback's own onFinished before inspecting it.
				super.onFinished(userinfo);
				// A non-zero error code shows the server's message and leaves the screen open for
				// another try.
				if (userinfo.getErrCode() != 0) {
					ToastHelper.showToast(EditSignatureActivity.this,
							userinfo.getErrMsg());
					return;
				}
				applyUserInfo(userinfo.getUserInfo());

			}

			@Override
			public void onFinished(Object userinfo) {
				// Casts the service's generic result to UpdateUserInfo and handles it above.
				handleUpdate((UpdateUserInfo) userinfo);
			}

		});

	}

}
