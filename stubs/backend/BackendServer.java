/*
 * Answers HTTP as both the app's API host and its partner content host. Clients reach it as their
 * HTTP proxy, and the Host header picks the branch. Replies come from stubs/backend/data.json plus
 * sign-in, user and order state kept in memory. Requests are handled one at a time, since handle
 * is synchronized.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.imageio.ImageIO;

/**
 * Stand-in for the app's two servers, which can't be had here: http://api.backend.example (the API,
 * replies {"status":{"code":..,"msg":..},"data":..}) and http://media.partner.example (the partner's
 * book content, replies {"status":"success"|"fail","data":..}, and images). A JDK HttpServer on
 * 127.0.0.1 that the JVM uses as its HTTP proxy, so no app code names its address; the Host header
 * tells the two servers apart. Each answer is computed from stubs/backend/data.json and from the
 * state kept here: QR scans and sign-ins per device (mid), tokens, users' VIP state and orders.
 * The WeChat QR sign-in and the billing service's paid notice are plain stand-ins, the paths
 * /standin/scan (query token = the device's mid, uid = a user of the data) and /standin/paid
 * (query orderid), which no app code calls. For the tests and the start only.
 */
public final class BackendServer {
  private static final String PARTNER_HOST = "media.partner.example";
  private static final int OK = 0;
  private static final int WAIT_SCAN = 213;
  private static final int UNPAID = 227;
  private static final int BAD_REQUEST = 400;
  private static final int NOT_LOGGED_IN = 401;
  private static final int NOT_FOUND = 404;

  private final HttpServer server;
  private final JSONObject data;
  private final Map<String, JSONObject> books = new LinkedHashMap<>(); // by vid
  private final Map<String, JSONObject> users = new HashMap<>(); // by uid; is_vip changes when paid
  private final Map<String, String> scans = new HashMap<>(); // mid -> uid: scanned, not signed in yet
  private final Map<String, Session> sessions = new HashMap<>(); // by mid
  private final Map<String, Session> byToken = new HashMap<>();
  private final Map<String, Order> orders = new HashMap<>();

  /** A device (mid) signed in as a user, with the token its requests carry in x-token. */
  private static final class Session {
    final String mid;
    final String uid;
    String token;

    Session(String mid, String uid) {
      this.mid = mid;
      this.uid = uid;
    }
  }

  private static final class Order {
    final String uid;
    boolean paid;

    Order(String uid) {
      this.uid = uid;
    }
  }

  private BackendServer(int port) throws IOException, JSONException {
    data = new JSONObject(Files.readString(Paths.get("stubs/backend/data.json")));
    for (JSONObject book : objects(data.getJSONArray("books"))) {
      books.put(book.getString("vid"), book);
    }
    for (JSONObject user : objects(data.getJSONArray("users"))) {
      users.put(user.getString("uid"), user);
    }
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
    server.createContext("/", this::handle);
  }

  /** Starts the server on the port, 0 for a free one. */
  public static BackendServer start(int port) throws IOException, JSONException {
    BackendServer backend = new BackendServer(port);
    backend.server.start();
    return backend;
  }

  public int port() {
    return server.getAddress().getPort();
  }

  /** Points the JVM's HTTP proxy at this server, so both hosts reach it. */
  public void useAsProxy() {
    System.setProperty("http.proxyHost", "127.0.0.1");
    System.setProperty("http.proxyPort", String.valueOf(port()));
  }

  private synchronized void handle(HttpExchange exchange) throws IOException {
    try {
      Request r = new Request(exchange);
      if (r.path.matches("/(img|qrcode)/[^/]+\\.png")) {
        send(exchange, 200, "image/png", png(r.path));
      } else if (r.path.startsWith("/video/")) {
        String vid = r.path.substring("/video/".length()).replace(".mp4", "");
        if (books.containsKey(vid)) {
          send(exchange, 200, "video/mp4", mp4(books.get(vid).getInt("pages")));
        } else {
          send(exchange, 404, "text/plain", "no such video".getBytes(StandardCharsets.UTF_8));
        }
      } else {
        JSONObject reply = PARTNER_HOST.equals(r.host) ? partner(r) : api(r);
        if (reply == null) {
          send(exchange, 404, "application/json", fail(NOT_FOUND, "no such path").toString().getBytes(StandardCharsets.UTF_8));
        } else {
          send(exchange, 200, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
        }
      }
    } catch (Exception e) {
      send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
    } finally {
      exchange.close();
    }
  }

  // ---- http://api.backend.example

  private JSONObject api(Request r) throws JSONException {
    switch (r.path) {
      case "/backsetting": return ok(data.getJSONObject("backsetting"));
      case "/plans": return plans();
      case "/main": return home();
      case "/courses/detail": return detail(r);
      case "/courses/recommend": return recommend(r);
      case "/class/all": return categories();
      case "/class/detail_v2": return category(r);
      case "/custom/option": return options();
      case "/character/customized": return guideTexts(r);
      case "/wechat/qrcode": return qrcode(r);
      case "/login/auth": return auth(r);
      case "/user/info": return userInfo(r);
      case "/loginout": return logout(r);
      case "/clear/history": return user(r) == null ? fail(NOT_LOGGED_IN, "未登录") : ok(null);
      case "/course/finish": return books.containsKey(r.param("vid")) ? ok(null) : fail(NOT_FOUND, "绘本不存在");
      case "/plan/prepare": return prepare(r);
      case "/shafa/setorderid": return setOrderId(r);
      case "/order/status": return orderStatus(r);
      case "/standin/scan": return scan(r);
      case "/standin/paid": return paid(r);
      default: return null;
    }
  }

  private JSONObject plans() throws JSONException {
    JSONArray array = new JSONArray();
    for (JSONObject plan : objects(data.getJSONArray("plans"))) {
      array.put(copy(plan, "id", "price", "normal_img", "select_img"));
    }
    return ok(new JSONObject().put("bgimg", data.getString("vip_bg")).put("array", array));
  }

  private JSONObject home() throws JSONException {
    JSONArray list = new JSONArray();
    for (JSONObject section : objects(data.getJSONArray("main"))) {
      // a section lists books, or links to other screens
      JSONArray array = section.has("links") ? section.getJSONArray("links") : bookItems(section.getJSONArray("books"));
      list.put(copy(section, "type", "title", "icon").put("array", array));
    }
    return ok(new JSONObject().put("list", list));
  }

  /** The signed-in user's content token, a guest token otherwise. */
  private JSONObject detail(Request r) throws JSONException {
    JSONObject book = books.get(r.param("vid"));
    if (book == null) {
      return fail(NOT_FOUND, "绘本不存在");
    }
    JSONObject user = user(r);
    return ok(new JSONObject()
        .put("ctoken", user != null ? user.getString("ctoken") : data.getString("guest_ctoken"))
        .put("course", copy(book, "vid", "name", "author", "illustratedby", "publisher", "abstractnote", "pages", "img", "tpages", "vip")));
  }

  private JSONObject recommend(Request r) throws JSONException {
    if (!books.containsKey(r.param("vid"))) {
      return fail(NOT_FOUND, "绘本不存在");
    }
    JSONArray others = new JSONArray();
    for (JSONObject book : books.values()) {
      if (!book.getString("vid").equals(r.param("vid"))) {
        others.put(bookItem(book));
      }
    }
    return ok(new JSONObject().put("array", others));
  }

  private JSONObject categories() throws JSONException {
    JSONArray array = new JSONArray();
    for (JSONObject category : objects(data.getJSONArray("categories"))) {
      array.put(copy(category, "id", "name"));
    }
    return ok(new JSONObject().put("bgimg", data.getString("specials_bg")).put("array", array));
  }

  private JSONObject category(Request r) throws JSONException {
    for (JSONObject category : objects(data.getJSONArray("categories"))) {
      if (category.getString("id").equals(r.param("cid"))) {
        return ok(bookItems(category.getJSONArray("books")));
      }
    }
    return fail(NOT_FOUND, "分类不存在");
  }

  private JSONObject options() throws JSONException {
    JSONObject options = data.getJSONObject("options");
    return ok(new JSONArray().put(options.get("sex")).put(options.get("age"))
        .put(options.get("character")).put(options.get("culture")));
  }

  /** The guide's closing page: the text templates filled with the names of the chosen options. */
  private JSONObject guideTexts(Request r) throws JSONException {
    JSONObject options = data.getJSONObject("options");
    String sex = optionName(options.getJSONArray("sex"), r.param("sex"));
    String age = optionName(options.getJSONArray("age"), r.param("age"));
    String character = optionName(options.getJSONArray("character"), r.param("char"));
    String target = optionName(options.getJSONArray("culture"), r.param("target"));
    if (sex == null || age == null || character == null || target == null) {
      return fail(BAD_REQUEST, "选项不完整");
    }
    JSONObject templates = data.getJSONObject("guide_texts");
    JSONObject texts = new JSONObject();
    for (String key : new String[] {"title", "subhead", "context"}) {
      texts.put(key, fill(templates.getString(key), "sex", sex, "age", age, "char", character, "target", target));
    }
    return ok(texts);
  }

  private JSONObject qrcode(Request r) throws JSONException {
    String mid = r.param("token");
    if (mid.isEmpty()) {
      return fail(BAD_REQUEST, "缺少设备标识");
    }
    return ok(new JSONObject().put("qrcode_url",
        fill(data.getString("qrcode_url"), "mid", URLEncoder.encode(mid, StandardCharsets.UTF_8))));
  }

  /** qrcode: a new token once the mid's QR code is scanned (one scan, one sign-in); refresh: a new token for a signed-in mid. */
  private JSONObject auth(Request r) throws JSONException {
    String mid = r.param("token");
    Session session = sessions.get(mid);
    if ("qrcode".equals(r.param("type")) && !mid.isEmpty()) {
      String uid = scans.remove(mid);
      if (uid == null) {
        return fail(WAIT_SCAN, "等待扫码");
      }
      signOut(session);
      session = new Session(mid, uid);
      sessions.put(mid, session);
    } else if (!"refresh".equals(r.param("type")) || session == null) {
      return fail(NOT_LOGGED_IN, "未登录");
    }
    byToken.remove(session.token);
    session.token = UUID.randomUUID().toString().replace("-", "");
    byToken.put(session.token, session);
    return ok(new JSONObject().put("token", session.token));
  }

  private JSONObject userInfo(Request r) throws JSONException {
    Session session = sessions.get(r.param("token"));
    if (session == null) {
      return fail(NOT_LOGGED_IN, "未登录");
    }
    return ok(copy(users.get(session.uid), "uid", "nickname", "headimgurl", "is_vip", "ctoken", "characters"));
  }

  private JSONObject logout(Request r) throws JSONException {
    Session session = byToken.get(r.token);
    if (session == null) {
      return fail(NOT_LOGGED_IN, "未登录");
    }
    signOut(session);
    return ok(null);
  }

  private void signOut(Session session) {
    if (session != null) {
      sessions.remove(session.mid);
      byToken.remove(session.token);
    }
  }

  private JSONObject prepare(Request r) throws JSONException {
    JSONObject plan = plan(r.param("pid"));
    if (user(r) == null) {
      return fail(NOT_LOGGED_IN, "未登录");
    }
    if (plan == null) {
      return fail(NOT_FOUND, "套餐不存在");
    }
    return ok(copy(plan, "goodsName", "goodsPrice", "goodsDesc")
        .put("goodsPid", plan.getString("id")).put("goodsCount", 1));
  }

  private JSONObject setOrderId(Request r) throws JSONException {
    JSONObject user = user(r);
    JSONObject plan = plan(r.param("goodsPid"));
    if (user == null) {
      return fail(NOT_LOGGED_IN, "未登录");
    }
    if (plan == null || r.param("goodsOid").isEmpty()
        || number(r.param("goodsPrice")) != plan.getDouble("goodsPrice")) {
      return fail(BAD_REQUEST, "订单信息有误");
    }
    String id = String.valueOf(orders.size() + 1);
    orders.put(id, new Order(user.getString("uid")));
    return ok(new JSONObject().put("orderid", id));
  }

  private JSONObject orderStatus(Request r) throws JSONException {
    Order order = orders.get(r.param("orderid"));
    if (order == null) {
      return fail(NOT_FOUND, "订单不存在");
    }
    return order.paid ? ok(null) : fail(UNPAID, "未支付");
  }

  /** Stand-in for the user scanning the device's QR code in WeChat. */
  private JSONObject scan(Request r) throws JSONException {
    if (r.param("token").isEmpty() || !users.containsKey(r.param("uid"))) {
      return fail(BAD_REQUEST, "设备或用户不存在");
    }
    scans.put(r.param("token"), r.param("uid"));
    return ok(null);
  }

  /** Stand-in for the billing service's notice that an order is paid: its user becomes VIP. */
  private JSONObject paid(Request r) throws JSONException {
    Order order = orders.get(r.param("orderid"));
    if (order == null) {
      return fail(NOT_FOUND, "订单不存在");
    }
    order.paid = true;
    users.get(order.uid).put("is_vip", 1);
    return ok(null);
  }

  /** The user whose token the request carries in x-token, or null. */
  private JSONObject user(Request r) {
    Session session = byToken.get(r.token);
    return session == null ? null : users.get(session.uid);
  }

  private JSONObject plan(String id) throws JSONException {
    for (JSONObject plan : objects(data.getJSONArray("plans"))) {
      if (plan.getString("id").equals(id)) {
        return plan;
      }
    }
    return null;
  }

  private JSONArray bookItems(JSONArray vids) throws JSONException {
    JSONArray items = new JSONArray();
    for (int i = 0; i < vids.length(); i++) {
      items.put(bookItem(books.get(vids.getString(i))));
    }
    return items;
  }

  private JSONObject bookItem(JSONObject book) throws JSONException {
    return copy(book, "vid", "img", "name")
        .put("router", fill(data.getString("book_router"), "vid", book.getString("vid")));
  }

  private static String optionName(JSONArray options, String id) throws JSONException {
    for (JSONObject option : objects(options)) {
      if (option.getString("id").equals(id)) {
        return option.getString("name");
      }
    }
    return null;
  }

  // ---- http://media.partner.example: a content token handed out by /courses/detail and a known book

  private JSONObject partner(Request r) throws JSONException {
    JSONObject book = books.get(r.param("bookid"));
    Set<String> ctokens = new HashSet<>();
    ctokens.add(data.getString("guest_ctoken"));
    for (JSONObject user : users.values()) {
      ctokens.add(user.getString("ctoken"));
    }
    boolean allowed = book != null && ctokens.contains(r.param("token"));
    switch (r.path) {
      case "/api/getvideo":
        return allowed ? success(fill(data.getString("video_url"), "vid", book.getString("vid"))) : partnerFail();
      case "/api/getbookcontent":
        return allowed ? success(pages(book)) : partnerFail();
      default:
        return null;
    }
  }

  /** One entry per page: its picture and its text, from the page rule in the data. */
  private JSONArray pages(JSONObject book) throws JSONException {
    JSONObject rule = data.getJSONObject("page");
    JSONArray lines = rule.getJSONArray("lines");
    JSONArray pages = new JSONArray();
    for (int page = 1; page <= book.getInt("pages"); page++) {
      String n = String.valueOf(page);
      pages.put(new JSONObject()
          .put("img", fill(rule.getString("img"), "vid", book.getString("vid"), "page", n))
          .put("text", fill(rule.getString("text"), "name", book.getString("name"), "page", n,
              "line", lines.getString((page - 1) % lines.length()))));
    }
    return pages;
  }

  private static JSONObject success(Object data) throws JSONException {
    return new JSONObject().put("status", "success").put("data", data);
  }

  private static JSONObject partnerFail() throws JSONException {
    return new JSONObject().put("status", "fail").put("data", "参数无效");
  }

  // ---- replies

  /** An API reply with code 0; no data gives an empty object. */
  private static JSONObject ok(Object data) throws JSONException {
    return new JSONObject().put("status", new JSONObject().put("code", OK).put("msg", ""))
        .put("data", data == null ? new JSONObject() : data);
  }

  /** An API reply with a nonzero code and no data. */
  private static JSONObject fail(int code, String msg) throws JSONException {
    return new JSONObject().put("status", new JSONObject().put("code", code).put("msg", msg));
  }

  private static JSONObject copy(JSONObject from, String... keys) throws JSONException {
    JSONObject to = new JSONObject();
    for (String key : keys) {
      to.put(key, from.get(key));
    }
    return to;
  }

  /** The template with each {key} replaced by its value; keysAndValues alternate. */
  private static String fill(String template, String... keysAndValues) {
    for (int i = 0; i < keysAndValues.length; i += 2) {
      template = template.replace("{" + keysAndValues[i] + "}", keysAndValues[i + 1]);
    }
    return template;
  }

  private static double number(String text) {
    try {
      return Double.parseDouble(text);
    } catch (NumberFormatException e) {
      return -1;
    }
  }

  private static List<JSONObject> objects(JSONArray array) throws JSONException {
    List<JSONObject> list = new ArrayList<>();
    for (int i = 0; i < array.length(); i++) {
      list.add(array.getJSONObject(i));
    }
    return list;
  }

  /** A small solid PNG whose colour derives from the name. */
  private static byte[] png(String name) throws IOException {
    BufferedImage image = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
    int rgb = Color.HSBtoRGB((name.hashCode() & 0xFFFF) / 65536f, 0.5f, 0.85f);
    for (int x = 0; x < 8; x++) {
      for (int y = 0; y < 8; y++) {
        image.setRGB(x, y, rgb);
      }
    }
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    ImageIO.write(image, "png", out);
    return out.toByteArray();
  }

  /** A minimal MP4 of the book: ftyp, and a moov with only its movie header (mvhd), 10 s a page in ms. */
  private static byte[] mp4(int pages) {
    ByteBuffer mp4 = ByteBuffer.allocate(140);
    mp4.putInt(24).put("ftypisom".getBytes(StandardCharsets.US_ASCII)).putInt(512).put("isomiso2".getBytes(StandardCharsets.US_ASCII));
    mp4.putInt(116).put("moov".getBytes(StandardCharsets.US_ASCII)).putInt(108).put("mvhd".getBytes(StandardCharsets.US_ASCII))
        .putInt(0).putLong(0).putInt(1000).putInt(pages * 10000) // version and flags, creation and modification times, timescale, duration
        .putInt(0x10000).putShort((short) 0x100).position(mp4.position() + 10); // rate 1.0, volume 1.0, reserved
    mp4.putInt(0x10000).position(mp4.position() + 12).putInt(0x10000).position(mp4.position() + 12).putInt(0x40000000); // unity matrix
    return mp4.position(mp4.position() + 24).putInt(1).array(); // pre-defined, next track ID
  }

  private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
    exchange.getResponseHeaders().set("Content-Type", type);
    exchange.sendResponseHeaders(code, body.length);
    try (OutputStream out = exchange.getResponseBody()) {
      out.write(body);
    }
  }

  /** Host (port dropped), path, x-token, and the query and form parameters of one request. */
  private static final class Request {
    final String host;
    final String path;
    final String token;
    private final Map<String, String> params = new HashMap<>();

    Request(HttpExchange exchange) throws IOException {
      String host = exchange.getRequestHeaders().getFirst("Host");
      this.host = host == null ? "" : host.replaceFirst(":\\d+$", "");
      path = exchange.getRequestURI().getPath();
      String token = exchange.getRequestHeaders().getFirst("x-token");
      this.token = token == null ? "" : token;
      parse(exchange.getRequestURI().getRawQuery());
      if ("POST".equals(exchange.getRequestMethod())) {
        parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
      }
    }

    private void parse(String form) {
      if (form == null || form.isEmpty()) {
        return;
      }
      for (String pair : form.split("&")) {
        int eq = pair.indexOf('=');
        String key = eq < 0 ? pair : pair.substring(0, eq);
        String value = eq < 0 ? "" : pair.substring(eq + 1);
        params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
      }
    }

    String param(String key) {
      String value = params.get(key);
      return value == null ? "" : value;
    }
  }
}
