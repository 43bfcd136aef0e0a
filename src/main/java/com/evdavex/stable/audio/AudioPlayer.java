/*
 * Wraps one Android MediaPlayer at a time to play a local file, an asset or an HTTP stream, tracks
 * its lifecycle in an integer state and forwards events to a PlaybackListener. play either resumes
 * a paused player on the same path or releases everything and builds a new player. HTTP paths are
 * streamed and prepared asynchronously; other paths are opened through SourceLoader as a file
 * descriptor and prepared synchronously. Both routes end in startPlayback, which applies any seek
 * requested before the player was ready. The completion and error callbacks release the player, so
 * a finished or failed player must be rebuilt by another play call.
 */
package com.evdavex.stable.audio;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;

import com.evdavex.stable.util.IoUtils;
import com.evdavex.stable.util.MimeUtil;
import com.evdavex.stable.util.PathUtils;
import com.evdavex.stable.util.StringUtils;

import java.io.Closeable;
import java.io.FileDescriptor;
import java.io.IOException;

public class AudioPlayer {
    private MediaPlayer player;
    private Context context;
    private PlaybackListener listener;
    private Uri uri;
    /**
     * Last buffering percentage reported while streaming; reset to 0 on each new play.
     */
    private int bufferPercent;
    /**
     * Seek requested before the player was ready, applied and cleared by startPlayback; 0 means
     * none.
     */
    private int seekPosition;
    private String path;
    private boolean paused;
    private Closeable source;
    /**
     * Shared by every instance; when false, paths starting with "http" go through SourceLoader
     * like local files.
     */
    static boolean allowHttp = true;
    // -1 error, 0 idle, 1 initialized, 2 prepared, 3 started, 4 paused, 5 completed
    private int state = 0;

    public AudioPlayer(Context context) {
        this.context = context;
    }

    private boolean isReady() {
        // True only for prepared, started, paused or completed players, because MediaPlayer's
        // duration, position and seek calls are invalid before preparation.
        return player != null && state != -1 && state != 0 && state != 1;
    }

    private void notifyPaused() {
        if (listener != null) {
            listener.onPause();
        }
    }

    /**
     * Runs on every start, including resumes, so onPrepared is not a one-time event.
     */
    private void notifyStarted() {
        if (listener != null) {
            listener.onPrepared();
        }
    }

    public final boolean isPlaying() {
        return isReady() && player.isPlaying();
    }

    public final int getDuration() {
        return isReady() ? player.getDuration() : -1;
    }

    public void pause() {
        if (isReady() && player.isPlaying()) {
            player.pause();
            state = 4;
            paused = true;
            notifyPaused();
        }
    }

    /**
     * Passes the stored uri as a path, so a paused player whose path equals uri.toString() resumes
     * instead of restarting.
     */
    public final void replay() {
        if (uri != null) {
            play(uri.toString());
        }
    }

    public void release() {
        if (player != null) {
            // Fields are reset only if release succeeds; the source is closed either way, but only
            // when a player existed.
            try {
                player.release();
                player = null;
                paused = false;
                state = 0;
            } catch (Exception e) {
                e.printStackTrace();
            }
            IoUtils.closeQuietly(source);
        }
    }


    private void prepareInBackground(final MediaPlayer mp) {
        mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

            @Override
            public void onPrepared(MediaPlayer prepared) {
                state = 2;
                startPlayback(mp);
            }
        });
        mp.prepareAsync();
    }


    public final boolean play(String path) {
        // Resume branch: an empty path, or the same path as last time, restarts the paused player
        // without rebuilding it.
        if (this.player != null && paused && (StringUtils.isEmpty(path) || isSource(path))) {
            startPlayback(player);
            paused = false;
            return true;
        }
        release();
        bufferPercent = 0;
        state = 0;
        this.player = new MediaPlayer();
        try {
            boolean isHttp = false;
            if (allowHttp) {
                if (path.startsWith("http")) {
                    isHttp = true;
                }
            }
            if (isHttp) {
                player.setDataSource(path);
            } else {
                // Scheme-less paths are resolved first; the resolved form is what is later stored
                // and compared by isSource.
                if (!PathUtils.hasUriScheme(path)) {
                    path = PathUtils.resolvePath(path);
                }
                SourceLoader.DataSource source = SourceLoader.open(context, path);
                FileDescriptor fd = null;
                long startOffset = 0;
                long length = 0;
                if (source != null) {
                    fd = source.descriptor;
                    startOffset = source.offset;
                    length = source.length;
                    this.source = source.closeable;
                }
                // A missing source is reported with MediaPlayer.MEDIA_ERROR_IO as the extra code,
                // so the listener sees "UNKNOWN > MEDIA_ERROR_IO. File[...]Not Found. ".
                if (fd == null) {
                    notifyError(-1, -1004, "File[" + path + "]Not Found. ");
                    return false;
                }
                player.setDataSource(fd, startOffset, length);
            }
            player.setOnErrorListener(new MediaPlayer.OnErrorListener() {

                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    // Returning true marks the error as handled, which stops MediaPlayer from also
                    // calling the completion listener.
                    state = -1;
                    release();
                    notifyError(what, extra, null);
                    return true;
                }
            });
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                @Override
                public void onCompletion(MediaPlayer mp) {
                    // State 5 is transient: release immediately sets it back to 0 and drops the
                    // player.
                    state = 5;
                    release();
                    notifyCompletion();
                }
            });

            player.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {

                @Override
                public void onBufferingUpdate(MediaPlayer mp, int percent) {
                    bufferPercent = percent;
                    notifyBuffering(percent);
                }
            });
            player.setOnInfoListener(new MediaPlayer.OnInfoListener() {

                @Override
                public boolean onInfo(MediaPlayer mp, int what, int extra) {
                    return notifyInfo(what, extra);
                }
            });
            state = 1;
            this.path = path;
            paused = false;
            // Local sources block here until prepared and start before play returns; streams start
            // later from the prepared callback.
            if (!isHttp) {
                prepareSync(player);
            } else {
                prepareInBackground(player);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            state = -1;
            release();
            notifyError(-1, 0, "Catch Exception: " + e.getMessage());
            return false;
        }
    }

    public final void setListener(PlaybackListener listener) {
        this.listener = listener;
    }

    public final void setUri(Uri uri) {
        this.uri = uri;
        seekPosition = 0;
    }

    private void startPlayback(MediaPlayer mp) {
        // The player counts as ready here (state 2 or 4), so seekTo seeks directly and clears
        // seekPosition; for example seekTo(5000) before preparation stores 5000, and here playback
        // jumps to 5000 ms and the field returns to 0.
        if (seekPosition != 0) {
            seekTo(seekPosition);
        }
        mp.start();
        state = 3;
        notifyStarted();
    }

    public final int getCurrentPosition() {
        return isReady() ? player.getCurrentPosition() : 0;
    }

    private void notifyError(int what, int extra, String message) {
        if (listener == null) {
            return;
        }

        // Builds "WHAT > EXTRA[. message]"; unknown what codes read UNKNOWN and unknown extra
        // codes fall back to MEDIA_ERROR_IO.
        String wat = "UNKNOWN";
        switch (what) {
            case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
                wat = "MEDIA_ERROR_SERVER_DIED";
                break;
            case MediaPlayer.MEDIA_ERROR_UNKNOWN:
                wat = "MEDIA_ERROR_UNKNOWN";
                break;
        }
        String haw;
        switch (extra) {
            case MediaPlayer.MEDIA_ERROR_IO:
                haw = "MEDIA_ERROR_IO";
                break;
            case MediaPlayer.MEDIA_ERROR_MALFORMED:
                haw = "MEDIA_ERROR_MALFORMED";
                break;
            case MediaPlayer.MEDIA_ERROR_TIMED_OUT:
                haw = "MEDIA_ERROR_TIMED_OUT";
                break;
            case MediaPlayer.MEDIA_ERROR_UNSUPPORTED:
                haw = "MEDIA_ERROR_UNSUPPORTED";
                break;
            default:
                haw = "MEDIA_ERROR_IO";
                break;
        }
        wat += " > " + haw;
        if (message != null) {
            wat += ". " + message;
        }
        listener.onError(wat);
    }

    private void notifyCompletion() {
        if (listener != null) {
            listener.onCompletion();
        }
    }

    private boolean notifyInfo(int what, int extra) {
        return listener != null && listener.onInfo(what, extra);
    }

    private void notifyBuffering(int percent) {
        if (listener != null) {
            listener.onBufferingUpdate(percent);
        }
    }

    /**
     * False before any successful setup or when the paths differ; a null argument never matches.
     */
    public final boolean isSource(String path) {
        return this.path != null && this.path.equals(path);
    }

    private void prepareSync(MediaPlayer mp) throws IllegalStateException, IOException {
        mp.prepare();
        state = 2;
        startPlayback(mp);
    }

    public final void seekTo(int msec) {
        if (isReady()) {
            player.seekTo(msec);
            seekPosition = 0;
        } else {
            seekPosition = msec;
        }
    }

    public final int getBufferPercent() {
        return bufferPercent;
    }
}
