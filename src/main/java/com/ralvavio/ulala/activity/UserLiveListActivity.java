/*
 * Shows one user's live rooms in a paged list that can be switched between two categories. The two
 * tab views reset paging and call loadRooms, which replaces the whole list. Scrolling to the last
 * row while idle calls loadNextPage, which appends the next page. The fields page, pageCount and
 * loading carry paging state between these callbacks, and loading stops a second fetch from
 * starting while one is in flight. onCreate must run initViews before the simulated tab click, so
 * that the views and adapter exist when the first load starts.
 */
package com.ralvavio.ulala.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvavio.ulala.R;
import com.ralvavio.ulala.adapter.RoomListAdapter;
import com.ralvavio.ulala.common.DataService;
import com.ralvavio.ulala.common.LiveRoomList;
import com.ralvavio.ulala.common.ServiceCallback;
import com.ralvavio.ulala.model.RoomInfo;
import com.ralvavio.ulala.util.AppUtils;
import com.ralvavio.ulala.util.ToastHelper;
import com.ralvavio.ulala.view.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

import retrofit.RetrofitError;

public class UserLiveListActivity extends BaseActivity implements View.OnClickListener, AbsListView.OnScrollListener, AdapterView.OnItemClickListener{
    private TextView newestView;
    private TextView hottestView;
    private ListView listView;
    private View noDataView;
    private RoomListAdapter adapter;
    private View footerView;

    private LoadingDialog loadingDialog;

    /**
     * Backing list shared with the adapter; showRooms swaps in a new list reference and hands it
     * to the adapter, so that loadNextPage appends to the same list the adapter draws from.
     */
    private List<RoomInfo> rooms = new ArrayList<RoomInfo>();

    /**
     * 0 最新
     * 1 最热
     */
    private int category = 0;

    //当前页码
    private int page = 1;

    //页总数
    private int pageCount = 1;

    //正在加载
    private boolean loading = false;

    /**
     * Set once in onCreate and sent with every page request.
     */
    private long uid;

    /**
     * Fetches the page number held in page for the current category behind a modal dialog,
     * replacing whatever the list showed; the dialog is created on first use and reused
     * afterwards.
     */
    private void loadRooms(){
        if(loadingDialog == null){
            loadingDialog = new LoadingDialog(this);
        }

        loadingDialog.show();

        // Blocks onScrollStateChanged from starting loadNextPage; this method clears it only on
        // the success branch.
        loading = true;

        DataService.getInstance(this).getLiveByUserPage(uid, category, page, new ServiceCallback() {
            public void handleResult(LiveRoomList data) {
                super.onFinished(data);

                // A nonzero error code shows the server message and leaves the current rooms in
                // place.
                if(data.getErrCode() != 0){
                    ToastHelper.showToast(UserLiveListActivity.this, data.getErrMsg());
                    if(loadingDialog != null){
                        loadingDialog.dismiss();
                    }

                }else{
                    showRooms(data.getRoomInfo());

                    // Page and page count come from the reply, so the scroll check compares
                    // against the server's own numbers.
                    page = data.getPage();
                    pageCount = data.getPageCount();
                    loading = false;

                    if(loadingDialog != null){
                        loadingDialog.dismiss();
                    }
                }
            }

            @Override
            public void onFinished(Object o) {
                // The result arrives as Object and is cast, so this request expects a LiveRoomList
                // back.
                handleResult((LiveRoomList) o);
            }
        });
    }

    /**
     * A null list changes nothing; a non-empty list swaps the no-data view for the list; an empty
     * list is still handed to the adapter.
     */
    private void showRooms(List<RoomInfo> roomsData){
        if(roomsData == null){
            return;
        }

        rooms = roomsData;

        if(rooms.size() > 0){
            listView.setVisibility(View.VISIBLE);
            noDataView.setVisibility(View.GONE);
        }

        adapter.setRooms(rooms);
        adapter.notifyDataSetChanged();
    }

    /**
     * Pre-increments page before the request: on page 2 of 5 it asks for 3, and on a server error
     * or network failure page-- returns it to 2 so the next scroll retries page 3. The footer is
     * removed and loading cleared in every outcome.
     */
    private void loadNextPage(){
        loading = true;

        DataService.getInstance(this).getLiveByUserPage(uid, category, ++page, new ServiceCallback() {
            public void handleResult(LiveRoomList data) {
                super.onFinished(data);

                if(data.getErrCode() != 0){
                    ToastHelper.showToast(UserLiveListActivity.this, data.getErrMsg());
                    page--;

                }else{
                    // Appends to the list the adapter already holds, so notifying it is enough to
                    // show the new rows.
                    rooms.addAll(data.getRoomInfo());
                    adapter.notifyDataSetChanged();

                    page = data.getPage();
                    pageCount = data.getPageCount();
                }
                loading = false;
                listView.removeFooterView(footerView);
            }

            @Override
            public void onFinished(Object o) {
                handleResult((LiveRoomList) o);
            }

            @Override
            public void onError(RetrofitError error) {
                page--;
                loading = false;
                listView.removeFooterView(footerView);
            }
        });
    }

    private void bindListeners(){
        newestView.setOnClickListener(this);
        hottestView.setOnClickListener(this);
    }

    private void initViews(){
        noDataView = findViewById(R.id.no_data);
        newestView = (TextView)findViewById(R.id.live_newest);
        hottestView = (TextView)findViewById(R.id.live_hottest);
        listView = (ListView)findViewById(R.id.listview);
        footerView = View.inflate(this, R.layout.layout_listview_footer, null);

        // The list stays hidden behind the no-data view until showRooms receives a non-empty list.
        listView.setVisibility(View.GONE);
        noDataView.setVisibility(View.VISIBLE);

        adapter = new RoomListAdapter(rooms, this, false);
         listView.setAdapter(adapter);

        listView.setOnItemClickListener(this);
        listView.setOnScrollListener(this);
    }

    /**
     * Disabling the tapped tab and enabling the other marks the active category; page goes back to
     * 1 so loadRooms fetches a fresh first page.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.live_newest:
                trackEvent("点击最新", "点击最新");
                newestView.setEnabled(false);
                hottestView.setEnabled(true);

                page = 1;
                category = 0;
                loadRooms();
                break;

            case R.id.live_hottest:
                trackEvent("点击最热", "点击最热");
                newestView.setEnabled(true);
                hottestView.setEnabled(false);

                page = 1;
                category = 1;
                loadRooms();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_me_live);
        // Falls back to the signed-in user's id when no uid extra was passed.
        uid = getIntent().getLongExtra("uid", AppUtils.getUid(this));
        String name = getIntent().getStringExtra("extra_username");

        //负责初始化UI
        initViews();
        //负责绑定点击事件
        bindListeners();
        //模拟点击最新
        newestView.callOnClick();
        if (!TextUtils.isEmpty(name)) {
            ((TextView) findViewById(R.id.title)).setText(name);
        }
    }

    @Override
    public void onDestroy() {
        // Exceptions here are swallowed so super.onDestroy still runs.
        try {
            if (listView != null) {
                listView.removeAllViews();
                listView = null;
            }
        } catch (Exception e) {
        }
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        trackEvent("观看历史记录", "观看历史");
        // Tapping the footer gives position equal to rooms.size(), which this check ignores.
        if(position < rooms.size()){
            RoomInfo info = rooms.get(position);

            if(info != null){
                openRoom(info);
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {

        if(loading){
            return;
        }

        // With 20 rows, lastIndex is 19; when scrolling stops with row 19 visible and page 1 is
        // below pageCount 3, the footer is added and page 2 is requested.
        int lastPosition = absListView.getLastVisiblePosition();

        int lastIndex = absListView.getCount() - 1;

        if(scrollState == SCROLL_STATE_IDLE && lastPosition == lastIndex && page < pageCount){
            listView.addFooterView(footerView);
            loadNextPage();
        }
    }

    /**
     * Paging reacts only to scroll-state changes, so this callback does nothing.
     */
    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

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
}
