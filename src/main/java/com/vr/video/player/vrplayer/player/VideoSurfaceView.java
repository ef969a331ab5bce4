/*
 * Plays a MediaPlayer's output through an OpenGL ES 2 renderer. On the GL thread, onSurfaceCreated
 * builds the shader program and an external OES texture, wraps it in a SurfaceTexture and gives
 * the player a Surface for it. The decoder's frame callback only sets a flag under the renderer's
 * lock, and onDrawFrame then latches the newest frame and its texture transform. It draws the
 * full-screen quad once, or twice side by side when ViewModePrefs.isSplitView() is true. No render
 * mode is set, so frames are drawn continuously and a mode change shows on the next frame.
 */
package com.vr.video.player.vrplayer.player;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;
import android.view.Surface;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Shows the player's video through OpenGL ES 2: the player draws into a SurfaceTexture on an
 * external OES texture, and each frame is drawn once over the whole view, or twice side by side
 * (left half and right half) while ViewModePrefs.isSplitView().
 */
public class VideoSurfaceView extends GLSurfaceView {

    // splitView is the mode a first player starts in, which ViewModePrefs already starts with; it
    // is not set again here, so the mode carries over from one player screen to the next.
    public VideoSurfaceView(Context context, MediaPlayer mediaPlayer, boolean splitView) {
        super(context);
        // Must come before setRenderer, which fixes the context version used to create the EGL
        // context.
        setEGLContextClientVersion(2);
        setRenderer(new VideoRenderer(mediaPlayer));
    }

    private class VideoRenderer implements Renderer, SurfaceTexture.OnFrameAvailableListener {

        /**
         * Positions pass straight through; texture coordinates are multiplied by the
         * SurfaceTexture's matrix, which can flip or crop the decoded frame.
         */
        private static final String VERTEX_SHADER =
                "uniform mat4 uTexMatrix;\n" +
                "attribute vec4 aPosition;\n" +
                "attribute vec4 aTexCoord;\n" +
                "varying vec2 vTexCoord;\n" +
                "void main() {\n" +
                "  gl_Position = aPosition;\n" +
                "  vTexCoord = (uTexMatrix * aTexCoord).xy;\n" +
                "}\n";
        /**
         * The extension directive has to come first, because samplerExternalOES exists only with
         * it.
         */
        private static final String FRAGMENT_SHADER =
                "#extension GL_OES_EGL_image_external : require\n" +
                "precision mediump float;\n" +
                "varying vec2 vTexCoord;\n" +
                "uniform samplerExternalOES sTexture;\n" +
                "void main() {\n" +
                "  gl_FragColor = texture2D(sTexture, vTexCoord);\n" +
                "}\n";
        // x, y, u, v of a strip of two triangles covering the viewport
        private final float[] quad = {-1, -1, 0, 0, 1, -1, 1, 0, -1, 1, 0, 1, 1, 1, 1, 1};

        private final MediaPlayer mediaPlayer;
        /**
         * Stays the identity until the first frame is latched, after which it holds that frame's
         * transform.
         */
        private final float[] texMatrix = new float[16];
        private final FloatBuffer vertices;
        private SurfaceTexture surfaceTexture;
        /**
         * Written by the frame callback on another thread and read on the GL thread; both sides
         * lock the renderer instance.
         */
        private boolean frameAvailable;
        private int program, positionHandle, texCoordHandle, texMatrixHandle;
        /**
         * Set in onSurfaceChanged and used to compute the viewports for each draw.
         */
        private int width, height;

        VideoRenderer(MediaPlayer mediaPlayer) {
            this.mediaPlayer = mediaPlayer;
            // glVertexAttribPointer needs a direct buffer in native byte order: 16 floats take 64
            // bytes.
            vertices = ByteBuffer.allocateDirect(quad.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
            vertices.put(quad).position(0);
            Matrix.setIdentityM(texMatrix, 0);
        }

        @Override
        public void onSurfaceCreated(GL10 gl, EGLConfig config) {
            // Runs on the GL thread whenever an EGL context is created, and each call makes a new
            // program, texture and SurfaceTexture.
            program = GLES20.glCreateProgram();
            GLES20.glAttachShader(program, loadShader(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER));
            GLES20.glAttachShader(program, loadShader(GLES20.GL_FRAGMENT_SHADER, FRAGMENT_SHADER));
            GLES20.glLinkProgram(program);
            positionHandle = GLES20.glGetAttribLocation(program, "aPosition");
            texCoordHandle = GLES20.glGetAttribLocation(program, "aTexCoord");
            texMatrixHandle = GLES20.glGetUniformLocation(program, "uTexMatrix");

            int[] textures = new int[1];
            GLES20.glGenTextures(1, textures, 0);
            GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textures[0]);
            GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            // External OES textures support only clamp-to-edge wrapping, so both axes are set to
            // it.
            GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);

            surfaceTexture = new SurfaceTexture(textures[0]);
            // Frames arrive from the decoder's side; this renderer is only told that one is ready.
            surfaceTexture.setOnFrameAvailableListener(this);
            Surface surface = new Surface(surfaceTexture);
            // From here on, the player's decoded frames go to the texture created above.
            mediaPlayer.setSurface(surface);
            surface.release();
        }

        @Override
        public void onSurfaceChanged(GL10 gl, int width, int height) {
            this.width = width;
            this.height = height;
        }

        @Override
        public void onDrawFrame(GL10 gl) {
            // updateTexImage needs the GL context, so it runs here on the GL thread and not in the
            // callback. The flag makes it latch at most one new frame per draw.
            synchronized (this) {
                if (frameAvailable) {
                    surfaceTexture.updateTexImage();
                    surfaceTexture.getTransformMatrix(texMatrix);
                    frameAvailable = false;
                }
            }
            GLES20.glClearColor(0, 0, 0, 1);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
            GLES20.glUseProgram(program);
            GLES20.glUniformMatrix4fv(texMatrixHandle, 1, false, texMatrix, 0);
            vertices.position(0);
            // Stride 16 bytes means 4 floats per vertex. Position reads floats 0 and 1 of each
            // vertex, for example (1, -1) for the second vertex.
            GLES20.glVertexAttribPointer(positionHandle, 2, GLES20.GL_FLOAT, false, 16, vertices);
            GLES20.glEnableVertexAttribArray(positionHandle);
            // Starting the same buffer at float 2 makes texture coordinates read floats 2 and 3,
            // for example (1, 0) for the second vertex.
            vertices.position(2);
            GLES20.glVertexAttribPointer(texCoordHandle, 2, GLES20.GL_FLOAT, false, 16, vertices);
            GLES20.glEnableVertexAttribArray(texCoordHandle);

            // The left eye is drawn in the left half and then the viewport moves right. With width
            // 1081 the left half is 540 wide and the right half starts at 540 with width 541, so
            // an odd pixel is not lost.
            if (ViewModePrefs.isSplitView()) {
                GLES20.glViewport(0, 0, width / 2, height);
                GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
                GLES20.glViewport(width / 2, 0, width - width / 2, height);
            } else {
                GLES20.glViewport(0, 0, width, height);
            }
            // This single draw serves both the right half in split mode and the whole view
            // otherwise.
            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        }

        @Override
        public synchronized void onFrameAvailable(SurfaceTexture surfaceTexture) {
            frameAvailable = true;
        }

        private int loadShader(int type, String source) {
            // Returns the handle of the compiled shader for attaching to the program.
            int shader = GLES20.glCreateShader(type);
            GLES20.glShaderSource(shader, source);
            GLES20.glCompileShader(shader);
            return shader;
        }
    }
}
