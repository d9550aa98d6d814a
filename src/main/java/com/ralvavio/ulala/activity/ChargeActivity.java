/*
 * Builds the charge screen, which shows the user's gem balance, a link to the recharge history and
 * a list of pay-way logos, and opens ChargePayActivity with the tapped pay way. onCreate sets the
 * layout, then bindBalanceViews wires the balance views and requests the current user, then
 * loadPayWays binds the adapter and requests the pay ways. Each request answers through
 * ServiceCallback.onFinished, which casts the result and passes it to a typed handler that updates
 * the views. The adapter holds the same list instance as the activity, so appending to payWays and
 * then calling notifyDataSetChanged refreshes the rows.
 */
package com.ralvavio.ulala.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvavio.ulala.R;
import com.ralvavio.ulala.ServerConfig;
import com.ralvavio.ulala.UApp;
import com.ralvavio.ulala.common.DataService;
import com.ralvavio.ulala.common.OtherUser;
import com.ralvavio.ulala.common.PayWay;
import com.ralvavio.ulala.common.PayWayList;
import com.ralvavio.ulala.common.ServiceCallback;
import com.ralvavio.ulala.database.UserInfo;
import com.ralvavio.ulala.util.AppUtils;
import com.ralvavio.ulala.util.ToastHelper;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

public class ChargeActivity extends BaseActivity {

    private TextView gemText;
    private ListView payWayGrid;
    private PayWayAdapter adapter;
    /**
     * Shared with PayWayAdapter by reference and only filled by addAll when the pay-way request
     * succeeds.
     */
    private List<PayWay> payWays = new ArrayList<>();
    private TextView promotionText;

    private void loadPayWays() {

        payWayGrid = (ListView) findViewById(R.id.pay_way_grid);
        promotionText = (TextView) findViewById(R.id.tv_promotion);
        // The adapter gets this very list, not a copy, so the later addAll becomes visible once
        // notifyDataSetChanged runs.
        adapter = new PayWayAdapter(payWays);

        payWayGrid.setAdapter(adapter);
        payWayGrid.setOnItemClickListener(itemClickListener);


        DataService dataService = DataService.getInstance(ChargeActivity.this);
        dataService.getPayWayList(new ServiceCallback() {
            public void onPayWayListLoaded(PayWayList list) {
                // super here reaches ServiceCallback's own onFinished, not the override below, so
                // this call does not loop back into onPayWayListLoaded.
                super.onFinished(list);
                // Success needs both error code 0 and at least one pay way; a code of 0 with an
                // empty list still falls to the toast branch and shows getErrMsg.
                if (list.getErrCode() == 0 && list.getPayWayList().size() != 0) {

                    // An empty or null promotion leaves whatever text the layout already holds.
                    if (!TextUtils.isEmpty(list.getPayPromotionAd())){
                        promotionText.setText(list.getPayPromotionAd());
                    }

                    payWays.addAll(list.getPayWayList());
                    adapter.notifyDataSetChanged();
                } else {
                    ToastHelper.showToast(ChargeActivity.this, list.getErrMsg());
                }
            }

            @Override
            public void onFinished(Object o) {
                // The cast assumes getPayWayList delivers a PayWayList; any other result type
                // throws ClassCastException here.
                onPayWayListLoaded((PayWayList) o);
            }
        });
    }

    class PayWayAdapter extends BaseAdapter{

        private List<PayWay> payWays;
        private Resources resources;
        int itemMargin;
        int itemHeight;

        public PayWayAdapter(List<PayWay> payWays) {
            this.payWays = payWays;
            resources = getResources();
            itemMargin = (int) resources.getDimension(R.dimen.margin_items_block);
            itemHeight = (int) resources.getDimension(R.dimen.pay_way_height);
        }

        @Override
        public int getCount() {

            return payWays.size();
        }

        @Override
        public Object getItem(int i) {
            return payWays.get(i);
        }

        @Override
        public long getItemId(int i) {
            // Every row reports id 0, so the click listener finds the item by position instead.
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            View v;
            final PayWay payWay = payWays.get(i);
            if (payWay == null)
                return null;

            ViewHolder viewHolder;
            // A new row is inflated and its holder attached as the tag only when there is no
            // recycled view; recycled rows reuse the holder from their tag.
            if (view == null){
                viewHolder = new ViewHolder();
                v = View.inflate(ChargeActivity.this, R.layout.item_pay_way, null);
                viewHolder.logoView = (SimpleDraweeView) v.findViewById(R.id.image);

                v.setTag(viewHolder);
            }else{
                v = view;
                viewHolder = (ViewHolder) v.getTag();
            }
            viewHolder.logoView.setImageURI(Uri.parse(payWay.getLogoUrl()));

            // A selected pay way shows its logo disabled, and an unselected one shows it enabled,
            // which also resets recycled rows.
            if (payWay.isSelected()) {
                viewHolder.logoView.setEnabled(false);
            } else {
                viewHolder.logoView.setEnabled(true);
            }

            return v;
        }

        class ViewHolder{
            SimpleDraweeView logoView;
        }
    }
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            // The item is read back from the adapter at the clicked position and sent under the
            // "selectedPayWay" extra, which needs PayWay to be Parcelable or Serializable for this
            // putExtra overload to compile.
            PayWay payWay = (PayWay) adapterView.getAdapter().getItem(i);
            Intent intent = new Intent(ChargeActivity.this, ChargePayActivity.class);
            intent.putExtra("selectedPayWay", payWay);
            startActivity(intent);
        }
    };

    private void bindBalanceViews() {
        // gemText is assigned here, so this must run before the user request in loadBalance can
        // answer.
        gemText = (TextView) findViewById(R.id.tv_my_gem);
        TextView billText = (TextView) findViewById(R.id.tv_bill);
        //消费记录页面
        billText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The history URL carries the stored access token as an access-token query
                // parameter.
                WebActivity.start(ChargeActivity.this,
                        ServerConfig.rechargeHistoryUrl + "?access-token="
                                + AppUtils.getAccessToken(UApp.getInstance()), true);

            }
        });

        loadBalance();
    }

    private void loadBalance() {
        DataService dataService = DataService.getInstance(ChargeActivity.this);
        // Concatenating with an empty string turns the uid into the String id that getUserById
        // takes.
        dataService.getUserById("" + AppUtils.getUid(this), new ServiceCallback() {
            public void onUserLoaded(OtherUser user) {
                super.onFinished(user);
                if (user.getErrCode() != 0) {
                    ToastHelper.showToast(ChargeActivity.this, user.getErrMsg());
                } else {
                    // The diamond total is formatted with the R.string.number pattern.
                    gemText.setText(String.format(getString(R.string.number), user.getUserInfo().getDiamondTotal()));

                    //update user
                    UserInfo userInfo = user.getUserInfo();
                    // The fresh UserInfo is kept in AppUtils and written to the DAO session, and
                    // any database exception is swallowed, so the balance shown stays as it is.
                    AppUtils.setUserInfo(userInfo);
                    try {
                        AppUtils.getDaoSession(UApp.getInstance()).update(userInfo);
                    } catch (Exception e) {
                    }
                }
            }

            @Override
            public void onFinished(Object o) {
                onUserLoaded((OtherUser) o);
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before bindBalanceViews and loadPayWays, since both look up views
        // in it.
        setContentView(R.layout.activity_charge);
        // Balance views are bound before the pay ways load, and both need the layout set just
        // above.
        bindBalanceViews();
        loadPayWays();
    }
}
