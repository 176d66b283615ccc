/*
 * Renders a list mixing section headers and checkable search conditions. getView inflates a fresh
 * row for every position, picks the header or entry layout by isSection, and draws an entry's
 * check mark from the "FUNCTION" SharedPreferences under a key built from the row position.
 */
package com.welsalio.gamegirl.utility;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welsalio.gamegirl.R;

import java.util.ArrayList;

//検索条件のセクション付きのチェックリストを表すAdapterクラス

public class SearchEntryAdapter extends ArrayAdapter<MultiPurposeItem>{

    private LayoutInflater inflater;

    /**
     * The same list handed to ArrayAdapter, read directly by position in getView.
     */
    private ArrayList<MultiPurposeItem> items;

    //検索条件のチェック状態を読み込むためのSharedPreferences
    private SharedPreferences pref;

    public SearchEntryAdapter(Context context, ArrayList<MultiPurposeItem> items) {
        super(context, 0, items);
        this.items = items;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        pref = context.getSharedPreferences("FUNCTION", Context.MODE_PRIVATE);
    }

    /**
     * The check state is read from "SEARCH_CATE" + position on every call, since SearchActivity
     * only invalidates the views after changing it.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {

        View view = convertView;

        final MultiPurposeItem i = items.get(position);
        // For a null item the result is convertView, which is null when no recycled view is
        // offered.
        if (i != null) {
            // セクション項目の場合
            if (i.isSection()) {
                final SectionItem si = (SectionItem)i;
                view = inflater.inflate(R.layout.list_item_section, null);

                // Clearing the listeners and the long-click flag keeps header rows from reacting
                // to presses.
                view.setOnClickListener(null);
                view.setOnLongClickListener(null);
                view.setLongClickable(false);

                final TextView sectionView =
                        (TextView) view.findViewById(R.id.list_item_section_text);
                sectionView.setText(si.getTitle());

            // 通常アイテムの場合
            } else {
                final EntryItem ei = (EntryItem)i;
                view = inflater.inflate(R.layout.list_item_entry, null);

                final TextView title =
                        (TextView) view.findViewById(R.id.list_item_entry_title);
                title.setText(ei.title);

                final ImageView check =
                        (ImageView) view.findViewById(R.id.list_item_entry_drawable);
                // The key counts list positions with headers included, so the entry at position 6
                // reads "SEARCH_CATE6"; a missing key counts as checked, so every entry starts
                // checked.
                if (pref.getBoolean("SEARCH_CATE" + position, true)) {
                    check.setImageResource(R.drawable.checkmark);
                } else {
                    check.setImageDrawable(null);
                }
            }
        }
        return view;
    }
}
