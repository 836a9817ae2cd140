/*
 * Shows a list of local image paths in an adapter view, one ImageView per path, each loaded with
 * Glide. Paths are added, removed or replaced through the adapter's methods, and each of these
 * refreshes the view.
 */
package com.garretor.segurapp.guard.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.garretor.segurapp.guard.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

import java.util.ArrayList;
import java.util.List;

public class ImageAdapter extends BaseAdapter {

    private List<String> paths;
    private Context context;
    private LayoutInflater inflater;

    public ImageAdapter(Context context) {
        this.context = context;
        // Starts with an empty ArrayList, which getPaths relies on.
        this.paths = new ArrayList<>();
        inflater = LayoutInflater.from(this.context);
    }

    public void addPath(String path) {
        this.paths.add(path);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return paths.size();
    }

    @Override
    public Object getItem(int position) {
        return paths.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids shift when a path is removed.
        return position;
    }

    /**
     * Returns the live list, not a copy; the cast requires that any list passed to setPaths is an
     * ArrayList.
     */
    public ArrayList<String> getPaths() {
        return (ArrayList<String>) paths;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            // The inflated layout's root must be an ImageView, since it is cast below; recycled
            // views are reused as they are.
            convertView = inflater.inflate(R.layout.image_listview, parent, false);
        }

        String path = "file://" + paths.get(position);
        if (path != null) {
            RequestBuilder builder = Glide.with(context).load(path).centerCrop();
            builder.into((ImageView) convertView);
        }

        return convertView;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    public void removePath(int position) {
        // Removal is by index and throws for a position outside the list.
        this.paths.remove(position);
        notifyDataSetChanged();
    }

    public void setPaths(List<String> paths) {
        // Stores the given list itself, so later changes by the caller show up after the next
        // refresh.
        this.paths = paths;
        notifyDataSetChanged();
    }
}
