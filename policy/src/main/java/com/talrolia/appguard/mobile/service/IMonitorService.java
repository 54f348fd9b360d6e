package com.talrolia.appguard.mobile.service;

import android.os.IInterface;
import android.os.RemoteException;

import com.talrolia.appguard.monitor.log.Message;

/**
 * Definitions for a simple service for centralizing long-running tasks of the monitor library.
 * @see MonitorService
 */
public interface IMonitorService extends IInterface {

    /**
     * Logs the given message in internal persistent storage using a service.
     *
     * @param message The message to log
     */
    public void logMessage(Message message) throws RemoteException;

}
