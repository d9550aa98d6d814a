/*
 * Lists the current user's auction history in a RecyclerView, as one column or as a grid depending
 * on the column-count argument. onCreateView sets up the list with an adapter over the current
 * items and starts loadHistory. The load callback either replaces the adapter with one over the
 * returned items or shows the empty view. Tapping an item opens an auction info web page keyed by
 * the item's number, and onDestroy clears list so a late response is skipped.
 */
package com.ralvavio.ulala.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralvavio.ulala.R;
import com.ralvavio.ulala.ServerConfig;
import com.ralvavio.ulala.UApp;
import com.ralvavio.ulala.activity.BaseFragment;
import com.ralvavio.ulala.activity.WebActivity;
import com.ralvavio.ulala.common.AuctionHistoryList;
import com.ralvavio.ulala.common.DataService;
import com.ralvavio.ulala.common.ServiceCallback;
import com.ralvavio.ulala.model.AuctionHistoryItem;
import com.ralvavio.ulala.util.AppUtils;
import com.ralvavio.ulala.view.DividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

public class GiftAuctionFragment extends BaseFragment {
    /**
     * The default of 1 gives a single-column linear list when no argument is set.
     */
    private int columnCount = 1;
    private List<AuctionHistoryItem> auctionItems = new ArrayList<>();
    private RecyclerView.Adapter adapter;
    private String logTag = "GiftAuctionFragment";
    RecyclerView list;
    View emptyView;
    public GiftAuctionFragment() {
    }

    public static GiftAuctionFragment newInstance(int columnCount) {
        GiftAuctionFragment fragment = new GiftAuctionFragment();
        Bundle args = new Bundle();
        args.putInt("column-count", columnCount);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Requests the history for the stored user id; onFinished casts the response and forwards it
     * to onHistoryLoaded.
     */
    private void loadHistory() {
        DataService.getInstance(UApp.getInstance()).getAuctionHistory(AppUtils.getUid(UApp.getInstance()), new ServiceCallback() {
            public void onHistoryLoaded(AuctionHistoryList auctionHistoryList) {
                super.onFinished(auctionHistoryList);
                // An error response leaves the list as it is, with no message shown.
                if (list != null && auctionHistoryList.getErrCode() == 0) {
                    // The response list replaces the field, so a later onCreateView starts its
                    // adapter from these items.
                    auctionItems = auctionHistoryList.getList();
                    if (auctionItems == null || auctionItems.size() == 0) {
                        // list is null once onDestroy has run, so a late response
                        // is skipped above.
                        list.setVisibility(View.GONE);
                        emptyView.setVisibility(View.VISIBLE);
                    } else {
                        list.setVisibility(View.VISIBLE);
                        emptyView.setVisibility(View.GONE);
                        adapter = new AuctionHistoryAdapter(auctionItems, itemClickListener);
                        list.setAdapter(adapter);
                        adapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onFinished(Object obj) {
                onHistoryLoaded((AuctionHistoryList) obj);
            }
        });
    }

    /**
     * Passed to every adapter created here; a null item is ignored.
     */
    OnAuctionItemClickListener itemClickListener = new OnAuctionItemClickListener() {
        @Override
        public void onItemClick(AuctionHistoryItem item) {
            if(item != null) {
                // The item's number is appended as the "no" query parameter of the auction info
                // page.
                WebActivity.start(getActivity(), ServerConfig.apiBase + "/share/auction-info?no=" + item.getNo(), true);
            }
        }
    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            columnCount = getArguments().getInt("column-count");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_giftauction_list,container,false);
        Context context = view.getContext();
        list = (RecyclerView)view.findViewById(R.id.list);
        // A count of 1 or less gives a linear list; for example 3 gives a three-column grid.
        if (columnCount <= 1) {
            list.setLayoutManager(new LinearLayoutManager(context));
        } else {
            list.setLayoutManager(new GridLayoutManager(context,columnCount));
        }
        adapter = new AuctionHistoryAdapter(auctionItems,itemClickListener);
        RecyclerView.ItemDecoration itemDecor = new DividerItemDecoration(0,0,0,20);
        list.addItemDecoration(itemDecor);
        list.setAdapter(adapter);

        emptyView = view.findViewById(R.id.nodata);
        loadHistory();
        return view;
    }

    @Override
    public void onDestroy() {
        // Any exception while clearing the list is ignored, so super.onDestroy always runs.
        try {
            if (list != null) {
                list.removeAllViews();
                list = null;
            }
        } catch (Exception e) {
        }
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared on detach; an adapter created after this receives a null listener.
        itemClickListener = null;
    }


    /**
     * Receives the tapped auction item from the adapter.
     */
    public interface OnAuctionItemClickListener {
        void onItemClick(AuctionHistoryItem item);
    }
}
