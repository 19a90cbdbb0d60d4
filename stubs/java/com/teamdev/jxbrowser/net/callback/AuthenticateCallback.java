package com.teamdev.jxbrowser.net.callback;

/** Stand-in of the browser library (see README): asked for credentials when a proxy answers 407. */
@FunctionalInterface
public interface AuthenticateCallback {
  void on(Params params, Action tell);

  interface Params {
    boolean isProxy();
  }

  interface Action {
    void authenticate(String userName, String password);

    void cancel();
  }
}
