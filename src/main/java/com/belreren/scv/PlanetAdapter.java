/*
 * Feeds a RecyclerView with one text row per item. It copies the given list into its own, so later
 * changes to the caller's list are not shown. A click on a row reports the item's stored index,
 * not its adapter position, to the listener passed in at construction.
 */
package com.belreren.scv;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public class PlanetAdapter
        extends RecyclerView.Adapter<PlanetAdapter.ViewHolder> {

    public static class PlanetItem {
        public Integer index;
        public String text;

        public PlanetItem(Integer index, String text) {
            this.index = index;
            this.text = text;
        }
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final TextView mTextView;
        public ViewHolder(TextView textView) {
            super(textView);
            mTextView = textView;
        }
    }

    private ArrayList<PlanetItem> mItems = new ArrayList<>();
    public interface OnItemClickListener {
        void onClick(View view, int position);
    }

    private OnItemClickListener mListener;

    public PlanetAdapter(ArrayList<PlanetItem> items, OnItemClickListener listener) {
        mItems.clear();
        mItems.addAll(items);
        mListener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final View listItemView = LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.drawer_list_item, parent, false);
        // Only the text1 view from the inflated row is kept, and the holder is built around that
        // view.
        final TextView textView = listItemView.findViewById(android.R.id.text1);
        return new ViewHolder(textView);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.mTextView.setText(mItems.get(position).text);
        // A new click listener is set on each bind, replacing the one from an earlier bind of the
        // same view. It captures position, so a row at position 0 whose item has index 5 reports
        // 5.
        holder.mTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onClick(v, mItems.get(position).index);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }
}
