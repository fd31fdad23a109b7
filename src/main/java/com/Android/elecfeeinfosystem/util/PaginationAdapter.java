/*
 * Supplies rows to an AdapterView from a list of string maps, one row per map. A row view is
 * inflated from list_items only when none is handed in for reuse. getView then fills the row's
 * three text fields from the map keys month, detailList and Fee.
 */
package com.Android.elecfeeinfosystem.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.Android.elecfeeinfosystem.R;

import java.util.ArrayList;
import java.util.HashMap;

class PaginationAdapter extends BaseAdapter {
    ArrayList<HashMap<String, String>> Items;
    LayoutInflater layoutInflater;

    public PaginationAdapter(Context context,
                             ArrayList<HashMap<String, String>> Items) {
        // Stores the caller's list itself, so getCount and getView see any later changes made to
        // it.
        this.Items = Items;
        layoutInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return Items.size();
    }

    @Override
    public Object getItem(int position) {
        return Items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is used as the row id, so an id follows the position, not the item.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflates only when no recycled view is supplied. With a null parent the layout's
            // root layout parameters are not applied.
            convertView = layoutInflater
                    .inflate(R.layout.list_items, null);
        }
        HashMap<String, String> item = Items.get(position);
        TextView ItemTitle = (TextView) convertView
                .findViewById(R.id.ItemTitle);

        TextView ItemText = (TextView) convertView.findViewById(R.id.ItemText);

        TextView ItemCount = (TextView) convertView
                .findViewById(R.id.ItemCount);
        // A key missing from the map yields null, which leaves that field showing no text.
        ItemTitle.setText(item.get("month"));
        ItemText.setText(item.get("detailList"));
        ItemCount.setText(item.get("Fee"));

        return convertView;
    }

}
