/*
 * Shows the daily missions as a vertical list and opens a mission's detail page in WebActivity
 * when its row is tapped. The adapter is built in the constructor and reads the missions field on
 * every call, so loading only has to replace that list and notify the adapter. The view is
 * inflated once and cached, so later onCreateView calls return it without reloading; refresh is
 * what asks the server again.
 */
package com.ralvavio.ulala.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralvavio.ulala.R;
import com.ralvavio.ulala.ServerConfig;
import com.ralvavio.ulala.UApp;
import com.ralvavio.ulala.activity.BaseFragment;
import com.ralvavio.ulala.activity.WebActivity;
import com.ralvavio.ulala.common.DataService;
import com.ralvavio.ulala.common.Mission;
import com.ralvavio.ulala.common.MissionList;
import com.ralvavio.ulala.common.ServiceCallback;
import com.ralvavio.ulala.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class DailyMissionFragment extends BaseFragment
{
    private View rootView;
    private RecyclerView taskList;
    /**
     * Starts empty, so getItemCount returns 0 until the first successful load; it is only ever
     * replaced as a whole, never edited in place.
     */
    private List<Mission> missions = new ArrayList();
    private RecyclerView.Adapter adapter;

    public DailyMissionFragment()
    {
        this.adapter = new MissionAdapter();
    }

    private void loadMissions() {
        DataService.getInstance(UApp.getInstance()).getDailyMissionList(new ServiceCallback()
        {
            // Runs the base handler first, then swaps in the new tasks only when errCode is 0; any
            // other code keeps the list already on screen.
            public void onMissionsLoaded(MissionList list) {
                super.onFinished(list);

                if (list.getErrCode() == 0) {
                    DailyMissionFragment.this.missions = list.getDailyTasks();
                    DailyMissionFragment.this.adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFinished(Object result) {
                onMissionsLoaded((MissionList) result);
            }
        });
    }

    private void setupList() {
        this.taskList = ((RecyclerView)rootView.findViewById(R.id.task_list));
        this.taskList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        this.taskList.setAdapter(adapter);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // A non-null rootView means the view was built earlier, so list setup and the first load
        // are skipped and the same view is returned.
        if (this.rootView == null) {
            this.rootView = inflater.inflate(R.layout.fragment_daily_mission, container, false);
            setupList();
            loadMissions();
        }
        return this.rootView;
    }

    public void refresh()
    {
        super.refresh();
        loadMissions();
    }

    class MissionViewHolder extends RecyclerView.ViewHolder
    {
        private TextView nameText;
        private View row;

        public MissionViewHolder(View itemView)
        {
            super(itemView);
            this.row = itemView;
            this.nameText = ((TextView)itemView.findViewById(R.id.name));
        }
    }

    class MissionAdapter extends RecyclerView.Adapter
    {

        MissionAdapter()
        {
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            return inflateHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
        {
            bindMission((DailyMissionFragment.MissionViewHolder)holder, position);
        }

        @Override
        public int getItemCount()
        {
            return DailyMissionFragment.this.missions.size();
        }

        /**
         * Looks the mission up by position in the current list and captures it in the click
         * listener, so a tap opens the mission that was bound to that row.
         */
        public void bindMission(DailyMissionFragment.MissionViewHolder holder, int position) {
            try {
                final Mission mission = (Mission)DailyMissionFragment.this.missions.get(position);
                holder.nameText.setText(mission.getTaskName());
                holder.row.setOnClickListener(new View.OnClickListener()
                {
                    public void onClick(View v) {
                        // For an access token abc and task id 7 the page opened is taskDetailUrl
                        // followed by ?access-token=abc&taskId=7.
                        WebActivity.start(DailyMissionFragment.this.getActivity(), ServerConfig.taskDetailUrl + "?access-token=" +
                                AppUtils.getAccessToken(DailyMissionFragment.this.getActivity()) + "&taskId=" + mission
                                .getTaskId(), false);
                    }
                });
            } catch (Exception e) {
            }
        }

        public DailyMissionFragment.MissionViewHolder inflateHolder(ViewGroup parent, int viewType) {
            // Inflates without attaching to parent, because RecyclerView attaches the row itself.
            View row = LayoutInflater.from(DailyMissionFragment.this.getContext()).inflate(R.layout.item_daily_mission, parent, false);
            return new DailyMissionFragment.MissionViewHolder(row);
        }
    }
}
