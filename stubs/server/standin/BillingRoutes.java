/*
 * The stand-in server's routes for the billing server: passport and payment paths.
 * A signed request (POST params=<JSON> with "signature", header H_APPID) is taken only from the sandbox
 * application, whose id and key the code names, and only with the right signature. Accounts, sessions,
 * e-mail codes, orders, store payments and snail coins live in memory; each answer is decided from them
 * and the request. Replies are JSON with "code" (1 = ok) and "message", and the keys that the response classes
 * of com.cyrorel.session.response (listed in AbstractBaseResponse) and the sessions' own Response classes read.
 * Refusal codes: 1001 missing parameter, 1002 wrong signature, 1003 unknown application, 2001 unknown
 * account, 2002 wrong password, 2003 account taken, 2004 wrong e-mail code, 2005 no e-mail bound,
 * 3001 unknown order, 3002 order paid by another payment, 3003 payment not saved, 3005 already consumed,
 * 3006 item not on sale, 4001 wrong pay password, 4002 too few snail coins, 211002 session expired;
 * 7003 the payment is already saved.
 */
package standin;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class BillingRoutes {

    private static final String APP_ID = "YOUR_SANDBOX_APP_ID";
    private static final String APP_KEY = "YOUR_SANDBOX_APP_KEY";
    /** The pairs that the sessions send unsigned, by path. */
    private static final Map<String, List<String>> UNSIGNED = Map.of(
            "/v2/json/passport/register.post", List.of("noverify", "gameId", "adData", "note"),
            "/v2/json/passport/register/random.post", List.of("adData", "note"),
            "/json/passport/information/authemail.post", List.of("validateCode"));

    private static class Account {
        String aid, account, pwd, email, payPassword;
        boolean emailBound;
        BigDecimal points = BigDecimal.ZERO;
    }

    private static class Order {
        String orderNo, aid, product, paidBy, token, ticket;
        BigDecimal price;
        boolean consumed;
    }

    private static class Refused extends RuntimeException {
        final int code;

        Refused(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private static final Random random = new Random();
    private static final Map<String, Account> accounts = new HashMap<String, Account>();
    private static final Map<String, String> sessions = new HashMap<String, String>();
    private static final Map<String, String> mails = new HashMap<String, String>();
    private static final Map<String, Order> orders = new HashMap<String, Order>();
    /** Store payment (receipt, store order, transaction) -> the order it paid. */
    private static final Map<String, Order> payments = new HashMap<String, Order>();
    private static final Map<String, String> oneStoreTxids = new HashMap<String, String>();
    private static final Map<String, BigDecimal> prices = new HashMap<String, BigDecimal>();
    private static int serial, accountSerial;

    static void register(HttpServer server) {
        for (String path : new String[] { "/v2/", "/passport/", "/json/", "/api/snailcoins/",
                "/dny-mol-payment-android-1.0.js", "/actionimp.json" }) {
            server.createContext(path, BillingRoutes::handle);
        }
    }

    /** Test hook: an account with this password and bound e-mail (or null); returns its aid. */
    public static synchronized String addAccount(String account, String password, String email) {
        Account a = create(account, md5(password));
        a.email = email;
        a.emailBound = email != null;
        return a.aid;
    }

    /** Test hook: the snail-coin balance of the aid and its pay password (null: none set). */
    public static synchronized void setSnailCoins(String aid, String points, String payPassword) {
        Account a = accounts.get(aid);
        a.points = new BigDecimal(points);
        a.payPassword = payPassword;
    }

    /** Test hook: the snail-coin price of an item. */
    public static synchronized void setItemPrice(String itemCode, String price) {
        prices.put(itemCode, new BigDecimal(price));
    }

    /** The last code (bind code or password-reset token) mailed to the address, or null. */
    public static synchronized String emailCode(String email) {
        return mails.get(email);
    }

    private static void handle(HttpExchange exchange) throws IOException {
        StandInServer.Request request = StandInServer.read(exchange);
        String body;
        synchronized (BillingRoutes.class) {
            try {
                body = answer(request);
            } catch (Refused refused) {
                body = reply(refused.code, refused.getMessage());
            } catch (NumberFormatException e) {
                body = reply(1001, "A parameter is not a number.");
            }
        }
        StandInServer.reply(exchange, body == null ? 404 : 200, body == null ? "" : body);
    }

    private static String answer(StandInServer.Request request) {
        Map<String, String> p = request.form();
        if (p.containsKey("params")) {
            p = signed(request, p.get("params"));
        }
        Account a;
        Order o;
        String sid = p.get("sessionId");
        switch (request.path) {
        // passport
        case "/v2/passport/session/login.post":
            a = named(need(p, "account"));
            if (a == null) {
                throw new Refused(2001, "The account does not exist.");
            }
            password(a, need(p, "password"));
            sid = UUID.randomUUID().toString();
            sessions.put(sid, a.aid);
            return ok("sessionId", sid);
        case "/passport/login/token.post":
            account(need(p, "aid"));
            return ok("token", UUID.randomUUID().toString());
        case "/v2/json/passport/register/getSequence.post":
            return ok("account", "player" + free("player"));
        case "/v2/json/passport/register.post":
            if (named(need(p, "account")) != null) {
                throw new Refused(2003, "The account already exists.");
            }
            create(p.get("account"), need(p, "password"));
            return ok();
        case "/v2/json/passport/register/random.post": {
            StringBuilder pwd = new StringBuilder();
            for (int i = Integer.parseInt(p.getOrDefault("passwdLength", "8")); i > 0; i--) {
                pwd.append("abcdefghijkmnpqrstuvwxyz23456789".charAt(random.nextInt(32)));
            }
            a = create("guest" + free("guest"), md5(pwd.toString()));
            return ok("account", a.account, "pwd", pwd.toString(), "aid", a.aid);
        }
        case "/json/passport/registerFrom.post":
            // A third-party account (its aid made by the game's sign-in) is registered here on first sight.
            new BigInteger(need(p, "aid"));
            if (!accounts.containsKey(p.get("aid"))) {
                a = new Account();
                a.aid = p.get("aid");
                accounts.put(a.aid, a);
            }
            return ok();
        case "/v2/json/passport/query.post":
            a = signedIn(p);
            return ok("emailBound", a.emailBound, "email", a.emailBound ? a.email : "", "sessionId", sid);
        case "/v2/json/passport/information/accountbind.post":
            a = signedIn(p);
            password(a, need(p, "oldPwd"));
            if (named(need(p, "alias")) != null) {
                throw new Refused(2003, "The account already exists.");
            }
            a.account = p.get("alias");
            a.pwd = need(p, "newPwd");
            return ok("sessionId", sid);
        case "/json/passport/information/authemail.post":
            a = signedIn(p);
            String email = need(p, "email");
            if ("1".equals(p.get("type"))) {
                mails.put(email, String.format("%06d", random.nextInt(1000000)));
            } else if (!need(p, "validateCode").equals(mails.get(email))) {
                throw new Refused(2004, "The verification code is wrong.");
            } else {
                mails.remove(email);
                a.email = email;
                a.emailBound = true;
            }
            return ok("sessionId", sid);
        case "/json/passport/password/updatePwd.post":
            a = signedIn(p);
            if (!need(p, "oldPwd").equals(a.pwd)) {
                return reply(2002, "The password is wrong.", "errorMsg", "The old password is wrong.", "sessionId", sid);
            }
            a.pwd = need(p, "newPwd");
            return ok("sessionId", sid);
        case "/json/passport/queryemail.post":
            a = known(need(p, "account"));
            return ok("emailBound", a.emailBound, "email", a.emailBound ? a.email : "");
        case "/json/passport/password/sendemailtoken.post":
            a = known(need(p, "account"));
            if (!a.emailBound) {
                throw new Refused(2005, "No e-mail address is bound to this account.");
            }
            mails.put(a.email, String.format("%06d", random.nextInt(1000000)));
            return ok();
        case "/json/passport/password/resetpwdbyemail.post":
            a = known(need(p, "account"));
            if (!a.emailBound || !need(p, "emailtoken").equals(mails.get(a.email))) {
                throw new Refused(2004, "The verification code is wrong.");
            }
            mails.remove(a.email);
            a.pwd = need(p, "newpwd");
            return ok();
        // payment: orders
        case "/json/payment/points/order/card/validate/create.post":
            need(p, "currency");
            if (new BigDecimal(need(p, "amount")).signum() <= 0) {
                throw new Refused(1001, "The amount is not valid.");
            }
            // fall through
        case "/json/payment/points/order/card/create.post":
            need(p, "serverId");
            need(p, "paymentId");
            return order(p, need(p, "cardCode"));
        case "/json/payment/points/order/create.post":
            need(p, "serverId");
            need(p, "paymentId");
            return order(p, null);
        case "/json/payment/googleplay/prepurchase.post":
            need(p, "teamId");
            need(p, "packageName");
            return order(p, need(p, "productId"));
        // payment: saved, verified and consumed
        case "/json/payment/googleplay/save.post":
        case "/json/payment/yandex/save.post":
            o = order(need(p, "developerPayload"), need(p, "aid"));
            need(p, "purchaseToken");
            save(o, need(p, "orderId"));
            o.token = p.get("purchaseToken");
            return ok();
        case "/json/payment/yandex/consume.post":
            need(p, "accessToken");
            // fall through
        case "/json/payment/googleplay/consume.post":
            o = order(need(p, "developerPayload"), need(p, "aid"));
            if (!need(p, "orderId").equals(o.paidBy) || !need(p, "token").equals(o.token)
                    || !need(p, "productId").equals(o.product)) {
                throw new Refused(3003, "The purchase is not saved for this order.");
            }
            consume(o);
            return ok();
        case "/json/payment/amazon/purchase/save.post":
            o = order(need(p, "orderId"), need(p, "aid"));
            need(p, "userId");
            save(o, need(p, "receiptId"));
            o.token = p.get("userId");
            return ok();
        case "/json/payment/amazon/purchase/consume.post":
            o = payments.get(need(p, "receiptId"));
            if (o == null || !o.aid.equals(need(p, "aid")) || !need(p, "userId").equals(o.token)) {
                throw new Refused(3003, "The purchase is not saved.");
            }
            consume(o);
            return ok();
        case "/json/payment/gg/consume.post":
            o = order(need(p, "orderNo"), need(p, "aid"));
            consumable(o);
            save(o, need(p, "paymentOrderNo"));
            consume(o);
            return ok("msg", "OK");
        case "/json/payment/mycard/prepurchase.post":
            o = order(need(p, "orderNo"), need(p, "aid"));
            consumable(o);
            o.ticket = UUID.randomUUID().toString();
            return ok("AuthCode", o.ticket);
        case "/json/payment/mycard/consume.post":
            o = order(need(p, "orderNo"), need(p, "aid"));
            if (o.ticket == null) {
                throw new Refused(3003, "The purchase is not saved.");
            }
            consume(o);
            return ok();
        case "/json/payment/nstore/verify.post":
            o = order(need(p, "orderId"), null);
            need(p, "nonce");
            if (!need(p, "paymentSeq").equals(o.paidBy)) {
                save(o, p.get("paymentSeq"));
            }
            return ok();
        case "/json/payment/nstore/consume.post":
            o = order(need(p, "orderId"), null);
            if (!need(p, "paymentSeq").equals(o.paidBy)) {
                throw new Refused(3003, "The purchase is not saved.");
            }
            consume(o);
            return ok();
        case "/json/payment/onestore/verify.post":
            need(p, "signdata");
            oneStoreTxids.put(need(p, "txid"), need(p, "appid"));
            return ok();
        case "/json/payment/onestore/consume.post":
            o = order(need(p, "orderId"), null);
            need(p, "signdata");
            if (!need(p, "appid").equals(oneStoreTxids.get(need(p, "txid")))) {
                throw new Refused(3003, "The purchase is not verified.");
            }
            consumable(o);
            if (!p.get("txid").equals(o.paidBy)) {
                save(o, p.get("txid"));
            }
            consume(o);
            return ok();
        // snail coins
        case "/json/payment/snailcoin/create.post": {
            o = order(need(p, "orderNo"), need(p, "aid"));
            consumable(o);
            BigDecimal price = prices.get(need(p, "itemCode"));
            if (price == null) {
                throw new Refused(3006, "The item is not on sale.");
            }
            o.price = price.multiply(new BigDecimal(need(p, "quantity")));
            o.ticket = UUID.randomUUID().toString();
            payments.put(o.ticket, o);
            return ok("txid", o.ticket);
        }
        case "/api/snailcoins/query":
            return ok("points", account(need(p, "aid")).points.toPlainString());
        case "/api/snailcoins/paypasswd/check":
            return ok("has", account(need(p, "aid")).payPassword != null);
        case "/api/snailcoins/transaction/top":
            a = account(need(p, "aid"));
            o = payments.get(need(p, "txid"));
            if (o == null || o.price == null || !o.aid.equals(a.aid)) {
                throw new Refused(3001, "The order does not exist.");
            }
            consumable(o);
            if (!need(p, "payPassword").equals(a.payPassword)) {
                throw new Refused(4001, "The pay password is wrong.");
            }
            if (a.points.compareTo(o.price) < 0) {
                throw new Refused(4002, "There are not enough snail coins.");
            }
            a.points = a.points.subtract(o.price);
            consume(o);
            return ok();
        // the payment platforms offered (a static file of the server: its catalogue), and the log
        case "/dny-mol-payment-android-1.0.js":
            return "{\"platforms\":[{\"index\":\"1\",\"platformId\":200,\"name\":\"MOL Wallet\"},"
                    + "{\"index\":\"2\",\"platformId\":201,\"name\":\"MOL PIN\"},"
                    + "{\"index\":\"3\",\"platformId\":202,\"name\":\"MOL Easy2Pay\"},"
                    + "{\"index\":\"4\",\"platformId\":203,\"name\":\"GoodGame Wallet\"},"
                    + "{\"index\":\"5\",\"platformId\":204,\"name\":\"MyCard\"},"
                    + "{\"index\":\"6\",\"platformId\":205,\"name\":\"Easy2Pay\"},"
                    + "{\"index\":\"7\",\"platformId\":206,\"name\":\"MyCard Points\"},"
                    + "{\"index\":\"8\",\"platformId\":300,\"name\":\"Snail Coins\"}]}";
        case "/actionimp.json":
            return ok();
        default:
            return null;
        }
    }

    /** The pairs of params=<JSON>, in order, after the application and the signature are checked. */
    private static Map<String, String> signed(StandInServer.Request request, String params) {
        Map<String, String> pairs = new LinkedHashMap<String, String>();
        try {
            JSONObject json = new JSONObject(params);
            for (Iterator<String> keys = json.keys(); keys.hasNext();) {
                String key = keys.next();
                pairs.put(key, json.getString(key));
            }
        } catch (Exception e) {
            throw new Refused(1001, "The params are not valid.");
        }
        List<String> appIds = request.headers.get("H_APPID");
        if (appIds == null || !appIds.contains(APP_ID)) {
            throw new Refused(1003, "The application is not known.");
        }
        StringBuilder text = new StringBuilder(APP_ID);
        for (Map.Entry<String, String> pair : pairs.entrySet()) {
            if (!pair.getKey().equals("signature")
                    && !UNSIGNED.getOrDefault(request.path, List.of()).contains(pair.getKey())) {
                text.append(pair.getValue());
            }
        }
        if (!md5(text.append(APP_KEY).toString()).equals(pairs.get("signature"))) {
            throw new Refused(1002, "The signature is wrong.");
        }
        return pairs;
    }

    private static String order(Map<String, String> p, String product) {
        account(need(p, "aid"));
        Order o = new Order();
        o.orderNo = String.valueOf(16000000 + ++serial);
        o.aid = p.get("aid");
        o.product = product;
        orders.put(o.orderNo, o);
        return ok("orderNo", o.orderNo);
    }

    private static Order order(String orderNo, String aid) {
        Order o = orders.get(orderNo);
        if (o == null || aid != null && !aid.equals(o.aid)) {
            throw new Refused(3001, "The order does not exist.");
        }
        return o;
    }

    /** Records the store's payment against the order: 7003 when it is recorded already. */
    private static void save(Order o, String payment) {
        if (payments.containsKey(payment)) {
            throw new Refused(7003, "The purchase is already saved.");
        }
        if (o.paidBy != null) {
            throw new Refused(3002, "The order is already paid.");
        }
        o.paidBy = payment;
        payments.put(payment, o);
    }

    private static void consumable(Order o) {
        if (o.consumed) {
            throw new Refused(3005, "The order is already consumed.");
        }
    }

    private static void consume(Order o) {
        consumable(o);
        o.consumed = true;
    }

    private static Account create(String account, String pwd) {
        Account a = new Account();
        do {
            a.aid = String.valueOf(10000 + ++accountSerial);
        } while (accounts.containsKey(a.aid));
        a.account = account;
        a.pwd = pwd;
        accounts.put(a.aid, a);
        return a;
    }

    private static Account named(String account) {
        for (Account a : accounts.values()) {
            if (account.equals(a.account)) {
                return a;
            }
        }
        return null;
    }

    private static Account known(String account) {
        Account a = named(account);
        if (a == null) {
            throw new Refused(2001, "The account does not exist.");
        }
        return a;
    }

    private static Account account(String aid) {
        Account a = accounts.get(aid);
        if (a == null) {
            throw new Refused(2001, "The account does not exist.");
        }
        return a;
    }

    private static Account signedIn(Map<String, String> p) {
        Account a = account(need(p, "aid"));
        if (!a.aid.equals(sessions.get(p.get("sessionId")))) {
            throw new Refused(211002, "The session has expired.");
        }
        return a;
    }

    private static void password(Account a, String md5) {
        if (!md5.equals(a.pwd)) {
            throw new Refused(2002, "The password is wrong.");
        }
    }

    private static int free(String prefix) {
        int n = 1;
        while (named(prefix + n) != null) {
            n++;
        }
        return n;
    }

    private static String need(Map<String, String> p, String key) {
        String value = p.get(key);
        if (value == null || value.isEmpty()) {
            throw new Refused(1001, "Missing parameter: " + key);
        }
        return value;
    }

    private static String ok(Object... pairs) {
        return reply(1, "OK", pairs);
    }

    private static String reply(int code, String message, Object... pairs) {
        StringBuilder json = new StringBuilder("{\"code\":").append(code)
                .append(",\"message\":").append(JSONObject.quote(message));
        for (int i = 0; i < pairs.length; i += 2) {
            Object value = pairs[i + 1];
            json.append(',').append(JSONObject.quote((String) pairs[i])).append(':')
                    .append(value instanceof String ? JSONObject.quote((String) value) : String.valueOf(value));
        }
        return json.append('}').toString();
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032X", new BigInteger(1, digest));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
