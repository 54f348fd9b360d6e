package com.talrolia.appguard.monitor.policy.impl.hardware;

import com.talrolia.appguard.monitor.exception.MonitorException;
import com.talrolia.appguard.monitor.log.Logger;
import com.talrolia.appguard.monitor.policy.Policy;
import com.talrolia.appguard.monitor.policy.annotation.MapSignatures;

/**
 * This policy protects the Android audio recording APIs.
 * */

public class RecordAudioPolicy extends Policy {
    public static final String TAG = Logger.getTag(RecordAudioPolicy.class);
    public static final RecordAudioPolicy instance = new RecordAudioPolicy();

    /**
     * This method is a policy enforcement check point for the calls that start taking audio from
     * the microphone.
     */
    @MapSignatures({
        "Landroid/media/MediaRecorder;->setAudioSource(I)",
        "Landroid/media/AudioRecord;->startRecording()"
    })
    public void recordAudio_$catchAll_V() throws Exception {
        if (enabled) {
            Logger.deny(TAG);
            throw new MonitorException();
        } else {
            Logger.allow(TAG);
        }
    }
}
