/*
 * Shows the gifts the current user has sent as a list of rows, each with the gift's image, total
 * count and name. initView runs once from onCreateView: it binds the ListView to the inner adapter
 * and asks DataService for the user's sent-gift list. The reply replaces the shared gifts field,
 * which both the adapter and onItemClick index by row position. Tapping a row opens
 * GiftSenderListActivity with type 1 and that gift's item id.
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
 * 送出的礼物
 */
public class GiftSentFragment extends BaseFragment implements AdapterView.OnItemClickListener{

    /**
     * Inflated once and kept. Later onCreateView calls return it unchanged, so initView and the
     * load run once per fragment instance.
     */
    private View rootView;
    private ListView listView;
    private GiftSentAdapter adapter;
    /**
     * Starts empty so no rows show before the reply. loadGifts replaces the whole reference with
     * the reply's list.
     */
    private List<Gift> gifts=new ArrayList<>();

    public GiftSentFragment() {
        // Required empty public constructor
    }


    public static GiftSentFragment newInstance() {
        Bundle args = new Bundle();
        GiftSentFragment fragment = new GiftSentFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void initView(){
        listView = (ListView) rootView.findViewById(R.id.list_view);

        View noData = rootView.findViewById(R.id.nodata);
        // The nodata view is shown whenever the adapter reports zero rows.
        listView.setEmptyView(noData);

        adapter = new GiftSentAdapter(getContext());
        listView.setAdapter(adapter);

        // The adapter exists before the request is sent, so the reply can always notify it.
        loadGifts();

        listView.setOnItemClickListener(this);
    }

    private void loadGifts(){
        DataService.getInstance(UApp.getAppContext()).getSendGiftList(AppUtils.getUid(UApp.getAppContext()), new ServiceCallback() {
            @Override
            public void onFinished(Object object) {
                handleGiftList((GiftList) object);
            }

            public void handleGiftList(GiftList giftList){
                super.onFinished(giftList);
                // With error code 0, gifts takes the reply's list even when that list is null;
                // getCount then reports 0 rows. The adapter is only notified for a non-null list,
                // and other error codes leave the rows unchanged.
                if (giftList.getErrCode()==0){
                    gifts = giftList.getList();
                    if(gifts!=null) {
                        adapter.notifyDataSetChanged();
                    }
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
            // Inflates the same fragment_gift_received layout as the received list, so both use
            // the list_view and nodata ids.
            rootView = inflater.inflate(R.layout.fragment_gift_received, container, false);
            initView();
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        // Exceptions while clearing the list view are swallowed, so super.onDestroy always runs.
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
        // Only positions inside gifts are handled. With 4 gifts, positions 0 to 3 pass.
        if (i < 0 || i > gifts.size() - 1){
            return;
        }
        Intent intent = new Intent(getActivity(), GiftSenderListActivity.class) ;
        // Type 1 marks the sent-gift case for the shared sender-list activity.
        intent.putExtra("type",1);
        intent.putExtra("giftId",gifts.get(i).getItemId());
        startActivity(intent);
    }

    public class GiftSentAdapter extends BaseAdapter {
        int width = 0;
        LayoutInflater inflater ;

        public GiftSentAdapter(Context context) {
            inflater = LayoutInflater.from(context);
            width = (int) context.getResources().getDimension(R.dimen.x67) ;
        }

        @Override
        public int getCount() {
            return gifts==null ? 0 : gifts.size();
        }

        @Override
        public Object getItem(int position) {
            // Positions at or past the end yield null instead of an index error.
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
            GiftSentViewHolder holder;
            // No row is built for positions past the current count.
            if (position >= getCount()) {
                return null;
            }
            // Rows are inflated only when none can be recycled. The holder travels in the row's
            // tag, so reuse skips the view lookups.
            if (cellView == null) {
                cellView = inflater.inflate(R.layout.gift_item, parent, false);
                holder = new GiftSentViewHolder(cellView);
                cellView.setTag(holder);
            } else {
                holder = (GiftSentViewHolder) cellView.getTag();
            }
            Gift gift = gifts.get(position);
            if (gift == null) return null;
            // The displayed count is 0 unless getItem finds the gift, in which case it is the
            // gift's total.
            int num = 0;
            if (getItem(position) != null) {
                num = gifts.get(position).getTotal();
            }

            String imgUrl = gift.getImageUrl();
            // Each branch sets an image, so recycled rows never show a stale picture. An empty URL
            // uses the launcher icon; otherwise the URL is resized to SMALL before loading.
            if (TextUtils.isEmpty(imgUrl)) {
                holder.imageView.setImageResource(R.drawable.ic_launcher);
            } else {
                imgUrl = AppUtils.resizeImageUrlBySize(imgUrl, AppUtils.ImageSize2.SMALL);
                holder.imageView.setImageURI(Uri.parse(imgUrl));
            }
            // Concatenating with an empty string makes the int a text value, rather than a string
            // resource id.
            holder.numText.setText(num + "");

            holder.nameText.setText(gifts.get(position).getName());

            return cellView;
        }

    }

    /**
     * Holds the image, count and name views of one gift_item row for reuse by getView.
     */
    static class GiftSentViewHolder {
        SimpleDraweeView imageView;
        TextView numText;
        TextView nameText;

        public GiftSentViewHolder(View v) {
            imageView = (SimpleDraweeView) v.findViewById(R.id.gift_sdv);
            numText = (TextView) v.findViewById(R.id.gift_num_tv );
            nameText = (TextView) v.findViewById(R.id.name );
        }
    }
}
