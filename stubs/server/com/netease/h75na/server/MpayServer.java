/*
 * Stand-in for the mpay account server, which can't be had: an HTTP server on 127.0.0.1 that answers the paths the
 * login SDK calls from what it is sent. It keeps devices (a device registered again with the same uuid gets its id
 * and key back), users with their tokens, each device's backup of its account list (kept as sent, encrypted with the
 * device's key) and its last guest; a user's info names the account it is bound to. E-mail accounts: a code is
 * "mailed" (kept for the test to read) for a sign-up or a password reset; a right code with a password registers the
 * address, without one it gives a ticket that sets a new password; the address and password log in, or bind the
 * address to the signed-in user they name. A Facebook login's access token stands for its Facebook user, whose
 * account it makes or finds, or binds to the signed-in user it names; a bound type can be unbound while another
 * stays. A user's game roles are kept as the game sends them. A user may leave an address to be contacted at (feedback) and set a security address, each step checked with
 * a code mailed to it. A signed-in user's order gets its payment page's address. A birthday registers the user as
 * adult or minor (under 18), as does an age stage of the config's region list. The game config, the user center's
 * tabs and the child-protection config are what a test sets. A user's info names each type bound to the account. A path a test refuses answers 400 with {"code",
 * "reason"}; an unknown path answers 404. Each request's path is kept in the order it came.
 */
package com.netease.h75na.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MpayServer {
    public static class User {
        public String id;
        public String account;
        public String token;
        public int type;
        public int ageStatus = 1;
        public String contactEmail;
        public String securityEmail;
        public int minorStatus = 300; // not yet registered; 100 adult, 101 minor once a birthday is given
        String mailedTo; // the address its last security code went to
        public final Map<String, JSONObject> roles = new ConcurrentHashMap<>(); // role id -> the game's role info
        /** the login types bound to the account, the first one it was made with */
        public final List<Integer> bound = new CopyOnWriteArrayList<>();
        final Map<Integer, String> boundNames = new ConcurrentHashMap<>(); // a bound type -> the identity it names
    }

    public final List<String> paths = new CopyOnWriteArrayList<>();
    public final Map<String, User> users = new ConcurrentHashMap<>();
    public volatile JSONObject gameConfig = new JSONObject();
    public volatile JSONArray userCenterTabs = new JSONArray();
    public volatile JSONObject kidProtectConfigs = new JSONObject();
    /** the last code mailed to each address, as its owner would read it */
    public final Map<String, String> mailedCodes = new ConcurrentHashMap<>();
    public final Map<String, String> passwords = new ConcurrentHashMap<>(); // e-mail -> password
    private final Map<String, String> tickets = new ConcurrentHashMap<>(); // ticket -> e-mail
    private final Map<String, String> identities = new ConcurrentHashMap<>(); // provider identity -> user id
    private final Map<String, String[]> devices = new ConcurrentHashMap<>(); // id -> {uuid, key}
    private final Map<String, String> backups = new ConcurrentHashMap<>(); // uuid -> account list
    private final Map<String, User> lastGuests = new ConcurrentHashMap<>(); // uuid -> guest
    private final Map<String, Integer> refusals = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();
    private HttpServer http;
    private String base;

    /** Starts the server and returns its address, the SDK's host */
    public String start() throws Exception {
        return start(0);
    }

    /** Starts the server on the port the app's setting names (0: any free port) */
    public String start(int port) throws Exception {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            paths.add(path);
            try {
                Map<String, String> params = params(exchange);
                Integer refused = refusals.get(path);
                if (refused != null) {
                    answer(exchange, 400, new JSONObject().put("code", refused).put("reason", "refused: " + path));
                    return;
                }
                JSONObject body = handle(path, params);
                if (body == null) {
                    answer(exchange, 404, new JSONObject().put("code", 404).put("reason", "unknown path " + path));
                } else if (body.has("code")) {
                    answer(exchange, 400, body);
                } else {
                    answer(exchange, 200, body);
                }
            } catch (Exception e) {
                exchange.sendResponseHeaders(500, -1);
                exchange.close();
            }
        });
        http.start();
        base = "http://127.0.0.1:" + http.getAddress().getPort();
        return base;
    }

    public void stop() {
        if (http != null) http.stop(0);
    }

    /** the next requests to this path answer 400 with this server code */
    public void refuse(String path, int code) {
        refusals.put(path, code);
    }

    public User addUser(String account, String token, int type) {
        User user = new User();
        user.id = "u" + (users.size() + 1);
        user.account = account;
        user.token = token;
        user.type = type;
        user.bound.add(type);
        users.put(user.id, user);
        return user;
    }

    private JSONObject handle(String path, Map<String, String> p) throws Exception {
        switch (path) {
            case "/api/games/config":
                return new JSONObject().put("game_config", gameConfig);
            case "/api/devices/init": {
                String uuid = p.get("uuid");
                for (Map.Entry<String, String[]> device : devices.entrySet()) {
                    if (device.getValue()[0].equals(uuid)) {
                        return device(device.getKey(), device.getValue());
                    }
                }
                byte[] key = new byte[16];
                random.nextBytes(key);
                String id = "d" + (devices.size() + 1);
                devices.put(id, new String[]{uuid, hex(key)});
                return device(id, devices.get(id));
            }
            case "/api/devices/info": {
                String[] device = devices.get(p.get("device_id"));
                return device == null ? error(2002, "unknown device") : device(null, device);
            }
            case "/api/devices/daud": {
                String[] device = devices.get(p.get("device_id"));
                if (device == null) return error(2002, "unknown device");
                backups.put(device[0], p.get("account_list"));
                return new JSONObject();
            }
            case "/api/devices/dary": {
                String[] device = devices.get(p.get("device_id"));
                if (device == null) return error(2002, "unknown device");
                User guest = lastGuests.get(device[0]);
                JSONObject data = new JSONObject().put("guest_account", guest == null ? "" : guest.account)
                        .put("account_list", backups.containsKey(device[0]) ? backups.get(device[0]) : "");
                return new JSONObject().put("data", data);
            }
            case "/api/users/login/guest":
            case "/api/users/login/v2/channel_guest": {
                String[] device = devices.get(p.get("device_id"));
                if (device == null) return error(2002, "unknown device");
                User guest = null;
                for (User user : users.values()) {
                    if (user.type == 1 && user.account.equals(p.get("account"))) guest = user;
                }
                if (guest == null) guest = addUser("guest-" + UUID.randomUUID(), newToken(), 1);
                lastGuests.put(device[0], guest);
                return userAnswer(guest);
            }
            case "/api/users/login/v2/sdk_token": {
                User user = signedIn(p, "user_id", "token");
                if (user == null) return error(1315, "token expired");
                return userAnswer(user);
            }
            case "/api/users/login/v2/email/send_code": {
                String email = p.get("email");
                boolean known = passwords.containsKey(email);
                if ("1".equals(p.get("op_type")) && known) return error(1351, "e-mail already registered");
                if ("3".equals(p.get("op_type")) && !known) return error(1352, "e-mail not registered");
                mailedCodes.put(email, String.format("%06d", random.nextInt(1000000)));
                return new JSONObject();
            }
            case "/api/users/login/v2/email/verify_code": {
                String email = p.get("email");
                if (email == null || !p.get("code").equals(mailedCodes.get(email))) return error(1353, "wrong code");
                mailedCodes.remove(email);
                if (p.containsKey("password")) {
                    passwords.put(email, p.get("password"));
                    return new JSONObject();
                }
                String ticket = newToken();
                tickets.put(ticket, email);
                return new JSONObject().put("ticket", ticket);
            }
            case "/api/users/login/v2/email/update_password": {
                String email = tickets.remove(String.valueOf(p.get("ticket")));
                if (email == null) return error(1354, "ticket expired");
                passwords.put(email, p.get("password"));
                return new JSONObject();
            }
            case "/api/users/login/v2/email/login": {
                String email = p.get("email");
                if (email == null || !p.get("password").equals(passwords.get(email))) return error(1355, "wrong e-mail or password");
                if (p.containsKey("bind_user_id")) return bind(p, "email:" + email, 22);
                if (identities.containsKey("email:" + email)) return userAnswer(users.get(identities.get("email:" + email)));
                for (User user : users.values()) {
                    if (user.type == 22 && user.account.equals(email)) return userAnswer(user);
                }
                return userAnswer(addUser(email, newToken(), 22));
            }
            case "/api/users/pay/auth": {
                User user = signedIn(p, "user_id", "token");
                if (user == null) return error(1315, "token expired");
                JSONObject order = new JSONObject(p.get("order"));
                return new JSONObject().put("token", base + "/payment/" + user.id + "?order_id=" + order.optString("order_id"));
            }
            case "/api/users/roles": {
                User user = signedIn(p, "user_id", "token");
                if (user == null) return error(1315, "token expired");
                JSONObject role = new JSONObject(p.get("role_info"));
                user.roles.put(p.get("role_id"), role);
                return new JSONObject().put("role", role);
            }
            case "/api/users/info/email": {
                User user = signedIn(p, "user_id", "token");
                if (user == null) return error(1315, "token expired");
                user.contactEmail = p.get("email");
                return new JSONObject();
            }
            case "/api/games/user_center/tab_config":
                return new JSONObject().put("user_center", new JSONObject().put("tab", userCenterTabs));
            case "/api/users/security_email/send_code": {
                User user = signedIn(p, "user_id", "token");
                if (user == null) return error(1315, "token expired");
                String email = p.get("email") != null ? p.get("email") : user.securityEmail;
                if (email == null) return error(1356, "no security e-mail");
                user.mailedTo = email;
                mailedCodes.put(email, String.format("%06d", random.nextInt(1000000)));
                return new JSONObject().put("msg", "");
            }
            case "/api/users/security_email/verify": {
                User user = signedIn(p, "user_id", "token");
                if (user == null) return error(1315, "token expired");
                String email = p.get("email") != null && !p.get("email").isEmpty() ? p.get("email") : user.mailedTo;
                if (email == null || !String.valueOf(p.get("verify_code")).equals(mailedCodes.get(email))) return error(1353, "wrong code");
                mailedCodes.remove(email);
                if (p.get("email") != null && !p.get("email").isEmpty()) user.securityEmail = email;
                return new JSONObject().put("security_email", user.securityEmail);
            }
            case "/api/kid_protect/configs":
                return kidProtectConfigs;
            case "/api/kid_protect/update_birthday": {
                User user = signedIn(p, "user_id", "token");
                if (user == null) return error(1315, "token expired");
                String birthday = p.get("birthday"); // ddMMyyyy
                java.time.LocalDate born = java.time.LocalDate.of(Integer.parseInt(birthday.substring(4)),
                        Integer.parseInt(birthday.substring(2, 4)), Integer.parseInt(birthday.substring(0, 2)));
                user.minorStatus = born.plusYears(18).isAfter(java.time.LocalDate.now()) ? 101 : 100;
                return minorStatusAnswer(user, p.get("iso_code"));
            }
            case "/api/kid_protect/query_pay_age": {
                User user = signedIn(p, "user_id", "token");
                if (user == null) return error(1315, "token expired");
                return new JSONObject().put("has_age", user.minorStatus == 300 ? 0 : 1);
            }
            case "/api/kid_protect/update_age_stage": {
                User user = signedIn(p, "user_id", "token");
                if (user == null) return error(1315, "token expired");
                JSONObject stage = ageStage(p.get("iso_code"), p.get("age_key"));
                if (stage == null) return error(1357, "no such age stage");
                user.minorStatus = stage.optInt("age_type", 1) == 1 ? 100 : 101;
                return minorStatusAnswer(user, p.get("iso_code"));
            }
            case "/api/games/user/info": {
                User user = signedIn(p, "user_id", "token");
                if (user == null) return error(1315, "token expired");
                JSONObject bound = new JSONObject();
                for (int type : user.bound) {
                    String name = user.boundNames.getOrDefault(type, user.account);
                    bound.put(String.valueOf(type), new JSONObject().put("nickname", name).put("ids", new JSONArray().put(name)));
                }
                return new JSONObject().put("user", new JSONObject().put("bound_accounts", bound).put("security_email", user.securityEmail));
            }
            case "/api/users/login/v2/bc_session": {
                JSONArray accounts = new JSONArray(p.get("accounts"));
                JSONArray moved = new JSONArray();
                for (int i = 0; i < accounts.length(); i++) {
                    JSONObject old = accounts.getJSONObject(i);
                    moved.put(user(addUser("bc-" + old.getString("user_id"), newToken(), 1)));
                }
                return new JSONObject().put("users", moved);
            }
            case "/api/users/login/v2/facebook": {
                // the stand-in can't ask Facebook: the access token it is sent names the Facebook user
                String token = p.get("access_token");
                if (token == null) return error(1316, "no access token");
                String identity = "facebook:" + token;
                if (p.containsKey("bind_user_id")) return bind(p, identity, 4);
                String uid = identities.get(identity);
                if (uid == null) {
                    uid = addUser(identity, newToken(), 4).id;
                    identities.put(identity, uid);
                }
                return userAnswer(users.get(uid));
            }
            case "/api/users/unbind": {
                User user = signedIn(p, "user_id", "token");
                if (user == null) return error(1315, "token expired");
                Integer type = Integer.valueOf(p.get("type"));
                if (!user.bound.contains(type) || user.bound.size() < 2) return error(1318, "cannot unbind");
                user.bound.remove(type);
                user.boundNames.remove(type);
                if (type == 4) identities.entrySet().removeIf(e -> e.getKey().startsWith("facebook:") && e.getValue().equals(user.id));
                return userAnswer(user);
            }
            default:
                return null;
        }
    }

    /** a login that names a signed-in user (bind_user_id, bind_user_token) binds its identity of the type to that user */
    private JSONObject bind(Map<String, String> p, String identity, int type) throws Exception {
        User user = signedIn(p, "bind_user_id", "bind_user_token");
        if (user == null) return error(1315, "token expired");
        if (identities.containsKey(identity)) return error(1317, "already bound to another account");
        identities.put(identity, user.id);
        if (!user.bound.contains(type)) user.bound.add(type);
        user.boundNames.put(type, identity.substring(identity.indexOf(':') + 1));
        return userAnswer(user);
    }

    private static JSONObject minorStatusAnswer(User user, String isoCode) throws Exception {
        return new JSONObject().put("user", new JSONObject().put("id", user.id)
                .put("minor_status", user.minorStatus).put("iso_code", isoCode));
    }

    /** the age stage of the region in the child-protection config (age_type 1: an adult's) */
    private JSONObject ageStage(String isoCode, String key) {
        JSONObject config = kidProtectConfigs.optJSONObject("config");
        JSONArray regions = config == null ? null : config.optJSONArray("region_list");
        for (int i = 0; regions != null && i < regions.length(); i++) {
            JSONObject region = regions.optJSONObject(i);
            JSONArray stages = region.optJSONArray("age_stage_list");
            for (int j = 0; region.optString("iso_code").equals(isoCode) && stages != null && j < stages.length(); j++) {
                if (stages.optJSONObject(j).optString("key").equals(key)) return stages.optJSONObject(j);
            }
        }
        return null;
    }

    /** the user the request names by id and token, null when they don't match */
    private User signedIn(Map<String, String> p, String idKey, String tokenKey) {
        User user = users.get(String.valueOf(p.get(idKey)));
        return user != null && user.token.equals(p.get(tokenKey)) ? user : null;
    }

    private static JSONObject device(String id, String[] device) throws Exception {
        return new JSONObject().put("device", new JSONObject().put("id", id).put("uuid", device[0]).put("enc_key", device[1]));
    }

    private static JSONObject user(User user) throws Exception {
        return new JSONObject().put("id", user.id).put("account", user.account).put("token", user.token)
                .put("login_token", user.token).put("bound_account_types", new JSONArray(user.bound))
                .put("quick_login_enable", true).put("age_status", user.ageStatus);
    }

    private static JSONObject userAnswer(User user) throws Exception {
        return new JSONObject().put("user", user(user));
    }

    private static JSONObject error(int code, String reason) throws Exception {
        return new JSONObject().put("code", code).put("reason", reason);
    }

    private String newToken() {
        byte[] token = new byte[12];
        random.nextBytes(token);
        return hex(token);
    }

    private static String hex(byte[] bytes) {
        StringBuilder out = new StringBuilder();
        for (byte b : bytes) out.append(String.format("%02x", b));
        return out.toString();
    }

    private static Map<String, String> params(HttpExchange exchange) throws Exception {
        Map<String, String> params = new HashMap<>();
        String query = exchange.getRequestURI().getRawQuery();
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) body.write(buffer, 0, n);
        String form = (query == null ? "" : query) + "&" + body.toString("UTF-8");
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return params;
    }

    private static void answer(HttpExchange exchange, int status, JSONObject body) throws java.io.IOException {
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }
}
