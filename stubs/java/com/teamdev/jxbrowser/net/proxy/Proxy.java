package com.teamdev.jxbrowser.net.proxy;

/** Stand-in of the browser library (see README): a profile's proxy settings. */
public class Proxy {
  private volatile ProxyConfig config = DirectProxyConfig.newInstance();

  public void config(ProxyConfig config) {
    this.config = config;
  }

  public java.net.Proxy forScheme(String scheme) {
    return config.forScheme(scheme);
  }
}
