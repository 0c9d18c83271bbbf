/*
 * Defines a one-method cross-process interface that sets a visibility flag through Binder. Stub is
 * the receiving side: a service subclasses it and implements setSuspendViewVisibility, and
 * onTransact calls that method after unpacking the argument. Proxy is the calling side: it writes
 * the interface token and the flag as an int, sends transaction 1 and waits for the reply.
 * asInterface picks between the two for a given binder.
 */
package cn.zenvavan.service.window;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract interface IWindowService
  extends IInterface
{
  public abstract void setSuspendViewVisibility(boolean isVisible)
    throws RemoteException;
  
  public static abstract class Stub
    extends Binder
    implements IWindowService
  {
    /**
     * Both sides write and check this token, so it must match exactly in caller and service.
     */
    private static final String DESCRIPTOR = "cn.zenvavan.service.window.IWindowService";
    static final int TRANSACTION_setSuspendViewVisibility = 1;
    
    public Stub()
    {
      attachInterface(this, DESCRIPTOR);
    }
    
    public static IWindowService asInterface(IBinder binder)
    {
      if (binder == null) {
        return null;
      }
      IInterface localInterface = binder.queryLocalInterface(DESCRIPTOR);
      if ((localInterface != null) && ((localInterface instanceof IWindowService))) {
        return (IWindowService)localInterface;
      }
      // No local object under this descriptor means the binder lives in another process, so calls
      // go through a Proxy.
      return new Proxy(binder);
    }
    
    public IBinder asBinder()
    {
      return this;
    }
    
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
      throws RemoteException
    {
      boolean handled = true;
      switch (code)
      {
      case TRANSACTION_setSuspendViewVisibility: 
        data.enforceInterface(DESCRIPTOR);
        // The flag travels as an int, and any nonzero value reads as true.
        setSuspendViewVisibility(data.readInt() != 0);
        reply.writeNoException();
        break;
      case INTERFACE_TRANSACTION: 
        reply.writeString(DESCRIPTOR);
        break;
      default: 
        handled = super.onTransact(code, data, reply, flags);
        break;
      }
      return handled;
    }
    
    private static class Proxy
      implements IWindowService
    {
      private IBinder mRemote;
      
      Proxy(IBinder remote)
      {
        this.mRemote = remote;
      }
      
      public IBinder asBinder()
      {
        return this.mRemote;
      }
      
      public String getInterfaceDescriptor()
      {
        return DESCRIPTOR;
      }
      
      public void setSuspendViewVisibility(boolean isVisible)
        throws RemoteException
      {
        int value = 0;
        Parcel dataParcel = Parcel.obtain();
        Parcel replyParcel = Parcel.obtain();
        try
        {
          dataParcel.writeInterfaceToken(DESCRIPTOR);
          if (isVisible) {
            value = 1;
          }
          dataParcel.writeInt(value);
          // Flags 0 make this a blocking call that returns once the service has replied;
          // readException then rethrows any exception the service wrote.
          this.mRemote.transact(Stub.TRANSACTION_setSuspendViewVisibility, dataParcel, replyParcel, 0);
          replyParcel.readException();
          return;
        }
        finally
        {
          replyParcel.recycle();
          dataParcel.recycle();
        }
      }
    }
  }
}
