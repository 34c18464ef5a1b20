/*
 * Plain entity that SystemMessageDao reads and writes, with one field per column of the
 * SYSTEM_MESSAGE table.
 */
package com.zenlanor.nijigen.db;

/**
 * A system notice received by push (style "system"). time is epoch milliseconds.
 */
public class SystemMessage {

    /**
     * Null until inserted; the DAO then sets it to the new row id.
     */
    private Long id;
    private String title;
    private String content;
    private Long time;
    /**
     * Primitive, so a new message starts as unread (false) and the READ column is never null.
     */
    private boolean read;

    public SystemMessage() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public Long getTime() {
        return time;
    }

    public void setTime(Long time) {
        this.time = time;
    }

    public boolean getRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }
}
