/*
 * Records the result of one picture upload: an original path, a second path and a boolean status.
 * The only constructor sets all three, and the setters allow each one to be changed later.
 */
package com.zenlanor.nijigen.bean;

import java.io.Serializable;

public class UploadPicStatusInfo implements Serializable {
    private static final long serialVersionUID = 8378134835986896426L;

    private String orginalPath;
    private String qnPath;
    /**
     * The constructor requires a value, so unlike the read-only beans there is no default state
     * here.
     */
    private boolean status;

    /**
     * Stores the arguments unchanged, with no null or empty check. Passing (path, null, false)
     * therefore produces qnPath='null' in toString.
     */
    public UploadPicStatusInfo(String orginalPath, String qnPath, boolean status) {
        this.orginalPath = orginalPath;
        this.qnPath = qnPath;
        this.status = status;
    }

    public String getOrginalPath() {
        return orginalPath;
    }

    public void setOrginalPath(String orginalPath) {
        this.orginalPath = orginalPath;
    }

    public String getQnPath() {
        return qnPath;
    }

    public void setQnPath(String qnPath) {
        this.qnPath = qnPath;
    }

    public boolean isStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    @Override
    public String toString() {
        return "UploadPicStatusInfo{" +
            "orginalPath='" + orginalPath + '\'' +
            ", qnPath='" + qnPath + '\'' +
            ", status=" + status +
            '}';
    }
}
