/*
 * Shows a full-screen dialog listing gift rankings for one user, either daily (type 0) or total
 * (type 1), with that user's gold total at the top. The constructor inflates the layout, wires the
 * views and requests page 1. Each ranking response goes into the shared ranks list, which
 * RankAdapter renders, with the first entry in a highlighted top layout. Scrolling to the last row
 * while more pages exist requests the next page, guarded by the loading flag, and switching tabs
 * restarts at page 1 of the other type. Tapping a row opens that user's profile.
 */
package com.ralvavio.ulala.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvavio.ulala.R;
import com.ralvavio.ulala.UApp;
import com.ralvavio.ulala.activity.UserInfoActivity;
import com.ralvavio.ulala.common.DataService;
import com.ralvavio.ulala.common.GiftRank;
import com.ralvavio.ulala.common.OtherUser;
import com.ralvavio.ulala.common.ServiceCallback;
import com.ralvavio.ulala.model.Rank;
import com.ralvavio.ulala.util.AppUtils;
import com.ralvavio.ulala.util.ToastHelper;

import java.util.ArrayList;
import java.util.List;

import retrofit.RetrofitError;

/**
 * 礼物排行榜窗口
 *
 */
public class GiftRankDialog extends Dialog implements View.OnClickListener
{
    /**
     * Used to inflate rows, read strings, show toasts and start the profile activity.
     */
    private Activity activity;
    /**
     * The user whose gift ranking and gold total are requested; sent as a number for rankings and
     * as a string for the user lookup.
     */
    private long userId;
    private RecyclerView listView;
    private long rankType = 0;// 0 日；1 总
    private TextView goldNumView;
    private TextView dailyTab;
    private TextView totalTab;

    /**
     * Last page number applied from a server response; loadNextPage raises it before its request
     * and lowers it again if that request fails.
     */
    private int page = 1;
    /**
     * Total page count reported by the server; the scroll listener stops requesting pages once
     * page equals it.
     */
    private int pageCount = 1;
    /**
     * Shared between the adapter, which reads it by position, and addRankPage and the tab
     * handlers, which replace or extend it.
     */
    private List<Rank> ranks = new ArrayList<>();
    /**
     * True only while a next-page request is outstanding, so repeated scroll-state changes do not
     * stack requests.
     */
    private boolean loading = false;
    private final Resources resources;
    private RankAdapter adapter;


    /**
     * Renders the ranks list of the enclosing dialog directly, so every change to that list must
     * be followed by notifyDataSetChanged.
     */
    class RankAdapter extends RecyclerView.Adapter
    {
        @Override
        public int getItemCount()
        {
            return ranks == null ? 0 : ranks.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType)
        {
            return createRankHolder(viewGroup, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
        {
            bindRank((RankViewHolder)holder, position);
        }

        // all items share id 0
        @Override
        public long getItemId(int position)
        {
            return 0;
        }

        public RankViewHolder createRankHolder(ViewGroup parent, int viewType)
        {
            View v = activity.getLayoutInflater().inflate(R.layout.item_income, parent, false);
            return new RankViewHolder(v);
        }

        /**
         * Row 0 shows the top layout and hides the normal one, and every other row does the
         * reverse, so a recycled holder always ends with exactly one of them visible; the same
         * Rank fields feed either set.
         */
        public void bindRank(RankViewHolder holder, int position)
        {
            final Rank rank = ranks.get(position);
            if (position == 0)
            {
                holder.topLayout.setVisibility(View.VISIBLE);
                holder.normalLayout.setVisibility(View.GONE);
                holder.avatarNo1.setUser(rank.getUserInfo());
                holder.nameNo1Text.setText(rank.getNickName());
                try
                {
                    // If the level drawable lookup throws, the icon keeps whatever image the
                    // holder already had.
                    holder.tagIconNo1.setImageResource(AppUtils.getLevelDrawableId(activity, rank.getLevel()));
                }
                catch (Exception e)
                {

                }
                // Sex 1 shows the male icon; any other value shows the female icon.
                holder.genderNo1Icon.setImageResource(rank.getSex() == 1 ? R.drawable.global_male : R.drawable.global_female);
                holder.numNo1Text.setText(String.format(activity.getString(R.string.number), rank.getBlala_total()));
            }
            else
            {
                holder.topLayout.setVisibility(View.GONE);
                holder.normalLayout.setVisibility(View.VISIBLE);
                // Positions are zero-based, so the row at position 2 is formatted with rank 3.
                holder.rankText.setText(String.format(activity.getString(R.string.rank_no), position + 1));
                holder.avatar.setUser(rank.getUserInfo());
                holder.nameText.setText(rank.getNickName());
                try
                {
                    holder.tagIcon.setImageResource(AppUtils.getLevelDrawableId(activity, rank.getLevel()));
                }
                catch (Exception e)
                {
                }
                holder.genderIcon.setImageResource(rank.getSex() == 1 ? R.drawable.global_male : R.drawable.global_female);
                holder.numText.setText(String.format(activity.getString(R.string.number), rank.getBlala_total()));
            }

            // The listener captures this row's Rank, so it opens that user even after other rows
            // are bound; the id goes out as the "uid" extra.
            holder.rootView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    Intent intent = new Intent(activity, UserInfoActivity.class);
                    intent.putExtra("uid", rank.getUserId());
                    activity.startActivity(intent);
                }
            });
        }

    }

    /**
     * Holds views from both the first-place and the normal sub-layout of one item; each lookup
     * searches only inside its own sub-layout.
     */
    static class RankViewHolder extends RecyclerView.ViewHolder
    {
        UserAvator avatar;
        UserAvator avatarNo1;
        TextView nameText;
        TextView nameNo1Text;
        ImageView genderIcon;
        ImageView genderNo1Icon;
        TextView numText;
        TextView numNo1Text;
        View rootView;
        TextView rankText;
        ImageView tagIcon;
        ImageView tagIconNo1;
        View topLayout;
        View normalLayout;


        public RankViewHolder(View v)
        {
            super(v);
            rootView = v;
            topLayout = v.findViewById(R.id.layout_no1);
            normalLayout = v.findViewById(R.id.layout_normal);

            rankText = (TextView) normalLayout.findViewById(R.id.rank);
            avatar = (UserAvator) normalLayout.findViewById(R.id.avator);
            tagIcon = (ImageView) normalLayout.findViewById(R.id.iv_tag1);

            tagIconNo1 = (ImageView) topLayout.findViewById(R.id.iv_tag);
            avatarNo1 = (UserAvator) topLayout.findViewById(R.id.avator1);

            nameText = (TextView) normalLayout.findViewById(R.id.name);
            nameNo1Text = (TextView) topLayout.findViewById(R.id.name_no1);
            genderIcon = (ImageView) normalLayout.findViewById(R.id.gender);
            genderNo1Icon = (ImageView) topLayout.findViewById(R.id.gender_no1);
            numText = (TextView) normalLayout.findViewById(R.id.num);
            numNo1Text = (TextView) topLayout.findViewById(R.id.num_no1);
        }
    }
    /**
     * Stores the activity and resources before setupWindow, because setupWindow binds views and
     * starts the first load, and both use them.
     */
    public GiftRankDialog(Activity activity, long userId)
    {
        super(activity, R.style.Dialog_Fullscreen_rank);
        this.activity = activity;
        this.resources = activity.getResources();
        this.userId = userId;
        setupWindow();
    }

    /**
     * Fills the dialog with the ranking layout and writes full-size values into the window
     * attributes, then binds views before loading, because the load callbacks write into the
     * adapter and the gold view.
     */
    private void setupWindow()
    {
        setContentView(View.inflate(getContext(), R.layout.activity_balala_gold, null), new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        WindowManager.LayoutParams lp = this.getWindow().getAttributes();
        lp.x = 0;
        Display display = activity.getWindowManager().getDefaultDisplay();
        lp.y = display.getHeight();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;

        bindViews();

        // Hidden here before the first load; nothing in this class shows it again.
        findViewById(R.id.total_layout).setVisibility(View.GONE);
        loadRanks(rankType, page);
    }

    /**
     * Issues two independent requests: one ranking page of the given type, and the user's profile
     * for the gold total. A non-zero error code in either response shows the server's message as a
     * toast. Unlike loadNextPage, it neither sets loading nor steps page back on failure.
     */
    private void loadRanks(long type, int pageNo)
    {
        DataService.getInstance(UApp.getInstance()).getGiftRank(userId, type, pageNo, new ServiceCallback()
        {
            public void handleRank(GiftRank result)
            {
                super.onFinished(result);
                if (result.getErrCode() != 0)
                {
                    ToastHelper.showToast(activity, result.getErrMsg());
                }
                else
                {
                    addRankPage(result);
                }
            }

            @Override
            public void onFinished(Object result)
            {
                handleRank((GiftRank) result);
            }


        });
        DataService.getInstance(UApp.getInstance()).getUserById(userId + "", new ServiceCallback()
        {
            public void handleUser(OtherUser result)
            {
                super.onFinished(result);
                if (result.getErrCode() != 0)
                {
                    ToastHelper.showToast(activity, result.getErrMsg());
                }
                else
                {
                    goldNumView.setText("" + result.getUserInfo().getGoldTotal());
                }
            }

            @Override
            public void onFinished(Object result)
            {
                handleUser((OtherUser) result);
            }
        });
    }

    /**
     * Takes page and pageCount from the response rather than from local state. Page 1 replaces the
     * list and any later page is appended; for example, page 2 of 5 adds its rows after those of
     * page 1.
     */
    private void addRankPage(GiftRank rankPage)
    {
        loading = false;
        this.page = rankPage.getPage();
        pageCount = rankPage.getPageCount();
        if (page == 1)
        {
            ranks.clear();
        }
        ranks.addAll(rankPage.getList());
        adapter.notifyDataSetChanged();
    }

    /**
     * The scroll listener casts the layout manager to LinearLayoutManager, so the manager set here
     * must stay linear.
     */
    private void bindViews()
    {
        goldNumView = (TextView) findViewById(R.id.tv_gold_num);
        listView = (RecyclerView) findViewById(R.id.listview);
        dailyTab = (TextView) findViewById(R.id.rank_daily);
        totalTab = (TextView) findViewById(R.id.rank_total);
        adapter = new RankAdapter();
        listView.setAdapter(adapter);
        listView.addOnScrollListener(scrollListener);
        listView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
        listView.addItemDecoration(new DividerItemDecoration(0, (int) resources.getDimension(R.dimen.divider_size), 0, 0));
        dailyTab.setOnClickListener(this);
        totalTab.setOnClickListener(this);
        findViewById(R.id.iv_back).setOnClickListener(this);
        updateActionBar();
    }

    /**
     * The action-bar placeholder is shown only on releases above KitKat and hidden on KitKat and
     * older.
     */
    private void updateActionBar()
    {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT)
        {
        	findViewById(R.id.action_bar_holder).setVisibility(View.VISIBLE);
        }
        else
        {
        	findViewById(R.id.action_bar_holder).setVisibility(View.GONE);
        }
    }
    /**
     * Requests the next page on a scroll-state change only when the last adapter row is the last
     * visible one, no page request is pending and the last loaded page is not the final one.
     */
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener()
    {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int scrollState)
        {
            super.onScrollStateChanged(recyclerView, scrollState);
            if (!loading && page != pageCount)
            {
                if (lastVisiblePosition == recyclerView.getAdapter().getItemCount() - 1)
                {
                    loadNextPage();
                }
            }
        }

        // Refreshed on every scroll, so it holds the latest position when the scroll state next
        // changes.
        int lastVisiblePosition = 0;
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy)
        {
            super.onScrolled(recyclerView, dx, dy);
            lastVisiblePosition = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition();
        }
    };

    /**
     * Advances page before sending, so the request names the next page. On a non-zero error code
     * or a Retrofit error, page is stepped back and loading cleared, so the next scroll retries
     * the same page. For example, with page 2 this requests 3, and a failure returns page to 2.
     */
    private void loadNextPage()
    {
        loading = true;
        page = page + 1;
        DataService.getInstance(UApp.getInstance()).getGiftRank(userId, rankType, page, new ServiceCallback()
        {
            public void handleRank(GiftRank result)
            {
                super.onFinished(result);
                if (result.getErrCode() == 0)
                {
                    addRankPage(result);
                }
                else
                {
                    loading = false;
                    page = page - 1;
                }
            }

            @Override
            public void onFinished(Object result)
            {
                handleRank((GiftRank) result);
            }

            @Override
            public void onError(RetrofitError error)
            {
                loading = false;
                page = page - 1;
            }
        });
    }

    /**
     * Each tab disables itself and makes itself unclickable while enabling the other, so only the
     * inactive tab can trigger a reload.
     */
    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.iv_back:
                dismiss();
                break;
            case R.id.rank_daily:
                dailyTab.setEnabled(false);
                totalTab.setEnabled(true);
                rankType = 0;
                page = 1;
                dailyTab.setClickable(false);
                totalTab.setClickable(true);
                // The request runs asynchronously, so the list is cleared right after it is sent;
                // the page 1 response clears it again before adding its rows.
                loadRanks(rankType, page);
                ranks.clear();
                adapter.notifyDataSetChanged();
                break;
            case R.id.rank_total:
                dailyTab.setEnabled(true);
                totalTab.setEnabled(false);
                rankType = 1;
                page = 1;
                dailyTab.setClickable(true);
                totalTab.setClickable(false);
                loadRanks(rankType, page);
                ranks.clear();
                adapter.notifyDataSetChanged();
                break;
            default:
                break;

        }
    }

    /**
     * Removes the list's child views and drops the reference to the list; any exception raised
     * while doing so is ignored.
     */
    @Override
    public void onStop()
    {
        super.onStop();
        try
        {
            if (listView != null)
            {
                listView.removeAllViews();
                listView = null;
            }
        }
        catch (Exception e)
        {
        }
    }

}
