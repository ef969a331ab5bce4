/*
 * Lists one row per video folder from a cursor whose rows carry a "bucket" column. Binding a row
 * moves the shared cursor to its position and shows the folder name. It then counts that folder's
 * videos with a separate query, against a database the constructor opens and keeps open. It also
 * tints the folder icon with a color index read from preferences. Taps report only the row
 * position to the FolderClickListener, which must map it back to the cursor itself.
 */
package com.vr.video.player.vrplayer.Adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vr.video.player.vrplayer.R;

public class FolderAdapter extends RecyclerView.Adapter {

    Context context;
    FolderClickListener listener;
    Cursor cursor;
    VideoDatabase database;
    SharedPreferences preferences;
    /**
     * Holds the same thirty color IDs as ColorAdapter, in the same order, so a stored index
     * selects the same color in both; indexes 0 to 29 are valid.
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

    /**
     * The caller owns the cursor, which is read but not closed here. The database is opened at
     * once because bindFolder queries it for every row. The preferences file "COLOR" supplies the
     * icon tint.
     */
    public FolderAdapter(Context context, Cursor cursor, FolderClickListener listener) {
        this.context = context;
        this.cursor = cursor;
        this.listener = listener;
        database = new VideoDatabase(context);
        preferences = context.getSharedPreferences("COLOR", Context.MODE_PRIVATE);
        database.open();
    }

    @Override
    public int getItemCount() {
        return cursor.getCount();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindFolder((FolderViewHolder) holder, position);
    }

    /**
     * The cursor is shared across rows, so moveToPosition must come before any read. Example: a
     * folder whose query returns 3 rows shows "3 videos", one with 1 row shows "1 video", and one
     * with 0 rows shows "0 videos".
     */
    public void bindFolder(final FolderViewHolder vh, final int position) {
        cursor.moveToPosition(position);
        String bucket = cursor.getString(cursor.getColumnIndex("bucket"));
        vh.folderName.setText(bucket);
        // Runs one query per bound row only to take its count; the cursor is closed once counted.
        Cursor folderCursor = database.queryBucket(cursor.getString(cursor.getColumnIndex("bucket")));
        // default color index 24 is black
        vh.folderImage.setColorFilter(context.getResources().getColor(colors[preferences.getInt("color",24)]));
        if(folderCursor.getCount() == 1){
            vh.numVideos.setText(folderCursor.getCount() + " video");
        } else {
            vh.numVideos.setText(folderCursor.getCount() + " videos");
        }
        folderCursor.close();
        // The listener receives the position captured when the row was bound.
        vh.folderLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onFolderClick(position);
            }
        });
    }

    public FolderViewHolder createHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).
                inflate(R.layout.folder_item_view, parent, false);
        return new FolderViewHolder(v);
    }

    public interface FolderClickListener {
        void onFolderClick(int position);
    }

    /**
     * Looks up the row's views once, so binding only sets text, tint and click handling.
     */
    public static class FolderViewHolder extends RecyclerView.ViewHolder {
        TextView folderName, numVideos;
        LinearLayout folderLayout;
        ImageView folderImage;

        public FolderViewHolder(View itemView) {
            super(itemView);
            folderName = (TextView) itemView.findViewById(R.id.folderName);
            numVideos = (TextView) itemView.findViewById(R.id.numVideo);
            folderLayout = (LinearLayout) itemView.findViewById(R.id.folder);
            folderImage = (ImageView) itemView.findViewById(R.id.folderImage);
        }
    }
}
