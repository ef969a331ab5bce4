/*
 * Supplies a grid or list with one swatch per entry of a fixed array of thirty color resource IDs.
 * The framework asks getCount for the size and calls getView for each position, which inflates a
 * swatch layout and paints it with the color at that index. Items carry no data or IDs of their
 * own, so a caller can only map a chosen position back to this array.
 */
package com.vr.video.player.vrplayer.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.vr.video.player.vrplayer.R;

public class ColorAdapter extends BaseAdapter {

    Context context;
    /**
     * The order matters: FolderAdapter holds the same IDs in the same order, so an index picked
     * here names the same color there. The last entry is the platform's transparent color.
     */
    Integer[] colors = {
            R.color.royal_blue,
            R.color.light_blue,
            R.color.sky_blue,
            R.color.blue,
            R.color.royal_green,
            R.color.forest_green,
            R.color.light_green,
            R.color.green,
            R.color.lime,
            R.color.brown,
            R.color.dark_brown,
            R.color.indigo,
            R.color.purple,
            R.color.deep_purple,
            R.color.light_pink,
            R.color.pink,
            R.color.royal_pink,
            R.color.royal_orange,
            R.color.orange,
            R.color.red,
            R.color.dark_red,
            R.color.yellow,
            R.color.amber,
            R.color.white,
            R.color.black,
            R.color.gray,
            R.color.dark_gray,
            R.color.light_gray,
            R.color.dark_magenta,
            android.R.color.transparent
    };

    public ColorAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return colors.length;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        convertView = LayoutInflater.from(context).inflate(R.layout.color_item, null);
        View colorContainer = convertView.findViewById(R.id.viewColor);
        colorContainer.setBackgroundColor(context.getResources().getColor(colors[position]));
        return convertView;
    }
}
