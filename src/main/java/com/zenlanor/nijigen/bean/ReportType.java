/*
 * One report option: an id and a description text, read-only once parsed.
 */
package com.zenlanor.nijigen.bean;

import java.io.Serializable;

public class ReportType implements Serializable {
    private static final long serialVersionUID = 4545545051961931231L;

    private int reportId;
    private String description;

    public int getReportId() {
        return reportId;
    }

    public String getDescription() {
        return description;
    }
}
