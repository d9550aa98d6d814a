/*
 * Paged list of the users who follow a given user, taken from the "uid" extra or from the current
 * user's id when the extra is absent. The first page loads on create and again on each
 * pull-to-refresh, replacing the list. When scrolling stops on the last row and more pages remain,
 * a footer row is shown and the next page is appended. The loading flag keeps a second next-page
 * request from starting while one is in flight, and page and pageCount, both taken from the server
 * reply, decide whether more pages exist. Each row shows the user with a follow button, and
 * tapping a row opens that user's profile.
 */
package com.ralvavio.ulala.activity;

import android.content.Intent;
import android.os.Bundle;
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

public class FansActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, AbsListView.OnScrollListener, AdapterView.OnItemClickListener {

    private ListView listView;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Owner of the fan list being shown; every request in this screen uses it.
     */
    private long uid;

    private View footerView;
    private FansAdapter adapter;
    /**
     * Shared with the adapter. setFans swaps the reference, and loadNextPage appends to it.
     */
    private List<UserInfo> fans = new ArrayList<>();
    /**
     * True from the start of a next-page request until its callback runs.
     */
    private boolean loading = false;
    /**
     * The last page number loaded, as reported by the server.
     */
    private int page = 1;
    /**
     * Total page count reported by the server; a next page is requested only while page is below
     * it.
     */
    private int pageCount;

    private void setFans(List<UserInfo> newFans) {
        // A null list from the server is ignored, so the rows already shown are kept.
        if (newFans != null) {
            this.fans = newFans;
            adapter.notifyDataSetChanged();
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_follow_list);
        bindViews();
        // uid is read before loadFirstPage because the request needs it. bindViews runs first so
        // the adapter exists when the reply arrives.
        uid = getIntent().getLongExtra("uid", AppUtils.getUid(this));
        loadFirstPage();
    }


    private void bindViews() {
        listView = (ListView) findViewById(R.id.lv_follow);
        listView.setOnScrollListener(this);
        adapter = new FansAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe);
        // The spinner shows from the start and is turned off only by a successful first-page
        // reply.
        refreshLayout.setRefreshing(true);
        refreshLayout.setOnRefreshListener(this);
        // Inflated once, then added and removed around each next-page request.
        footerView = View.inflate(this, R.layout.layout_listview_footer, null);
    }

    private void loadFirstPage() {
        DataService.getInstance(this).getFansList(uid, 1, new ServiceCallback<FollowList>() {
            @Override
            public void onFinished(FollowList followList) {
                super.onFinished(followList);
                // On a non-zero error code, the server message is toasted and the current rows and
                // page numbers stay unchanged.
                if (followList.getErrCode() != 0) {
                    ToastHelper.showToast(FansActivity.this, followList.getErrMsg());
                } else {
                    refreshLayout.setRefreshing(false);
                    setFans(followList.getList());
                    // Paging is reset to the server's values, so a refresh after scrolling starts
                    // again from the first page.
                    page = followList.getPage();
                    pageCount = followList.getPageCount();
                }

            }
        });
    }

    @Override
    public void onDestroy() {
        // Any exception while clearing the list view is absorbed, so super.onDestroy still runs.
        try {
            if (listView != null) {
                listView.removeAllViews();
                listView = null;
            }
        } catch (Exception e) {
        }
        super.onDestroy();
    }

    private void loadNextPage() {
        loading = true;
        // page is incremented before the request and then overwritten with the server's page on
        // success; on an error code or a failed request it goes back and the footer is removed.
        DataService.getInstance(this).getFansList(uid, ++page, new ServiceCallback<FollowList>() {
            @Override
            public void onFinished(FollowList followList) {
                super.onFinished(followList);
                loading = false;
                // The footer is removed on every reply, whether it succeeded or carried an error
                // code, before the list changes.
                listView.removeFooterView(footerView);
                if (followList.getErrCode() != 0) {
                    page--;
                    ToastHelper.showToast(FansActivity.this, followList.getErrMsg());
                } else {
                    page = followList.getPage();
                    pageCount = followList.getPageCount();
                    // New rows are appended after the ones already shown.
                    fans.addAll(followList.getList());
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onError(RetrofitError error) {
                loading = false;
                listView.removeFooterView(footerView);
                page--;
            }
        });
    }

    @Override
    public void onRefresh() {
        loadFirstPage();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Scroll events are ignored while a next page is loading, so the footer is not added a
        // second time.
        if (loading) {
            return;
        }
        int lastItemIndex = view.getLastVisiblePosition();
        int totalItemCount = view.getCount();
        // Example: with 20 rows the last index is 19. If scrolling stops with row 19 visible and
        // page 1 is below pageCount 3, the footer is added and page 2 is requested.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && lastItemIndex == totalItemCount - 1 && page < pageCount) {
            listView.addFooterView(footerView);
            loadNextPage();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        trackEvent("查看粉丝信息","查看粉丝信息");
        // getItemId is always 0, so the row is looked up by position. getItem returns null for
        // positions past the data.
        UserInfo user = (UserInfo) adapter.getItem(position);
        Intent intent = new Intent(FansActivity.this, UserInfoActivity.class);
        intent.putExtra("uid",user.getUserId());
        startActivity(intent);
    }

    static class ViewHolder {
        UserAvator avator;
        ImageView tagIcon;
        ImageView followIcon;
        TextView nameText;
        ImageView genderIcon;
        TextView signatureText;
    }
    /**
     * Reads the activity's fans field directly, so a list swapped in by setFans is used from the
     * next notifyDataSetChanged on.
     */
    class FansAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // A null list counts as empty.
            return fans == null ? 0 : fans.size();
        }

        @Override
        public Object getItem(int position) {
            return position >= getCount() ? null : fans.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Rows are recycled: a new row is inflated, and its child views cached in a ViewHolder
            // tag, only when convertView is null.
            if (convertView == null) {
                convertView = View.inflate(FansActivity.this, R.layout.item_search, null);
                holder = new ViewHolder();
                holder.avator = (UserAvator) convertView.findViewById(R.id.avator);
                holder.followIcon = (ImageView) convertView.findViewById(R.id.iv_follow);
                holder.nameText = (TextView) convertView.findViewById(R.id.tv_name);
                holder.genderIcon = (ImageView) convertView.findViewById(R.id.iv_gender);
                holder.tagIcon = (ImageView) convertView.findViewById(R.id.iv_tag);
                holder.signatureText = (TextView) convertView.findViewById(R.id.tv_signature);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final UserInfo user = fans.get(position);
            holder.avator.setUser(user);
            holder.nameText.setText(user.getNickName() == null ? "" : user.getNickName());
            // Sex 1 shows the male icon; any other value shows the female icon.
            holder.genderIcon.setImageResource(user.getSex() == 1 ? R.drawable.global_male : R.drawable.global_female);
            // A null or empty signature falls back to the default signature string.
            holder.signatureText.setText(TextUtils.isEmpty(user.getSignature()) ? getString(R.string.default_signature) : user.getSignature());
            try {
                // A failed level icon lookup is ignored, so the rest of the row still binds.
                holder.tagIcon.setImageResource(AppUtils.getLevelDrawableId(FansActivity.this, user.getLevel()));
            } catch (Exception e) {

            }
            // Follow listeners are set only on the not-followed branch; the followed branch
            // clears any listener left on a recycled row.
            if (user.isFollower()) {
                holder.followIcon.setImageResource(R.drawable.ic_followed);
                holder.followIcon.setOnClickListener(null);
            } else {
                holder.followIcon.setImageResource(R.drawable.ic_add_friend);
                holder.followIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // When the follow request finishes, the user is marked as followed and the
                        // list redraws with the followed icon. A user-info-updated broadcast is
                        // then sent.
                        DataService.getInstance(UApp.getInstance()).follow(user.getUserId(), new ServiceCallback<ResponseError>() {
                            @Override
                            public void onFinished(ResponseError responseError) {
                                super.onFinished(responseError);
                                user.setFollower(true);
                                adapter.notifyDataSetChanged();
                                //粉丝列表 userinfo 通知更新
                                sendBroadcast(new Intent("com.ralvavio.ulala.userinfoupdated"));
                            }
                        });
                    }
                });
            }

            return convertView;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Page tracking starts here and ends in onStop.
        trackPageStart(this,"粉丝页面");
    }
    @Override
    protected void onStop() {
        super.onStop();
        trackPageEnd(this,"粉丝页面");
    }
}
