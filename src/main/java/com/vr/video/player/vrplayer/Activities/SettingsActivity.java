/*
 * Lets the user pick a theme color from a grid and stores its index under "color" in the private
 * "COLOR" preferences, which SearchActivity and VideoList read with the same colors array and
 * default. A click recolors the toolbar background at once and commits the index. onResume reads
 * it again, so the background matches the stored choice whenever the screen returns.
 */
package com.vr.video.player.vrplayer.Activities;

import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.vr.video.player.vrplayer.Adapters.ColorAdapter;
import com.vr.video.player.vrplayer.R;

public class SettingsActivity extends AppCompatActivity {

    SharedPreferences prefs;
    /**
     * Created once in onCreate and reused by every grid click, so each choice overwrites the same
     * "color" key.
     */
    SharedPreferences.Editor editor;
    ImageView backView;

    //various colors for the theme
    Integer[] colors = {R.color.royal_blue, R.color.light_blue, R.color.sky_blue, R.color.blue, R.color.royal_green,
    R.color.forest_green, R.color.light_green, R.color.green, R.color.lime, R.color.brown,
    R.color.dark_brown, R.color.indigo, R.color.purple, R.color.deep_purple, R.color.light_pink,
    R.color.pink, R.color.royal_pink, R.color.royal_orange, R.color.orange, R.color.red,
    R.color.dark_red, R.color.yellow, R.color.amber, R.color.white, R.color.black,
    R.color.gray, R.color.dark_gray, R.color.light_gray, R.color.dark_magenta, android.R.color.transparent};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        setContentView(R.layout.activity_settings);

        //translucent status bar on kitkat devices
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        //set background to the selected theme color
        prefs = getSharedPreferences("COLOR", MODE_PRIVATE);
        editor = prefs.edit();
        backView = (ImageView) findViewById(R.id.toolBack);
        // The default index 24 selects R.color.black from colors when no choice has been saved
        // yet.
        backView.setBackgroundColor(getResources().getColor(colors[prefs.getInt("color", 24)]));

        GridView gridView = (GridView) findViewById(R.id.colorss);

        // The clicked grid position below is taken straight as the colors index, so the adapter's
        // items have to follow this array's order and stay below its 30 entries.
        final ColorAdapter adapter = new ColorAdapter(this);
        gridView.setAdapter(adapter);

        AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                backView.setBackgroundColor(getResources().getColor(colors[position])); //change background
                editor.putInt("color", position); //save selected color
                // commit writes synchronously, so a screen that reads "COLOR" right after this
                // click already gets the new index.
                editor.commit();
            }
        };

        gridView.setOnItemClickListener(listener);

        //setup toolbar
        Toolbar toolBar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolBar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        toolBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reapplies the stored color when the activity comes back to the front.
        backView.setBackgroundColor(getResources().getColor(colors[prefs.getInt("color", 24)]));
    }
}
