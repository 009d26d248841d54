/*
 * Writes a string to a file, reads a whole file back as a string, and builds a File under the
 * external storage root when that storage is mounted. writeToFile and readFromFile each open and
 * close their own stream. I/O failures only print a stack trace, so the read path returns null,
 * not an exception. main chains a write and a read on one file.
 */
package com.valvoro.android.utils;

import android.os.Environment;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

import org.apache.cordova.api.LOG;

public class ReadAndWriteFileUtils {

    private static String TAG = "ReadAndWriteFileUtils";

    /**
     * Opens with append set to false, so any existing content is replaced; text is encoded with
     * the platform default charset, and a missing parent directory only prints a trace.
     */
    public static void writeToFile(String write_str, File f) {
        BufferedWriter out = null;
        try {
            out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(f, false)));
            out.write(write_str);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Closing also flushes the BufferedWriter; without it, buffered text might never reach
            // the file.
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * An unsupported encoding name raises an IOException subclass, which is caught below, so null
     * is returned.
     */
    public static String readFromFile(File f, String encoding) {

        BufferedReader in = null;
        String str = null;
        try {
            in = new BufferedReader(new InputStreamReader(new FileInputStream(f), encoding));
            StringBuilder sb = new StringBuilder();
            int nn = -1;
            char[] b = new char[1024];
            // Each call fills up to 1024 chars, and only the first nn are appended, so a short
            // final chunk adds no stale chars; read returns -1 at end of stream.
            while ((nn = in.read(b)) > 0) {
                sb.append(b, 0, nn);
            }
            // Logs the entire file content.
            LOG.i(TAG, "read content from file:" + sb.toString());
            str = sb.toString();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Null when the file could not be opened or read; an empty file gives an empty string.
        return str;

    }

    private static boolean isExistSDCard() {
        // Only MEDIA_MOUNTED counts, so read-only or absent storage makes this false.
        boolean isExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        return isExist;
    }

    /**
     * The file is neither created nor checked for existence; null comes back when external storage
     * is not mounted.
     */
    public static File obtainFile(String fileName) {
        File dataFile = null;
        if (isExistSDCard()) {
            dataFile = new File(Environment.getExternalStorageDirectory() + "/" + fileName);
        } else {
            return null;
        }
        return dataFile;
    }

    /**
     * Round trip on the local disk: writes two JSON records joined by ';', reads the file back,
     * then prints each record it read. Prints none when the file cannot be read.
     */
    public static void main(String[] args) {
        File f = new File("E://test.txt");

        String write_str = "{\"callPara\":{\"gameRoleId\":\"63961\",\"transactionId\":\"4dc24dda-e94d-4aa2-a1db-62dc5d45aa09\",\"appId\":\"YOUR_APP_ID\",\"propId\":\"1001\","
                + "\"locale\":\"chs\",\"userName\":\"00:00:5e:00:53:01\",\"clientIp\":\"203.0.113.10\",\"udid\":\"00:00:5e:00:53:01\",\"gameName\":\"KNIGHT-ANDROID-KR\","
                + "\"key\":\"YOUR_PAY_KEY\",\"currency\":\"$10\",\"productId\":\"com.knight.kr.100\"},\"serviceName\":\"InKTPayService\"};"
                + "{\"callPara\":{\"gameRoleId\":\"63961\",\"transactionId\":\"4dc24dda-e94d-4aa2-a1db-62dc5d45aa09\",\"appId\":\"YOUR_APP_ID\",\"propId\":\"1001\","
                + "\"locale\":\"chs\",\"userName\":\"00:00:5e:00:53:01\",\"clientIp\":\"203.0.113.10\",\"udid\":\"00:00:5e:00:53:01\",\"gameName\":\"KNIGHT-ANDROID-KR\","
                + "\"key\":\"YOUR_PAY_KEY\",\"currency\":\"$10\",\"productId\":\"com.knight.kr.100\"},\"serviceName\":\"InKTPayService2\"}";
        writeToFile(write_str, f);
        System.out.println("写入文件执行完毕……");

        String readStr = readFromFile(f, "UTF-8");
        if (readStr != null && !"".equals(readStr)) {
            // Any ';' inside a record would also split there, and trailing empty pieces are
            // dropped by split.
            String[] strs = readStr.split(";");
            for (String s : strs) {
                System.out.println(s);
            }
        }
        System.out.println("读取文件执行完毕……");
    }

}
