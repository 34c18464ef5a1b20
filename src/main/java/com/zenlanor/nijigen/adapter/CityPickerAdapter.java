/*
 * Feeds a city picker list whose first row shows the location result and whose second row is a
 * grid of hot cities. The remaining rows are cities, with a letter header wherever the pinyin
 * initial changes. The constructor inserts the two special entries into the city list and builds a
 * map from each initial to its first position, which getPositionForLetter uses to jump to a
 * section. setLocateStatus updates the location row, and row taps are reported through the
 * CityPickerListener given to setListener; with none set, taps do nothing.
 */
package com.zenlanor.nijigen.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenlanor.nijigen.R;
import com.zenlanor.nijigen.bean.City;
import com.zenlanor.nijigen.util.PinyinUtils;
import com.zenlanor.nijigen.view.WrapHeightGridView;
import com.zenlanor.nijigen.bean.LocateState;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CityPickerAdapter extends BaseAdapter {

    /**
     * Starts as LOCATING; row 0 reads it when drawn, and its click handler reads it again at tap
     * time.
     */
    private int locateStatus = LocateState.LOCATING;// 定位状态
    private Context context;
    private List<City> cities;
    /**
     * Maps each initial to the first position where it starts; filled only in the constructor.
     */
    private HashMap<String, Integer> letterIndex;
    /**
     * Same length as the list; holds an initial only at positions where a new initial starts and
     * null elsewhere.
     */
    private String[] letters;
    private LayoutInflater inflater;
    private String locatedCity;// 当前内存中存储的定位城市
    private CityPickerListener listener;
    private static final int viewTypeCount = 3;// view种类数

    public CityPickerAdapter(Context context, List<City> cities) {
        this.context = context;
        this.cities = cities;
        inflater = LayoutInflater.from(context);
        // 添加定位和热门城市
        if (null == cities) {
            cities = new ArrayList<>();
            this.cities = cities;
        }
        // These two entries take positions 0 and 1, which getItemViewType maps to the location and
        // hot-city rows, so real cities start at position 2.
        City locationCity = new City("定位", "0");
        City hotCity = new City("热门", "1");
        cities.add(0, locationCity);
        cities.add(1, hotCity);
        int size = cities.size();
        letterIndex = new HashMap<>();
        letters = new String[size];
        // For example, if positions 2, 3 and 4 hold cities with initials A, A and B, position 3
        // matches its predecessor and is skipped, giving A→2 and B→4 as long as position 1's
        // initial is not A; position 0 is compared with an empty string, and an initial that shows
        // up again after another one is overwritten with the later start.
        for (int i = 0; i < size; i++) {
            City city = cities.get(i);
            String letter = PinyinUtils.getLetter(city.getPinyin());
            String previousLetter = "";
            if (i >= 1) {
                previousLetter = PinyinUtils.getLetter(cities.get(i - 1).getPinyin());
            }
            boolean isNewLetter = !TextUtils.equals(letter, previousLetter);
            if (isNewLetter) {
                letterIndex.put(letter, i);// 首字母变化时,记录该字母的起始位置
                letters[i] = letter;
            }
        }
    }

    @Override
    public int getViewTypeCount() {
        return viewTypeCount;
    }

    @Override
    public int getItemViewType(int position) {
        // Positions 0 and 1 are their own types (location, hot cities), and every later position
        // is type 2, matching the three types reported by getViewTypeCount.
        if (position >= 2) {
            return 2;
        } else {
            return position;
        }
    }

    /**
     * notifyDataSetChanged makes the list call getView again, so row 0 is rebuilt with the new
     * status text and click behaviour.
     */
    public void setLocateStatus(int status, String locatedCity) {
        this.locateStatus = status;
        this.locatedCity = locatedCity;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return null == cities ? 0 : cities.size();
    }

    @Override
    public Object getItem(int position) {
        return getCity(position);
    }

    public City getCity(int position) {
        return null == cities ? null : cities.get(position);
    }

    /**
     * Returns -1 for a letter that no row starts with.
     */
    public int getPositionForLetter(String letter) {
        Integer index = letterIndex.get(letter);
        return index == null ? -1 : index;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        switch (getItemViewType(position)) {
            case 0:
                final int status = this.locateStatus;
                // Row 0 is inflated fresh on every call, ignoring convertView, so it always
                // reflects the current status.
                convertView = inflater.inflate(R.layout.cp_view_locate_city, parent, false);
                ViewGroup locateLayout = (ViewGroup) convertView.findViewById(R.id.layout_locate);
                TextView locateTextView = (TextView) convertView.findViewById(R.id.tv_located_city);
                // A status other than these three leaves the layout's default text.
                switch (status) {
                    case LocateState.LOCATING:// 定位中
                        locateTextView.setText(context.getString(R.string.cp_locating));
                        break;
                    case LocateState.FAILED:// 定位失败
                        locateTextView.setText(R.string.cp_located_failed);
                        break;
                    case LocateState.SUCCESS:// 定位成功
                        locateTextView.setText(this.locatedCity);
                        break;
                }
                // The handler reads locateStatus and locatedCity when tapped, not when bound:
                // FAILED asks the listener to retry, SUCCESS reports the located city, and
                // LOCATING ignores the tap.
                locateLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 点击回调
                        if (locateStatus == LocateState.FAILED) {
                            if (null != listener) {
                                listener.onLocateRetry();
                            }
                        } else if (locateStatus == LocateState.SUCCESS) {
                            if (null != listener) {
                                listener.onCitySelected(locatedCity);
                            }
                        }
                    }
                });
                break;
            case 1:
                convertView = inflater.inflate(R.layout.cp_view_hot_city, parent, false);
                WrapHeightGridView mGridView = (WrapHeightGridView) convertView.findViewById(R.id.gridview_hot_city);
                // A new grid adapter is built each time row 1 is drawn, and a tapped grid cell's
                // city is passed to the listener.
                final HotCityAdapter mHotCityAdapter = new HotCityAdapter(context);
                mGridView.setAdapter(mHotCityAdapter);
                mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        if (null != listener) {
                            listener.onCitySelected(mHotCityAdapter.getCity(position));
                        }
                    }
                });
                break;
            case 2:
                CityViewHolder viewHolder;
                // City rows reuse convertView and the CityViewHolder stored in its tag; because
                // all type-2 rows share one layout, a reused view always carries this holder.
                if (null == convertView) {
                    convertView = inflater.inflate(R.layout.cp_item_city_listview, parent, false);
                    viewHolder = new CityViewHolder();
                    viewHolder.letterView = (TextView) convertView.findViewById(R.id.tv_item_city_listview_letter);
                    viewHolder.nameView = (TextView) convertView.findViewById(R.id.tv_item_city_listview_name);
                    convertView.setTag(viewHolder);
                } else {
                    viewHolder = (CityViewHolder) convertView.getTag();
                }
                if (position >= 1) {
                    final String name = cities.get(position).getName();
                    viewHolder.nameView.setText(name);
                    String currentLetter = PinyinUtils.getLetter(cities.get(position).getPinyin());// 当前位置的字母
                    String lastLetter = "";
                    if (position >= 1) {
                        lastLetter = PinyinUtils.getLetter(cities.get(position - 1).getPinyin());// 前一个位置的字母
                    }
                    // The header shows when this row's initial differs from the previous row's; at
                    // position 2 the previous row is the hot-city entry.
                    boolean isNewLetter = !TextUtils.equals(currentLetter, lastLetter);// 两个字母是否不相同
                    // 当首字母相同时不显示首字母view
                    if (isNewLetter) {
                        viewHolder.letterView.setVisibility(View.VISIBLE);
                        viewHolder.letterView.setText(currentLetter);
                    } else {
                        viewHolder.letterView.setVisibility(View.GONE);
                    }
                    // The listener is set again on each bind and captures this row's name.
                    viewHolder.nameView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (null != listener) {
                                listener.onCitySelected(name);
                            }
                        }
                    });
                }
                break;
        }
        return convertView;
    }

    /**
     * Holder kept in a city row's tag so a reused row skips findViewById.
     */
    public static class CityViewHolder {
        TextView letterView;// 首字母分隔栏
        TextView nameView;// 城市名字
    }

    /**
     * May be called at any time; handlers read the field when tapped, so the latest listener gets
     * the event.
     */
    public void setListener(CityPickerListener listener) {
        this.listener = listener;
    }

    /**
     * onLocateRetry fires on a tap of the location row after a failure; onCitySelected receives a
     * city name from the location row, the hot-city grid or a list row.
     */
    public interface CityPickerListener {
        void onLocateRetry();

        void onCitySelected(String currentCity);
    }
}
