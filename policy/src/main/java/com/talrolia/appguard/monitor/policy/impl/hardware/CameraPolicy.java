package com.talrolia.appguard.monitor.policy.impl.hardware;

import android.media.MediaRecorder;

import com.talrolia.appguard.monitor.exception.MonitorException;
import com.talrolia.appguard.monitor.log.Logger;
import com.talrolia.appguard.monitor.policy.Policy;
import com.talrolia.appguard.monitor.policy.annotation.MapSignatures;

/**
 * This policy protects the Android Camera APIs
 * */

public class CameraPolicy extends Policy {
    public static final String TAG = Logger.getTag(CameraPolicy.class);
    public static final CameraPolicy instance = new CameraPolicy();

    /**
     * This method is a policy enforcement check point that is associated with the android.hardware.Camera
     * API Camera.open() and Camera.open(int cameraId).
     */
    @MapSignatures({
        "Landroid/hardware/Camera;->open()",
        "Landroid/hardware/Camera;->open(I)"
    })
    public void android_hardware_Camera__open() throws Exception {
        // When enabled, both open() variants are denied by throwing MonitorException; otherwise
        // the call is only logged as allowed.
        if (enabled) {
            Logger.deny(TAG);
            throw new MonitorException();
        } else {
            Logger.allow(TAG);
        }
    }

    /**
     * This method is a policy enforcement check point that is associated with the android.media.MediaRecorder
     * API setVideoSource(int video_source) which records video from the specified source.
     */
    @MapSignatures({"Landroid/media/MediaRecorder;->setVideoSource(I)"})
    public void android_media_MediaRecorder__setVideoSource(MediaRecorder recorder) throws Exception {
        // The recorder is received but unused, so the decision rests only on enabled, whatever the
        // video source.
        if (enabled) {
            Logger.deny(TAG);
            throw new MonitorException();
        } else {
            Logger.allow(TAG);
        }
    }
}
