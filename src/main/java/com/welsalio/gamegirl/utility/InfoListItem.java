/*
 * Mutable holder for one update or outage notice, filled field by field through setters; the time
 * is kept as a string rather than parsed.
 */
package com.welsalio.gamegirl.utility;

//更新情報・障害情報の1件を表すクラス

public class InfoListItem {

    private String infoId;
    private String infoTitle;
    private String infoDetail;
    private String infoTime;
    /**
     * Stays false until setInfoNewFlag is called.
     */
    private boolean infoNewFlag;

    public void setInfoId(String infoId) {
        this.infoId = infoId;
    }

    public void setInfoTitle(String infoTitle) {
        this.infoTitle = infoTitle;
    }

    public String getInfoTitle() {
        return infoTitle;
    }

    public void setInfoDetail(String infoDetail) {
        this.infoDetail = infoDetail;
    }

    public String getInfoDetail() {
        return infoDetail;
    }

    public void setInfoTime(String infoTime) {
        this.infoTime = infoTime;
    }

    public String getInfoTime() {
        return infoTime;
    }

    public void setInfoNewFlag(boolean infoNewFlag) {
        this.infoNewFlag = infoNewFlag;
    }
}
