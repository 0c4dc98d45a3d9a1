package com.vs98.tsapp;

import com.vs98.PlaySDK.AVPlaySDK;
import com.vs98.tsapp.manager.NetDevManager;

/**
 * Feeds the live stream of MainYuvShowUI into its player. Called on the stream threads; frames that
 * come when the activity has no player (stopped, or playSession cleared) are dropped.
 */
public class VideoStreamCallback implements NetDevManager.FrameListener {
    private AVPlaySDK player;
    private MainYuvShowUI activity;

    public VideoStreamCallback(AVPlaySDK player, MainYuvShowUI activity) {
        this.player = player;
        this.activity = activity;
    }

    private long handle() {
        MainYuvShowUI.PlayerSession session = activity.playSession;
        return session == null ? 0 : session.getHandle();
    }

    @Override
    public void onVideoParams(int videoCodec, int audioCodec, int sampleRate, int channel, int bitsPerSample) {
        long handle = handle();
        if (handle == 0) return;
        // A codec value of 0 means that half of the parameters is not being set.
        if (videoCodec != 0)
            player.PlayerVideoInit(handle, videoCodec, 0);
        if (audioCodec != 0)
            player.PlayerAudioInit(handle, audioCodec, channel, bitsPerSample, sampleRate);
    }

    @Override
    public void onFrame(byte[] data, int len, int typeMain, int typeSub, long timeval) {
        long handle = handle();
        if (handle == 0) return;
        // typeMain 1 is audio; for video typeSub 1 marks a key frame.
        player.PlayerInputData(handle, data, len, timeval, typeMain == 1 ? AVPlaySDK.QF_FT_AUDIO
                : (typeSub == 1 ? AVPlaySDK.QF_FT_IFRAME : AVPlaySDK.QF_FT_BFRAME));
    }
}
