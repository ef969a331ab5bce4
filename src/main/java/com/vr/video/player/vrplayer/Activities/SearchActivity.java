package com.vr.video.player.vrplayer.Activities;

import android.app.SearchManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.provider.SearchRecentSuggestions;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.vr.video.player.vrplayer.Adapters.RecentSearchProvider;
import com.vr.video.player.vrplayer.Adapters.VideoAdapter;
import com.vr.video.player.vrplayer.Adapters.VideoDatabase;
import com.vr.video.player.vrplayer.R;

//this activity handles the search action
public class SearchActivity extends AppCompatActivity {
    Toolbar toolbar;
    SharedPreferences prefs;
    ImageView backView;

    //colors for the theme
    Integer[] colors = {R.color.royal_blue, R.color.light_blue, R.color.sky_blue, R.color.blue, R.color.royal_green,
            R.color.forest_green, R.color.light_green, R.color.green, R.color.lime, R.color.brown,
            R.color.dark_brown, R.color.indigo, R.color.purple, R.color.deep_purple, R.color.light_pink,
            R.color.pink, R.color.royal_pink, R.color.royal_orange, R.color.orange, R.color.red,
            R.color.dark_red, R.color.yellow, R.color.amber, R.color.white, R.color.black,
            R.color.gray, R.color.dark_gray, R.color.light_gray, R.color.dark_magenta, android.R.color.transparent};

    /**
     * Runs only for an ACTION_SEARCH intent, from onCreate after the toolbar is set as the action
     * bar, so getSupportActionBar() is not null here. When there are results, the database is not
     * closed here, because the adapter and the click listener keep reading its cursors while the
     * screen is shown.
     */
    public void showResults(String query) { //display list of videos, for the search results

        final VideoDatabase myDB = new VideoDatabase(this);
        myDB.open();

        getSupportActionBar().setTitle("Search for '"+query+"'"); //setup toolbar title

        //this is to save the query to recent searches, next time user will see the recent query
        SearchRecentSuggestions suggestions = new SearchRecentSuggestions(this,
                RecentSearchProvider.authority, RecentSearchProvider.DATABASE_MODE_QUERIES);
        // Saving happens before the lookup, so a query that finds nothing is still kept in recent
        // searches.
        suggestions.saveRecentQuery(query, null);

        // The same cursor backs the adapter and the click listener, so it must stay open for the
        // life of this screen.
        final Cursor cursor = myDB.searchByName(query);
        if (cursor.getCount() > 0) {

            //setup adapter for the recyclerView
            RecyclerView videos = (RecyclerView) findViewById(R.id.resultList);
            videos.setHasFixedSize(true);
            RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this);
            videos.setLayoutManager(mLayoutManager);
            videos.setItemAnimator(new DefaultItemAnimator());
            VideoAdapter.VideoClickListener listener = new VideoAdapter.VideoClickListener() {
                @Override
                public void onVideoClick(int position) {
                    //open the video in VideoPlayActivity when a list item is clicked
                    cursor.moveToPosition(position); //move to correct position
                    String folder = cursor.getString(cursor.getColumnIndex("bucket"));
                    String path = cursor.getString(cursor.getColumnIndex("path")); //get path
                    // The player gets a position in the bucket's list, not in the search results,
                    // so the clicked row's path is looked up in that bucket to work out the index.
                    Cursor bucketCursor = myDB.queryBucket(folder); //get list of videos in the same bucket
                    // Stays 0 if the path is not found in the bucket, so the player then starts
                    // from the first video of that folder.
                    int bucketPosition = 0;

                    //compare and get the video position in the list based on its path
                    for (int x = 0; x < bucketCursor.getCount(); x++) {
                        bucketCursor.moveToPosition(x);
                        // An exact string match on the path; the first matching row wins.
                        if (bucketCursor.getString(bucketCursor.getColumnIndex("path")).equals(path)) {
                            bucketPosition = x;
                            break;
                        }
                    }
                    bucketCursor.close();

                    String duration = cursor.getString(cursor.getColumnIndex("length"));
                    Intent intent = new Intent(SearchActivity.this, VideoPlayActivity.class);

                    //some few values is sent to VideoPlayActivity
                    intent.putExtra("path", path);
                    intent.putExtra("bucket", folder);
                    intent.putExtra("position", bucketPosition);
                    intent.putExtra("duration", duration);
                    startActivity(intent);
                }
            };

            VideoAdapter videoAdapter = new VideoAdapter(this, cursor, listener);
            videos.setAdapter(videoAdapter);

        } else {
            //show message in case no result was found
            TextView nothing = (TextView) findViewById(R.id.noResult);
            nothing.setVisibility(View.VISIBLE);
            cursor.close(); //nothing reads them without results
            myDB.close();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

        setContentView(R.layout.activity_search);
        prefs = getSharedPreferences("COLOR", MODE_PRIVATE); //get saved color for theme
        backView = (ImageView) findViewById(R.id.toolBack);
        // Index 24 in colors is R.color.black, the default before any color is saved. A saved
        // value outside 0 to 29 would throw here.
        backView.setBackgroundColor(getResources().getColor(colors[prefs.getInt("color", 24)]));

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar); //setup toolbar...

        //show backbutton
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        //for kitkat devices...
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        Intent intent = getIntent();
        // Any launch that is not a search closes the screen at once, so showResults never gets a
        // null query from this path.
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            //handle the search intent
            String query = intent.getStringExtra(SearchManager.QUERY);
            showResults(query); //send query to showResults method
        } else
            finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Read again on resume so a color picked in SettingsActivity shows up when the user comes
        // back.
        backView.setBackgroundColor(getResources().getColor(colors[prefs.getInt("color", 24)]));
    }
}
