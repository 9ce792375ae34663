/*
 * Obtains the advertising identifier by binding to the Google Play services identifier service and
 * sending raw binder transactions, without the Play services client library. fetchAdInfo does the
 * blocking work: it binds, waits on AdvertisingConnection for the binder, wraps the binder in
 * AdvertisingInterface for two transactions, and unbinds in finally. getAdvertisingId does not
 * block: it runs fetchAdInfo on a new thread and keeps the id in a static cache, which later calls
 * return.
 */
package com.camera.function.main.sendmsg;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;
import android.text.TextUtils;

import java.io.IOException;
import java.util.concurrent.LinkedBlockingQueue;

public class AdvertisingIdUtil {

    /**
     * Empty means the id has not been fetched yet. The worker thread in getAdvertisingId writes
     * it, and callers on any thread read it.
     */
    private static String cachedAdId = "";

    /**
     * There are three possible results: an empty string when com.android.vending is not installed,
     * the literal four-letter string "null" while the cache is still empty, and the cached id
     * afterwards. Each call that passes the package check while the cache is empty starts another
     * fetch thread.
     */
    public static String getAdvertisingId(final Context context) {
        if (TextUtils.isEmpty(cachedAdId)) {
            try {
                context.getPackageManager().getPackageInfo("com.android.vending", 0);
            } catch (Exception e) {
                return "";
            }
            new Thread(new Runnable() {
                @Override
                public void run() {
                    AdInfo adInfo;
                    try {
                        adInfo = AdvertisingIdUtil.fetchAdInfo(context);
                        String advertisingId = adInfo.advertisingId;
                        // A null or empty id leaves the cache empty according to
                        // TextUtils.isEmpty, so a later call fetches again.
                        cachedAdId = advertisingId;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();
            return "null";
        } else {
            return cachedAdId;
        }
    }

    public static AdInfo fetchAdInfo(Context context) throws Exception {

        // Binding to the service blocks, so this must run off the main thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException("Cannot be called from the main thread");
        }

        try {
            PackageManager pm = context.getPackageManager();
            pm.getPackageInfo("com.android.vending", 0);
        } catch (Exception e) {
            throw e;
        }

        AdvertisingConnection connection = new AdvertisingConnection();
        // Setting the package makes this an explicit service intent, which bindService requires on
        // Android 5.0 and later.
        Intent intent = new Intent("com.google.android.gms.ads.identifier.service.START");
        intent.setPackage("com.google.android.gms");

        // False means the service could not be found or bound, and this is reported as an
        // IOException.
        boolean connected = context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
        if (!connected) {
            throw new IOException("Google Play connection failed");
        }
        try {
            // awaitBinder waits until onServiceConnected delivers the binder on the main thread,
            // so a caller blocking the main thread would never be released.
            AdvertisingInterface adInterface = new AdvertisingInterface(connection.awaitBinder());
            return new AdInfo(adInterface.getId(), adInterface.queryLimitAdTracking(true));
        } catch (Exception e) {
            throw e;
        } finally {
            // This runs even when a transaction throws, so a successful bind is always undone.
            context.unbindService(connection);
        }
    }

    /**
     * One-shot bridge from the asynchronous bind callback to the blocked caller. A single-slot
     * queue hands over the binder, and the bound flag makes a second awaitBinder call throw.
     */
    private static final class AdvertisingConnection implements ServiceConnection {
        boolean bound = false;
        private final LinkedBlockingQueue<IBinder> binderQueue = new LinkedBlockingQueue<IBinder>(
                1);

        public void onServiceConnected(ComponentName name, IBinder service) {
            try {
                binderQueue.put(service);
            } catch (InterruptedException localInterruptedException) {
            }
        }

        public void onServiceDisconnected(ComponentName name) {
        }

        public IBinder awaitBinder() throws InterruptedException {
            if (bound) {
                throw new IllegalStateException();
            }
            bound = true;
            return binderQueue.take();
        }
    }

    public static final class AdInfo {
        private final String advertisingId;
        private final boolean limitAdTracking;

        AdInfo(String advertisingId, boolean isLimitAdTrackingEnabled) {
            this.advertisingId = advertisingId;
            this.limitAdTracking = isLimitAdTrackingEnabled;
        }

    }

    private static final class AdvertisingInterface implements IInterface {
        private IBinder binder;

        public AdvertisingInterface(IBinder pBinder) {
            binder = pBinder;
        }

        public IBinder asBinder() {
            return binder;
        }

        /**
         * Writes the interface token and sends transaction code 1. readException rethrows any
         * error the service reported, then the id string is read; both parcels are recycled in
         * finally.
         */
        public String getId() throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            String id;
            try {
                data.writeInterfaceToken("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
                binder.transact(1, data, reply, 0);
                reply.readException();
                id = reply.readString();
            } finally {
                reply.recycle();
                data.recycle();
            }
            return id;
        }

        public boolean queryLimitAdTracking(boolean paramBoolean) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            boolean limitAdTracking;
            try {
                data.writeInterfaceToken("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
                // The argument is sent as an int (1 or 0), and the reply int is read back as a
                // boolean, where any nonzero value means true.
                data.writeInt(paramBoolean ? 1 : 0);
                binder.transact(2, data, reply, 0);
                reply.readException();
                limitAdTracking = 0 != reply.readInt();
            } finally {
                reply.recycle();
                data.recycle();
            }
            return limitAdTracking;
        }
    }
}
