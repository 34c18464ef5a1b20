/*
 * Wraps the list of TagInfo from a reply; the list stays null if the reply omits it.
 */
package com.zenlanor.nijigen.bean;

import java.io.Serializable;
import java.util.List;

public class TagInfos implements Serializable {
    private static final long serialVersionUID = 2058331227076944944L;

    private List<TagInfo> list;

    public List<TagInfo> getList() {
        return list;
    }
}
