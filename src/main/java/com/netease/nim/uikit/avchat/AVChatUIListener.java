/*
 * Declares ten no-argument callbacks for call-screen controls: hang up, receive, refuse, camera,
 * mute, speaker, recording and audio/video switching.
 */
package com.netease.nim.uikit.avchat;

public interface AVChatUIListener {
    void onHangUp();

    void onReceive();

    void onRefuse();

    void closeCamera();

    void switchCamera();

    void toggleMute();

    void toggleSpeaker();

    void toggleRecord();

    void audioSwitchVideo();

    void videoSwitchAudio();

}
