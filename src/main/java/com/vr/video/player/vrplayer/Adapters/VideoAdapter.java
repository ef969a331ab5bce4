/*
 * Shows one row per video from a caller-supplied cursor whose rows carry name, path, date, length,
 * size, resolution and video_id columns. Each bind moves the shared cursor to the row's position,
 * fills in duration and name, and starts a background task that fetches the MediaStore micro
 * thumbnail for the video_id. A tap on the row goes to the VideoClickListener with its position.
 * The row's overflow menu opens either a details dialog or a share chooser, and both re-read the
 * cursor at that position. The formatting helpers turn raw milliseconds, epoch times and byte
 * counts into display text.
 */
package com.vr.video.player.vrplayer.Adapters;

import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vr.video.player.vrplayer.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class VideoAdapter extends RecyclerView.Adapter<VideoAdapter.VideoViewHolder> {

    Context context;
    VideoClickListener listener;
    Cursor cursor;

    public VideoAdapter(Context context, Cursor cursor, VideoClickListener listener) {
        this.context = context;
        this.cursor = cursor;
        this.listener = listener;
    }

    /**
     * Fills the detail_view layout from the cursor row at position and shows it in a dialog whose
     * only button just dismisses it. The cursor is moved first because binding other rows may have
     * left it elsewhere.
     */
    private void showDetails(int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View v = LayoutInflater.from(context).inflate(R.layout.detail_view, null);

        TextView fileName = (TextView) v.findViewById(R.id.fileName);
        TextView fileLocation = (TextView) v.findViewById(R.id.fileLocation);
        TextView fileDate = (TextView) v.findViewById(R.id.fileDate);
        TextView fileLength = (TextView) v.findViewById(R.id.fileLength);
        TextView fileResolution = (TextView) v.findViewById(R.id.fileResolution);
        TextView fileSize = (TextView) v.findViewById(R.id.fileSize);

        cursor.moveToPosition(position);
        fileName.setText(cursor.getString(cursor.getColumnIndex("name")));
        fileDate.setText(formatDate(cursor.getLong(cursor.getColumnIndex("date"))));
        fileLength.setText(formatDuration(cursor.getLong(cursor.getColumnIndex("length"))));
        fileLocation.setText(cursor.getString(cursor.getColumnIndex("path")));
        fileSize.setText(formatSize(cursor.getLong(cursor.getColumnIndex("size"))));
        fileResolution.setText(cursor.getString(cursor.getColumnIndex("resolution")));

        builder.setView(v);
        builder.setPositiveButton("Okay", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        });
        builder.show();
    }

    private void shareVideo(int position) {
        cursor.moveToPosition(position);
        String path = cursor.getString(cursor.getColumnIndex("path"));
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("video/*");
        // The stored path is shared as the file's file:// URI.
        share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
        context.startActivity(Intent.createChooser(share, "Share via : "));
    }

    @Override
    public int getItemCount() {
        return cursor.getCount();
    }

    @Override
    public VideoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    /**
     * Splits a millisecond length into clock fields by repeated division and remainder. Example:
     * 3725000 ms gives 3725 s, so seconds is 5; the 62 minutes left give minutes 2 and hours 1,
     * producing "01:02:05". For 65000 ms, hours is zero, so the result is "01:05".
     */
    String formatDuration(long duration) {
        duration = (int) (duration / 1000);
        int seconds = (int) (duration % 60);
        duration /= 60;
        int minutes = (int) (duration % 60);
        duration /= 60;
        int hours = (int) (duration % 24);
        if (hours != 0)
            return String.format("%02d", hours) + ":" + String.format("%02d", minutes) + ":" + String.format("%02d", seconds);
        return String.format("%02d", minutes) + ":" + String.format("%02d", seconds);
    }

    @Override
    public void onBindViewHolder(final VideoViewHolder holder, final int position) {
        bindVideoViewHolder(holder, position);
    }

    /**
     * The thumbnail view is tagged with this row's video_id before the task starts. When the task
     * finishes, it uses that tag to tell whether the holder still shows the same video.
     */
    public void bindVideoViewHolder(final VideoViewHolder holder, final int position) {
        cursor.moveToPosition(position);
        holder.duration.setText(formatDuration(cursor.getLong(cursor.getColumnIndex("length"))));
        holder.fileName.setText(cursor.getString(cursor.getColumnIndex("name")));
        final long videoId = cursor.getLong(cursor.getColumnIndex("video_id"));
        holder.thumbnail.setTag(videoId);
        // The AsyncTask is used as a raw type. doInBackground and onPostExecute only forward to
        // the typed helpers, and their casts rely on loadThumbnail returning a Bitmap.
        AsyncTask task = new AsyncTask() {
            protected Bitmap loadThumbnail(Void... voids) {
                ContentResolver cr = context.getContentResolver();
                BitmapFactory.Options options = new BitmapFactory.Options();
                // A sample size of 1 decodes the micro thumbnail at full size, without
                // downscaling.
                options.inSampleSize = 1;
                return MediaStore.Video.Thumbnails.getThumbnail(cr, videoId, MediaStore.Video.Thumbnails.MICRO_KIND, options);
            }

            protected void showThumbnail(Bitmap bitmap) {
                super.onPostExecute(bitmap);
                // If the holder was reused for another video while this ran, the image is dropped.
                if (Long.valueOf(videoId).equals(holder.thumbnail.getTag()))
                    holder.thumbnail.setImageBitmap(bitmap);
            }

            @Override
            protected Object doInBackground(Object[] params) {
                return loadThumbnail((Void[]) params);
            }

            @Override
            protected void onPostExecute(Object o) {
                showThumbnail((Bitmap) o);
            }
        };
        // The task is neither kept nor cancelled when the row is rebound; the tag check in
        // showThumbnail discards stale results instead.
        task.execute(new Void[0]);
        holder.mainView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onVideoClick(position);
            }
        });
        holder.popupMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new popup is built on each tap, anchored to the row's menu icon and filled
                // from detail_menu. Any other item is consumed without action.
                PopupMenu popupMenu = new PopupMenu(context, holder.popupMenu);
                android.view.MenuInflater inflater = popupMenu.getMenuInflater();
                inflater.inflate(R.menu.detail_menu, popupMenu.getMenu());

                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem) {
                        switch (menuItem.getItemId()) {

                            case R.id.detail:
                                showDetails(position);
                                break;

                            case R.id.share:
                                shareVideo(position);
                                break;

                        }
                        return true;
                    }
                });

                popupMenu.show();
            }
        });
    }

    /**
     * Treats time as milliseconds since the epoch and formats it in the device's default time zone
     * and locale. The text reads as day, short month name and year, then 24-hour time.
     */
    String formatDate(long time) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM, yyyy HH:mm:ss");
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        return dateFormat.format(calendar.getTime());
    }

    /**
     * Below 1024 the count is shown as plain bytes. Otherwise exp is the largest whole power of
     * 1024 that fits, and it picks the unit letter from "KMGTPE" at exp - 1. Example: for 1536 the
     * log ratio is about 1.06, so exp is 1, the unit is K, and the result is "1.5 KB (1536
     * bytes)".
     */
    String formatSize(long size) {
        String hrSize = null;

        if (size < 1024) {
            hrSize = size + " bytes";
        } else {
            int exp = (int) (Math.log(size) / Math.log(1024));
            String pre = String.valueOf("KMGTPE".charAt(exp - 1));
            hrSize = String.format("%.1f %sB (%s bytes)", size / Math.pow(1024, exp), pre, size);
        }
        return hrSize;
    }

    public VideoViewHolder createHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.video_item_view, parent, false);
        return new VideoViewHolder(v);
    }

    public interface VideoClickListener {
        void onVideoClick(int position);
    }

    /**
     * Holds the row's views, found once when the holder is created. The fields are public so the
     * binding code can set them directly.
     */
    public static class VideoViewHolder extends RecyclerView.ViewHolder {
        public TextView duration, fileName;
        public ImageView thumbnail, popupMenu;
        public RelativeLayout mainView;

        public VideoViewHolder(View view) {
            super(view);
            duration = (TextView) view.findViewById(R.id.duration);
            fileName = (TextView) view.findViewById(R.id.videofilename);
            thumbnail = (ImageView) view.findViewById(R.id.thumbnail);
            mainView = (RelativeLayout) view.findViewById(R.id.mainView);
            popupMenu = (ImageView) view.findViewById(R.id.popup_menu);
        }
    }
}
