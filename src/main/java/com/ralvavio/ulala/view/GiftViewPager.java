package com.ralvavio.ulala.view;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvavio.ulala.database.Gift;
import com.ralvavio.ulala.util.AppUtils;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages of gifts, eight to a page in a 4 x 2 grid. A tap selects a gift, marks its cell and tells
 * the listener.
 */
public class GiftViewPager extends ViewPager {
    private static final int COLUMNS = 4;
    private static final int PAGE_SIZE = 8;
    private List<Gift> gifts = new ArrayList<>();
    private Gift selectedGift;
    private OnGiftItemSelectedListener listener;
    private final List<GiftGridAdapter> pageAdapters = new ArrayList<>();

    public GiftViewPager(Context context) {
        super(context);
        setAdapter(new GiftPagerAdapter());
    }

    public GiftViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setAdapter(new GiftPagerAdapter());
    }

    public void setData(List<Gift> gifts) {
        this.gifts = gifts == null ? new ArrayList<Gift>() : gifts;
        selectedGift = null;
        pageAdapters.clear();
        getAdapter().notifyDataSetChanged();
    }

    public void setOnGiftItemSelectedListener(OnGiftItemSelectedListener listener) {
        this.listener = listener;
    }

    public interface OnGiftItemSelectedListener {
        void onGiftSelected(Gift gift);
    }

    private class GiftPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return (gifts.size() + PAGE_SIZE - 1) / PAGE_SIZE;
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            GridView grid = new GridView(getContext());
            grid.setNumColumns(COLUMNS);
            final GiftGridAdapter adapter = new GiftGridAdapter(
                    gifts.subList(position * PAGE_SIZE, Math.min(gifts.size(), (position + 1) * PAGE_SIZE)));
            pageAdapters.add(adapter);
            grid.setAdapter(adapter);
            grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int i, long id) {
                    selectedGift = (Gift) adapter.getItem(i);
                    for (GiftGridAdapter a : pageAdapters) {
                        a.notifyDataSetChanged();
                    }
                    if (listener != null) {
                        listener.onGiftSelected(selectedGift);
                    }
                }
            });
            container.addView(grid);
            return grid;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
            pageAdapters.remove(((GridView) object).getAdapter());
        }
    }

    private class GiftGridAdapter extends BaseAdapter {
        private final List<Gift> pageGifts;

        GiftGridAdapter(List<Gift> pageGifts) {
            this.pageGifts = pageGifts;
        }

        @Override
        public int getCount() {
            return pageGifts.size();
        }

        @Override
        public Object getItem(int i) {
            return pageGifts.get(i);
        }

        @Override
        public long getItemId(int i) {
            return pageGifts.get(i).getItemId();
        }

        @Override
        public View getView(int i, View convertView, ViewGroup parent) {
            LinearLayout cell = (LinearLayout) convertView;
            if (cell == null) {
                Context context = parent.getContext();
                int size = AppUtils.dpToPx(context, 48);
                cell = new LinearLayout(context);
                cell.setOrientation(LinearLayout.VERTICAL);
                cell.setGravity(Gravity.CENTER);
                int padding = AppUtils.dpToPx(context, 4);
                cell.setPadding(padding, padding, padding, padding);
                cell.addView(new SimpleDraweeView(context), new LinearLayout.LayoutParams(size, size));
                TextView name = new TextView(context);
                name.setTextColor(Color.WHITE);
                name.setTextSize(12);
                cell.addView(name);
                TextView price = new TextView(context);
                price.setTextColor(Color.LTGRAY);
                price.setTextSize(11);
                cell.addView(price);
            }
            Gift gift = pageGifts.get(i);
            SimpleDraweeView image = (SimpleDraweeView) cell.getChildAt(0);
            if (gift.getImageUrl() != null) {
                image.setImageURI(Uri.parse(AppUtils.resizeImageUrlBySize(gift.getImageUrl(), AppUtils.ImageSize2.SMALL)));
            }
            ((TextView) cell.getChildAt(1)).setText(gift.getName());
            ((TextView) cell.getChildAt(2)).setText(AppUtils.formatCount(gift.getValue()));
            cell.setBackgroundColor(gift == selectedGift ? 0x55FFFFFF : Color.TRANSPARENT);
            return cell;
        }
    }
}
