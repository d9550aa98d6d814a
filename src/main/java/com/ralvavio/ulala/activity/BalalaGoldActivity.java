/*
 * Shows a paged gold ranking for one user, daily or total, along with that user's gold total.
 * onCreate reads the uid, binds the list and tabs, and requests page 1. Each tab click resets page
 * to 1, empties the list and requests again. Every successful result goes through onRankLoaded,
 * which takes page and pageCount from the response, replaces the list on page 1 and appends
 * otherwise. The scroll listener and loadNextPage share the page and loadingMore fields, so a
 * next-page request is not started while another is pending, and a failed one is rolled back.
 */
package com.ralvavio.ulala.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvavio.ulala.R;
import com.ralvavio.ulala.common.DataService;
import com.ralvavio.ulala.common.GiftRank;
import com.ralvavio.ulala.common.OtherUser;
import com.ralvavio.ulala.common.ServiceCallback;
import com.ralvavio.ulala.model.Rank;
import com.ralvavio.ulala.util.AppUtils;
import com.ralvavio.ulala.util.ToastHelper;
import com.ralvavio.ulala.view.DividerItemDecoration;
import com.ralvavio.ulala.view.LoadingDialog;
import com.ralvavio.ulala.view.UserAvator;

import java.util.ArrayList;
import java.util.List;

import retrofit.RetrofitError;

public class BalalaGoldActivity extends BaseActivity implements View.OnClickListener {
    private RecyclerView rankList;
    private TextView dailyTab;
    private TextView totalTab;
    private TextView goldText;
    private RankAdapter adapter;
    /**
     * User whose ranking and gold total are shown; set once in onCreate and reused for every
     * request.
     */
    private long uid;
    // 0: daily ranking, 1: total ranking
    private long rankType = 0;
    /**
     * Last page received, or the page being requested while loadingMore is set; pageCount is the
     * total reported by the server. Both start at 1, so scrolling tries no next page before the
     * first response.
     */
    private int page = 1;
    private int pageCount = 1;

    /**
     * Backing list for RankAdapter; the entry at index 0 is drawn with the top-entry layout.
     */
    private List<Rank> ranks = new ArrayList<>();
    /**
     * Set while a next-page request is pending so that further scroll events don't start a second
     * one.
     */
    private boolean loadingMore = false;
    private LoadingDialog rankLoadingDialog;
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        // Refreshed from the layout manager on every scroll, then read when the scroll state
        // changes.
        int lastVisibleItem = 0;

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            // No request while one is pending or once the last page is loaded. Example: on page 2
            // of pageCount 3 with the last row visible, loadNextPage requests page 3; once that
            // response arrives, page equals pageCount and this returns early.
            if (loadingMore || page == pageCount) {
                return;
            }

            // Only the final row being visible leads to a load.
            if (lastVisibleItem != recyclerView.getAdapter().getItemCount() - 1) {
                return;
            }

            // Fetches the next rank page.
            loadNextPage();
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            lastVisibleItem = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition();
        }
    };

    private void bindViews() {
        goldText = (TextView) findViewById(R.id.tv_gold_num);
        rankList = (RecyclerView) findViewById(R.id.listview);
        dailyTab = (TextView) findViewById(R.id.rank_daily);
        totalTab = (TextView) findViewById(R.id.rank_total);
        adapter = new RankAdapter();
        rankList.setAdapter(adapter);
        rankList.addOnScrollListener(scrollListener);
        rankList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        rankList.addItemDecoration(new DividerItemDecoration(0, (int) getResources().getDimension(R.dimen.divider_size), 0, 0));
        dailyTab.setOnClickListener(this);
        totalTab.setOnClickListener(this);
        findViewById(R.id.iv_back).setOnClickListener(this);
    }

    private void loadRank(long rankType, int page) {

        // Requests one rank page; a non-zero errCode shows the server message and leaves the list
        // as it is.
        DataService.getInstance(this).getGiftRank(uid, rankType, page, new ServiceCallback<GiftRank>() {
            @Override
            public void onFinished(GiftRank data) {
                super.onFinished(data);
                if (data.getErrCode() != 0) {
                    ToastHelper.showToast(BalalaGoldActivity.this, data.getErrMsg());
                } else {
                    onRankLoaded(data);
                }
            }
        });

        // Separately fetches the user's profile for the gold total header; nothing here orders
        // this callback relative to the rank callback.
        DataService.getInstance(this).getUserById(uid + "", new ServiceCallback<OtherUser>() {
            @Override
            public void onFinished(OtherUser data) {
                super.onFinished(data);
                if (data.getErrCode() != 0) {
                    ToastHelper.showToast(BalalaGoldActivity.this, data.getErrMsg());
                } else {
                    goldText.setText(data.getUserInfo().getGoldTotal() + "");
                }
            }
        });

    }

    /**
     * Takes the paging state from the response rather than from the request, and clears
     * loadingMore first so scrolling can trigger the next page.
     */
    private void onRankLoaded(GiftRank data) {
        loadingMore = false;
        page = data.getPage();
        pageCount = data.getPageCount();
        // Page 1 means a fresh load, either the first open or a tab switch, so earlier rows are
        // dropped before appending.
        if (page == 1) {
            ranks.clear();
        }
        ranks.addAll(data.getList());
        adapter.notifyDataSetChanged();
        // The dialog may not exist yet or may already be closed, hence both checks.
        if (rankLoadingDialog != null && rankLoadingDialog.isShowing()) {
            rankLoadingDialog.dismiss();
        }
    }

    private void loadNextPage() {
        loadingMore = true;
        // The pre-increment sets page to the number being requested before the call goes out.
        DataService.getInstance(this).getGiftRank(uid, rankType, ++page, new ServiceCallback<GiftRank>() {
            @Override
            public void onFinished(GiftRank rank) {
                super.onFinished(rank);
                // On failure, loadingMore is cleared and page goes back, so scrolling retries it.
                if (rank.getErrCode() == 0) {
                    onRankLoaded(rank);
                } else {
                    loadingMore = false;
                    page--;
                }
            }

            @Override
            public void onError(RetrofitError error) {
                // Network errors take the same rollback path as server errors.
                loadingMore = false;
                page--;
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rank_daily:
                // The dialog is created on the first click if needed and then reused across tab
                // switches.
                if (rankLoadingDialog == null) {
                    rankLoadingDialog = new LoadingDialog(this);
                }
                rankLoadingDialog.show();
                trackEvent("今日金币排行", "今日金币排行");
                // Disabling the selected tab and making it unclickable keeps a repeat click from
                // reloading the same ranking.
                dailyTab.setEnabled(false);
                totalTab.setEnabled(true);
                rankType = 0;
                page = 1;
                dailyTab.setClickable(false);
                totalTab.setClickable(true);
                // The list is emptied right after the request is issued, so the other tab's rows
                // disappear while the new page loads.
                loadRank(rankType, page);
                ranks.clear();
                adapter.notifyDataSetChanged();
                break;
            case R.id.rank_total:
                if (rankLoadingDialog == null) {
                    rankLoadingDialog = new LoadingDialog(this);
                }
                rankLoadingDialog.show();
                trackEvent("总金币排行", "总金币排行");
                dailyTab.setEnabled(true);
                totalTab.setEnabled(false);
                rankType = 1;
                page = 1;
                dailyTab.setClickable(true);
                totalTab.setClickable(false);
                loadRank(rankType, page);
                ranks.clear();
                adapter.notifyDataSetChanged();
                break;
            case R.id.iv_back:
                back(v);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_balala_gold);
        // Uses AppUtils.getUid when the caller passes no "uid" extra.
        uid = getIntent().getLongExtra("uid", AppUtils.getUid(this));
        bindViews();
        // Callers can pass showTotal=false to hide the total-ranking area; by default it is shown.
        boolean showTotal = getIntent().getBooleanExtra("showTotal", true);
        if (!showTotal) {
            findViewById(R.id.total_layout).setVisibility(View.GONE);
        }
        // The first load uses the field defaults, the daily ranking at page 1; the dialog created
        // right after is the one that onRankLoaded dismisses.
        loadRank(rankType, page);
        rankLoadingDialog = new LoadingDialog(this);
        rankLoadingDialog.show();
    }

    @Override
    public void onDestroy() {
        // Drops the references to the list and the dialog. Any exception is swallowed so that
        // super.onDestroy still runs.
        try {
            if (rankList != null) {
                rankList.removeAllViews();
                rankList = null;
            }
            rankLoadingDialog = null;
        } catch (Exception e) {
        }
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with trackPageEnd in onStop under the same page label.
        trackPageStart(this, "个人金币页面");
    }

    @Override
    protected void onStop() {
        super.onStop();
        trackPageEnd(this, "个人金币页面");
    }

    /**
     * Each row inflates both a top-entry layout and a normal layout; the adapter makes exactly one
     * of them visible per position.
     */
    static class RankViewHolder extends RecyclerView.ViewHolder {
        View rootView;
        View topLayout;
        View normalLayout;
        UserAvator avatar;
        UserAvator topAvatar;
        TextView rankText;
        TextView nameText;
        TextView topNameText;
        ImageView genderImage;
        ImageView topGenderImage;
        TextView numText;
        TextView topNumText;
        ImageView tagImage;
        ImageView topTagImage;

        public RankViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            topLayout = itemView.findViewById(R.id.layout_no1);
            normalLayout = itemView.findViewById(R.id.layout_normal);
            rankText = (TextView) normalLayout.findViewById(R.id.rank);
            avatar = (UserAvator) normalLayout.findViewById(R.id.avator);
            tagImage = (ImageView) normalLayout.findViewById(R.id.iv_tag1);
            topTagImage = (ImageView) topLayout.findViewById(R.id.iv_tag);
            topAvatar = (UserAvator) topLayout.findViewById(R.id.avator1);
            nameText = (TextView) normalLayout.findViewById(R.id.name);
            topNameText = (TextView) topLayout.findViewById(R.id.name_no1);
            genderImage = (ImageView) normalLayout.findViewById(R.id.gender);
            topGenderImage = (ImageView) topLayout.findViewById(R.id.gender_no1);
            numText = (TextView) normalLayout.findViewById(R.id.num);
            topNumText = (TextView) topLayout.findViewById(R.id.num_no1);
        }
    }

    class RankAdapter extends RecyclerView.Adapter<RankViewHolder> {

        @Override
        public RankViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = getLayoutInflater();
            View v = inflater.inflate(R.layout.item_income, parent, false);
            RankViewHolder viewHolder = new RankViewHolder(v);
            return viewHolder;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public void onBindViewHolder(RankViewHolder holder, int position) {
            // Position 0 uses the top layout, which has no rank number. Every other row shows its
            // 1-based rank; for example, position 4 shows rank 5.
            Rank rank = ranks.get(position);
            if (position == 0) {
                holder.topLayout.setVisibility(View.VISIBLE);
                holder.normalLayout.setVisibility(View.GONE);
                holder.topAvatar.setUser(rank.getUserInfo());
                holder.topNameText.setText(rank.getNickName());
                // If the level drawable lookup throws, the tag image is left unchanged.
                try {
                    holder.topTagImage.setImageResource(AppUtils.getLevelDrawableId(BalalaGoldActivity.this,rank.getLevel()));
                }catch (Exception e){
                }
                // A sex value of 1 shows the male icon; any other value shows the female icon.
                holder.topGenderImage.setImageResource(rank.getSex() == 1 ? R.drawable.global_male : R.drawable.global_female);
                holder.topNumText.setText(String.format(getString(R.string.number), rank.getBlala_total()));
            } else {
                holder.topLayout.setVisibility(View.GONE);
                holder.normalLayout.setVisibility(View.VISIBLE);
                holder.rankText.setText(String.format(getString(R.string.rank_no), position + 1));
                holder.avatar.setUser(rank.getUserInfo());
                holder.nameText.setText(rank.getNickName());
                try {
                    holder.tagImage.setImageResource(AppUtils.getLevelDrawableId(BalalaGoldActivity.this,rank.getLevel()));
                }catch (Exception e){
                }
                holder.genderImage.setImageResource(rank.getSex() == 1 ? R.drawable.global_male : R.drawable.global_female);
                holder.numText.setText(String.format(getString(R.string.number), rank.getBlala_total()));
            }

            // A new listener is set on each bind, so a recycled row opens the profile of the entry
            // it currently shows.
            holder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(BalalaGoldActivity.this, UserInfoActivity.class);
                    intent.putExtra("uid", rank.getUserId());
                    startActivity(intent);
                }
            });
        }

        @Override
        public int getItemCount() {
            // Returns 0 when the list is null.
            return ranks == null ? 0 : ranks.size();
        }
    }
}
