/*
 * Turns the list of blocked users into rows: each row is inflated from list_item_block and shows
 * the item's userName in its list_item_entry_title TextView.
 */
package com.welsalio.gamegirl.utility;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.welsalio.gamegirl.R;

import java.util.ArrayList;

//個人設定画面のブロックユーザーリストを表すAdapterクラス

public class BlockListAdapter extends ArrayAdapter<BlockListItem>{

    private LayoutInflater inflater;

    private ArrayList<BlockListItem> items;

    public BlockListAdapter(Context context, ArrayList<BlockListItem> items) {
        super(context, 0, items);
        this.items = items;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {

        View view = convertView;

        // 通常アイテムの場合
        final BlockListItem thisItem = items.get(position);
        // Every non-null item gets a freshly inflated row, and userId is never displayed;
        // convertView is returned unchanged only when the item at position is null.
        if (thisItem != null) {
            // listitemレイアウトXMLよりViewオブジェクトを作成
            view = inflater.inflate(R.layout.list_item_block, null);
            final TextView userName =
                    (TextView) view.findViewById(R.id.list_item_entry_title);
            // The name is set only when the inflated layout actually contains that id.
            if (userName != null) {
                userName.setText(thisItem.userName);
            }
        }
        return view;
    }
}
