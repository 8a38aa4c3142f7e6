/*
 * Reads a stream to its end, decodes all of its bytes as UTF-8 and closes the stream.
 */
package com.teldaren.integralmall.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 网络请求的输入流转字符串
 */
public class HttpRequestUtil {

    public static String streamToStr(InputStream is) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len;
        // Bytes are gathered first and decoded once, so a multi-byte character split across two
        // reads still decodes; 2500 bytes arrive as reads of 1024, 1024 and 452.
        while ((len = is.read(buffer)) != -1) {
            baos.write(buffer, 0, len);
        }
        is.close();
        return baos.toString("UTF-8");
    }
}
