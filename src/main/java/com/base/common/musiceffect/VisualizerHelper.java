/*
 * Turns Visualizer captures into a fixed 256-value magnitude frame and passes it to registered
 * callbacks. A single shared instance owns the capture listener. The caller hands that listener to
 * a Visualizer and adds callbacks. Each capture of the kind chosen by AppConstant.useFft then goes
 * through dispatchEnergy to every callback in the order they were added. The frame array is newly
 * allocated on each capture.
 */
package com.base.common.musiceffect;

import android.media.audiofx.Visualizer;

import java.util.ArrayList;
import java.util.List;

public class VisualizerHelper {
    private static VisualizerHelper instance;
    //回调
    private List<OnVisualizerEnergyCallBack> energyCallBacks = new ArrayList<>();
    //采集listener
    private final Visualizer.OnDataCaptureListener captureListener = new Visualizer.OnDataCaptureListener() {
        @Override
        public void onWaveFormDataCapture(Visualizer visualizer, byte[] bytes, int samplingRate) {
            //如果不是使用傅里叶的话，使用原始采集的音频数据
            if (!AppConstant.useFft) {
                dispatchEnergy(bytes);
            }
        }

        @Override
        public void onFftDataCapture(Visualizer visualizer, byte[] bytes, int samplingRate) {
            //如果是使用傅里叶变换的话，使用傅里叶变换的音频数据
            if (AppConstant.useFft) {
                dispatchEnergy(bytes);
            }
        }
    };

    /**
     * Creates the shared instance on first use; synchronized so two concurrent first calls cannot
     * create two instances.
     */
    public static synchronized VisualizerHelper getInstance() {
        if (instance == null) {
            instance = new VisualizerHelper();
        }
        return instance;
    }

    public Visualizer.OnDataCaptureListener getCaptureListener() {
        return captureListener;
    }

    /**
     * Needs at least 256 input bytes, or 129 in mirror mode, or indexing throws. In mirror mode
     * input indexes 128 down to 1 fill slots 0 to 127, and slots 128 to 255 repeat them in
     * reverse, so slot 0 and slot 255 both hold |bytes[128]|.
     */
    private void dispatchEnergy(byte[] bytes) {
        //取256位能量值，镜像模式下取前128位再镜像拼接
        int length = 256;
        byte[] freqBytes = new byte[length];
        float count = 0;
        if (AppConstant.mirrorMode) {  //镜像
            byte[] tempBytes = new byte[length / 2];
            for (int i = 0; i < length / 2; i++) {
                byte abs = (byte) Math.abs(bytes[length / 2 - i]);
                // Math.abs(-128) is 128, which wraps back to -128 in the byte cast, so that one
                // value is clamped to 0.
                if (abs < 0) abs = 0;
                tempBytes[i] = freqBytes[i] = abs;
                count += freqBytes[i];
            }
            for (int i = 0; i < length / 2; i++) {
                freqBytes[i + length / 2] = tempBytes[length / 2 - 1 - i];
                count += freqBytes[i];
            }
        } else {
            for (int i = 0; i < length; i++) {
                byte abs = (byte) Math.abs(bytes[i]);
                if (abs < 0) abs = 0;
                freqBytes[i] = abs;
                count += freqBytes[i];
            }
        }

        for (int i = 0; i < energyCallBacks.size(); i++) {
            energyCallBacks.get(i).onEnergyUpdate(freqBytes, count);
        }
    }

    public void addEnergyCallBack(OnVisualizerEnergyCallBack onEnergyCallBack) {
        energyCallBacks.add(onEnergyCallBack);
    }

    public void removeEnergyCallBack(OnVisualizerEnergyCallBack onEnergyCallBack) {
        energyCallBacks.remove(onEnergyCallBack);
    }

    public interface OnVisualizerEnergyCallBack {
        void onEnergyUpdate(byte[] bytes, float energyCount);
    }
}
