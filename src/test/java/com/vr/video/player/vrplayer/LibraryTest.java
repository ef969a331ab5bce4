/*
 * End-to-end Robolectric tests of the library flow. Before each test, Movies/trip.mp4 and
 * Camera/beach.mp4 and party.mp4 are written and the launcher scans them, so each test starts with
 * 3 videos in 2 folders. The tests follow folder listing, refresh with and without permission, the
 * folder screen and its row menu, search and recent queries, theme colour, clear, and the about
 * and store items. Small helpers find popup windows, count videos and query suggestions the way
 * the search box does.
 */
package com.vr.video.player.vrplayer;

import android.Manifest;
import android.app.Application;
import android.app.SearchManager;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.vr.video.player.vrplayer.Activities.AboutActivity;
import com.vr.video.player.vrplayer.Activities.MainActivity;
import com.vr.video.player.vrplayer.Activities.SearchActivity;
import com.vr.video.player.vrplayer.Activities.SettingsActivity;
import com.vr.video.player.vrplayer.Activities.VideoList;
import com.vr.video.player.vrplayer.Activities.VideoPlayActivity;
import com.vr.video.player.vrplayer.Adapters.RecentSearchProvider;
import com.vr.video.player.vrplayer.Adapters.VideoDatabase;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LibraryTest {
    /**
     * The temporary directory is the root that the media provider scans.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    Application app;
    ActivityController<MainActivity> main;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Written before the scan so that it is part of the starting library: 600000 ms at
        // 3840x1920.
        TestVideos.write(new File(tmp.getRoot(), "Movies"), "trip.mp4", 600000, 3840, 1920);
        main = Library.scan(tmp.getRoot(), new File(tmp.getRoot(), "Camera"), "beach.mp4", "party.mp4");
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    // the item views of a popup menu's window
    private static ListView popupList() {
        // A popup menu opens in its own window, and the most recently added root is the last name.
        WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
        String[] names = windows.getViewRootNames();
        View root = windows.getRootView(names[names.length - 1]);
        return findList(root);
    }

    /**
     * Depth-first search that returns the first ListView found, or null when there is none.
     */
    private static ListView findList(View v) {
        if (v instanceof ListView) return (ListView) v;
        if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                ListView l = findList(((android.view.ViewGroup) v).getChildAt(i));
                if (l != null) return l;
            }
        return null;
    }

    private Cursor videos() {
        VideoDatabase db = new VideoDatabase(app).open();
        // An empty name matches every video, so its count is the library size: 3 after setUp.
        return db.searchByName("");
    }

    private Cursor suggestions(String typed) {
        // Sends the selection " ?" with the typed text as its argument, the same way the search
        // box's configuration does.
        return app.getContentResolver().query(Uri.parse("content://" + RecentSearchProvider.authority + "/search_suggest_query"),
                null, " ?", new String[]{typed}, null);
    }

    private VideoList camera() {
        return Robolectric.buildActivity(VideoList.class, new Intent().putExtra("Folder", "Camera")).setup().get();
    }

    private void popupItem(VideoList list, int item) {
        Library.row(list, R.id.videoList, 0).findViewById(R.id.popup_menu).performClick();
        // The popup is posted to the main looper, so it must be idled before its window exists.
        // Item 0 opens details and item 1 shares.
        shadowOf(Looper.getMainLooper()).idle();
        ListView items = popupList();
        items.performItemClick(items.getChildAt(item), item, item);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void launchListsEachFolderWithItsCountAndAnIconInTheThemeColour() {
        MainActivity activity = main.get();
        // Two folders, Camera then Movies, each with a pluralised count: "2 videos" and "1 video".
        assertEquals(2, ((RecyclerView) activity.findViewById(R.id.videoList)).getAdapter().getItemCount());
        View camera = Library.row(activity, R.id.videoList, 0);
        assertEquals("Camera", text(camera, R.id.folderName));
        assertEquals("2 videos", text(camera, R.id.numVideo));
        assertEquals("Movies", text(Library.row(activity, R.id.videoList, 1), R.id.folderName));
        assertEquals("1 video", text(Library.row(activity, R.id.videoList, 1), R.id.numVideo));
        // No colour was saved, so index 24 gives a black SRC_ATOP tint.
        assertEquals(new PorterDuffColorFilter(Color.BLACK, PorterDuff.Mode.SRC_ATOP),
                ((ImageView) camera.findViewById(R.id.folderImage)).getColorFilter());

        // each row's count is taken from a cursor that is closed at once
        java.util.List<Cursor> counted = new java.util.ArrayList<>();
        RecyclerView.Adapter folders = ((RecyclerView) activity.findViewById(R.id.videoList)).getAdapter();
        // Swaps the adapter's database for one that records every cursor it hands out, then
        // rebinds so the count is read through it.
        ReflectionHelpers.setField(folders, "database", new VideoDatabase(app) {
            @Override
            public Cursor queryBucket(String bucket) {
                counted.add(super.queryBucket(bucket));
                return counted.get(counted.size() - 1);
            }
        }.open());
        folders.notifyDataSetChanged();
        assertEquals("2 videos", text(Library.row(activity, R.id.videoList, 0), R.id.numVideo));
        assertTrue(counted.get(0).isClosed());
    }

    @Test
    public void refreshAddsNewVideosToTheLibraryAndTheSuggestions() throws Exception {
        File clip = TestVideos.write(new File(tmp.getRoot(), "Clips"), "new.mp4", 95000, 1280, 720);
        // Refresh clears and rescans the device, picking up the new Clips folder and keeping the
        // earlier videos.
        main.get().onOptionsItemSelected(new RoboMenuItem(R.id.action_refresh));

        assertEquals("Clips", text(Library.row(main.get(), R.id.videoList, 1), R.id.folderName));
        Cursor video = new VideoDatabase(app).open().searchByName("new");
        assertTrue(video.moveToFirst());
        assertEquals(clip.getAbsolutePath(), video.getString(video.getColumnIndex("path")));
        assertEquals("Clips", video.getString(video.getColumnIndex("bucket")));
        assertEquals(95000, video.getLong(video.getColumnIndex("length")));
        assertEquals("1280x720", video.getString(video.getColumnIndex("resolution")));
        // The date stored for the video equals the file's modification time in milliseconds.
        assertEquals(clip.lastModified(), video.getLong(video.getColumnIndex("date")));
        assertEquals(clip.length(), video.getLong(video.getColumnIndex("size")));
        // Three original videos plus the new one, with no duplicates after the rescan.
        assertEquals(4, videos().getCount());

        Cursor typed = suggestions("new");
        assertEquals(1, typed.getCount());
        typed.moveToFirst();
        assertEquals("new.mp4", typed.getString(typed.getColumnIndex("suggest_text_1")));
        assertEquals("new.mp4", typed.getString(typed.getColumnIndex("suggest_intent_query")));
        // The suggestion carries the video's media id, matching the library row.
        assertEquals(video.getString(video.getColumnIndex("video_id")), typed.getString(typed.getColumnIndex("intent_extra_data_key")));
    }

    @Test
    public void withoutStoragePermissionRefreshAsksAndScansOnlyOnceGranted() throws Exception {
        // Revoked after setup, so the refresh only records a permission request and leaves the
        // library at 3 videos.
        shadowOf(app).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        TestVideos.write(new File(tmp.getRoot(), "Clips"), "new.mp4", 95000, 1280, 720);
        main.get().onOptionsItemSelected(new RoboMenuItem(R.id.action_refresh));
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, shadowOf(main.get()).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals(3, videos().getCount());

        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // 0 is PackageManager.PERMISSION_GRANTED, so the callback runs the deferred scan and the
        // count becomes 4.
        main.get().onRequestPermissionsResult(1, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, new int[]{0});
        assertEquals(4, videos().getCount());
    }

    @Test
    public void aFolderOpensItsVideosWithNameAndDurationAndARowPlaysIt() {
        // Row 0 is Camera, so the started intent carries "Camera" as its Folder extra.
        Library.row(main.get(), R.id.videoList, 0).performClick();
        Intent open = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(VideoList.class.getName(), open.getComponent().getClassName());
        VideoList list = Robolectric.buildActivity(VideoList.class, open).setup().get();
        assertEquals("Camera", list.getSupportActionBar().getTitle());
        assertEquals(2, ((RecyclerView) list.findViewById(R.id.videoList)).getAdapter().getItemCount());
        View row = Library.row(list, R.id.videoList, 1);
        assertEquals("party.mp4", text(row, R.id.videofilename));
        // 60000 ms formats as "01:00" because there are no hours.
        assertEquals("01:00", text(row, R.id.duration));

        row.performClick();
        Intent play = shadowOf(list).getNextStartedActivity();
        assertEquals(VideoPlayActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(new File(tmp.getRoot(), "Camera/party.mp4").getPath(), play.getStringExtra("path"));
        assertEquals("Camera", play.getStringExtra("bucket"));
        // The position is the video's index within its folder (party is second), and the duration
        // is passed as a string.
        assertEquals(1, play.getIntExtra("position", -1));
        assertEquals("60000", play.getStringExtra("duration"));
    }

    @Test
    public void rowMenuShowsDetailsAndSharesTheVideo() throws Exception {
        VideoList list = camera();
        File beach = new File(tmp.getRoot(), "Camera/beach.mp4");
        // Item 0 of the row menu opens a details dialog for the first video, beach.mp4.
        popupItem(list, 0);
        View details = ShadowDialog.getLatestDialog().findViewById(R.id.fileName).getRootView();
        assertEquals("beach.mp4", text(details, R.id.fileName));
        assertEquals(beach.getPath(), text(details, R.id.fileLocation));
        // Expected with the same pattern and default zone as formatDate, so it holds in any zone.
        assertEquals(new java.text.SimpleDateFormat("dd MMM, yyyy HH:mm:ss").format(new java.util.Date(beach.lastModified())),
                text(details, R.id.fileDate));
        assertEquals("01:00", text(details, R.id.fileLength));
        assertEquals("1920x1080", text(details, R.id.fileResolution));
        // The written clip is under 1024 bytes, so its size shows only as a byte count.
        assertEquals(beach.length() + " bytes", text(details, R.id.fileSize));

        // Item 1 wraps an ACTION_SEND intent in a chooser.
        popupItem(list, 1);
        Intent chooser = shadowOf(list).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("video/*", share.getType());
        Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // The shared stream must open through the content resolver and return the file's exact
        // bytes.
        try (java.io.InputStream in = app.getContentResolver().openInputStream(stream)) {
            assertArrayEquals(java.nio.file.Files.readAllBytes(beach.toPath()), in.readAllBytes());
        }
    }

    @Test
    public void searchListsMatchesSavesTheQueryAndPlaysAMatchAtItsPlaceInItsFolder() throws Exception {
        // the SearchView's typed text goes to the suggestions provider as the selection's argument
        android.content.res.XmlResourceParser searchable = app.getResources().getXml(R.xml.searchable);
        searchable.next();
        searchable.next();
        String android = "http://schemas.android.com/apk/res/android";
        assertEquals(RecentSearchProvider.authority, searchable.getAttributeValue(android, "searchSuggestAuthority"));
        assertEquals(" ?", searchable.getAttributeValue(android, "searchSuggestSelection"));

        // "part" matches only party.mp4, so there is one result and the empty-result view stays
        // hidden.
        Intent search = new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "part");
        SearchActivity results = Robolectric.buildActivity(SearchActivity.class, search).setup().get();
        assertEquals(View.GONE, results.findViewById(R.id.noResult).getVisibility());
        assertEquals(1, ((RecyclerView) results.findViewById(R.id.resultList)).getAdapter().getItemCount());
        Library.row(results, R.id.resultList, 0).performClick();
        Intent play = shadowOf(results).getNextStartedActivity();
        assertEquals("Camera", play.getStringExtra("bucket"));
        // Position 1 is party's index within Camera, not its index in the results.
        assertEquals(1, play.getIntExtra("position", -1));
        android.support.v7.widget.Toolbar bar = (android.support.v7.widget.Toolbar) results.findViewById(R.id.toolbar);
        // The toolbar's navigation arrow is its ImageButton child; clicking it must finish the
        // screen.
        for (int i = 0; i < bar.getChildCount(); i++) {
            if (bar.getChildAt(i) instanceof android.widget.ImageButton) bar.getChildAt(i).performClick();
        }
        assertTrue(results.isFinishing());

        SearchActivity none = Robolectric.buildActivity(SearchActivity.class,
                new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "zzz")).setup().get();
        assertEquals(View.VISIBLE, none.findViewById(R.id.noResult).getVisibility());

        // empty text suggests the recent queries, saved in the background
        Cursor recent = suggestions("");
        // Queries are saved in the background, so this polls up to 50 times at 100 ms (5 s) until
        // both "part" and "zzz" are stored.
        for (int i = 0; i < 50 && recent.getCount() < 2; i++) {
            Thread.sleep(100);
            recent = suggestions("");
        }
        assertEquals(2, recent.getCount());
        recent.moveToLast();
        // "part", the earlier of the two queries, is the last row.
        assertEquals("part", recent.getString(recent.getColumnIndex("suggest_intent_query")));
    }

    @Test
    public void aPickedThemeColourIsSavedAndRepaintsTheScreensOnResume() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        GridView grid = (GridView) settings.findViewById(R.id.colorss);
        assertEquals(30, grid.getAdapter().getCount());
        // Position 3 in the 30-colour grid is R.color.blue, and it is saved as index 3.
        grid.performItemClick(grid.getChildAt(3), 3, 0);
        assertEquals(3, app.getSharedPreferences("COLOR", 0).getInt("color", 24));
        int blue = app.getResources().getColor(R.color.blue);
        assertEquals(blue, ((ColorDrawable) settings.findViewById(R.id.toolBack).getBackground()).getColor());

        // Pausing and resuming runs onResume, which repaints the backdrop and rebinds the folder
        // rows with the new tint.
        main.pause().resume();
        assertEquals(blue, ((ColorDrawable) main.get().findViewById(R.id.toolBack).getBackground()).getColor());
        assertEquals(new PorterDuffColorFilter(blue, PorterDuff.Mode.SRC_ATOP),
                ((ImageView) Library.row(main.get(), R.id.videoList, 0).findViewById(R.id.folderImage)).getColorFilter());
    }

    @Test
    public void clearEmptiesTheLibraryOnBothScreens() {
        VideoList list = camera();
        // Clearing from the folder screen shows "Done" and empties the shared database.
        list.onOptionsItemSelected(new RoboMenuItem(R.id.clear));
        assertEquals("Done", ShadowToast.getTextOfLatestToast());
        assertEquals(0, videos().getCount());

        // The launcher's own clear rebuilds its adapter, so its list is empty as well.
        main.get().onOptionsItemSelected(new RoboMenuItem(R.id.clear));
        assertEquals(0, ((RecyclerView) main.get().findViewById(R.id.videoList)).getAdapter().getItemCount());
    }

    @Test
    public void aboutShowsTheAppAndItsVersionAndPaidOpensTheStore() {
        VideoList list = camera();
        list.onOptionsItemSelected(new RoboMenuItem(R.id.about));
        Intent about = shadowOf(list).getNextStartedActivity();
        AboutActivity screen = Robolectric.buildActivity(AboutActivity.class, about).setup().get();
        // The label is the app name, a space, then the installed versionName.
        assertEquals("VR Player 1.0", ((TextView) screen.findViewById(R.id.version)).getText().toString());

        // The paid item opens the app's store page through ACTION_VIEW.
        list.onOptionsItemSelected(new RoboMenuItem(R.id.paid));
        Intent store = shadowOf(list).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.vr.video.player.vrplayer", store.getDataString());
    }
}
