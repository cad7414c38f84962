package standin;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the SDK's sign-in and payment server (a game's server, not rebuilt here). It runs on
 * this machine (JDK HttpServer on a free loopback port), keeps accounts, guests, access tokens and
 * orders in memory, and answers as ApiClient's callers read it: {"code":1,"msg":...,"data":{...}}
 * on success, another code and a msg on failure, HTTP 401 for an unknown access token. It keeps
 * every request it got, so a run can read what the SDK sent.
 */
public class SdkServer {
    public static class Account {
        public final String userId;
        public String userName;
        public String password;
        public String email;
        public boolean guest;
        public String lastLogin = "";

        Account(String userId, String userName, String password, String email, boolean guest) {
            this.userId = userId;
            this.userName = userName;
            this.password = password;
            this.email = email;
            this.guest = guest;
        }
    }

    public static class Order {
        public final String userId;
        public final JsonObject request;
        public JsonObject verifyRequest;

        Order(String userId, JsonObject request) {
            this.userId = userId;
            this.request = request;
        }
    }

    /** One request as it arrived: its path, its headers (lower-case names) and its JSON body. */
    public static class Request {
        public final String path;
        public final Map<String, String> headers;
        public final JsonObject body;

        Request(String path, Map<String, String> headers, JsonObject body) {
            this.path = path;
            this.headers = headers;
            this.body = body;
        }
    }

    private final HttpServer server;
    private final Map<String, Account> accountsByName = new HashMap<>();
    private final Map<String, Account> accountsByToken = new HashMap<>();
    private final Map<String, Account> guestsByDevice = new HashMap<>();
    private final Map<String, Account> accountsByFacebookId = new HashMap<>();
    private final Map<String, Account> accountsByGoogleId = new HashMap<>();
    private final Map<String, Order> orders = new HashMap<>();
    private final List<Request> requests = Collections.synchronizedList(new ArrayList<Request>());
    private int nextUserId = 100001;

    private SdkServer(HttpServer server) {
        this.server = server;
    }

    public static SdkServer start() throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        SdkServer sdkServer = new SdkServer(http);
        http.createContext("/", sdkServer::handle);
        http.start();
        return sdkServer;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public List<Request> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    public synchronized Account account(String userName) {
        return accountsByName.get(userName);
    }

    public synchronized Order order(String orderId) {
        return orders.get(orderId);
    }

    /** Creates a named account, as a sign-up would. */
    public synchronized Account addAccount(String userName, String password, String email) {
        Account account = new Account(String.valueOf(nextUserId++), userName, password, email, false);
        accountsByName.put(userName, account);
        return account;
    }

    /** Hands out a new access token for the account, as a sign-in would. */
    public synchronized String signIn(Account account) {
        String token = UUID.randomUUID().toString();
        accountsByToken.put(token, account);
        account.lastLogin = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
        return token;
    }

    private void handle(HttpExchange exchange) throws IOException {
        JsonObject body;
        try {
            String text = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            body = text.isEmpty() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
        } catch (RuntimeException e) {
            body = new JsonObject();
        }
        Map<String, String> headers = new HashMap<>();
        for (String name : exchange.getRequestHeaders().keySet()) {
            headers.put(name.toLowerCase(), exchange.getRequestHeaders().getFirst(name));
        }
        String path = exchange.getRequestURI().getPath();
        requests.add(new Request(path, headers, body));

        JsonObject reply;
        int status = 200;
        synchronized (this) {
            Account tokenAccount = accountsByToken.get(headers.getOrDefault("accesstoken", ""));
            boolean needsToken = path.equals("/account/profile") || path.equals("/account/linkaccount") || path.startsWith("/pay/");
            if (needsToken && tokenAccount == null) {
                status = 401;
                reply = failure(-401, "Phiên đăng nhập không hợp lệ");
            } else {
                reply = answer(path, body, tokenAccount);
            }
        }
        byte[] bytes = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private JsonObject answer(String path, JsonObject body, Account tokenAccount) {
        String userName = text(body, "username");
        String password = text(body, "password");
        String email = text(body, "email");
        switch (path) {
            case "/account/signup": {
                if (accountsByName.containsKey(userName))
                    return failure(2, "Tài khoản đã tồn tại");
                Account account = addAccount(userName, password, email);
                JsonObject data = tokenData(account);
                data.addProperty("userid", account.userId);
                return success("Đăng ký thành công", data);
            }
            case "/account/signin": {
                Account account = accountsByName.get(userName);
                if (account == null || account.guest)
                    return failure(3, "Tài khoản không tồn tại");
                if (!account.password.equals(password))
                    return failure(4, "Sai mật khẩu");
                return success("Đăng nhập thành công", tokenData(account));
            }
            case "/account/guest": {
                String deviceId = text(body, "deviceid");
                Account account = guestsByDevice.get(deviceId);
                if (account == null) {
                    account = newAccount("guest", true);
                    guestsByDevice.put(deviceId, account);
                }
                return success("Đăng nhập thành công", tokenData(account));
            }
            case "/account/signinFB":
                return socialSignIn(accountsByFacebookId, "fb", text(body, "fbid"), email);
            case "/account/signinGG":
                return socialSignIn(accountsByGoogleId, "gg", text(body, "ggid"), email);
            case "/account/profile": {
                JsonObject data = new JsonObject();
                data.addProperty("userid", tokenAccount.userId);
                data.addProperty("username", tokenAccount.userName);
                data.addProperty("isguest", tokenAccount.guest);
                data.addProperty("lastloginmsg", "Lần đăng nhập trước: " + tokenAccount.lastLogin);
                return success("", data);
            }
            case "/account/linkaccount": {
                if (!tokenAccount.guest)
                    return failure(7, "Tài khoản đã được liên kết");
                if (accountsByName.containsKey(userName))
                    return failure(2, "Tài khoản đã tồn tại");
                accountsByName.remove(tokenAccount.userName);
                tokenAccount.userName = userName;
                tokenAccount.password = password;
                tokenAccount.email = email;
                tokenAccount.guest = false;
                accountsByName.put(userName, tokenAccount);
                guestsByDevice.values().remove(tokenAccount);
                return success("Liên kết tài khoản thành công", new JsonObject());
            }
            case "/account/forgotpass": {
                Account account = accountsByName.get(userName);
                if (account == null || account.guest)
                    return failure(3, "Tài khoản không tồn tại");
                return success("Mật khẩu mới đã được gửi tới email " + account.email, new JsonObject());
            }
            case "/pay/init": {
                String orderId = text(body, "orderid");
                if (orders.containsKey(orderId))
                    return failure(6, "Đơn hàng đã tồn tại");
                orders.put(orderId, new Order(tokenAccount.userId, body));
                return success("Tạo đơn hàng thành công", new JsonObject());
            }
            case "/pay/verify": {
                Order order = orders.get(text(body, "orderid"));
                if (order == null || !order.userId.equals(tokenAccount.userId))
                    return failure(5, "Không tìm thấy đơn hàng");
                if (order.verifyRequest != null)
                    return failure(8, "Đơn hàng đã được xác nhận");
                order.verifyRequest = body;
                return success("Xác nhận thanh toán thành công", new JsonObject());
            }
            default:
                return failure(-404, "Không có API " + path);
        }
    }

    private JsonObject socialSignIn(Map<String, Account> accounts, String prefix, String socialId, String email) {
        if (socialId.isEmpty())
            return failure(9, "Thiếu mã tài khoản liên kết");
        Account account = accounts.get(socialId);
        if (account == null) {
            account = newAccount(prefix, false);
            account.email = email;
            accounts.put(socialId, account);
        }
        return success("Đăng nhập thành công", tokenData(account));
    }

    private Account newAccount(String prefix, boolean guest) {
        String userId = String.valueOf(nextUserId++);
        Account account = new Account(userId, prefix + userId, "", "", guest);
        accountsByName.put(account.userName, account);
        return account;
    }

    private JsonObject tokenData(Account account) {
        JsonObject data = new JsonObject();
        data.addProperty("access_token", signIn(account));
        return data;
    }

    private static String text(JsonObject body, String name) {
        return body.has(name) && !body.get(name).isJsonNull() ? body.get(name).getAsString() : "";
    }

    private static JsonObject success(String msg, JsonObject data) {
        JsonObject reply = new JsonObject();
        reply.addProperty("code", 1);
        reply.addProperty("msg", msg);
        reply.add("data", data);
        return reply;
    }

    private static JsonObject failure(int code, String msg) {
        JsonObject reply = new JsonObject();
        reply.addProperty("code", code);
        reply.addProperty("msg", msg);
        return reply;
    }
}
