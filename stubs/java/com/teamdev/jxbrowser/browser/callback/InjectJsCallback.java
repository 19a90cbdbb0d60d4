package com.teamdev.jxbrowser.browser.callback;

import com.teamdev.jxbrowser.frame.Frame;

/** Stand-in of the browser library (see README): asked on each load, before the page's scripts run. */
@FunctionalInterface
public interface InjectJsCallback {
  Response on(Params params);

  interface Params {
    Frame frame();
  }

  enum Response {
    PROCEED;

    public static Response proceed() {
      return PROCEED;
    }
  }
}
