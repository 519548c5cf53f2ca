package com.yqritc.scalablevideoview;

// Stands in for the ScalableVideoView widget of com.yqritc:android-scalablevideoview (not on Maven Central),
// under the short member names the app calls: a() playing?, b the player, b() stop, c() release,
// d prepared, f() start, g() pause.

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;

import java.io.IOException;

public class ScalableVideoView extends TextureView implements TextureView.SurfaceTextureListener {
    public MediaPlayer b;
    public boolean d;

    public ScalableVideoView(Context context) {
        this(context, null);
    }

    public ScalableVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSurfaceTextureListener(this);
    }

    private MediaPlayer player() {
        if (b == null) b = new MediaPlayer();
        return b;
    }

    public void setDataSource(String path) throws IOException {
        player().reset();
        d = false;
        b.setDataSource(path);
    }

    public void setLooping(boolean looping) {
        player().setLooping(looping);
    }

    public boolean a() {
        return b != null && b.isPlaying();
    }

    public void b() {
        if (b != null) b.stop();
    }

    public void c() {
        if (b != null) {
            b.release();
            b = null;
        }
        d = false;
    }

    public void f() {
        player().start();
    }

    public void g() {
        if (b != null) b.pause();
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
        player().setSurface(new Surface(texture));
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
        return false;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture texture) {
    }
}
