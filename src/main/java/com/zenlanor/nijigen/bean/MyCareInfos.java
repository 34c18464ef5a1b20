/*
 * Holds a size value next to a list of UserInfo. size is a separate field and is not derived from
 * list.size().
 */
package com.zenlanor.nijigen.bean;

import java.io.Serializable;
import java.util.List;

public class MyCareInfos implements Serializable {
    private static final long serialVersionUID = 3120064639642359190L;

    private int size;
    private List<UserInfo> list;

    public int getSize() {
        return size;
    }

    public List<UserInfo> getList() {
        return list;
    }
}
