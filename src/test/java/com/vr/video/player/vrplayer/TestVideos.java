/*
 * Builds a minimal MP4 file byte by byte: an ftyp box, then a moov box holding an mvhd with
 * timescale and duration and a trak with a tkhd carrying the frame size.
 */
package com.vr.video.player.vrplayer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** Writes small MP4 files: an ftyp box and a moov box with an mvhd and a video track's tkhd. */
public class TestVideos {

    public static File write(File dir, String name, int durationMs, int width, int height) throws IOException {
        dir.mkdirs();
        ByteArrayOutputStream mvhd = new ByteArrayOutputStream();
        DataOutputStream m = new DataOutputStream(mvhd);
        // Version and flags, then two zero times, then timescale 1000, so the duration counts
        // milliseconds; 80 zero bytes complete the 100-byte version-0 body.
        m.writeInt(0); m.writeInt(0); m.writeInt(0); m.writeInt(1000); m.writeInt(durationMs);
        m.write(new byte[80]);
        ByteArrayOutputStream tkhd = new ByteArrayOutputStream();
        DataOutputStream t = new DataOutputStream(tkhd);
        // 16.16 fixed point after 76 bytes, as in a version-0 tkhd.
        t.write(new byte[76]); t.writeInt(width << 16); t.writeInt(height << 16);
        byte[] trak = box("trak", box("tkhd", tkhd.toByteArray()));
        byte[] moov = box("moov", concat(box("mvhd", mvhd.toByteArray()), trak));
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(box("ftyp", "isom".getBytes()));
            out.write(moov);
        }
        return file;
    }

    private static byte[] box(String type, byte[] body) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // The size includes the 8-byte header, so a 4-byte body gives 12.
        out.writeInt(body.length + 8);
        out.writeBytes(type);
        out.write(body);
        return bytes.toByteArray();
    }

    private static byte[] concat(byte[] a, byte[] b) {
        byte[] both = new byte[a.length + b.length];
        System.arraycopy(a, 0, both, 0, a.length);
        System.arraycopy(b, 0, both, a.length, b.length);
        return both;
    }
}
