/*
 * Lets a user report a room. start passes the RoomInfo in the intent; onCreate finishes at once if
 * it is missing, and otherwise binds the views and loads the report menu from DataService. Each
 * menu entry becomes a radio button whose id is the menu id and whose tag is the entry type.
 * Tapping submit checks that a button is selected and that type 9 has a reason, then sends the
 * report and closes the screen once the server answers.
 */
package com.ralvavio.ulala.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ralvavio.ulala.R;
import com.ralvavio.ulala.common.DataService;
import com.ralvavio.ulala.common.ReportItem;
import com.ralvavio.ulala.common.ReportMenu;
import com.ralvavio.ulala.common.ServiceCallback;
import com.ralvavio.ulala.model.BaseModel;
import com.ralvavio.ulala.model.RoomInfo;
import com.ralvavio.ulala.util.ToastHelper;

import java.util.List;

public class ReportActivity extends BaseActivity {
	private RoomInfo roomInfo;

	private RadioGroup radioGroup;

	private TextView submitButton;

	private EditText reasonInput;

	/**
	 * The callback's onFinished casts the result to ReportMenu; a non-zero error code adds no
	 * buttons and leaves the group empty.
	 */
	private void loadReportMenu() {

		DataService.getInstance(this).reportMenu(new ServiceCallback() {
			public void onMenuLoaded(ReportMenu menu) {
				super.onFinished(menu);
				if (menu.getErrCode() != 0) {


				} else {
					addMenuItems(menu.getMenu());
				}
			}

			@Override
			public void onFinished(Object result) {
				onMenuLoaded((ReportMenu) result);
			}
		});


	}

	/**
	 * id is the checked radio button's id, which addMenuItems set to the menu id. The toast shows
	 * the server's message, and the screen closes whatever the error code.
	 */
	private void submitReport(int id, String reason) {
		DataService.getInstance(this).reportVideo(roomInfo.getRid(), id,
				reason, new ServiceCallback() {
					public void onReportSubmitted(BaseModel response) {
						super.onFinished(response);
						ToastHelper.showToast(ReportActivity.this, response.getErrMsg());
						ReportActivity.this.finish();
					}

					@Override
					public void onFinished(Object result) {
						onReportSubmitted((BaseModel) result);
					}
				});
	}

	/**
	 * Does nothing for a null context or room; onCreate reads the room back under the same
	 * "roomInfo" key with getSerializableExtra.
	 */
	public static final void start(Context context, RoomInfo roomInfo) {
		if (context == null || roomInfo == null) {
			return;
		}
		Intent intent = new Intent(context, ReportActivity.class);
		intent.putExtra("roomInfo", roomInfo);
		context.startActivity(intent);
	}

	/**
	 * All buttons share one LayoutParams instance; the type tag set here is read back as an
	 * Integer in onClick.
	 */
	private void addMenuItems(List<ReportItem> items) {
		LinearLayout.LayoutParams tableRowLlp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		for (ReportItem item : items) {
			RadioButton rb = new RadioButton(this);
			rb.setLayoutParams(tableRowLlp);

			rb.setId(item.getMenuId());
			rb.setText(item.getName());
			rb.setTag(item.getType());

			radioGroup.addView(rb);
		}


	}

	private void bindViews() {
		radioGroup = (RadioGroup) findViewById(R.id.radio_group);
		submitButton = (TextView) findViewById(R.id.submit);
		reasonInput = (EditText) findViewById(R.id.et_reason);
		submitButton.setOnClickListener(this);
		// title
		TextView userName = (TextView) findViewById(R.id.report_object);
		// Needs roomInfo to be set, so onCreate calls this only after its null check.
		userName.setText(roomInfo.getNickName());

	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		int checkRadioId = radioGroup.getCheckedRadioButtonId();
		// With nothing selected, an info dialog is shown and nothing is sent.
		if (checkRadioId == View.NO_ID) {
			ToastHelper.showInfoDialog(this, "");
			return;
		}

		String reason = reasonInput.getText().toString();

		// The tag set in addMenuItems is unboxed to int; type 9 is the only type that requires
		// non-empty reason text.
		int reportType = (Integer) radioGroup.findViewById(checkRadioId).getTag();

		if (reportType == 9 && TextUtils.isEmpty(reason)) {
			ToastHelper.showToast(this, "detail");
			return;
		}
		submitReport(checkRadioId, reason);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_report);

		Intent intent = getIntent();

		roomInfo = (RoomInfo) intent.getSerializableExtra("roomInfo");

		if (roomInfo == null) {
			finish();
			return;
		}

		bindViews();

		loadReportMenu();
	}

}
