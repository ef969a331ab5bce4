/*
 * Drives VideoPlayActivity under Robolectric with ShadowMediaPlayer as the decoder and checks
 * playback, moving through a folder, volume and brightness, screenshots, subtitles, audio tracks,
 * view modes, the lock and videos opened from other apps. setUp makes a temporary Camera folder
 * with two videos, gives every player a 60000 ms duration and a 1920x1080 frame, sets brightness
 * to 100 and resets the activity's static flags and the split view. Each test starts the player
 * through launch or play, which also fires the prepared event. It then clicks or touches views and
 * checks their text, icons, visibility or layout. DecoderShadow.tracks is static and shared: setUp
 * empties it, and a test assigns it before the call that reads it.
 */
package com.vr.video.player.vrplayer;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaFormat;
import android.media.MediaPlayer;
import android.media.MediaPlayer.TrackInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.vr.video.player.vrplayer.Activities.VideoList;
import com.vr.video.player.vrplayer.Activities.VideoPlayActivity;
import com.vr.video.player.vrplayer.player.VideoSurfaceView;
import com.vr.video.player.vrplayer.player.ViewModePrefs;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The player's jobs, with Robolectric's ShadowMediaPlayer and ShadowMediaMetadataRetriever as the device's decoder. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlayerTest.DecoderShadow.class)
public class PlayerTest {

    /** The decoder's track list, which ShadowMediaPlayer does not give. */
    @Implements(MediaPlayer.class)
    public static class DecoderShadow extends ShadowMediaPlayer {
        /**
         * Shared by every MediaPlayer in the run, so a value left here would leak into the next
         * test unless setUp resets it.
         */
        static TrackInfo[] tracks = new TrackInfo[0];

        @Implementation
        protected TrackInfo[] getTrackInfo() {
            // Returns whatever array the field holds at call time, so a test can change the tracks
            // of a player that already exists, as the subtitle test does between clicks.
            return tracks;
        }
    }

    /**
     * Each test gets a new root that is deleted afterwards, so an a.srt or a Download clip from
     * one test is never seen by another.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    Application app;
    File camera;
    ActivityController<VideoPlayActivity> controller;
    VideoPlayActivity player;
    MediaPlayer mediaPlayer;

    @Before
    public void setUp() throws Exception {
        // Each setUp call builds a fresh Camera folder holding a.mp4 and b.mp4 under the temporary
        // root.
        app = RuntimeEnvironment.getApplication();
        camera = new File(tmp.getRoot(), "Camera");
        Library.scan(tmp.getRoot(), camera, "a.mp4", "b.mp4");
        DecoderShadow.tracks = new TrackInfo[0];
        // Every data source reports a 60000 ms duration with no preparation delay. The seek bar
        // maximum and the time labels are checked against this value.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        // Sets each new shadow's private size to 1920x1080, so the surface checks can expect a
        // 16:9 fit.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> {
            ReflectionHelpers.setField(shadow, "videoWidth", 1920);
            ReflectionHelpers.setField(shadow, "videoHeight", 1080);
        });
        // Baseline brightness: the brightness bar must read 100 at start, and the player must put
        // 100 back on exit.
        Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 100);
        // the player's state lives in static fields: start each test from a new app's state
        for (String flag : new String[]{"screenLocked", "subtitlesEnabled", "fillScreen"})
            ReflectionHelpers.setStaticField(VideoPlayActivity.class, flag, false);
        ReflectionHelpers.setStaticField(VideoPlayActivity.class, "controlsHidden", true);
        ReflectionHelpers.setStaticField(VideoPlayActivity.class, "reduceHeight", true);
        // Every test starts in split view; the view-mode test depends on this to check the first
        // toggle.
        ViewModePrefs.setSplitView(true);
    }

    private void launch(Intent intent) {
        // setup() runs create, start, postCreate, resume and visible, so the activity is on screen
        // before the prepared event is fired.
        controller = Robolectric.buildActivity(VideoPlayActivity.class, intent).setup();
        player = controller.get();
        playerStarted();
    }

    // what VideoList sends for a row of the Camera folder
    private Intent cameraVideo(int position) {
        Intent intent = new Intent(app, VideoPlayActivity.class);
        // Position 0 maps to a.mp4 and any other value to b.mp4, the two files that setUp creates.
        intent.putExtra("path", new File(camera, position == 0 ? "a.mp4" : "b.mp4").getPath());
        intent.putExtra("bucket", "Camera");
        intent.putExtra("position", position);
        intent.putExtra("duration", "60000");
        return intent;
    }

    private void play(int position) {
        launch(cameraVideo(position));
    }

    // the device's decoder reports a prepared player, as it does after prepare()
    private void playerStarted() {
        // Read again on every start so the assertions use the player object the activity holds
        // after next, previous or completion.
        mediaPlayer = ReflectionHelpers.getField(player, "mediaPlayer");
        // Fires the activity's own prepared listener by hand. idle() then runs whatever that
        // callback posted to the main looper before a test asserts.
        shadowOf(mediaPlayer).getOnPreparedListener().onPrepared(mediaPlayer);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private View view(int id) {
        return player.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private int icon(int id) {
        Drawable drawable = ((ImageView) view(id)).getDrawable();
        // The resource id the drawable was loaded from, so icon checks compare R.drawable ids.
        return shadowOf(drawable).getCreatedFromResId();
    }

    private void tap() {
        // DOWN and UP at the same point 50 ms apart give the activity a short touch that does not
        // move.
        long now = SystemClock.uptimeMillis();
        player.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 100, 0));
        player.onTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 100, 100, 0));
    }

    private static TrackInfo track(int type) throws Exception {
        // TrackInfo's constructor is hidden, so reflection builds one with the given type and an
        // empty MediaFormat.
        java.lang.reflect.Constructor<TrackInfo> make = TrackInfo.class.getDeclaredConstructor(int.class, MediaFormat.class);
        make.setAccessible(true);
        return make.newInstance(type, new MediaFormat());
    }

    @Test
    public void listRowPlaysWithTitleSeekTimesPlayPauseAndControlsThatHideAndShow() {
        // Opens the list on the Camera folder and clicks row 1. The intent that click starts is
        // then launched as the player, so this checks that the row hands over b.mp4.
        VideoList list = Robolectric.buildActivity(VideoList.class, new Intent().putExtra("Folder", "Camera")).setup().get();
        Library.row(list, R.id.videoList, 1).performClick();
        launch(shadowOf(list).getNextStartedActivity());

        assertEquals("b.mp4", text(R.id.title));
        assertTrue(mediaPlayer.isPlaying());
        assertEquals(60000, ((SeekBar) view(R.id.seekBar)).getMax());
        // With 5100 ms of looper time played, 5 s have elapsed and 55 s of the 60000 ms remain.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5100));
        assertEquals("00:00:05", text(R.id.complete));
        assertEquals("-00:00:55", text(R.id.left));

        view(R.id.playButton).performClick();
        assertFalse(mediaPlayer.isPlaying());
        assertEquals(R.drawable.ic_play, icon(R.id.playButton));
        view(R.id.playButton).performClick();
        assertTrue(mediaPlayer.isPlaying());
        assertEquals(R.drawable.ic_pause, icon(R.id.playButton));

        // the controls hide by themselves, and a tap shows them again
        assertEquals(View.GONE, view(R.id.top_bar).getVisibility());
        // One tap shows both bars and the next tap hides them again.
        tap();
        assertEquals(View.VISIBLE, view(R.id.top_bar).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.bottom_bar).getVisibility());
        tap();
        assertEquals(View.GONE, view(R.id.bottom_bar).getVisibility());
    }

    @Test
    public void nextPreviousAndCompletionMoveThroughTheFolder() {
        play(0);
        view(R.id.next).performClick();
        playerStarted();
        assertEquals("b.mp4", text(R.id.title));
        // b.mp4 is the last of the two files, so next has nothing to move to and no prepared event
        // follows.
        view(R.id.next).performClick();
        assertEquals("the last video stays", "b.mp4", text(R.id.title));

        // later than two seconds in, previous rewinds
        shadowOf(mediaPlayer).setCurrentPosition(30000);
        view(R.id.previous).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("b.mp4", text(R.id.title));
        assertEquals(0, mediaPlayer.getCurrentPosition());
        // at the start, previous goes to the video before
        view(R.id.previous).performClick();
        playerStarted();
        assertEquals("a.mp4", text(R.id.title));

        // Completion of a.mp4 moves on to b.mp4 and plays it without a click.
        shadowOf(mediaPlayer).invokeCompletionListener();
        playerStarted();
        assertEquals("b.mp4", text(R.id.title));
        assertTrue(mediaPlayer.isPlaying());
    }

    @Test
    public void volumeAndBrightnessBarsSetTheDeviceAndBrightnessIsPutBackOnExit() throws Exception {
        play(0);
        AudioManager audio = (AudioManager) app.getSystemService(android.content.Context.AUDIO_SERVICE);
        SeekBar volume = (SeekBar) view(R.id.volumeBar);
        // The bar's range is the music stream's maximum, so progress 3 sets stream volume 3, and
        // the label shows the raw step.
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), volume.getMax());
        volume.setProgress(3);
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals("3", text(R.id.changeValue));

        SeekBar brightness = (SeekBar) view(R.id.brightnessBar);
        assertEquals(100, brightness.getProgress());
        // The value 250 is written to the system setting as it is, but the label for it reads 25.
        brightness.setProgress(250);
        assertEquals(250, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS));
        assertEquals("25", text(R.id.changeValue));
        assertEquals(R.drawable.ic_brightness, icon(R.id.changeImage));

        // the next video keeps the brightness read at the player's start for the exit
        view(R.id.next).performClick();
        playerStarted();
        // After next, the bar shows the current 250, yet destroying the activity restores 100, the
        // value read when this activity started.
        assertEquals(250, ((SeekBar) view(R.id.brightnessBar)).getProgress());
        controller.pause().stop().destroy();
        assertEquals(100, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS));
        // After 3 s of looper time, getNextScheduledTaskTime returns Duration.ZERO only when
        // nothing is queued, so the activity left no posted work behind.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("no task left after exit", Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }

    @Test
    public void withoutTheWriteSettingsGrantThePlayerWaitsForItAndStartsOnceGranted() {
        android.app.AppOpsManager appOps = (android.app.AppOpsManager) app.getSystemService(android.content.Context.APP_OPS_SERVICE);
        // Denies the write-settings app op for this app before the activity is built.
        shadowOf(appOps).setMode(android.app.AppOpsManager.OPSTR_WRITE_SETTINGS, android.os.Process.myUid(),
                app.getPackageName(), android.app.AppOpsManager.MODE_ERRORED);
        player = Robolectric.buildActivity(VideoPlayActivity.class, cameraVideo(0)).setup().get();
        // Instead of playing, the player asks for the grant through startActivityForResult, and
        // the title stays empty.
        Intent grant = shadowOf(player).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, grant.getAction());
        assertEquals("", text(R.id.title));

        // A cancelled result only shows the toast, and nothing starts.
        shadowOf(player).receiveResult(grant, android.app.Activity.RESULT_CANCELED, null);
        assertEquals("Allow permissions to continue", ShadowToast.getTextOfLatestToast());
        assertEquals("", text(R.id.title));

        // Once the op is allowed, an OK result starts a.mp4. playerStarted is still needed because
        // the prepared event is always fired by hand.
        shadowOf(appOps).setMode(android.app.AppOpsManager.OPSTR_WRITE_SETTINGS, android.os.Process.myUid(),
                app.getPackageName(), android.app.AppOpsManager.MODE_ALLOWED);
        shadowOf(player).receiveResult(grant, android.app.Activity.RESULT_OK, null);
        playerStarted();
        assertEquals("a.mp4", text(R.id.title));
        assertTrue(mediaPlayer.isPlaying());
    }

    @Test
    public void screenshotAsksForStorageFirstThenSavesThePngShowsItAndTellsTheMediaStore() {
        play(0);
        // Without the storage permission, the first click only requests it and shows no preview.
        view(R.id.click_screenshot).performClick();
        assertTrue(Arrays.asList(shadowOf(player).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.WRITE_EXTERNAL_STORAGE));
        assertEquals(View.GONE, view(R.id.screenshot_preview).getVisibility());

        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).mkdirs();
        Bitmap frame = Bitmap.createBitmap(16, 9, Bitmap.Config.ARGB_8888);
        // The frame is keyed in microseconds, the current position in ms times 1000, which is the
        // unit MediaMetadataRetriever's frame lookup uses.
        ShadowMediaMetadataRetriever.addFrame(new File(camera, "a.mp4").getPath(), mediaPlayer.getCurrentPosition() * 1000L, frame);
        view(R.id.click_screenshot).performClick();

        // Exactly one non-empty PNG named VRSHOT_ plus digits must appear in the app's folder
        // under Pictures.
        File[] shots = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "VR Player - Virtual Reality PRO").listFiles();
        assertEquals(1, shots.length);
        assertTrue(shots[0].getName().matches("VRSHOT_\\d+\\.png") && shots[0].length() > 0);
        assertEquals("Image Saved to gallery", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, view(R.id.screenshot_preview).getVisibility());
        // The first insert goes to the external images table, with DATA set to the saved file's
        // path.
        ShadowContentResolver.InsertStatement insert = shadowOf(app.getContentResolver()).getInsertStatements().get(0);
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, insert.getUri());
        assertEquals(shots[0].getPath(), insert.getContentValues().getAsString(MediaStore.MediaColumns.DATA));
    }

    @Test
    public void subtitlesComeFromTheSrtBesideTheVideoElseAnEmbeddedTrackElseNotFound() throws Exception {
        play(0);
        View strip = view(R.id.subtitle_parent);
        // With no tracks and no a.srt, the click only shows the not-found toast.
        view(R.id.subtitle).performClick();
        assertEquals("Subtitle Not Found", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, strip.getVisibility());

        // A subtitle track from the decoder is enough to show the strip, without an .srt file.
        DecoderShadow.tracks = new TrackInfo[]{track(TrackInfo.MEDIA_TRACK_TYPE_VIDEO), track(TrackInfo.MEDIA_TRACK_TYPE_SUBTITLE)};
        // Cleared so that the null check covers only the toasts shown after this point; the check
        // after the .srt click relies on the same reset.
        ShadowToast.reset();
        view(R.id.subtitle).performClick();
        assertNull(ShadowToast.getLatestToast());
        assertEquals(View.VISIBLE, strip.getVisibility());
        assertEquals(R.drawable.ic_subtitle_off, icon(R.id.subtitle));
        // The second click hides the strip and swaps the icon back.
        view(R.id.subtitle).performClick();
        assertEquals(View.GONE, strip.getVisibility());
        assertEquals(R.drawable.ic_subtitle_on, icon(R.id.subtitle));

        DecoderShadow.tracks = new TrackInfo[0];
        // With no decoder tracks, a.srt next to a.mp4 with the same base name is what turns
        // subtitles on.
        new File(camera, "a.srt").createNewFile();
        view(R.id.subtitle).performClick();
        assertNull(ShadowToast.getLatestToast());
        assertEquals(View.VISIBLE, strip.getVisibility());
    }

    @Test
    public void subtitleStripFollowsTheFingerAndStaysAboveTheBottom() {
        play(0);
        View strip = view(R.id.subtitle_parent);
        float bottom = strip.getRootView().getBottom();
        long now = SystemClock.uptimeMillis();
        // Returning true for DOWN on the strip lets it receive the move and up events that follow.
        assertTrue(player.onTouch(strip, MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, bottom - 200, 0)));
        // A finger 300 px above the root's bottom sets a bottom margin of 300 minus the strip's
        // height.
        player.onTouch(strip, MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 10, bottom - 300, 0));
        int margin = ((FrameLayout.LayoutParams) strip.getLayoutParams()).bottomMargin;
        assertEquals((int) (300 - strip.getHeight()), margin);
        // A release 50 px below the bottom leaves the margin as it was, so the strip cannot be
        // dropped off the screen.
        player.onTouch(strip, MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, bottom + 50, 0));
        assertEquals(margin, ((FrameLayout.LayoutParams) strip.getLayoutParams()).bottomMargin);
        // Any view other than the strip gets false, so its events are not used for dragging.
        assertFalse("other views are not dragged", player.onTouch(view(R.id.title), MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 0, 0, 0)));
    }

    @Test
    public void audioControlOffersTheAudioTracksAndSelectsOne() throws Exception {
        // One video and two audio tracks, so the menu should list exactly two entries.
        DecoderShadow.tracks = new TrackInfo[]{track(TrackInfo.MEDIA_TRACK_TYPE_VIDEO),
                track(TrackInfo.MEDIA_TRACK_TYPE_AUDIO), track(TrackInfo.MEDIA_TRACK_TYPE_AUDIO)};
        play(0);
        // The rendering-start info event is fired before the audio menu is opened.
        shadowOf(mediaPlayer).invokeInfoListener(MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, 0);
        view(R.id.audio_control).performClick();

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // One entry per audio track, with the video track left out; entry 1 is labelled LANG 1.
        assertEquals(2, dialog.getListView().getCount());
        assertEquals("LANG 1", dialog.getListView().getAdapter().getItem(1));
        assertFalse("paused while choosing", mediaPlayer.isPlaying());
        // Choosing entry 1 stores index 1 and closes the dialog, and playback resumes after the
        // looper runs.
        dialog.getListView().performItemClick(null, 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertEquals(1, (int) ReflectionHelpers.getField(player, "selectedAudioTrack"));
        assertTrue(mediaPlayer.isPlaying());
    }

    @Test
    public void splitViewAndAspectRatioResizeTheSurface() {
        play(0);
        View surface = ((RelativeLayout) view(R.id.surface_container)).getChildAt(0);
        assertTrue(surface instanceof VideoSurfaceView);
        int width = surface.getLayoutParams().width;
        // fitted to the video's 16:9, halved in the split view
        assertTrue(ViewModePrefs.isSplitView());
        assertEquals(View.VISIBLE, view(R.id.subtitle_text_2).getVisibility());
        // The surface is fitted to 16:9 and halved in split view: a width of 1920 gives 1080, then
        // 540.
        assertEquals(width * 9 / 16 / 2, surface.getLayoutParams().height);

        // Leaving split view hides the second subtitle line and restores the full 16:9 height.
        view(R.id.change_player).performClick();
        assertFalse(ViewModePrefs.isSplitView());
        assertEquals(View.GONE, view(R.id.subtitle_text_2).getVisibility());
        assertEquals(width * 9 / 16, surface.getLayoutParams().height);

        // Stretch mode sets the surface height to the display's height. A second click returns to
        // the fitted height and the aspect-ratio icon.
        view(R.id.aspect_ratio).performClick();
        assertEquals(R.drawable.ic_stretch, icon(R.id.aspect_ratio));
        assertEquals(player.getWindowManager().getDefaultDisplay().getHeight(), surface.getLayoutParams().height);
        view(R.id.aspect_ratio).performClick();
        assertEquals(R.drawable.ic_aspect_ratio, icon(R.id.aspect_ratio));
        assertEquals(width * 9 / 16, surface.getLayoutParams().height);

        // the full view carries over to the next player screen
        controller.pause().stop().destroy();
        play(0);
        surface = ((RelativeLayout) view(R.id.surface_container)).getChildAt(0);
        assertFalse(ViewModePrefs.isSplitView());
        assertEquals(width * 9 / 16, surface.getLayoutParams().height);
        view(R.id.change_player).performClick();
        assertTrue(ViewModePrefs.isSplitView());
        assertEquals(width * 9 / 16 / 2, surface.getLayoutParams().height);
    }

    @Test
    public void lockLeavesOnlyTheLockButtonUntilItUnlocks() {
        play(0);
        // Locking shows only the lock button and hides both bars.
        view(R.id.lock_control).performClick();
        assertEquals(View.VISIBLE, view(R.id.lock).getVisibility());
        assertEquals(View.GONE, view(R.id.top_bar).getVisibility());
        assertEquals(View.GONE, view(R.id.bottom_bar).getVisibility());
        // While locked, a tap toggles only the lock button, and the volume bar stays hidden.
        tap();
        assertEquals(View.GONE, view(R.id.lock).getVisibility());
        tap();
        assertEquals(View.VISIBLE, view(R.id.lock).getVisibility());
        assertEquals(View.GONE, view(R.id.volumeBar).getVisibility());

        // Clicking the lock button unlocks the screen and brings the top bar back.
        view(R.id.lock).performClick();
        assertEquals(View.GONE, view(R.id.lock).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.top_bar).getVisibility());
    }

    @Test
    public void aVideoFileFromAnotherAppPlaysUnderItsNameWithNoFolder() throws Exception {
        // Writes a real MP4 header, 60000 ms at 640x480, into a Download folder that is not the
        // Camera folder.
        File file = TestVideos.write(new File(tmp.getRoot(), "Download"), "clip.mp4", 60000, 640, 480);
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(file), "video/*");
        assertEquals(VideoPlayActivity.class.getName(),
                app.getPackageManager().resolveActivity(view, 0).activityInfo.name);
        launch(view);

        assertEquals("clip.mp4", text(R.id.title));
        assertTrue(mediaPlayer.isPlaying());
        // A video opened from outside has no folder list, so next stays on clip.mp4.
        view(R.id.next).performClick();
        assertEquals("clip.mp4", text(R.id.title));
    }
}
