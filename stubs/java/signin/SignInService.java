/*
 * Accounts load before the server starts, and two maps carry state between handlers: sessions maps
 * a cookie value to an email, and codes maps each one-time code to an email until the callback
 * takes it. A login POST with a matching password, or a GET with a known session cookie, ends in
 * redirectWithCode, whose 302 sends the browser to the callback; any other login request gets the
 * form again.
 */
package signin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;
import org.jsoup.nodes.Entities;

/**
 * Stand-in of the vendor's sign-in service (see README): plain HTTP on localhost, with the accounts of a small
 * file (email=password,first name). The login page signs an account in with a session cookie and sends the
 * browser to the callback with a one-time code; the callback answers the account's JSON.
 */
public class SignInService {
  private static final String LOGIN_CALLBACK = "/api/user_service/login/callback";
  private final Properties accounts = new Properties();
  private final Map<String, String> codes = new ConcurrentHashMap<>();
  private final Map<String, String> sessions = new ConcurrentHashMap<>();

  public static void main(String[] args) throws IOException {
    int port = args.length > 0 ? Integer.parseInt(args[0]) : 8480;
    start(port, args.length > 1 ? args[1] : "stubs/accounts.properties");
    System.out.println("Sign-in service on http://localhost:" + port + "/cas/login");
  }

  public static HttpServer start(int port, String accountsFile) throws IOException {
    SignInService service = new SignInService();
    try (InputStream in = new FileInputStream(accountsFile)) {
      service.accounts.load(in);
    }
    HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
    server.createContext("/cas/login", service::login);
    server.createContext(LOGIN_CALLBACK, service::callback);
    server.createContext("/content/site/en/user-registration.html", exchange -> reply(exchange, 200, page("Registration",
        "<a href=\"/content/site/en/legal/corporate-privacy-statement.html\">Privacy Statement</a>"
            + " <a href=\"/content/site/en/legal/terms-of-use.html\">Terms of Use</a>"
            + "<form method=\"post\" action=\"/content/site/en/user-registration/thank-you-for-registering.html\">"
            + "<input id=\"email\" name=\"email\" type=\"text\"><button id=\"register\">Register</button></form>")));
    server.createContext("/content/site/en/user-registration/thank-you-for-registering.html", exchange -> reply(exchange,
        200, page("Thank you", "<p>Thank you for registering</p><button onclick=\"location.href = '/';\">Close</button>")));
    server.createContext("/as/authorization.ping", exchange -> reply(exchange, 200,
        page("Session", "<div>The page you are trying to access is no longer available</div>")));
    server.start();
    return server;
  }

  private void login(HttpExchange exchange) throws IOException {
    String status = "";
    if (exchange.getRequestMethod().equals("POST")) {
      Map<String, String> form = parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), "&");
      String email = form.getOrDefault("username", "");
      // The password is the first comma-separated field of the entry: secret,Ann gives secret, and
      // an entry with no comma, such as secret, still splits to secret thanks to the appended
      // comma.
      if (!email.isEmpty() && (accounts.getProperty(email, "") + ",").split(",")[0].equals(form.get("password"))) {
        String session = UUID.randomUUID().toString();
        sessions.put(session, email);
        exchange.getResponseHeaders().add("Set-Cookie", "SESSION=" + session + "; Path=/");
        redirectWithCode(exchange, email);
        return;
      }
      status = "<div id=\"status\">Invalid credentials: wrong email or password.</div>";
    } else {
      String cookies = exchange.getRequestHeaders().getFirst("Cookie");
      String email = sessions.get(parse(cookies == null ? "" : cookies, "; ").getOrDefault("SESSION", ""));
      if (email != null) {
        redirectWithCode(exchange, email);
        return;
      }
    }
    reply(exchange, 200, page("Sign in", "<header>Account</header><nav><a href=\"/\">Home</a></nav>"
        + "<button type=\"button\" class=\"accept-cookies-button\">Accept cookies</button>"
        + "<form method=\"post\" action=\"" + Entities.escape(exchange.getRequestURI().toString()) + "\">" + status
        + "<input id=\"username\" name=\"username\" type=\"text\">"
        + "<input id=\"password\" name=\"password\" type=\"password\">"
        + "<input id=\"remember-me\" name=\"remember-me\" type=\"checkbox\"> Remember me"
        + "<button id=\"loginSubmit\" type=\"submit\">Login</button></form>"
        + "<a href=\"/content/site/en/user-registration.html\">Create an account</a><footer>Legal</footer>"));
  }

  private void redirectWithCode(HttpExchange exchange, String email) throws IOException {
    String code = UUID.randomUUID().toString();
    codes.put(code, email);
    exchange.getResponseHeaders().add("Location", LOGIN_CALLBACK + "?code=" + code);
    exchange.sendResponseHeaders(302, -1);
    exchange.close();
  }

  private void callback(HttpExchange exchange) throws IOException {
    String query = exchange.getRequestURI().getRawQuery();
    // remove makes each code usable once: a second callback with the same code finds null and gets
    // 400.
    String email = codes.remove(parse(query == null ? "" : query, "&").getOrDefault("code", ""));
    if (email == null) {
      reply(exchange, 400, page("Error", "<p>Unknown or used code</p>"));
    } else {
      // split with limit 2 keeps everything after the first comma, so a first name may itself
      // contain commas.
      String account = new JSONObject().put("sub", email).put("FirstName", accounts.getProperty(email).split(",", 2)[1])
          .toString();
      reply(exchange, 200, page("Signed in", "<pre>" + Entities.escape(account) + "</pre>"));
    }
  }

  private static Map<String, String> parse(String text, String separator) {
    Map<String, String> values = new HashMap<>();
    for (String pair : text.split(separator)) {
      String[] nameAndValue = pair.split("=", 2);
      if (nameAndValue.length == 2) {
        values.put(URLDecoder.decode(nameAndValue[0], StandardCharsets.UTF_8),
            URLDecoder.decode(nameAndValue[1], StandardCharsets.UTF_8));
      }
    }
    return values;
  }

  private static String page(String title, String body) {
    return "<!DOCTYPE html><html><head><title>" + title + "</title></head><body>" + body + "</body></html>";
  }

  private static void reply(HttpExchange exchange, int status, String html) throws IOException {
    byte[] body = html.getBytes(StandardCharsets.UTF_8);
    exchange.getResponseHeaders().add("Content-Type", "text/html; charset=utf-8");
    exchange.sendResponseHeaders(status, body.length);
    try (OutputStream out = exchange.getResponseBody()) {
      out.write(body);
    }
  }
}
