package com.teamdev.jxbrowser.net.callback;

/** Stand-in of the browser library (see README): the certificate check of a host (kept, never asked by the stand-in). */
@FunctionalInterface
public interface VerifyCertificateCallback {
  Response on(Params params);

  interface Params {
    Host host();
  }

  record Host(String value) {
  }

  enum Response {
    VALID, DEFAULT_ACTION;

    public static Response valid() {
      return VALID;
    }

    public static Response defaultAction() {
      return DEFAULT_ACTION;
    }
  }
}
