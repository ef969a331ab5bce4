package com.vr.video.player.vrplayer.stubs;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore.Video.Media;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Arrays;

/**
 * Stand-in for the device's media store, which Robolectric lacks. Registered under MediaStore's
 * authority, it answers the video query with one row per video file found below {@link #folder},
 * each column computed from that file: the bucket is its parent folder, the date its last
 * modification, and the duration and frame size come from its MP4 header (mvhd and tkhd boxes).
 */
public class DeviceMediaStore extends ContentProvider {

    public File folder;
    private long nextId;

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Unlike the device's media store, this stub ignores the projection, selection and sort
        // order and returns every column for every video.
        MatrixCursor cursor = new MatrixCursor(new String[]{Media._ID, Media.DISPLAY_NAME, Media.DATA,
                Media.BUCKET_DISPLAY_NAME, Media.BUCKET_ID, Media.SIZE, Media.DATE_TAKEN, Media.DURATION, Media.RESOLUTION});
        nextId = 1;
        addVideos(folder, cursor);
        return cursor;
    }

    private void addVideos(File dir, MatrixCursor cursor) {
        File[] files = dir.listFiles();
        if (files == null) return;
        Arrays.sort(files);
        for (File file : files) {
            if (file.isDirectory()) {
                addVideos(file, cursor);
            } else if (file.getName().toLowerCase().matches(".*\\.(mp4|m4v|mov|3gp)")) {
                // duration in ms, width, height
                long[] header = new long[3];
                try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
                    readBoxes(in, 0, in.length(), header);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                cursor.addRow(new Object[]{nextId++, file.getName(), file.getAbsolutePath(), dir.getName(),
                        dir.getAbsolutePath().toLowerCase().hashCode(), file.length(), file.lastModified(),
                        header[0], header[1] + "x" + header[2]});
            }
        }
    }

    private void readBoxes(RandomAccessFile in, long start, long end, long[] header) throws IOException {
        long pos = start;
        while (pos + 8 <= end) {
            in.seek(pos);
            long size = in.readInt() & 0xffffffffL;
            byte[] type = new byte[4];
            in.readFully(type);
            String name = new String(type, "US-ASCII");
            long body = pos + 8;
            if (size == 1) {
                size = in.readLong();
                body += 8;
            } else if (size == 0) {
                size = end - pos;
            }
            if (size < 8) return;
            if (name.equals("moov") || name.equals("trak")) {
                readBoxes(in, body, pos + size, header);
            } else if (name.equals("mvhd")) {
                in.seek(body);
                boolean wide = in.readUnsignedByte() == 1;
                in.seek(body + (wide ? 20 : 12));
                long timescale = in.readInt() & 0xffffffffL;
                long duration = wide ? in.readLong() : in.readInt() & 0xffffffffL;
                header[0] = timescale == 0 ? 0 : duration * 1000 / timescale;
            } else if (name.equals("tkhd") && header[1] == 0) {
                // the first track with a frame size is the video track; width and height are 16.16
                in.seek(body);
                boolean wide = in.readUnsignedByte() == 1;
                in.seek(body + (wide ? 88 : 76));
                header[1] = in.readInt() >>> 16;
                header[2] = in.readInt() >>> 16;
            }
            pos += size;
        }
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Inserts nothing and returns null, where the device's media store adds a row and returns
        // its Uri.
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
