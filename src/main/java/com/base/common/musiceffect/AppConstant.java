/*
 * Global switches for the visualizer: FFT versus raw waveform bytes, mirror mode, line colour, and
 * a scale fixed once from useFft.
 */
package com.base.common.musiceffect;

import android.graphics.Color;

public class AppConstant {
    public static boolean useFft = true; //true:使用傅里叶变换  false:不是使用,使用原始的音频数据显示
    public static boolean mirrorMode = true;//镜像模式
    //波形颜色
    public static final int waveColor = Color.argb(0xFF, 200, 200, 200);
    //波形放大倍数
    public static final int waveScale = useFft ? 0x03 : 0x00;
}
