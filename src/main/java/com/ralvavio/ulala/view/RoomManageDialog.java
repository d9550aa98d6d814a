/*
 * Offers room management actions (edit, set admin, ban and mute), each made visible only when its
 * bit in manageFlags is set. Tapping set admin, mute or ban sends a request through the
 * DataService singleton. Its callback casts the result to BaseModel, then shows a success toast
 * and closes the dialog when the error code is 0, or toasts the server message otherwise. Mute and
 * ban read the room's rid from the hosting RoomBaseActivity and do nothing without one.
 */
package com.ralvavio.ulala.view;

import android.app.Activity;
import android.view.View;

import com.ralvavio.ulala.R;
import com.ralvavio.ulala.RoomBaseActivity;
import com.ralvavio.ulala.UApp;
import com.ralvavio.ulala.common.DataService;
import com.ralvavio.ulala.common.ServiceCallback;
import com.ralvavio.ulala.model.BaseModel;
import com.ralvavio.ulala.model.RoomInfo;
import com.ralvavio.ulala.util.ToastHelper;

public class RoomManageDialog extends ActivityDialog implements View.OnClickListener
{
	private long roomId;
	private Activity activity;
	/**
	 * Bitmask: 1 edit, 2 set admin, 4 ban, 8 mute; for example 5 shows edit and ban.
	 */
	private int manageFlags = 0;

	public RoomManageDialog(Activity activity, long roomId, int manageFlags)
	{
		super(activity);
		this.activity = activity;
		this.roomId = roomId;
		this.manageFlags = manageFlags;
		initViews();
	}

	private void initViews()
	{
		// findViewById here needs the layout from initContentView to be in place already.
		View cancelView = findViewById(R.id.cancel);
		View editView = findViewById(R.id.edit);
		View setAdminView = findViewById(R.id.set_admin);
		View banView = findViewById(R.id.ban);
		View muteView = findViewById(R.id.mute);

		// Bits only turn views visible; a cleared bit leaves the view as the layout defines it.
		if ((manageFlags & 1) != 0)
		{
			editView.setVisibility(View.VISIBLE);
		}
		if ((manageFlags & 2) != 0)
		{
			setAdminView.setVisibility(View.VISIBLE);
		}
		if ((manageFlags & 4) != 0)
		{
			banView.setVisibility(View.VISIBLE);
		}
		if ((manageFlags & 8) != 0)
		{
			muteView.setVisibility(View.VISIBLE);
		}

		// Listeners are attached to every button whatever the flags.
		cancelView.setOnClickListener(this);
		muteView.setOnClickListener(this);
		banView.setOnClickListener(this);
		editView.setOnClickListener(this);
		setAdminView.setOnClickListener(this);
	}

	private void setAdmin()
	{
		DataService.getInstance(UApp.getInstance()).setRoomAdmin(roomId, new ServiceCallback()
		{
			public void handleResult(BaseModel result)
			{
				// Calls ServiceCallback's own onFinished before handling the result; calling
				// this.onFinished instead would recurse back into handleResult.
				super.onFinished(result);
				if (result.getErrCode() == 0)
				{
					ToastHelper.showToastRes(activity, R.string.execution_success);
					dismiss();
				}
				else
				{
					ToastHelper.showToast(activity, result.getErrMsg());
				}
			}

			@Override
			public void onFinished(Object result)
			{
				handleResult((BaseModel) result);
			}
		});
	}

	private void muteUser()
	{
		// Needs a RoomBaseActivity host for its RoomInfo; otherwise the tap does nothing.
		if (!(activity instanceof RoomBaseActivity))
		{
			return;
		}
		RoomInfo roomInfo = ((RoomBaseActivity) activity).getRoomInfo();
		if (roomInfo == null)
		{
			return;
		}

		// Mute sends both the room id and the room's rid, while ban sends only the rid.
		DataService.getInstance(UApp.getInstance()).roomManageMute(roomId, roomInfo.getRid(), new ServiceCallback()
		{
			public void handleResult(BaseModel result)
			{
				super.onFinished(result);
				if (result.getErrCode() == 0)
				{
					ToastHelper.showToastRes(activity, R.string.execution_success);
					dismiss();
				}
				else
				{
					ToastHelper.showToast(activity, result.getErrMsg());
				}
			}

			@Override
			public void onFinished(Object result)
			{
				handleResult((BaseModel) result);
			}
		});
	}

	private void banUser()
	{
		if (!(activity instanceof RoomBaseActivity))
		{
			return;
		}
		RoomInfo roomInfo = ((RoomBaseActivity) activity).getRoomInfo();
		if (roomInfo == null)
		{
			return;
		}
		DataService.getInstance(UApp.getInstance()).roomManageBan(roomInfo.getRid(), new ServiceCallback()
		{
			public void handleResult(BaseModel result)
			{
				super.onFinished(result);
				if (result.getErrCode() == 0)
				{
					ToastHelper.showToastRes(activity, R.string.execution_success);
					dismiss();
				}
				else
				{
					ToastHelper.showToast(activity, result.getErrMsg());
				}
			}

			@Override
			public void onFinished(Object result)
			{
				handleResult((BaseModel) result);
			}
		});
	}

	@Override
	public void initContentView()
	{
		setContentView(R.layout.layout_room_manage);
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.cancel:
				this.dismiss();
				break;
			case R.id.edit:
				// Opens the admin edit dialog on the same activity and closes this one.
				new RoomAdminDialog(activity).show();
				this.dismiss();
				break;
			case R.id.set_admin:
				setAdmin();
				break;

			case R.id.mute:
				muteUser();
				break;

			case R.id.ban:
				banUser();
				break;
		}
	}

}
