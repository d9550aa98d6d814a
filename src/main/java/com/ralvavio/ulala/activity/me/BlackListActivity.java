/*
 * Lists the users the current user has blacklisted and lets them remove one. onCreate sets up the
 * views with the refresh spinner on and loads the list from the data service; a pull-to-refresh
 * loads it the same way. A successful load replaces the shared users list and redraws. The adapter
 * reads that list for its count and rows, and gives each row's remove button a listener that holds
 * the row position. That listener asks for confirmation, sends the removal to the server and, on
 * error code 0, drops the user from the list and redraws.
 */
package com.ralvavio.ulala.activity.me;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvavio.ulala.R;
import com.ralvavio.ulala.activity.BaseActivity;
import com.ralvavio.ulala.common.BlackList;
import com.ralvavio.ulala.common.DataService;
import com.ralvavio.ulala.common.ResponseError;
import com.ralvavio.ulala.common.ServiceCallback;
import com.ralvavio.ulala.database.UserInfo;
import com.ralvavio.ulala.util.ToastHelper;
import com.ralvavio.ulala.view.UserAvator;

import java.util.ArrayList;
import java.util.List;

/*
   我的-黑名单
 */
public class BlackListActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {
    private ListView listView;
    private BlackListAdapter adapter;                                 // 数据适配器

    private SwipeRefreshLayout swipeRefresh;           // 下拉刷新控件

    /**
     * Shared by the adapter and the remove listeners; getCount and the removal callback both allow
     * for it being null.
     */
    private List<UserInfo> users = new ArrayList<>();

    /**
     * The new list replaces the old one instead of being merged, so a refresh drops rows the
     * server no longer returns.
     */
    private void showUsers(List<UserInfo> users) {
        trackEvent("获取黑名单成功", "获取黑名单成功");
        this.users = users;
        // Stops the spinner turned on in initViews or by a pull-to-refresh. On an error response
        // the load callback stops it.
        swipeRefresh.setRefreshing(false);
        adapter.notifyDataSetChanged();
    }

    /** 初始化控件 */
    private void initViews() {
        trackEvent("黑名单初始化", "黑名单初始化");
        // 初始化下拉刷新控件
        swipeRefresh = (SwipeRefreshLayout)findViewById(R.id.swipe);
        // Turned on before the first load, so the spinner shows while the first request runs.
        swipeRefresh.setRefreshing(true);
        swipeRefresh.setOnRefreshListener(this);

        // 初始化黑名单列表
        listView = (ListView)findViewById(R.id.lv_black);

        // 初始化适配器
        adapter = new BlackListAdapter();
        listView.setAdapter(adapter);
    }

    private void loadBlackList() {
        DataService.getInstance(this).getBlackList(new ServiceCallback<BlackList>() {
            @Override
            public void onFinished(BlackList resultObj) {
                super.onFinished(resultObj);
                // A nonzero error code stops the spinner and shows the server message; the current
                // list is left as it was.
                if (resultObj.getErrCode() != 0) {
                    swipeRefresh.setRefreshing(false);
                    ToastHelper.showToast(BlackListActivity.this, resultObj.getErrMsg());
                } else {
                    showUsers(resultObj.getList());
                }
            }
        });
    }

    @Override
    public void onRefresh() {
        loadBlackList();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blacklist);

        // 初始化控件
        initViews();

        // 加载黑名单
        loadBlackList();
    }

    @Override
    public void onDestroy() {
        // Any exception during this cleanup is ignored, so super.onDestroy still runs.
        try {
            if (listView != null)  {
                listView.removeAllViews();
                listView = null;
            }
        } catch (Exception e) {

        }
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
        trackPageStart(this, "黑名单页面");
    }

    @Override
    protected void onStop() {
        super.onStop();
        trackPageEnd(this, "黑名单页面");
    }


    /** 视窗持有者 */
    static class ViewHolder {
        /**
         * The holder looks up the three row views once per inflated row; recycled rows get it back
         * from the view tag.
         */
        UserAvator avatar;                  // 用户头像
        TextView nickName,                  // 用户昵称
                 moveOutView;              // 移出黑名单

        public ViewHolder(View view) {
            avatar = (UserAvator)view.findViewById(R.id.icon_sdv);
            nickName = (TextView)view.findViewById(R.id.nick_name_tv);
            moveOutView = (TextView)view.findViewById(R.id.move_out_tv);
        }
    }

    /** 数据适配器 */
    public class BlackListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            if (users == null) {
                return 0;
            } else {
                return users.size();
            }
        }

        @Override
        public Object getItem(int position) {
            // A position at or past the end gives null instead of an index error.
            if (position >= getCount()) {
                return null;
            } else {
                return users.get(position);
            }
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;

            // A new row is inflated and gets its holder attached as the tag; a recycled row reads
            // its holder from the tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(BlackListActivity.this).inflate(R.layout.item_black_list, null);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder)convertView.getTag();
            }

            // Each bind sets a new listener with the current position, replacing the one a
            // recycled row carried from its earlier position.
            if ((position < users.size()) && (position < getCount())) {
                viewHolder.avatar.setUser(users.get(position));
                viewHolder.nickName.setText(users.get(position).getNickName());

                // 移出黑名单的监听器
                viewHolder.moveOutView.setOnClickListener(new RemoveUserListener(BlackListActivity.this, position));
            }
            return convertView;
        }
    }

    /** 移出黑名单 */
    public class RemoveUserListener implements View.OnClickListener {
        /**
         * The row index this listener acts on. The list is read at that index when the button is
         * tapped, not when the row was bound.
         */
        int position = -1;
        Context context;                                // 上下文
        Resources resources;                            // 共享资源

        public RemoveUserListener(Context context, int position) {
            this.context = context;
            this.position = position;
            // Resources come from the enclosing activity, not from the context passed in.
            this.resources = getResources();
        }

        /** 提示对话框 */
        private void confirmRemove() {
            // The index is checked against the list at tap time; if the list is now shorter, the
            // tap does nothing.
            if (position < users.size()) {
                final UserInfo user = users.get(position);
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
                alertDialog.setTitle(resources.getString(R.string.alert_msg));
                alertDialog.setMessage(resources.getString(R.string.once_move_out_black_list_message_text));

                alertDialog.setNegativeButton(resources.getText(android.R.string.cancel),
                        new DialogInterface.OnClickListener() {
                            // Cancel adds no action beyond the dialog closing.
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });



                // The user object was taken when the dialog opened. After success it is removed
                // from the list by object rather than by index, so rows removed in the meantime
                // cannot shift the removal onto another user.
                alertDialog.setPositiveButton(resources.getString(android.R.string.yes),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Uses the user that was at position when the dialog opened.
                                DataService.getInstance(BlackListActivity.this).removeBlack(user.getUserId(), new ServiceCallback<ResponseError>() {
                                    @Override
                                    public void onFinished(ResponseError resultObj) {
                                        super.onFinished(resultObj);
                                        // On an error code the server message is shown and the
                                        // list is left unchanged.
                                        if (resultObj.getErrCode() != 0) {
                                            ToastHelper.showToast(BlackListActivity.this, resultObj.getErrMsg());
                                        } else {
                                            if (users != null) {
                                                users.remove(user);
                                            }
                                            adapter.notifyDataSetChanged();
                                        }
                                    }
                                });
                            }
                        });

                // 弹出提示框
                alertDialog.create().show();
            }
        }

        /** 移出黑名单的事件 */
        @Override
        public void onClick(View v) {
            trackEvent("删除黑名单", "删除黑名单");
            confirmRemove();
        }
    }
}
