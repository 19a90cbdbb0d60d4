package com.teamdev.jxbrowser.browser.callback;

/** Stand-in of the browser library (see README): the "save password" question (kept, never asked by the stand-in). */
@FunctionalInterface
public interface SavePasswordCallback {
  void on(Object params, Action tell);

  interface Action {
    void neverSave();
  }
}
