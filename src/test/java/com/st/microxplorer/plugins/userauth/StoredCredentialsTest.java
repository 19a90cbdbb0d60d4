/*
 * Tests the plugin's command registration, its activation with or without the ini file, the
 * carrying over of the old ini file, and the tasks answered from stored credentials.
 * TestHost.start clears events and output before each test, and the old ini file is deleted so it
 * cannot be carried over unasked. storeAndActivate writes the ini file, then activation reads it
 * and signs in without a dialog.
 */
package com.st.microxplorer.plugins.userauth;

import static com.st.microxplorer.plugins.userauth.TestHost.*;
import static org.junit.jupiter.api.Assertions.*;

import com.st.components.util.CommandLineManager;
import com.st.microxplorer.plugin.PluginManage;
import com.teamdev.jxbrowser.view.swing.BrowserView;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.Properties;

import javax.swing.JDialog;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;

/** The plug-in's registration, activation and the jobs it does from the credentials of its ini file. */
@Order(1)
class StoredCredentialsTest {
  @BeforeEach
  void start() throws Exception {
    TestHost.start();
    UserAuth.deleteIniFile(OLD_INI);
  }

  /**
   * updateIniFile returns true once the values are written; activation then signs in from them.
   */
  private void storeAndActivate(String email, String firstName) throws Exception {
    assertTrue(UserAuth.updateIniFile(INI, email, "Secret-1", firstName));
    userAuth.activatePlugin();
  }

  @Test
  void registeredWithItsCommands() {
    assertSame(userAuth, PluginManage.getPlugin("UserAuth"));
    // login takes a fixed number of arguments, so one argument prints its usage; login_with_gui
    // takes none, so one argument fails.
    assertFalse(CommandLineManager.run("login ann@example.com"));
    assertTrue(output.toString().contains("Usage: login using email and password"));
    assertTrue(CommandLineManager.run("logout"));
    assertFalse(CommandLineManager.run("login_with_gui now"));
  }

  @Test
  void activationWithoutIniBuildsTheDialogs() {
    UserAuth.deleteIniFile(INI);
    userAuth.activatePlugin();
    assertNotNull(UserAuth.loadingDialog);
    assertEquals(1, components(UserAuth.dialog, BrowserView.class).count());
    System.setProperty("mx.proxystatus", "0");
    try {
      // With mx.proxystatus at 0, activation builds the dialog without a browser view and shows
      // the internet-connection message.
      userAuth.activatePlugin();
    } finally {
      System.clearProperty("mx.proxystatus");
    }
    assertEquals(0, components(UserAuth.dialog, BrowserView.class).count());
    assertTrue(text(UserAuth.dialog).contains("This feature requires internet connection"));
  }

  @Test
  void activationWithStoredIniSignsIn() throws Exception {
    storeAndActivate("ann@example.com", "Ann");
    assertEquals(List.of("Ann"), values(hostEvents, "EventMxSystemAuthLogin"));
    // A start from stored credentials sends the host login event with the first name but no plugin
    // login event; with mx.mode at 2, it sends the plugin event as well.
    assertEquals(List.of(), values(pluginEvents, "EventAuthLogin"));
    System.setProperty("mx.mode", "2");
    try {
      userAuth.activatePlugin();
    } finally {
      System.clearProperty("mx.mode");
    }
    assertEquals(List.of("Ann"), values(pluginEvents, "EventAuthLogin"));
    // a start with stored credentials builds no dialog
    JDialog dialog = UserAuth.dialog;
    // A null dialog checks that deactivatePlugin copes with having no dialog; the real one is put
    // back afterwards for later tests.
    UserAuth.dialog = null;
    try {
      userAuth.deactivatePlugin();
    } finally {
      UserAuth.dialog = dialog;
    }
  }

  @Test
  void storedCredentialsAnswerTasks() throws Exception {
    storeAndActivate("ann@example.com", "Ann");
    // Tasks 1 and 4 report the stored sign-in; task 13 prints the email as the analytics id.
    assertEquals(true, task(1, false));
    assertEquals(true, task(4, null));
    task(2, null);
    assertEquals(List.of("Ann"), values(pluginEvents, "EventAuthLogin"));
    task(13, null);
    assertTrue(output.toString().contains("Analytics AUTH_User_id = ann@example.com"));
    assertEquals(true, task(16, null));
    assertEquals("Ann", task(17, UserAuth.readIniFile(INI).getProperty("firstname")));
    // Task 17 decrypts an ini value; a parameter that is not a String gives an empty string.
    assertEquals("", task(17, 5));
    assertEquals(INI.getPath(), task(18, null));
  }

  @Test
  void oldIniIsCarriedOver() throws Exception {
    UserAuth.deleteIniFile(INI);
    // The old-format file alone is present; activation carries its values into the new ini,
    // readable through task 17, and signs in.
    Files.copy(Paths.get("src/test/resources/userauth.ini"), OLD_INI.toPath());
    userAuth.activatePlugin();
    Properties props = UserAuth.readIniFile(INI);
    assertEquals("ann@example.com", task(17, props.getProperty("email")));
    assertEquals("Secret-1", task(17, props.getProperty("password")));
    assertEquals(List.of("Ann"), values(hostEvents, "EventMxSystemAuthLogin"));
  }

  @Test
  void iniMissingAKeyIsDeleted() throws Exception {
    // A file without a password entry is deleted, and nobody is signed in.
    Files.writeString(INI.toPath(), "email=x\nfirstname=y\n");
    userAuth.activatePlugin();
    assertFalse(INI.exists());
    assertEquals(false, task(4, null));
    assertEquals(List.of(), values(hostEvents, "EventMxSystemAuthLogin"));
  }

  @Test
  void nullOrEmptyValues() throws Exception {
    // A null email writes no file; text that was not encrypted gives null; an empty email prints
    // no analytics id.
    assertFalse(UserAuth.updateIniFile(INI, null, "Secret-1", "Ann"));
    assertFalse(INI.exists());
    assertNull(task(17, "not encrypted"));
    storeAndActivate("", "Ann");
    task(13, null);
    assertFalse(output.toString().contains("AUTH_User_id"));
  }

  @Test
  void logoutDeletesTheIniFilesAndAsksForALogin() throws Exception {
    storeAndActivate("ann@example.com", "Ann");
    Files.copy(Paths.get("src/test/resources/userauth.ini"), OLD_INI.toPath());
    assertTrue(CommandLineManager.run("logout"));
    // Logout deletes both ini files and sends one logout event each to the plugin's and the host's
    // listeners.
    assertFalse(INI.exists() || OLD_INI.exists());
    assertEquals(1, values(pluginEvents, "EventAuthLogout").size());
    assertEquals(1, values(hostEvents, "EventMxSystemAuthLogout").size());
    assertEquals(false, task(4, null));
  }
}
