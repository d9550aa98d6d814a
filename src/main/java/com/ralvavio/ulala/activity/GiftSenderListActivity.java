/*
 * Shows a paged list of gift records for the current user. The "type" intent extra picks the kind
 * of record (0 titles the page as received, anything else as sent) and "giftId" filters them.
 * onCreate reads the extras, sets the title and calls bindViews, which attaches the adapter and
 * requests page 1. onScroll requests each later page once the last data row is visible. Both
 * loaders hand results to showRecords, which clears the records when page is 1 and appends
 * otherwise, then take page and pageCount from the response.
 */
package com.ralvavio.ulala.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvavio.ulala.R;
import com.ralvavio.ulala.UApp;
import com.ralvavio.ulala.common.DataService;
import com.ralvavio.ulala.common.GiftSendRecordList;
import com.ralvavio.ulala.common.ServiceCallback;
import com.ralvavio.ulala.database.UserInfo;
import com.ralvavio.ulala.model.GiftSendRecord;
import com.ralvavio.ulala.util.AppUtils;
import com.ralvavio.ulala.view.UserAvator;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import retrofit.RetrofitError;

public class GiftSenderListActivity extends BaseActivity implements AbsListView.OnScrollListener {
	private ListView listView;
	private GiftRecordAdapter adapter;
	/**
	 * page is the last page requested; onScroll increments it before requesting, and pageCount
	 * bounds it.
	 */
	private int page = 1, pageCount = 1;
	private List<GiftSendRecord> records = new ArrayList<GiftSendRecord>();
	/**
	 * onScroll fires continuously, so this flag stops duplicate requests while a page is loading.
	 */
	private boolean loadingMore = false;
	private int type;
	private int giftId;


	/**
	 * 加载下一页
	 */
	private void loadPage(final int pageNum){
		loadingMore = true;
		// A new footer is inflated for each request, so each callback removes exactly the view it
		// added.
		final View footerView = View.inflate(this, R.layout.layout_listview_footer,null);
		listView.addFooterView(footerView);
		// Queries with the current user's id from AppUtils, together with the type and giftId
		// extras.
		DataService.getInstance(UApp.getContext()).getGiftSendDetail(AppUtils.getUid(UApp.getContext()),pageNum,type,giftId,new ServiceCallback() {
			public void handleResult(GiftSendRecordList result) {
				super.onFinished(result);
				listView.removeFooterView(footerView);
				loadingMore = false;
				// A non-zero error code or a null list leaves records, page and pageCount
				// unchanged.
				if(result.getErrCode() == 0){
					if (result.getList() != null) {
						showRecords(result.getList());
						page = result.getPage();
						pageCount = result.getPageCount();
					}

				}

			}

			@Override
			public void onFinished(Object o) {
				handleResult((GiftSendRecordList) o);
			}

			@Override
			public void onError(RetrofitError error) {
				listView.removeFooterView(footerView);
				loadingMore = false;
			}
		});

	}

	/**
	 * 显示数据
	 */
	private void showRecords(List<GiftSendRecord> list){
		loadingMore = false;
		if(list !=null){
			// page still holds its value from before this response: 1 on the first load and the
			// incremented number on later loads, so only the first load clears.
			if(page == 1){
				records.clear();
			}
			records.addAll(list);
			adapter.notifyDataSetChanged();
		}

	}

	private void bindViews() {
		listView = (ListView) findViewById(R.id.listview);
		adapter = new GiftRecordAdapter();
		listView.setAdapter(adapter);
		listView.setOnScrollListener(this);
		loadFirstPage();
	}

	/**
	 * Shows no footer and does not set loadingMore; the result goes through showRecords like a
	 * later page.
	 */
	private void loadFirstPage(){
		DataService.getInstance(UApp.getContext()).getGiftSendDetail(AppUtils.getUid(UApp.getContext()),1,type,giftId,new ServiceCallback() {
			public void handleResult(GiftSendRecordList result) {
				super.onFinished(result);
				if (result.getErrCode() == 0) {
					if (result.getList() != null) {
						showRecords(result.getList());
						page = result.getPage();
						pageCount = result.getPageCount();
					}

				}
			}

			@Override
			public void onFinished(Object o) {
				handleResult((GiftSendRecordList) o);
			}
		});

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gift_sender);
		type = getIntent().getIntExtra("type",0);
		giftId = getIntent().getIntExtra("giftId",0);
		TextView textView = (TextView) findViewById(R.id.title);
		// Type 0 titles the list as received gifts; any other value titles it as sent.
		if (type == 0) {
			textView.setText(R.string.gift_tab_received);
		} else {
			textView.setText(R.string.sent);
		}
		bindViews();
	}

	@Override
	public void onDestroy() {
		try {
			if (listView != null) {
				listView.removeAllViews();
				listView = null;
			}
		} catch (Exception e) {

		}
		super.onDestroy();
	}

	static class GiftRecordViewHolder {
		UserAvator avator;
		TextView nicknameView;
		TextView numView;
		TextView timeView;
	}

	private class GiftRecordAdapter extends BaseAdapter {
		/**
		 * Formats creation dates as year-month-day, one instance per adapter.
		 */
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

		public GiftRecordAdapter() {}

		@Override
		public int getCount() {
			return records.size();
		}

		@Override
		public Object getItem(int position) {
			return records.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			if (convertView == null) {
				convertView = View.inflate(GiftSenderListActivity.this, R.layout.item_gift_sender, null);
				GiftRecordViewHolder holder = new GiftRecordViewHolder();
				holder.avator = (UserAvator) convertView.findViewById(R.id.avator);
				holder.timeView = (TextView) convertView.findViewById(R.id.cdt);
				holder.nicknameView = (TextView) convertView.findViewById(R.id.nickname);
				holder.numView = (TextView) convertView.findViewById(R.id.num);
				convertView.setTag(holder);
			}
			// Read back from the tag for both new and recycled rows.
			GiftRecordViewHolder holder = (GiftRecordViewHolder) convertView.getTag();

			if(position >=0 && position <= records.size()){
				final GiftSendRecord record = records.get(position);
				if(record == null) return null;
				// Built from just the record's level, role and head image, so the avatar view can
				// render the sender.
				UserInfo info = new UserInfo();
				info.setLevel(record.getLevel());
				info.setRole(record.getRole());
				info.setHeadImgUrl(record.getHeadImg());
				holder.avator.setUser(info);
				// Tapping the avatar opens the sender's profile using the record's uid.
				holder.avator.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent userInfoIntent = new Intent(GiftSenderListActivity.this, UserInfoActivity.class);
						userInfoIntent.putExtra("uid", record.getUid());
						startActivity(userInfoIntent);
					}
				});
				holder.nicknameView.setText(record.getNickName() == null ? "" : record.getNickName());
				holder.numView.setText(""+record.getTotal());
				// createdAt is treated as seconds and multiplied by 1000L into the milliseconds
				// that Date takes; e.g. 60 becomes 60000 ms.
				holder.timeView.setText(dateFormat.format(new Date(record.getCreatedAt() * 1000L)));
			} else {
				return null;
			}

			return convertView;
		}

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if(!loadingMore){
			// Triggers when the last visible position, less the header and footer counts, equals
			// totalItemCount - 1.
			if( listView.getLastVisiblePosition() - listView.getHeaderViewsCount() - listView.getFooterViewsCount() == (totalItemCount - 1)){
				if(page < pageCount){
					// Incremented before the request, so page names the page being loaded.
					page++;
					loadPage(page);
				}
			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

}
