/*
 * Feeds a list of City objects into a ListView-style widget, inflating one row layout per city and
 * showing its name. setCities swaps the list and triggers a redraw, and getView reuses recycled
 * rows through a holder kept in each row's tag.
 */
package com.zenlanor.nijigen.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenlanor.nijigen.R;
import com.zenlanor.nijigen.bean.City;

import java.util.List;

public class CityAdapter extends BaseAdapter {

    private List<City> cities;
    private Context context;
    public static class CityViewHolder {
        TextView nameView;
    }

    public CityAdapter(Context context, List<City> cities){
        this.cities=cities;
        this.context=context;
    }

    /**
     * With no list held yet, the caller's list itself is adopted; otherwise its contents are
     * copied into the held list. Passing in the very list already held clears it to zero rows.
     */
    public void setCities(List<City> cities) {
        if (this.cities == null) {
            this.cities = cities;

        } else {
            this.cities.clear();
            this.cities.addAll(cities);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, so getView is never asked for a position.
        return cities==null?0:cities.size();
    }

    @Override
    public Object getItem(int position) {
        return getCity(position);
    }

    public City getCity(int position) {
        return cities==null?null:cities.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CityViewHolder holder = null;
        // A fresh row keeps its holder in the view tag, so a recycled row skips findViewById and
        // only has its text reset.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.cp_item_search_result_listview, parent, false);
            holder = new CityViewHolder();
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_item_result_listview_name);
            convertView.setTag(holder);
        } else {
            holder = (CityViewHolder) convertView.getTag();
        }
        holder.nameView.setText(cities.get(position).getName());
        return convertView;
    }
}
