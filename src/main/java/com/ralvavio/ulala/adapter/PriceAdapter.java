package com.ralvavio.ulala.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.ralvavio.ulala.R;
import com.ralvavio.ulala.common.BluePrice;

import java.util.List;

/**
 * Rows of a pay way's prices: diamonds and price. With the selected state on, each row also shows
 * a radio mark checked for the selected price.
 */
public class PriceAdapter extends BaseAdapter {

    private List<BluePrice> prices;
    private Context context;
    private boolean selectedState;

    public PriceAdapter(List<BluePrice> prices, Context context) {
        this.prices = prices;
        this.context = context;
    }

    public void setSelectedState(boolean selectedState) {
        this.selectedState = selectedState;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return prices.size();
    }

    @Override
    public Object getItem(int position) {
        return prices.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PriceViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new PriceViewHolder();
            convertView = View.inflate(context, R.layout.item_price, null);
            viewHolder.diamondText = (TextView) convertView.findViewById(R.id.num);
            viewHolder.priceText = (TextView) convertView.findViewById(R.id.sku_price);
            viewHolder.check = (RadioButton) convertView.findViewById(R.id.check);
            convertView.setTag(viewHolder);
        }
        viewHolder = (PriceViewHolder) convertView.getTag();

        BluePrice price = prices.get(position);
        viewHolder.diamondText.setText(price.getDiamonds());
        viewHolder.priceText.setText(price.getPrice());
        viewHolder.check.setVisibility(selectedState ? View.VISIBLE : View.GONE);
        viewHolder.check.setChecked(price.isSelected());
        return convertView;
    }

    static class PriceViewHolder {
        TextView diamondText;
        TextView priceText;
        RadioButton check;
    }
}
