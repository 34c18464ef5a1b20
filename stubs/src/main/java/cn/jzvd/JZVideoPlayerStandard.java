// Stand-in for JiaoZiVideoPlayer 6.x JZVideoPlayerStandard (a video renderer): a thumb ImageView with a play
// button; a tap plays the URL set by setUp(url, screen, title) in a VideoView.
package cn.jzvd;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.VideoView;

public class JZVideoPlayerStandard extends FrameLayout {
    private static JZVideoPlayerStandard playing;

    /** The thumb image. */
    public ImageView thumbImageView;
    private final ImageView startButton;
    private VideoView videoView;
    private String url;
    private String title;

    public JZVideoPlayerStandard(Context context) {
        this(context, null);
    }

    public JZVideoPlayerStandard(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(0xff000000);
        thumbImageView = new ImageView(context);
        thumbImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(thumbImageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        startButton = new ImageView(context);
        startButton.setImageResource(android.R.drawable.ic_media_play);
        addView(startButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        startButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                play();
            }
        });
    }

    /** Sets the video: its URL, the screen mode (0 normal) and the title as objects[0]. */
    public void setUp(String url, int screen, Object... objects) {
        // The screen argument is ignored here, so the player always stays in its own frame;
        // JiaoZiVideoPlayer uses it to choose a normal, full-screen or tiny-window layout.
        release();
        this.url = url;
        this.title = objects.length > 0 && objects[0] != null ? objects[0].toString() : null;
    }

    public String getUrl() {
        return url;
    }

    public String getTitle() {
        return title;
    }

    public boolean isPlaying() {
        return videoView != null;
    }

    public void play() {
        if (url == null) {
            return;
        }
        if (playing != null && playing != this) {
            playing.release();
        }
        release();
        videoView = new VideoView(getContext());
        addView(videoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        // The platform MediaController stands in for the control bar, seek bar and full-screen
        // button that JiaoZiVideoPlayer draws itself.
        MediaController controller = new MediaController(getContext());
        controller.setAnchorView(videoView);
        videoView.setMediaController(controller);
        videoView.setVideoURI(Uri.parse(url));
        videoView.start();
        thumbImageView.setVisibility(GONE);
        startButton.setVisibility(GONE);
        playing = this;
    }

    private void release() {
        if (videoView != null) {
            videoView.stopPlayback();
            removeView(videoView);
            videoView = null;
        }
        thumbImageView.setVisibility(VISIBLE);
        startButton.setVisibility(VISIBLE);
        if (playing == this) {
            playing = null;
        }
    }

    /** Releases every player (the one playing). */
    public static void releaseAllVideos() {
        if (playing != null) {
            playing.release();
        }
    }

    /** Back press: true if the player used it (leaving full screen); this player has no full screen. */
    public static boolean backPress() {
        return false;
    }

    @Override
    protected void onDetachedFromWindow() {
        release();
        super.onDetachedFromWindow();
    }
}
