/*
 * Reports whether the device appears rooted by running seven checks in order and stopping at the
 * first that returns true: a build tag, file existence at fixed and composed paths, two command
 * runs whose output is inspected, a write followed by a read-back, and the exit code of a shell
 * process fed a command. runCommand serves both output-based checks, and writeFile and readFile
 * serve the read-back check. Every path, command and log text comes from StringDecoder. Checks
 * that touch files or processes catch their own failures, log them and count them as not rooted.
 */
package com.tornerel.ads.core.internal.utils.security;

import android.os.Build;

import com.tornerel.ads.StringDecoder;
import com.tornerel.ads.core.api.utils.LogUtil;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class RootDetector {
    private static String TAG = "";

    /**
     * The checks that start processes run only when all three property and file checks have
     * returned false.
     */
    public static boolean isRooted() {
        return hasTestKeys()
                || hasSuFile()
                || hasSuFileInPaths()
                || checkWhichSu()
                || checkSuCommand()
                || canWriteAndReadBack()
                || hasSuExitCode();
    }

    private static boolean hasTestKeys() {
        boolean result = false;
        String buildTags = Build.TAGS;
        // Build.TAGS may be null, hence the guard; the test is a substring match on the whole tag
        // string.
        if (buildTags != null && buildTags.contains(StringDecoder.decode(""))) {
            LogUtil.d(TAG, StringDecoder.decode("") + buildTags);
            result = true;
        }
        return result;
    }

    private static boolean hasSuFile() {
        boolean result = false;
        try {
            File file = new File(StringDecoder.decode(""));
            if (file.exists()) {
                LogUtil.d(TAG, StringDecoder.decode(""));
                result = true;
            }
        } catch (Exception e) {
            LogUtil.e(TAG, StringDecoder.decode(""));
        }
        return result;
    }

    private static boolean hasSuFileInPaths() {
        boolean result = false;
        String[] paths = { StringDecoder.decode(""), StringDecoder.decode(""),
                StringDecoder.decode(""), StringDecoder.decode(""),
                StringDecoder.decode(""), };
        try {
            for (String path : paths) {
                // Each base path gets the same decoded suffix; the loop stops at the first file
                // that exists and logs which base path matched.
                File file = new File(path + StringDecoder.decode(""));
                if (file.exists()) {
                    LogUtil.d(TAG, StringDecoder.decode("") + path);
                    result = true;
                    break;
                }
            }
        } catch (Exception e) {
            LogUtil.e(TAG, StringDecoder.decode(""));
        }
        return result;
    }

    /**
     * All process-running methods here are static synchronized, so they share the class lock and
     * at most one of them runs at a time across threads.
     */
    private static synchronized boolean checkWhichSu() {
        boolean result = false;
        ArrayList<String> executedResult = runCommand(new String[] {
                StringDecoder.decode(""), StringDecoder.decode("")
        });
        // null means the process could not be started; any output line counts as a positive,
        // whatever its content.
        if (executedResult != null && !executedResult.isEmpty()) {
            LogUtil.d(TAG, StringDecoder.decode("") + executedResult.toString());
            result = true;
        }
        return result;
    }

    /**
     * Returns null only when exec throws; otherwise it returns the standard-output lines read so
     * far, which may be empty or cut short by a read error.
     */
    private static synchronized ArrayList<String> runCommand(String[] command) {
        ArrayList<String> resultLines = new ArrayList<>();
        Process p = null;
        try {
            LogUtil.d(TAG, StringDecoder.decode(""));
            p = Runtime.getRuntime().exec(command);
        } catch (Exception e) {
            LogUtil.e(TAG, StringDecoder.decode(""));
            return null;
        }
        // Only standard output is read; the error stream is not consumed.
        BufferedReader in = new BufferedReader(new InputStreamReader(p.getInputStream()));

        try {
            String line;
            while ((line = in.readLine()) != null) {
                LogUtil.d(TAG, StringDecoder.decode("") + line);
                resultLines.add(line);
            }
        } catch (Exception e) {
            LogUtil.e(TAG, StringDecoder.decode(""));
        } finally {
            // The process is destroyed once reading ends, whether or not reading failed; its exit
            // status is never collected.
            p.destroy();
        }
        LogUtil.d(TAG, StringDecoder.decode("") + resultLines);
        return resultLines;
    }

    private static synchronized boolean hasSuExitCode() {
        DataOutputStream os = null;
        Process process = null;

        try {
            LogUtil.d(TAG, StringDecoder.decode(""));
            // Starts one process, writes a decoded command to its standard input and waits for it.
            // Exit status 0 counts as rooted; any other status or any exception counts as not
            // rooted.
            process = Runtime.getRuntime().exec(StringDecoder.decode(""));
            os = new DataOutputStream(process.getOutputStream());
            os.writeBytes(StringDecoder.decode(""));
            os.flush();
            // waitFor blocks the calling thread, still holding the class lock, until the process
            // ends, with no timeout.
            int exitValue = process.waitFor();
            LogUtil.d(TAG, StringDecoder.decode("") + exitValue);
            return exitValue == 0;
        } catch (Exception e) {
            LogUtil.e(TAG, StringDecoder.decode(""));
            return false;
        } finally {
            // This cleanup runs after the return value has been decided, and its own errors are
            // only logged, so they never change the result.
            try {
                if (os != null) {
                    os.close();
                }
                if (process != null) {
                    process.destroy();
                }
            } catch (Exception e) {
                LogUtil.e(TAG, StringDecoder.decode(""));
            }
        }
    }

    private static synchronized boolean checkSuCommand() {
        try {
            LogUtil.d(TAG, StringDecoder.decode(""));
            // Same shape as checkWhichSu with a different decoded command pair: any output at all
            // counts as a positive.
            ArrayList<String> executedResult = runCommand(new String[]{
                    StringDecoder.decode(""), StringDecoder.decode("")
            });
            if (executedResult != null && !executedResult.isEmpty()) {
                LogUtil.d(TAG, StringDecoder.decode("") + executedResult.toString());
                return true;
            }
        } catch (Exception e) {
            LogUtil.e(TAG, StringDecoder.decode(""));
            return false;
        }
        return false;
    }

    private static synchronized boolean canWriteAndReadBack() {
        try {
            LogUtil.d(TAG, StringDecoder.decode(""));
            String name = StringDecoder.decode("");
            // The write outcome is only logged; the read and comparison run either way, so a
            // failed write still yields true if the file already holds the same text.
            if (writeFile(StringDecoder.decode(""), name)) {
                LogUtil.d(TAG, StringDecoder.decode(""));
            } else {
                LogUtil.d(TAG, StringDecoder.decode(""));
            }

            LogUtil.d(TAG, StringDecoder.decode(""));
            String data = readFile(StringDecoder.decode(""));
            LogUtil.d(TAG, StringDecoder.decode("") + data);

            // readFile returns null on failure, and equals(null) is false, so an unreadable file
            // counts as not rooted.
            return name.equals(data);
        } catch (Exception e) {
            LogUtil.e(TAG, StringDecoder.decode(""));
            return false;
        }
    }

    /**
     * Returns a boxed Boolean that is always true or false, never null.
     */
    private static Boolean writeFile(String filename, String data) {
        try {
            FileOutputStream fos = new FileOutputStream(filename);
            // getBytes uses the platform default charset, as does new String in readFile, so the
            // round trip compares text encoded the same way.
            fos.write(data.getBytes());
            fos.close();
            return true;
        } catch (Exception e) {
            LogUtil.e(TAG, StringDecoder.decode(""));
            return false;
        }
    }

    private static String readFile(String filename) {
        File sdcard = new File(filename);
        try (FileInputStream fis = new FileInputStream(sdcard)) {
            byte[] by = new byte[1024];
            int numOfRead;
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            // Copies in chunks of up to 1024 bytes until read returns -1 at end of file; for
            // example, a 2500-byte file arrives as 1024, 1024 and 452 bytes.
            while ((numOfRead = fis.read(by)) > 0) {
                bos.write(by, 0, numOfRead);
            }

            return new String(bos.toByteArray());

        } catch (Exception e) {
            LogUtil.e(TAG, StringDecoder.decode(""));
        }
        // Reached only when opening or reading throws.
        return null;
    }
}
