/*
 * Shows a dialog for buying a guard for the given user, with that user's avatar, id, nickname and
 * gender on top and the guard options from AppUtils in a horizontal list. A tap on a row goes
 * through GuardViewHolder to itemClickListener, which moves the checked flag and records
 * selectedGuard. The purchase button runs buy, which either offers a recharge when the stored
 * diamond total is below the price or calls DataService.buyGuard and, on success, updates that
 * total and tells the OnGuardBoughtListener. The adapter reads guardItems directly, so the list
 * and its checked flags are shared between dialog and adapter.
 */
package com.ralvavio.ulala.view;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvavio.ulala.R;
import com.ralvavio.ulala.ServerConfig;
import com.ralvavio.ulala.UApp;
import com.ralvavio.ulala.activity.ChargeActivity;
import com.ralvavio.ulala.activity.WebActivity;
import com.ralvavio.ulala.common.DataService;
import com.ralvavio.ulala.common.SendGift;
import com.ralvavio.ulala.common.ServiceCallback;
import com.ralvavio.ulala.database.GuardItem;
import com.ralvavio.ulala.database.UserInfo;
import com.ralvavio.ulala.util.AppUtils;
import com.ralvavio.ulala.util.ToastHelper;

import java.util.ArrayList;
import java.util.List;

public class GuardBuyDialog extends ActivityDialog implements View.OnClickListener{
    /**
     * The user the guard is bought for; its id goes to buyGuard and its profile fills the header
     * views.
     */
    private UserInfo user;
    private List<GuardItem> guardItems = new ArrayList<>();
    private GuardAdapter adapter;
    private TextView guardNameView;
    /**
     * Null until initViews picks the first item; buy does nothing while it stays null, which
     * happens when the guard list is empty.
     */
    private GuardItem selectedGuard = null;
    OnItemClickListener itemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            int total = guardItems.size();
            // getAdapterPosition returns RecyclerView.NO_POSITION (-1) when the holder is not
            // bound to a position, so negative and out-of-range taps are ignored.
            if (position >= total || position < 0 ) return;

            selectedGuard = guardItems.get(position);
            // Clears every flag and sets only the tapped one, so exactly one item is checked;
            // tapping position 2 of three items leaves items 0 and 1 unchecked.
            for (int i = 0; i < total; i ++) {
                guardItems.get(i).setChecked(false);
                if (i == position) {
                    guardItems.get(position).setChecked(true);
                }
            }

            // A full refresh is used because both the old and the new selection change background.
            adapter.notifyDataSetChanged();
            guardNameView.setText(guardItems.get(position).getName());
        }
    };

    private Activity activity;

    private Resources resources;

    public GuardBuyDialog(Activity activity, UserInfo user, int themeResId) {
        super(activity, themeResId);
        this.activity = activity;
        this.user = user;
        this.resources = activity.getResources();
        initViews();
    }

    public GuardBuyDialog(Activity activity, UserInfo user) {
        super(activity);
        this.activity = activity;
        this.user = user;
        this.resources = activity.getResources();
        initViews();
    }

    private void initViews() {
        UserAvator headImg = (UserAvator) findViewById(R.id.head_img);
        TextView name = (TextView) findViewById(R.id.name);
        TextView idTv = (TextView) findViewById(R.id.id);
        ImageView gender = (ImageView)findViewById(R.id.gender);
        guardNameView = (TextView) findViewById(R.id.select_guard_name);

        findViewById(R.id.close).setOnClickListener(this);
        findViewById(R.id.purchese).setOnClickListener(this);

        headImg.setUser(user);
        // The localized id template is filled with the user's BNo turned into a string.
        idTv.setText(String.format(resources.getString(R.string.user_info_id) , user.getBNo()+""));
        name.setText(user.getNickName());
        // A sex of 0 shows the female icon; any other value shows the male icon.
        gender.setImageResource(user.getSex() == 0 ? R.drawable.global_female : R.drawable.global_male);

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        // The selection loop below sets checked flags on the returned items, so the first item
        // starts selected and the name label matches it.
        guardItems = AppUtils.getGuardItems();
        if (guardItems.size() > 0 && selectedGuard == null) {
            for (GuardItem item : guardItems) {
                item.setChecked(false);
            }
            selectedGuard = guardItems.get(0);
            selectedGuard.setChecked(true);
            guardNameView.setText(selectedGuard.getName());
        }

        adapter = new GuardAdapter(itemClickListener);
        recyclerView.setAdapter(adapter);
        // Horizontal layout so the options scroll sideways; bindItem sizes each to a third of the
        // usable width.
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
            }
        });
    }

    /**
     * Starts the purchase of selectedGuard for the target user; nothing happens when no guard is
     * selected.
     */
    private void buy() {
        if (selectedGuard != null) {
            // The balance comes from the user info held by AppUtils, not from the target user, and
            // is compared with the guard's value.
            if (AppUtils.getUserInfo(UApp.getInstance()).getDiamondTotal() < selectedGuard.getValue()) {
                new android.support.v7.app.AlertDialog.Builder(activity)
                        .setTitle(android.R.string.dialog_alert_title)
                        .setMessage(R.string.diamond_insufficent)
                        .setPositiveButton(android.R.string.yes,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // The recharge screen is only started while the host
                                        // activity is neither destroyed nor finishing.
                                        if (activity.isDestroyed() || activity.isFinishing()) return;
                                        Intent intent = new Intent(activity, ChargeActivity.class);
                                        activity.startActivity(intent);
                                    }
                                }
                        )
                        .setNegativeButton(android.R.string.no,
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Declining the recharge closes the guard dialog as well
                                        // as the alert.
                                        dismiss();
                                    }
                                }
                        ).create().show();
            } else {
                // With enough balance the server call is made; its result arrives in onFinished as
                // a SendGift.
                DataService.getInstance(UApp.getInstance()).buyGuard(user.getUserId(),
                        selectedGuard.getId(), new ServiceCallback() {
                            @Override
                            public void onFinished(Object obj) {
                                handleGift((SendGift) obj);
                            }

                            public void handleGift(SendGift msg) {
                                super.onFinished(msg);
                                // A non-zero error code means the purchase failed, and the
                                // server's message is shown as a toast with nothing else changed.
                                if (msg.getErrCode() != 0) {
                                    ToastHelper.showToast(activity, msg.getErrMsg());
                                } else {
                                    // This local user is the one AppUtils holds, shadowing the
                                    // target user field; the server-reported diamond count
                                    // replaces its balance before it is saved.
                                    UserInfo user = AppUtils.getUserInfo(UApp.getInstance());
                                    user.setDiamondTotal(msg.getDiaCount());
                                    AppUtils.saveUserInfo(null);
                                    // The listener is optional and only called after a successful
                                    // purchase.
                                    if(null != listener){
                                        listener.onGuardBought();
                                    }
                                }
                            }
                        });
            }
        }
    }

    @Override
    public void initContentView() {
        setContentView(R.layout.layout_dialog_defender);

        // The explanation link is wired here, while close and purchase are wired in initViews; all
        // three go to onClick.
        findViewById(R.id.guard_explain).setOnClickListener(this);
    }

    private OnGuardBoughtListener listener;
    public void setOnGuardBoughtListener(OnGuardBoughtListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close:
                dismiss();
                break;
            case R.id.guard_explain:
                if (activity.isDestroyed() || activity.isFinishing()) return;
                // Opens the guard explanation page under the configured API base URL in
                // WebActivity.
                WebActivity.start(activity, ServerConfig.apiBase + "/share/guard-explain", false);
                break;
            case R.id.purchese:
                buy();
                break;
            default:
                break;
        }
    }

    public interface OnGuardBoughtListener {
        void onGuardBought();
    }

    /**
     * Reads the dialog's guardItems, resources and window, so it is a non-static inner class tied
     * to one dialog instance.
     */
    private class GuardAdapter extends RecyclerView.Adapter<GuardViewHolder> {
        private OnItemClickListener listener;

        public GuardAdapter(OnItemClickListener listener) {
            this.listener = listener;
        }

        @Override
        public GuardViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            return newViewHolder(viewGroup, viewType);
        }

        @Override
        public void onBindViewHolder(GuardViewHolder viewHolder, int position) {
            bindItem(viewHolder, position);
        }

        public void bindItem(GuardViewHolder holder, int position) {
            // Positions past the end of guardItems and null items are skipped, leaving the
            // recycled view unchanged.
            if (position < guardItems.size()) {
                GuardItem item = guardItems.get(position);
                if (item != null) {
                    holder.priceView.setText(AppUtils.formatCount(item.getValue()));
                    holder.nameView.setText(item.getName());
                    // The checked flag picks the background, so the highlighted item follows
                    // whatever itemClickListener last set.
                    if (item.isChecked()) {
                        holder.guardItemView.setBackgroundResource(R.drawable.bg_guard_buy_item_selected);
                    } else {
                        holder.guardItemView.setBackgroundResource(R.drawable.bg_guard_buy_item_enable);
                    }

                    // three items fit across the screen between the outer margins
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.guardItemView.getLayoutParams();
                    // For example, a 1080 px screen with 32 px horizontal margins and a 16 px item
                    // margin gives (1080 - 64 - 32) / 3 = 328 px per item.
                    int width = AppUtils.getScreenWidth(getWindow().getWindowManager());
                    params.width = (int) ((width -
                            (int)resources.getDimension(R.dimen.activity_horizontal_margin) * 2
                            - (int)resources.getDimension(R.dimen.guard_item_margin) * 2
                    ) / 3.0f);
                    // Only items after the first get a left gap, so three visible items carry two
                    // gaps, matching the two item margins subtracted from the width.
                    if (position == 0) {
                        params.leftMargin = 0;
                    } else {
                        params.leftMargin = (int)activity.getResources().getDimension(R.dimen.guard_item_margin);
                    }
                }
            }
        }

        public GuardViewHolder newViewHolder(ViewGroup viewGroup, int viewType) {
            View view = View.inflate(activity, R.layout.item_guard_buy, null);
            GuardViewHolder holder = new GuardViewHolder(view, listener);
            return holder;
        }

        @Override
        public int getItemCount() {
            return guardItems.size();
        }
    }

    static class GuardViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        private TextView nameView;
        private TextView priceView;
        private OnItemClickListener listener;
        private View guardItemView;

        public GuardViewHolder(View itemView, OnItemClickListener listener) {
            super(itemView);
            this.listener = listener;
            guardItemView = itemView.findViewById(R.id.guard_item);
            nameView = (TextView) itemView.findViewById(R.id.name);
            priceView = (TextView) itemView.findViewById(R.id.price);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (listener != null) {
                // getAdapterPosition gives the position at tap time, which may be NO_POSITION
                // during a pending change; itemClickListener filters that out.
                listener.onItemClick(view, getAdapterPosition());
            }
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
}
