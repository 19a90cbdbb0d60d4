package com.st.microxplorer.plugins.userauth;

import com.st.components.util.CommandLineListener;
import com.st.components.util.CommandLineManager;
import com.st.microxplorer.customgui.IconsList;
import com.st.microxplorer.maingui.MainPanel;
import com.st.microxplorer.maingui.MicroXplorer;
import com.st.microxplorer.mcufinder.db.McuFinderGlobals;
import com.st.microxplorer.mcufinder.gui.WebUtils;
import com.st.microxplorer.mxsystem.MxSystem;
import com.st.microxplorer.plugin.IPluginMenuBar;
import com.st.microxplorer.plugin.IPluginRibbonBar;
import com.st.microxplorer.plugin.IPluginToolBar;
import com.st.microxplorer.plugin.PluginManage;
import com.st.microxplorer.plugin.PluginView;
import com.st.microxplorer.util.ProcessBarDialog;
import com.teamdev.jxbrowser.view.swing.BrowserView;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.LineBorder;

import org.apache.commons.io.FileUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.json.JSONObject;

/**
 * <p>
 * User Authentication Manager plugin:</br>
 * Ability to connect to myST to access and download software files and components from ST website.</br>
 * Connection to myST is also available from IDE mode.
 * </p>
 */
public class UserAuth extends PluginView implements PropertyChangeListener {
  /********************************************************************************************************************
   * Local Constants
   *******************************************************************************************************************/
  static final Logger log = LogManager.getLogger(UserAuth.class);

  private MainPanel mainCubeMxPanel;
  private JPanel mainPanel;
  private JComponent webAppContainer;
  private int proxyStatus;
  // MicroXplorer font name
  private final String defaultFontName = UIManager.getFont("Label.font").getFontName();
  public static JDialog dialog;
  public static JDialog loadingDialog;

  /**
   * support for event management
   */
  private final PropertyChangeSupport pcs = new PropertyChangeSupport(this);

  /**
   * store the action listener to retrigger after authentication with success
   */
  public static String actionListener = null;

  /********************************************************************************************************************
   * Local Variables
   *******************************************************************************************************************/
  // ini file where email / firstname / password are saved
  private static final String iniFile = System.getProperty("user.home") + File.separator +
      ".stm32cubemx" + UserauthConstants.INI_FILE_URL + "userauth.ini";

  protected static final String iniFile2 = System.getProperty("user.home") + File.separator +
      ".stm32cubemx" + UserauthConstants.INI_FILE_URL + "userauth2.ini";

  // activate auth plugin wih log/pwd fields displayed
  private static boolean normalActivate = true;
  // global properties (email, firstname, password ...) loaded
  private static Properties globalProps;

  public static volatile boolean commandLineLoginForm = false;
  public static volatile boolean commandLineLoginAnswered = false;
  public static volatile boolean commandLineLoginSuccess = false;
  public static boolean goodCheckConnection = false;

  /**
   * Constructor of the {@link UserAuth} class
   */
  public UserAuth() {
    log.info("Init User Auth plugin");
    initCommands();

  }

  /**
   * add plugin to tool bar
   * THIS PLUGIN DOES NOT DISPLAY ANYTHING IN UI, BUT IT ANSWERS CALLS.
   *
   * @param toolbar main application tool bar
   */
  @Override
  public void addToToolBar(IPluginToolBar toolbar) {
    // do nothing
  }

  /**
   * add plugin to menu bar
   * THIS PLUGIN DOES NOT DISPLAY ANYTHING IN UI, BUT IT ANSWERS CALLS.
   *
   * @param menu main application menu bar
   */
  @Override
  public void addToMenuBar(IPluginMenuBar menu) {
    // do nothing
  }

  /**
   * add plugin to ribbon bar
   *
   * @param ribbon : main application ribbon bar
   */
  @Override
  public void addToRibbonBar(IPluginRibbonBar ribbon) {
    // do nothing
  }

  /**
   * update ribbon bar
   */
  public void UpdateRibbonBar(String newCurrentRibbonLocation, String newMcuButtonLbl, String newProjectButtonLbl,
      String newConfigurationButtonLbl) {
    // do nothing
  }

  /**
   * @param outputTab main application output Tab
   */
  @Override
  public void addToOutputTab(JTabbedPane outputTab) {
    // do nothing
  }

  /**
   * get plugin name
   *
   * @return plugin name
   */
  @Override
  public String getName() {
    return "UserAuth";
  }

  /**
   * Get the Plugin UI
   * THIS PLUGIN DOES NOT DISPLAY ANYTHING IN UI, BUT IT ANSWERS CALLS.
   *
   * @return user interface to display
   */
  @Override
  public Component getUI() {
    return null;
  }

  /**
   * @return always true
   */
  public boolean isVisible() {
    return true;
  }

  /**
   * Save in XML format, the plugin configuration
   *
   * @param fileName : configuration file name
   */
  @Override
  public void saveConfig(String fileName) {
    // do nothing
  }

  /**
   * Load Plugin configuration
   *
   * @param fileName : configuration file name
   */
  @Override
  public void loadConfig(String fileName) {
    // do nothing
  }

  /**
   * Enable plugin
   */
  @Override
  public void activatePlugin() {
    checkInfile();

    // for each activateplugin creation of a new object
    if (normalActivate) {
      log.info("activating auth plugin");
      MxSystem.getMxSystem().addPropertyChangeListener(this);


      mainCubeMxPanel = MicroXplorer.getIMainFrame().getMainPanel();
      mainCubeMxPanel.isOutputTabVisible();
      mainCubeMxPanel.setOutputTabVisible(false);

      loadingDialog = new JDialog();
      loadingDialog.setModalityType(Dialog.ModalityType.MODELESS);
      loadingDialog.setUndecorated(true);


      Border border = new LineBorder(Color.GRAY, 1);
      JPanel contentPane = new JPanel();

      contentPane.setLayout(new GridBagLayout());

      ImageIcon imageIcon = new ImageIcon(getClass().getResource("/images/spinner.gif"));
      contentPane.add(new JLabel("Loading.... Please wait.", imageIcon, JLabel.CENTER));

      loadingDialog.getRootPane().setBorder(border);
      loadingDialog.setContentPane(contentPane);
      loadingDialog.setSize(300, 200);
      loadingDialog.setAlwaysOnTop(true);
      loadingDialog.setLocationRelativeTo(MicroXplorer.getIMainFrame().getRootFrame());
      loadingDialog.setVisible(false);


      webAppContainer = getBrowserView();
      webAppContainer.setVisible(true);

      dialog = new JDialog(MicroXplorer.getIMainFrame().getRootFrame(), "User Authentication Dialog", true);

      dialog.add(webAppContainer);
      dialog.repaint();
      dialog.revalidate();

      dialog.setIconImage(MicroXplorer.getIMainFrame().getRootFrame().getIconImage());
      dialog.pack();
      dialog.setLocationRelativeTo(MicroXplorer.getIMainFrame().getRootFrame());
      // Sobrecharger la méthode windowClosing
      dialog.addWindowListener(new WindowAdapter() {
        @Override
        public void windowClosing(WindowEvent e) {
          // ajouter le contenu par défaut
          if (WebApp.getInstance().browser != null) {
            if (!WebApp.getInstance().browser.isClosed()) {
              if (!(WebApp.getInstance().browser.url().contains("db/plugins/mcufinder/reactClient1/index.htm"))
                  && !(WebApp.getInstance().browser.url().contains(WebApp.getInstance().jsonObject.getString("USER_AUTH_DTIT_LOGIN_URL")))) {
                WebApp.getInstance().browser.navigation().loadUrl(WebApp.getInstance().reactPathToUse());
              }
            }
          }
        }
      });
    } else {
      // global login to inform plugins of the new authentication state
      MxSystem.getMxSystem().firePropertyChange("EventMxSystemAuthLogin", null,
          new StringCryptAES().decrypt(globalProps.getProperty("firstname")));
      if ((MainPanel.isIdeMode())) {
        pcs.firePropertyChange("EventAuthLogin", null,
            new StringCryptAES().decrypt(globalProps.getProperty("firstname")));
      }
    }
  }

  private void deleteAllInifiles() {
    deleteIniFile(new File(UserAuth.iniFile2));
    deleteIniFile(new File(UserAuth.iniFile));
  }

  private void checkInfile() {
    File inifile = new File(UserAuth.iniFile2);
    if (!inifile.exists()) {
      File ancientIniFile = new File(UserAuth.iniFile);
      if (!ancientIniFile.exists()) {
        // Normal - login / pwd requested
        normalActivate = true;
      } else {
        // Read ini file
        Properties ancientProp = readIniFile(ancientIniFile);
        if (ancientProp.containsKey("email") && ancientProp.containsKey("password") && ancientProp.containsKey("firstname")) {
          StringCrypt oldCrypter = new StringCrypt();
          updateIniFile(inifile,
              oldCrypter.decrypt(ancientProp.getProperty("email")),
              oldCrypter.decrypt(ancientProp.getProperty("password")),
              oldCrypter.decrypt(ancientProp.getProperty("firstname")));
        }

        // Read new ini file
        Properties props = readIniFile(inifile);
        if (props != null) {
          if (props.containsKey("email") && props.containsKey("password") && props.containsKey("firstname")) {
            //Normal - login / pwd not requested
            globalProps = props;
            normalActivate = false;
            getBrowserView();
          } else {
            // corrupt ini file - remove it - Normal - login / pwd requested
            deleteAllInifiles();
            normalActivate = true;
          }
        } else {
          //Normal - login / pwd requested
          normalActivate = true;
        }
      }
    } else {
      // Read ini file
      Properties props = readIniFile(inifile);
      if (props.containsKey("email") && props.containsKey("password") && props.containsKey("firstname")) {
        //Normal - login / pwd not requested
        globalProps = props;
        normalActivate = false;
        getBrowserView();
      } else {
        // corrupt ini file - remove it - Normal - login / pwd requested
        deleteAllInifiles();
        normalActivate = true;
      }
    }
  }

  /**
   * Disable plugin
   */
  @Override
  public void deactivatePlugin() {
    if (dialog != null) dialog.setVisible(false);
  }

  /**
   * Generate a specific text report (the text report is grant by the main application. It allows to agregate
   * a report from each plugin). The main text report is generated and the plugin should generate its own part
   * of the report
   *
   * @param writer : output writer
   * @return true if there are a plugin inside the text report else false
   */
  @Override
  public boolean generateTextReport(PrintWriter writer) {
    // do nothing
    return false;
  }

  /**
   * If an error occurs, the skip to error function allow to go to the plugin with the described error
   *
   * @param error : error to check
   */
  @Override
  public void skipToError(String error) {
    // do nothing
  }

  /**
   * Notify a property change event
   *
   * @param evt : information on the property that has just changed
   */
  @Override
  public void propertyChange(PropertyChangeEvent evt) {
    // do nothing
  }

  /**
   * Specific call for data exchange with a specific plugin
   *
   * @param action : action to perform by the plugin
   * @param param  : param for the action

   * @return null in the most of case except if the method send back informations
   */
  @Override
  public Object getSpecificTask(int action, Object param) {
    if (!(webAppContainer instanceof BrowserView)) {
      webAppContainer = getBrowserView();
      if (dialog != null && webAppContainer != null) {
        dialog.add(webAppContainer);
        dialog.repaint();
        dialog.revalidate();
        dialog.pack();
        dialog.setLocationRelativeTo(MicroXplorer.getIMainFrame().getRootFrame());
      }
    }

    PropertyChangeListener[] currentListeners = pcs.getPropertyChangeListeners();
    boolean alreadyRegistered = false;
    switch (action) {
      case 1: // check authentication, login if requested
        if (normalActivate) {
          WebApp.getInstance().msg = null;
          return handleAuthentication((boolean) param);
        } else {
          return true;
        }
      case 2://post authentication / send user connect information
        if (normalActivate) {
          dialog.setVisible(false);
          JSONObject authInfo = (JSONObject) param;
          pcs.firePropertyChange("EventAuthLogin", null, authInfo.get("FirstName").toString());
        } else {
          pcs.firePropertyChange("EventAuthLogin", null, new StringCryptAES().decrypt(globalProps.getProperty("firstname")));
        }
        return null;
      case 3: // logout
        deleteAllInifiles();
        if (normalActivate) {
          WebApp.getInstance().logout();
        } else {
          globalProps = null;
          // recheck ini files
          activatePlugin();
        }
        // warn other plugins that user is log out
        pcs.firePropertyChange("EventAuthLogout", null, null);
        MxSystem.getMxSystem().firePropertyChange("EventMxSystemAuthLogout", null, param);
        return null;
      case 4: // is authenticated
        if (normalActivate) {
          return WebApp.getInstance().isAuthenticated();
        } else {
          return true;
        }

      case 5: // add property change listener
        for (PropertyChangeListener propertyChangeListener : currentListeners) {
          if (propertyChangeListener.equals(param)) {
            alreadyRegistered = true;
            break;
          }
        }
        if (!alreadyRegistered) {
          addPropertyChangeListener((PropertyChangeListener) param);
        }

        return null;
      case 6: // close the web engine
        WebApp.getInstance().closeEngineExplicitlyFromAuth();
        return null;
      case 7: // authenticate and remember the action to retrigger
        WebApp.getInstance().msg = null;
        actionListener = (String) param; // save the action Listener for the next authentication
        return handleAuthentication(true);
      case 8:
        // Fire message with same listener registered to execute handleAuthentication
        if (actionListener != null) {
          pcs.firePropertyChange("EventAuthRetigerAction", null, actionListener);
          actionListener = null;
        }
        return null;
      case 9: // remove property change listener
        for (PropertyChangeListener propertyChangeListener : currentListeners) {
          if (propertyChangeListener.equals(param)) {
            alreadyRegistered = true;
            break;
          }
        }
        if (alreadyRegistered) {
          removePropertyChangeListener((PropertyChangeListener) param);
        }
        return null;
      case 10: // check authentication with success message
        if (normalActivate) {
          WebApp.getInstance().msg = "Authentication completed with success";
          return handleAuthentication((boolean) param);
        } else {
          return true;
        }
      case 11: // reactivate plugin
        checkInfile();
        if (normalActivate) {
          webAppContainer = getBrowserView();
          dialog = new JDialog(MicroXplorer.getIMainFrame().getRootFrame(), "User Authentication Dialog", true);
          dialog.add(webAppContainer);
          dialog.repaint();
          dialog.revalidate();
          dialog.setIconImage(MicroXplorer.getIMainFrame().getRootFrame().getIconImage());
          dialog.pack();
          dialog.setLocationRelativeTo(MicroXplorer.getIMainFrame().getRootFrame());

          // Sobrecharger la méthode windowClosing
          dialog.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
              // ajouter le contenu par défaut
              if (WebApp.getInstance().browser != null && !WebApp.getInstance().browser.isClosed()
                  && !(WebApp.getInstance().browser.url().contains("db/plugins/mcufinder/reactClient1/index.htm"))
                  && !(WebApp.getInstance().browser.url().contains(WebApp.getInstance().jsonObject.getString("USER_AUTH_DTIT_LOGIN_URL")))) {
                WebApp.getInstance().browser.navigation().loadUrl(WebApp.getInstance().reactPathToUse());
              }
            }
          });
        } else {
          MxSystem.getMxSystem().firePropertyChange("EventMxSystemAuthLogin", null,
              (new StringCryptAES().decrypt(globalProps.getProperty("firstname"))));
          if ((MainPanel.isIdeMode())) {
            pcs.firePropertyChange("EventAuthLogin", null, new StringCryptAES().decrypt(globalProps.getProperty("firstname")));
          }
        }
        return null;
      case 12: // check authentication, error dialog if not logged in
        if (normalActivate) {
          boolean autStatus = handleAuthentication((boolean) param);
          if (autStatus == false) {
            JOptionPane.showMessageDialog(MicroXplorer.getIMainFrame().getRootFrame(),
                "<html><p>Please login to download a software package.<br>Go to Help -> STM32Cube updates -> Connection to myST</p></html>", "User Authentication Manager", JOptionPane.ERROR_MESSAGE);
          }
          return autStatus;
        } else {
          return true;
        }
      case 13: // send user id to the analytics plugin
        if (normalActivate) {
          if (WebApp.getInstance().isAuthenticated()) {
            sendUserAuthIDForUpdater(WebApp.getInstance().getAuthInfo().get("sub").toString());
          }
        } else {
          String info = new StringCryptAES().decrypt(globalProps.getProperty("email"));
          if (info == null || info.isEmpty() || info.isBlank()) {
            //login / pwd missing in ini file
          } else {
            sendUserAuthIDForUpdater(new StringCryptAES().decrypt(globalProps.getProperty("email")));
          }
        }
        return null;
      case 14:
        return WebApp.appInitialized();
      case 15: {
        /*
         * Warn the user that he needs to provide login / pwd to get updates from myST:
         * - possibility to enter log/pwd or cancel
         */
        Object[] options = {"Enter myST account information",
            "Cancel"};

        JPanel customPanel = new JPanel();
        customPanel.setLayout(new BoxLayout(customPanel, BoxLayout.X_AXIS));

        customPanel.add(new JLabel(new ImageIcon(IconsList.InfoLightBlue.getImage(ProcessBarDialog.resizeInt(50)))));
        customPanel.add(Box.createRigidArea(new Dimension(20, 0)));
        JTextArea myStLabel;
        switch (McuFinderGlobals.getMode()) {
          case 1:// STM32CubeMX
            myStLabel = new JTextArea("Downloading software components from st.com requires myST login information.\n" +
                "\n" +
                "Please enter it in next window or manage it in the menu\n" +
                "Help -> Connection & Update (myST tab).\n");
            break;
          case 2:// STM32CubeIDE
            myStLabel = new JTextArea("Downloading software components from st.com requires myST login information.\n" +
                "\n" +
                "Please enter it in next window or manage it in the menu\n" +
                "Help -> STM32Cube updates -> Connection to myST.\n");
            break;
          default:// Default value
            myStLabel = new JTextArea("Downloading software components from st.com requires myST login information.\n" +
                "\n" +
                "Please enter it in next window or manage it in the menu\n" +
                "Help -> Connection & Update (myST tab).\n");
            break;
        }
        myStLabel.setWrapStyleWord(true);
        myStLabel.setLineWrap(true);
        myStLabel.setEditable(false);
        myStLabel.setBorder(BorderFactory.createEmptyBorder());
        myStLabel.setAlignmentX(JTextArea.LEFT_ALIGNMENT);
        customPanel.add(myStLabel);
        customPanel.setPreferredSize(new Dimension(400, 100));

        return JOptionPane.showOptionDialog((Container) param, customPanel, "Missing myST information",
            JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE, null, options,
            options[0]);
      }
      case 16: {
        return new File(UserAuth.iniFile2).exists();
      }
      case 17: {
        if (param instanceof String) {
          return new StringCryptAES().decrypt(param.toString());
        } else return "";
      }
      case 18: {
        return iniFile2;
      }

      case 19:
        return WebApp.getInstance().getProfileDirectoryPath();
      default:
        break;
    }
    return null;
  }

  /**
   * Resize the plugin
   */
  @Override
  public void resize() {
    // do nothing
  }

  public JComponent getBrowserView() {
    goodCheckConnection = false;
    proxyStatus = WebUtils.checkProxyStatus(mainPanel, true);
    log.info("Internet connection configuration mode: " + proxyStatus);
    if (proxyStatus == 1) {
      // no Proxy or good proxy
      WebApp.getInstance();
      goodCheckConnection = true;

      return WebApp.getInstance().getView();
    } else {
      if (proxyStatus != 1) {
        // incorect proxy, display message
        JLabel message = new JLabel("This feature requires internet connection... ");
        message.setFont(new Font(defaultFontName, Font.BOLD, 20));
        JLabel detail;
        switch (McuFinderGlobals.getMode()) {
          case 1:// STM32CubeMX
            detail = new JLabel("Please go to \"Help\" -> \"Connection & Updates\" -> \"Connections Parameters\""
                + " and Configure your connection settings");
            break;
          case 2:// STM32CubeIDE
            detail = new JLabel("Please go to \"Window\" -> \"Preferences\" -> \"NetWork connections\" and Configure your connection settings,"
                + " then \"Preferences\" -> \"STM32Cube\" -> \"Firmware Updater\" and click on \"Check connection\"");
            break;
          default:// Default value
            detail = new JLabel("Configure your connection settings");
            break;
        }

        JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.PAGE_AXIS));

        message.setAlignmentX(JLabel.CENTER_ALIGNMENT);
        detail.setAlignmentX(JLabel.CENTER_ALIGNMENT);

        panel.add(message);
        panel.add(Box.createRigidArea(new Dimension(0, 10)));
        panel.add(detail);
        goodCheckConnection = false;
        return panel;
      } else {
        JPanel panel = new JPanel();
        panel.add(new JLabel("No current product selected!"));
        goodCheckConnection = false;
        return panel;
      }
    }

  }

  /**
   * Authenticate the current user
   *
   * @param payload true to start the login when not yet authenticated
   */
  private boolean handleAuthentication(boolean payload) {
    // No need to authenticate in STM32CubeProgrammer
    if (McuFinderGlobals.getMode() == 0) {
      return true;
    }

    WebApp.noError = true;
    if (payload) {
      if (!WebApp.getInstance().isAuthenticated()) {
        // Authenticate in background, then show the authentication dialog
        loadingDialog.setVisible(true);
        new Thread(() -> {
          WebApp.getInstance().login();
          if (WebApp.noError) {
            SwingUtilities.invokeLater(() -> {
              loadingDialog.setVisible(false);
              dialog.setVisible(true);
            });
          }
        }).start();
      } else {
        // already authenticated
        return true;
      }
    } else {
      return WebApp.getInstance().isAuthenticated();
    }
    return false;
  }

  public PropertyChangeSupport getPcs() {
    return pcs;
  }

  public void addPropertyChangeListener(PropertyChangeListener listener) {
    pcs.addPropertyChangeListener(listener);
  }

  /**
   * Remove property change listener
   *
   * @param listener to remove
   */
  public void removePropertyChangeListener(PropertyChangeListener listener) {
    pcs.removePropertyChangeListener(listener);
  }

  /**
   * read iniFile
   */
  public static Properties readIniFile(File iniFile) {
    Properties props = null;
    if (iniFile.exists()) {
      try (FileInputStream fis = new FileInputStream(iniFile)) {
        props = new Properties();
        props.load(fis);
      } catch (IOException ex) {
        ex.printStackTrace();
        return null;
      }
    }
    return props;
  }

  /**
   * delete iniFile
   */
  public static void deleteIniFile(File iniFile) {
    try {
      if (iniFile.exists())
        FileUtils.forceDelete(iniFile);
    } catch (IOException exx) {
      log.error("Unexpected exception: " + exx.getMessage());
    }
  }

  /**
   * update iniFile
   */
  public static boolean updateIniFile(File iniFile, String email, String pwd, String firstname) {
    // Overwrite the ini file
    if (iniFile.exists()) iniFile.delete();
    if ((email == null) || (pwd == null) || (firstname == null)) {
      return false;
    } else {
      File file = iniFile.getParentFile();
      if (!file.exists() && !file.mkdirs()) {
        log.error("Could not create directory: " + file.getAbsolutePath());
        return false;
      }

      try {
        iniFile.createNewFile();
      } catch (IOException e) {
        log.error("Unexpected exception: " + e.getMessage());
        return false;
      }
      try (FileInputStream fis = new FileInputStream(iniFile);
           FileOutputStream fos = new FileOutputStream(iniFile)) {
        Properties props = new Properties();
        props.load(fis);
        props.clear();
        String[][] newProperties = {
            {"email", new StringCryptAES().crypt(email)},
            {"password", new StringCryptAES().crypt(pwd)},
            {"firstname", new StringCryptAES().crypt(firstname)},
        };
        for (String[] property : newProperties) {
          String key = property[0];
          String value = property[1];
          if (!props.containsKey(key)) {
            props.setProperty(key, value);
          }
        }
        props.store(fos, null);
      } catch (IOException e) {
        log.error("Unexpected exception: " + e.getMessage());
        return false;
      }
    }
    return true;
  }

  private void initCommands() {
    CommandLineManager.addCommand("login", "login using email and password: login <email> <password>", 3, new CommandLineListener() {
      @Override
      public boolean onCommandEntered(String[] strings) {
        // check if you are already connected
        if ((boolean) getSpecificTask(1, false)) {
          System.out.println("You are already connected");
          return true;
        }
        // Check proxy
        if (!goodCheckConnection) {
          System.out.println("Connection or proxy problem");
          return false;
        }
        // Then you can operate the following sequence
        // go to url
        WebApp.getInstance().msg = null;
        commandLineLoginForm = false;
        commandLineLoginAnswered = false;
        commandLineLoginSuccess = false;
        WebApp.getInstance().login();
        int i = 0;
        while (!commandLineLoginForm && i < 500) {
          try {
            Thread.sleep(100);
            i++;
          } catch (InterruptedException e) {
            e.printStackTrace();
          }
        }
        i = 0;
        // login page loaded
        // Handle profile here
        commandLineLoginForm = false;
        WebApp.getInstance().handleCookies();
        // need to wait for onLoadend profiles
        while (!commandLineLoginForm && i < 50) {
          try {
            Thread.sleep(100);
            i++;
          } catch (InterruptedException e) {
            e.printStackTrace();
          }
        }
        i = 0;
        // end of profile call
        // Now fill login form
        commandLineLoginForm = false;
        WebApp.getInstance().handleForm(strings[0], strings[1], strings[2]);
        while (!commandLineLoginAnswered && i < 500) {
          try {
            Thread.sleep(100);
            i++;
          } catch (InterruptedException e) {
            e.printStackTrace();
          }
        }
        i = 0;
        // check login errors here
        if (!commandLineLoginSuccess) {
          log.info("error while logging in");
          WebApp.getInstance().getLoginErrors();
          // return to the previous page
          WebApp.getInstance().navigation.loadUrl(WebApp.getInstance().reactPathToUse());

        } else log.info("log in done with success");
        return commandLineLoginSuccess;
      }
    });
    CommandLineManager.addCommand("logout", "logout", 0, strings -> {
      getSpecificTask(3, false);
      return true;
    });
    CommandLineManager.addCommand("login_with_gui", "login_with_gui", 0, strings -> {
      // check if you are already connected
      if ((boolean) getSpecificTask(1, false)) {
        System.out.println("You are already connected");
        return true;
      }
      // Check proxy
      if (!goodCheckConnection) {
        System.out.println("Connection or proxy problem");
        return false;
      }
      // Then you can operate the following sequence
      // go to url
      commandLineLoginSuccess = false;
      if (!WebApp.getInstance().isAuthenticated()) {
        loadingDialog.setVisible(true);
        WebApp.getInstance().login();
        if (WebApp.noError) {
          loadingDialog.setVisible(false);
          dialog.setVisible(true);
        }
      } else {
        // Error message
        JOptionPane.showMessageDialog(MicroXplorer.getIMainFrame().getRootFrame(),
            "<html><p>Connection lost...</p>" +
                "<ul>" +
                "<li>Try checking the network cables, modem, and router.</li>" +
                "<li>Try reconnecting to Wi-Fi</li>" +
                "</ul>" +
                "</html>" +
                "", "User Authentication Manager", JOptionPane.ERROR_MESSAGE);
      }
      // wait for commandLineLoginSuccess to change
      int i = 0;
      while (!commandLineLoginSuccess && i < 10) {
        try {
          Thread.sleep(100);
          i++;
        } catch (InterruptedException e) {
          e.printStackTrace();
        }
      }
      return commandLineLoginSuccess;
    });
  }

  /**
   * Send the user id to the analytics plugin
   */
  public static void sendUserAuthIDForUpdater(String userID) {
    PluginView pluginAnalytics = PluginManage.getPlugin("AnalyticsPlugin");
    if (pluginAnalytics != null) {
      List<String> dataStruct = new ArrayList<>();
      dataStruct.add("AUTH_User_id");
      dataStruct.add(userID);
      pluginAnalytics.getSpecificTask(8, dataStruct);
    }
  }
}
