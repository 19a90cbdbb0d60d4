/*
 * Tests, against the sign-in service that TestHost starts on port 8480, how WebApp handles the
 * login, registration, expired-session and error pages, follows the proxy settings the Updater
 * applies, reports connection changes, reads its API configuration and closes the browser engine.
 * Every test shares the one WebApp instance and its browser and starts signed out through the
 * logout command. Method order puts closingTheEngine last, because it closes the browser that the
 * other tests use.
 */
package com.st.microxplorer.plugins.userauth;

import static com.st.microxplorer.plugins.userauth.TestHost.*;
import static org.junit.jupiter.api.Assertions.*;

import com.st.components.util.CommandLineManager;
import com.st.microxplorer.maingui.MicroXplorer;
import com.st.microxplorer.mcufinder.db.McuFinderGlobals;
import com.st.microxplorer.plugin.PluginManage;
import com.st.microxplorer.plugins.updater.Updater;
import com.sun.net.httpserver.HttpServer;
import com.teamdev.jxbrowser.dom.Element;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import org.json.JSONObject;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** The sign-in site's pages, the network settings and the browser engine, as WebApp handles them. */
@Order(3)
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class SitePagesTest {
  /**
   * Sign-in service address; the pages asserted below come from there.
   */
  private static final String SITE = "http://localhost:8480";
  private WebApp webApp;

  @BeforeEach
  void start() throws Exception {
    TestHost.start();
    // Logging out first means no session from an earlier test carries into this one.
    CommandLineManager.run("logout");
    webApp = WebApp.getInstance();
  }

  /**
   * WebApp comes back to the page named by reactPathToUse after dialogs and error boxes; waitFor
   * fails after about 30 seconds.
   */
  private void waitForWebApplication() throws InterruptedException {
    waitFor(() -> webApp.browser.url().equals(webApp.reactPathToUse()));
  }

  /**
   * Sets the mx.proxy* properties and asks the Updater to check the connection, which is what
   * makes WebApp apply them in the tests below; "none" with port 0 goes back to a direct
   * connection.
   */
  private void useProxy(String type, int port) {
    System.setProperty("mx.proxytype", type);
    System.setProperty("mx.proxyhost", "localhost");
    System.setProperty("mx.proxyport", String.valueOf(port));
    System.setProperty("mx.proxyuser", "proxy-user");
    System.setProperty("mx.proxypassword", "proxy-secret");
    ((Updater) PluginManage.getPlugin("Updater")).checkConnection();
  }

  @Test
  void loginPageElementsAreHidden() throws Exception {
    webApp.login();
    assertTrue(webApp.browser.url().startsWith(SITE + "/cas/login"));
    for (String tag : List.of("header", "footer", "nav")) {
      // Each of header, footer and nav gets exactly the style string the configuration names for
      // hiding elements.
      assertEquals(webApp.jsonObject.getString("USER_AUTH_CSS_STYLE_TO_HIDE_ELEMENT"),
          webApp.findElementByTagName(webApp.browser, tag).get().attributeValue("style"));
    }
    // The dialog's fields appear later than the page URL, so the test waits for loginSubmit before
    // reading the view's text.
    waitFor(() -> named(webApp.getView(), JComponent.class, "loginSubmit") != null);
    assertFalse(text(webApp.getView()).contains("Account"));
    webApp.navigation.loadUrlAndWait(webApp.reactPathToUse());
    // Back on the web-application page, the first paragraph has no style, so the hiding applies
    // only to the login page.
    assertFalse(webApp.findElementByTagName(webApp.browser, "p").get().hasAttribute("style"));
  }

  @Test
  void registrationAndThankYouPages() throws Exception {
    webApp.navigation.loadUrlAndWait(SITE + "/content/site/en/user-registration.html");
    List<Element> links = webApp.findElementsByTagName(webApp.browser, "a");
    assertEquals(2, links.size());
    // Both links on the registration page lose their href, so neither can navigate the browser
    // away.
    links.forEach(link -> assertFalse(link.hasAttribute("href")));
    webApp.findElementById(webApp.browser, "register").get().click();
    assertEquals(webApp.jsonObject.getString("USER_AUTH_DTIT_THANK_YOU_FOR_REGESTERING_URL"), webApp.browser.url());
    // The dialog is shown on the event thread; its close button hides it and the browser returns
    // to the web application.
    SwingUtilities.invokeLater(() -> UserAuth.dialog.setVisible(true));
    waitFor(UserAuth.dialog::isShowing);
    webApp.findCloseButton(webApp.browser).get().click();
    waitFor(() -> !UserAuth.dialog.isShowing());
    waitForWebApplication();
    // A local page whose first button is Back checks that findCloseButton picks the button
    // labelled Close, not simply the first button.
    File page = new File("target/buttons.html");
    Files.writeString(page.toPath(), "<button>Back</button><button onclick=\"location.href = '/';\">Close</button>");
    webApp.navigation.loadUrlAndWait(page.toURI().toString());
    assertEquals("Close", webApp.findCloseButton(webApp.browser).get().innerText());
  }

  @Test
  void expiredSessionPage() throws Exception {
    // A stale SESSION cookie makes the authorization page report an expired session; after OK, the
    // cookies for localhost are cleared.
    webApp.profile.cookieStore().of("localhost").put("SESSION", "old");
    webApp.navigation.loadUrlAndWait(SITE + "/as/authorization.ping");
    assertTrue(answer("OK").contains("This login session has expired!"));
    waitForWebApplication();
    assertTrue(webApp.profile.cookieStore().of("localhost").isEmpty());
  }

  @Test
  void serviceErrorAndLostConnection() throws Exception {
    // A missing page gives the service-error box and clears noError, which the test sets back by
    // hand before the lost-connection case.
    webApp.navigation.loadUrlAndWait("http://127.0.0.1:8480/missing");
    assertTrue(answer("OK").contains("Service connection issues"));
    waitForWebApplication();
    assertFalse(WebApp.noError);
    WebApp.noError = true;
    // invokeAndWait makes sure the loading dialog is visible before the script runs, so its hiding
    // below can be checked.
    SwingUtilities.invokeAndWait(() -> UserAuth.loadingDialog.setVisible(true));
    // The script runs off the test thread, so the test can wait for the message box and press OK.
    CompletableFuture.runAsync(() -> webApp.browser.mainFrame().get().executeJavaScript("auth.connectionLost(false)"));
    assertTrue(answer("OK").contains("Connection lost..."));
    assertFalse(UserAuth.loadingDialog.isVisible());
    assertFalse(WebApp.noError);
  }

  @Test
  void proxyThatRefusesLosesTheConnection() throws Exception {
    int port;
    // Closing the socket at once leaves a free port with nothing listening, so the proxy refuses
    // every connection.
    try (ServerSocket socket = new ServerSocket(0)) {
      port = socket.getLocalPort();
    }
    useProxy("system", port);
    try {
      CompletableFuture.runAsync(webApp::login);
      assertTrue(answer("OK").contains("Connection lost..."));
      waitForWebApplication();
    } finally {
      useProxy("none", 0);
    }
  }

  @Test
  void proxySettingsFromTheUpdater() throws Exception {
    // Copy-on-write because the server's handler thread adds entries while the test reads them.
    List<String> requests = new CopyOnWriteArrayList<>();
    HttpServer proxy = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
    proxy.createContext("/", exchange -> {
      String credentials = exchange.getRequestHeaders().getFirst("Proxy-Authorization");
      requests.add(exchange.getRequestURI() + " " + credentials);
      exchange.getResponseHeaders().add("Proxy-Authenticate", "Basic realm=\"proxy\"");
      byte[] body = "<p>through the proxy</p>".getBytes();
      // Requests without Proxy-Authorization get 407 and a Basic challenge; once credentials come,
      // 200 and a marker paragraph.
      exchange.sendResponseHeaders(credentials == null ? 407 : 200, body.length);
      exchange.getResponseBody().write(body);
      exchange.close();
    });
    proxy.start();
    JDialog dialog = UserAuth.dialog;
    try {
      useProxy("system", proxy.getAddress().getPort());
      // Applying the proxy builds a new dialog and reloads the browser on the web-application
      // page.
      assertNotSame(dialog, UserAuth.dialog);
      assertEquals(webApp.reactPathToUse(), webApp.browser.url());
      webApp.navigation.loadUrlAndWait(SITE + "/cas/login");
      assertEquals("through the proxy", webApp.findElementByTagName(webApp.browser, "p").get().innerText());
      // The absolute site URL in the request line shows the request went through the proxy, sent
      // with the expected Basic credentials after the challenge.
      assertTrue(requests.contains(SITE + "/cas/login Basic cHJveHktdXNlcjpwcm94eS1zZWNyZXQ="));
    } finally {
      useProxy("none", 0);
      proxy.stop(0);
    }
    // With the proxy removed, the site's own login form loads directly again.
    webApp.navigation.loadUrlAndWait(SITE + "/cas/login");
    assertTrue(webApp.findElementById(webApp.browser, "loginSubmit").isPresent());
  }

  @Test
  void connectionCheckTellsWhenTheStateChanges() throws Exception {
    File keyStoreFile = new File("target/www-localhost.p12");
    // The old store is deleted first, so keytool does not find the alias already there.
    keyStoreFile.delete();
    new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-keyalg", "RSA", "-alias",
        "site", "-dname", "CN=www.localhost", "-ext", "SAN=dns:www.localhost", "-validity", "2", "-keystore",
        keyStoreFile.getPath(), "-storepass", "changeit").inheritIO().start().waitFor();
    KeyStore keyStore = KeyStore.getInstance(keyStoreFile, "changeit".toCharArray());
    KeyManagerFactory keys = KeyManagerFactory.getInstance("SunX509");
    keys.init(keyStore, "changeit".toCharArray());
    TrustManagerFactory trust = TrustManagerFactory.getInstance("PKIX");
    trust.init(keyStore);
    SSLContext tls = SSLContext.getInstance("TLS");
    tls.init(keys.getKeyManagers(), trust.getTrustManagers(), null);
    // Made the default factory, so HttpsURLConnection clients in this process use these keys and
    // trust settings.
    HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
    // a proxy that answers the connection check itself, as https://www.localhost
    ServerSocket proxy = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
    // Each accepted connection is read as a CONNECT request and answered as established; the same
    // socket is then wrapped as the TLS server side, and every request gets 200 with the body
    // "ok".
    new Thread(() -> {
      while (!proxy.isClosed()) {
        try (Socket client = proxy.accept()) {
          skipHeaders(client.getInputStream());
          client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes());
          Socket site = tls.getSocketFactory().createSocket(client, null, true);
          skipHeaders(site.getInputStream());
          site.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 2\r\n\r\nok".getBytes());
          site.close();
        } catch (IOException e) {
          // next connection
        }
      }
    }).start();
    try {
      useProxy("system", proxy.getLocalPort());
      // The test waits for a status-change event whose old value is true after the proxy is set,
      // then one whose old value is false after it is removed.
      waitFor(() -> hostEvents.stream().anyMatch(e -> e.getPropertyName().equals("EventGuiConnectionStatusChange")
          && e.getOldValue().equals(true)));
      useProxy("none", 0);
      waitFor(() -> hostEvents.stream().anyMatch(e -> e.getPropertyName().equals("EventGuiConnectionStatusChange")
          && e.getOldValue().equals(false)));
    } finally {
      // Closing the socket makes accept throw, so the thread's loop ends.
      proxy.close();
    }
  }

  private static void skipHeaders(InputStream in) throws IOException {
    BufferedReader reader = new BufferedReader(new InputStreamReader(in));
    // Stops at the blank line that ends the headers, or at the end of the stream.
    for (String line = reader.readLine(); line != null && !line.isEmpty(); line = reader.readLine()) {
      // skip the request and its headers
    }
  }

  @Test
  void configurationFallsBackToDefaults() throws Exception {
    File config = new File(System.getProperty("mx.dbpath"), "mcu/userauth_api.json");
    String saved = Files.readString(config.toPath());
    try {
      JSONObject fromFile = webApp.getAPIConfigAsJSON();
      assertEquals(SITE + "/cas/login", fromFile.getString("USER_AUTH_DTIT_LINUX_LOGIN_URL"));
      config.delete();
      JSONObject defaults = webApp.getAPIConfigAsJSON();
      // Without the file, defaults come back, and they differ from the file's values and do not
      // point at localhost.
      assertFalse(defaults.similar(fromFile));
      assertFalse(defaults.getString("USER_AUTH_DTIT_LOGIN_URL").contains("localhost"));
      Files.writeString(config.toPath(), "not json");
      // Text that is not JSON gives the defaults.
      assertTrue(defaults.similar(webApp.getAPIConfigAsJSON()));
      Files.writeString(config.toPath(), "{\"USER_AUTH_URLPROXY\": \"localhost\"}");
      // A JSON object with only one key also gives the defaults, not a mix.
      assertTrue(defaults.similar(webApp.getAPIConfigAsJSON()));
    } finally {
      // Restored in finally, because the other tests read their URLs from this file.
      Files.writeString(config.toPath(), saved);
    }
    // with no Updater to name the configuration file
    URL[] classPath = Arrays.stream(System.getProperty("java.class.path").split(File.pathSeparator))
        .map(path -> assertDoesNotThrow(() -> new File(path).toURI().toURL())).toArray(URL[]::new);
    // WebApp is loaded in a new class loader whose parent is the platform loader, so its static
    // initialisation runs where no Updater has been set up; it must not throw.
    try (URLClassLoader host = new URLClassLoader(classPath, ClassLoader.getPlatformClassLoader())) {
      Class.forName(WebApp.class.getName(), true, host);
    }
  }

  @Test
  void missingAccountInformationChoice() throws Exception {
    // Task 15 shows a message box, so it runs off the test thread; pressing Cancel makes it return
    // 1.
    CompletableFuture<Object> choice = CompletableFuture.supplyAsync(
        () -> task(15, MicroXplorer.getIMainFrame().getRootFrame()));
    assertTrue(answer("Cancel").contains("Help -> Connection & Update (myST tab)."));
    assertEquals(1, choice.get(10, TimeUnit.SECONDS));
  }

  @Test
  @Order(Integer.MAX_VALUE)
  void closingTheEngine() throws Exception {
    // Task 19 gives the engine's folder under the application user folder; task 6 closes the
    // browser and deletes that folder.
    assertEquals(true, task(14, null));
    String folder = (String) task(19, null);
    assertEquals(new File(McuFinderGlobals.getApplicationUserDir(), "jxbrowser").getPath(), folder);
    assertTrue(new File(folder).isDirectory());
    task(6, null);
    assertTrue(webApp.browser.isClosed());
    assertFalse(new File(folder).exists());
  }
}
