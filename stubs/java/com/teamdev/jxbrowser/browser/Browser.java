package com.teamdev.jxbrowser.browser;

import com.teamdev.jxbrowser.event.Observable;
import com.teamdev.jxbrowser.frame.Frame;
import com.teamdev.jxbrowser.navigation.Navigation;
import com.teamdev.jxbrowser.profile.Profile;

import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

/** Stand-in of the browser library (see README): a browser of a profile, with its current page. */
public class Browser extends Observable {
  private final Profile profile;
  private final Navigation navigation = new Navigation(this);
  private final Map<Class<?>, Object> callbacks = new ConcurrentHashMap<>();
  private volatile String url = "about:blank";
  private volatile Frame mainFrame;

  public Browser(Profile profile) {
    this.profile = profile;
  }

  public Profile profile() {
    return profile;
  }

  public String url() {
    return url;
  }

  public Navigation navigation() {
    return navigation;
  }

  public Optional<Frame> mainFrame() {
    return Optional.ofNullable(mainFrame);
  }

  /** Shows a loaded page: its URL and its new main frame. */
  public void show(String url, Frame frame) {
    this.url = url;
    this.mainFrame = frame;
  }

  public boolean isClosed() {
    return profile.engine().isClosed();
  }

  public DevTools devTools() {
    // Always present here, as a fixed address that nothing listens on; JxBrowser gives one only
    // when a remote debugging port was set.
    return () -> Optional.of(profile.engine().remoteDebuggingUrl());
  }

  public <C> void set(Class<C> callbackClass, C callback) {
    callbacks.put(callbackClass, callback);
  }

  public <C> C callback(Class<C> callbackClass) {
    return callbackClass.cast(callbacks.get(callbackClass));
  }

  public interface DevTools {
    Optional<String> remoteDebuggingUrl();
  }
}
