/*
 * Embeds a Chromium browser through JxBrowser to run a local web application that drives user
 * sign-in and exposes a Java bridge object to it. A single lazily created instance owns two
 * browser profiles. The main one loads the local page, follows the remote login pages, reshapes
 * them and collects the server response and tokens. The second one repeatedly loads a probe page
 * to track whether the network is reachable. Proxy settings come from the Updater plugin and are
 * reapplied on its check-connection events. Page identifiers and URLs are read from a JSON file,
 * with built-in defaults. Results reach the UserAuth plugin, its dialogs and static flags, and the
 * MxSystem property events.
 */
package com.st.microxplorer.plugins.userauth;

import com.st.components.swing.GuiUtils;
import com.st.components.swing.JxBrowserEngine;
import com.st.microxplorer.mcufinder.db.DbFile;
import com.st.microxplorer.mcufinder.db.McuFinderGlobals;
import com.st.microxplorer.mcufinder.gui.ApiFinderProperties;
import com.st.microxplorer.mcufinder.gui.WebAppUi;
import com.st.microxplorer.mcufinder.gui.WebUtils;
import com.st.microxplorer.mxsystem.MxSystem;
import com.st.microxplorer.plugin.PluginManage;
import com.st.microxplorer.plugin.PluginView;
import com.teamdev.jxbrowser.browser.Browser;
import com.teamdev.jxbrowser.browser.callback.InjectJsCallback;
import com.teamdev.jxbrowser.browser.callback.SavePasswordCallback;
import com.teamdev.jxbrowser.browser.event.ConsoleMessageReceived;
import com.teamdev.jxbrowser.dom.Element;
import com.teamdev.jxbrowser.dom.InputElement;
import com.teamdev.jxbrowser.dom.event.EventType;
import com.teamdev.jxbrowser.engine.event.EngineClosed;
import com.teamdev.jxbrowser.engine.event.EngineCrashed;
import com.teamdev.jxbrowser.frame.Frame;
import com.teamdev.jxbrowser.frame.WebStorage;
import com.teamdev.jxbrowser.js.ConsoleMessage;
import com.teamdev.jxbrowser.js.JsAccessible;
import com.teamdev.jxbrowser.js.JsObject;
import com.teamdev.jxbrowser.navigation.Navigation;
import com.teamdev.jxbrowser.navigation.event.FrameLoadFinished;
import com.teamdev.jxbrowser.navigation.event.NavigationFinished;
import com.teamdev.jxbrowser.net.NetError;
import com.teamdev.jxbrowser.net.Network;
import com.teamdev.jxbrowser.net.callback.AuthenticateCallback;
import com.teamdev.jxbrowser.net.callback.VerifyCertificateCallback;
import com.teamdev.jxbrowser.net.event.NetworkChanged;
import com.teamdev.jxbrowser.net.proxy.CustomProxyConfig;
import com.teamdev.jxbrowser.net.proxy.DirectProxyConfig;
import com.teamdev.jxbrowser.net.proxy.Proxy;
import com.teamdev.jxbrowser.profile.Profile;
import com.teamdev.jxbrowser.profile.Profiles;
import com.teamdev.jxbrowser.view.swing.BrowserView;

import java.awt.Desktop;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.apache.commons.io.IOUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.json.JSONObject;

/**
 * Registered with the Updater as a PropertyChangeListener, so propertyChange is called back on
 * connection checks; getInstance is the only way to build it because the constructor is private.
 */
public class WebApp extends JPanel implements PropertyChangeListener {
    final static Logger log = LogManager.getLogger(WebApp.class.getName());

    /**
     * Static and shared by every user of the class; closeEngineExplicitlyFromAuth and
     * getProfileDirectoryPath read it as well as the constructor.
     */
    private static JxBrowserEngine jxBrowserEngine;
    public Browser browser;
    /**
     * Used only to probe connectivity: it reloads the probe page and its NavigationFinished
     * handler updates the static connected flag.
     */
    public Browser networkBrowser;
    private static final String URL = "/db/plugins/mcufinder/reactClient1/index.html";
    /**
     * Resolved once from the classpath; reactPathToUse turns it into the page URL when the mode is
     * not 2.
     */
    public static final URL reactResource =  WebAppUi.class.getResource(URL);
    public String jxBrowserError;

    private JsObject jsObject;


    /**
     * Static fields initialise in textual order, so the Updater is queried here before
     * EDA_FILENAME and EDA_CONFIG_FILE_LOCAL_PATH are derived from the result.
     */
    public static final String EDA_URL_FILE = getStFullEdaUrl();
    private static final String EDA_FILENAME = getEDAapiFileName(EDA_URL_FILE);
    private static final DbFile DB_FILE_EDA_FULL = new DbFile(EDA_FILENAME);
    private String proxyType;

    /**
     * Set to true by finishAuth and by the direct-connection proxy paths; login() polls it and
     * resets it to false when it sees true.
     */
    public boolean reactStart = false;
    private BrowserView view;

    public Navigation navigation ;

    private String reactPath;
    public JSONObject authInfo;
    public JSONObject userInfo;
    public boolean relog = false;
    public boolean reactAppLoaded = false;
    private  String oidcTokenValue;
    private String cubeAiTokenValue;
    private static String profilesDirectoryPath;
    public String msg;
    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully built object to
     * other threads.
     */
    private static volatile WebApp instance = null;
    Profile profile;
    Profile networkProfile;
    private JPanel mainPanel;
    private static String email;
    /**
     * Filled by the login button click handler only when "remember me" is checked, then read and
     * cleared by finishAuth.
     */
    private static String password ;

    private final boolean devmod = false;
    /**
     * Static so that it outlives a page reload: it is set from the server response page and handed
     * to the web page through AuthAction.getAuthToken; logout resets it to null.
     */
    private static String serverRes = null;
    /**
     * Set to false when a service error dialog is shown, and set by the web page through
     * AuthAction.connectionLost.
     */
    public static   boolean noError = true;
    /**
     * The guidance text depends on McuFinderGlobals.getMode(): 2 and 1 each select their own menu
     * path, and any other value selects a generic sentence.
     */
    private String appGuideMsg = (McuFinderGlobals.getMode() == 2) ?
    		"Please go to \"Window\" -> \"Preferences\" -> \"NetWork connections\" and Configure your connection settings, then \"Preferences\" -> \"STM32Cube\" -> \"Firmware Updater\" and click on \"Check connection\"" :
    			(McuFinderGlobals.getMode() == 1 ?
    		"Please go to \"Help\" -> \"Connection & Updates\" -> \"Connections Parameters\" and Configure your connection settings" : "Configure your connection settings");
    private String appName = (McuFinderGlobals.getMode() == 2) ? "STM32CubeIDE" : (McuFinderGlobals.getMode() == 1 ? "STM32CubeMX" : "the application");
    /**
     * Built in the field initialiser from appGuideMsg and appName, so those two must stay declared
     * above it.
     */
    private String errorMsg = "<html><p>Service connection issues:</p><ul>"+ "<li>Check your proxy configuration ("+appGuideMsg+")<br></br>"+
 "After that close " + appName + " and reopen it</li><br></br><li>Try again later</li></ul><p>If the problem persists please contact your ST referent</p></html>";
    public final String connectionErrorMsg = "<html><p>Connection lost...</p>"
    		+ "<ul><li>Try checking the network cables, modem, and router.</li>"
    		+ "<li>Try reconnecting to Wi-Fi</li></ul></html>";

    /**
     * Calls getDbfileEdaFull, which depends on DB_FILE_EDA_FULL being initialised above; the
     * result is the database path, then "/mcu/" as set there, then the configuration file name.
     */
    private static final  String EDA_CONFIG_FILE_LOCAL_PATH = getDbfileEdaFull().getFullPath() + EDA_FILENAME;
    private String expirationMsg = "<html><p>This login session has expired!</p><br></br><p>Please try to login again by going to myST -> login</p></html>";

    /**
     * Instance field initialisers run before the constructor body, so the configuration is loaded
     * before the constructor reads keys such as USER_AUTH_URLPROXY.
     */
    public JSONObject jsonObject = getAPIConfigAsJSON();
    private static final String serverHostName = "auth-api.vendor-portal.example";
    /**
     * Static and false at start, so the first successful probe counts as a change and fires the
     * "connected" event.
     */
    private static boolean connected = false;

    private String osName = System.getProperty("os.name").toLowerCase();// used for Unix-like OS detection only.
    // Constructor
    
    private WebApp() {

    	// The engine is shared; an error text from its start-up is kept in jxBrowserError for
    	// callers to inspect.
    	jxBrowserEngine = JxBrowserEngine.getInstance(McuFinderGlobals.getMode(), McuFinderGlobals.getApplicationUserDir());
        jxBrowserError = jxBrowserEngine.getBrowerErrorInitiation();
        // With a missing or closed engine nothing is created, so browser, networkBrowser,
        // navigation and view all stay null.
        if (jxBrowserEngine.browserEngine != null && !jxBrowserEngine.browserEngine.isClosed()) {
        	log.info("Instantiating new browser for Auth");
        	getNotifiedWhenEngineClosed();
        	detectCrashEngine();
        	Profiles profiles= jxBrowserEngine.browserEngine.profiles();
        	// Two separate profiles keep the login cookies and storage apart from the connectivity
        	// probe, and each gets its own proxy configuration.
        	profile = profiles.newProfile("AuthProfile");
        	Browser initBrowser = profile.newBrowser();
        	networkProfile = profiles.newProfile("NetworkProfile");
        	networkBrowser = networkProfile.newBrowser();

        	if (networkBrowser != null && networkProfile != null) {
        		// The proxy has to be set on the profile before the first load, or the probe would
        		// go out with the default settings.
        		applyUserProxySettings(networkProfile, false);
        		networkBrowser.navigation().loadUrl("https://www."+jsonObject.getString("USER_AUTH_URLPROXY"));
        		// Any network change restarts the probe: a pending load is stopped first, so only
        		// one probe navigation is ever running.
        		networkProfile.network().on(NetworkChanged.class, event -> {
        			if (networkBrowser.navigation().isLoading()) {
                        networkBrowser.navigation().stop();
                    }
        			networkBrowser.navigation().loadUrl("https://www."+jsonObject.getString("USER_AUTH_URLPROXY"));
        		});

        	networkBrowser.navigation().on(NavigationFinished.class, event -> {
    			boolean curentlyConnected = connected;
    			// Online means both a navigation with no error and a WebUtils.checkProxyStatus
    			// result of 1. Either one failing sets connected to false.
    			connected = (event.error().equals(NetError.OK)) && (WebUtils.checkProxyStatus(mainPanel, true) == 1);
    			// Check if connection status has changed
    			if (curentlyConnected != connected) {
    				if(connected){
    					log.info("Connection restablished");
    			    	MxSystem.getMxSystem().firePropertyChange("EventGuiConnectionStatusChange", true, "never mind");
    				} else {
    					log.info("Connection lost");
    			    	MxSystem.getMxSystem().firePropertyChange("EventGuiConnectionStatusChange", false, "never mind");
    				}
    			}


    		});
        	}
        	browser = initBrowser;

        	System.setProperty("jxbrowser.userAgent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/94.0.4606.81 Safari/537.36");

        if (browser != null && profile != null) {

            // Runs for each frame before its scripts; the bridge is exposed as window.auth only
            // when the frame URL is the local web application, so remote login pages never see it.
            browser.set(InjectJsCallback.class, params -> {
            	jsObject = params.frame().executeJavaScript("window");
            	String frameUrl = params.frame().executeJavaScript("location.href");
                // Check if the current frame is local
                if (frameUrl.contains("db/plugins/mcufinder/reactClient1/index.htm") || frameUrl.contains(reactPathToUse())) {
                    jsObject.putProperty("auth", new AuthAction());
                }
                return InjectJsCallback.Response.proceed();
            });
            
			// Handle “Save passwords” popup
			browser.set(SavePasswordCallback.class, (params, tell) -> {
				// Refuses every password-save prompt, so the embedded browser never shows the save
				// dialog.
				tell.neverSave();
			});

			// Keep the default certificate check for the authentication server host
			profile.network().set(VerifyCertificateCallback.class, params -> {
				if (params.host().value().equals(serverHostName)) {
					return VerifyCertificateCallback.Response.defaultAction();
				} else {
					return VerifyCertificateCallback.Response.defaultAction();
				}
			});

			log.debug("JxBrowser remote debugging url: " + browser.devTools().remoteDebuggingUrl().get());

        	// Passes this object to the Updater so that later connection checks reach
        	// propertyChange.
        	registerForCheckConnectionEvents(true);

        	// The proxy is applied before the view is built and the page is loaded, so the first
        	// request already goes through it.
        	applyUserProxySettings(profile, false);

            displayReactConsoleMessage();
            view = BrowserView.newInstance(browser);

            view.dragAndDrop().disable();

            reactPath = reactPathToUse();

            navigation = browser.navigation();

            log.info("Starting web application");
            // Blocks for up to 10 seconds while the local page loads; the listeners below are
            // registered only after this call returns.
            startREACTclient(navigation, reactPath);

            // Process all the finished URLs
            navigation.on(NavigationFinished.class, event -> {
                String url = event.url();
                // The header, footer and nav elements are hidden on every finished navigation
                // except the local page and the server response URL; the check is made inside
                // removeUnecessaryTags.
                removeUnecessaryTags(url, browser);
            	// Loss of the internet or of the proxy closes the login dialog, warns the user and
            	// returns to the local page on the Swing thread.
            	if (event.error().equals(NetError.INTERNET_DISCONNECTED) || event.error().equals(NetError.PROXY_CONNECTION_FAILED)) {
            		log.info("error found : "  + event.error());
                	SwingUtilities.invokeLater(()-> {
                		UserAuth.dialog.setVisible(false);
                	JOptionPane.showMessageDialog(this.getParent(), connectionErrorMsg, "Authentication Error Manager", JOptionPane.ERROR_MESSAGE);
                	navigation.loadUrlAndWait(reactPathToUse());
                	});
             }
            	// check for unaccessible auth requests errors
            	if ((event.error().equals(NetError.TUNNEL_CONNECTION_FAILED) ||
            			event.error().equals(NetError.TOO_MANY_RETRIES) ||
            			event.error().equals(NetError.SSL_BAD_RECORD_MAC_ALERT) ||
            			event.error().equals(NetError.HTTP_RESPONSE_CODE_FAILURE) ||
            			event.error().equals(NetError.CONNECTION_TIMED_OUT))
            			&& !event.url().contains(jsonObject.getString("USER_AUTH_URLPROXY"))
            			&& UserAuth.goodCheckConnection)	{
            		// This branch is left out for the probe URL and applies only when
            		// UserAuth.goodCheckConnection is true, so a failure on a known-good
            		// connection is reported as a service problem.
            		log.info("error found : "  + event.error());
            		SwingUtilities.invokeLater(()-> {
            			noError = false;
            			UserAuth.loadingDialog.setVisible(false);
            			UserAuth.dialog.setVisible(false);
            			JOptionPane.showMessageDialog(this.getParent(), errorMsg, "Authentication Error Manager", JOptionPane.ERROR_MESSAGE);
            			UserAuth.dialog.setVisible(false);
            			navigation.loadUrlAndWait(reactPathToUse());
            		});
            	}


                // Getting Server response.
                if (url.contains(jsonObject.getString("USER_AUTH_SERVER_RES_URL"))) {
                	SwingUtilities.invokeLater(()->UserAuth.dialog.setVisible(false));
                	browser.mainFrame().ifPresent(frame -> {
                		// The server response page shows its result in a single element (by
                		// default "pre"). Its text becomes serverRes, and the local page is
                		// reloaded to pick it up through getAuthToken.
                		findElementByTagName(browser,jsonObject.getString("USER_AUTH_SERVER_RESPONSE_TAGNAME")).ifPresent(e -> {
                			serverRes = e.innerText();
                			navigation.loadUrlAndWait(reactPathToUse());

                		});
                		// for the case of clearing cookies:
                		if(serverRes == null){
                			// No response element was found and no earlier response exists, so the
                			// cookies are wiped and the page is reloaded to force a new login.
                			profile.cookieStore().deleteAll();
                			navigation.reload();
                		}
                	});
                }
                // Detect account Expiration Page:
                if (url.contains("authorization.ping") && findExpirationDiv(browser)) {
                	// This page reports an expired session: the cookies are cleared so that the
                	// next attempt starts a fresh login.
                	SwingUtilities.invokeLater(()->{
                	UserAuth.dialog.setVisible(false);
                	profile.cookieStore().deleteAll();
                	JOptionPane.showMessageDialog(this.getParent(), expirationMsg,"Authentication Error Manager", JOptionPane.ERROR_MESSAGE);
                	navigation.loadUrlAndWait(reactPathToUse());
                	});
                }

            });

            // Uses browser.url() rather than the event frame, so every check below matches on the
            // main page address even when a sub-frame finished loading.
            navigation.on(FrameLoadFinished.class, event -> {
            	String url = browser.url();
            	// On Unix-like systems, remove the blur handler of the username field
            	if (url.contains(jsonObject.getString("USER_AUTH_DTIT_LINUX_LOGIN_URL"))) {
            		browser.mainFrame().ifPresent(frame -> {
                		if (osName.contains("nix") || osName.contains("nux") || osName.contains("aix")) {
                			// Removes the jQuery blur handlers on the username field, and only on
                			// Linux, Unix or AIX systems, judged by the os.name substrings.
                			frame.executeJavaScript("$('#username').off('blur')");
    	            	}
            		});
            	}

            	if (url.equals(jsonObject.getString("USER_AUTH_DTIT_THANK_YOU_FOR_REGESTERING_URL"))) {
            		browser.mainFrame().ifPresent(frame -> {
            			findCloseButton(browser).ifPresent( e -> {
            				// The page's own close button is kept, but a click also hides the
            				// dialog and loads the local page in the embedded browser.
            				e.addEventListener(EventType.CLICK, event_ -> {
            					UserAuth.dialog.setVisible(false);
            					navigation.loadUrl(reactPathToUse());
            				}, false);
            			});
            		});
            	}
            	if (url.contains("user-registration.html")) {
            		browser.mainFrame().ifPresent(frame -> {
            			findHyperLink(browser,jsonObject.getString("USER_AUTH_DTIT_CORPORATE_PRIVACY_STATEMENT_HREF"),jsonObject.getString("USER_AUTH_DTIT_CORPORATE_PRIVACY_STATEMENT_HREF_INNERTEXT")).ifPresent(e -> {
            				// The href is site-relative, so it is prefixed with the site origin
            				// before the attribute is removed; without removing it, a click would
            				// also navigate the embedded browser.
            				String linkUrl = "https://www.vendor-portal.example"+e.attributes().get("href");
	            			e.removeAttribute("href");
	            			e.addEventListener(EventType.CLICK, event_ -> {
	            				openWithDefaultBrowser(linkUrl);
	            			}, false);
            			});
            			findHyperLink(browser,jsonObject.getString("USER_AUTH_DTIT_TERMS_OF_USE_HREF"),jsonObject.getString("USER_AUTH_DTIT_TERMS_OF_USE_HREF_INNERTEXT")).ifPresent(e -> {
            				String linkUrl = "https://www.vendor-portal.example"+e.attributes().get("href");
	            			e.removeAttribute("href");
	            			e.addEventListener(EventType.CLICK, event_ -> {
	            				openWithDefaultBrowser(linkUrl);
	            			}, false);
            			});
            		});
				}
                // Track the login form and keep the password when "remember me" is checked
                if (url.contains(jsonObject.getString("USER_AUTH_DTIT_LOGIN_URL"))) {
                	browser.mainFrame().ifPresent(frame -> {
                		// Marks that the login form was shown; a visible error-status element on
                		// this page means the previous attempt failed.
                		UserAuth.commandLineLoginForm = true;
                		if (findElementById(browser, jsonObject.getString("USER_AUTH_LOGIN_ERROR_STATUS_ID")).isPresent()) {
                			UserAuth.commandLineLoginAnswered = true;
                			UserAuth.commandLineLoginSuccess = false;
                		}

	                	findElementById(browser,jsonObject.getString("USER_AUTH_LOGIN_BUTTON_ID")).ifPresent(e -> {
	                		//Saving password inside the instance
	                		e.addEventListener(EventType.CLICK, event_ -> {
	                			// Runs on each click of the login button: the remember-me checkbox
	                			// must exist, or this listener throws IllegalStateException.
	                			InputElement rememberMeButton = (InputElement) findElementById(browser,jsonObject.getString("USER_AUTH_REMEMBER_ME_CHECKBOX_ID")).orElseThrow(IllegalStateException::new);
	                			password = null;
	                			// The password is kept only when the box is checked; otherwise it
	                			// stays null, and finishAuth then passes null to the ini file
	                			// update.
	                			if(rememberMeButton.isChecked()) {
	                				InputElement passwordInput = (InputElement) findElementById(browser, jsonObject.getString("USER_AUTH_PASSWORD_INPUT_ID")).orElseThrow(IllegalStateException::new);
	                				password = passwordInput.value();
	                			}
	                		}, false);
	                	});
                	});
                }
            });
        } else
            this.view = null;

        }
    }

    /**
     * Called by the Updater for its property events; only "EventUpdaterCheckConnection" with a
     * Boolean new value is acted on, whatever that Boolean is.
     */
    @Override
    public void propertyChange(PropertyChangeEvent evt) {
    	if (evt.getPropertyName().equals("EventUpdaterCheckConnection") &&
				(evt.getNewValue() instanceof Boolean)) {
			if (browser != null && profile != null) {
	        	if (!browser.isClosed() && browser.devTools() !=null && browser.devTools().remoteDebuggingUrl().isPresent() )
	        	log.debug("JxBrowser remote debugging url: " + browser.devTools().remoteDebuggingUrl().get());
		    	//get the proxy information
		    	PluginView updaterPlugin = PluginManage.getPlugin("Updater");
			   	if (updaterPlugin != null) {
			   		// Updater task 50 must return a list whose first element is the Integer 10 and
			   		// whose second is the proxy map; anything else leaves proxyType unchanged.
			   		Object obj = updaterPlugin.getSpecificTask(50, null);
			   		if (obj instanceof List<?>) {
						@SuppressWarnings("unchecked")
						List<Object> returnList = (List<Object>) obj;
						if (!returnList.isEmpty() && (returnList.get(0) instanceof Integer) &&
								((int) returnList.get(0) == 10)) {
							@SuppressWarnings("unchecked")
							Map<String, String> proxyInfo = (Map<String, String>) returnList.get(1);
							// A missing "proxytype" key is treated as "none".
							proxyType = (proxyInfo.containsKey("proxytype")) ? proxyInfo.get("proxytype") : "none";
						}
			   		}
			   	}
			   	// The probe profile takes the new settings first and reloads its page, so the
			   	// connection status follows the new proxy.
			   	if (networkBrowser != null && networkProfile != null && !networkBrowser.isClosed()) {
					applyUserProxySettings(networkProfile, false);
					if (networkBrowser.navigation().isLoading()) {
                        networkBrowser.navigation().stop();

                    }
                    networkBrowser.navigation().loadUrl("https://www."+jsonObject.getString("USER_AUTH_URLPROXY"));
		    	}
	    		// For a manual proxy the main profile first gets the switchPass variant and loads
	    		// the probe page for about 10 seconds, before the configured settings are applied
	    		// below.
	    		if ("manual".equals(proxyType)) {
	    			applyUserProxySettings(profile, true);
	    			view.updateUI();
	    			reactPath = reactPathToUse();
	    			navigation = browser.navigation();
	    			log.debug("Starting web application");
	    			navigation.loadUrl("https://www."+jsonObject.getString("USER_AUTH_URLPROXY"));
					// Wait 10 seconds for the proxy page to load
					int i = 0;
					while (i < 100) {
						try {
							Thread.sleep(100);
							i++;
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
		    	}
				// In every case the main profile ends with the configured credentials, and the
				// local page is reloaded and waited for, up to 10 seconds.
				applyUserProxySettings(profile, false);
                view.updateUI();
                reactPath = reactPathToUse();
                navigation = browser.navigation();
                log.info("Starting web application");
                startREACTclient(navigation, reactPath);
            } else
                this.view = null;
			// The UserAuth plugin is told after each handled check, even when no browser exists.
			PluginView authPlugin = PluginManage.getPlugin("UserAuth");
			if (authPlugin != null) {
				authPlugin.getSpecificTask(11, null);
			}
		}
    }
    
    
    /**
     * Logs only; the engine, browsers and profiles are not rebuilt after a close.
     */
    private void getNotifiedWhenEngineClosed() {
        jxBrowserEngine.browserEngine.on(EngineClosed.class, event -> {
            log.info("JxBrowser engine has been closed ");
        });
    }
    /**
     * Logs the exit code only; the fields still point at the crashed engine's objects.
     */
    public void detectCrashEngine() {
    	jxBrowserEngine.browserEngine.on(EngineCrashed.class, event -> {
    		log.error("JxBrowser engine crashed! Exit code: " + event.exitCode());
    	});
    }
    /**
     * Mutates and returns the one shared DbFile, resetting its path to the current database path
     * plus "/mcu/" on each call.
     */
    public static DbFile getDbfileEdaFull () {
    	DB_FILE_EDA_FULL.setPath(ApiFinderProperties.getDbPath());
        DB_FILE_EDA_FULL.setSubPath("/mcu/");
        return DB_FILE_EDA_FULL;
    }
    /**
     * Returns null when the Updater plugin is missing, returns something other than a String for
     * task 49, or returns an empty string.
     */
    public static String getStFullEdaUrl() {
    	// Get EDA_url location from Updater
    	String EDA_config_Url = null;
    	PluginView updaterPlugin = PluginManage.getPlugin("Updater");
    	if (updaterPlugin != null) {
    		Object obj = updaterPlugin.getSpecificTask(49, 4);
    		if (obj instanceof String) {
    			String edaConfigUrl = (String) obj;
    			if (!edaConfigUrl.isEmpty()) EDA_config_Url = edaConfigUrl;
    		} else log.warn("Updater plugin not initialized.");
    	} else log.warn("Updater plugin not available.");
    	return EDA_config_Url;
    }
    public static String getEDAapiFileName(String url) {
    	// Keeps the text after the last '/': "a/b/cfg.json" gives "cfg.json". A string with no '/'
    	// is returned whole, and null gives null.
    	return (url == null) ? null : url.substring(url.lastIndexOf('/') + 1);
    }


    /**
     * Used to apply Proxy username and proxy password to the Browser's Profile
     */
	private void applyUserProxySettings(Profile profile, boolean switchPass) {
		log.info("Apply proxy settings");

    	// Reads the Updater's proxy map through task 50, as propertyChange does, and updates
    	// proxyType as a side effect before configuring the given profile.
    	PluginView updaterPlugin = PluginManage.getPlugin("Updater");
    	if (updaterPlugin != null) {
    		Object obj = updaterPlugin.getSpecificTask(50, null);
    		if (obj instanceof List<?>) {
				@SuppressWarnings("unchecked")
				List<Object> returnList = (List<Object>) obj;
				if (!returnList.isEmpty() && (returnList.get(0) instanceof Integer) &&
						((int) returnList.get(0) == 10)) {
					@SuppressWarnings("unchecked")
					Map<String, String> proxyInfo = (Map<String, String>) returnList.get(1);
					proxyType = (proxyInfo.containsKey("proxytype")) ? proxyInfo.get("proxytype") : "none";
					// Any type other than "none" goes to authenticateAgainstProxy, and absent map
					// keys become empty strings.
					if (!proxyType.equals("none")) {
						String userName = (proxyInfo.containsKey("username")) ? proxyInfo.get("username") : "";
						String userPwd = (proxyInfo.containsKey("password")) ? proxyInfo.get("password") : "";
						String hostName = (proxyInfo.containsKey("hostname")) ? proxyInfo.get("hostname") : "";
						String hostPort = (proxyInfo.containsKey("port")) ? proxyInfo.get("port") : "";
						try {
							if (switchPass) {
								authenticateAgainstProxy(proxyType, profile, "aaaaaaaaaaaa", "bbbbbbbbbbbbbbbbbbbb", hostName, hostPort, switchPass);
							} else {
								// The password is passed before the user name, matching the
								// parameter order of authenticateAgainstProxy.
								authenticateAgainstProxy(proxyType, profile, userPwd, userName, hostName, hostPort, switchPass);
							}
						} catch (Exception e) {
							// A failure is only logged at info level, and the profile keeps its
							// previous proxy configuration.
							log.info("Unable set proxy informations" + e);
						}
					} else {
						// "none" means a direct connection, which also sets reactStart to true.
						getDirectAccessToInternet(profile);
						log.info("Direct internet connection detected");
					}
				} else 	log.warn("Unable to retrieve proxy information");
			} else log.warn("Updater returned unexpected data");
		} else log.warn("Updater not available");
    }

    /**
     * Authenticate against Proxy as configured by the Updater
     * @param profile
     * @param proxyPwd
     *            proxy password
     * @param proxyUser
     *            proxy username
     * @param proxyHost
     *            proxy hostname
     * @param proxyPort
     *            proxy port
     * @param switchPass
     * 			  control pass to the browser
     */
	private void authenticateAgainstProxy(String proxyType, Profile profile, String proxyPwd, String proxyUser, String proxyHost, String proxyPort, boolean switchPass) {
		// Both "manual" and "system" use the host and port from the Updater as a custom rule; any
		// other type falls back to a direct connection and sets reactStart.
		Proxy proxy = profile.proxy();
		if (proxyType.equals("manual") || proxyType.equals("system")) {
			log.info("Chromium authenticates against Manually configured proxy");
			// Host "proxy.local" and port "8080" give
			// "http=proxy.local:8080;https=proxy.local:8080". With empty values the rule becomes
			// "http=:;https=:".
			String proxyRules = "http=" + proxyHost + ":" + proxyPort + ";https=" + proxyHost + ":" + proxyPort;
			proxy.config(CustomProxyConfig.newInstance(proxyRules));
			if (!switchPass) log.info("Username used for proxy authentication: " + proxyUser);
			Network net = profile.network();
	        net.set(AuthenticateCallback.class, (params, tell) -> {
	            // Checking whether the authentication is required by a proxy.
	            if (params.isProxy() && !proxyUser.isEmpty() && !proxyPwd.isEmpty()) {
	                log.trace("Authenticating with username: " + proxyUser);
	                tell.authenticate(proxyUser, proxyPwd);
	            } else tell.cancel();
	        });
		} else {
			log.info("Chromium requires no authentication");
			proxy.config(DirectProxyConfig.newInstance());
			this.reactStart = true;
		}
	}


	 /**
     * Configure the profile for a direct internet connection
     * @param profile
     *
     */
	private void getDirectAccessToInternet(Profile profile) {
		log.info("Chromium requires no authentication");
		Proxy proxy = profile.proxy();
		proxy.config(DirectProxyConfig.newInstance());
		// Setting reactStart here can end the wait loop in login() without a finished
		// authentication.
		this.reactStart = true;
	}
    /*
    Return the path to use
     */
    public String reactPathToUse (){
        String path = "";
        // Mode 2 takes the page path from McuFinderGlobals; every other mode uses the bundled
        // resource URL.
        if (McuFinderGlobals.getMode() == 2) {
        	path += McuFinderGlobals.getReact1PAthFromIDE();
        } else {
            path += reactResource.toString();
        }
        return path;
    }

    /*  Load the web application page and wait for it
     */
    private void startREACTclient(Navigation navigation, String reactPath) {
    	log.info("Web application path used " + reactPath);
    	// Sets reactAppLoaded only after loadUrlAndWait returns.
    	Duration timeout = Duration.ofSeconds(10);
    	navigation.loadUrlAndWait(reactPath, timeout);
        reactAppLoaded = true;
    }

    private void displayReactConsoleMessage() {
    	browser.on(ConsoleMessageReceived.class, event -> {
    		// Only messages logged while the main browser shows the local page are forwarded to
    		// the log.
    		if (browser.url().contains("db/plugins/mcufinder/reactClient1/index.htm") || browser.url().contains(reactPathToUse())) {
	    		ConsoleMessage consoleMessage = event.consoleMessage();
	    		log.info("Web application message: " + consoleMessage.message());
    		}
    	});
    }

    public BrowserView getView() {
        return this.view;
    }

    public void commenceSignIn(Browser browser) {
    	//	If the web application page is loaded:
        if (browser.url().contains("db/plugins/mcufinder/reactClient1/index.htm")) {
        	browser.mainFrame().orElseThrow(IllegalStateException::new).executeJavaScript("window.login()");
        }
    }

    public void commenceLogOut(Browser browser) {
    	//	If the web application page is loaded:
        if (browser.url().contains("db/plugins/mcufinder/reactClient1/index.htm")) {
        	browser.mainFrame().orElseThrow(IllegalStateException::new).executeJavaScript("window.logout()");
        }
    }

    public boolean isAuthenticated() {
        boolean valid = false;
        if (browser == null)
        	return valid;

        // Throws if the browser has no main frame, since orElseThrow has no fallback here.
        Frame frame = browser.mainFrame().orElseThrow();
        WebStorage localStorage = frame.localStorage();
        try {
        	// WebStorage.item returns an Optional, so its toString is either "Optional.empty" or
        	// "Optional[value]"; the comparison below relies on that form.
        	oidcTokenValue = localStorage.item("CUBEMX-WEBAPP-OIDC_TOKEN_RESPONSE").toString();
        } catch (Exception e)
        {
        	log.error("Can't access local storage");
        	oidcTokenValue = null;
        }
        if ((oidcTokenValue != null) && (!oidcTokenValue.equals("Optional.empty"))) {
            // Both token fields end up holding the same OIDC text, still wrapped as
            // "Optional[...]".
            cubeAiTokenValue = localStorage.item("CUBEMX-WEBAPP-OIDC_TOKEN_RESPONSE").toString();
            valid = true;
        }
        return valid;
    }

    public void logout() {
    	// relog marks that the user has logged out; serverRes is cleared so the page cannot pick
    	// up the old response through getAuthToken.
    	relog = true;
    	serverRes = null;
		commenceLogOut(browser);
		cubeAiTokenValue = null;
		oidcTokenValue = null;
		authInfo = null;
		userInfo = null;
        // Deleting the cookies ends the remote session, so the next login has to go through the
        // login form again.
        profile.cookieStore().deleteAll();
    }

    /**
     * Starts the sign in from the web application and waits until the login page
     * is reached, the authentication finishes or the wait times out
     */
    public synchronized void login() {
        /*
         * Checking if the user is authenticated or not
         * if the user isAuthenticated --> then he doesn't
         * have to signin again
         */
    	if (!isAuthenticated()) {
		    // The sign-in is started only when no OIDC token is stored in the page's local
		    // storage.
		    try {
		        commenceSignIn(browser);
		        int i = 0;
		        do {
					// The loop returns when the remote login page has fully loaded, or after 150
					// waits of 100 ms (about 15 seconds); it also ends once reactStart is true.
					if (!browser.url().contains("db/plugins/mcufinder/reactClient1/index.htm") && !navigation.isLoading() && browser.url().startsWith(jsonObject.getString("USER_AUTH_DTIT_LOGIN_URL")) || i >= 150 ) {
						return;
			        }
		            try {
		                // Holds the monitor of this synchronized method between polls; finishAuth
		                // sets the flag without notify, so the flag is picked up only on the next
		                // poll.
		                wait(100);
		               	i++;
		            } catch (InterruptedException e) {
		                e.printStackTrace();
		            }
		         } while (!(reactStart == true));
		        	// Resets the flag so that the next login() call waits again.
		        	reactStart = false;
		    } catch (Exception e) {
		        log.debug(e);
		     }
         }
    }

    /**
     * shutdown JxBrowser engine
     */
    public void closeEngineExplicitlyFromAuth() {
        if (jxBrowserEngine != null && jxBrowserEngine.browserEngine != null && !jxBrowserEngine.browserEngine.isClosed()) {
        	Profile profile = jxBrowserEngine.browserEngine.profiles().defaultProfile();
        	String fileSep = File.separator;
        	// The default profile path is cut twice at the last separator: "A/B/C/D" gives "A/B/C"
        	// here and "A/B" below. Both are computed before the engine is closed.
        	profilesDirectoryPath = profile.path().substring(0, profile.path().lastIndexOf(fileSep));
        	String cleanPath = profilesDirectoryPath.substring(0, profilesDirectoryPath.lastIndexOf(fileSep));

        	jxBrowserEngine.browserEngine.close();
            log.info("Close the Jxbrowser engine manually");
            // Windows gets a helper that is also given the profiles directory, while other systems
            // pass only the parent path.
            if (GuiUtils.DesktopApi.getOs().isWindows()) {
            	WebUtils.cleanProfileFolderWindows(cleanPath, profilesDirectoryPath);
            } else {
            	log.debug("not windows");
            	WebUtils.cleanProfileFolder(cleanPath);

            }
        }
    }

    public String getProfileDirectoryPath() {

    	Profile profile = jxBrowserEngine.browserEngine.profiles().defaultProfile();
    	String fileSep = File.separator;
    	// Same trimming as in closeEngineExplicitlyFromAuth: "A/B/C/D" returns "A/B", and the
    	// static profilesDirectoryPath is updated as a side effect.
    	profilesDirectoryPath = profile.path().substring(0, profile.path().lastIndexOf(fileSep));
		return profilesDirectoryPath.substring(0, profilesDirectoryPath.lastIndexOf(fileSep));

    }


    /**
     * Double-checked locking: the first read skips the lock once an instance exists, and the
     * second read inside the lock stops two threads from both building one.
     */
    public static final WebApp getInstance ()
	{
		WebApp tempInst = instance;
		if (tempInst == null)
		{
			synchronized(WebApp.class)
			{
				tempInst=WebApp.instance;
				if(tempInst==null){
					WebApp.instance = tempInst = new WebApp();
				}
			}
		}
		return tempInst;
	}

    //*********************** HTML ELEMENTS RELATED FUNCTIONS **************************//
    public Optional<Element> findElementById(Browser browser, String id) {
        try {
            // Each step of the frame, document and root chain is checked before the lookup; a
            // closed browser or any exception gives an empty Optional instead of throwing.
            if (browser != null && (!browser.isClosed()) && (browser.mainFrame().isPresent()) && (browser.mainFrame().get().document().isPresent())
                    && (browser.mainFrame().get().document().get().documentElement().isPresent())
                    && (browser.mainFrame().get().document().get().documentElement().get().findElementById(id).isPresent()))
                    return browser.mainFrame().get().document().get().documentElement().get().findElementById(id);
        } catch (Exception e) {
            return Optional.empty();
        }
        return Optional.empty();
    }

    public Optional<Element> findElementByTagName(Browser browser,String tag) {
        try {
            if (browser != null && (!browser.isClosed()) && (browser.mainFrame().isPresent()) && (browser.mainFrame().get().document().isPresent())
                    && (browser.mainFrame().get().document().get().documentElement().isPresent())
                    && (browser.mainFrame().get().document().get().documentElement().get().findElementByTagName(tag).isPresent()))
                    return browser.mainFrame().get().document().get().documentElement().get().findElementByTagName(tag);
        } catch (Exception e) {
            return Optional.empty();
        }
        return Optional.empty();
    }

    /**
     * Unlike the other finders, this returns null rather than an empty result when the browser or
     * document is unavailable, so callers must test for null.
     */
    public List<Element> findElementsByTagName(Browser browser,String tag) {
    	try {
			if (browser != null && (!browser.isClosed()) && (browser.mainFrame().isPresent()) && (browser.mainFrame().get().document().isPresent())
					&& (browser.mainFrame().get().document().get().documentElement().isPresent()))
					return browser.mainFrame().get().document().get().documentElement().get().findElementsByTagName(tag);
				else return null;
        } catch (Exception e) {
            return null;
        }
    }

    public Optional<Element> findCloseButton(Browser browser) {
    	try {
    		if (browser != null && (!browser.isClosed()) && (browser.mainFrame().isPresent()) && (browser.mainFrame().get().document().isPresent())
    				&& (browser.mainFrame().get().document().get().documentElement().isPresent()) && (browser.mainFrame().get().document().get().documentElement().get().findElementsByTagName("button") != null)) {
    			// Returns the first button whose onclick text exactly equals the configured value.
    			return browser.mainFrame().get().document().get().documentElement().get().findElementsByTagName("button").stream()
    					.filter(e -> e.hasAttribute("onclick") && e.attributeValue("onclick")
    							.equals(jsonObject.getString("USER_AUTH_CREATE_ACCOUNT_CLOSE_BUTTON_ONCLICK"))).findFirst();
    		}
		} catch (Exception e) {
			return Optional.empty();
		}
    	return Optional.empty();
    }
    public Optional<Element> findHyperLink(Browser browser, String hrefContent, String hrefInnerText) {
    	try {
    		if (browser != null && (!browser.isClosed()) && (browser.mainFrame().isPresent()) && (browser.mainFrame().get().document().isPresent())
    				&& (browser.mainFrame().get().document().get().documentElement().isPresent()) && (browser.mainFrame().get().document().get().documentElement().get().findElementsByTagName("a") != null)) {
    			// The href has to contain the given fragment, but the visible text must match
    			// exactly, so a change in letter case on the page means no match.
    			return browser.mainFrame().get().document().get().documentElement().get().findElementsByTagName("a").stream()
    					.filter(e -> e.hasAttribute("href") && e.attributeValue("href").contains(hrefContent) && e.innerText().equals(hrefInnerText)).findFirst();
    		}
		} catch (Exception e) {
			return Optional.empty();
		}
    	return Optional.empty();
    }

    public boolean findExpirationDiv(Browser browser) {
    	try {
    		if (browser != null && (!browser.isClosed()) && (browser.mainFrame().isPresent()) && (browser.mainFrame().get().document().isPresent())
    				&& (browser.mainFrame().get().document().get().documentElement().isPresent()) && (browser.mainFrame().get().document().get().documentElement().get().findElementsByTagName("div") != null)) {
    			// True when any div's text contains the fixed expiry sentence; any failure gives
    			// false.
    			return browser.mainFrame().get().document().get().documentElement().get().findElementsByTagName("div").stream()
    					.filter(e -> e.innerText().contains("The page you are trying to access is no longer available")).findFirst().isPresent();
    		}
		} catch (Exception e) {
			return false;
		}
    	return false;
    }
    /**
	 * Register checkConnection().
	 */
	private void registerForCheckConnectionEvents(boolean action) {
		// Updater task 51 expects the register flag first and the listener second.
		List<Object> parameterList = new ArrayList<Object>();
		parameterList.add(action);
		parameterList.add(this);

		log.info("Register for checkConnection events");
		PluginView updaterPlugin = PluginManage.getPlugin("Updater");
		if (updaterPlugin != null) {
			Object obj = updaterPlugin.getSpecificTask(51, parameterList);
			if (obj instanceof Integer) {
				int regStatus = (int) obj;
	    		// 10 is logged as success and 21 as an Updater that is not ready yet; no retry is
	    		// made in either case.
	    		switch (regStatus) {
	    		case 10:
	    			log.debug("Successfully registered for notification");
	    			break;
	    		case 21:
	    			log.error("Updater not yet initialized, retry later ");
	    			break;
	    		default:
	    			log.error("Unexpected checkConnection registration status " + regStatus);
	    			break;
	    		}
			} else log.error("Invalid checkConnection registration");
		}
	}
	 public Optional<Element> findElementByClassName(Browser browser, String className) {
	        // Unlike the other finders, a missing frame, document or root element throws
	        // IllegalStateException instead of giving an empty result.
	        return browser.mainFrame().orElseThrow(IllegalStateException::new).document()
	                       .orElseThrow(IllegalStateException::new).documentElement()
	                       .orElseThrow(IllegalStateException::new).findElementByClassName(className);
	    }
	// Automate Accpet Cookies button
    public void handleCookies() {
    	// Clicks the first element carrying the configured class name; nothing happens when there
    	// is none.
    	findElementByClassName(browser,
    			jsonObject.getString("USER_AUTH_ACCEPT_COOKIES_BUTTON_CLASSNAME")).ifPresent(e -> {
    		e.click();
    	});
    }
    // handle form And remember information entered
    public void handleForm(String email, String password, String remember){
    	// get the email address field
        Optional<Element> emailField = findElementById(browser, jsonObject.getString("USER_AUTH_EMAIL_ADDRESS_INPUT_ID"));
        // Each field is filled only if found, so a missing field is skipped silently and the rest
        // of the form is still handled.
        if(emailField.isPresent()){((InputElement) emailField.get()).value(email);}
        // get the password field
        Optional<Element> passwordField = findElementById(browser, jsonObject.getString("USER_AUTH_PASSWORD_INPUT_ID"));
        if(passwordField.isPresent()){((InputElement) passwordField.get()).value(password);}
        // get the remember me button and check it if needed
        Optional<Element> remeberMeButton = findElementById(browser, jsonObject.getString("USER_AUTH_REMEMBER_ME_CHECKBOX_ID"));
        if(remeberMeButton.isPresent()){
        	// Any case of "y" checks the box, and every other value unchecks it.
        	if(remember.equalsIgnoreCase("y")) {
        		((InputElement) remeberMeButton.get()).check();
        	}
        	else {
        		((InputElement) remeberMeButton.get()).uncheck();
        	}
        }
        // the login button
        Optional<Element> loginButton = findElementById(browser, jsonObject.getString("USER_AUTH_LOGIN_BUTTON_ID"));
        if(loginButton.isPresent()){
        	loginButton.get().click();
        }
    }
    public void getLoginErrors(){
  	  	// In case there were login errors:
        if (findElementById(browser, jsonObject.getString("USER_AUTH_LOGIN_ERROR_STATUS_ID")).isPresent()) {
        	// The error element is looked up a second time to log its text.
        	log.info(findElementById(browser,jsonObject.getString("USER_AUTH_LOGIN_ERROR_STATUS_ID")).orElseThrow(IllegalStateException::new).innerText());
        }
    }
    public void removeUnecessaryTags(String url, Browser browser){
    	// Hide elements
	    		String hideList = jsonObject.getString("USER_AUTH_ELEMENTS_TO_HIDE");
	    		String style = jsonObject.getString("USER_AUTH_CSS_STYLE_TO_HIDE_ELEMENT");
				String[] tags = hideList.split("&");
				for(final String tag: tags) {
					// The local page and the server response page are never restyled.
					if (!url.contains("db/plugins/mcufinder/reactClient1/index.htm") && !url.contains(jsonObject.getString("USER_AUTH_SERVER_RES_URL"))){
						List<Element> listOfElements = findElementsByTagName(browser, tag);
						if (listOfElements != null && !listOfElements.isEmpty()) {
							for (Element next : listOfElements) {
								if (next != null) {
									try {
										// A failure on one element is logged, and the loop goes on
										// with the next element.
										next.putAttribute("style", style);
									} catch (Exception e) {
										log.debug("can't add in json");
									}
								}
							}
						}
	    			}
				}
    }
    public JSONObject getAPIConfigAsJSON() // reads the local API configuration, falling back to defaults
    {
    	// Falls back to the built-in defaults when the file is missing or cannot be read or
    	// parsed.
    	boolean useDefault = false;
    	JSONObject jsonObject = new JSONObject();
    	File configFile = new File (EDA_CONFIG_FILE_LOCAL_PATH);
    	if (configFile.exists()) {
    		try (InputStream inputStream = new FileInputStream(EDA_CONFIG_FILE_LOCAL_PATH)) {
				String jsonTxt = IOUtils.toString(inputStream, "UTF-8");
				jsonObject = new JSONObject(jsonTxt);
				// A readable file without the Linux login key gets all the defaults written over
				// it, replacing even the keys that the file did provide.
				if (!jsonObject.has("USER_AUTH_DTIT_LINUX_LOGIN_URL")) {
					useDefaultApiConfig(jsonObject);
				}
			} catch (Exception e) {
				// If parsing fails, the object is still empty and is filled with defaults only; if
				// a later step fails, the defaults overwrite the parsed values.
				useDefault = true;
				log.warn("Unable to parse configuration file");
				log.trace("catched exception: " + e);
			}
    	} else {
			useDefault = true;
			log.warn("Cannot access " + EDA_FILENAME);
    	}
    	if (useDefault) {
    		log.warn("Fallback to default configuration");
    		useDefaultApiConfig(jsonObject);
    	}
    	return jsonObject;
    }

    private void useDefaultApiConfig(JSONObject json){
    	// Writes every key that the rest of the class reads, so a configuration built here never
    	// lacks one of them.
    	json.put("USER_AUTH_ACCEPT_COOKIES_BUTTON_CLASSNAME", "accept-cookies-button");
    	json.put("USER_AUTH_EMAIL_ADDRESS_INPUT_ID", "username");
    	json.put("USER_AUTH_PASSWORD_INPUT_ID", "password");
    	json.put("USER_AUTH_REMEMBER_ME_CHECKBOX_ID", "remember-me");
    	json.put("USER_AUTH_LOGIN_BUTTON_ID", "loginSubmit");
    	json.put("USER_AUTH_LOGIN_ERROR_STATUS_ID", "status");
    	json.put("USER_AUTH_SERVER_RESPONSE_TAGNAME", "pre");
    	json.put("USER_AUTH_CREATE_ACCOUNT_CLOSE_BUTTON_ONCLICK", "location.href = '\\/content\\/st_com_cx\\/en.html';");
    	json.put("USER_AUTH_CSS_STYLE_TO_HIDE_ELEMENT", "display: none !important; visibility : hidden !important;");
		json.put("USER_AUTH_ELEMENTS_TO_HIDE", "header&footer&nav");
		json.put("USER_AUTH_URLPROXY", "google.com");
		json.put("USER_AUTH_SERVER_RES_URL", "https://auth-api.vendor-portal.example/api/user_service/login/callback?code=");
		json.put("USER_AUTH_DTIT_LOGIN_URL", "https://account.vendor-portal.example/cas/login?service=https://account.vendor-portal.example/");
		json.put("USER_AUTH_DTIT_LINUX_LOGIN_URL", "https://account.vendor-portal.example/cas/login");
		json.put("USER_AUTH_DTIT_THANK_YOU_FOR_REGESTERING_URL", "https://www.vendor-portal.example/content/site/en/user-registration/thank-you-for-registering.html");
		json.put("USER_AUTH_DTIT_CORPORATE_PRIVACY_STATEMENT_HREF", "corporate-privacy-statement");
		json.put("USER_AUTH_DTIT_CORPORATE_PRIVACY_STATEMENT_HREF_INNERTEXT", "Privacy Statement");
		json.put("USER_AUTH_DTIT_TERMS_OF_USE_HREF", "terms-of-use");
		json.put("USER_AUTH_DTIT_TERMS_OF_USE_HREF_INNERTEXT", "Terms of Use");

    }
    private void openWithDefaultBrowser(String url) {
    	// Without desktop support the link is silently ignored.
    	if (Desktop.isDesktopSupported()) {
    	    try {
				Desktop.getDesktop().browse(new URI(url));
			} catch (URISyntaxException | IOException ex) {
				log.error("Cannot open page with default browser");
			}
    	}

    }
    // Return user auth infos in JSONObject
    public JSONObject getAuthInfo() {
        return authInfo;
    }
    public static boolean appInitialized() {
    	// Tells whether getInstance has already built the object, without building it.
    	return instance != null;
    }

	
    /**
     * Exposed to the page as window.auth by the InjectJsCallback; as an inner class its methods
     * reach the outer instance's fields.
     */
    @JsAccessible
    public class AuthAction {
        public AuthAction() {
        }

        @JsAccessible
        @SuppressWarnings("unused")
        public void authenticate(String username) {
            log.info(username);
        }

        @JsAccessible
        public void connectionLost(boolean status) {
        	// The page reports the state through status, which becomes the static noError flag;
        	// the loading dialog is hidden, a message is shown and the login dialog is disposed
        	// later on the Swing thread.
        	noError = status;
        	UserAuth.loadingDialog.setVisible(false);
        	JOptionPane.showMessageDialog(WebApp.this.getParent(), connectionErrorMsg, "Authentication Error Manager", JOptionPane.ERROR_MESSAGE);
        	SwingUtilities.invokeLater(()->UserAuth.dialog.dispose());
        }

        @JsAccessible
        @SuppressWarnings("unused")
        public String getAuthToken() {
        	// Returns the text taken from the server response page, or null before any response or
        	// after logout.
        	return serverRes;
        }

        @JsAccessible
        @SuppressWarnings("unused")
        public void finishAuth() // Used to stop the  thread
        {
        	  // Called by the page when authentication ends; nothing happens unless the OIDC token
        	  // is present in local storage.
        	  browser.mainFrame().ifPresent(frame -> {
            WebStorage localStorage = frame.localStorage();
            oidcTokenValue = localStorage.item("CUBEMX-WEBAPP-OIDC_TOKEN_RESPONSE").toString();
            if ((oidcTokenValue != null) && (!oidcTokenValue.equals("Optional.empty")))
            {
	            // Setting reactStart lets the polling loop in login() return.
	            reactStart = true;
	            // The item's Optional text is unwrapped by hand: "Optional[" is 9 characters, so
	            // substring(9, length - 1) turns "Optional[{...}]" into "{...}" for the JSON
	            // parser.
	            cubeAiTokenValue = localStorage.item("CUBEMX-WEBAPP-AUTH").toString().substring(9, (localStorage.item("CUBEMX-WEBAPP-AUTH").toString().length() - 1));
	            authInfo = new JSONObject(cubeAiTokenValue);
	            PluginView authPlugin = PluginManage.getPlugin("UserAuth");
	            // The "sub" and "FirstName" claims must exist in the auth JSON, or get throws
	            // before the plugin is notified.
	            if (UserAuth.updateIniFile(new File (UserAuth.iniFile2), authInfo.get("sub").toString(), password, authInfo.get("FirstName").toString())) log.info("userauth.ini created with success");
	        	else log.info("userauth.ini deleted or not created");
	            if (authPlugin != null) {
	            	// UserAuth task 2 receives the auth data, then the login event carries the
	            	// first name, and task 8 runs last.
	            	authPlugin.getSpecificTask(2, authInfo);
	            	MxSystem.getMxSystem().firePropertyChange("EventMxSystemAuthLogin", msg, authInfo.get("FirstName").toString());
	            	authPlugin.getSpecificTask(8, null);
	            }
	            UserAuth.readIniFile(new File (UserAuth.iniFile2));
	            // The stored credentials are dropped after the ini file is written and read back.
	            email = null;
	            password = null;
	            // Tells a waiting command-line login that it has finished and succeeded.
	            UserAuth.commandLineLoginAnswered = true;
	            UserAuth.commandLineLoginSuccess = true;
            }
        });
      }
    }
}
