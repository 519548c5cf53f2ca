/*
 * Holds a scalable video view, null until set, with a flag recording whether it is playing.
 */
package app.model;

import com.yqritc.scalablevideoview.ScalableVideoView;

public class VideoHolder
{
    public ScalableVideoView videoView = null;
    public boolean playing = false;
}
