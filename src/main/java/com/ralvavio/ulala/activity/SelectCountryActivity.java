/*
 * Shows a scrollable list of countries loaded from a JSON string resource, grouped under index
 * letters, and returns the tapped country to the caller. bindViews parses the JSON into
 * countryList, which CountryAdapter, isFirstOfGroup and positionForKey all read; the grouping
 * relies on entries with equal indexKey sitting next to each other. Touching a letter on the
 * SideBar scrolls to that letter's first row, and tapping a row sets RESULT_OK with the country's
 * name, code and short code, then finishes.
 */
package com.ralvavio.ulala.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvavio.ulala.R;
import com.ralvavio.ulala.view.SideBar;
import com.google.gson.Gson;

import java.util.List;
import java.util.Map;

// 选择国家页面
public class SelectCountryActivity extends BaseActivity implements AdapterView.OnItemClickListener, SideBar.OnTouchingLetterChangedListener {

    /**
     * Caches the three row subviews on each inflated row so recycled rows skip the findViewById
     * lookups.
     */
    static class ViewHolder {
        TextView tagView;
        TextView countryNameView;
        TextView codeView;
    }

    private ListView listView;
    private TextView indicatorView;
    private SideBar sideBar;
    /**
     * Each entry is one country's JSON object as a map, read through the keys indexKey,
     * countryName, countryCode and countryShort; it stays null until bindViews runs, and getCount
     * then reports 0.
     */
    private List<Map<String, String>> countryList;

    // 初始化
    private void bindViews() {
        listView = (ListView) findViewById(R.id.listview);
        indicatorView = (TextView) findViewById(R.id.indicator);
        sideBar = (SideBar) findViewById(R.id.sidebar);

        // The SideBar reports touched letters back to onTouchingLetterChanged and is handed
        // indicatorView.
        sideBar.setOnTouchingLetterChangedListener(this);
        sideBar.setTextView(indicatorView);
        //从字符串资源中读取国家地区json数据
        String countryJson = getString(R.string.country_json);
        Gson gson=new Gson();

        // Parsing to the raw List class makes Gson build a list with one map per JSON object,
        // which is why entries are used as Map<String, String>.
        countryList=gson.fromJson(countryJson,List.class);

        // The adapter is set only after countryList is filled, since its getCount and getView read
        // that list.
        listView.setAdapter(new CountryAdapter());
        // 选择完毕
        listView.setOnItemClickListener(this);
    }

    // 是否是第一个
    private boolean isFirstOfGroup(int position) {
        // A row starts a group, and so shows its letter header, when it is the first row or its
        // indexKey differs from the row above; keys A, A, B give true, false, true.
        if (position == 0) {
            return true;
        } else {
            Map<String, String> previous = countryList.get(position - 1);
            Map<String, String> current = countryList.get(position);
            // If the current row has no indexKey the call throws, the exception is swallowed and
            // the row is treated as not first, so no header is shown.
            try {
                return !current.get("indexKey").equals(previous.get("indexKey"));
            } catch (Exception e) { }
           return false;
        }
    }

    // 查找索引字母对应的第一个位置，找不到时返回0
    private int positionForKey(String key) {
        // Linear scan that returns the first index whose indexKey equals key, so with keys A, A, B
        // the letter B gives 2 and A gives 0.
        int len = countryList.size();
        for (int i = 0; i < len; i++) {
            if (countryList.get(i).get("indexKey").equals(key)) {
                return i;
            }
        }
        return 0;
    }

    @Override
    public void onTouchingLetterChanged(String letter) {
        int position = this.positionForKey(letter);
        // setSelection moves that row to the top of the list without animation.
        listView.setSelection(position);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_country);
        // bindViews must follow setContentView, because it looks up its views in that layout.
        bindViews();
    }

    @Override
    public void onDestroy() {
        // Any exception while clearing the list is swallowed so super.onDestroy is still reached.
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
    public void onItemClick(AdapterView<?> parent, View view,
                            int position, long id) {
        trackEvent("选择国家","选择国家");
        // position indexes countryList directly, matching the adapter's one row per entry with no
        // extra header rows.
        Map<String, String> country = countryList.get(position);

        Intent data = new Intent();

        data.putExtra("countryName", country.get("countryName"));
        data.putExtra("countryCode", country.get("countryCode"));
        data.putExtra("countryShort", country.get("countryShort"));

        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    protected void onStart() {
        super.onStart();
        this.trackPageStart(this,"选择国籍页面");
    }

    @Override
    protected void onStop() {
        super.onStop();
        this.trackPageEnd(this,"选择国籍页面");
    }

    class CountryAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return countryList == null ? 0 : countryList.size();
        }

        @Override
        public Object getItem(int position) {
            // Positions past the list return null here, and getView returns convertView unchanged
            // for them, instead of throwing.
            if (position >= getCount()) return null;

            return countryList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (position >= getCount()) return convertView;

            Map<String, String> country = (Map<String, String>) getItem(position);

            // Rows are inflated only when the ListView has none to recycle; a recycled row already
            // carries its ViewHolder as tag.
            if (convertView == null) {
                convertView = View.inflate(SelectCountryActivity.this, R.layout.item_country, null);

                ViewHolder holder = new ViewHolder();
                holder.countryNameView = (TextView) convertView.findViewById(R.id.country_name);
                holder.tagView = (TextView) convertView.findViewById(R.id.tag);
                holder.codeView = (TextView) convertView.findViewById(R.id.code);
                convertView.setTag(holder);
            }

            ViewHolder holder = (ViewHolder) convertView.getTag();
            holder.codeView.setText(country.get("countryCode"));
            holder.countryNameView.setText(country.get("countryName"));

            // Both branches set visibility because a recycled row may still have the header state
            // of the row it showed before.
            if (! isFirstOfGroup(position)) {
                holder.tagView.setVisibility(View.GONE);
            } else {
                holder.tagView.setVisibility(View.VISIBLE);
                holder.tagView.setText(country.get("indexKey"));
            }
            return convertView;
        }
    }
}
