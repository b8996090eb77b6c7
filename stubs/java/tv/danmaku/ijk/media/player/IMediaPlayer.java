/*
 * Stand-in for the CC fork of ijkplayer's IMediaPlayer (outside code, not served in this form):
 * the listener types that com.netease.messiah.CCLive sets on IjkMediaPlayer.
 */
package tv.danmaku.ijk.media.player;

import java.util.List;

public interface IMediaPlayer {
    interface OnPreparedListener {
        void onPrepared(IMediaPlayer mp);
    }

    interface OnCompletionListener {
        void onCompletion(IMediaPlayer mp);
    }

    interface OnBufferingUpdateListener {
        void onBufferingUpdate(IMediaPlayer mp, int percent);
    }

    interface OnErrorListener {
        boolean onError(IMediaPlayer mp, int what, int extra);
    }

    interface OnRequestUpdateTexture {
        void onRequestUpdateTexture();
    }

    interface onGetVbrListListener {
        void setVbrList(List<String> urls, String jsonData);
    }

    interface onNotifyIsFreeStreamListener {
        void notifyIsFreeStream(int isFree);
    }

    interface onReportStatics {
        void reportHttpStatics(String url);
    }
}
