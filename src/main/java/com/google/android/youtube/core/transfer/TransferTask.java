/*
 * Work for a single transfer, run on its own thread; it reports size, progress and a final
 * completed, canceled or error callback.
 */
package com.google.android.youtube.core.transfer;

import android.os.Bundle;

public interface TransferTask extends Runnable {
  
  public interface Listener {
    void onSize(String filePath, long bytesTotal);
    void onProgress(String filePath, long bytesTransfered);
    void onCanceled(String filePath);
    void onCompleted(String filePath, Bundle outputExtras);
    void onError(String filePath, TransferException e);
  }
  
  void cancel();
  
}
