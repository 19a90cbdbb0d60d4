/*
 * Starts the host application once per test run and keeps what the test classes share: the plugin,
 * host and plugin events, a copy of console output, and helpers that search Swing components,
 * wait, answer message boxes and fill the sign-in dialog. start is synchronized, and only its
 * first call sets things up; every call clears the collected events and output.
 */
package com.st.microxplorer.plugins.userauth;

import static org.junit.jupiter.api.Assertions.fail;

import com.st.microxplorer.maingui.MicroXplorer;
import com.st.microxplorer.mxsystem.MxSystem;
import com.st.microxplorer.plugin.PluginManage;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.beans.PropertyChangeEvent;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.swing.AbstractButton;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.output.TeeOutputStream;

import signin.SignInService;

/** The stand-in host as its start sets it up, with the sign-in stand-in, shared by the tests. */
final class TestHost {
  static final File INI = new File(UserAuth.iniFile2);
  /**
   * The old-format ini file lives in the same folder as the new one.
   */
  static final File OLD_INI = new File(INI.getParentFile(), "userauth.ini");
  /**
   * Copy-on-write because events arrive from browser and Swing threads while tests read the lists.
   */
  static final List<PropertyChangeEvent> hostEvents = new CopyOnWriteArrayList<>();
  static final List<PropertyChangeEvent> pluginEvents = new CopyOnWriteArrayList<>();
  static final ByteArrayOutputStream output = new ByteArrayOutputStream();
  static UserAuth userAuth;

  static synchronized void start() throws Exception {
    if (userAuth == null) {
      FileUtils.copyDirectory(new File("stubs/db"), new File(System.getProperty("mx.dbpath")));
      // The sign-in service listens on port 8480 with the accounts from the properties file, which
      // the tests sign in with.
      SignInService.start(8480, "stubs/accounts.properties");
      // System.out is teed before the host starts, so host and plugin messages reach both the
      // console and output.
      System.setOut(new PrintStream(new TeeOutputStream(System.out, output), true));
      MxSystem.getMxSystem().addPropertyChangeListener(hostEvents::add);
      MicroXplorer.startHost();
      userAuth = (UserAuth) PluginManage.getPlugin("UserAuth");
      // Task 5 adds pluginEvents as a listener of the plugin's own events.
      userAuth.getSpecificTask(5, (java.beans.PropertyChangeListener) pluginEvents::add);
    }
    hostEvents.clear();
    pluginEvents.clear();
    output.reset();
  }

  static Object task(int action, Object param) {
    return userAuth.getSpecificTask(action, param);
  }

  static List<Object> values(List<PropertyChangeEvent> events, String name) {
    return events.stream().filter(e -> e.getPropertyName().equals(name)).map(PropertyChangeEvent::getNewValue)
        .collect(Collectors.toList());
  }

  static void waitFor(BooleanSupplier condition) throws InterruptedException {
    // Polls every 100 ms and fails after 301 tries, about 30 seconds.
    for (int i = 0; !condition.getAsBoolean(); i++) {
      if (i > 300) {
        fail("timed out");
      }
      Thread.sleep(100);
    }
  }

  static <T> Stream<T> components(Component root, Class<T> type) {
    // Depth first, root before its children; a component that is not a container yields at most
    // itself.
    Stream<T> self = type.isInstance(root) ? Stream.of(type.cast(root)) : Stream.empty();
    return root instanceof Container ? Stream.concat(self, Arrays.stream(((Container) root).getComponents())
        .flatMap(c -> components(c, type))) : self;
  }

  static <T extends Component> T named(Component root, Class<T> type, String name) {
    return components(root, type).filter(c -> name.equals(c.getName())).findFirst().orElse(null);
  }

  static String text(Component root) {
    // Components that are neither labels nor text components add empty strings, so the result can
    // hold extra spaces.
    return components(root, Component.class).map(c -> c instanceof JTextComponent ? ((JTextComponent) c).getText()
        : c instanceof javax.swing.JLabel ? ((javax.swing.JLabel) c).getText() : "").collect(Collectors.joining(" "));
  }

  /** Waits for a message box, presses its button and returns the box's text. */
  static String answer(String button) throws Exception {
    // A one-element array lets the lambda keep the pane it found.
    JOptionPane[] pane = new JOptionPane[1];
    waitFor(() -> (pane[0] = Arrays.stream(Window.getWindows()).filter(Window::isShowing)
        .flatMap(w -> components(w, JOptionPane.class)).findFirst().orElse(null)) != null);
    String text = text(pane[0]);
    // The click runs on the event thread; no button with that text makes get throw.
    SwingUtilities.invokeAndWait(() -> components(pane[0], AbstractButton.class)
        .filter(b -> button.equals(b.getText())).findFirst().get().doClick());
    return text;
  }

  /** Signs in as a person would in the authentication dialog, "remember me" ticked. */
  static void signInThroughDialog(String email, String password) throws Exception {
    // Waits until the dialog shows and its login form is present, since the form loads after the
    // dialog appears.
    waitFor(() -> UserAuth.dialog.isShowing() && named(UserAuth.dialog, AbstractButton.class, "loginSubmit") != null);
    SwingUtilities.invokeAndWait(() -> {
      named(UserAuth.dialog, JTextComponent.class, "username").setText(email);
      named(UserAuth.dialog, JTextComponent.class, "password").setText(password);
      named(UserAuth.dialog, AbstractButton.class, "remember-me").doClick();
      named(UserAuth.dialog, AbstractButton.class, "loginSubmit").doClick();
    });
  }
}
