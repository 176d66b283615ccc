/*
 * Pairs a blocked user's id with the name shown in the list.
 */
package com.welsalio.gamegirl.utility;

public class BlockListItem{
    public final String userId;
    public final String userName;

    public BlockListItem(String id, String name) {
        this.userId = id;
        this.userName = name;
    }
}
