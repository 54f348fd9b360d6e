/*
 * Binder base class for the monitor service interface, with logMessage left to a subclass. The
 * constructor registers the object under the interface descriptor. asInterface returns that same
 * object when the binder lives in this process, and a MonitorServiceProxy otherwise. onTransact
 * answers descriptor queries and unpacks logMessage calls from the parcel before dispatching them.
 */
package com.talrolia.appguard.mobile.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.talrolia.appguard.monitor.log.Message;

public abstract class MonitorServiceStub extends Binder implements IMonitorService {

    // from Binder

    /** Construct the stub at attach it to the interface. */
    public MonitorServiceStub() {
        // Registering under this descriptor lets queryLocalInterface return this object, which
        // asInterface relies on.
        this.attachInterface(this, "com.talrolia.appguard.mobile.service.IMonitorService");
    }

    /**
     * Cast an IBinder object into an IMonitorService interface, generating
     * a proxy if needed.
     */
    public static IMonitorService asInterface(IBinder obj) {
        if (obj == null) {
            return null;
        }
        // Within one process the call goes straight to the object without any parcelling.
        IInterface iin = obj.queryLocalInterface("com.talrolia.appguard.mobile.service.IMonitorService");
        if (iin != null && iin instanceof IMonitorService) {
            return (IMonitorService) iin;
        }
        return new MonitorServiceProxy(obj);
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
            throws RemoteException {
        switch (code) {
            // Answers the binder's query for the interface name.
            case INTERFACE_TRANSACTION: {
                reply.writeString("com.talrolia.appguard.mobile.service.IMonitorService");
                return true;
            }

            case TRANSACTION_logMessage: {
                // Throws SecurityException if the caller wrote a different interface token.
                data.enforceInterface("com.talrolia.appguard.mobile.service.IMonitorService");
                Message _arg0;
                // The caller writes an int flag before the message; 0 means a null message was
                // sent.
                if ((0 != data.readInt())) {
                    _arg0 = Message.CREATOR.createFromParcel(data);
                } else {
                    _arg0 = null;
                }
                this.logMessage(_arg0);
                // Marks the reply as successful so the caller reads no exception.
                reply.writeNoException();
                return true;
            }
        }
        // Unknown codes fall back to Binder's default handling.
        return super.onTransact(code, data, reply, flags);
    }

    /**
     * The proxy must send this same code for logMessage to be dispatched here.
     */
    static final int TRANSACTION_logMessage = (IBinder.FIRST_CALL_TRANSACTION + 0);
}
