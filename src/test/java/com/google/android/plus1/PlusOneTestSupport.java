/*
 * Shared helpers for the +1 tests. api builds an ApiaryPlusOneApi whose host setting points at the
 * given PosServer. QueueExecutor holds submitted work so a test decides when, and in what order,
 * server calls happen. Recorder collects what a controller listener hears.
 */
package com.google.android.plus1;

import android.accounts.Account;
import android.accounts.AccountManager;

import com.google.common.base.Suppliers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

import stubs.PosServer;

/** Test helpers: an API aimed at the stand-in, a manual executor and a recording listener. */
final class PlusOneTestSupport {

  private PlusOneTestSupport() {
  }

  /** An API aimed at the stand-in through the +1 server setting. */
  static ApiaryPlusOneApi api(AccountManager accountManager, Account account, PosServer server) {
    // This is a JVM-wide system property that nothing here clears; every call overwrites it with
    // the current server's base, so the newest server wins.
    System.setProperty("rewrite.www.googleapis.com", server.getBase());
    // The key supplier always gives the same fixed key, and the app id matches the one
    // PosClientTest uses.
    return new ApiaryPlusOneApi(accountManager, account, Suppliers.ofInstance("test-key"),
        "com.example.app");
  }

  /** Holds tasks until the test runs them. */
  static class QueueExecutor implements Executor {
    /**
     * Tasks are kept in submission order until the test runs them.
     */
    final List<Runnable> tasks = new ArrayList<>();

    @Override
    public void execute(Runnable task) {
      tasks.add(task);
    }

    /**
     * Loops until the list is empty, so tasks queued by running tasks also run in the same call.
     */
    void runAll() {
      while (!tasks.isEmpty()) {
        tasks.remove(0).run();
      }
    }

    /**
     * Runs only the newest task, leaving older ones queued; with no tasks, remove(-1) throws
     * IndexOutOfBoundsException.
     */
    void runLast() {
      tasks.remove(tasks.size() - 1).run();
    }
  }

  /**
   * Keeps every value and error in arrival order, so tests can check counts as well as the latest
   * value.
   */
  static class Recorder<T> implements PlusOneController.ValueListener<T> {
    final List<T> values = new ArrayList<>();
    final List<Exception> errors = new ArrayList<>();

    @Override
    public void onNewValue(T v) {
      values.add(v);
    }

    @Override
    public void onError(Exception e) {
      errors.add(e);
    }

    /**
     * Throws IndexOutOfBoundsException when no value has arrived.
     */
    T last() {
      return values.get(values.size() - 1);
    }
  }
}
