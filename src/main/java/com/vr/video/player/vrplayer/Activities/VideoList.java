/*
 * Shows the videos of one bucket, named by the "Folder" intent extra, in a RecyclerView backed by
 * a cursor from VideoDatabase.queryBucket. The database and cursor are opened in onCreate and left
 * open, because the adapter and the click listener keep reading them while the list is shown. A
 * click sends the video's path, bucket, list position and length to VideoPlayActivity. The options
 * menu wires up search and opens the theme screen, the about screen or the store page, or clears
 * the video table. The toolbar background follows the saved theme color on create and on resume.
 */
package com.vr.video.player.vrplayer.Activities;

import android.app.SearchManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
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

import com.vr.video.player.vrplayer.Adapters.VideoAdapter;
import com.vr.video.player.vrplayer.Adapters.VideoDatabase;
import com.vr.video.player.vrplayer.R;

//manages the list of videos shown when a folder is opened
public class VideoList extends AppCompatActivity {

    Toolbar toolbar;
    ImageView backView;
    SharedPreferences prefs;
    static boolean initialized = true;

    //possible colors for the theme
    Integer[] colors = {R.color.royal_blue, R.color.light_blue, R.color.sky_blue, R.color.blue, R.color.royal_green,
            R.color.forest_green, R.color.light_green, R.color.green, R.color.lime, R.color.brown,
            R.color.dark_brown, R.color.indigo, R.color.purple, R.color.deep_purple, R.color.light_pink,
            R.color.pink, R.color.royal_pink, R.color.royal_orange, R.color.orange, R.color.red,
            R.color.dark_red, R.color.yellow, R.color.amber, R.color.white, R.color.black,
            R.color.gray, R.color.dark_gray, R.color.light_gray, R.color.dark_magenta, android.R.color.transparent};

    /**
     * Opens its own VideoDatabase instance, separate from the one held by the list, and empties
     * videoTable. The "Done" Toast appears only if deleteTable returns without throwing, because
     * any exception is caught and dropped.
     */
    public void clearVideos() { //clears all videos from the db
        try {
            VideoDatabase myDB = new VideoDatabase(this);
            myDB.open();
            myDB.deleteTable(myDB.videoTable); //clears everything from the videoTable
            Toast.makeText(this, "Done", Toast.LENGTH_SHORT).show();
            myDB.close();
        } catch (Exception ex) {}
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //lay out the content behind the system bars
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

        setContentView(R.layout.activity_video_list);
        prefs = getSharedPreferences("COLOR", MODE_PRIVATE); //gets the saved color value
        backView = (ImageView) findViewById(R.id.toolBack);

        //set backgroud color of the activity
        backView.setBackgroundColor(getResources().getColor(colors[prefs.getInt("color", 24)]));

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar); //sets the toolbar
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        //translucent status bar on kitkat devices
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        // Not closed in this class, since the cursor from queryBucket must stay readable for the
        // adapter and listener.
        final VideoDatabase myDB = new VideoDatabase(this);
        myDB.open();
        RecyclerView videoList= (RecyclerView) findViewById(R.id.videoList);
        Intent intent = getIntent();
        final String folder = intent.getStringExtra("Folder"); //get bucket name
        getSupportActionBar().setTitle(folder); //set as toolbar title

        // Row order here defines the list positions, so a list index is also the video's index
        // within its bucket.
        final Cursor cursor = myDB.queryBucket(folder); //get cursor with list of videos of that category
        videoList.setHasFixedSize(true);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this);
        videoList.setLayoutManager(mLayoutManager);
        videoList.setItemAnimator(new DefaultItemAnimator()); //set item animator

        VideoAdapter.VideoClickListener videoClickListener = new VideoAdapter.VideoClickListener() {
            @Override
            public void onVideoClick(int position) {
                // position comes from the adapter and indexes this same cursor, so the row read is
                // the clicked video.
                cursor.moveToPosition(position); //move to correct position
                String path = cursor.getString(cursor.getColumnIndex("path"));

                //open video in the play activity
                Intent intent = new Intent(VideoList.this, VideoPlayActivity.class);
                intent.putExtra("path", path); //path to video
                intent.putExtra("bucket", folder); //bucket name
                // Sent unchanged because this list is the bucket query itself, whereas
                // SearchActivity has to scan the bucket by path to find the same index.
                intent.putExtra("position", position); //position of the video in the list
                intent.putExtra("duration", cursor.getString(cursor.getColumnIndex("length")));
                startActivity(intent);
            }
        };

        //setup adapter
        VideoAdapter adapter = new VideoAdapter(this, cursor, videoClickListener);
        videoList.setAdapter(adapter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        //inflate menu items
        getMenuInflater().inflate(R.menu.main_menu, menu);
        SearchManager searchManager = (SearchManager) getSystemService(SEARCH_SERVICE);
        SearchView searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
        // getSearchableInfo looks up the searchable configuration registered for this activity's
        // component, which lets the SearchView hand queries to SearchManager.
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));

        //give the search view a slight elevation on lollipop and newer
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // setElevation exists only from Lollipop (API 21) on, hence the version check.
            searchView.setElevation(3.0f);
        }
        MenuItem refresh = menu.findItem(R.id.action_refresh);
        // The refresh item from main_menu stays hidden on this screen, while the other items stay
        // visible.
        refresh.setVisible(false);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        //to handle the action when an item in the menu is selected
        switch (item.getItemId()) {
            case R.id.theme:
                startActivity(new Intent(this, SettingsActivity.class));
                break;

            case R.id.clear:
                clearVideos();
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
                // Items not listed above, such as the toolbar's home button, go to the superclass.
                // The handled cases fall through to return true to mark the click as consumed.
                return super.onOptionsItemSelected(item);

        }

        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Brings back a color changed in SettingsActivity, which the theme item opens, when the
        // user returns to this list.
        backView.setBackgroundColor(getResources().getColor(colors[prefs.getInt("color", 24)]));
    }
}
