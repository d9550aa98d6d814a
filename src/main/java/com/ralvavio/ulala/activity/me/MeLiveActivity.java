/*
 * Shows a user's past live rooms in two tabs, newest and hottest, loaded page by page, and lets
 * the user switch a room between public and private, rename it or delete it from a popup menu. The
 * user id comes from the launching intent, or the stored id when the extra is missing. onCreate
 * clicks the newest tab to start the first load. A tab click resets page and category and calls
 * loadFirstPage, which replaces the list; stopping the scroll at the bottom calls loadNextPage,
 * which appends. The fields page, pageCount and loading are shared by these paths and the scroll
 * listener, and the adapter holds the rooms list, so changes to it show after
 * notifyDataSetChanged.
 */
package com.ralvavio.ulala.activity.me;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatDialog;
import android.support.v7.widget.PopupMenu;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvavio.ulala.R;
import com.ralvavio.ulala.UApp;
import com.ralvavio.ulala.activity.BaseActivity;
import com.ralvavio.ulala.adapter.RoomListAdapter;
import com.ralvavio.ulala.common.DataService;
import com.ralvavio.ulala.common.LiveRoomList;
import com.ralvavio.ulala.common.RoomStatus;
import com.ralvavio.ulala.common.ServiceCallback;
import com.ralvavio.ulala.model.RoomInfo;
import com.ralvavio.ulala.util.AppUtils;
import com.ralvavio.ulala.util.ToastHelper;
import com.ralvavio.ulala.view.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

import retrofit.RetrofitError;

/*
    我的-历史视频
 */
public class MeLiveActivity extends BaseActivity implements View.OnClickListener,
        AbsListView.OnScrollListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener,
        RoomListAdapter.RoomClickListener {
    /**
     * The selected tab is the disabled one; onClick disables the chosen tab and enables the other.
     */
    private TextView newestTab,     // 最新视频
                     hottestTab;    // 最热视频
    private ListView listView;                               // 视频列表
    /**
     * footerView is inflated once and stays in the list only while a next page loads; noDataView
     * shows until a first page with rooms arrives.
     */
    private View footerView, noDataView;               // 分页加载底部视图、无数据提示

    private RoomListAdapter roomAdapter;                     // 历史视频适配器

    private LoadingDialog loadingDialog;                      // 加载窗口
    /**
     * Replaced by each non-null first page, appended to by later pages and shortened by deletes;
     * setRooms gives the adapter the current list.
     */
    private List<RoomInfo> rooms = new ArrayList<>();       // 历史视频列表

    /**
     * 0 for the newest tab and 1 for the hottest; set in onClick and sent with every page request.
     */
    private int category = 0;           // 历史视频类型
    /**
     * page starts at 1 and is overwritten with the server's page number after each successful
     * load; onScrollStateChanged requests more only while page is below pageCount.
     */
    private int page = 1,               // 历史视频列表分页
                pageCount = 1;          // 历史视频总页数

    /**
     * True while a request is in flight. It stops the scroll listener from starting another page
     * load. It is reset in the success branches and when a next-page load fails.
     */
    private boolean loading = false;    // 分页标识
    /**
     * Kept in a field so the menu's click handler can dismiss it.
     */
    PopupMenu popupMenu;

    /**
     * Whose rooms are listed; read once in onCreate and sent with every page request.
     */
    private long uid;                   // 用户id
    /**
     * Builds the title dialog but does not show it; the caller shows it. The confirm button passes
     * the text to the listener only when it is not empty, and both buttons close the dialog.
     */
    private Dialog showTitleDialog(final TitleInputListener listener) {
        final AppCompatDialog dialog = new AppCompatDialog(this);
        dialog.setContentView(R.layout.edit_title);
        dialog.setTitle(R.string.melive_item_tittle);

        try {

            // Sets the dialog to 90% of the screen width, e.g. 1080 px gives 972 px; if this fails
            // the dialog keeps its default width.
            int width = (int)(getResources().getDisplayMetrics().widthPixels * 0.9);
            WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
            params.width = width;
            dialog.getWindow().setAttributes(params);
        } catch (Exception e) {

        }

        final EditText text = (EditText) dialog.findViewById(R.id.edittext);
        dialog.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.findViewById(R.id.yes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String title = text.getText().toString();
                if (!TextUtils.isEmpty(title)) {
                    listener.onTitleInput(title);
                }

                dialog.dismiss();
            }
        });

        return dialog;
    }

    /** 加载第一页视频 */
    private void loadFirstPage() {

        // 显示等待浮层
        if (loadingDialog == null) {
            // One loading dialog is created and then reused on every tab switch.
            loadingDialog = new LoadingDialog(this);
        }
        loadingDialog.show();
        loading = true;
        DataService.getInstance(this).getLiveByUserPage(uid, category, page, new ServiceCallback<LiveRoomList>() {
            @Override
            public void onFinished(LiveRoomList resultObj) {
                super.onFinished(resultObj);
                if (resultObj.getErrCode() != 0) {
                    ToastHelper.showToast(MeLiveActivity.this, resultObj.getErrMsg());
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                } else {
                    showRooms(resultObj.getRoomInfo());
                    page = resultObj.getPage();
                    pageCount = resultObj.getPageCount();
                    loading = false;

                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                }
            }
        });
    }

    private void showRooms(List<RoomInfo> roomInfos) {
        // A null list leaves the previous rooms on screen.
        if (roomInfos == null) {
            return;
        }
        rooms = roomInfos;
        // The list replaces the empty-state view only when rooms arrive; for an empty list the
        // visibility is left as it is.
        if (rooms.size() > 0) {
            listView.setVisibility(View.VISIBLE);
            noDataView.setVisibility(View.GONE);
        }

        // rooms now points to a new list object, so the adapter has to be given it again.
        roomAdapter.setRooms(rooms);
        roomAdapter.notifyDataSetChanged();
    }

    private void loadNextPage() {
        loading = true;
        // Pre-increment: page moves on before the request. On an error it goes back.
        DataService.getInstance(this).getLiveByUserPage(uid, category, ++page, new ServiceCallback<LiveRoomList>() {
            @Override
            public void onFinished(LiveRoomList resultObj) {
                super.onFinished(resultObj);
                if (resultObj.getErrCode() != 0) {
                    ToastHelper.showToast(MeLiveActivity.this, resultObj.getErrMsg());
                    page--;
                } else {
                    // Appends to the list object the adapter already holds, so a redraw is enough.
                    rooms.addAll(resultObj.getRoomInfo());
                    roomAdapter.notifyDataSetChanged();
                    page = resultObj.getPage();
                    pageCount = resultObj.getPageCount();
                }
                loading = false;
                // The footer added in onScrollStateChanged comes off whether the load succeeded or
                // failed.
                listView.removeFooterView(footerView);
            }

            @Override
            public void onError(RetrofitError error) {
                page--;
                loading = false;
                listView.removeFooterView(footerView);
            }
        });
    }

    private void initTabListeners() {
        newestTab.setOnClickListener(this);
        hottestTab.setOnClickListener(this);
    }

    /** 初始化控件 */
    private void initViews() {
        noDataView = findViewById(R.id.no_data);
        newestTab = (TextView)findViewById(R.id.live_newest);
        hottestTab = (TextView)findViewById(R.id.live_hottest);

        listView = (ListView)findViewById(R.id.listview);
        footerView = View.inflate(this, R.layout.layout_listview_footer, null);

        // Starts with the list hidden and the empty-state view shown until showRooms receives
        // rooms.
        listView.setVisibility(View.GONE);
        noDataView.setVisibility(View.VISIBLE);

        // 初始化列表适配器
        roomAdapter = new RoomListAdapter(rooms, this, true);
        // Registers this activity as the adapter's RoomListAdapter.RoomClickListener, whose
        // showRoomMenu builds the room menu.
        roomAdapter.setOnItemClickListener(this);
        listView.setAdapter(roomAdapter);
        listView.setOnItemClickListener(this);
        listView.setOnScrollListener(this);
        listView.setOnItemLongClickListener(this);
    }

    /** 显示视频操作菜单 */
    @Override
    public void showRoomMenu(View view, final RoomInfo room) {

        // Each call builds a new menu and replaces the one held in the field.
        popupMenu = new PopupMenu(this, view, Gravity.LEFT);

        Menu menu = popupMenu.getMenu();

        // Status 11 gets the public entry and any other status the private one; item ids 1, 2 and
        // 3 select the branch in the click handler.
        if(room.getStatus() == 11){
            menu.add(Menu.FIRST, 1, Menu.NONE, getString(R.string.melive_item_public));
        }else
        {
            menu.add(Menu.FIRST, 1, Menu.NONE, getString(R.string.melive_item_private));
        }
        menu.add(Menu.FIRST, 2, 2, getString(R.string.melive_rename));
        menu.add(Menu.FIRST, 3, 3, getString(R.string.melive_delete));
        popupMenu.show();
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {

                    case 1:
                        // Status 0 becomes 11, and every other status, 11 included, is sent as 0;
                        // e.g. a room with status 5 is sent 0.
                        int status = 0;
                        if(room.getStatus() == 0){
                            status = 11;
                        }
                        // Copied to a final local so the callback can set it on the room once the
                        // server accepts the change.
                        final int newstatus = status;
                        // The new status goes as a string under the field name "status"; the room
                        // object changes only on error code 0.
                        DataService.getInstance(UApp.getInstance()).setRoomStatus(room.getRid(),"status",status+"",new ServiceCallback<RoomStatus>(){

                            @Override
                            public void onFinished(RoomStatus resultObj) {
                                super.onFinished(resultObj);
                                if (resultObj.getErrCode() != 0) {
                                    ToastHelper.showToast(MeLiveActivity.this, resultObj.getErrMsg());
                                } else
                                {
                                    room.setStatus(newstatus);
                                    roomAdapter.notifyDataSetChanged();
                                }

                            }});
                        break;

                    case 2:
                        // The dialog is shown at once, and the rename request runs only after a
                        // non-empty title is confirmed.
                        showTitleDialog(new TitleInputListener() {
                            @Override
                            public void onTitleInput(final String title) {
                                DataService.getInstance(UApp.getInstance()).setRoomStatus(room.getRid(),"title",title,new ServiceCallback<RoomStatus>(){

                                    @Override
                                    public void onFinished(RoomStatus resultObj) {
                                        super.onFinished(resultObj);
                                        if (resultObj.getErrCode() != 0) {
                                            ToastHelper.showToast(MeLiveActivity.this, resultObj.getErrMsg());
                                        } else
                                        {
                                            room.setTitle(title);
                                            roomAdapter.notifyDataSetChanged();
                                        }

                                    }});
                            }
                        }).show();
                        break;

                    case 3:
                        // A delete is sent as a status update to "21"; on success the room is
                        // removed from the shared list by object.
                        DataService.getInstance(UApp.getInstance()).setRoomStatus(room.getRid(),"status","21",new ServiceCallback<RoomStatus>(){

                            @Override
                            public void onFinished(RoomStatus resultObj) {
                                super.onFinished(resultObj);
                                if (resultObj.getErrCode() != 0) {
                                    ToastHelper.showToast(MeLiveActivity.this, resultObj.getErrMsg());
                                } else
                                {
                                    rooms.remove(room);
                                    roomAdapter.notifyDataSetChanged();
                                }

                            }});
                        break;
                }

                // The menu is dismissed after any item, including ids that match no case.
                popupMenu.dismiss();

                return false;
            }
        });
    }

    /** ================================= 事件 ==================================*/

    /** 历史点击监听器 */
    @Override
    public void onClick(View view) {
        switch(view.getId()) {
            case R.id.live_newest:          // 最新的视频
                trackEvent("点击最新", "点击最新");
                // A disabled tab ignores taps, so the current category is not reloaded by tapping
                // it again.
                newestTab.setEnabled(false);
                hottestTab.setEnabled(true);

                // A tab switch starts from page 1 again. loadFirstPage replaces the list instead of
                // appending to it.
                page = 1;
                // Category 0 is the newest tab.
                category = 0;

                loadFirstPage();
                break;

            case R.id.live_hottest:         // 最热的视频
                trackEvent("点击最热", "点击最热");
                newestTab.setEnabled(true);
                hottestTab.setEnabled(false);

                page = 1;
                // Category 1 is the hottest tab.
                category = 1;

                loadFirstPage();
                break;

            default:break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_me_live);

        // Falls back to the stored user id when the intent has no "uid" extra.
        uid = getIntent().getLongExtra("uid", AppUtils.getUid(this));

        // 初始化控件
        initViews();

        // 事件
        initTabListeners();

        // 触发最新的事件
        newestTab.callOnClick();
    }

    @Override
    public void onDestroy() {
        try {
            // Any exception during this cleanup is ignored, so super.onDestroy still runs.
            if (listView != null) {
                listView.removeAllViews();
                listView = null;
            }
        } catch (Exception e) {

        }
        super.onDestroy();
    }

    /** ======================================= 滚动视窗事件 ==============================================*/

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // 滚动停止在列表底部时加载下一页

        if (loading) {
            return;
        }

        // Loads only when the last item is visible and scrolling has stopped; e.g. with 20 items
        // the last visible position must be 19.
        if ((view.getLastVisiblePosition() == view.getCount() - 1) &&
                (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)) {
            // No request is made once the last page is reached; e.g. page 3 of 3 loads nothing
            // more.
            if (page < pageCount) {
                // Added before the request and removed when the request in loadNextPage finishes.
                listView.addFooterView(footerView);
                loadNextPage();
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int i, long l) {
        trackEvent("观看历史记录", "观看历史");
        // Clicks at positions beyond the room list, such as on the footer, are ignored.
        if (i < rooms.size()) {
            openRoom(rooms.get(i));
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Returning false leaves the long click unconsumed.
        return false;
    }

    @Override
    protected void onStart() {
        super.onStart();
        trackPageStart(this, "历史视频页面");
    }

    @Override
    protected void onStop() {
        super.onStop();
        trackPageEnd(this, "历史视频页面");
    }

    /**
     * showTitleDialog calls this with the entered title, and only when the title is not empty.
     */
    public static interface TitleInputListener {
        public abstract void onTitleInput(String title);
    }


}
