package com.teamdev.jxbrowser.navigation;

import com.teamdev.jxbrowser.browser.Browser;
import com.teamdev.jxbrowser.browser.callback.InjectJsCallback;
import com.teamdev.jxbrowser.event.Observable;
import com.teamdev.jxbrowser.frame.Frame;
import com.teamdev.jxbrowser.navigation.event.FrameLoadFinished;
import com.teamdev.jxbrowser.navigation.event.NavigationFinished;
import com.teamdev.jxbrowser.net.Network;

import java.time.Duration;

/** Stand-in of the browser library (see README): a browser's loads, done at once in the calling thread. */
public class Navigation extends Observable {
  private final Browser browser;
  private volatile boolean loading;

  public Navigation(Browser browser) {
    this.browser = browser;
  }

  public void loadUrl(String url) {
    load(url, null);
  }

  public void loadUrlAndWait(String url) {
    load(url, null);
  }

  public void loadUrlAndWait(String url, Duration timeout) {
    load(url, null);
  }

  public void reload() {
    load(browser.url(), null);
  }

  public void stop() {
  }

  public boolean isLoading() {
    return loading;
  }

  /**
   * Loads a page (posting the form data when there is some): fetches it, shows it in a new main frame,
   * asks the InjectJsCallback, runs the page's scripts, then tells the observers.
   */
  public void load(String url, String formData) {
    Network.Page page;
    loading = true;
    try {
      page = browser.profile().network().fetch(url, formData);
    } finally {
      loading = false;
    }
    Frame frame = new Frame(browser, page.url(), page.body());
    browser.show(page.url(), frame);
    InjectJsCallback inject = browser.callback(InjectJsCallback.class);
    if (inject != null) {
      inject.on(() -> frame);
    }
    frame.runScripts();
    fire(new NavigationFinished(page.url(), page.error()));
    fire(new FrameLoadFinished(frame));
    frame.followLocation();
  }
}
