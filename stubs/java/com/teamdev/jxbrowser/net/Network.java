package com.teamdev.jxbrowser.net;

import com.teamdev.jxbrowser.event.Observable;
import com.teamdev.jxbrowser.net.callback.AuthenticateCallback;
import com.teamdev.jxbrowser.net.proxy.Proxy;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

/**
 * Stand-in of the browser library (see README): a profile's network. Fetches pages (jar:, file:, http:, https:)
 * through the profile's proxy, with its cookies, following redirects; asks the AuthenticateCallback when a proxy
 * answers 407.
 */
public class Network extends Observable {
  private final Proxy proxy;
  private final CookieStore cookieStore;
  private final Map<Class<?>, Object> callbacks = new ConcurrentHashMap<>();

  public Network(Proxy proxy, CookieStore cookieStore) {
    this.proxy = proxy;
    this.cookieStore = cookieStore;
  }

  public <C> void set(Class<C> callbackClass, C callback) {
    callbacks.put(callbackClass, callback);
  }

  /** A fetched page: its final URL, its text (empty when it failed) and the error. */
  public record Page(String url, String body, NetError error) {
  }

  /** Fetches a page, posting the form data when there is some. */
  public Page fetch(String url, String formData) {
    java.net.Proxy via = java.net.Proxy.NO_PROXY;
    try {
      for (int redirect = 0; redirect < 10; redirect++) {
        URL target = new URL(url);
        if (!target.getProtocol().startsWith("http")) {
          try (InputStream in = target.openStream()) {
            return new Page(url, new String(in.readAllBytes(), StandardCharsets.UTF_8), NetError.OK);
          }
        }
        via = proxy.forScheme(target.getProtocol());
        HttpURLConnection connection = open(target, via, formData, null);
        if (connection.getResponseCode() == 407) {
          String credentials = proxyCredentials();
          if (credentials != null) {
            connection = open(target, via, formData, credentials);
          }
        }
        Map<String, String> cookies = cookieStore.of(target.getHost());
        connection.getHeaderFields().forEach((header, values) -> {
          if ("Set-Cookie".equalsIgnoreCase(header)) {
            for (String cookie : values) {
              String[] nameAndValue = cookie.split(";", 2)[0].split("=", 2);
              // Cookies are kept by host and name only, and their Path, Domain and expiry
              // attributes are dropped, unlike a browser's cookie store.
              cookies.put(nameAndValue[0].trim(), nameAndValue.length > 1 ? nameAndValue[1].trim() : "");
            }
          }
        });
        int status = connection.getResponseCode();
        String location = connection.getHeaderField("Location");
        if (status / 100 == 3 && location != null) {
          url = new URL(target, location).toString();
          // Form data is dropped on every redirect, while browsers resend a POST after 307 and
          // 308.
          formData = null;
        } else if (status >= 400) {
          return new Page(url, "", NetError.HTTP_RESPONSE_CODE_FAILURE);
        } else {
          try (InputStream in = connection.getInputStream()) {
            return new Page(url, new String(in.readAllBytes(), StandardCharsets.UTF_8), NetError.OK);
          }
        }
      }
      return new Page(url, "", NetError.TOO_MANY_REDIRECTS);
    } catch (UnknownHostException e) {
      return new Page(url, "", NetError.INTERNET_DISCONNECTED);
    } catch (SocketTimeoutException e) {
      return new Page(url, "", NetError.CONNECTION_TIMED_OUT);
    } catch (ConnectException e) {
      return new Page(url, "", via == java.net.Proxy.NO_PROXY ? NetError.CONNECTION_REFUSED : NetError.PROXY_CONNECTION_FAILED);
    } catch (IOException e) {
      return new Page(url, "", NetError.FAILED);
    }
  }

  private HttpURLConnection open(URL target, java.net.Proxy via, String formData, String proxyCredentials)
      throws IOException {
    HttpURLConnection connection = (HttpURLConnection) target.openConnection(via);
    connection.setInstanceFollowRedirects(false);
    connection.setConnectTimeout(10000);
    connection.setReadTimeout(10000);
    connection.setRequestProperty("Cookie", cookieStore.of(target.getHost()).entrySet().stream()
        .map(cookie -> cookie.getKey() + "=" + cookie.getValue()).collect(Collectors.joining("; ")));
    if (proxyCredentials != null) {
      connection.setRequestProperty("Proxy-Authorization", "Basic " + proxyCredentials);
    }
    if (formData != null) {
      connection.setRequestMethod("POST");
      connection.setDoOutput(true);
      connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
      try (OutputStream out = connection.getOutputStream()) {
        out.write(formData.getBytes(StandardCharsets.UTF_8));
      }
    }
    return connection;
  }

  /** @return user:password in Base64, as the AuthenticateCallback tells, or null when it cancels */
  private String proxyCredentials() {
    AuthenticateCallback callback = (AuthenticateCallback) callbacks.get(AuthenticateCallback.class);
    String[] credentials = new String[1];
    if (callback != null) {
      callback.on(() -> true, new AuthenticateCallback.Action() {
        @Override
        public void authenticate(String userName, String password) {
          credentials[0] = Base64.getEncoder().encodeToString(
              (userName + ":" + password).getBytes(StandardCharsets.UTF_8));
        }

        @Override
        public void cancel() {
        }
      });
    }
    return credentials[0];
  }
}
