/*
 * The network shares this profile's proxy and cookie store, and the constructor creates the folder
 * under the engine's user data directory.
 */
package com.teamdev.jxbrowser.profile;

import com.teamdev.jxbrowser.browser.Browser;
import com.teamdev.jxbrowser.engine.Engine;
import com.teamdev.jxbrowser.frame.WebStorage;
import com.teamdev.jxbrowser.net.CookieStore;
import com.teamdev.jxbrowser.net.Network;
import com.teamdev.jxbrowser.net.proxy.Proxy;

import java.io.File;

/** Stand-in of the browser library (see README): a profile: its folder, proxy, cookies and local storage. */
public class Profile {
  private final Engine engine;
  private final String name;
  private final Proxy proxy = new Proxy();
  private final CookieStore cookieStore = new CookieStore();
  private final Network network = new Network(proxy, cookieStore);
  private final WebStorage localStorage = new WebStorage();

  Profile(Engine engine, String name) {
    this.engine = engine;
    this.name = name;
    new File(path()).mkdirs();
  }

  public Browser newBrowser() {
    return new Browser(this);
  }

  public Engine engine() {
    return engine;
  }

  public Network network() {
    return network;
  }

  public Proxy proxy() {
    return proxy;
  }

  public CookieStore cookieStore() {
    return cookieStore;
  }

  public WebStorage localStorage() {
    return localStorage;
  }

  public String path() {
    return engine.userDataDir().resolve(name).toString();
  }
}
