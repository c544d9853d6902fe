package com.startapp.android.publish.adid;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;

import java.io.IOException;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Reads the advertising id from the system ad id service using raw Binder transactions on a bound
 * connection.
 */
public final class AdvertisingIdClient
{
  /**
   * Never throws: returns "1" when the service reports limited tracking, "0" on any failure
   * (including a main-thread call), otherwise the id.
   */
  public static String getAdvertisingId(Context paramContext)
  {
    String str;
    try
    {
      AdInfo localAdInfo = fetchAdInfo(paramContext);
      if (localAdInfo.getLimitAdTracking())
        str = "1";
      else
        str = localAdInfo.getAdvertisingId();
    }
    catch (Exception localException)
    {
      // Each stack frame is logged on its own line at level 3.
      StackTraceElement[] arrayOfStackTraceElement = localException.getStackTrace();
      LogUtil.log(3, "Error getting advertising id. stackTrace:");
      for (int i = 0; i < arrayOfStackTraceElement.length; i++)
        LogUtil.log(3, arrayOfStackTraceElement[i].toString());
      str = "0";
    }
    return str;
  }

  /**
   * Blocks until the service connects. onServiceConnected is delivered on the main thread, so
   * waiting there would never return; hence the guard.
   */
  private static AdInfo fetchAdInfo(Context paramContext)
  {
    try
    {
      if (Looper.myLooper() == Looper.getMainLooper())
        throw new IllegalStateException("Cannot be called from the main thread");
      // getPackageInfo throws when this package is not installed, so binding is never attempted in
      // that case.
      paramContext.getPackageManager().getPackageInfo("com.android.vending", 0);
      AdIdServiceBinderQueue localAdIdServiceBinderQueue = new AdIdServiceBinderQueue();
      Intent localIntent = new Intent("com.google.android.gmsx.ads.identifier.service.START");
      localIntent.setPackage("com.google.android.gms");
      // Flag 1 is BIND_AUTO_CREATE. The application context keeps the binding independent of any
      // calling activity.
      boolean bool = paramContext.getApplicationContext().bindService(localIntent, localAdIdServiceBinderQueue, 1);
      if (bool)
        try
        {
          AdIdServiceProxy localAdIdServiceProxy = new AdIdServiceProxy(localAdIdServiceBinderQueue.takeBinder());
          AdInfo localAdInfo = new AdInfo(localAdIdServiceProxy.getServiceAdId(), localAdIdServiceProxy.setOptOut(true));
          return localAdInfo;
        }
        finally
        {
          // Runs whether the transactions succeed or throw, so the connection is always released
          // once bound.
          paramContext.getApplicationContext().unbindService(localAdIdServiceBinderQueue);
        }
      // Reached only when bindService returned false.
      throw new IOException("Google Play connection failed");
    }
    catch (Throwable localThrowable)
    {
      // Any throwable, checked ones included, leaves unwrapped; getAdvertisingId catches it.
      throw sneakyRethrow(localThrowable);
    }
  }

  // Rethrows any throwable, checked or not, without declaring it.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyRethrow(Throwable paramThrowable)
    throws T
  {
    throw (T) paramThrowable;
  }

  public static final class AdInfo
  {
    private final String advertisingId;
    private final boolean limitAdTracking;

    AdInfo(String paramString, boolean paramBoolean)
    {
      this.advertisingId = paramString;
      this.limitAdTracking = paramBoolean;
    }

    public String getAdvertisingId()
    {
      return this.advertisingId;
    }

    public boolean getLimitAdTracking()
    {
      return this.limitAdTracking;
    }
  }

  /**
   * Passes the binder from the connection callback to the waiting thread through a queue of
   * capacity 1.
   */
  private static final class AdIdServiceBinderQueue
    implements ServiceConnection
  {
    boolean bindingStarted = false;
    private final LinkedBlockingQueue<IBinder> binderQueue = new LinkedBlockingQueue<>(1);

    /**
     * Single use: a second call throws IllegalStateException. take() waits with no timeout.
     */
    public IBinder takeBinder()
      throws InterruptedException
    {
      if (this.bindingStarted)
        throw new IllegalStateException();
      this.bindingStarted = true;
      return this.binderQueue.take();
    }

    @Override
    public void onServiceConnected(ComponentName paramComponentName, IBinder paramIBinder)
    {
      try
      {
        // put waits while the queue already holds a binder. On interruption the binder is dropped
        // without notice.
        this.binderQueue.put(paramIBinder);
        return;
      }
      catch (InterruptedException localInterruptedException)
      {
      }
    }

    @Override
    public void onServiceDisconnected(ComponentName paramComponentName)
    {
    }
  }

  private static final class AdIdServiceProxy
    implements IInterface
  {
    private IBinder binder;

    public AdIdServiceProxy(IBinder paramIBinder)
    {
      this.binder = paramIBinder;
    }

    @Override
    public IBinder asBinder()
    {
      return this.binder;
    }

    /**
     * Transaction code 1 sends only the interface token and reads back a string.
     */
    public String getServiceAdId()
      throws RemoteException
    {
      Parcel localParcel1 = Parcel.obtain();
      Parcel localParcel2 = Parcel.obtain();
      try
      {
        localParcel1.writeInterfaceToken("com.google.android.gmsx.ads.identifier.internal.IAdvertisingIdService");
        this.binder.transact(1, localParcel1, localParcel2, 0);
        // A remote exception is rethrown here, before the reply is read.
        localParcel2.readException();
        String str = localParcel2.readString();
        return str;
      }
      finally
      {
        // Recycled in finally so both parcels go back to the pool even when the call fails.
        localParcel2.recycle();
        localParcel1.recycle();
      }
    }

    /**
     * Transaction code 2 sends the flag as int 1 or 0 and reads an int back; any non-zero value
     * means true.
     */
    public boolean setOptOut(boolean paramBoolean)
      throws RemoteException
    {
      Parcel localParcel1 = Parcel.obtain();
      Parcel localParcel2 = Parcel.obtain();
      try
      {
        localParcel1.writeInterfaceToken("com.google.android.gmsx.ads.identifier.internal.IAdvertisingIdService");
        localParcel1.writeInt(paramBoolean ? 1 : 0);
        this.binder.transact(2, localParcel1, localParcel2, 0);
        localParcel2.readException();
        int i = localParcel2.readInt();
        return i != 0;
      }
      finally
      {
        localParcel2.recycle();
        localParcel1.recycle();
      }
    }
  }
}
