/*
 * Plays one local video file full screen, either a row from a database cursor for a folder
 * ("bucket") or a file passed in by a view intent. Its on-screen controls cover seeking, volume,
 * system brightness, audio track, subtitles, screenshots, split or single view mode and aspect
 * ratio. onCreate binds the views, creates the MediaPlayer and its surface, opens the cursor, then
 * calls initPlayer, either directly or after the write-settings screen returns, because the
 * brightness bar writes the system setting. initPlayer prepares the player and wires every
 * control; next and previous reset the player and call initPlayer again with a moved cursor index.
 * Controls are hidden by a repeating runnable that each control reschedules, and several flags are
 * static, so they outlive this activity instance.
 */
package com.vr.video.player.vrplayer.Activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ActionBar;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnInfoListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.media.MediaPlayer.OnTimedTextListener;
import android.media.MediaPlayer.TrackInfo;
import android.media.TimedText;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.Settings;
import android.provider.Settings.SettingNotFoundException;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.vr.video.player.vrplayer.R;
import com.vr.video.player.vrplayer.Adapters.VideoDatabase;
import com.vr.video.player.vrplayer.player.ViewModePrefs;
import com.vr.video.player.vrplayer.player.VideoSurfaceView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import static android.content.Intent.ACTION_VIEW;
import static android.provider.Settings.System.SCREEN_BRIGHTNESS;

/**
 * Acts as its own gesture listener, where only a single tap does anything (it toggles the
 * controls), and as the touch listener of the subtitle strip so that the strip can be dragged up
 * and down.
 */
public class VideoPlayActivity extends AppCompatActivity implements GestureDetector.OnGestureListener, View.OnTouchListener {

    /**
     * These flags are static, so they are shared by every instance of this screen and keep their
     * values while the process lives; for example, subtitlesEnabled is still true when the next
     * video is opened. controlsHidden starts true, so the first tap shows the controls.
     */
    private static boolean controlsHidden = true;
    /**
     * When true, the surface height computed in the fill branch of changeAspectRatio is halved; it
     * is set from the split view mode when the change-player button is tapped.
     */
    private static boolean reduceHeight = true;
    private static boolean subtitlesEnabled = false;
    private static boolean screenLocked = false;
    /**
     * A call to changeAspectRatio with a null view flips this first, so starting from false it
     * always takes the ratio-fitted branch and leaves the flag false again; calls with a view
     * alternate between the stretch and ratio-fitted branches.
     */
    private static boolean fillScreen = false;
    /**
     * Set by onCreate and onActivityResult once initPlayer has run, and read by onPause and
     * onResume so that they only touch the player after it has a data source.
     */
    private static boolean settingsWritable;
    /**
     * Playback position in milliseconds, written by onPause and read by onResume; onBackPressed
     * and onDestroy zero it so the next video starts from the beginning.
     */
    private static int savedPosition;
    private int originalBrightness = 0;
    private Handler seekHandler;
    private Runnable progressTask;
    private AudioManager audioManager;
    private RelativeLayout mainContent;
    private GestureDetectorCompat gestureDetector;
    private ProgressBar loadingBar;
    private TextView completeTimeText;
    private TextView leftTimeText;
    private TextView titleText, changeValueText;
    private SeekBar progressSeekBar;
    private SeekBar volumeSeekBar;
    private SeekBar brightnessSeekBar;
    private ImageView previousButton, screenshotPreview;
    private ImageView nextButton, lockButton;
    private ImageView playButton;
    private ImageView audioControlButton;
    private ImageView changePlayerButton;
    private ImageView subtitleButton;
    private ImageView screenshotButton;
    private ImageView aspectRatioButton;
    private LinearLayout changeDetailLayout, topBar, bottomBar;
    private ImageView changeImage;
    private Runnable hideControlsTask;
    private TextView subtitleText1, subtitleText2;
    private MediaPlayer mediaPlayer;
    private VideoSurfaceView videoSurface;
    private Handler handler = new Handler();
    /**
     * Stays null when the screen was opened by a view intent; next and previous check for null
     * before moving.
     */
    private Cursor videoCursor;
    /**
     * Row of videoCursor to play, taken from the "position" extra and moved by next and previous.
     */
    private int currentIndex = 0;
    private TrackInfo trackInfos[];
    /**
     * A position in the audio track dialog list, not an index into trackInfos.
     */
    private int selectedAudioTrack = 0;
    /**
     * System brightness value in the 0 to 255 range of the setting; it stays 100 if the setting
     * cannot be read.
     */
    private int currentBrightness = 100;
    private Handler hideHandler;
    private MediaMetadataRetriever metadataRetriever;
    private Bitmap screenshotBitmap;
    private LinearLayout subtitleParent;
    /**
     * Empty until initPlayer picks a file; updateSubtitles derives the sidecar subtitle path from
     * it.
     */
    private String videoPath = "";
    /**
     * subtitleHandler is recreated on each updateSubtitles call on the UI thread, and the timed
     * text callbacks post their view updates to it.
     */
    private Handler subtitleHandler, subtitleHideHandler;

    /**
     * Returns the index of the first track whose type matches, or -1 when there is none or when
     * the API level is below Jelly Bean, because the type check is skipped there. For example,
     * with tracks [video, audio, timed text], the timed text type gives 2.
     */
    private int findTrackIndex(int type, TrackInfo[] trackInfos) {
        int index = -1;
        for (int i = 0; i < trackInfos.length; ++i) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                if (trackInfos[i].getTrackType() == type) {
                    index = i;
                    break;
                }
            }
        }

        return index;
    }

    /**
     * Immersive sticky mode lets the system bars show only for a moment on a swipe and then hide
     * again without this task running a second time.
     */
    @SuppressLint("InlinedApi")
    private final Runnable hideSystemUiTask = new Runnable() {
        public void run() {
            mainContent.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }
    };
    private final Runnable hideActionBarTask = new Runnable() {
        public void run() {
            hideActionBar();
        }
    };
    /**
     * Posted six seconds after each sidecar cue and removed again whenever a new cue arrives, so
     * only the timer for the latest cue can blank the lines.
     */
    private final Runnable clearSubtitlesTask = new Runnable() {
        public void run() {
            subtitleText1.setText(" ");
            subtitleText2.setText(" ");
        }
    };

    /**
     * Removing the pending task first means repeated calls leave a single hide scheduled, at the
     * latest delay.
     */
    private void scheduleHideActionBar(int delayMillis) {
        handler.removeCallbacks(hideActionBarTask);
        handler.postDelayed(hideActionBarTask, delayMillis);
    }

    /**
     * The system UI flags are applied 300 ms after the action bar is hidden; the null check covers
     * a screen that has no framework action bar.
     */
    private void hideActionBar() {
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }

        handler.postDelayed(hideSystemUiTask, 300);
    }

    /**
     * Opens the system page where the user can allow this package to modify system settings;
     * result code 300 is handled in onActivityResult, which runs initPlayer once the permission is
     * granted.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void requestWriteSettings() {
        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, Uri.parse("package:" + getPackageName()));
        startActivityForResult(intent, 300);
    }

    /**
     * Must run after bindViews, because it uses the views, audioManager, mediaPlayer and
     * hideHandler, and with a player in its idle state, because setDataSource requires that; next
     * and previous stop and reset the player before calling it. Each call registers every listener
     * again and starts a new progress task.
     */
    private void initPlayer() {


        loadingBar.setVisibility(View.VISIBLE);

        // The bar's range is the music stream's own number of volume steps, so its progress can be
        // passed straight to setStreamVolume as the index.
        volumeSeekBar.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
        volumeSeekBar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));

        mainContent = (RelativeLayout) findViewById(R.id.main_content);

        try {
            // The brightness read when this screen starts is remembered so onDestroy can write it
            // back; later tracks keep it. If the setting is missing, both values stay at their
            // defaults, and zero means nothing is restored.
            currentBrightness = Settings.System.getInt(getContentResolver(), SCREEN_BRIGHTNESS);
            if (originalBrightness == 0) originalBrightness = currentBrightness;
        } catch (SettingNotFoundException e) {
            e.printStackTrace();
        }

        // The range matches the 0 to 255 scale of the system brightness setting, so progress is
        // written to the setting unchanged.
        brightnessSeekBar.setMax(255);
        brightnessSeekBar.setProgress(currentBrightness);
        brightnessSeekBar.setKeyProgressIncrement(1);


        seekHandler = new Handler();

        // Cursor rows supply both the path and the title; a view intent supplies a Uri whose path
        // is used as a file path, and the title is its last segment, so "/sdcard/Movies/clip.mp4"
        // shows "clip.mp4".
        if (!ACTION_VIEW.equals(getIntent().getAction())) {
            videoCursor.moveToPosition(currentIndex);
            videoPath = videoCursor.getString(videoCursor.getColumnIndex("path"));
            titleText.setText(videoCursor.getString(videoCursor.getColumnIndex("name")));
        } else {
            Log.d("INTENT: ", getIntent().getData().getPath());
            videoPath = getIntent().getData().getPath();
            String[] p = getIntent().getData().getPath().split("/");
            titleText.setText(p[p.length - 1]);
            Log.d("Type:", "" + getIntent().getType());
        }

        // When the file is missing, a dialog whose only button closes the screen is shown, and
        // none of the player or control setup below runs.
        if (!new File(videoPath).exists()) {
            new AlertDialog.Builder(this)
                    .setTitle("Video not found")
                    .setMessage("Refresh media and try again.")
                    .setPositiveButton("Okay", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            VideoPlayActivity.this.finish();
                        }
                    }).show();
        } else {

            Uri videoURI = Uri.parse(videoPath);

            // The retriever is kept open on the same file so the screenshot button can pull frames
            // from it.
            metadataRetriever = new MediaMetadataRetriever();
            metadataRetriever.setDataSource(videoPath);


            // prepare() blocks until the file is ready. Playback starts only when audio focus is
            // granted; otherwise the video stays prepared and paused. A failure in setDataSource
            // or prepare only shows a toast, and the rest of the setup still runs.
            try {
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mediaPlayer.setDataSource(this, videoURI);
                mediaPlayer.prepare();
                if (requestAudioFocus()) {
                    mediaPlayer.start();
                }
            } catch (Exception e) {
                Toast.makeText(this, "Media not found", Toast.LENGTH_SHORT).show();
                e.printStackTrace();

            }

            mediaPlayer.setOnPreparedListener(new OnPreparedListener() {
                public void onPrepared(MediaPlayer mp) {
                    progressSeekBar.setMax(mp.getDuration());
                    loadingBar.setVisibility(View.GONE);
                }
            });

            mediaPlayer.setOnInfoListener(new OnInfoListener() {
                @Override
                public boolean onInfo(MediaPlayer mp, int what, int extra) {
                    // The track list is cached on any info event. changeAudioTrack reads this
                    // cache, and reads the list itself when no info event has come yet.
                    trackInfos = mp.getTrackInfo();
                    return true;
                }
            });

            // Clicking next at the end advances only when a later cursor row exists; on the last
            // row, or without a cursor, playback simply stops.
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    nextButton.performClick();

                }
            });

            // A null view makes changeAspectRatio take the ratio-fitted layout, because of how it
            // flips fillScreen.
            changeAspectRatio(null);

            progressSeekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
                // Only user drags seek the player. Progress set by the progress task or in code
                // only refreshes the labels; for example, with a duration of 90000 and a position
                // of 30000, the labels read "00:00:30" and "-00:01:00".
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    if (fromUser) {
                        mediaPlayer.seekTo(progress);
                    }

                    completeTimeText.setText(formatTime(mediaPlayer.getCurrentPosition()));
                    leftTimeText.setText(String.format("-%s", formatTime(mediaPlayer.getDuration() - mediaPlayer.getCurrentPosition())));
                }

                // The automatic hide is held off while a finger is on the bar and scheduled again
                // two seconds after release.
                public void onStartTrackingTouch(SeekBar seekBar) {
                    hideHandler.removeCallbacks(hideControlsTask);
                }

                public void onStopTrackingTouch(SeekBar seekBar) {
                    hideHandler.postDelayed(hideControlsTask, 2000);
                }
            });

            volumeSeekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Flag 0 shows no system volume panel; this screen shows the bar and its own
                    // value panel with the raw stream index.
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
                    volumeSeekBar.setVisibility(View.VISIBLE);
                    changeDetailLayout.setVisibility(View.VISIBLE);
                    changeImage.setImageResource(R.drawable.ic_volume);
                    changeValueText.setText(String.format(Locale.US, "%d", progress));
                }

                public void onStartTrackingTouch(SeekBar seekBar) {

                    hideHandler.removeCallbacks(hideControlsTask);
                }

                public void onStopTrackingTouch(SeekBar seekBar) {
                    hideHandler.postDelayed(hideControlsTask, 2000);
                }
            });

            brightnessSeekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                    Log.d("LOG: PR", "" + progress);
                    // A user change first switches brightness to manual mode so that the written
                    // value takes effect even if automatic brightness was on.
                    if (fromUser) {
                        Settings.System.putInt(getContentResolver(),
                                Settings.System.SCREEN_BRIGHTNESS_MODE,
                                Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
                    }

                    // This also runs for changes made in code, so the setProgress call in
                    // initPlayer writes the value just read back to the setting.
                    Settings.System.putInt(getContentResolver(), SCREEN_BRIGHTNESS, progress);

                    try {

                        Log.d("LOG:SYS BR ", "" + Settings.System.getInt(getContentResolver(), SCREEN_BRIGHTNESS));
                    } catch (SettingNotFoundException e) {
                        e.printStackTrace();
                    }

                    brightnessSeekBar.setVisibility(View.VISIBLE);
                    changeDetailLayout.setVisibility(View.VISIBLE);
                    changeImage.setImageResource(R.drawable.ic_brightness);
                    // The panel shows the 0 to 255 value divided by ten, so full brightness of 255
                    // reads as 25.
                    changeValueText.setText(String.format(Locale.US, "%d", progress / 10));

                }

                public void onStartTrackingTouch(SeekBar seekBar) {

                    hideHandler.removeCallbacks(hideControlsTask);
                }

                public void onStopTrackingTouch(SeekBar seekBar) {
                    hideHandler.postDelayed(hideControlsTask, 2000);
                }
            });
            playButton.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {

                    hideHandler.removeCallbacks(hideControlsTask);
                    hideHandler.postDelayed(hideControlsTask, 2000);

                    // The icon shows the action the next tap will perform: play after pausing,
                    // pause after starting.
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.pause();
                        playButton.setImageResource(R.drawable.ic_play);

                    } else {
                        mediaPlayer.start();
                        playButton.setImageResource(R.drawable.ic_pause);
                    }
                }
            });
            nextButton.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    hideHandler.removeCallbacks(hideControlsTask);
                    hideHandler.postDelayed(hideControlsTask, 2000);
                    // The index advances only while it is below the last row; with 5 rows, index 4
                    // does nothing. stop and reset return the player to the idle state that
                    // initPlayer's setDataSource needs.
                    if (videoCursor != null && currentIndex < videoCursor.getCount() - 1) {
                        currentIndex++;
                        mediaPlayer.stop();
                        mediaPlayer.reset();
                        initPlayer();
                    }

                }
            });
            previousButton.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    hideHandler.removeCallbacks(hideControlsTask);
                    hideHandler.postDelayed(hideControlsTask, 2000);
                    System.out.println(mediaPlayer.getCurrentPosition());
                    // More than two seconds into the video, previous restarts it; within the first
                    // two seconds it moves to the prior row, if there is one.
                    if (mediaPlayer.getCurrentPosition() > 2000) {
                        mediaPlayer.seekTo(0);
                    } else {
                        if (videoCursor != null && currentIndex > 0) {
                            currentIndex--;
                            mediaPlayer.stop();
                            mediaPlayer.reset();
                            initPlayer();
                        }
                    }

                }
            });

            screenshotButton.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    hideHandler.removeCallbacks(hideControlsTask);
                    hideHandler.postDelayed(hideControlsTask, 2000);

                    // Without storage permission the tap only requests it; the user has to tap
                    // again after granting.
                    if (ActivityCompat.checkSelfPermission(VideoPlayActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        requestStoragePermission();
                    } else {
                        // frame time is in microseconds
                        screenshotBitmap = metadataRetriever.getFrameAtTime(mediaPlayer.getCurrentPosition() * 1000L, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                        // The album folder sits under the public Pictures directory; mkdir creates
                        // only that last folder level.
                        File albumPath = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
                                + File.separator + "VR Player - Virtual Reality PRO");

                        if (!albumPath.exists()) {
                            albumPath.mkdir();
                        }

                        // The millisecond timestamp keeps file names unique between taps.
                        String photoName = "VRSHOT_" + Calendar.getInstance().getTimeInMillis() + ".png";
                        File photoPath = new File(albumPath, photoName);
                        FileOutputStream stream;

                        try {
                            stream = new FileOutputStream(photoPath);

                            // compress returns false when the image was not written, and the
                            // stream is still flushed and closed. An exception returns early, so
                            // neither the preview nor the MediaStore entry is created.
                            if (screenshotBitmap.compress(Bitmap.CompressFormat.PNG, 100, stream)) {
                                Toast.makeText(VideoPlayActivity.this, "Image Saved to gallery", Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(VideoPlayActivity.this, "Image not saved to gallery", Toast.LENGTH_SHORT).show();
                            }
                            stream.flush();
                            stream.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(VideoPlayActivity.this, "Image not saved to gallery", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        screenshotPreview.setVisibility(View.VISIBLE);
                        screenshotPreview.setImageBitmap(screenshotBitmap);


                        // Inserting a row into MediaStore makes gallery apps list the new file;
                        // the DATA column holds its path.
                        ContentValues values = new ContentValues();

                        values.put(MediaStore.Images.ImageColumns.DATE_TAKEN, System.currentTimeMillis());
                        values.put(MediaStore.MediaColumns.MIME_TYPE, "image/png");
                        values.put(MediaStore.MediaColumns.DATA, String.valueOf(photoPath));

                        ContentResolver cr = getContentResolver();
                        cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                    }
                }
            });

            audioControlButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideHandler.removeCallbacks(hideControlsTask);
                    hideHandler.postDelayed(hideControlsTask, 2000);
                    changeAudioTrack(v);
                }
            });

            subtitleButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideHandler.removeCallbacks(hideControlsTask);
                    hideHandler.postDelayed(hideControlsTask, 2000);
                    try {

                        // The static flag is flipped before the icon is set; the icon shows the
                        // "off" action while subtitles are on.
                        subtitlesEnabled = !subtitlesEnabled;

                        if (subtitlesEnabled) {
                            subtitleButton.setImageResource(R.drawable.ic_subtitle_off);
                        } else {
                            subtitleButton.setImageResource(R.drawable.ic_subtitle_on);
                        }

                        updateSubtitles();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            changePlayerButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {

                    hideHandler.removeCallbacks(hideControlsTask);
                    hideHandler.postDelayed(hideControlsTask, 2000);

                    // Split view is kept in ViewModePrefs. The second subtitle line is visible
                    // only in split view, reduceHeight follows the mode, and the surface layout is
                    // recomputed.
                    ViewModePrefs.setSplitView(!ViewModePrefs.isSplitView());

                    if (ViewModePrefs.isSplitView()) {
                        subtitleText2.setVisibility(View.VISIBLE);
                    } else {
                        subtitleText2.setVisibility(View.GONE);
                    }

                    reduceHeight = ViewModePrefs.isSplitView();
                    changeAspectRatio(null);
                }
            });

            // The task posts itself again every second while mediaPlayer is non-null; onDestroy
            // nulls the field, which ends the chain on its next run.
            progressTask = new Runnable() {
                @Override
                public void run() {
                    if (mediaPlayer != null) {
                        progressSeekBar.setProgress(mediaPlayer.getCurrentPosition());
                        seekHandler.postDelayed(progressTask, 1000);
                    }
                }
            };
            seekHandler.postDelayed(progressTask, 1000);
        }
    }

    /**
     * Prefers a sidecar .srt file with the video's base name, so "/x/a.mp4" looks for "/x/a.srt";
     * without one, it falls back to a subtitle track inside the video. Any exception on the
     * sidecar path turns subtitles off again and clears the lines.
     */
    private void updateSubtitles() {
        subtitleHandler = new Handler();
        if (subtitlesEnabled) {
            subtitleParent.setVisibility(View.VISIBLE);
            subtitleText1.setVisibility(View.VISIBLE);
            subtitleText2.setVisibility(View.VISIBLE);
            subtitleText1.setText(" ");
            subtitleText2.setText(" ");
            String subtitlePath = null;
            // A path with no dot gives no subtitle path, and the embedded track is tried instead.
            int pos = videoPath.lastIndexOf(".");
            if (pos > -1)
                subtitlePath = videoPath.substring(0, pos) + ".srt";
            int trackIndex = -1;
            System.out.println("Video Path" + subtitlePath);
            if (subtitlePath != null && new File(subtitlePath).exists()) {
                try {
                    // Adding the file creates a new timed text track; the lookup then selects the
                    // first timed text track in the player's list.
                    mediaPlayer.addTimedTextSource(subtitlePath, MediaFormat.MIMETYPE_TEXT_SUBRIP);
                    trackIndex = findTrackIndex(MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_TIMEDTEXT, mediaPlayer.getTrackInfo());

                    if (trackIndex >= 0) {
                        mediaPlayer.selectTrack(trackIndex);
                    } else {
                        Log.w("test", "Cannot find Subtitle track!");
                    }
                    System.out.println("before times " + trackIndex);
                    subtitleHideHandler = new Handler();
                    mediaPlayer.setOnTimedTextListener(new OnTimedTextListener() {

                        @Override
                        public void onTimedText(final MediaPlayer mp, final TimedText timedText) {
                            System.out.println("Inside onTimedText");
                            if (timedText != null) {

                                // Cues arrive through the player callback, and the text change is
                                // posted to the handler made at the top of this method; HTML
                                // markup in the cue is rendered by Html.fromHtml.
                                subtitleHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        System.out.println(timedText.getText());
                                        subtitleText1.setText(Html.fromHtml(timedText.getText()));
                                        subtitleText2.setText(Html.fromHtml(timedText.getText()));
                                        subtitleHideHandler.removeCallbacks(clearSubtitlesTask);
                                        subtitleHideHandler.postDelayed(clearSubtitlesTask, 6000);

                                    }
                                });
                            } else {
                                System.out.println("Null TimedText");
                            }
                        }
                    });

                } catch (Exception e) {

                    e.printStackTrace();
                    Toast.makeText(this, "Exception Subtitle Not Found",
                            Toast.LENGTH_SHORT).show();
                    subtitleText1.setText("  ");
                    subtitleText2.setText("  ");
                    mediaPlayer.setOnTimedTextListener(null);
                    subtitlesEnabled = false;
                }
            } else {
                selectSubtitleTrack();
            }
        } else {
            // Turning subtitles off hides the strip, blanks both lines and drops the cue listener,
            // so no further cues are shown.
            subtitleParent.setVisibility(View.GONE);
            subtitleText1.setText("  ");
            subtitleText2.setText("  ");
            mediaPlayer.setOnTimedTextListener(null);
            subtitlesEnabled = false;
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void requestStoragePermission() {
        // Both branches request write and read storage with request code 1; they differ only in
        // calling the framework method or the compat one.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
        }
    }

    /**
     * Showing the controls while the screen is locked shows only the lock button. Every show
     * schedules a hide two seconds later, while a hide takes effect at once.
     */
    private void toggleControls() {
        if (controlsHidden) {
            if (screenLocked) {
                lockButton.setVisibility(View.VISIBLE);
                topBar.setVisibility(View.GONE);
                bottomBar.setVisibility(View.GONE);
                volumeSeekBar.setVisibility(View.GONE);
                brightnessSeekBar.setVisibility(View.GONE);
            } else {
                topBar.setVisibility(View.VISIBLE);
                bottomBar.setVisibility(View.VISIBLE);
                volumeSeekBar.setVisibility(View.VISIBLE);
                brightnessSeekBar.setVisibility(View.VISIBLE);
                lockButton.setVisibility(View.GONE);

            }
            controlsHidden = false;
            hideHandler.removeCallbacks(hideControlsTask);
            hideHandler.postDelayed(hideControlsTask, 2000);
        } else {
            topBar.setVisibility(View.GONE);
            bottomBar.setVisibility(View.GONE);
            volumeSeekBar.setVisibility(View.GONE);
            brightnessSeekBar.setVisibility(View.GONE);
            lockButton.setVisibility(View.GONE);
            controlsHidden = true;
        }
    }

    /**
     * Turns milliseconds into HH:MM:SS, and hours wrap at 24. For example, 3,725,000 ms gives 3725
     * seconds, 62 minutes and 1 hour, so "01:02:05".
     */
    String formatTime(long time) {
        int hours, minutes, seconds;
        seconds = (int) (time / 1000);
        minutes = seconds / 60;
        hours = seconds / 3600;
        hours %= 24;
        minutes %= 60;
        seconds %= 60;
        return String.format("%s:%s:%s", String.format(Locale.US, "%02d", hours), String.format(Locale.US, "%02d", minutes), String.format(Locale.US, "%02d", seconds));
    }

    /**
     * Selects the first subtitle track inside the video. Unlike the sidecar path, cues here are
     * not cleared by a timer. It posts to subtitleHandler, which updateSubtitles has just created;
     * when no track exists, subtitles are switched off again.
     */
    public void selectSubtitleTrack() {
        int trackIndex = findTrackIndex(MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_SUBTITLE, mediaPlayer.getTrackInfo());
        if (trackIndex < 0) {
            Toast.makeText(this, "Subtitle Not Found", Toast.LENGTH_SHORT).show();
            subtitleText1.setText("  ");
            subtitleText2.setText("  ");
            mediaPlayer.setOnTimedTextListener(null);
            subtitleParent.setVisibility(View.GONE);
            subtitlesEnabled = false;
        } else {
            mediaPlayer.selectTrack(trackIndex);
            mediaPlayer.setOnTimedTextListener(new OnTimedTextListener() {

                @Override
                public void onTimedText(final MediaPlayer mp, final TimedText timedText) {
                    if (timedText != null) {
                        subtitleHandler.post(new Runnable() {
                            @Override
                            public void run() {

                                subtitleText1.setText(Html.fromHtml(timedText.getText()));
                                subtitleText2.setText(Html.fromHtml(timedText.getText()));


                            }
                        });
                    }
                }
            });
        }

    }

    // ///////////Found Views//////////////
    public void bindViews() {
        // Must run after setContentView. Besides finding the views, it creates the player, adds
        // its surface to the container, and creates the hide handler and task that initPlayer
        // relies on.
        ImageView backButton = (ImageView) findViewById(R.id.back);
        titleText = (TextView) findViewById(R.id.title);
        changePlayerButton = (ImageView) findViewById(R.id.change_player);
        subtitleButton = (ImageView) findViewById(R.id.subtitle);
        audioControlButton = (ImageView) findViewById(R.id.audio_control);
        screenshotButton = (ImageView) findViewById(R.id.click_screenshot);
        nextButton = (ImageView) findViewById(R.id.next);
        previousButton = (ImageView) findViewById(R.id.previous);
        progressSeekBar = (SeekBar) findViewById(R.id.seekBar);
        volumeSeekBar = (SeekBar) findViewById(R.id.volumeBar);
        brightnessSeekBar = (SeekBar) findViewById(R.id.brightnessBar);
        completeTimeText = (TextView) findViewById(R.id.complete);
        leftTimeText = (TextView) findViewById(R.id.left);
        playButton = (ImageView) findViewById(R.id.playButton);

        changeDetailLayout = (LinearLayout) findViewById(R.id.changeDetail);
        changeImage = (ImageView) findViewById(R.id.changeImage);
        changeValueText = (TextView) findViewById(R.id.changeValue);
        topBar = (LinearLayout) findViewById(R.id.top_bar);
        loadingBar = (ProgressBar) findViewById(R.id.loading);
        bottomBar = (LinearLayout) findViewById(R.id.bottom_bar);

        screenshotPreview = (ImageView) findViewById(R.id.screenshot_preview);
        subtitleText1 = (TextView) findViewById(R.id.subtitle_text_1);
        subtitleText2 = (TextView) findViewById(R.id.subtitle_text_2);
        subtitleParent = (LinearLayout) findViewById(R.id.subtitle_parent);

        lockButton = (ImageView) findViewById(R.id.lock);
        aspectRatioButton = (ImageView) findViewById(R.id.aspect_ratio);
        RelativeLayout videoLayout = (RelativeLayout) findViewById(R.id.surface_container);

        mainContent = (RelativeLayout) findViewById(R.id.main_content);


        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        mediaPlayer = new MediaPlayer();
        videoSurface = new VideoSurfaceView(this, mediaPlayer, true);
        videoLayout.addView(videoSurface);

        hideHandler = new Handler();
        // Once it has run, the task posts itself again every second, so anything shown without
        // rescheduling is hidden again within about a second. Callers keep the controls up by
        // removing it and posting it again with a 2000 ms delay.
        hideControlsTask = new Runnable() {
            public void run() {
                topBar.setVisibility(View.GONE);
                bottomBar.setVisibility(View.GONE);
                screenshotPreview.setVisibility(View.GONE);
                changeDetailLayout.setVisibility(View.GONE);
                brightnessSeekBar.setVisibility(View.GONE);
                lockButton.setVisibility(View.GONE);
                volumeSeekBar.setVisibility(View.GONE);
                hideHandler.postDelayed(hideControlsTask, 1000);
                VideoPlayActivity.controlsHidden = true;
            }
        };
        hideHandler.postDelayed(hideControlsTask, 2000);
        // Only the subtitle strip routes its touches to onTouch, which makes the strip draggable.
        subtitleParent.setOnTouchListener(this);
        backButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    //Request Audio Focus for Media Player
    public boolean requestAudioFocus() {
        // Asks for full focus on the music stream; the result is true only when the request is
        // granted, and initPlayer starts playback only in that case.
        return audioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
    }

    /**
     * The ratio-fitted branch sets the width to the display width and the height to width times
     * videoHeight over videoWidth, halved when reduceHeight is set. For example, a 1920x1080
     * display and a 1280x720 video give a ratio of 0.5625 and a height of 1080, or 540 when
     * halved.
     */
    public void changeAspectRatio(View view) {

        if (view == null)
            fillScreen = !fillScreen;

        hideHandler.removeCallbacks(hideControlsTask);
        hideHandler.postDelayed(hideControlsTask, 2000);

        ViewGroup.LayoutParams playerParams = videoSurface.getLayoutParams();

        if (fillScreen) {

            aspectRatioButton.setImageResource(R.drawable.ic_aspect_ratio);


            // 1. Get the display's width and height
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            float screenRatio = (float) dm.widthPixels / dm.heightPixels;

            // 2. Set the width of SurfaceView to the display width
            playerParams.width = dm.widthPixels;
            // Dividing the width by width over height gives back the display height, apart from
            // rounding, so the surface buffer is fixed at the display size; in the example above,
            // 1920x1080.
            int bufferHeight = (int) (playerParams.width / screenRatio);
            // 3. Calculate Layout Params
            float videoRatio = (float) mediaPlayer.getVideoHeight() / mediaPlayer.getVideoWidth();

            System.out.println("R " + videoRatio);

            playerParams.height = (int) (dm.widthPixels * videoRatio);

            if (reduceHeight)
                playerParams.height = playerParams.height / 2;

            videoSurface.getHolder().setFixedSize(playerParams.width, bufferHeight);

            Log.d("LP WIDTH", "" + playerParams.width);
            Log.d("LP HEIGHT", "" + playerParams.height);
            Log.d("V WIDTH", "" + mediaPlayer.getVideoWidth());
            Log.d("V HEIGHT", "" + mediaPlayer.getVideoHeight());
            Log.d("ASPECT RATIO", "" + screenRatio);
            Log.d("DECREASED HEIGHT", "" + bufferHeight);

            videoSurface.setLayoutParams(playerParams);
            fillScreen = false;

        } else {
            // Get the real screen dimensions
            aspectRatioButton.setImageResource(R.drawable.ic_stretch);
            // The stretch branch sizes the surface to the full display and ignores the video's
            // aspect ratio.
            playerParams.width = getWindowManager().getDefaultDisplay().getWidth();
            playerParams.height = getWindowManager().getDefaultDisplay().getHeight();
            videoSurface.setLayoutParams(playerParams);
            fillScreen = true;
        }
    }

    /**
     * Pauses through the play button, so its icon and hide timer stay in step, then lists the
     * audio tracks in the cached track array. Dialog rows are named "LANG 0" to "LANG n-1", and
     * audioTracks maps each row back to its index in the track array. On dismiss, playback resumes
     * if it was running; setting the seek bar progress in code only refreshes the time labels and
     * does not seek.
     */
    public void changeAudioTrack(View v) {
        final boolean playing = mediaPlayer.isPlaying();
        final int progress = progressSeekBar.getProgress();

        if (playing) {
            playButton.performClick();
        }

        final List<Integer> audioTracks = new ArrayList<>();
        if (trackInfos == null) trackInfos = mediaPlayer.getTrackInfo();

        for (int i = 0; i < trackInfos.length; i++) {
            if (trackInfos[i].getTrackType() == TrackInfo.MEDIA_TRACK_TYPE_AUDIO)
                audioTracks.add(i);
            Log.d("TRACK_TYPE", String.valueOf(trackInfos[i].getTrackType()));
        }

        Log.d("TRACKS ", " " + audioTracks.size());

        final String[] trackNames = new String[audioTracks.size()];
        for (int i = 0; i < audioTracks.size(); i++) {
            trackNames[i] = "LANG " + i;
            Log.d("Audio LE:", trackNames[i]);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Select Audio Track");
        // The previously chosen dialog row is preselected; the choice is stored as a row position.
        builder.setSingleChoiceItems(trackNames, selectedAudioTrack, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                Log.d("SELECTED TRACK " + item, "TRACK " + trackInfos[item].toString());
                mediaPlayer.selectTrack(audioTracks.get(item));
                selectedAudioTrack = item;
                dialog.dismiss();
            }
        });

        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                if (playing) {
                    playButton.performClick();
                    progressSeekBar.setProgress(progress);
                }
            }
        });

        AlertDialog alert = builder.create();
        alert.show();
        // Hiding the action bar again applies the immersive flags once more after the dialog
        // opens.
        hideActionBar();
    }

    /**
     * Forcing controlsHidden to true makes toggleControls always take its show branch, which shows
     * only the lock button when the screen is now locked and the full controls when it is
     * unlocked.
     */
    public void lockScreen(View view) {
        screenLocked = !screenLocked;
        controlsHidden = true;
        toggleControls();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Zeroing the static position means the next video opened starts from the beginning.
        VideoPlayActivity.savedPosition = 0;

    }

    // ////////All Activities Overridden Methods /////////////
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        setContentView(R.layout.activity_video_play);
        bindViews();
        VideoDatabase db = new VideoDatabase(this);
        db.open();
        // The cursor is opened only for launches from inside the app; the "bucket" extra picks the
        // folder and "position" picks the starting row.
        if (!Intent.ACTION_VIEW.equals(getIntent().getAction())) {
            videoCursor = db.queryBucket(getIntent().getStringExtra("bucket"));
            currentIndex = getIntent().getIntExtra("position", 0);
        }
        gestureDetector = new GestureDetectorCompat(this, this);


        // From Marshmallow on, writing the brightness setting needs the user's grant, so
        // initPlayer waits for onActivityResult when the grant is missing; on earlier versions it
        // runs at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            if (!Settings.System.canWrite(this)) {

                requestWriteSettings();
                settingsWritable = false;
            } else {

                initPlayer();
                settingsWritable = true;
            }

        } else {
            initPlayer();
            settingsWritable = true;
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // On exit, brightness goes back to manual mode at the value read at startup. The
        // self-posting hide task is removed, the player is released, and the field is nulled to
        // stop the progress task.
        VideoPlayActivity.savedPosition = 0;
        hideHandler.removeCallbacks(hideControlsTask);
        if (originalBrightness != 0) {
            Settings.System.putInt(getContentResolver(),
                    Settings.System.SCREEN_BRIGHTNESS_MODE,
                    Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);

            Settings.System.putInt(getContentResolver(), SCREEN_BRIGHTNESS, originalBrightness);
        }
        mediaPlayer.release();
        mediaPlayer = null;
        audioManager.abandonAudioFocus(null);
    }

    public boolean onDown(MotionEvent e) {
        return false;
    }

    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    public void onLongPress(MotionEvent e) {
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The position is stored only once initPlayer has run, in milliseconds, for onResume to
        // restore.
        if (settingsWritable) {
            VideoPlayActivity.savedPosition = mediaPlayer.getCurrentPosition();
            mediaPlayer.pause();
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        scheduleHideActionBar(100);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Seeks to the position stored by onPause; on the first resume this is the static value,
        // which is zero after an earlier back press or destroy.
        if (settingsWritable)
            mediaPlayer.seekTo(VideoPlayActivity.savedPosition);

    }

    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    public void onShowPress(MotionEvent e) {
    }

    /**
     * A single tap anywhere on the activity shows or hides the controls; the other gestures do
     * nothing.
     */
    public boolean onSingleTapUp(MotionEvent e) {
        toggleControls();
        return false;
    }

    /**
     * Drags the subtitle strip by setting its bottom margin to the root view's bottom minus the
     * touch point's raw y and the strip height; for example, 1080 - (700 + 80) gives 300. A margin
     * of zero or less is ignored, so the strip cannot be pushed below the bottom. The background
     * is highlighted while touched, and touches on other views return false.
     */
    public boolean onTouch(View v, MotionEvent event) {

        boolean handled = true;

        float height = v.getRootView().getBottom();

        System.out.println("Width " + height);
        switch (v.getId()) {
            case R.id.subtitle_parent:
                // The strip's parent has to be a FrameLayout, or this cast throws.
                FrameLayout.LayoutParams param = (FrameLayout.LayoutParams) v.getLayoutParams();

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        v.setBackgroundColor(getResources().getColor(R.color.white_transparent));
                        v.setLayoutParams(param);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        int margin = (int) (height - (event.getRawY() + v.getHeight()));
                        if (margin > 0) {
                            param.bottomMargin = margin;
                        }
                        v.setLayoutParams(param);
                        System.out.println("TOP MARGIN " + param.bottomMargin);
                        break;
                    case MotionEvent.ACTION_UP:

                        margin = (int) (height - (event.getRawY() + v.getHeight()));
                        if (margin > 0) {
                            param.bottomMargin = margin;
                        }

                        v.setBackgroundColor(getResources().getColor(android.R.color.transparent));
                        break;
                    default:
                        break;
                }

                v.requestLayout();
                break;
            default:
                handled = false;
                break;
        }
        return handled;
    }

    public boolean onTouchEvent(MotionEvent event) {
        // Every touch that reaches the activity goes through the gesture detector, which calls
        // onSingleTapUp for a tap; touches consumed by the subtitle strip's onTouch never reach
        // this point.
        gestureDetector.onTouchEvent(event);
        return super.onTouchEvent(event);
    }

    @Override
    @TargetApi(Build.VERSION_CODES.M)
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 300 comes from requestWriteSettings. If the grant is still missing, a toast is
        // shown, WRITE_SETTINGS is requested through the runtime permission call, and the player
        // stays without a data source.
        if (requestCode == 300) {
            if (Settings.System.canWrite(this)) {
                initPlayer();
                settingsWritable = true;
            } else {
                Toast.makeText(this, "Allow permissions to continue", Toast.LENGTH_SHORT).show();
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_SETTINGS}, 300);
            }
        }
    }
}
