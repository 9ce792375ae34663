/*
 * Unpacks a resource package file into the online effect directory in two passes over the same
 * file. The first pass reads the package index into a map, and the second reopens the file and
 * extracts the listed entries into DemoConstants.getOnlineEffectDir(). Any failure to open or read
 * returns silently. The directory helpers create paths and delete directory trees, printing and
 * swallowing any exception during deletion.
 */
package com.camera.function.main.flyu.hardcode;

import android.content.Context;

import com.camera.function.main.flyu.fake.Logger;
import com.camera.function.main.flyu.fake.LoggerFactory;
import com.camera.function.main.flyu.openglfilter.gpuimage.base.MResFileReaderBase;
import com.camera.function.main.flyu.sdk.utils.MiscUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;

public class HardCodeHelper {
    private static final Logger logger = LoggerFactory.create();

    /**
     * 将资源包解开到在线视频效果目录
     */
    public static void extractResources(Context context, String assetPath, String extractedDir) {
        // assetPath is opened as a plain filesystem path.
        FileInputStream in;
        try {
            in = new FileInputStream(assetPath);
        } catch (IOException e) {
            return;
        }

        Map<String, ArrayList<MResFileReaderBase.FileItem>> dirMap = null;
        // 确保目标目录存在
        ensureDirectory(DemoConstants.getOnlineEffectDir());
        try {
            dirMap = MResFileReaderBase.readFileItems(in);
        } catch (IOException e) {
            return;
        } finally {
            MiscUtils.closeQuietly(in);
        }

        // A null map ends the work before the second open. The second stream is needed because
        // readFileItems read the first one and the finally block closed it.
        if (dirMap == null) {
            return;
        }

        //正式解压资源文件到指定的目录
        try {
            in = new FileInputStream(assetPath);
        } catch (IOException e) {
            return;
        }

        try {
            MResFileReaderBase.extractFiles(in, new File(DemoConstants.getOnlineEffectDir()), dirMap);
        } catch (IOException e) {
            return;
        } finally {
            MiscUtils.closeQuietly(in);
        }
    }


    /**
     * 确保目录存在
     *
     * @param rootDir
     * @return <code>true</code> 如果目录已经存在或者创建成功
     * <p/>
     * <code>false</code> 如果传入一个空路径或者无法写入
     */
    public static boolean ensureDirectory(String rootDir) {
        // A path that exists as a regular file returns false and is left untouched. A missing path
        // returns whatever mkdirs reports.
        File file = new File(rootDir);
        if (!file.exists()) {
            return file.mkdirs();
        }

        return file.isDirectory();
    }

    // 删除某目录及该目录下所有文件和子目录
    public static void deleteRecursively(String mDestination) {
        // Files are deleted first and subdirectories handled recursively, so each directory is
        // empty before its own delete. A missing path or a plain file is left alone.
        try {
            File path = new File(mDestination);
            if (path.exists() && path.isDirectory()) {
                File[] files = path.listFiles();
                if (files.length > 0) {
                    for (File file : files) {
                        if (file != null && file.exists() && file.isFile()) {
                            file.delete();
                        } else if (file != null && file.exists() && file.isDirectory()) {
                            deleteRecursively(file.getAbsolutePath());
                        }
                    }
                }
                path.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
