/*
 * Immutable entry row of a sectioned list; because isSection returns false, SearchEntryAdapter
 * casts it to this type and shows its title.
 */
package com.welsalio.gamegirl.utility;

//セクション付きのリストの通常の要素

public class EntryItem implements MultiPurposeItem {

    public final String title;
    public final String subtitle;

    public EntryItem(String title, String subtitle) {
        this.title = title;
        this.subtitle = subtitle;
    }

    @Override
    public boolean isSection() {
        return false;
    }
}
