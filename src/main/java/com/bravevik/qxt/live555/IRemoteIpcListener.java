/*
 * Written by hand in the form the aidl tool gives for:
 * package com.bravevik.qxt.live555; interface IRemoteIpcListener { void onIpcStateChanged(); }
 */
package com.bravevik.qxt.live555;

public interface IRemoteIpcListener extends android.os.IInterface {
    /** Local-side implementation class. */
    public static abstract class Stub extends android.os.Binder implements com.bravevik.qxt.live555.IRemoteIpcListener {
        private static final java.lang.String DESCRIPTOR = "com.bravevik.qxt.live555.IRemoteIpcListener";

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static com.bravevik.qxt.live555.IRemoteIpcListener asInterface(android.os.IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof com.bravevik.qxt.live555.IRemoteIpcListener))) {
                return ((com.bravevik.qxt.live555.IRemoteIpcListener) iin);
            }
            return new com.bravevik.qxt.live555.IRemoteIpcListener.Stub.Proxy(obj);
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_onIpcStateChanged: {
                    data.enforceInterface(DESCRIPTOR);
                    this.onIpcStateChanged();
                    reply.writeNoException();
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements com.bravevik.qxt.live555.IRemoteIpcListener {
            private android.os.IBinder mRemote;

            Proxy(android.os.IBinder remote) {
                mRemote = remote;
            }

            @Override
            public android.os.IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void onIpcStateChanged() throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_onIpcStateChanged, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

        static final int TRANSACTION_onIpcStateChanged = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
    }

    public void onIpcStateChanged() throws android.os.RemoteException;
}
