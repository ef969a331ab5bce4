/*
 * Builds a library the way the app does. It writes short videos into a folder and registers
 * DeviceMediaStore under the MediaStore authority, rooted at the given directory. It then grants
 * storage permission and launches MainActivity, whose empty-library check runs the scan. row lays
 * out a RecyclerView so tests can read a bound item view.
 */
package com.vr.video.player.vrplayer;

import android.Manifest;
import android.app.Activity;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.vr.video.player.vrplayer.Activities.MainActivity;
import com.vr.video.player.vrplayer.stubs.DeviceMediaStore;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

import static org.robolectric.Shadows.shadowOf;

/** Fills the app's library as the app does: the launcher scans the media store stand-in. */
public class Library {

    public static ActivityController<MainActivity> scan(File root, File folder, String... names) throws Exception {
        // Every written clip is 60000 ms long at 1920x1080.
        for (String name : names) TestVideos.write(folder, name, 60000, 1920, 1080);
        DeviceMediaStore store = Robolectric.setupContentProvider(DeviceMediaStore.class, MediaStore.AUTHORITY);
        store.folder = root;
        // Granted before launch, so refreshVideos scans at once instead of requesting permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // setup() takes the activity through create, start and resume, so the scan and the themed
        // repaint have both happened when this returns.
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    public static View row(Activity activity, int list, int position) {
        RecyclerView recycler = (RecyclerView) activity.findViewById(list);
        // A measure and layout at 1000x2000 binds the visible rows. Without it,
        // findViewHolderForAdapterPosition returns null and itemView throws.
        recycler.measure(0, 0);
        recycler.layout(0, 0, 1000, 2000);
        return recycler.findViewHolderForAdapterPosition(position).itemView;
    }
}
