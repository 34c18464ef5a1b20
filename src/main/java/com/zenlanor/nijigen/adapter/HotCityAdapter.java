/*
 * Feeds a fixed list of nine city names to an AdapterView, one cp_item_hot_city_gridview cell
 * each, and reuses recycled cells through a holder stored in the view tag.
 */
package com.zenlanor.nijigen.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenlanor.nijigen.R;

import java.util.ArrayList;
import java.util.List;

public class HotCityAdapter extends BaseAdapter {

    private Context context;
    private List<String> cities;

    public HotCityAdapter(Context context) {
        super();
        this.context = context;
        // The list is filled once here and nothing in the adapter changes it, so the count is
        // always nine.
        cities = new ArrayList<>();
        cities.add("北京");
        cities.add("上海");
        cities.add("广州");
        cities.add("深圳");
        cities.add("杭州");
        cities.add("南京");
        cities.add("天津");
        cities.add("武汉");
        cities.add("重庆");
    }

    @Override
    public int getCount() {
        return cities == null ? 0 : cities.size();
    }

    public String getCity(int position) {
        // Returns the name at the position; a position outside 0 to 8 throws from the list.
        return cities == null ? null : cities.get(position);
    }

    @Override
    public Object getItem(int position) {
        return getCity(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id because the list never changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CityViewHolder holder;
        // A new cell is inflated and its holder is stored as the view tag; a recycled cell gets
        // its holder back from that tag and skips findViewById.
        if (null == convertView) {
            convertView = LayoutInflater.from(context).inflate(R.layout.cp_item_hot_city_gridview, parent, false);
            holder = new CityViewHolder();
            holder.cityName = (TextView) convertView.findViewById(R.id.tv_hot_city_name);
            convertView.setTag(holder);
        } else {
            holder = (CityViewHolder) convertView.getTag();
        }
        holder.cityName.setText(cities.get(position));
        return convertView;
    }

    /**
     * Static, so it holds no reference to the adapter; it only caches the name view of one cell.
     */
    public static class CityViewHolder {
        TextView cityName;
    }
}
