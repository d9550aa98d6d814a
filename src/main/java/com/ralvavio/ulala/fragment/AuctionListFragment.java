/*
 * Lists one user's auctions and hands the tapped item to the host activity, which must implement
 * AuctionSelectListener or onAttach throws. Each onResume calls refresh, which fetches the list
 * and replaces items. The adapter reads that field directly and draws each row by status. Running
 * auctions get a countdown whose end triggers another refresh.
 */
package com.ralvavio.ulala.fragment;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvavio.ulala.R;
import com.ralvavio.ulala.UApp;
import com.ralvavio.ulala.common.AuctionList;
import com.ralvavio.ulala.common.DataService;
import com.ralvavio.ulala.common.ServiceCallback;
import com.ralvavio.ulala.model.AuctionItem;
import com.ralvavio.ulala.util.AppUtils;
import com.ralvavio.ulala.view.CountDownTextView;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

public class AuctionListFragment extends Fragment implements AdapterView.OnItemClickListener {

    /**
     * Whose auctions to list; read from the "uid" argument in onCreate and sent with each refresh.
     */
    private long userId;
    private AuctionSelectListener listener;
    private View rootView;
    private ListView listView;
    private AuctionListAdapter adapter;
    /**
     * Starts empty so the adapter reports zero rows before the first reply; refresh replaces the
     * whole list rather than appending to it.
     */
    private List<AuctionItem> items  = new ArrayList<>();

    /**
     * Packs the user id and room id under "uid" and "rid", the keys onCreate reads back.
     */
    public static AuctionListFragment newInstance(long userId, String rid) {
        AuctionListFragment fragment = new AuctionListFragment();
        Bundle args = new Bundle();
        args.putLong("uid", userId);
        args.putString("rid",rid);
        fragment.setArguments(args);
        return fragment;
    }

    public AuctionListFragment() {
        // Required empty public constructor
    }

    /**
     * Shows the nodata view while the adapter is empty and closes the sheet when the background is
     * tapped.
     */
    private void initViews(View rootView) {
        View background = rootView.findViewById(R.id.background);
        View emptyView = rootView.findViewById(R.id.nodata);
        listView = (ListView) rootView.findViewById(R.id.listview);
        listView.setEmptyView(emptyView);
        adapter = new AuctionListAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        background.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null) {
                    getActivity().onBackPressed();
                }
            }
        });
    }

    /**
     * Context saved in onAttach; the adapter inflates row layouts with it.
     */
    private Context context;

    /**
     * Fails with a RuntimeException when the host does not implement AuctionSelectListener.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        if (context instanceof AuctionSelectListener) {
            listener = (AuctionSelectListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            userId = getArguments().getLong("uid");
            String rid = getArguments().getString("rid");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The view is inflated and wired once, so a recreated view reuses the same list and
        // adapter.
        if (rootView == null) {
            rootView  = inflater.inflate(R.layout.layout_auction_list, container, false);
            initViews(rootView);
        }

        return rootView;
    }

    @Override
    public void onDestroy() {
        try {
            if (listView != null) {
                listView.removeAllViews();
                listView = null;
            }
        } catch (Exception e) {

        }
        super.onDestroy();
    }

    /**
     * With the listener dropped, onItemClick ignores taps that arrive after detach.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Takes the row's AuctionItem from the adapter and passes it to the host listener.
        AuctionItem item = (AuctionItem) parent.getAdapter().getItem(position);
        if (null != listener) {
            listener.onAuctionSelected(item);
        }
    }

    public interface AuctionSelectListener {
        public void onAuctionSelected(AuctionItem item);
    }

    /**
     * Fetches again on every resume so statuses and prices are current when the user returns.
     */
    @Override
    public void onResume() {
        super.onResume();
        refresh();
    }


    /**
     * A reply with a nonzero errCode or a null list keeps the rows already shown; otherwise items
     * is replaced and the list redrawn.
     */
    public void refresh() {
        DataService.getInstance(UApp.getInstance()).getAuctionList(userId, new ServiceCallback<AuctionList>() {
            @Override
            public void onFinished(AuctionList auctionList) {
                super.onFinished(auctionList);
                if (auctionList.getErrCode() == 0) {
                    if (auctionList.getGoodsList() != null) {
                        items = auctionList.getGoodsList();
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        });
    }


    /**
     * Holds a row's views; stored as the row's tag so recycled rows skip findViewById.
     */
    static class AuctionViewHolder {
        private SimpleDraweeView imageView;
        private TextView statusView;
        private TextView nameView;
        private TextView viewNumView;
        private CountDownTextView countDownView;
        private TextView labelView;
        private TextView valueView;
    }

    /**
     * Inner class, so it always reads the fragment's current items field; a new list from refresh
     * is picked up at notifyDataSetChanged.
     */
    public class AuctionListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Uses the auction item's own id as the row id.
            return items.get(position).getId();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Returns null for positions past the end or for a null entry.
            if (position >= getCount()) {
                return null;
            }

            AuctionItem item = (AuctionItem) getItem(position);
            if (item == null) {
                return null;
            }
            AuctionViewHolder viewHolder;
            // Only new rows are inflated and tagged; recycled rows reuse the holder from their
            // tag.
            if (convertView == null) {
                viewHolder = new AuctionViewHolder();
                convertView = View.inflate(context, R.layout.item_auction, null);
                viewHolder.imageView = (SimpleDraweeView) convertView.findViewById(R.id.img);
                viewHolder.statusView = (TextView) convertView.findViewById(R.id.status);
                viewHolder.countDownView = (CountDownTextView) convertView.findViewById(R.id.count_down);
                viewHolder.nameView = (TextView) convertView.findViewById(R.id.item_name);
                viewHolder.labelView = (TextView) convertView.findViewById(R.id.item_auction_tv1);
                viewHolder.valueView = (TextView)convertView.findViewById(R.id.item_auction_tv2);
                viewHolder.viewNumView = (TextView) convertView.findViewById(R.id.view_num);
                convertView.setTag(viewHolder);
            }

            viewHolder = (AuctionViewHolder) convertView.getTag();
            viewHolder.viewNumView.setText(""+item.getWatchNum());

            if (!TextUtils.isEmpty(item.getGoodsImg())) {
                String url = AppUtils.resizeImageUrlBySize(item.getGoodsImg(), AppUtils.ImageSize2.MEDIUM);
                viewHolder.imageView.setImageURI(Uri.parse(url));
                viewHolder.imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            } else {
                viewHolder.imageView.setImageResource(R.drawable.defualt_auction_img);
                viewHolder.imageView.setScaleType(ImageView.ScaleType.CENTER);
            }

            // The defaults hide the countdown and use the in-progress text with the audience
            // label, so a recycled row shows no timer left from its last item. Statuses other than
            // 0, 11 and 1 keep these defaults.
            int statusTextId = R.string.auction_status_ing;
            int labelId = R.string.auction_audience_num;
            viewHolder.countDownView.setVisibility(View.GONE);
            // status: 0 finished, 11 in progress, 1 not started
            if (item.getAuctionStatus() == 0) {
                statusTextId = R.string.auction_status_done;
                labelId = R.string.auction_deal_price;
                viewHolder.valueView.setText(""+item.getDealPrice());
                viewHolder.valueView.setTextColor(ContextCompat.getColor(getContext(), R.color.text_color_diamond_blue));
            } else if (item.getAuctionStatus() == 11) {
                viewHolder.countDownView.setVisibility(View.VISIBLE);
                viewHolder.countDownView.setSecondTotal(item.getDurationTime());
                viewHolder.countDownView.start();
                // When any row's countdown ends, the whole list is fetched again so that row shows
                // its new status.
                viewHolder.countDownView.setOnCountEndListener(new CountDownTextView.CountDownListener() {
                    @Override
                    public void onCountEnd() {
                        refresh();
                    }
                });
                labelId = R.string.auction_price_now;
                viewHolder.valueView.setText(""+item.getHightPrice());
                viewHolder.valueView.setTextColor(ContextCompat.getColor(getContext(), R.color.text_color_auction_my_price));
            } else if (item.getAuctionStatus() == 1) {
                statusTextId = R.string.auction_status_todo;
                labelId = R.string.auction_start_price;
                viewHolder.valueView.setText(""+item.getStartPrice());
                viewHolder.valueView.setTextColor(ContextCompat.getColor(getContext(), R.color.text_color_diamond_blue));
            }

            viewHolder.statusView.setText(statusTextId);
            viewHolder.labelView.setText(labelId);


            viewHolder.nameView.setText(TextUtils.isEmpty(item.getGoodsName()) ? "" : item.getGoodsName());

            return convertView;
        }
    }
}
