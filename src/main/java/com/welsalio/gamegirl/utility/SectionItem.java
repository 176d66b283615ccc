/*
 * Header row of a sectioned list; isSection returning true makes SearchEntryAdapter show only its
 * title.
 */
package com.welsalio.gamegirl.utility;

//セクション付きのリストの見出しの要素

public class SectionItem implements MultiPurposeItem {

    private final String title;

    public SectionItem(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public boolean isSection() {
        return true;
    }
}
