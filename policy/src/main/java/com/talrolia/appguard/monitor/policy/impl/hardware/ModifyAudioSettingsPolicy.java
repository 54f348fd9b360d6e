/*
 * Guards a fixed list of audio calls through two check points, one for void calls and one for
 * boolean-returning ones. Each reads the inherited enabled flag: when set it logs a denial and
 * throws MonitorException, otherwise it logs an allowance and returns. They differ only in the
 * exception's constructor argument.
 */
package com.talrolia.appguard.monitor.policy.impl.hardware;

import com.talrolia.appguard.monitor.exception.MonitorException;
import com.talrolia.appguard.monitor.log.Logger;
import com.talrolia.appguard.monitor.policy.Policy;
import com.talrolia.appguard.monitor.policy.annotation.MapSignatures;

/**
 * This policy prevents apps from modifying audio parameters and settings.
 * */

public class ModifyAudioSettingsPolicy extends Policy {
    /**
     * Log tag passed to every allow and deny entry from both check points.
     */
    public static final String TAG = Logger.getTag(ModifyAudioSettingsPolicy.class);
    public static final ModifyAudioSettingsPolicy instance = new ModifyAudioSettingsPolicy();

    /**
     * This method is a policy enforcement check point for void audio actions.
     */
    @MapSignatures({
        "Landroid/media/AudioManager;->setBluetoothScoOn(Z)",
        "Landroid/media/AudioManager;->setMicrophoneMute(Z)",
        "Landroid/media/AudioManager;->setMode(I)",
        "Landroid/media/AudioManager;->setParameter(Ljava/lang/String;Ljava/lang/String;)",
        "Landroid/media/AudioManager;->setParameters(Ljava/lang/String;)",
        "Landroid/media/AudioManager;->setSpeakerphoneOn(Z)",
        "Landroid/media/AudioManager;->startBluetoothSco()",
        "Landroid/media/AudioManager;->stopBluetoothSco()",
        "Landroid/media/AudioService;->setBluetoothScoOn(Z)",
        "Landroid/media/AudioService;->setMode(ILandroid/os/IBinder;)",
        "Landroid/media/AudioService;->setSpeakerphoneOn(Z)",
        "Landroid/media/AudioService;->startBluetoothSco(Landroid/os/IBinder;)",
        "Landroid/media/AudioService;->stopBluetoothSco(Landroid/os/IBinder;)",
        "Landroid/media/IAudioService$Stub$Proxy;->setBluetoothScoOn(Z)",
        "Landroid/media/IAudioService$Stub$Proxy;->setMode(ILandroid/os/IBinder;)",
        "Landroid/media/IAudioService$Stub$Proxy;->setSpeakerphoneOn(Z)",
        "Landroid/media/IAudioService$Stub$Proxy;->startBluetoothSco(Landroid/os/IBinder;)",
        "Landroid/media/IAudioService$Stub$Proxy;->stopBluetoothSco(Landroid/os/IBinder;)"
    })
    public void modifyAudioSettings_$catchAll_V() throws Exception {
        // The check takes no arguments, so the decision never depends on which listed signature or
        // which argument values triggered it.
        if (enabled) {
            // The deny entry is written before the throw, so a denial is recorded even though the
            // method then exits abruptly.
            Logger.deny(TAG);
            throw new MonitorException();
        } else {
            Logger.allow(TAG);
        }
    }

    /**
     * This method is a policy enforcement check point that is associated with boolean return for
     * audio functions.
     */
    @MapSignatures({
        "Landroid/media/AudioManager;->isBluetoothA2dpOn()",
        "Landroid/media/AudioManager;->isWiredHeadsetOn()",
        "Landroid/server/BluetoothA2dpService;->resumeSink(Landroid/bluetooth/BluetoothDevice;)",
        "Landroid/bluetooth/IBluetoothA2dp$Stub$Proxy;->resumeSink(Landroid/bluetooth/BluetoothDevice;)"
    })
    public void modifyAudioSettings_$catchAll_Z() throws Exception {
        // Same flag test as the void check point; the signatures here include boolean queries such
        // as isWiredHeadsetOn.
        if (enabled) {
            Logger.deny(TAG);
            // Unlike the void check point, the exception is built with false; what that argument
            // controls is decided inside MonitorException.
            throw new MonitorException(false);
        } else {
            Logger.allow(TAG);
        }
    }
}
