/*
 * Shows monthly missions as a two-tab list, where the previous-month and current-month labels act
 * as tabs over one RecyclerView. refresh() asks DataService for a MonthlyMission; on success the
 * result is stored, and a simulated click on the current-month label swaps weeklyTasks to that
 * month's weekly groups, recolours both labels and shows the period. The adapter reads the shared
 * weeklyTasks, monthlyMission and selectedTab fields. It draws one collapsible card per weekly
 * group and a final footer whose claim button opens a reward page in WebActivity. initViews(), run
 * from onCreateView, must have set the label views before the load callback uses them.
 */
package com.ralvavio.ulala.fragment;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvavio.ulala.R;
import com.ralvavio.ulala.ServerConfig;
import com.ralvavio.ulala.UApp;
import com.ralvavio.ulala.activity.BaseFragment;
import com.ralvavio.ulala.activity.WebActivity;
import com.ralvavio.ulala.common.DataService;
import com.ralvavio.ulala.common.Mission;
import com.ralvavio.ulala.common.MonthlyMission;
import com.ralvavio.ulala.common.ServiceCallback;
import com.ralvavio.ulala.common.WeeklyTask;
import com.ralvavio.ulala.util.AppUtils;
import com.ralvavio.ulala.view.DividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

public class MissionMonthlyFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Inflated once and kept, so a later onCreateView call returns the same view tree instead of
     * rebuilding it and its adapter.
     */
    private View rootView;

    private RecyclerView recyclerView;
    private RecyclerView.Adapter adapter;

    private MonthlyMission monthlyMission;

    /**
     * Replaced by the selected month's weekly list on each tab switch. While it is still the
     * initial empty list the adapter reports one item, the footer, which binds to nothing until
     * monthlyMission is set.
     */
    private List<WeeklyTask> weeklyTasks = new ArrayList<>();
    private TextView preTimeView;
    private TextView thisTimeView;
    private TextView dateDurationView;
    /**
     * Text colours for the selected and unselected tab labels, read from resources in initViews.
     */
    private int activeColor;
    private int inactiveColor;
    // 0 = previous month, 1 = current month
    private int selectedTab;

    public MissionMonthlyFragment() {

    }

    /**
     * Stores the response only when getErrCode() is 0; any other code leaves the previous data and
     * tab state on screen.
     */
    private void loadMonthlyMissions() {
        DataService.getInstance(UApp.getAppContext()).getMonthlyMissionList(new ServiceCallback<MonthlyMission>() {
            @Override
            public void onFinished(MonthlyMission monthlyMission) {
                super.onFinished(monthlyMission);
                if (monthlyMission.getErrCode() == 0) {

                    Log.d("MissionMonthlyFragment", "onFinished: ");
                    MissionMonthlyFragment.this.monthlyMission = monthlyMission;
                    // monthlyMission must be assigned before this call, because onClick ignores
                    // the tap while it is null; this selects the current month whenever new data
                    // arrives.
                    thisTimeView.callOnClick();
                    // With no previous month the label keeps whatever text it already had, and
                    // tapping it does nothing.
                    if (monthlyMission.getPreMonthlyTasks() != null)
                        preTimeView.setText(monthlyMission.getPreMonthlyTasks().getName());
                    thisTimeView.setText(monthlyMission.getCurrMonthlyTasks().getName());
                }
            }
        });
    }

    /**
     * Rebuilds a group card's mission rows, one inflated row per mission, each row as high as the
     * actionBarSize dimension.
     */
    private void renderWeeklyTasks(LinearLayout container, List<Mission> missions) {
        // Holders are recycled, so the old rows must be cleared first or rows from earlier binds
        // would pile up.
        container.removeAllViews();
        int height = (int) getResources().getDimension(R.dimen.actionBarSize);

        LayoutInflater inflater = LayoutInflater.from(getContext());

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);

        int count = missions.size();

        for (int i = 0; i < count; i++) {
            Mission mission = missions.get(i);
            View itemView = inflater.inflate(R.layout.item_weekly_mission, null);

            // The first row loses its top padding but keeps its side and bottom padding.
            if (i == 0)
                itemView.setPadding(itemView.getPaddingLeft(), 0, itemView.getPaddingRight(), itemView.getPaddingBottom());
            TextView nameView = (TextView) itemView.findViewById(R.id.name);
            TextView statusView = (TextView) itemView.findViewById(R.id.status);
            statusView.setText(mission.getTaskStatusName());
            nameView.setText(mission.getTaskName());
            // The same LayoutParams instance is passed for every row of the call.
            container.addView(itemView,params);
        }
    }

    /**
     * Must run after rootView is inflated; it builds the adapter and wires both labels to this
     * fragment's onClick.
     */
    private void initViews() {
        activeColor = getResources().getColor(R.color.colorBalalaRed);
        inactiveColor = getResources().getColor(R.color.text_color_grey);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        adapter = new WeeklyMissionAdapter();
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(),
                LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new DividerItemDecoration(0, 0, 0,
                (int) getResources().getDimension(R.dimen.margin_items_block)));

        thisTimeView = (TextView) rootView.findViewById(R.id.this_time);
        preTimeView = (TextView) rootView.findViewById(R.id.pre_time);

        dateDurationView = (TextView) rootView.findViewById(R.id.date_duration);

        thisTimeView.setOnClickListener(this);
        preTimeView.setOnClickListener(this);
    }

    /**
     * Both branches do the same steps for their own month: swap the list, redraw, recolour the
     * labels, show the period, record selectedTab and jump to the top. A tap before data arrives,
     * or on the previous month when there is none, changes nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.this_time:
                if (monthlyMission != null && monthlyMission.getCurrMonthlyTasks() != null) {
                    weeklyTasks = monthlyMission.getCurrMonthlyTasks().getWeeklyList();
                    // The footer reads selectedTab during binding, but that binding happens on a
                    // later layout pass, so selectedTab is already updated by then.
                    adapter.notifyDataSetChanged();
                    preTimeView.setTextColor(inactiveColor);
                    thisTimeView.setTextColor(activeColor);
                    dateDurationView.setText(monthlyMission.getCurrMonthlyTasks().getPeriod());
                    selectedTab = 1;
                    recyclerView.scrollToPosition(0);
                }
                break;
            case R.id.pre_time:
                if (monthlyMission != null && monthlyMission.getPreMonthlyTasks() != null) {
                    weeklyTasks = monthlyMission.getPreMonthlyTasks().getWeeklyList();
                    adapter.notifyDataSetChanged();
                    preTimeView.setTextColor(activeColor);
                    thisTimeView.setTextColor(inactiveColor);
                    dateDurationView.setText(monthlyMission.getPreMonthlyTasks().getPeriod());
                    selectedTab = 0;
                    recyclerView.scrollToPosition(0);
                }
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_mission_monthly, container, false);
            initViews();
        }
        return rootView;
    }

    /**
     * Each call sends a new request; the list changes only after the callback succeeds.
     */
    @Override
    public void refresh() {
        super.refresh();
        loadMonthlyMissions();
    }

    /**
     * Views of one weekly group card: header with title, status and indicator, plus a body of
     * mission rows and a summary that is shown only when expanded.
     */
    class WeeklyMissionHolder extends RecyclerView.ViewHolder {
        LinearLayout containerLayout;
        TextView nameView;
        ImageView indicatorView;
        View headerView;
        TextView summaryView;
        TextView statusView;

        public WeeklyMissionHolder(View itemView) {
            super(itemView);
            containerLayout = (LinearLayout) itemView.findViewById(R.id.mission_container);
            indicatorView = (ImageView) itemView.findViewById(R.id.indicator);
            nameView = (TextView) itemView.findViewById(R.id.name);
            headerView = itemView.findViewById(R.id.top);
            summaryView = (TextView) itemView.findViewById(R.id.summary);
            statusView = (TextView) itemView.findViewById(R.id.status);
        }
    }

    /**
     * Footer views: the month summary and the claim button.
     */
    class WeeklyFooterHolder extends RecyclerView.ViewHolder {
        TextView claimView;
        TextView summaryView;

        public WeeklyFooterHolder(View itemView) {
            super(itemView);
            claimView = (TextView) itemView.findViewById(R.id.claim);
            summaryView = (TextView) itemView.findViewById(R.id.summary);
        }
    }

    class WeeklyMissionAdapter extends RecyclerView.Adapter {
        private int expandedHeight;
        private int normalHeight;

        /**
         * Expanded and collapsed header heights are read once, when initViews creates the adapter.
         */
        WeeklyMissionAdapter() {
            Resources resources = getResources();
            expandedHeight = (int) resources.getDimension(R.dimen.expanded_height);
            normalHeight = (int) resources.getDimension(R.dimen.normal_height);
        }

        @Override
        public int getItemCount() {
            // weekly groups plus one footer
            return weeklyTasks == null ? 0 : weeklyTasks.size() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            // View type 0 is a weekly group and 1 is the footer, which is always the last
            // position.
            return position < weeklyTasks.size() ? 0 : 1;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            RecyclerView.ViewHolder holder;
            if (viewType == 0) {
                View view = inflater.inflate(R.layout.item_weekly_mission_group, parent, false);
                holder = new WeeklyMissionHolder(view);
            } else {
                View view = inflater.inflate(R.layout.item_weekly_footer, parent, false);
                holder = new WeeklyFooterHolder(view);
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder _holder, int position) {
            // Holders stay unbound until the first successful load has set monthlyMission.
            if (monthlyMission == null)
                return;

            if (getItemViewType(position) == 0) {
                final WeeklyMissionHolder holder = (WeeklyMissionHolder) _holder;
                WeeklyTask weeklyTask = weeklyTasks.get(position);
                holder.nameView.setText(weeklyTask.getTitle());
                renderWeeklyTasks(holder.containerLayout, weeklyTask.getTaskList());
                holder.summaryView.setText(weeklyTask.getSummary());
                holder.statusView.setText(weeklyTask.getStatusName());
                // The header's tag holds the expanded state as a Boolean; a null tag counts as
                // collapsed, so the first tap expands.
                holder.headerView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(v.getTag() != null && (Boolean) v.getTag()) {
                            v.setTag(false);
                            holder.containerLayout.setVisibility(View.GONE);
                            holder.summaryView.setVisibility(View.GONE);
                            holder.headerView.setBackgroundResource(R.drawable.bg_weekly_mission);
                            holder.headerView.getLayoutParams().height = normalHeight;
                            holder.indicatorView.setRotation(-90);
                        } else {
                            v.setTag(true);
                            holder.containerLayout.setVisibility(View.VISIBLE);
                            holder.summaryView.setVisibility(View.VISIBLE);
                            holder.headerView.setBackgroundResource(R.drawable.bg_weekly_mission_ex);
                            holder.headerView.getLayoutParams().height = expandedHeight;
                            holder.indicatorView.setRotation(0);
                        }
                    }
                });
                // Only the first group is forced open on each bind; other positions are not reset
                // here and show whatever state the reused holder last had.
                if (position == 0) {
                    holder.headerView.setTag(true);
                    holder.containerLayout.setVisibility(View.VISIBLE);
                    holder.summaryView.setVisibility(View.VISIBLE);
                    holder.headerView.setBackgroundResource(R.drawable.bg_weekly_mission_ex);
                    holder.headerView.getLayoutParams().height = expandedHeight;
                    holder.indicatorView.setRotation(0);
                }
            } else {
                WeeklyFooterHolder holder = (WeeklyFooterHolder) _holder;
                // Stays 0 when no month branch applies.
                int monthNo = 0;
                if (selectedTab == 1) {
                    holder.summaryView.setText(monthlyMission.getCurrMonthlyTasks().getSummary());
                    monthNo = monthlyMission.getCurrMonthlyTasks().getMonthNo();
                    // The status decides the button: 2 shows it enabled, 9 hides it while keeping
                    // its space, and any other value shows it disabled.
                    if (monthlyMission.getCurrMonthlyTasks().getTaskStatus() == 2) {
                        holder.claimView.setVisibility(View.VISIBLE);
                        holder.claimView.setEnabled(true);
                    } else if (monthlyMission.getCurrMonthlyTasks().getTaskStatus() == 9){
                        holder.claimView.setVisibility(View.INVISIBLE);
                    } else {
                        holder.claimView.setVisibility(View.VISIBLE);
                        holder.claimView.setEnabled(false);
                    }
                }
                if (selectedTab == 0 && monthlyMission.getPreMonthlyTasks() != null) {
                    monthNo = monthlyMission.getPreMonthlyTasks().getMonthNo();
                    holder.summaryView.setText(monthlyMission.getPreMonthlyTasks().getSummary());
                    if (monthlyMission.getPreMonthlyTasks().getTaskStatus() == 2) {
                        holder.claimView.setVisibility(View.VISIBLE);
                        holder.claimView.setEnabled(true);
                    } else if (monthlyMission.getPreMonthlyTasks().getTaskStatus() == 9){
                        holder.claimView.setVisibility(View.INVISIBLE);
                    } else {
                        holder.claimView.setVisibility(View.VISIBLE);
                        holder.claimView.setEnabled(false);
                    }
                }
                // The listener is an anonymous class, so it needs a final copy of the month
                // number.
                final int rewardMonthNo = monthNo;
                holder.claimView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The reward page URL joins ServerConfig.apiBase, the stored access token
                        // and the month number as query parameters.
                        WebActivity.start(getContext(), ServerConfig.apiBase + "/task/get-monthly-rewards?access-token=" + AppUtils.getAccessToken(UApp.getAppContext())+ "&monthNo=" + rewardMonthNo, false);
                    }
                });
            }
        }
    }
}
