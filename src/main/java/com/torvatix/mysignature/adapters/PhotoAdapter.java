/*
 * Shows image files as rows of a list-backed adapter: each item is a file path, decoded into a
 * drawable when its row is bound. The adapter keeps the list it is handed in updateData rather
 * than copying it, so getCount and getItem read the caller's current list.
 */
package com.torvatix.mysignature.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.torvatix.mysignature.R;

import java.util.ArrayList;
import java.util.List;

public class PhotoAdapter extends BaseAdapter {

    private Context context;
    private List<String> imagesPath = new ArrayList<>();
    private LayoutInflater mInflater;

    public PhotoAdapter(Context context) {
        this.context = context;
        mInflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
    }

    public void updateData(List<String> filePath) {
        // Replaces the reference outright, so later changes the caller makes to that list show up
        // here too.
        imagesPath = filePath;
    }

    @Override
    public int getCount() {
        return imagesPath.size();
    }

    @Override
    public String getItem(int position) {
        return imagesPath.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        View v = convertView;

        // A recycled row is reused as is; only a fresh row is inflated, without attaching it to
        // the parent.
        if (v == null) {
            v = mInflater.inflate(R.layout.row_photo_adapter, null);
        }

        ImageView iv = v.findViewById(R.id.imageViewPhotoAdapter);
        // If the file cannot be decoded, createFromPath yields null and the image is cleared.
        iv.setImageDrawable(Drawable.createFromPath(getItem(position)));

        return v;
    }
}
