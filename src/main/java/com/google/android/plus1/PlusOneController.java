package com.google.android.plus1;

import android.net.Uri;
import android.util.Log;

import com.google.android.plus1.PlusOneReader.PlusOneException;
import com.google.android.plus1.PlusOneStore.PlusOneOperation;
import com.google.android.plus1.PlusOneStore.UpdatePlusOne;
import com.google.common.collect.HashMultimap;
import com.google.common.collect.Lists;
import com.google.common.collect.Multimap;
import com.google.common.collect.Sets;

import java.io.IOException;
import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executor;

/**
 * Controller that loads PlusOne values and changes them in response to user
 * input, always applying the values to a backing {@link PlusOneStore}.
 * <p>
 * All values reported to the caller by the controller will <em>always</em> be
 * calculated by applying the current set of {@link PlusOneOperation} instances
 * held in memory. Implicitly, this implies the controller provides the same
 * value for a given {@link Uri} to all callers.
 */
public class PlusOneController {
    private static final String TAG = "PlusOneController";

    /*
     * Note that there are two stores for storing and reading PlusOne state:
     *
     * 1. mMemoryCache is a {@link PlusOneMemoryStore} holding the loaded
     * values and the pending operations.
     *
     * 2. mMemoryCacheWrapper: a {@link PlusOneStoreWrapper} around the memory
     * store that is used for merging in pending operations with loaded values.
     */
    private final PlusOneStore mMemoryCache;
    private final PlusOneStore mMemoryCacheWrapper;

    private final Executor mBackgroundExecutor;

    private final Worker mWorker;

    private final Editor mEditor;
    /**
     * Listeners are held weakly, so a caller that keeps no strong reference stops receiving values
     * without notice. Cleared references are pruned on remove and on publish.
     */
    private final Multimap<Uri, Reference<ValueListener<PlusOne>>> mPlusOneListeners;
    private final Set<Reference<ValueListener<PlusOneStatus>>> mAccountStatusListeners;

    public interface ValueListener<T> {
        public void onNewValue(T v);

        public void onError(Exception e);
    }

    /**
     * Creates {@link PlusOneController} backed by the provided
     * {@link PlusOneModel} and {@link PlusOneStore}. Blocking operations will
     * be performed on the background {@link Executor}, and results are
     * delivered on the UI {@link Executor}.
     */
    public PlusOneController(PlusOneModel plusOneModel, PlusOneStore plusOneStore,
            Executor uiExecutor, Executor bgExecutor) {
        // WeakReference compares by identity, so registering the same listener twice for a URI
        // stores two entries and delivers each value twice.
        mPlusOneListeners = HashMultimap.create();
        mAccountStatusListeners = Sets.newHashSet();

        mMemoryCache = new PlusOneMemoryStore();
        mMemoryCacheWrapper = new PlusOneStoreWrapper(mMemoryCache, mMemoryCache);
        mEditor = new Editor();
        mBackgroundExecutor = bgExecutor;
        mWorker = new Worker(plusOneModel, plusOneStore, uiExecutor);
    }

    public PlusOneEditor edit() {
        return mEditor;
    }

    /**
     * Registers the listener for each URI, then delivers cached values synchronously on the
     * calling thread, then schedules a non-forced refresh. A failed cache read is only logged; the
     * listener gets no onError for it.
     */
    public void addPlusOneListener(final Set<Uri> uris, final ValueListener<PlusOne> listener) {
        for (final Uri uri : uris) {
            mPlusOneListeners.put(uri, new WeakReference<ValueListener<PlusOne>>(listener));
        }

        try {
            // Deliver cached data immediately (if we have any).
            final Map<Uri, PlusOne> data = mMemoryCacheWrapper.getPlusOnes(uris);
            // Only URIs already present in the cache are delivered here; the others wait for the
            // background refresh.
            for (final Map.Entry<Uri, PlusOne> entry : data.entrySet()) {
                listener.onNewValue(entry.getValue());
            }
        } catch (PlusOneException e) {
            if (Log.isLoggable(TAG, Log.ERROR)) {
                Log.e(TAG, "Error loading cached +1's: " + e.getMessage());
            }
        } catch (IOException e) {
            if (Log.isLoggable(TAG, Log.ERROR)) {
                Log.e(TAG, "Error loading cached +1's: " + e.getMessage());
            }
        }

        mBackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                mWorker.refreshPlusOnes(uris, false);
            }
        });
    }

    /**
     * Removes every registration of this listener across all URIs, matched by identity, and also
     * drops any reference that has been cleared.
     */
    public void removePlusOneListener(final ValueListener<PlusOne> listener) {
        final Iterator<Map.Entry<Uri, Reference<ValueListener<PlusOne>>>> iterator = mPlusOneListeners
                .entries().iterator();
        while (iterator.hasNext()) {
            final Map.Entry<Uri, Reference<ValueListener<PlusOne>>> entry = iterator.next();
            final ValueListener<PlusOne> existingListener = entry.getValue().get();
            if (existingListener == listener || existingListener == null) {
                iterator.remove();
            }
        }
    }

    /**
     * Unlike addPlusOneListener, a failed cache read is rethrown as a RuntimeException, after the
     * listener has already been registered. A null cached status is not delivered.
     */
    public void addAccountStatusListener(final ValueListener<PlusOneStatus> listener) {
        mAccountStatusListeners.add(new WeakReference<ValueListener<PlusOneStatus>>(listener));
        try {
            final PlusOneStatus accountStatus = mMemoryCacheWrapper.getAccountStatus();
            if (accountStatus != null) {
                listener.onNewValue(accountStatus);
            }
        } catch (IOException e) {
            if (Log.isLoggable(TAG, Log.ERROR)) {
                Log.e(TAG, e.getMessage());
            }
            throw new RuntimeException(e);
        } catch (PlusOneException e) {
            if (Log.isLoggable(TAG, Log.ERROR)) {
                Log.e(TAG, e.getMessage());
            }
            throw new RuntimeException(e);
        }

        mBackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                mWorker.refreshOptedIn();
            }
        });
    }

    public void removeAccountStatusListener(final ValueListener<PlusOneStatus> listener) {
        final Iterator<Reference<ValueListener<PlusOneStatus>>> iterator = mAccountStatusListeners
                .iterator();
        while (iterator.hasNext()) {
            final ValueListener<PlusOneStatus> existingListener = iterator.next().get();
            if (existingListener == listener || existingListener == null) {
                iterator.remove();
            }
        }
    }

    /**
     * refreshOptedIn reads the local store first and calls the API only when that status is
     * missing, failed or not opted in.
     */
    public void refreshAccountStatus() {
        mBackgroundExecutor.execute(new Runnable() {
            public void run() {
                mWorker.refreshOptedIn();
            }
        });
    }

    /**
     * Runs only on the background executor. It alone touches mApi and mStore, and it hands every
     * result to the UI executor, where mMemoryCache is updated.
     */
    private class Worker {
        private final Executor mUiThreadExecutor;
        private final PlusOneModel mApi;
        private final PlusOneStore mStore;

        /**
         * Initialized once an operation has been performed that requires us to
         * become aware of any operations pending from an earlier session.
         */
        private boolean mInitialized;

        Worker(PlusOneModel plusOneModel, PlusOneStore plusOneStore, Executor uiThreadExecutor) {
            mApi = plusOneModel;
            mStore = plusOneStore;
            mUiThreadExecutor = uiThreadExecutor;
        }

        /**
         * Runs its body once. Operations persisted by an earlier session are merged into the
         * memory cache on the UI thread. An empty list posts nothing.
         */
        private void initialize() {
            if (!mInitialized) {
                mInitialized = true;
                final List<PlusOneOperation> operations = mStore.getOperations();
                if (!operations.isEmpty()) {
                    // Fast-forward the in-memory derived data store if we have
                    // any operations.
                    mUiThreadExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            onLoadedOperations(operations);
                        }
                    });
                }
            }
        }

        /**
         * Adds an operation to the store and schedules an immediate sync.
         *
         * @param plusOneOperation The operation to add.
         */
        private void addOperation(PlusOneOperation plusOneOperation) {
            // Initialize before adding, so the earlier-session snapshot does not already contain
            // this operation, which the Editor has put in memory.
            initialize();
            mStore.addOperation(plusOneOperation);

            // Always attempt to sync immediately.
            sync(null);
        }

        /**
         * Refreshes PlusOne values from the given PlusOneReader and pushes them
         * to the UI thread. It also writes the values read to the given PlusOne
         * store, if any.
         *
         * @param plusOneReader - the PlusOne reader from which to obtain live
         *            data
         * @param uris - the set of URIs whose data needs to be loaded
         * @param plusOneStore - the store to write the loaded values into, or
         *            null
         * @return Return the set of URIs for which values were loaded, or null
         *         if loading failed
         */
        private Set<Uri> refreshPlusOnesFromSource(final PlusOneReader plusOneReader,
                final Set<Uri> uris,
                final PlusOneStore plusOneStore) {
            Exception exception = null;
            try {
                final Map<Uri, PlusOne> storeValues = plusOneReader.getPlusOnes(uris);
                // Values reach the UI before they are written to plusOneStore. The same map is
                // shared with the UI runnable, and both sides only read it.
                mUiThreadExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        onLoadedValues(storeValues);
                    }
                });

                if (plusOneStore != null) {
                    for (final Map.Entry<Uri, PlusOne> storeEntry : storeValues.entrySet()) {
                        plusOneStore.setPlusOne(storeEntry.getKey(), storeEntry.getValue());
                    }
                }
                // The key count is what refreshPlusOnes compares against the request to detect
                // URIs the reader did not know.
                return Sets.newHashSet(storeValues.keySet());
            } catch (final PlusOneException e) {
                if (Log.isLoggable(TAG, Log.ERROR)) {
                    Log.e(TAG, "Error loading +1's: " + e.getMessage());
                }
                exception = e;
            } catch (IOException e) {
                if (Log.isLoggable(TAG, Log.ERROR)) {
                    Log.e(TAG, "Error loading +1's: " + e.getMessage());
                }
                exception = e;
            }

            // On failure every requested URI gets an error, and null is returned, which forces a
            // remote fetch when reading the store.
            if (exception != null) {
                final Exception loaderException = exception;
                mUiThreadExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        for (final Uri uri : uris) {
                            publishError(uri, loaderException);
                        }
                    }
                });
            }

            return null;
        }

        /**
         * Refreshes PlusOne values for the given URIs first from local, falling back on
         * remote (if needed, as per the forceRefresh flag)
         *
         * @param uris - the URIs to update
         * @param forceRefresh - if true, indicates that we should make remote
         *            calls, regardless of the state of the local store.
         */
        private void refreshPlusOnes(final Set<Uri> uris, boolean forceRefresh) {
            initialize();
            // Local read first with no write-back, since the values come from mStore itself.
            final Set<Uri> unknownUris = refreshPlusOnesFromSource(mStore, uris, null);
            // Goes remote when forced, when the local read failed, or when any URI is unknown
            // locally. For example, 3 URIs with 2 found locally gives 2 < 3, so all 3 are fetched
            // remotely, not just the missing one.
            final boolean refresh = forceRefresh || unknownUris == null
                    || unknownUris.size() < uris.size();
            if (refresh) {
                refreshPlusOnesFromSource(mApi, uris, mStore);
            }
        }

        /**
         * Applies the pending PlusOne operations of the store to the PlusOne
         * service and to the store, removing each once applied. Runs on the
         * background thread; the callback, if any, is invoked on the UI thread.
         */
        private void sync(SyncCompletionCallback syncCallback) {
            // Operations run in store order. Each is sent to the API before the store, so an API
            // failure leaves local data untouched. The first exception stops the loop and leaves
            // that operation and the ones after it pending. If the store step fails after the API
            // step succeeded, the operation is sent to the API again on the next sync.
            initialize();
            Exception exception = null;
            try {
                final List<PlusOneOperation> operations = mStore.getOperations();
                for (final PlusOneOperation operation : operations) {
                    operation.apply(mApi);
                    operation.apply(mStore);
                    mStore.removeOperation(operation);
                    // The memory cache drops each operation only after mStore has, one post per
                    // operation, in order.
                    mUiThreadExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            onRemovedOperation(operation);
                        }
                    });
                }
            } catch (PlusOneException e) {
                exception = e;
                if (Log.isLoggable(TAG, Log.ERROR)) {
                    Log.e(TAG, "Error performing operation: " + e.getMessage());
                }
            } catch (IOException e) {
                exception = e;
                if (Log.isLoggable(TAG, Log.ERROR)) {
                    Log.e(TAG, "Error performing operation: " + e.getMessage());
                }
            }

            // The callback receives null on success or the first exception hit.
            if (syncCallback != null) {
                final Exception callbackException = exception;
                mUiThreadExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        syncCallback.onSyncFinished(callbackException);
                    }
                });
            }
        }

        /**
         * Refreshes the account status from a given reader/store
         * @param reader - the source to read the status from
         * @param store - the store to write the status into, or null
         * @return Returns the status read from the reader, or null
         */
        private PlusOneStatus refreshOptedInFromSource(PlusOneReader reader,
                PlusOneStore store) {
            // A null status is not published but is still written to the store. Returns null
            // whenever the read failed.
            PlusOneStatus status = null;
            Exception exception = null;
            try {
                status = reader.getAccountStatus();
                if (status != null) {
                    final PlusOneStatus finalResult = status;
                    mUiThreadExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            onLoadedOptedIn(finalResult);
                        }
                    });
                }
                if (store != null) {
                    store.setAccountStatus(status);
                }
            } catch (PlusOneException e) {
                exception = e;
                if (Log.isLoggable(TAG, Log.ERROR)) {
                    Log.e(TAG, "Error loading opted-in: " + e.getMessage());
                }
            } catch (IOException e) {
                exception = e;
                if (Log.isLoggable(TAG, Log.ERROR)) {
                    Log.e(TAG, "Error loading opted-in: " + e.getMessage());
                }
            }

            if (exception != null) {
                final Exception loaderException = exception;
                mUiThreadExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        publishOptedInError(loaderException);
                    }
                });
            }

            return status;
        }

        /**
         * Refreshes the account status
         */
        private void refreshOptedIn() {
            initialize();
            final PlusOneStatus storeStatus = refreshOptedInFromSource(mStore, null);
            // A locally opted-in status is trusted as is; every other case asks the API and
            // persists the answer.
            if (storeStatus == null || !storeStatus.optedIntoPlusOne) {
                refreshOptedInFromSource(mApi, mStore);
            }
        }
    }

    private void publishPlusOne(PlusOne plusOne) {
        publishPlusOneOrError(plusOne.uri, plusOne, null);
    }

    private void publishError(Uri uri, Exception e) {
        publishPlusOneOrError(uri, null, e);
    }

    /**
     * Iterates a copy because a callback may remove listeners from the live multimap view. The
     * contains check skips a listener removed during this same delivery. A null plusOne means an
     * error is delivered instead.
     */
    private void publishPlusOneOrError(Uri uri, PlusOne plusOne, Exception exception) {
        final Collection<Reference<ValueListener<PlusOne>>> listeners = mPlusOneListeners
                .get(uri);
        final List<Reference<ValueListener<PlusOne>>> allListeners = Lists
                .newArrayList(listeners);
        for (final Reference<ValueListener<PlusOne>> listenerRef : allListeners) {
            final ValueListener<PlusOne> listener = listenerRef.get();
            if (listener == null) {
                listeners.remove(listenerRef);
            }
            else if (listeners.contains(listenerRef)) {
                if (plusOne != null) {
                    listener.onNewValue(plusOne);
                } else {
                    listener.onError(exception);
                }
            }
        }
    }

    private void publishOptedIn(PlusOneStatus status) {
        publishOptedInOrError(status, null);
    }

    private void publishOptedInError(Exception e) {
        publishOptedInOrError(null, e);
    }

    /**
     * Same copy-and-recheck delivery as publishPlusOneOrError, over the account status listeners.
     */
    private void publishOptedInOrError(PlusOneStatus status, Exception exception) {
        final List<Reference<ValueListener<PlusOneStatus>>> listeners = Lists
                .newArrayList(mAccountStatusListeners);
        for (final Reference<ValueListener<PlusOneStatus>> listenerRef : listeners) {
            final ValueListener<PlusOneStatus> listener = listenerRef.get();
            if (listener == null) {
                mAccountStatusListeners.remove(listenerRef);
            }
            else if (mAccountStatusListeners.contains(listenerRef)) {
                if (status != null) {
                    listener.onNewValue(status);
                } else {
                    listener.onError(exception);
                }
            }
        }
    }

    public static interface SyncCompletionCallback {
        public void onSyncFinished(Exception exception);
    }

    /**
     * Stores the raw value, then reads it back through the wrapper so that pending operations show
     * in what is published. A failure for one URI is logged and the loop moves on to the next.
     */
    private void onLoadedValues(Map<Uri, PlusOne> values) {
        for (final Map.Entry<Uri, PlusOne> entry : values.entrySet()) {
            final Uri uri = entry.getKey();
            final PlusOne plusOne = entry.getValue();
            try {
                mMemoryCache.setPlusOne(uri, plusOne);
            } catch (IOException e) {
                Log.e(TAG, e.getMessage());
            } catch (PlusOneException e) {
                Log.e(TAG, e.getMessage());
            }

            try {
                final PlusOne wrappedPlusOne = mMemoryCacheWrapper.getPlusOne(uri);
                publishPlusOne(wrappedPlusOne);
            } catch (PlusOneException e) {
                Log.e(TAG, e.getMessage());
            } catch (IOException e) {
                Log.e(TAG, e.getMessage());
            }
        }
    }

    /**
     * Earlier-session operations go first and this session's after them. The memory store
     * collapses equal operations to their last position. Every cached value is then republished,
     * not only the URIs the loaded operations touch.
     */
    private void onLoadedOperations(List<PlusOneOperation> operations) {
        final List<PlusOneOperation> allOperations = Lists.newArrayList(operations);
        allOperations.addAll(mMemoryCache.getOperations());
        mMemoryCache.setOperations(allOperations);

        // Publish the derived data to our callers.
        final Map<Uri, PlusOne> values = mMemoryCacheWrapper.getPlusOnes();
        for (final Map.Entry<Uri, PlusOne> entry : values.entrySet()) {
            publishPlusOne(entry.getValue());
        }
    }

    /**
     * Folds the synced change into the base value before dropping it from pending, so the wrapper
     * never counts it twice or loses it. The operation is dropped even if applying it failed.
     */
    private void onRemovedOperation(PlusOneOperation operation) {
        try {
            operation.apply(mMemoryCache);
        } catch (IOException e) {
            if (Log.isLoggable(TAG, Log.ERROR)) {
                Log.e(TAG, "Error loading +1: " + e.getMessage());
            }
        } catch (PlusOneException e) {
            if (Log.isLoggable(TAG, Log.ERROR)) {
                Log.e(TAG, "Error loading +1: " + e.getMessage());
            }
        }
        mMemoryCache.removeOperation(operation);
    }

    /**
     * Stored before publishing so listeners added later receive it from the cache.
     */
    private void onLoadedOptedIn(PlusOneStatus status) {
        mMemoryCache.setAccountStatus(status);
        publishOptedIn(status);
    }

    /**
     * Implementation of {@link PlusOneEditor} that immediately records changes
     * in memory, and schedules adding them to the backing {@link PlusOneStore}
     * followed by a sync.
     */
    private class Editor implements PlusOneEditor {
        /**
         * The in-memory add is synchronous, so the next wrapper read already reflects it.
         * Persisting and syncing happen later on the background executor.
         */
        private void addOperation(final PlusOneOperation op) {
            mMemoryCache.addOperation(op);
            mBackgroundExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    mWorker.addOperation(op);
                }
            });
        }

        @Override
        public void setPlusOne(Uri uri, boolean value) {
            addOperation(new UpdatePlusOne(uri, value));

            // Show the result of adding the operation to the store immediately.
            try {
                // Publishes the overlaid value at once to listeners of this URI, before any
                // persistence or server call.
                final PlusOne wrappedPlusOne = mMemoryCacheWrapper.getPlusOne(uri);
                publishPlusOne(wrappedPlusOne);
            } catch (PlusOneException e) {
                if (Log.isLoggable(TAG, Log.ERROR)) {
                    Log.e(TAG, "Error loading +1: " + e.getMessage());
                }
            } catch (IOException e) {
                if (Log.isLoggable(TAG, Log.ERROR)) {
                    Log.e(TAG, "Error loading +1: " + e.getMessage());
                }
            }
        }
    }
}
