/*
 * Shows the video library as one row per folder (bucket) and builds that library from the device's
 * MediaStore videos. onCreate opens VideoDatabase and shows the folders, and when there are none
 * it scans with refreshVideos. refreshVideos asks for storage permission first, and
 * onRequestPermissionsResult calls it again once the permission is granted. The options menu can
 * rescan, clear the library, open settings, about or the store page, and the search box hands
 * queries to the app's search setup. The open database and the "COLOR" theme index are shared by
 * every method, so onCreate must run before any of them.
 */
package com.vr.video.player.vrplayer.Activities;

import android.Manifest;
import android.app.SearchManager;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.vr.video.player.vrplayer.Adapters.FolderAdapter;
import com.vr.video.player.vrplayer.Adapters.VideoDatabase;
import com.vr.video.player.vrplayer.R;

//the launcher: lists the folders of the video library and fills the library from the device
public class MainActivity extends AppCompatActivity {

    Toolbar toolbar;
    ImageView backView;
    SharedPreferences prefs;
    /**
     * Opened once in onCreate and kept open for the activity's life; showFolders, refreshVideos
     * and the clear item all use it.
     */
    VideoDatabase myDB;
    RecyclerView folderList;

    //possible colors for the theme
    Integer[] colors = {R.color.royal_blue, R.color.light_blue, R.color.sky_blue, R.color.blue, R.color.royal_green,
            R.color.forest_green, R.color.light_green, R.color.green, R.color.lime, R.color.brown,
            R.color.dark_brown, R.color.indigo, R.color.purple, R.color.deep_purple, R.color.light_pink,
            R.color.pink, R.color.royal_pink, R.color.royal_orange, R.color.orange, R.color.red,
            R.color.dark_red, R.color.yellow, R.color.amber, R.color.white, R.color.black,
            R.color.gray, R.color.dark_gray, R.color.light_gray, R.color.dark_magenta, android.R.color.transparent};

    //shows one row per bucket of the library
    public void showFolders() {
        // The cursor is final so the click listener can move to the clicked row; adapter position
        // n corresponds to cursor row n in the order queryBuckets returns.
        final Cursor cursor = myDB.queryBuckets();
        FolderAdapter adapter = new FolderAdapter(this, cursor, new FolderAdapter.FolderClickListener() {
            @Override
            public void onFolderClick(int position) {
                cursor.moveToPosition(position);
                Intent intent = new Intent(MainActivity.this, VideoList.class);
                // Passes the bucket's display name, for example "Camera", which the folder screen
                // uses as its title and filter.
                intent.putExtra("Folder", cursor.getString(cursor.getColumnIndex("bucket")));
                startActivity(intent);
            }
        });
        folderList.setAdapter(adapter);
    }

    //fills the library again from the device's videos, once reading them is allowed
    public void refreshVideos() {
        // Without read access the scan is skipped entirely and the tables stay as they were;
        // request code 1 is not checked again when the result arrives.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
            return;
        }
        // Both tables are emptied before the rescan, so the library mirrors the device exactly:
        // removed videos disappear and rescanning never duplicates rows.
        myDB.deleteTable(myDB.videoTable);
        myDB.deleteTable(myDB.suggestionsTable);
        // A null projection returns every column. A null cursor skips the inserts but still
        // redraws, which leaves an empty library because the tables were already cleared.
        Cursor videos = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, null, null, null);
        if (videos != null) {
            while (videos.moveToNext()) {
                ContentValues video = new ContentValues();
                video.put("name", videos.getString(videos.getColumnIndex(MediaStore.Video.Media.DISPLAY_NAME)));
                video.put("path", videos.getString(videos.getColumnIndex(MediaStore.Video.Media.DATA)));
                video.put("bucket", videos.getString(videos.getColumnIndex(MediaStore.Video.Media.BUCKET_DISPLAY_NAME)));
                video.put("bucket_id", videos.getString(videos.getColumnIndex(MediaStore.Video.Media.BUCKET_ID)));
                video.put("video_id", videos.getString(videos.getColumnIndex(MediaStore.Video.Media._ID)));
                // Duration, date taken and size are stored as longs in milliseconds or bytes. The
                // other fields are stored as strings, including the numeric bucket and video ids.
                video.put("length", videos.getLong(videos.getColumnIndex(MediaStore.Video.Media.DURATION)));
                video.put("resolution", videos.getString(videos.getColumnIndex(MediaStore.Video.Media.RESOLUTION)));
                video.put("date", videos.getLong(videos.getColumnIndex(MediaStore.Video.Media.DATE_TAKEN)));
                video.put("size", videos.getLong(videos.getColumnIndex(MediaStore.Video.Media.SIZE)));
                myDB.insert(myDB.videoTable, video);

                // Each video also gets one search-suggestion row: its name is both the shown text
                // and the submitted query, and its media id travels as the intent's extra data.
                ContentValues suggestion = new ContentValues();
                suggestion.put("suggest_text_1", video.getAsString("name"));
                suggestion.put("suggest_intent_query", video.getAsString("name"));
                suggestion.put("intent_extra_data_key", video.getAsString("video_id"));
                myDB.insert(myDB.suggestionsTable, suggestion);
            }
            videos.close();
        }
        // Rebuilds the adapter from a fresh bucket query so new or removed folders show
        // immediately.
        showFolders();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // grantResults can be empty when the request is cancelled, and only index 0 is checked
        // because only one permission is ever requested.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            refreshVideos();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //lay out the content behind the system bars
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

        setContentView(R.layout.activity_video_list);
        prefs = getSharedPreferences("COLOR", MODE_PRIVATE);
        backView = (ImageView) findViewById(R.id.toolBack);
        // Default index 24 is black; onResume repeats this lookup later.
        backView.setBackgroundColor(getResources().getColor(colors[prefs.getInt("color", 24)]));

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        //translucent status bar on kitkat devices
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        myDB = new VideoDatabase(this);
        myDB.open();
        folderList = (RecyclerView) findViewById(R.id.videoList);
        folderList.setHasFixedSize(true);
        folderList.setLayoutManager(new LinearLayoutManager(this));
        folderList.setItemAnimator(new DefaultItemAnimator());
        // The adapter is created here before any scan, so the count below reflects what is already
        // stored.
        showFolders();

        //an empty library is filled on the first launch
        if (folderList.getAdapter().getItemCount() == 0) {
            refreshVideos();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        SearchManager searchManager = (SearchManager) getSystemService(SEARCH_SERVICE);
        SearchView searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
        // Uses the searchable configuration declared for this activity's component, so submitted
        // queries and suggestions follow that setup.
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));

        //give the search view a slight elevation on lollipop and newer
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            searchView.setElevation(3.0f);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handled items fall through to return true; anything unknown goes to the superclass.
        switch (item.getItemId()) {
            case R.id.action_refresh:
                refreshVideos();
                break;

            case R.id.theme:
                startActivity(new Intent(this, SettingsActivity.class));
                break;

            case R.id.clear:
                // Only the video table is emptied here; showFolders then redraws, which leaves the
                // folder list empty.
                myDB.deleteTable(myDB.videoTable);
                Toast.makeText(this, "Done", Toast.LENGTH_SHORT).show();
                showFolders();
                break;

            case R.id.about:
                startActivity(new Intent(this, AboutActivity.class));
                break;

            case R.id.paid:
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.vr.video.player.vrplayer"));
                startActivity(intent);
                break;

            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Repeats onCreate's colour lookup, so coming back from SettingsActivity shows the newly
        // picked colour.
        backView.setBackgroundColor(getResources().getColor(colors[prefs.getInt("color", 24)]));
        folderList.getAdapter().notifyDataSetChanged(); //the folder icons take the theme color again
    }
}
