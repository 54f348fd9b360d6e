/*
 * Sends logMessage across a binder to another process. The request carries the interface token, a
 * 1 or 0 flag for whether a message follows, then the message's parcel form. After the
 * transaction, readException rethrows any error the other side wrote, and the finally block
 * recycles both parcels.
 */
package com.talrolia.appguard.mobile.service;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.talrolia.appguard.monitor.log.Message;

/**
 * Client side of IMonitorService for a binder in another process; mirrors
 * MonitorServiceStub.onTransact.
 */
class MonitorServiceProxy implements IMonitorService {
	private final IBinder remote;

	MonitorServiceProxy(IBinder remote) {
		this.remote = remote;
	}

	@Override
	public IBinder asBinder() {
		return remote;
	}

	@Override
	public void logMessage(Message message) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("com.talrolia.appguard.mobile.service.IMonitorService");
			if (message != null) {
				data.writeInt(1);
				message.writeToParcel(data, 0);
			} else {
				data.writeInt(0);
			}
			remote.transact(MonitorServiceStub.TRANSACTION_logMessage, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}
}
