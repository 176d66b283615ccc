/*
 * Lets a sectioned list tell header items from ordinary entries.
 */
package com.welsalio.gamegirl.utility;

//個人設定などのセクション付きのリストの要素のインタフェース

public interface MultiPurposeItem {
    public boolean isSection();
}
