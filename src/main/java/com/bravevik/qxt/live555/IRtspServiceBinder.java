/*
 * Written by hand in the form the aidl tool gives for:
 * package com.bravevik.qxt.live555;
 * interface IRtspServiceBinder {
 *     void createPlayer(String url, int previewWidth, int previewHeight, IRtpFrameListener listener);
 *     void releasePlayer();
 *     int getAudioSampleRate();
 *     int getAudioChannelsCount();
 *     void setIpcListener(IRemoteIpcListener listener);
 *     boolean startScan();
 *     boolean isScanning();
 *     List<String> getIpCameraList();
 * }
 */
package com.bravevik.qxt.live555;

public interface IRtspServiceBinder extends android.os.IInterface {
    /** Local-side implementation class. */
    public static abstract class Stub extends android.os.Binder implements com.bravevik.qxt.live555.IRtspServiceBinder {
        private static final java.lang.String DESCRIPTOR = "com.bravevik.qxt.live555.IRtspServiceBinder";

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static com.bravevik.qxt.live555.IRtspServiceBinder asInterface(android.os.IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof com.bravevik.qxt.live555.IRtspServiceBinder))) {
                return ((com.bravevik.qxt.live555.IRtspServiceBinder) iin);
            }
            return new com.bravevik.qxt.live555.IRtspServiceBinder.Stub.Proxy(obj);
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            if (code < TRANSACTION_createPlayer || code > TRANSACTION_getIpCameraList) return super.onTransact(code, data, reply, flags);
            data.enforceInterface(DESCRIPTOR);
            switch (code) {
                case TRANSACTION_createPlayer: {
                    java.lang.String _arg0 = data.readString();
                    int _arg1 = data.readInt();
                    int _arg2 = data.readInt();
                    com.bravevik.qxt.live555.IRtpFrameListener _arg3 = com.bravevik.qxt.live555.IRtpFrameListener.Stub.asInterface(data.readStrongBinder());
                    this.createPlayer(_arg0, _arg1, _arg2, _arg3);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_releasePlayer: {
                    this.releasePlayer();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getAudioSampleRate: {
                    int _result = this.getAudioSampleRate();
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_getAudioChannelsCount: {
                    int _result = this.getAudioChannelsCount();
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_setIpcListener: {
                    this.setIpcListener(com.bravevik.qxt.live555.IRemoteIpcListener.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_startScan: {
                    boolean _result = this.startScan();
                    reply.writeNoException();
                    reply.writeInt(((_result) ? (1) : (0)));
                    return true;
                }
                case TRANSACTION_isScanning: {
                    boolean _result = this.isScanning();
                    reply.writeNoException();
                    reply.writeInt(((_result) ? (1) : (0)));
                    return true;
                }
                default: {
                    java.util.List<java.lang.String> _result = this.getIpCameraList();
                    reply.writeNoException();
                    reply.writeStringList(_result);
                    return true;
                }
            }
        }

        private static class Proxy implements com.bravevik.qxt.live555.IRtspServiceBinder {
            private android.os.IBinder mRemote;

            Proxy(android.os.IBinder remote) {
                mRemote = remote;
            }

            @Override
            public android.os.IBinder asBinder() {
                return mRemote;
            }

            /** Sends one call; the written arguments come from `args`, the reply is left in `reply`. */
            private void call(int code, android.os.Parcel reply, java.util.function.Consumer<android.os.Parcel> args) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (args != null) args.accept(_data);
                    mRemote.transact(code, _data, reply, 0);
                    reply.readException();
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void createPlayer(java.lang.String url, int previewWidth, int previewHeight, com.bravevik.qxt.live555.IRtpFrameListener listener) throws android.os.RemoteException {
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    call(Stub.TRANSACTION_createPlayer, _reply, d -> {
                        d.writeString(url);
                        d.writeInt(previewWidth);
                        d.writeInt(previewHeight);
                        d.writeStrongBinder((((listener != null)) ? (listener.asBinder()) : (null)));
                    });
                } finally {
                    _reply.recycle();
                }
            }

            @Override
            public void releasePlayer() throws android.os.RemoteException {
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    call(Stub.TRANSACTION_releasePlayer, _reply, null);
                } finally {
                    _reply.recycle();
                }
            }

            private int intCall(int code) throws android.os.RemoteException {
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    call(code, _reply, null);
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                }
            }

            @Override
            public int getAudioSampleRate() throws android.os.RemoteException {
                return intCall(Stub.TRANSACTION_getAudioSampleRate);
            }

            @Override
            public int getAudioChannelsCount() throws android.os.RemoteException {
                return intCall(Stub.TRANSACTION_getAudioChannelsCount);
            }

            @Override
            public void setIpcListener(com.bravevik.qxt.live555.IRemoteIpcListener listener) throws android.os.RemoteException {
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    call(Stub.TRANSACTION_setIpcListener, _reply, d -> d.writeStrongBinder((((listener != null)) ? (listener.asBinder()) : (null))));
                } finally {
                    _reply.recycle();
                }
            }

            @Override
            public boolean startScan() throws android.os.RemoteException {
                return intCall(Stub.TRANSACTION_startScan) != 0;
            }

            @Override
            public boolean isScanning() throws android.os.RemoteException {
                return intCall(Stub.TRANSACTION_isScanning) != 0;
            }

            @Override
            public java.util.List<java.lang.String> getIpCameraList() throws android.os.RemoteException {
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    call(Stub.TRANSACTION_getIpCameraList, _reply, null);
                    return _reply.createStringArrayList();
                } finally {
                    _reply.recycle();
                }
            }
        }

        static final int TRANSACTION_createPlayer = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_releasePlayer = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_getAudioSampleRate = (android.os.IBinder.FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_getAudioChannelsCount = (android.os.IBinder.FIRST_CALL_TRANSACTION + 3);
        static final int TRANSACTION_setIpcListener = (android.os.IBinder.FIRST_CALL_TRANSACTION + 4);
        static final int TRANSACTION_startScan = (android.os.IBinder.FIRST_CALL_TRANSACTION + 5);
        static final int TRANSACTION_isScanning = (android.os.IBinder.FIRST_CALL_TRANSACTION + 6);
        static final int TRANSACTION_getIpCameraList = (android.os.IBinder.FIRST_CALL_TRANSACTION + 7);
    }

    public void createPlayer(java.lang.String url, int previewWidth, int previewHeight, com.bravevik.qxt.live555.IRtpFrameListener listener) throws android.os.RemoteException;

    public void releasePlayer() throws android.os.RemoteException;

    public int getAudioSampleRate() throws android.os.RemoteException;

    public int getAudioChannelsCount() throws android.os.RemoteException;

    public void setIpcListener(com.bravevik.qxt.live555.IRemoteIpcListener listener) throws android.os.RemoteException;

    public boolean startScan() throws android.os.RemoteException;

    public boolean isScanning() throws android.os.RemoteException;

    public java.util.List<java.lang.String> getIpCameraList() throws android.os.RemoteException;
}
