/*
 * Lets the user pick a city and returns its name to the caller under KEY_PICKED_CITY with
 * RESULT_OK. initData opens the city database and builds the full-list adapter. initViews then
 * wires the list, the side letter bar and the search box to that adapter. Only after that does
 * startLocation begin a one-shot position fix, whose result is pushed into the same adapter.
 * Typing queries the database on every change and shows the matches in a separate list that the
 * search text shows or hides, and every pick ends in returnResult.
 */
package com.zenlanor.nijigen.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.zenlanor.nijigen.R;
import com.zenlanor.nijigen.adapter.CityAdapter;
import com.zenlanor.nijigen.adapter.CityPickerAdapter;
import com.zenlanor.nijigen.bean.City;
import com.zenlanor.nijigen.tools.LocationUtils;
import com.zenlanor.nijigen.db.CityDatabase;
import com.zenlanor.nijigen.view.SideLetterBar;
import com.zenlanor.nijigen.bean.LocateState;

import java.util.List;

public class CityPickerActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Extra name the caller reads from the result intent to get the picked city's name.
     */
    public final static String KEY_PICKED_CITY = "picked_city";

    private ListView allCityList;
    private SideLetterBar sideLetterBar;
    private EditText searchEdit;
    private ListView searchResultList;
    private ImageView clearButton;
    private ViewGroup emptyView;
    private ImageView backButton;

    private CityPickerAdapter cityAdapter;
    private CityAdapter searchResultAdapter;
    private List<City> cityList;
    private CityDatabase cityDatabase;

    private AMapLocationClient locationClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cp_activity_city_list);
        initData();
        initViews();

        // Started last because the location callback writes into cityAdapter, which initData
        // creates.
        startLocation();
    }

    /**
     * 定位
     */
    private void startLocation() {
        locationClient = new AMapLocationClient(this);
        AMapLocationClientOption option = new AMapLocationClientOption();
        option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        // Gives one fix per startLocation call, so the retry handler calls startLocation again for
        // each new attempt.
        option.setOnceLocation(true);
        locationClient.setLocationOption(option);
        locationClient.setLocationListener(new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation loc) {
                // A null location is ignored and the adapter keeps its current state. Error code 0
                // means success; any other code marks the locate as failed.
                if (null != loc) {
                    if (loc.getErrorCode() == 0) {
                        String location = LocationUtils.formatLocation(loc.getCity(), loc.getDistrict());
                        cityAdapter.setLocateStatus(LocateState.SUCCESS, location);
                    } else {
                        cityAdapter.setLocateStatus(LocateState.FAILED, null);
                    }
                }
            }
        });

        locationClient.startLocation();
    }


    private void initData() {
        cityDatabase = new CityDatabase(this);
        // Opened once here and then queried on every search keystroke.
        cityDatabase.open();
        cityList = cityDatabase.getAllCities();
        cityAdapter = new CityPickerAdapter(this, cityList);
        cityAdapter.setListener(new CityPickerAdapter.CityPickerListener() {
            @Override
            public void onCitySelected(String city) {
                returnResult(city);
            }

            @Override
            public void onLocateRetry() {
                // Shows the locating state before restarting, so the adapter reflects the pending
                // attempt.
                cityAdapter.setLocateStatus(LocateState.LOCATING, null);
                locationClient.startLocation();
            }
        });
        // Starts with no cities; setCities fills it once a search has matches.
        searchResultAdapter = new CityAdapter(this, null);
    }

    private void initViews() {
        allCityList = (ListView) findViewById(R.id.listview_all_city);
        allCityList.setAdapter(cityAdapter);
        TextView overlay = (TextView) findViewById(R.id.tv_letter_overlay);
        sideLetterBar = (SideLetterBar) findViewById(R.id.side_letter_bar);
        sideLetterBar
                .setOverlay(overlay);
        sideLetterBar
                .setOnLetterChangedListener(new SideLetterBar.OnLetterChangedListener() {
                    @Override
                    public void onLetterChanged(String letter) {
                        // Jumps the full list to the row the adapter maps to the touched letter.
                        int position = cityAdapter.getPositionForLetter(letter);
                        allCityList.setSelection(position);
                    }
                });
        searchEdit = (EditText) findViewById(R.id.et_search);
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String keyword = s.toString();
                // Empty text hides the clear button, the empty view and the result list.
                if (TextUtils.isEmpty(keyword)) {
                    clearButton.setVisibility(View.GONE);
                    emptyView.setVisibility(View.GONE);
                    searchResultList.setVisibility(View.GONE);
                } else {
                    clearButton.setVisibility(View.VISIBLE);
                    searchResultList.setVisibility(View.VISIBLE);
                    List<City> result = cityDatabase.searchCities(keyword);
                    // No matches shows the empty view, and the result adapter is not updated in
                    // that case.
                    if (result == null || result.size() == 0) {
                        emptyView.setVisibility(View.VISIBLE);
                    } else {
                        emptyView.setVisibility(View.GONE);
                        searchResultAdapter.setCities(result);
                    }
                }
            }
        });

        // Assigned after the watcher is attached; the watcher only reads these views when the text
        // changes, and by then they are set.
        emptyView = (ViewGroup) findViewById(R.id.empty_view);
        searchResultList = (ListView) findViewById(R.id.listview_search_result);
        searchResultList.setAdapter(searchResultAdapter);
        searchResultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes the current search results, and that city's name is
                // returned.
                returnResult(searchResultAdapter.getCity(position).getName());
            }
        });

        clearButton = (ImageView) findViewById(R.id.iv_search_clear);
        backButton = (ImageView) findViewById(R.id.back);
        clearButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
    }

    private void returnResult(String city) {
        Intent data = new Intent();
        data.putExtra(KEY_PICKED_CITY, city);
        // RESULT_OK with the extra is the only way a city reaches the caller; the back button
        // finishes without setResult, leaving Android's default canceled result.
        setResult(RESULT_OK, data);
        finish();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_search_clear:
                // Clearing the text also fires afterTextChanged, which hides the same three views.
                searchEdit.setText("");
                clearButton.setVisibility(View.GONE);
                emptyView.setVisibility(View.GONE);
                searchResultList.setVisibility(View.GONE);
                break;
            case R.id.back:
                finish();
                break;
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the location client created in startLocation so that updates end with the screen.
        locationClient.stopLocation();
    }
}
