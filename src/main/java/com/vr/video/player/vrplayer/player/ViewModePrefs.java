package com.vr.video.player.vrplayer.player;

/**
 * The player's view mode: the split ("VR") view, one frame drawn twice side by side, or the
 * single full view. VideoSurfaceView reads it on every frame, so a change shows at once.
 */
public class ViewModePrefs {

    /**
     * Volatile, since the UI thread writes it and the GL thread reads it every frame.
     */
    private static volatile boolean splitView = true;

    public static boolean isSplitView() {
        return splitView;
    }

    public static void setSplitView(boolean split) {
        splitView = split;
    }
}
