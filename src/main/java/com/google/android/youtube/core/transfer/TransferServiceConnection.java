/*
 * Binds a client to a TransferService subclass and attaches the given listener once the binder
 * arrives; on disconnect it detaches the listener and unbinds.
 */
package com.google.android.youtube.core.transfer;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.google.android.youtube.core.utils.Preconditions;

public final class TransferServiceConnection implements ServiceConnection {

  private final Context context;
  private TransferService.TransferBinder binder;
  private final TransferService.Listener listener;

  private TransferServiceConnection(Context context,
      TransferService.Listener listener) {
    this.context = context;
    this.listener = listener;
  }

  /**
   * Binding is asynchronous, so getBinder() returns null until onServiceConnected runs.
   */
  public static <T extends TransferService> TransferServiceConnection connect(Context context,
      Class<T> serviceClass, TransferService.Listener listener) {
    Preconditions.checkNotNull(context, "context may not be null");
    TransferServiceConnection connection = new TransferServiceConnection(context, listener);
    context.bindService(TransferService.createIntent(context, serviceClass), connection,
        Context.BIND_AUTO_CREATE);
    return connection;
  }

  public TransferService.TransferBinder getBinder() {
    return binder;
  }

  /**
   * The listener is removed before unbinding so the service stops calling back. The returned
   * connection has a null binder.
   */
  public TransferServiceConnection disconnect() {
    if (binder != null && listener != null) {
      binder.removeTransferListener(listener);
    }
    binder = null;
    context.unbindService(this);
    return this;
  }

  @Override
  public void onServiceConnected(ComponentName name, IBinder service) {
    binder = (TransferService.TransferBinder) service;
    if (listener != null) {
      binder.addTransferListener(listener);
    }
  }

  @Override
  public void onServiceDisconnected(ComponentName name) {
  }

}
