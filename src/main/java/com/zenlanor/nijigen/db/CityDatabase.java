/*
 * Reads the asset file into City objects, sorts them by pinyin and keeps the sorted list for
 * listing and substring search. open must run before the getters can return anything, since until
 * then the list is empty. Each later open re-reads the file and replaces the list as a whole.
 */
package com.zenlanor.nijigen.db;

import android.content.Context;

import com.zenlanor.nijigen.bean.City;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * The city list shipped as assets/cities.txt, one "name,pinyin" per line, held in memory once
 * open() has read it.
 */
public class CityDatabase {

    private static final String CITY_FILE = "cities.txt";

    private Context context;
    /**
     * Starts empty, so calls made before open return empty results instead of failing.
     */
    private List<City> cities = new ArrayList<>();

    public CityDatabase(Context context) {
        this.context = context;
    }

    public void open() {
        List<City> loaded = new ArrayList<>();
        try (BufferedReader reader = new BufferedReader(
                new InputStreamReader(context.getAssets().open(CITY_FILE), "UTF-8"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                // Each line is trimmed first. A line without exactly one comma, such as a blank
                // line or name,py,extra, is skipped silently.
                String[] parts = line.trim().split(",");
                if (parts.length == 2) {
                    loaded.add(new City(parts[0], parts[1]));
                }
            }
        } catch (IOException e) {
            // Wrapped as an unchecked exception so that open need not declare IOException.
            throw new IllegalStateException("cannot read " + CITY_FILE, e);
        }
        Collections.sort(loaded, new Comparator<City>() {
            @Override
            public int compare(City a, City b) {
                // Orders by the pinyin string, so beijing comes before shanghai. Cities with equal
                // pinyin keep their file order, since Collections.sort is stable.
                return a.getPinyin().compareTo(b.getPinyin());
            }
        });
        // Assigned only after a full read and sort, so a failed open leaves the previous list in
        // place.
        cities = loaded;
    }

    /**
     * All cities sorted by pinyin, in a new list the caller may change.
     */
    public List<City> getAllCities() {
        return new ArrayList<>(cities);
    }

    /**
     * Cities whose name or pinyin contains the keyword, sorted by pinyin, in a new list.
     */
    public List<City> searchCities(String keyword) {
        // Only the keyword is lower-cased, to match the stored lower-case pinyin. A null or blank
        // keyword becomes the empty string, which every name contains, so every city matches.
        String key = keyword == null ? "" : keyword.trim().toLowerCase(Locale.ROOT);
        List<City> result = new ArrayList<>();
        // Walks the pinyin-sorted list, so results come out in that order without another sort.
        for (City city : cities) {
            if (city.getName().contains(key) || city.getPinyin().contains(key)) {
                result.add(city);
            }
        }
        return result;
    }
}
