/*
 * Static helpers for OpenGL ES 2.0 work: log a float array, decode an image from the app's assets,
 * upload such an image as a 2D texture, and read a whole stream into a string. loadTexture uses
 * loadAssetBitmap and must run on a thread with a current GL context. The other helpers do not
 * depend on each other.
 */
package com.util.library.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;

/**
 * OpenGL function utility class.
 */
public class GlUtil {
    /**
     * Logs a header line with the tag, then every value followed by a comma. For example, {1.0f,
     * 2.5f} prints " 1.0,2.5,". Both lines use the fixed log tag GlUtil.
     */
    public static void logFloats(String tag, float[] floats) {
        Log.d("GlUtil", "----------------" + tag + "-----------------");
        String str = "";
        for (int i = 0; i < floats.length; i++) {
            str += floats[i] + ",";
        }
        Log.d("GlUtil", " " + str);
    }


    /**
     * Returns null when the asset cannot be opened, since the IOException is only printed, or when
     * BitmapFactory cannot decode the data.
     */
    public static Bitmap loadAssetBitmap(Context context, String name) {
        AssetManager am = context.getResources().getAssets();
        Bitmap bitmap = null;
        try {
            final InputStream ins = am.open(name);

            bitmap = BitmapFactory.decodeStream(ins);

            ins.close();
        } catch (IOException exp) {
            exp.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Needs a current GL context on the calling thread. Returns 0 if no texture name was
     * generated or the bitmap could not be loaded; otherwise returns the new id, which is left
     * bound to GL_TEXTURE_2D.
     */
    public static int loadTexture(Context context, String name) {
        final int[] textures = new int[1];

        // 生成纹理
        GLES20.glGenTextures(1, textures, 0);

        // 判断纹理ID是否有效
        if (textures[0] == 0) {
            // 如果textures[0]的值为0，那么无法创建纹理对象
            return 0;
        }

        // Deleting the newly generated name here means no texture object is left behind when 0 is
        // returned.
        final Bitmap bitmap = loadAssetBitmap(context, name);
        if (bitmap == null) {
            GLES20.glDeleteTextures(1, textures, 0);
            return 0;
        }

        // 绑定纹理
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[0]);

        // 过滤
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D,
                GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        // Linear minification with no mipmap mode makes the texture complete with level 0 alone,
        // which is the only level uploaded below.
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D,
                GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);

        // 设置纹理的环绕方式
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S,
                GLES20.GL_CLAMP_TO_EDGE);
        // OpenGL ES 2.0 requires clamp-to-edge on both axes for non-power-of-two sizes, so asset
        // images of any size can be used.
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T,
                GLES20.GL_CLAMP_TO_EDGE);

        // 加载纹理
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);

        // 纹理加载后回收bitmap
        bitmap.recycle();

        return textures[0];
    }

    /**
     * 从输入流中获取text
     */
    public static String readStreamToString(final InputStream stream) {
        try {
            ByteArrayOutputStream source = new ByteArrayOutputStream();
            int ch = 0;
            // Reads one byte at a time until read returns -1, so an empty stream gives an empty
            // string.
            ch = stream.read();
            while (ch != -1) {
                source.write(ch);
                ch = stream.read();
            }
            byte[] targets = source.toByteArray();

            String result = new String(targets, Charset.defaultCharset());
            // This matches the literal text backslash-r-backslash-n, not a carriage-return and
            // line-feed pair, so real CRLF line endings pass through unchanged.
            result = result.replace("\\r\\n", "\n");
            source.close();
            stream.close();
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure while reading or decoding gives an empty string instead of an exception.
            return "";
        }
    }
}
