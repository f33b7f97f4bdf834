/*
 * Creates a directory path when it does not exist yet.
 */
package tech.belrovik.tools;

import java.io.File;

/**
 * 文件工具
 */
public class FileUtil {

    /**
     * 创建目录，连同不存在的上级目录一起创建；目录已存在时什么也不做
     */
    public static void mkDir(String path) {
        if (path == null) {
            return;
        }
        File dir = new File(path);
        // A failure is only printed, and the caller gets no signal of it.
        if (!dir.exists() && !dir.mkdirs()) {
            System.out.println("mkDir failed:" + path);
        }
    }
}
