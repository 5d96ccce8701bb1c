/*
 * Stand-in for FFmpegCommand (not served): runs Debian's ffmpeg program with the caller's
 * arguments on the calling thread, reads progress from ffmpeg's own output and reports the end
 * of the run: complete on exit code 0, cancel after cancel(), error otherwise.
 */
package com.coder.ffmpeg.jni;

import com.coder.ffmpeg.call.IFFmpegCallBack;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FFmpegCommand {
    private static final Pattern DURATION = Pattern.compile("Duration: (\\d+):(\\d+):(\\d+\\.\\d+)");
    private static final Pattern TIME = Pattern.compile("time=(\\d+):(\\d+):(\\d+\\.\\d+)");
    private static Process running;
    private static boolean cancelled;

    public static void runCmd(String[] cmd, IFFmpegCallBack callBack) {
        List<String> args = new ArrayList<>();
        Collections.addAll(args, "ffmpeg", "-nostdin", "-hide_banner");
        Collections.addAll(args, cmd);
        callBack.onStart();
        Process process;
        synchronized (FFmpegCommand.class) {
            try {
                process = new ProcessBuilder(args).redirectErrorStream(true).start();
            } catch (IOException e) {
                callBack.onError(-1, e.getMessage());
                return;
            }
            running = process;
            cancelled = false;
        }
        String lastLine = "";
        try (Reader reader = new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8)) {
            long totalMs = 0;
            StringBuilder line = new StringBuilder();
            int c;
            while ((c = reader.read()) != -1) {
                if (c != '\r' && c != '\n') {
                    line.append((char) c);
                    continue;
                }
                Matcher duration = DURATION.matcher(line);
                Matcher time = TIME.matcher(line);
                if (totalMs == 0 && duration.find()) {
                    totalMs = millis(duration);
                } else if (time.find()) {
                    long doneMs = millis(time);
                    callBack.onProgress(totalMs > 0 ? (int) Math.min(100, doneMs * 100 / totalMs) : 0, doneMs);
                }
                if (line.length() > 0) {
                    lastLine = line.toString();
                }
                line.setLength(0);
            }
            int code = process.waitFor();
            synchronized (FFmpegCommand.class) {
                running = null;
                if (cancelled) {
                    callBack.onCancel();
                } else if (code == 0) {
                    callBack.onComplete();
                } else {
                    callBack.onError(code, lastLine);
                }
            }
        } catch (IOException | InterruptedException e) {
            process.destroy();
            synchronized (FFmpegCommand.class) {
                running = null;
                if (cancelled) {
                    callBack.onCancel();
                    return;
                }
            }
            callBack.onError(-1, e.getMessage());
        }
    }

    /**
     * Stops the run in progress, which then reports onCancel.
     */
    public static synchronized void cancel() {
        if (running != null) {
            cancelled = true;
            running.destroy();
        }
    }

    private static long millis(Matcher m) {
        return (long) ((Long.parseLong(m.group(1)) * 3600 + Long.parseLong(m.group(2)) * 60
                + Double.parseDouble(m.group(3))) * 1000);
    }
}
