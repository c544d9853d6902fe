/*
 * Reads the device's advertising id from the Google Play services id service through raw binder
 * calls. getAdvertisingId wraps fetchAdInfo, which binds to the service, waits on a one-slot queue
 * for the binder, makes two transactions through a small proxy and then unbinds. Any failure along
 * the way, including a call from the main thread, surfaces as an exception, and the public method
 * turns that into a fixed result string.
 */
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
import android.util.Log;

import java.io.IOException;
import java.util.concurrent.LinkedBlockingQueue;

public final class AdvertisingIdClient
{
  /**
   * Returns "1" when limit-ad-tracking is on and the id otherwise. It returns "0" when anything
   * throws, so it must run off the main thread to get a real value.
   */
  public static String getAdvertisingId(Context context)
  {
    String result;
    try
    {
      AdInfo adInfo = fetchAdInfo(context);
      if (adInfo.getLimitAdTracking())
        result = "1";
      else
        result = adInfo.getAdvertisingId();
    }
    catch (Exception e)
    {
      // Each stack frame is logged on its own line at DEBUG level.
      StackTraceElement[] stackTrace = e.getStackTrace();
      LogUtil.log(Log.DEBUG, "Error getting advertising id. stackTrace:");
      for (int i = 0; i < stackTrace.length; i++)
        LogUtil.log(Log.DEBUG, stackTrace[i].toString());
      result = "0";
    }
    return result;
  }

  private static AdInfo fetchAdInfo(Context context)
  {
    try
    {
      // takeBinder blocks until onServiceConnected, which Android delivers on the main thread, so
      // waiting on that thread would never return.
      if (Looper.myLooper() == Looper.getMainLooper())
        throw new IllegalStateException("Cannot be called from the main thread");
      // This throws if the Play Store package is not installed, which ends the lookup before any
      // binding.
      context.getPackageManager().getPackageInfo("com.android.vending", 0);
      AdIdServiceBinderQueue connection = new AdIdServiceBinderQueue();
      Intent intent = new Intent("com.google.android.gms.ads.identifier.service.START");
      intent.setPackage("com.google.android.gms");
      // The application context keeps the binding independent of any calling activity.
      if (context.getApplicationContext().bindService(intent, connection, Context.BIND_AUTO_CREATE))
        try
        {
          AdIdServiceProxy proxy = new AdIdServiceProxy(connection.takeBinder());
          // The id is read before the tracking flag, and both calls use the same binder.
          return new AdInfo(proxy.getServiceAdId(), proxy.isLimitAdTrackingEnabled(true));
        }
        finally
        {
          // Unbinding in finally releases the service even when a transaction throws.
          context.getApplicationContext().unbindService(connection);
        }
      throw new IOException("Google Play connection failed");
    }
    catch (Throwable t)
    {
      // The throw here only satisfies the compiler. sneakyRethrow throws t unchanged, and
      // getAdvertisingId catches it.
      throw sneakyRethrow(t);
    }
  }

  // Rethrows any throwable, checked or not, without declaring it.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyRethrow(Throwable t)
    throws T
  {
    // The cast is erased at run time, so t leaves with its own type.
    throw (T) t;
  }

  /**
   * Immutable holder for the two values read from the service.
   */
  public static final class AdInfo
  {
    private final String advertisingId;
    private final boolean limitAdTracking;

    AdInfo(String advertisingId, boolean limitAdTracking)
    {
      this.advertisingId = advertisingId;
      this.limitAdTracking = limitAdTracking;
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

  private static final class AdIdServiceBinderQueue
    implements ServiceConnection
  {
    boolean binderTaken = false;
    /**
     * Capacity is one because only one binder is ever stored, for the single take.
     */
    private final LinkedBlockingQueue<IBinder> binderQueue = new LinkedBlockingQueue<>(1);

    public IBinder takeBinder()
      throws InterruptedException
    {
      // A second take would block forever on the emptied queue, so it is refused.
      if (this.binderTaken)
        throw new IllegalStateException();
      this.binderTaken = true;
      return this.binderQueue.take();
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service)
    {
      try
      {
        // put blocks if the slot is already full. If interrupted, the binder is dropped and the
        // waiting take keeps blocking.
        this.binderQueue.put(service);
      }
      catch (InterruptedException e)
      {
      }
    }

    @Override
    public void onServiceDisconnected(ComponentName name)
    {
    }
  }

  private static final class AdIdServiceProxy
    implements IInterface
  {
    private IBinder binder;

    public AdIdServiceProxy(IBinder binder)
    {
      this.binder = binder;
    }

    @Override
    public IBinder asBinder()
    {
      return this.binder;
    }

    public String getServiceAdId()
      throws RemoteException
    {
      Parcel data = Parcel.obtain();
      Parcel reply = Parcel.obtain();
      try
      {
        // The descriptor must match the remote interface, or the service rejects the call.
        // Transaction 1 replies with the id string.
        data.writeInterfaceToken("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
        this.binder.transact(1, data, reply, 0);
        // Rethrows any exception the service wrote into the reply, before the result is read.
        reply.readException();
        return reply.readString();
      }
      finally
      {
        // Both parcels are returned to the pool even when the transaction throws.
        reply.recycle();
        data.recycle();
      }
    }

    public boolean isLimitAdTrackingEnabled(boolean flag)
      throws RemoteException
    {
      Parcel data = Parcel.obtain();
      Parcel reply = Parcel.obtain();
      try
      {
        data.writeInterfaceToken("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
        // The flag is sent as 1 or 0 with transaction 2. The reply int is read as true when
        // nonzero.
        data.writeInt(flag ? 1 : 0);
        this.binder.transact(2, data, reply, 0);
        reply.readException();
        return reply.readInt() != 0;
      }
      finally
      {
        reply.recycle();
        data.recycle();
      }
    }
  }
}
