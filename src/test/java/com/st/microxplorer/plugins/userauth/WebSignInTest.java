/*
 * Tests signing in through the login command, the login dialog and the tasks that ask for a
 * sign-in, using the accounts of the sign-in service: which events fire, what the ini file keeps
 * and what logout clears. Each test starts and ends signed out. start clears events again after
 * its own logout, so that logout's events do not count in the test.
 */
package com.st.microxplorer.plugins.userauth;

import static com.st.microxplorer.plugins.userauth.TestHost.*;
import static org.junit.jupiter.api.Assertions.*;

import com.st.components.util.CommandLineManager;

import java.beans.PropertyChangeListener;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;

/** Signing in through the web application page and the sign-in stand-in. */
@Order(2)
class WebSignInTest {
  @BeforeEach
  void start() throws Exception {
    TestHost.start();
    CommandLineManager.run("logout");
    hostEvents.clear();
    pluginEvents.clear();
  }

  @AfterEach
  void signOut() {
    CommandLineManager.run("logout");
  }

  private WebApp webApp() {
    return WebApp.getInstance();
  }

  @Test
  void typedLoginRemembered() throws Exception {
    // The last argument y keeps the credentials in the ini file, encrypted; n keeps nothing.
    assertTrue(CommandLineManager.run("login ann@example.com Secret-1 y"));
    assertEquals(List.of("Ann"), values(pluginEvents, "EventAuthLogin"));
    assertEquals(List.of("Ann"), values(hostEvents, "EventMxSystemAuthLogin"));
    assertEquals(true, task(4, null));
    // Task 1 runs on another thread with a 10-second bound, so a task that blocks fails the test
    // instead of hanging it.
    assertEquals(true, CompletableFuture.supplyAsync(() -> task(1, true)).get(10, TimeUnit.SECONDS));
    Properties props = UserAuth.readIniFile(INI);
    assertEquals("ann@example.com", task(17, props.getProperty("email")));
    assertEquals("Secret-1", task(17, props.getProperty("password")));
    assertEquals("Ann", task(17, props.getProperty("firstname")));
    // A second login while signed in still succeeds and only reports the existing connection.
    assertTrue(CommandLineManager.run("login ann@example.com Secret-1 y"));
    assertTrue(output.toString().contains("You are already connected"));
  }

  @Test
  void typedLoginNotRemembered() {
    // A wrong password fails; a later login as another account still works.
    assertFalse(CommandLineManager.run("login ann@example.com wrong y"));
    assertTrue(CommandLineManager.run("login bob@example.com Secret-2 n"));
    assertEquals(List.of("Bob"), values(hostEvents, "EventMxSystemAuthLogin"));
    assertEquals(true, task(4, null));
    assertFalse(INI.exists());
  }

  @Test
  void logoutAfterWebSignInThenWrongPassword() {
    assertTrue(CommandLineManager.run("login ann@example.com Secret-1 y"));
    assertTrue(CommandLineManager.run("logout"));
    assertEquals(false, task(4, null));
    // Logout empties the web application's stored auth item and the localhost cookies, not only
    // the ini file.
    assertTrue(webApp().browser.mainFrame().get().localStorage().item("CUBEMX-WEBAPP-AUTH").isEmpty());
    assertTrue(webApp().profile.cookieStore().of("localhost").isEmpty());
    assertFalse(INI.exists());
    assertEquals(1, values(pluginEvents, "EventAuthLogout").size());
    assertEquals(1, values(hostEvents, "EventMxSystemAuthLogout").size());
    // the service is asked again: a wrong password fails
    assertFalse(CommandLineManager.run("login ann@example.com wrong y"));
    assertTrue(output.toString().contains("Invalid credentials: wrong email or password."));
    assertEquals(webApp().reactPathToUse(), webApp().browser.url());
    assertEquals(false, task(4, null));
  }

  @Test
  void loginWithGui() throws Exception {
    // login_with_gui blocks until the dialog is used, so it runs on another thread while the
    // dialog is filled.
    CompletableFuture<Boolean> login = CompletableFuture.supplyAsync(() -> CommandLineManager.run("login_with_gui"));
    signInThroughDialog("ann@example.com", "Secret-1");
    assertTrue(login.get(30, TimeUnit.SECONDS));
    assertFalse(UserAuth.dialog.isShowing());
    assertEquals("Ann", task(17, UserAuth.readIniFile(INI).getProperty("firstname")));
  }

  @Test
  void taskTenSignsInWithSuccessMessage() throws Exception {
    // Task 10 returns false at once and opens the dialog; the success message comes as the old
    // value of the host login event.
    assertEquals(false, task(10, true));
    signInThroughDialog("bob@example.com", "Secret-2");
    waitFor(() -> !values(hostEvents, "EventMxSystemAuthLogin").isEmpty());
    assertEquals("Authentication completed with success", hostEvents.stream()
        .filter(e -> e.getPropertyName().equals("EventMxSystemAuthLogin")).findFirst().get().getOldValue());
    assertEquals("Bob", task(17, UserAuth.readIniFile(INI).getProperty("firstname")));
  }

  @Test
  void taskSevenRetriggersTheActionOnce() throws Exception {
    // Task 7 keeps the action name, and the sign-in re-sends it; task 8 afterwards must not send
    // it a second time.
    task(7, "download");
    signInThroughDialog("ann@example.com", "Secret-1");
    waitFor(() -> !values(pluginEvents, "EventAuthRetigerAction").isEmpty());
    task(8, null);
    assertEquals(List.of("download"), values(pluginEvents, "EventAuthRetigerAction"));
  }

  @Test
  void taskTwelveWithoutSignInShowsTheError() throws Exception {
    // Without a sign-in, task 12 shows an error box and returns false once it is answered.
    CompletableFuture<Object> check = CompletableFuture.supplyAsync(() -> task(12, false));
    assertTrue(answer("OK").contains("Please login to download a software package"));
    assertEquals(false, check.get(10, TimeUnit.SECONDS));
  }

  @Test
  void webApplicationConsoleMessagesAreLogged() {
    // Console messages of the page reach System.out with a prefix.
    webApp().browser.mainFrame().get().executeJavaScript("console.log('page ready')");
    assertTrue(output.toString().contains("Web application message: page ready"));
  }

  @Test
  void listenersAreAddedOnceAndRemoved() {
    PropertyChangeListener listener = event -> { };
    int before = userAuth.getPcs().getPropertyChangeListeners().length;
    // Adding the same listener twice through task 5 registers it once; task 9 removes it.
    task(5, listener);
    task(5, listener);
    assertEquals(before + 1, userAuth.getPcs().getPropertyChangeListeners().length);
    task(9, listener);
    assertEquals(before, userAuth.getPcs().getPropertyChangeListeners().length);
  }
}
