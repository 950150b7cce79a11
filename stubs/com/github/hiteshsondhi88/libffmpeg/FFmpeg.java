// A small stand-in for the FFmpeg Android library (com.github.hiteshsondhi88.libffmpeg), written for
// this project, because the served library runs an ffmpeg built for Android, which cannot run on this
// host. It holds only the members the app calls and hands the work to the ffmpeg on the PATH.

package com.github.hiteshsondhi88.libffmpeg;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Runs one ffmpeg command at a time on a background thread and reports to the main thread.
 */
public class FFmpeg {

    private static FFmpeg instance;

    private volatile boolean running;

    private FFmpeg() {
    }

    public static synchronized FFmpeg getInstance(Context context) {
        if (instance == null) {
            instance = new FFmpeg();
        }
        return instance;
    }

    /**
     * Checks that an ffmpeg executable is on the PATH.
     */
    public void loadBinary(FFmpegLoadBinaryResponseHandler handler) throws FFmpegNotSupportedException {
        if (findBinary() == null) {
            throw new FFmpegNotSupportedException("No ffmpeg on the PATH");
        }
        handler.onStart();
        handler.onSuccess();
        handler.onFinish();
    }

    /**
     * Runs ffmpeg with the given arguments. The handler hears onStart, onProgress per output line,
     * onSuccess or onFailure with the whole output by exit code, then onFinish, on the main thread.
     */
    public synchronized void execute(String[] args, ExecuteBinaryResponseHandler handler)
            throws FFmpegCommandAlreadyRunningException {
        if (running) {
            throw new FFmpegCommandAlreadyRunningException("An ffmpeg command is already running");
        }
        running = true;
        Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            main.post(handler::onStart);
            StringBuilder output = new StringBuilder();
            boolean ok = false;
            try {
                String[] command = new String[args.length + 1];
                command[0] = "ffmpeg";
                System.arraycopy(args, 0, command, 1, args.length);
                Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
                // ffmpeg reads keys from stdin; an empty input keeps it from waiting.
                process.getOutputStream().close();
                try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                    String line;
                    while ((line = reader.readLine()) != null) {
                        final String progress = line;
                        output.append(line).append('\n');
                        main.post(() -> handler.onProgress(progress));
                    }
                }
                ok = process.waitFor() == 0;
            } catch (IOException | InterruptedException e) {
                output.append(e);
            }
            running = false;
            final String result = output.toString();
            final boolean success = ok;
            main.post(() -> {
                if (success) {
                    handler.onSuccess(result);
                } else {
                    handler.onFailure(result);
                }
                handler.onFinish();
            });
        }, "ffmpeg").start();
    }

    private static String findBinary() {
        String path = System.getenv("PATH");
        if (path == null) {
            return null;
        }
        for (String dir : path.split(File.pathSeparator)) {
            File file = new File(dir, "ffmpeg");
            if (file.isFile() && file.canExecute()) {
                return file.getAbsolutePath();
            }
        }
        return null;
    }
}
