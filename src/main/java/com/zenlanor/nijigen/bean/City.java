/*
 * Immutable pair that CityDatabase builds from each asset line, then sorts and searches by the
 * pinyin field.
 */
package com.zenlanor.nijigen.bean;

/**
 * A city of the city picker: its Chinese name and its pinyin in lower case without spaces.
 */
public class City {

    private final String name;
    private final String pinyin;

    public City(String name, String pinyin) {
        this.name = name;
        this.pinyin = pinyin;
    }

    public String getName() {
        return name;
    }

    public String getPinyin() {
        return pinyin;
    }
}
