/*
 * Shows the gifts the current user has received as a list of rows, each with the gift's image,
 * total count and name. initView runs once from onCreateView: it binds the ListView to the inner
 * adapter and asks DataService for the user's received-gift list. The reply replaces the shared
 * gifts field and tells the adapter to redraw. The adapter and onItemClick both read that same
 * field, so a row position is an index into gifts. Tapping a row opens GiftSenderListActivity with
 * type 0 and that gift's item id.
 */
package com.ralvavio.ulala.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvavio.ulala.R;
import com.ralvavio.ulala.UApp;
import com.ralvavio.ulala.activity.BaseFragment;
import com.ralvavio.ulala.activity.GiftSenderListActivity;
import com.ralvavio.ulala.common.DataService;
import com.ralvavio.ulala.common.GiftList;
import com.ralvavio.ulala.common.ServiceCallback;
import com.ralvavio.ulala.database.Gift;
import com.ralvavio.ulala.util.AppUtils;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

/**
 * 收到的礼物
 */
public class GiftReceivedFragment extends BaseFragment implements AdapterView.OnItemClickListener{

    /**
     * Inflated once and kept. Later onCreateView calls return it without running initView again,
     * so the list is set up and loaded once per fragment instance.
     */
    private View rootView;
    private ListView listView;
    private GiftReceivedAdapter adapter;
    /**
     * Starts empty, so the adapter shows no rows before the reply arrives. loadGifts swaps in the
     * reply's list as a whole rather than filling this one.
     */
    private List<Gift> gifts = new ArrayList<>();
    public GiftReceivedFragment() {
        // Required empty public constructor
    }

    public static GiftReceivedFragment newInstance() {
        Bundle args = new Bundle();
        GiftReceivedFragment fragment = new GiftReceivedFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void initView(){
        listView = (ListView) rootView.findViewById(R.id.list_view);

        View noData = rootView.findViewById(R.id.nodata);
        // While the adapter reports zero rows, including before the reply arrives, the list view
        // shows the nodata view instead.
        listView.setEmptyView(noData);

        adapter = new GiftReceivedAdapter(getContext());
        listView.setAdapter(adapter);

        // The adapter is installed before the request starts, so the reply's notifyDataSetChanged
        // has an adapter to refresh.
        loadGifts();

        listView.setOnItemClickListener(this);
    }

    private void loadGifts(){
        // The request is keyed by the stored uid and made through the application context rather
        // than the fragment's.
        DataService.getInstance(UApp.getAppContext()).getReceivedGiftList(AppUtils.getUid(UApp.getAppContext()),new ServiceCallback() {
            @Override
            public void onFinished(Object object) {
                handleGiftList((GiftList) object);
            }

            public void handleGiftList(final GiftList giftList){
                super.onFinished(giftList);
                // Only a reply with error code 0 and a non-null list changes what is shown. Any
                // other reply leaves the current rows in place.
                if (giftList.getErrCode()==0 && giftList.getList()!=null){

                    gifts = giftList.getList();
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        if (rootView==null){
            rootView = inflater.inflate(R.layout.fragment_gift_received, container, false);
            initView();
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        // Any exception from clearing the list view is swallowed, so super.onDestroy still runs.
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
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Guards against positions outside gifts. With 3 gifts, only 0, 1 and 2 pass.
        if (i <0 || i > gifts.size()-1) return;
        Intent intent = new Intent(getContext(), GiftSenderListActivity.class) ;
        // Type 0 marks the received-gift case; the sent-gift list passes 1 to the same activity.
        intent.putExtra("type",0);
        intent.putExtra("giftId",gifts.get(i).getItemId());
        startActivity(intent);
    }

    public class GiftReceivedAdapter extends BaseAdapter {
        int width = 0;
        LayoutInflater inflater ;

        public GiftReceivedAdapter(Context context) {
            inflater = LayoutInflater.from(context);
            width = (int) context.getResources().getDimension(R.dimen.x67) ;
        }

        @Override
        public int getCount() {
            return gifts==null ? 0 : gifts.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns null for positions at or past the end instead of indexing gifts.
            if (position >= getCount())
                return null ;
            else
                return gifts.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }


        @Override
        public View getView(int position, View cellView, ViewGroup parent) {
            GiftReceivedViewHolder holder ;
            // Positions past the current count produce no row.
            if (position >= getCount()) {
                return null ;
            }
            // A new row is inflated only when there is none to recycle. Its holder is stored as
            // the tag, so recycled rows skip the view lookups.
            if (cellView == null) {
                cellView = inflater.inflate(R.layout.gift_item, parent, false);
                holder = new GiftReceivedViewHolder(cellView);
                cellView.setTag(holder);
            } else  {

                holder = (GiftReceivedViewHolder) cellView.getTag() ;
            }
            Gift gift = gifts.get(position);
            if (gift == null)
                return null ;
            // The count defaults to 0 and becomes the gift's total whenever getItem finds the
            // gift.
            int num = 0;
            if(getItem(position)!=null){
                num = gifts.get(position).getTotal();
             }

            String imgUrl = gift.getImageUrl();
            // Both branches set the image, so a recycled row never keeps the previous gift's
            // picture. An empty URL falls back to the launcher icon, and any other URL is
            // rewritten to its SMALL size before loading.
            if (TextUtils.isEmpty(imgUrl)) {
                holder.imageView.setImageResource(R.drawable.ic_launcher);
            } else {
                imgUrl = AppUtils.resizeImageUrlBySize(imgUrl, AppUtils.ImageSize2.SMALL);
                holder.imageView.setImageURI(Uri.parse(imgUrl));
            }
            // The count is turned into text by concatenation, because an int passed to setText
            // would be read as a string resource id.
            holder.numText.setText(num+"");

            holder.nameText.setText(gifts.get(position).getName());

            return cellView ;
        }

    }

    /**
     * Caches the three views of one gift_item row, so getView can refill a recycled row directly.
     */
    static class GiftReceivedViewHolder {
        SimpleDraweeView imageView;
        TextView numText;
        TextView nameText;
        public GiftReceivedViewHolder(View v) {
            imageView = (SimpleDraweeView) v.findViewById(R.id.gift_sdv);
            numText = (TextView) v.findViewById(R.id.gift_num_tv );
            nameText = (TextView) v.findViewById(R.id.name );

        }
    }
}
