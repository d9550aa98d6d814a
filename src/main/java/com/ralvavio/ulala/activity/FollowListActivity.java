/*
 * Shows a paged list of the users a given user follows, with pull-to-refresh, load-more on scroll
 * and a follow button on each row. onCreate binds the views, loads page one and registers a
 * broadcast receiver that reloads page one whenever the user-info-updated action arrives.
 * userList, currentPage, pageCount and loadingMore are shared by the first-page loader, the
 * next-page loader and the scroll listener. A first-page result replaces the list, and each later
 * page is appended to it. The receiver registered in onCreate is unregistered in onDestroy.
 */
package com.ralvavio.ulala.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvavio.ulala.R;
import com.ralvavio.ulala.UApp;
import com.ralvavio.ulala.common.DataService;
import com.ralvavio.ulala.common.FollowList;
import com.ralvavio.ulala.common.ResponseError;
import com.ralvavio.ulala.common.ServiceCallback;
import com.ralvavio.ulala.database.UserInfo;
import com.ralvavio.ulala.util.AppUtils;
import com.ralvavio.ulala.util.ToastHelper;
import com.ralvavio.ulala.view.UserAvator;

import java.util.ArrayList;
import java.util.List;

import retrofit.RetrofitError;

/**
 * Serves as its own refresh, scroll and item-click listener: scrolling drives paging and a row
 * click opens that user's profile.
 */
public class FollowListActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, AbsListView.OnScrollListener, AdapterView.OnItemClickListener {
	private ListView listView;
	private FollowAdapter adapter;
	private SwipeRefreshLayout swipeRefreshLayout;
	/**
	 * The adapter reads this list directly, so every change must be followed by
	 * notifyDataSetChanged.
	 */
	private List<UserInfo> userList = new ArrayList<>();
	/**
	 * The user whose follow list is shown, from the "uid" extra, defaulting to the current user's
	 * id from AppUtils.
	 */
	private long userId;
	private BroadcastReceiver userInfoReceiver;
	/**
	 * currentPage is the last page requested or loaded and pageCount is the total the server
	 * reported; more pages are fetched only while currentPage < pageCount.
	 */
	private int currentPage = 1, pageCount = 1;
	/**
	 * Set in loadNextPage and cleared on both its success and error paths, so only one next-page
	 * request is in flight at a time.
	 */
	private boolean loadingMore = false;
	/**
	 * Inflated once, then added to the list before each next-page request and removed when it
	 * ends.
	 */
	private View footerView;
	/**
	 * A null list leaves the current rows in place.
	 */
	private void updateUserList(List<UserInfo> list){
		if(list!= null) {
			userList = list;
			adapter.notifyDataSetChanged();
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_follow_list);
		bindViews();
		userId = getIntent().getLongExtra("uid", AppUtils.getUid(this));
		// Page one is requested before the receiver exists; a later broadcast simply requests page
		// one again.
		loadFirstPage();
		IntentFilter filter = new IntentFilter("com.ralvavio.ulala.userinfoupdated");
		userInfoReceiver = new FollowUpdateReceiver();
		registerReceiver(userInfoReceiver, filter);
	}

	private void bindViews() {
		TextView textView = (TextView) findViewById(R.id.title);
		textView.setText(R.string.global_follow);
		listView = (ListView) findViewById(R.id.lv_follow);
		listView.setOnScrollListener(this);
		adapter = new FollowAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		listView.setOnScrollListener(this);
		swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe);
		swipeRefreshLayout.setOnRefreshListener(this);
		footerView = View.inflate(this,R.layout.layout_listview_footer,null);
	}
	/**
	 * Requests page 1 and, on success, replaces the list and resets currentPage and pageCount from
	 * the response, so paging starts over. On a non-zero error code only a toast with the server
	 * message is shown.
	 */
	private void loadFirstPage() {
		swipeRefreshLayout.setRefreshing(true);
		DataService.getInstance(this).getFollowedUser(userId, 1,new ServiceCallback() {
			public void handleResult(FollowList result) {
				// The typed handler first passes the result to the base callback's onFinished; the
				// onFinished override below casts the untyped result and routes it here.
				super.onFinished(result);
				if (result.getErrCode() != 0) {
					ToastHelper.showToast(FollowListActivity.this,
							result.getErrMsg());
				} else {
					swipeRefreshLayout.setRefreshing(false);
					updateUserList(result.getList());
					currentPage = result.getPage();
					pageCount = result.getPageCount();

				}
			}

			@Override
			public void onFinished(Object o) {
				handleResult((FollowList) o);
			}
		});

	}

	/**
	 * 下拉刷新回调
	 */
	@Override
	public void onRefresh() {
		// A pull refresh drops any later pages already loaded.
		loadFirstPage();
	}

	/**
	 * 加载更多数据
	 */
	private void loadNextPage() {
		loadingMore = true;
		// Pre-increment so the request asks for the next page; e.g. at page 2 of 5 this requests
		// page 3.
		DataService.getInstance(this).getFollowedUser(userId, ++currentPage,
				new ServiceCallback() {
					public void handleResult(FollowList result) {
						super.onFinished(result);
						if (result.getErrCode() == 0) {
							// currentPage already holds the requested page number here.
							FollowListActivity.this.trackEvent("currentPage",""+currentPage);
							currentPage = result.getPage();
							pageCount = result.getPageCount();
							userList.addAll(result.getList());
							adapter.notifyDataSetChanged();
						} else {
							// Undo the pre-increment so the same page is requested on the next
							// scroll to the bottom.
							currentPage--;
						}
						// Footer removal and the flag reset run for either error code, so paging
						// can be tried again.
						listView.removeFooterView(footerView);
						loadingMore = false;
					}

					@Override
					public void onFinished(Object o) {
						handleResult((FollowList) o);
					}

					@Override
					public void onError(RetrofitError error) {
						// A network failure rolls back the page counter in the same way as a
						// server error code.
						currentPage--;
						listView.removeFooterView(footerView);
						loadingMore = false;
					}
				});

	}

	@Override
	public void onDestroy() {
		// Wrapped so that a failure while unregistering or clearing views still lets
		// super.onDestroy run.
		try {
			if (userInfoReceiver != null){
				unregisterReceiver(userInfoReceiver);
			}
			if (listView != null) {
				listView.removeAllViews();
				listView = null;
			}
		} catch (Exception e) {

		}
		super.onDestroy();
	}

	static class FollowViewHolder {
		UserAvator avator;
		ImageView followIcon;
		TextView nameView;
		ImageView genderIcon;
		ImageView tagIcon;
		TextView signatureView;
	}

	class FollowAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return userList == null ? 0 : userList.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns null past the last data row, for example when the load-more footer is
			// clicked; onItemClick then does nothing.
			return position >= getCount() ? null : userList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows reuse the holder stored in their tag; new rows are inflated and their
			// child views cached.
			FollowViewHolder holder = null;
			if (convertView == null) {
				convertView = View.inflate(FollowListActivity.this,
						R.layout.item_search, null);
				holder = new FollowViewHolder();
				holder.avator = (UserAvator) convertView.findViewById(R.id.avator);
				holder.followIcon = (ImageView) convertView
						.findViewById(R.id.iv_follow);
				holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
				holder.genderIcon = (ImageView) convertView
						.findViewById(R.id.iv_gender);
				holder.tagIcon = (ImageView) convertView.findViewById(R.id.iv_tag);
				holder.signatureView = (TextView) convertView
						.findViewById(R.id.tv_signature);
				convertView.setTag(holder);
			} else {
				holder = (FollowViewHolder) convertView.getTag();
			}

			if (position < getCount()) {
				final UserInfo user = userList.get(position);
				holder.avator.setUser(user);
				holder.nameView
						.setText(user.getNickName() == null ? "" : user.getNickName());
				// Errors resolving the level drawable are swallowed so that the rest of the row
				// still binds.
				try {
					holder.tagIcon
							.setImageResource(AppUtils.getLevelDrawableId(
									FollowListActivity.this, user.getLevel()));
				} catch (Exception e) {
				}

				// Any sex value other than 1 shows the female icon.
				int sex = user.getSex();
				holder.genderIcon
						.setImageResource(sex == 1 ? R.drawable.global_male
								: R.drawable.global_female);
				holder.signatureView.setText(TextUtils.isEmpty(user.getSignature()) ? getString(R.string.default_signature) : user.getSignature());
				// Followed users get a static icon. The others get a button that calls the follow
				// service and, on success, marks the user as followed and refreshes the list,
				// which swaps the row to the followed icon.
				if (user.isFollower()) {
					holder.followIcon.setImageResource(R.drawable.ic_followed);
					// a recycled row may still carry the follow action of another user
					holder.followIcon.setOnClickListener(null);
				} else {
					holder.followIcon.setImageResource(R.drawable.ic_add_friend);
					holder.followIcon.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							final DataService dataService = DataService
									.getInstance(UApp.getContext());
							dataService.follow(user.getUserId(),
									new ServiceCallback() {
										public void handleResult(ResponseError result) {
											super.onFinished(result);
											if (result.getErrCode() != 0) {
												ToastHelper.showToast(
														FollowListActivity.this,
														result.getErrMsg());
											} else {

												user.setFollower(true);
												adapter.notifyDataSetChanged();
											}
										}

										@Override
										public void onFinished(Object o) {
											handleResult((ResponseError) o);
										}
									});
						}

					});
				}
			}

			return convertView;
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		trackEvent("获取关注者信息","获取关注者信息");
		UserInfo info = (UserInfo) adapter.getItem(position);
		if (info != null) {
			Intent intent = new Intent(this, UserInfoActivity.class);
			intent.putExtra("uid", info.getUserId());
			ActivityCompat.startActivity(this, intent, null);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

	}

	/**
	 * 滑动到底部时加载更多
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (!loadingMore) {
			int lastVisiblePosition = view.getLastVisiblePosition();
			// Index of the last row, including the footer while it is attached.
			int count = view.getCount() - 1;
			// 当滑动到最后一个Item时
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && lastVisiblePosition == count && currentPage < pageCount) {
				listView.addFooterView(footerView);
				loadNextPage();
			}
		}
	}

	class FollowUpdateReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Any user-info update reloads the list from page 1.
			loadFirstPage();
		}

	}
	//页面统计
	@Override
	protected void onStart() {
		super.onStart();
		// Page tracking starts here and ends in onStop under the same page name.
		trackPageStart(this, "关注页面");
	}
	@Override
	protected void onStop() {
		super.onStop();
		trackPageEnd(this, "关注页面");
	}
}
