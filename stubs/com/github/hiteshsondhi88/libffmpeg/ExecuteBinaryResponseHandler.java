// A small stand-in for the FFmpeg Android library (com.github.hiteshsondhi88.libffmpeg), written for
// this project, because the served library runs an ffmpeg built for Android, which cannot run on this
// host. It holds only the members the app calls and hands the work to the ffmpeg on the PATH.

package com.github.hiteshsondhi88.libffmpeg;

/**
 * Hears the course of one ffmpeg command. Every method does nothing unless overridden.
 */
public class ExecuteBinaryResponseHandler {

    public void onStart() {
    }

    public void onProgress(String message) {
    }

    public void onSuccess(String message) {
    }

    public void onFailure(String message) {
    }

    public void onFinish() {
    }
}
