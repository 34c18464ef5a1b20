/*
 * Entity that SearchHistoryDao stores, with a nullable id and the keyword text.
 */
package com.zenlanor.nijigen.db;

/**
 * One searched keyword.
 */
public class SearchHistory {

    /**
     * A boxed Long, so a new entry can leave its id null.
     */
    private Long id;
    private String keyword;

    public SearchHistory() {
    }

    public SearchHistory(Long id, String keyword) {
        this.id = id;
        this.keyword = keyword;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }
}
