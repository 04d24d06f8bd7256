// Stand-in for the game SDK's server (https://sdk-*.gamesdk.example, not available): a small HTTPS server
// answering the 11 paths of SDKConstant from in-memory state (users by device, third-party and migration
// id; tokens; roles; orders). Every request must carry an X-Signature made with its channel's secret.
// Migration passwords arrive RSA-encrypted for the real server's key, which is not here: the stand-in
// checks that one is given, not what it is.
package stub.gameserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONObject;

import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class GameServer {
    public static final int ERR_PARAM = 10001, ERR_TOKEN = 10002, ERR_USER = 10003, ERR_PASSWORD = 10004,
            ERR_NOT_GUEST = 10005, ERR_BOUND = 10006, ERR_ORDER_NOT_FOUND = 13026, ERR_RECEIPT_USED = 13004;

    public static class User {
        public String userId, migrationId, accessToken, deviceUpid, migrationPassword;
        public int accountType;
        public final List<String> thirdPartyKeys = new ArrayList<>();
        public final Map<String, JSONObject> roles = new ConcurrentHashMap<>();
    }

    public static class Order {
        public String sdkOrderId, userId, state = "created", memo, purchaseToken;
        public JSONObject request;
    }

    /** Thrown by a path handler to answer {"code": code, "msg": msg}. */
    static class ApiError extends Exception {
        final int code;

        ApiError(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    final Map<String, String> channelSecrets;
    final SecureRandom random = new SecureRandom();
    final AtomicInteger nextId = new AtomicInteger(100001);
    public final Map<String, User> usersById = new ConcurrentHashMap<>();
    final Map<String, User> usersByToken = new ConcurrentHashMap<>(), guestsByDevice = new ConcurrentHashMap<>(),
            usersByThirdParty = new ConcurrentHashMap<>(), usersByMigrationId = new ConcurrentHashMap<>();
    public final Map<String, Order> orders = new ConcurrentHashMap<>();
    public final List<String> requests = new CopyOnWriteArrayList<>();

    /** Listens on address with the key in the PKCS12 keystore; channelSecrets maps channel key to secret. */
    public GameServer(InetSocketAddress address, String keystore, char[] password, Map<String, String> channelSecrets) throws Exception {
        this.channelSecrets = channelSecrets;
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keystore)) {
            ks.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        HttpsServer server = HttpsServer.create(address, 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/api/", this::handle);
        server.start();
    }

    void handle(HttpExchange ex) {
        int status = 200;
        JSONObject answer = new JSONObject();
        try {
            byte[] body = ex.getRequestBody().readAllBytes();
            String path = ex.getRequestURI().getPath();
            requests.add(path);
            if (!"POST".equals(ex.getRequestMethod()) || !signatureValid(ex, body)) {
                status = 401;
            } else {
                JSONObject params = body.length == 0 ? new JSONObject() : new JSONObject(new String(body, StandardCharsets.UTF_8));
                try {
                    JSONObject data;
                    synchronized (this) {
                        data = route(path, params, ex.getRequestHeaders().getFirst("X-AccessToken"));
                    }
                    answer.put("code", 0).put("msg", "ok").put("data", data);
                } catch (ApiError e) {
                    answer.put("code", e.code).put("msg", e.getMessage());
                }
            }
        } catch (Exception e) {
            status = 500;
        }
        try {
            byte[] out = answer.toString().getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            ex.sendResponseHeaders(status, status == 200 ? out.length : -1);
            if (status == 200) ex.getResponseBody().write(out);
        } catch (Exception ignored) {
        } finally {
            ex.close();
        }
    }

    /** The client signs POST&Accept&each X-Signature-Headers "name:value"&path&query&Base64(body). */
    boolean signatureValid(HttpExchange ex, byte[] body) throws Exception {
        String secret = channelSecrets.get(String.valueOf(ex.getRequestHeaders().getFirst("X-Channel-Key")));
        String names = ex.getRequestHeaders().getFirst("X-Signature-Headers");
        String signature = ex.getRequestHeaders().getFirst("X-Signature");
        if (secret == null || names == null || signature == null || !names.contains("X-Channel-Key")) {
            return false;
        }
        StringBuilder s = new StringBuilder("POST&").append(ex.getRequestHeaders().getFirst("Accept"));
        for (String name : names.split(",")) {
            s.append('&').append(name).append(':').append(ex.getRequestHeaders().getFirst(name));
        }
        String query = ex.getRequestURI().getRawQuery();
        s.append('&').append(ex.getRequestURI().getPath()).append('&').append(query == null ? "" : query)
                .append('&').append(Base64.getEncoder().encodeToString(body));
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        StringBuilder hex = new StringBuilder();
        for (byte b : mac.doFinal(s.toString().getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        return Base64.getEncoder().encodeToString(hex.toString().getBytes(StandardCharsets.UTF_8)).equals(signature);
    }

    JSONObject route(String path, JSONObject p, String token) throws Exception {
        switch (path) {
            case "/api/user/v1/guest_login": {
                String device = required(p, "deviceUpid");
                User user = guestsByDevice.get(device);
                if (user == null) {
                    user = newUser(device, 0);
                    guestsByDevice.put(device, user);
                }
                return userData(user);
            }
            case "/api/user/v1/account_login":
                return userData(user(token));
            case "/api/user/v1/sns_login": {
                String key = required(p, "thirdPartyType") + ":" + required(p, "thirdPartyUserId");
                User user = usersByThirdParty.get(key);
                if (user == null) {
                    user = newUser(required(p, "deviceUpid"), Integer.parseInt(p.getString("thirdPartyType")));
                    bind(user, key);
                }
                return userData(user);
            }
            case "/api/user/v1/guest_binding_sns": {
                User user = user(token);
                String key = required(p, "thirdPartyType") + ":" + required(p, "thirdPartyUserId");
                if (user.accountType != 0) throw new ApiError(ERR_NOT_GUEST, "only a guest account can be bound");
                if (usersByThirdParty.containsKey(key)) throw new ApiError(ERR_BOUND, "third-party account already bound");
                user.accountType = Integer.parseInt(p.getString("thirdPartyType"));
                bind(user, key);
                return userData(user);
            }
            case "/api/user/v1/migration_login": {
                User user = usersByMigrationId.get(required(p, "migrationId"));
                required(p, "password");
                if (user == null) throw new ApiError(ERR_USER, "migration id not found");
                if (user.migrationPassword == null) throw new ApiError(ERR_PASSWORD, "no migration password set");
                user.accessToken = issueToken(user);
                return userData(user);
            }
            case "/api/user/v1/set_migration_password": {
                User user = user(token);
                user.migrationPassword = required(p, "password");
                return userData(user);
            }
            case "/api/user/v1/delete_game_account": {
                User user = user(token);
                usersById.remove(user.userId);
                usersByToken.remove(user.accessToken);
                usersByMigrationId.remove(user.migrationId);
                guestsByDevice.remove(user.deviceUpid, user);
                for (String key : user.thirdPartyKeys) usersByThirdParty.remove(key);
                return new JSONObject();
            }
            case "/api/user/v1/register_game_account": {
                User user = user(token);
                String roleId = required(p, "gameRoleId");
                user.roles.put(required(p, "gameServerId") + "/" + roleId, new JSONObject()
                        .put("gameServerName", required(p, "gameServerName")).put("gameRoleName", required(p, "gameRoleName")));
                return new JSONObject();
            }
            case "/api/payment/v1/create_sdk_order": {
                User user = user(token);
                for (String k : new String[]{"cpOrderId", "cpAccountId", "cpServerId", "cpRoleId", "productId", "orderAmountUsd", "orderAmountCurrency"}) {
                    required(p, k);
                }
                Order order = new Order();
                order.sdkOrderId = "SO" + System.currentTimeMillis() + nextId.getAndIncrement();
                order.userId = user.userId;
                order.request = p;
                orders.put(order.sdkOrderId, order);
                return new JSONObject().put("sdkOrderId", order.sdkOrderId).put("cpOrderId", p.getString("cpOrderId"));
            }
            case "/api/payment/v1/sdk_order_success": {
                Order order = order(p);
                String purchaseToken = required(p, "iabPurchaseToken");
                for (Order o : orders.values()) {
                    if (purchaseToken.equals(o.purchaseToken)) throw new ApiError(ERR_RECEIPT_USED, "receipt already used");
                }
                if (!order.request.getString("productId").equals(p.optString("productId"))) {
                    throw new ApiError(ERR_PARAM, "productId does not match the order");
                }
                order.state = "paid";
                order.purchaseToken = purchaseToken;
                return new JSONObject().put("sdkOrderId", order.sdkOrderId);
            }
            case "/api/payment/v1/sdk_order_failed": {
                Order order = order(p);
                order.state = "failed";
                order.memo = p.optString("orderMemo");
                return new JSONObject();
            }
            default:
                throw new ApiError(404, "unknown path " + path);
        }
    }

    static String required(JSONObject p, String key) throws ApiError {
        String value = p.optString(key).trim();
        if (value.isEmpty()) throw new ApiError(ERR_PARAM, key + " is required");
        return value;
    }

    User user(String token) throws ApiError {
        User user = token == null ? null : usersByToken.get(token);
        if (user == null) throw new ApiError(ERR_TOKEN, "access token invalid");
        return user;
    }

    Order order(JSONObject p) throws ApiError {
        Order order = orders.get(required(p, "sdkOrderId"));
        if (order == null) throw new ApiError(ERR_ORDER_NOT_FOUND, "order not found");
        return order;
    }

    User newUser(String device, int accountType) {
        User user = new User();
        user.userId = String.valueOf(nextId.getAndIncrement());
        user.deviceUpid = device;
        user.accountType = accountType;
        do {
            user.migrationId = Long.toString(Math.abs(random.nextLong()) % 2176782336L, 36).toUpperCase();
        } while (usersByMigrationId.containsKey(user.migrationId));
        user.accessToken = issueToken(user);
        usersById.put(user.userId, user);
        usersByMigrationId.put(user.migrationId, user);
        return user;
    }

    void bind(User user, String thirdPartyKey) {
        user.thirdPartyKeys.add(thirdPartyKey);
        usersByThirdParty.put(thirdPartyKey, user);
    }

    String issueToken(User user) {
        if (user.accessToken != null) usersByToken.remove(user.accessToken);
        byte[] bytes = new byte[24];
        random.nextBytes(bytes);
        String token = Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
        usersByToken.put(token, user);
        return token;
    }

    static JSONObject userData(User user) throws Exception {
        return new JSONObject().put("userId", user.userId).put("migrationId", user.migrationId)
                .put("accessToken", user.accessToken).put("accountType", user.accountType)
                .put("isSetPassword", user.migrationPassword == null ? 0 : 1);
    }
}
