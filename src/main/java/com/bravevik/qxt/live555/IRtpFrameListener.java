/*
 * Written by hand in the form the aidl tool gives for:
 * package com.bravevik.qxt.live555;
 * interface IRtpFrameListener { void onVideoFrameReceived(in byte[] frame, int len); void onAudioFrameReceived(in byte[] frame, int len); }
 */
package com.bravevik.qxt.live555;

public interface IRtpFrameListener extends android.os.IInterface {
    /** Local-side implementation class. */
    public static abstract class Stub extends android.os.Binder implements com.bravevik.qxt.live555.IRtpFrameListener {
        private static final java.lang.String DESCRIPTOR = "com.bravevik.qxt.live555.IRtpFrameListener";

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static com.bravevik.qxt.live555.IRtpFrameListener asInterface(android.os.IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof com.bravevik.qxt.live555.IRtpFrameListener))) {
                return ((com.bravevik.qxt.live555.IRtpFrameListener) iin);
            }
            return new com.bravevik.qxt.live555.IRtpFrameListener.Stub.Proxy(obj);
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
                case TRANSACTION_onVideoFrameReceived: {
                    data.enforceInterface(DESCRIPTOR);
                    byte[] _arg0 = data.createByteArray();
                    int _arg1 = data.readInt();
                    this.onVideoFrameReceived(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onAudioFrameReceived: {
                    data.enforceInterface(DESCRIPTOR);
                    byte[] _arg0 = data.createByteArray();
                    int _arg1 = data.readInt();
                    this.onAudioFrameReceived(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements com.bravevik.qxt.live555.IRtpFrameListener {
            private android.os.IBinder mRemote;

            Proxy(android.os.IBinder remote) {
                mRemote = remote;
            }

            @Override
            public android.os.IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void onVideoFrameReceived(byte[] frame, int len) throws android.os.RemoteException {
                transact(Stub.TRANSACTION_onVideoFrameReceived, frame, len);
            }

            @Override
            public void onAudioFrameReceived(byte[] frame, int len) throws android.os.RemoteException {
                transact(Stub.TRANSACTION_onAudioFrameReceived, frame, len);
            }

            private void transact(int code, byte[] frame, int len) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeByteArray(frame);
                    _data.writeInt(len);
                    mRemote.transact(code, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

        static final int TRANSACTION_onVideoFrameReceived = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_onAudioFrameReceived = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
    }

    public void onVideoFrameReceived(byte[] frame, int len) throws android.os.RemoteException;

    public void onAudioFrameReceived(byte[] frame, int len) throws android.os.RemoteException;
}
