/*
 * Searches users by keyword and lists them with avatar, name, gender, signature and a follow icon.
 * The three TextWatcher callbacks set hasQuery from whether the text is empty and switch the
 * button between cancel and search. doSearch reads that flag: it finishes the activity when there
 * is no query and otherwise asks DataService, whose result replaces the users list that
 * UserAdapter reads. The button, the keyboard action and pull-to-refresh all run doSearch, and
 * tapping a row opens UserInfoActivity for that user's id.
 */
package com.ralvavio.ulala.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.ralvavio.ulala.R;
import com.ralvavio.ulala.common.DataService;
import com.ralvavio.ulala.common.ResponseError;
import com.ralvavio.ulala.common.ServiceCallback;
import com.ralvavio.ulala.common.UserList;
import com.ralvavio.ulala.database.UserInfo;
import com.ralvavio.ulala.util.ToastHelper;
import com.ralvavio.ulala.view.UserAvator;
import com.tendcloud.tenddata.TCAgent;

import java.util.ArrayList;
import java.util.List;

public class SearchActivity extends AppCompatActivity implements
		SwipeRefreshLayout.OnRefreshListener, TextWatcher,
		OnClickListener, OnItemClickListener, OnEditorActionListener {

	private EditText searchInput;

	private TextView searchButton;

	private ListView resultList;

	/**
	 * UserAdapter reads this field directly, so replacing the reference and notifying the adapter
	 * is enough to redraw the list.
	 */
	private List<UserInfo> users = new ArrayList<UserInfo>();

	private UserAdapter userAdapter;
	private SwipeRefreshLayout swipeRefresh;

	/**
	 * True when the input text is non-empty; every TextWatcher callback sets it.
	 */
	private boolean hasQuery;

	/**
	 * A null list is ignored, and the refresh spinner keeps running.
	 */
	private void showUsers(List<UserInfo> list) {
		if (list != null) {
			users = list;
			swipeRefresh.setRefreshing(false);
			userAdapter.notifyDataSetChanged();
		}
	}

	private void bindViews() {
		searchButton = (TextView) findViewById(R.id.btn_search);
		searchInput = (EditText) findViewById(R.id.edit_search);
		resultList = (ListView) findViewById(R.id.search_list);

		userAdapter = new UserAdapter();
		resultList.setAdapter(userAdapter);

		swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipe);
		swipeRefresh.setOnRefreshListener(this);

		searchInput.addTextChangedListener(this);
		searchButton.setOnClickListener(this);
		resultList.setOnItemClickListener(this);
		searchInput.setOnEditorActionListener(this);
	}

	private void doSearch() {
		String keyword = searchInput.getText().toString();

		swipeRefresh.setRefreshing(true);

		// With no query the button reads cancel, so this path closes the screen instead of
		// searching.
		if (!hasQuery) {
			finish();
			return;
		}

		// On a non-zero error code the server message is toasted and the list stays as it was.
		DataService.getInstance(SearchActivity.this).searchUser(keyword, new ServiceCallback() {
			public void onUsersSearched(UserList response) {
				super.onFinished(response);
				if (response.getErrCode() != 0) {
					ToastHelper.showToast(SearchActivity.this, response.getErrMsg());
				} else {
					showUsers(response.getUserInfo());
				}

			}

			@Override
			public void onFinished(Object result) {
				onUsersSearched((UserList) result);
			}
		});
	}

	@Override
	public void onRefresh() {
		doSearch();
	}

	@Override
	public void afterTextChanged(Editable s) {
		String key = s.toString();
		if (TextUtils.isEmpty(key)) {
			hasQuery = false;
			searchButton.setText(R.string.global_cancel);
		} else {
			hasQuery = true;
			searchButton.setText(R.string.search);
		}

	}

	/**
	 * Exceptions from the analytics call are swallowed, so tracking failures do not reach the
	 * caller; the two methods below do the same.
	 */
	public void trackPageStart(Context context,String pageName){
		try{
			TCAgent.onPageStart(context, pageName);
		}catch(Exception e){

		}
	}
	public void trackEvent(String eventId, String label){
		try{
			TCAgent.onEvent(this, eventId, label);
		}catch(Exception e){
		}
	}

	public void trackPageEnd(Context context,String pageName){
		try{
			TCAgent.onPageEnd(context, pageName);
		}catch(Exception e){
		}
	}
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
								  int after) {
		// This callback sees the old text, so onTextChanged and afterTextChanged overwrite its
		// flag and label with the new text's state. For example, deleting the last character sets
		// true here and then false in the later callbacks.
		String key = s.toString();
		if (TextUtils.isEmpty(key)) {
			hasQuery = false;
			searchButton.setText(R.string.global_cancel);
		} else {
			hasQuery = true;
			searchButton.setText(R.string.search);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_search:
				trackEvent("搜索", "搜索");
				doSearch();
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_search);

		bindViews();

	}

	@Override
	public void onDestroy() {
		// Any exception while clearing the list is swallowed, so super.onDestroy still runs.
		try {
			if (resultList != null) {
				resultList.removeAllViews();
				resultList = null;
			}
		} catch (Exception e) {
		}

		super.onDestroy();
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Every editor action runs the search and is reported as consumed.
		doSearch();
		return true;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
							long id) {
		trackEvent("查看用户信息", "查看用户信息");
		final UserInfo user = (UserInfo) parent.getAdapter()
				.getItem(position);

		Intent intent = new Intent(SearchActivity.this, UserInfoActivity.class);
		// The uid extra carries the tapped user's id to UserInfoActivity.
		intent.putExtra("uid", user.getUserId());

		startActivity(intent);
	}

	@Override
	protected void onStart() {
		super.onStart();
		trackPageStart(this,"搜索页面");
	}

	@Override
	protected void onStop() {
		super.onStop();
		trackPageEnd(this,"搜索页面");
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		String key = s.toString();
		if (TextUtils.isEmpty(key)) {
			hasQuery = false;
			searchButton.setText(R.string.global_cancel);
		} else {
			hasQuery = true;
			searchButton.setText(R.string.search);
		}
	}

	static class ViewHolder {
		UserAvator avator;
		ImageView followIcon;
		TextView nameText;
		ImageView genderIcon;
		TextView signatureText;
	}

	class UserAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			if (users == null) {
				return 0;
			}

			return users.size();
		}

		@Override
		public Object getItem(int position) {
			// Positions past the end give null rather than an exception.
			if (position >= getCount()) {
				return null;
			}
			return users.get(position);
		}

		@Override
		public long getItemId(int position) {

			// Every row reports id 0.
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// New rows are inflated once and their views cached in a ViewHolder tag, which
			// recycled rows reuse.
			if (convertView == null) {
				convertView = View.inflate(SearchActivity.this, R.layout.item_search, null);
				holder = new ViewHolder();
				holder.avator = (UserAvator) convertView.findViewById(R.id.avator);

				holder.followIcon = (ImageView) convertView.findViewById(R.id.iv_follow);
				holder.nameText = (TextView) convertView.findViewById(R.id.tv_name);
				holder.genderIcon = (ImageView) convertView.findViewById(R.id.iv_gender);

				holder.signatureText = (TextView) convertView.findViewById(R.id.tv_signature);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// A position past the end returns the recycled row without rebinding it.
			if (position >= getCount()) {
				return convertView;
			}
			// A null name shows empty text and an empty signature shows the default signature
			// string. sex 1 shows the male icon, and any other value shows the female one.
			final UserInfo user = users.get(position);

			// bind data
			holder.avator.setUser(user);

			// name
			holder.nameText.setText(user.getNickName() == null ? "" : user.getNickName());

			// gender
			holder.genderIcon.setImageResource(user.getSex() == 1 ? R.drawable.global_male : R.drawable.global_female);

			// signature
			holder.signatureText.setText(TextUtils.isEmpty(user.getSignature()) ? getString(R.string.default_signature) : user.getSignature());

			// The icon follows isFollower, which the follow callbacks set to true on success.
			if (user.isFollower()) {
				holder.followIcon.setImageResource(R.drawable.ic_followed);
			} else {
				holder.followIcon.setImageResource(R.drawable.ic_add_friend);
			}

			holder.followIcon.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// On success this marks every entry in users with the same user id as
					// followed.
					DataService.getInstance(SearchActivity.this).follow(user.getUserId(), new ServiceCallback() {
						public void onFollowResult(ResponseError error) {
							super.onFinished(error);
							if (error.getErrCode() != 0) {
								ToastHelper.showToast(SearchActivity.this, error.getErrMsg());
							} else {
								for (UserInfo u : users) {
									if (u.getUserId() == user.getUserId()) {
										u.setFollower(true);
										notifyDataSetChanged();
									}
								}
							}
						}

						@Override
						public void onFinished(Object result) {
							onFollowResult((ResponseError) result);
						}
					});
				}
			});

			holder.followIcon.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					trackEvent("关注", "关注");
					// The user is read from the current users list at tap time, using the position
					// captured when the row was bound.
					final UserInfo tappedUser = users.get(position);
					DataService.getInstance(SearchActivity.this).follow(tappedUser.getUserId(), new ServiceCallback() {
						public void onFollowResult(ResponseError response) {
							// Marks the tapped user as followed only when the response reports success.
							if (response.getErrCode() != 0) {
								ToastHelper.showToast(SearchActivity.this, response.getErrMsg());
							} else {
								tappedUser.setFollower(true);
								notifyDataSetChanged();
							}
						}

						@Override
						public void onFinished(Object result) {
							onFollowResult((ResponseError) result);
						}
					});

				}
			});

			return convertView;
		}
	}
}
