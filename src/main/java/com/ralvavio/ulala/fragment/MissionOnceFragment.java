/*
 * Lists one-off missions in a RecyclerView, picking for each row either a plain layout with claim,
 * done or unfinished markers or an invite layout with a code field and a collapsible section.
 * refresh() loads the list through DataService and replaces tasks. A claim tap sends the mission
 * id to getTaskReward, together with an empty string for plain rows or the typed code for invite
 * rows. When the reply has no error and a positive diamond count, a dialog shows the reward, the
 * mission is set to status 9 locally and the list redraws, moving that row to the plain layout.
 */
package com.ralvavio.ulala.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.ralvavio.ulala.R;
import com.ralvavio.ulala.UApp;
import com.ralvavio.ulala.activity.BaseFragment;
import com.ralvavio.ulala.activity.WebActivity;
import com.ralvavio.ulala.common.DataService;
import com.ralvavio.ulala.common.Mission;
import com.ralvavio.ulala.common.MissionList;
import com.ralvavio.ulala.common.RespTaskReward;
import com.ralvavio.ulala.common.ServiceCallback;
import com.ralvavio.ulala.view.MissionRewardDialog;

import java.util.ArrayList;
import java.util.List;

public class MissionOnceFragment extends BaseFragment {
    private View rootView;

    private RecyclerView taskList;

    private List<Mission> tasks = new ArrayList<>();
    /**
     * Created with the fragment, before any view exists; initViews later attaches it to the
     * RecyclerView.
     */
    private RecyclerView.Adapter adapter = new OnceMissionAdapter();

    public MissionOnceFragment() {
    }

    private void loadSingleMissions() {
        DataService.getInstance(UApp.getAppContext()).getSingleMissionList(new ServiceCallback<MissionList>() {
            @Override
            public void onFinished(MissionList singleList) {
                super.onFinished(singleList);
                // Only errCode 0 replaces the list; a failed load keeps the rows already shown.
                if (singleList.getErrCode() == 0) {
                    MissionOnceFragment.this.tasks = singleList.getSingleTasks();
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Plain-row views; only one of the claim button, unfinished and done markers is made visible
     * per bind.
     */
    class OnceHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        TextView rewardView;
        TextView claimButton;
        TextView unfinishedView;
        TextView doneView;

        public OnceHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.name);
            rewardView = (TextView) itemView.findViewById(R.id.reward);
            claimButton = (TextView) itemView.findViewById(R.id.btn_get);
            unfinishedView = (TextView) itemView.findViewById(R.id.unfinish);
            doneView = (TextView) itemView.findViewById(R.id.done);
        }
    }

    /**
     * Invite-row views: a header that toggles a bottom section holding the code input, claim
     * button and link.
     */
    class InviteHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        TextView rewardView;
        EditText inputEdit;
        TextView claimButton;

        TextView linkView;
        View headerView;
        View bottomView;
        View indicatorView;
        View openButton;

        public InviteHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.name);
            rewardView = (TextView) itemView.findViewById(R.id.reward);
            inputEdit = (EditText) itemView.findViewById(R.id.edit);
            claimButton = (TextView) itemView.findViewById(R.id.btn_get);
            linkView = (TextView) itemView.findViewById(R.id.link);
            headerView = itemView.findViewById(R.id.header);
            bottomView = itemView.findViewById(R.id.bottom);
            indicatorView = itemView.findViewById(R.id.indicator);
            openButton = itemView.findViewById(R.id.btn_open);
        }
    }

    class OnceMissionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public int getItemCount() {
            return tasks.size();
        }

        @Override
        public int getItemViewType(int position) {
            // claimed tasks use the plain layout, invitation tasks (type 11) the invite layout
            try {
                Mission task = tasks.get(position);
                if (task.getTaskStatus() == 9)
                    return 0;
                return task.getType() == 11 ? 1 : super.getItemViewType(position);
            } catch (Exception ex) {
                return 0;
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            RecyclerView.ViewHolder holder;
            if (viewType == 0) {
                View view = inflater.inflate(R.layout.item_mission_once, parent, false);
                holder = new OnceHolder(view);
            } else {
                View view = inflater.inflate(R.layout.item_mission_invite, parent, false);
                holder = new InviteHolder(view);
            }

            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder _holder, int position) {
            final Mission mission = tasks.get(position);
            if (getItemViewType(position) == 0) {
                OnceHolder holder = (OnceHolder) _holder;
                holder.rewardView.setText("" + mission.getDiamonds());
                holder.nameView.setText(mission.getTaskName());

                // All three markers are hidden first because the holder may be reused from another
                // row; the switch then shows exactly one.
                holder.claimButton.setVisibility(View.GONE);
                holder.unfinishedView.setVisibility(View.GONE);
                holder.doneView.setVisibility(View.GONE);
                // Status 2 shows the claim button, 9 shows the done marker, and 1 or any other
                // value shows the unfinished marker.
                switch (mission.getTaskStatus()) {
                    case 2:
                        holder.claimButton.setVisibility(View.VISIBLE);
                        holder.claimButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Plain rows claim with an empty acceptor string.
                                claimTaskReward(mission, "");
                            }
                        });
                        break;
                    case 9:
                        holder.doneView.setVisibility(View.VISIBLE);
                        break;
                    case 1:
                    default:
                        holder.unfinishedView.setVisibility(View.VISIBLE);
                        break;
                }
            } else {
                final InviteHolder holder = (InviteHolder) _holder;
                holder.claimButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String code = holder.inputEdit.getText().toString();
                        // Invite rows send whatever code is typed at tap time as the acceptor.
                        claimTaskReward(mission, code);
                    }
                });

                holder.linkView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.d("MissionOnceFragment", "onClick: url = " + mission.getAtt3());
                        // The task's att3 value is opened as the URL in WebActivity.
                        WebActivity.start(getContext(), mission.getAtt3(), false);
                    }
                });

                holder.nameView.setText(mission.getTaskName());
                holder.rewardView.setText("" + mission.getDiamonds());

                holder.inputEdit.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // Here count is the number of characters just inserted, not the field
                        // length; afterTextChanged runs afterwards and settles the final state
                        // from the whole text.
                        if (count > 8)
                            holder.claimButton.setEnabled(true);
                        else
                            holder.claimButton.setEnabled(false);
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // The button is enabled only for more than 8 characters: 9 characters
                        // enables it, 8 disables it.
                        if (s.toString().length() > 8) {
                            holder.claimButton.setEnabled(true);
                        } else {
                            holder.claimButton.setEnabled(false);
                        }
                    }
                });
                holder.headerView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A null or false tag counts as collapsed. Expanding shows the bottom
                        // section and indicator and hides the open button, and collapsing does the
                        // reverse.
                        if (v.getTag() != null && (Boolean) v.getTag()) {
                            holder.bottomView.setVisibility(View.GONE);
                            v.setTag(false);
                            holder.openButton.setVisibility(View.VISIBLE);
                            holder.indicatorView.setVisibility(View.GONE);
                        } else {
                            holder.bottomView.setVisibility(View.VISIBLE);
                            v.setTag(true);
                            holder.openButton.setVisibility(View.GONE);
                            holder.indicatorView.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }
        }
    }

    /**
     * Sends the claim and, on success, updates the local list without reloading it from the
     * server.
     */
    private void claimTaskReward(final Mission mission, String acceptor) {
        DataService.getInstance(getContext()).getTaskReward(mission.getTaskId(), acceptor, new ServiceCallback<RespTaskReward>() {
            @Override
            public void onFinished(RespTaskReward taskReward) {
                super.onFinished(taskReward);
                // A reward is only shown when there is no error and more than zero diamonds;
                // otherwise the row stays as it was.
                if (taskReward.getErrCode() == 0
                        && taskReward.getDiamonds() > 0) {
                    // getContext() is null once the fragment is detached; then the dialog is
                    // skipped, but the status update below still runs.
                    if (getContext() != null) {
                        MissionRewardDialog dialog = new MissionRewardDialog(getContext(), taskReward.getDiamonds(), taskReward.getTaskMessage());
                        dialog.show();
                    }
                    // Status 9 makes getItemViewType return 0 and the bind show the done marker
                    // after the redraw.
                    mission.setTaskStatus(9);
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    private void initViews() {
        taskList = (RecyclerView) rootView.findViewById(R.id.task_list);
        taskList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        taskList.setAdapter(adapter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views and the list wiring are built only on the first call and reused afterwards.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_mission_once, container, false);
            initViews();
        }
        return rootView;
    }

    @Override
    public void refresh() {
        super.refresh();
        loadSingleMissions();
    }
}
