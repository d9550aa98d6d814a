/*
 * Shows a list of auction history entries in a RecyclerView, with one row layout for each entry.
 * onCreateViewHolder inflates a row through createHolder and keeps its child views in an
 * AuctionHistoryViewHolder. onBindViewHolder casts the holder back and fills it in bindItem. The
 * constructor stores the list it is given by reference, so later changes to that list show up in
 * getItemCount and binding. Row taps go to the listener given at construction, along with the
 * entry bound to that row.
 */
package com.ralvavio.ulala.fragment;

import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralvavio.ulala.R;
import com.ralvavio.ulala.model.AuctionHistoryItem;
import com.ralvavio.ulala.util.AppUtils;
import com.ralvavio.ulala.view.UserAvator;
import com.facebook.drawee.view.SimpleDraweeView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class AuctionHistoryAdapter extends RecyclerView.Adapter {
    private final List<AuctionHistoryItem> items;
    private final SimpleDateFormat dateFormat;
    private final GiftAuctionFragment.OnAuctionItemClickListener listener;

    /**
     * Looks up the row's child views once, so binding does not repeat findViewById; item holds the
     * entry last bound, and the click handler reads it.
     */
    public class AuctionHistoryViewHolder extends RecyclerView.ViewHolder {
        public final TextView auctionName;
        public final SimpleDraweeView auctionImage;
        public final TextView userName;
        public final TextView priceText;
        public final TextView createdTimeText;
        public final TextView statusText;
        public final TextView orderNo;
        public View redDot;

        public UserAvator avatar;

        public AuctionHistoryItem item;
        public final View itemView;

        public AuctionHistoryViewHolder(View view) {
            super(view);
            itemView = view;
            userName = (TextView) view.findViewById(R.id.user_name);
            auctionName = (TextView) view.findViewById(R.id.auction_name);
            statusText = (TextView) view.findViewById(R.id.status);
            orderNo = (TextView) view.findViewById(R.id.no);
            priceText = (TextView) view.findViewById(R.id.price);
            createdTimeText = (TextView) view.findViewById(R.id.cdt);
            avatar = (UserAvator) view.findViewById(R.id.user_head_img);
            auctionImage = (SimpleDraweeView) view.findViewById(R.id.auction_img);
            redDot = view.findViewById(R.id.red_dot);
        }
    }

    /**
     * The listener may be null, and taps are then ignored; the date pattern has day precision and
     * uses the default locale and time zone.
     */
    public AuctionHistoryAdapter(List<AuctionHistoryItem> historyItems,
                                 GiftAuctionFragment.OnAuctionItemClickListener listener) {
        this.items = historyItems;
        this.listener = listener;
        dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((AuctionHistoryViewHolder) holder, position);
    }

    /**
     * A position past the end of the list binds nothing; a null entry is stored in holder.item and
     * then returns, leaving the views as they were.
     */
    public void bindItem(final AuctionHistoryViewHolder holder, int pos) {
        if (pos < getItemCount()){
            holder.item = items.get(pos);

            AuctionHistoryItem item = items.get(pos);
            if (item == null){
                return;
            }
            // Null name, goods name and order number fields are shown as empty text.
            holder.userName.setText(item.getNickName() == null ? "" : item.getNickName());
            holder.auctionName.setText(item.getGoodsName() == null ? "" : item.getGoodsName());
            // An auctioneer flag of 0 shows the bought label, and any other value shows sold.
            holder.statusText.setText(item.getIsAuctioneer() == 0 ? R.string.bought : R.string.sold);
            holder.orderNo.setText(item.getNo() == null ? "" : item.getNo());
            holder.priceText.setText(AppUtils.formatCount(item.getDealPrice()));
            // createdAt is read as seconds since the epoch, and multiplying by 1000L in long
            // arithmetic gives milliseconds; for example, 86400 becomes 86400000, which formats as
            // 1970-01-02 in UTC.
            holder.createdTimeText.setText(dateFormat.format(new Date(item.getCreatedAt() * 1000L)));
            // A null or empty image URL falls back to the launcher icon; otherwise the URL is
            // rewritten by AppUtils for the small size before loading.
            if (TextUtils.isEmpty(item.getGoodsImg())) {
                holder.auctionImage.setImageResource(R.drawable.ic_launcher);
            } else {
                String url = item.getGoodsImg();
                url = AppUtils.resizeImageUrlBySize(url, AppUtils.ImageSize2.SMALL);
                holder.auctionImage.setImageURI(Uri.parse(url));
            }
            holder.avatar.setUser(item.getUserInfo());

            // The dot is only updated when the user is not the auctioneer: delivery status 0 shows
            // it, and any other value hides it while keeping its space.
            if (item.getIsAuctioneer() != 1){
                if (item.getDeliveryStatus() == 0){
                    holder.redDot.setVisibility(View.VISIBLE);
                }else{
                    holder.redDot.setVisibility(View.INVISIBLE);
                }
            }

            // holder.item is read when the tap happens, so a recycled holder reports the entry it
            // shows now.
            holder.itemView.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    if (listener != null){
                        listener.onItemClick(holder.item);
                    }
                }
            });
        }
    }

    public AuctionHistoryViewHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_auction_history, parent, false);
        return new AuctionHistoryViewHolder(view);
    }
}
