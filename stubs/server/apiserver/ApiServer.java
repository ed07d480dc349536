// Stands in for the app's API server: answers the haipin.* methods from in-memory state and stubs/catalogue.json.
package apiserver;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Answers every haipin.* service from maps held in memory and seeded once from the JSON catalogue,
 * so accounts, packets, shares and tributes created while it runs are lost when the process ends.
 * Each exchange is handled under the object's lock: POST bodies are dispatched on their "service"
 * field, and GET requests get pages and pictures made up on the spot. Its clock is the system time
 * plus an offset that callers can push forward with advance. SMS codes never reach a phone; they
 * are printed and can be read back through lastCode.
 */
public class ApiServer {
    static final int PAGE_SIZE = 10;
    static final long SMS_TTL = 10 * 60 * 1000L;
    static final int SIGN = 1, REGISTER = 2, SEVENTH = 7, SHARE = 8;
    static final Map<Integer, String> PACKET_NAMES = new HashMap<Integer, String>();
    static {
        PACKET_NAMES.put(SIGN, "签到红包");
        PACKET_NAMES.put(REGISTER, "注册红包");
        PACKET_NAMES.put(SEVENTH, "连续签到红包");
        PACKET_NAMES.put(SHARE, "分享红包");
    }
    static final Pattern ARTICLE_PAGE = Pattern.compile("/aid/(\\d+)(/typeid/\\d+)?\\.html");
    static final ZoneId ZONE = ZoneId.systemDefault();

    static class Catalogue {
        String host, pageHost;
        List<Channel> channels;
        List<Integer> defaultChannels;
        List<Article> articles;
        List<HomeBanner> homeBanners;
        List<Map<String, String>> meBanners;
        List<String> keywords;
        List<RankType> rankTypes;
        Packets packets;
        double[] tributeRates;
        List<User> users;
    }
    static class Channel { int id; String typename; }
    static class Article { int aid, cid, typeid, click; String title; String[] img; }
    static class HomeBanner { int cid, aid; String litpic; }
    static class RankType { int id, days; String name; }
    static class Packets { double[] share, sign; double seventh, register; }

    static class User {
        String uid, uuid, mobile, password, username = "", age = "0", img, ref, qq, wechat;
        int sex = -1, signDays, bonusPacket;
        long created;
        transient LocalDate lastSign;
        List<Integer> show, remain;
    }
    static class Sms {
        final String code;
        final long expires;
        Sms(String code, long expires) { this.code = code; this.expires = expires; }
    }
    static class Packet { int id, type; String uid, aid; double amount; long created, opened; }
    static class Share { String uid, aid, destination, ref; int typeid; long time; }
    static class Tribute { String uid, from; int level; double money; long time; }

    static class Req {
        final Map<String, String> p = new HashMap<String, String>();
        final Map<String, byte[]> files = new HashMap<String, byte[]>();
        String base;
        String get(String key) { String v = p.get(key); return v == null ? "" : v.trim(); }
        int num(String key, int def) {
            try { return Integer.parseInt(get(key)); } catch (NumberFormatException e) { return def; }
        }
    }

    private final Gson gson = new Gson();
    private final Random random = new Random();
    private final Catalogue cat;
    private final HttpServer http;
    private long offset;
    private int nextUid = 10001, nextPacket = 1;
    private final Map<String, User> users = new LinkedHashMap<String, User>();
    private final Map<String, Sms> codes = new HashMap<String, Sms>();
    private final Map<String, Long> checked = new HashMap<String, Long>();
    private final Map<String, String[]> profiles = new HashMap<String, String[]>();
    private final List<Packet> packets = new ArrayList<Packet>();
    private final List<Share> shares = new ArrayList<Share>();
    private final List<Tribute> tributes = new ArrayList<Tribute>();
    private final Map<String, byte[]> uploads = new HashMap<String, byte[]>();

    private ApiServer(int port, Catalogue cat) throws IOException {
        this.cat = cat;
        for (User u : cat.users) {
            u.created = now();
            users.put(u.uid, u);
        }
        // Listens on the loopback address only, so only processes on the same machine can reach
        // it. It can act as the HTTP proxy that main suggests because read builds the base URL
        // from an absolute request URI when one is given, and from the Host header otherwise.
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", ex -> handle(ex));
        http.start();
    }

    public static ApiServer start(int port) throws IOException {
        String path = System.getProperty("apiserver.catalogue", "stubs/catalogue.json");
        try (Reader in = new InputStreamReader(Files.newInputStream(Paths.get(path)), StandardCharsets.UTF_8)) {
            return new ApiServer(port, new Gson().fromJson(in, Catalogue.class));
        }
    }

    public static void main(String[] args) throws IOException {
        ApiServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8088);
        System.out.println("API server on 127.0.0.1:" + server.getPort() + " (use it as the HTTP proxy)");
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** The last SMS code sent to this number, expired or not; null when none was sent. */
    public synchronized String lastCode(String mobile) {
        Sms sms = codes.get(mobile);
        return sms == null ? null : sms.code;
    }

    /** Moves the server clock forward (SMS expiry, days of sign-in and earnings). */
    public synchronized void advance(Duration duration) {
        offset += duration.toMillis();
    }

    /**
     * Every expiry check and every day boundary goes through this shifted clock rather than the
     * wall clock. That covers SMS codes, the checked-mobile window, sign-in streaks, today's and
     * yesterday's earnings and the rank windows, so a caller can cross midnight with
     * advance(Duration.ofDays(1)).
     */
    public synchronized long now() {
        return System.currentTimeMillis() + offset;
    }

    private LocalDate today() {
        return day(now());
    }

    private static LocalDate day(long millis) {
        return Instant.ofEpochMilli(millis).atZone(ZONE).toLocalDate();
    }

    private static long startOf(LocalDate day) {
        return day.atStartOfDay(ZONE).toInstant().toEpochMilli();
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        try {
            if ("POST".equals(ex.getRequestMethod())) {
                Req r = read(ex);
                String json = gson.toJson(call(r.get("service"), r));
                send(ex, 200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
            } else {
                serveGet(ex);
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private Object call(String service, Req r) {
        switch (service) {
            case "haipin.User.geturl": return answer("", map("scalar", cat.host));
            case "haipin.User.sendSms": return sendSms(r);
            case "haipin.User.register": return register(r);
            case "haipin.User.login": return login(r);
            case "haipin.User.checkMobileAndCode": return checkMobileAndCode(r);
            case "haipin.User.forgetPwd": return forgetPwd(r);
            case "haipin.User.resetPwd": return resetPwd(r);
            case "haipin.User.thirdPartyLogin": return thirdPartyLogin(r);
            case "haipin.User.binding": return binding(r);
            case "haipin.User.getInfo": return getInfo(r);
            case "haipin.User.saveInfo": return saveInfo(r);
            case "haipin.User.editBinding": return editBinding(r);
            case "haipin.Table.lists": return tableLists(r);
            case "haipin.Table.save": return tableSave(r);
            case "haipin.Article.index": return articleIndex(r);
            case "haipin.Article.keyword": return keyword();
            case "haipin.Article.search": return search(r);
            case "haipin.share.index": return share(r);
            case "haipin.Hongbao.open": return open(r, SHARE);
            case "haipin.Hongbao.take": return open(r, r.num("type", 0));
            case "haipin.Hongbao.sign": return sign(r);
            case "haipin.Rank.baowen": return rankArticles(r);
            case "haipin.Rank.user": return rankUsers(r);
            case "haipin.Center.centre": return centre(r);
            case "haipin.Center.earning": return earning(r, null);
            case "haipin.Center.twodaysbalance":
                return earning(r, "yesterday".equals(r.get("type")) ? today().minusDays(1) : today());
            case "haipin.Center.paytribute": return tribute(r);
            default: return map("code", 404, "msg", "未知的接口: " + service);
        }
    }

    // ---- accounts

    private Object sendSms(Req r) {
        String mobile = r.get("mobile");
        if (!mobile.matches("1[3-9]\\d{9}")) {
            return refuse("请输入正确的手机号码");
        }
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(mobile, new Sms(code, now() + SMS_TTL));
        // No text message is sent. The code is only written to standard output and kept in codes,
        // where lastCode can read it back even after it has expired.
        System.out.println("[apiserver] SMS code for " + mobile + ": " + code);
        return ok("验证码已发送");
    }

    /** Null when the code matches and has not expired (it is then used up), else the reason. */
    private String useCode(String mobile, String vcode) {
        Sms sms = codes.get(mobile);
        if (sms == null || !sms.code.equals(vcode)) {
            return "验证码错误";
        }
        if (sms.expires < now()) {
            return "验证码已过期,请重新获取";
        }
        codes.remove(mobile);
        return null;
    }

    private Object register(Req r) {
        String mobile = r.get("mobile");
        if (byMobile(mobile) != null) {
            return refuse("该手机号已注册");
        }
        if (r.get("password").length() < 6) {
            return refuse("密码不少于6位");
        }
        String problem = useCode(mobile, r.get("vcode"));
        if (problem != null) {
            return refuse(problem);
        }
        User u = newUser(mobile);
        u.password = r.get("password");
        if (byUuid(r.get("ref")) != null) {
            u.ref = r.get("ref");
        }
        return ok("注册成功");
    }

    private Object login(Req r) {
        User u = byMobile(r.get("mobile"));
        if (u == null) {
            return refuse("该手机号未注册");
        }
        if (u.password == null || !u.password.equals(r.get("password"))) {
            return refuse("密码错误");
        }
        return ok("登录成功", "data", map("uid", u.uid, "uuid", u.uuid, "mobile", u.mobile,
                "img", u.img, "username", u.username));
    }

    private Object checkMobileAndCode(Req r) {
        String mobile = r.get("mobile");
        if (byMobile(mobile) == null) {
            return refuse("该手机号未注册");
        }
        String problem = useCode(mobile, r.get("vcode"));
        if (problem != null) {
            return refuse(problem);
        }
        checked.put(mobile, now() + SMS_TTL);
        return ok("验证成功");
    }

    private Object forgetPwd(Req r) {
        String mobile = r.get("mobile");
        Long until = checked.get(mobile);
        if (until == null || until < now()) {
            return refuse("请先验证手机号码");
        }
        if (r.get("password").length() < 6) {
            return refuse("密码不少于6位");
        }
        byMobile(mobile).password = r.get("password");
        checked.remove(mobile);
        return ok("密码已重置");
    }

    private Object resetPwd(Req r) {
        User u = byMobile(r.get("mobile"));
        if (u == null) {
            return refuse("该手机号未注册");
        }
        if (u.password == null || !u.password.equals(r.get("oldpwd"))) {
            return refuse("原密码错误");
        }
        if (r.get("password").length() < 6) {
            return refuse("密码不少于6位");
        }
        u.password = r.get("password");
        return ok("密码已修改");
    }

    private Object thirdPartyLogin(Req r) {
        String platform = platform(r.get("platform"));
        String openid = r.get("openid");
        if (platform == null || openid.isEmpty()) {
            return refuse("授权信息不完整");
        }
        User u = byOpenid(platform, openid);
        if (u == null) {
            profiles.put(platform + ":" + openid, new String[] {r.get("nickname"), r.get("avatar")});
            return answer("请绑定手机号", result(1, "请绑定手机号", "binding", 0));
        }
        String img = u.img != null ? u.img : r.get("avatar");
        return answer("登录成功", result(1, "登录成功", "binding", 1,
                "data", map("uid", u.uid, "uuid", u.uuid, "mobile", u.mobile, "img", img)));
    }

    private Object binding(Req r) {
        String mobile = r.get("mobile");
        String platform = platform(r.get("platform"));
        String openid = r.get("openid");
        if (platform == null || openid.isEmpty()) {
            return refuse("授权信息不完整");
        }
        User u = byMobile(mobile);
        User owner = byOpenid(platform, openid);
        if (owner != null && owner != u) {
            return refuse("该账号已绑定其他手机号");
        }
        String problem = useCode(mobile, r.get("vcode"));
        if (problem != null) {
            return refuse(problem);
        }
        if (u == null) {
            u = newUser(mobile);
            String[] profile = profiles.get(platform + ":" + openid);
            if (profile != null) {
                u.username = profile[0];
                u.img = profile[1].isEmpty() ? null : profile[1];
            }
        }
        setOpenid(u, platform, openid);
        return ok("绑定成功", "data", map("uid", u.uid, "uuid", u.uuid, "img", u.img));
    }

    private Object getInfo(Req r) {
        User u = users.get(r.get("uid"));
        if (u == null) {
            return map("code", 400, "msg", "用户不存在");
        }
        return answer("", result(1, "", "username", u.username, "age", u.age, "sex", u.sex, "img", u.img,
                "mobile", u.mobile, "binding_qq", u.qq != null ? 1 : 0, "binding_wechat", u.wechat != null ? 1 : 0));
    }

    private Object saveInfo(Req r) {
        User u = users.get(r.get("uid"));
        if (u == null) {
            return map("code", 400, "msg", "用户不存在");
        }
        if (r.p.containsKey("username")) {
            u.username = r.get("username");
        }
        if (r.p.containsKey("age")) {
            u.age = r.get("age");
        }
        u.sex = r.num("sex", u.sex);
        byte[] image = r.files.get("uploadfiles");
        if (image != null && image.length > 0) {
            String name = u.uid + "_" + (uploads.size() + 1) + ".jpg";
            uploads.put(name, image);
            u.img = r.base + "/upload/" + name;
        }
        return answer("更新资料成功", result(1, "更新资料成功", "img", u.img));
    }

    private Object editBinding(Req r) {
        User u = users.get(r.get("uid"));
        String platform = platform(r.get("platform"));
        if (u == null || platform == null) {
            return map("code", 400, "msg", "参数错误");
        }
        if (r.num("binding", 0) == 2) {
            setOpenid(u, platform, null);
            return answer("已解除绑定", result(1, "已解除绑定"));
        }
        String openid = r.get("openid");
        User owner = byOpenid(platform, openid);
        if (openid.isEmpty() || owner != null && owner != u) {
            return map("code", 400, "msg", "该账号已绑定其他用户");
        }
        setOpenid(u, platform, openid);
        return answer("绑定成功", result(1, "绑定成功"));
    }

    private User newUser(String mobile) {
        while (users.containsKey(String.valueOf(nextUid))) {
            nextUid++;
        }
        User u = new User();
        u.uid = String.valueOf(nextUid++);
        u.uuid = UUID.randomUUID().toString().replace("-", "");
        u.mobile = mobile;
        u.created = now();
        users.put(u.uid, u);
        newPacket(u, REGISTER, cat.packets.register, null);
        return u;
    }

    private static String platform(String name) {
        return "qq".equalsIgnoreCase(name) ? "qq" : "wechat".equalsIgnoreCase(name) ? "wechat" : null;
    }

    private static void setOpenid(User u, String platform, String openid) {
        if (platform.equals("qq")) {
            u.qq = openid;
        } else {
            u.wechat = openid;
        }
    }

    private User find(Predicate<User> test) {
        for (User u : users.values()) {
            if (test.test(u)) {
                return u;
            }
        }
        return null;
    }

    private User byMobile(String mobile) {
        return find(u -> u.mobile.equals(mobile));
    }

    private User byUuid(String uuid) {
        return find(u -> u.uuid.equals(uuid));
    }

    private User byOpenid(String platform, String openid) {
        return find(u -> openid.equals(platform.equals("qq") ? u.qq : u.wechat));
    }

    // ---- channels and articles

    private Object tableLists(Req r) {
        User u = users.get(r.get("uid"));
        List<Integer> show = u != null && u.show != null ? u.show : cat.defaultChannels;
        List<Integer> remain = u != null && u.remain != null ? u.remain : new ArrayList<Integer>();
        if (u == null || u.remain == null) {
            for (Channel c : cat.channels) {
                if (!show.contains(c.id)) {
                    remain.add(c.id);
                }
            }
        }
        return answer("", result(1, "", "show", channels(show), "remain", channels(remain)));
    }

    private List<Object> channels(List<Integer> ids) {
        List<Object> list = new ArrayList<Object>();
        for (int id : ids) {
            list.add(map("id", id, "typename", channel(id).typename));
        }
        return list;
    }

    private Channel channel(int id) {
        for (Channel c : cat.channels) {
            if (c.id == id) {
                return c;
            }
        }
        return null;
    }

    private Object tableSave(Req r) {
        User u = users.get(r.get("uid"));
        if (u == null) {
            return refuse("请先登录");
        }
        List<Integer> show = ids(r.get("show")), remain = ids(r.get("remain"));
        if (show == null || remain == null) {
            return refuse("频道不存在");
        }
        u.show = show;
        u.remain = remain;
        return ok("保存成功");
    }

    /** The channel ids of a comma-separated list, in order; null when one is not a channel. */
    private List<Integer> ids(String joined) {
        List<Integer> ids = new ArrayList<Integer>();
        for (String id : joined.split(",")) {
            if (id.trim().isEmpty()) {
                continue;
            }
            Channel c = id.trim().matches("\\d+") ? channel(Integer.parseInt(id.trim())) : null;
            if (c == null) {
                return null;
            }
            ids.add(c.id);
        }
        return ids;
    }

    private Map<String, Object> articleRow(Article a, User u) {
        double earned = 0;
        for (Packet pk : packets) {
            if (u != null && pk.uid.equals(u.uid) && String.valueOf(a.aid).equals(pk.aid) && pk.opened > 0) {
                earned += pk.amount;
            }
        }
        return map("aid", String.valueOf(a.aid), "title", a.title, "img", a.img, "click", String.valueOf(a.click),
                "amount", money(earned), "detail_url", detailUrl(a), "typeid", a.typeid);
    }

    private String detailUrl(Article a) {
        return cat.pageHost + "/aid/" + a.aid + "/typeid/" + a.typeid + ".html";
    }

    private Article article(String aid) {
        for (Article a : cat.articles) {
            if (String.valueOf(a.aid).equals(aid)) {
                return a;
            }
        }
        return null;
    }

    private List<Object> rows(List<Article> articles, User u) {
        List<Object> rows = new ArrayList<Object>();
        for (Article a : articles) {
            rows.add(articleRow(a, u));
        }
        return rows;
    }

    private Object articleIndex(Req r) {
        User u = users.get(r.get("uid"));
        int cid = r.num("cid", 0);
        List<Article> list = new ArrayList<Article>();
        for (Article a : cat.articles) {
            if (a.cid == cid) {
                list.add(a);
            }
        }
        List<Object> banners = new ArrayList<Object>();
        for (HomeBanner b : cat.homeBanners) {
            Article a = article(String.valueOf(b.aid));
            if (b.cid == cid) {
                banners.add(map("aid", String.valueOf(a.aid), "title", a.title, "litpic", b.litpic,
                        "detail_url", detailUrl(a), "typeid", a.typeid));
            }
        }
        return answer("", page(r, rows(list, u), "ref", u != null ? u.uuid : "",
                "banner", banners.isEmpty() ? null : banners));
    }

    private int shareCount(Article a, long since) {
        int n = 0;
        for (Share s : shares) {
            if (s.aid.equals(String.valueOf(a.aid)) && s.time >= since) {
                n++;
            }
        }
        return n;
    }

    private Object keyword() {
        List<String> keys = new ArrayList<String>(cat.keywords);
        final Map<String, Integer> counts = new HashMap<String, Integer>();
        for (String key : keys) {
            int n = 0;
            for (Article a : cat.articles) {
                n += a.title.contains(key) ? shareCount(a, 0) : 0;
            }
            counts.put(key, n);
        }
        Collections.sort(keys, (x, y) -> counts.get(y) - counts.get(x));
        return answer("", result(1, "", "key", keys));
    }

    private Object search(Req r) {
        User u = users.get(r.get("uid"));
        String keyword = r.get("keyword");
        List<Article> list = new ArrayList<Article>();
        for (Article a : cat.articles) {
            if (!keyword.isEmpty() && a.title.contains(keyword)) {
                list.add(a);
            }
        }
        return answer("", page(r, rows(list, u), "ref", u != null ? u.uuid : ""));
    }

    private Object rankArticles(Req r) {
        RankType type = null;
        for (RankType t : cat.rankTypes) {
            type = t.id == r.num("type", 0) ? t : type;
        }
        if (type == null) {
            return refuse("榜单不存在");
        }
        final long since = type.days > 0 ? startOf(today().minusDays(type.days - 1)) : 0;
        List<Article> list = new ArrayList<Article>(cat.articles);
        Collections.sort(list, (x, y) -> shareCount(y, since) - shareCount(x, since));
        User u = users.get(r.get("uid"));
        return answer("", page(r, rows(list, u), "ref", u != null ? u.uuid : ""));
    }

    // ---- shares, packets, sign-in

    private Object share(Req r) {
        User u = users.get(r.get("uid"));
        if (u == null) {
            return refuse("请先登录");
        }
        Article a = article(r.get("aid"));
        if (a == null) {
            return refuse("文章不存在");
        }
        Share s = new Share();
        s.uid = u.uid;
        s.aid = r.get("aid");
        s.destination = r.get("destination");
        s.typeid = r.num("typeid", a.typeid);
        s.ref = r.get("ref");
        s.time = now();
        shares.add(s);
        int today = 0;
        for (Share each : shares) {
            today += each.uid.equals(u.uid) && day(each.time).equals(today()) ? 1 : 0;
        }
        if (today > cat.packets.share.length) {
            return ok("分享成功", "amount", 0, "id", 0);
        }
        Packet pk = newPacket(u, SHARE, cat.packets.share[today - 1], s.aid);
        return ok("分享成功", "amount", pk.amount, "id", pk.id);
    }

    private Packet newPacket(User u, int type, double amount, String aid) {
        Packet pk = new Packet();
        pk.id = nextPacket++;
        pk.type = type;
        pk.uid = u.uid;
        pk.aid = aid;
        pk.amount = amount;
        pk.created = now();
        packets.add(pk);
        return pk;
    }

    /** Credits the packet to its owner and records each inviter's share, up to five levels up. */
    private void credit(Packet pk) {
        pk.opened = now();
        User from = users.get(pk.uid);
        User inviter = byUuid(from.ref);
        for (int level = 1; inviter != null && level <= cat.tributeRates.length; level++) {
            Tribute t = new Tribute();
            t.uid = inviter.uid;
            t.from = from.uid;
            t.level = level;
            t.money = Math.round(pk.amount * cat.tributeRates[level - 1] * 100) / 100.0;
            t.time = pk.opened;
            tributes.add(t);
            inviter = byUuid(inviter.ref);
        }
    }

    private Object open(Req r, int type) {
        User u = users.get(r.get("uid"));
        Packet pk = null;
        for (Packet each : packets) {
            pk = each.id == r.num("id", -1) ? each : pk;
        }
        if (u == null || pk == null || !pk.uid.equals(u.uid) || pk.type != type) {
            return refuse("红包不存在");
        }
        if (pk.opened > 0) {
            return refuse("红包已领取");
        }
        credit(pk);
        return ok("领取成功", "amount", pk.amount);
    }

    private Object sign(Req r) {
        User u = users.get(r.get("uid"));
        if (u == null) {
            return refuse("请先登录");
        }
        LocalDate today = today();
        int sign = 1;
        if (!today.equals(u.lastSign)) {
            sign = 0;
            u.signDays = today.minusDays(1).equals(u.lastSign) ? u.signDays % 7 + 1 : 1;
            u.lastSign = today;
            credit(newPacket(u, SIGN, cat.packets.sign[u.signDays - 1], null));
            u.bonusPacket = u.signDays == 7 ? newPacket(u, SEVENTH, cat.packets.seventh, null).id : 0;
        }
        String bonus = "0";
        for (Packet pk : packets) {
            bonus = pk.id == u.bonusPacket && pk.opened == 0 ? String.valueOf(pk.id) : bonus;
        }
        return ok(sign == 1 ? "今天已签到" : "签到成功", "time", startOf(today.plusDays(1)),
                "amount", cat.packets.sign[u.signDays - 1], "days", u.signDays, "sign", sign,
                "id", bonus, "type", SEVENTH);
    }

    // ---- me tab, earnings, apprentices, ranks

    private double credited(User u, long from, long to) {
        double sum = 0;
        for (Packet pk : packets) {
            if (pk.uid.equals(u.uid) && pk.opened > 0 && pk.opened >= from && pk.opened < to) {
                sum += pk.amount;
            }
        }
        return sum;
    }

    private double tributeSum(User u, String from) {
        double sum = 0;
        for (Tribute t : tributes) {
            sum += t.uid.equals(u.uid) && (from == null || t.from.equals(from)) ? t.money : 0;
        }
        return sum;
    }

    private Object centre(Req r) {
        User u = users.get(r.get("uid"));
        if (u == null) {
            return map("code", 200, "msg", "用户不存在");
        }
        long today = startOf(today());
        int waiting = 0;
        for (Packet pk : packets) {
            waiting = pk.uid.equals(u.uid) && pk.type == REGISTER && pk.opened == 0 ? pk.id : waiting;
        }
        return answer("", result(1, "", "time", now(), "img", cat.meBanners, "userImg", u.img,
                "money", money(credited(u, 0, Long.MAX_VALUE)),
                "todayBenefit", money(credited(u, today, Long.MAX_VALUE)),
                "yesterdayBenefit", money(credited(u, startOf(today().minusDays(1)), today)),
                "totalBenefit", money(tributeSum(u, null)), "reghongbaoid", waiting, "type", REGISTER));
    }

    private Object earning(Req r, LocalDate day) {
        User u = users.get(r.get("uid"));
        if (u == null) {
            return refuse("请先登录");
        }
        long from = day == null ? 0 : startOf(day), to = day == null ? Long.MAX_VALUE : startOf(day.plusDays(1));
        List<Object> rows = new ArrayList<Object>();
        if (r.num("invite", 1) == 2) {
            for (int i = tributes.size() - 1; i >= 0; i--) {
                Tribute t = tributes.get(i);
                if (t.uid.equals(u.uid) && t.time >= from && t.time < to) {
                    rows.add(map("username", name(users.get(t.from)), "create_time", time(t.time), "money", money(t.money)));
                }
            }
        } else {
            List<Packet> mine = new ArrayList<Packet>();
            for (Packet pk : packets) {
                if (pk.uid.equals(u.uid) && pk.opened > 0 && pk.opened >= from && pk.opened < to) {
                    mine.add(pk);
                }
            }
            Collections.sort(mine, Comparator.comparingLong((Packet pk) -> pk.opened).reversed());
            for (Packet pk : mine) {
                rows.add(map("stype_name", PACKET_NAMES.get(pk.type), "end_time", time(pk.opened), "amount", money(pk.amount)));
            }
        }
        return answer("", page(r, rows));
    }

    private Object tribute(Req r) {
        User u = users.get(r.get("uid"));
        int level = r.num("level", 1);
        if (u == null || level < 1 || level > cat.tributeRates.length) {
            return refuse("参数错误");
        }
        List<User> generation = Collections.singletonList(u);
        for (int i = 0; i < level; i++) {
            List<User> next = new ArrayList<User>();
            for (User each : users.values()) {
                for (User parent : generation) {
                    if (parent.uuid.equals(each.ref)) {
                        next.add(each);
                    }
                }
            }
            generation = next;
        }
        List<Object> rows = new ArrayList<Object>();
        for (int i = generation.size() - 1; i >= 0; i--) {
            User a = generation.get(i);
            rows.add(map("mobile", a.mobile, "end_time", time(a.created), "amount", money(tributeSum(u, a.uid)), "img", a.img));
        }
        return answer("", page(r, rows, "count", rows.size()));
    }

    private Object rankUsers(Req r) {
        final boolean byShares = r.num("type", 1) == 1;
        final Map<User, Double> score = new LinkedHashMap<User, Double>();
        for (User u : users.values()) {
            double value = byShares ? 0 : credited(u, 0, Long.MAX_VALUE);
            for (Share s : shares) {
                value += byShares && s.uid.equals(u.uid) ? 1 : 0;
            }
            if (value > 0) {
                score.put(u, value);
            }
        }
        List<User> ranked = new ArrayList<User>(score.keySet());
        Collections.sort(ranked, (x, y) -> Double.compare(score.get(y), score.get(x)));
        List<Object> rows = new ArrayList<Object>();
        for (User u : ranked) {
            String mobile = u.mobile.length() == 11 ? u.mobile.substring(0, 3) + "****" + u.mobile.substring(7) : u.mobile;
            rows.add(map("name", u.username, "mobile", mobile, "img", u.img,
                    byShares ? "num" : "total_amount", byShares ? (Object) score.get(u).intValue() : money(score.get(u))));
        }
        return answer("", page(r, rows));
    }

    private static String name(User u) {
        return u.username != null && !u.username.isEmpty() ? u.username : u.mobile;
    }

    private static String money(double amount) {
        return String.format(Locale.US, "%.2f", amount);
    }

    private static String time(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date(millis));
    }

    // ---- answers

    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<String, Object>();
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
            if (keysAndValues[i + 1] != null) {
                map.put((String) keysAndValues[i], keysAndValues[i + 1]);
            }
        }
        return map;
    }

    private static Map<String, Object> answer(String msg, Object result) {
        return map("code", 200, "msg", msg, "result", result);
    }

    private static Map<String, Object> result(int status, String message, Object... more) {
        Map<String, Object> result = map("status", status, "message", message);
        result.putAll(map(more));
        return result;
    }

    private static Map<String, Object> ok(String message, Object... more) {
        return answer(message, result(1, message, more));
    }

    private static Map<String, Object> refuse(String message) {
        return answer(message, result(0, message));
    }

    /** One page of rows (page size 10) with page and hasNext; "list" is left out when the page is empty. */
    private static Map<String, Object> page(Req r, List<Object> rows, Object... more) {
        int page = Math.max(1, r.num("page", 1));
        int from = (page - 1) * PAGE_SIZE;
        Map<String, Object> result = result(1, "", "page", page, "hasNext", from + PAGE_SIZE < rows.size());
        if (from < rows.size()) {
            result.put("list", new ArrayList<Object>(rows.subList(from, Math.min(rows.size(), from + PAGE_SIZE))));
        }
        result.putAll(map(more));
        return result;
    }

    // ---- HTTP

    private static Req read(HttpExchange ex) throws IOException {
        Req r = new Req();
        URI uri = ex.getRequestURI();
        r.base = "http://" + (uri.getHost() != null ? uri.getRawAuthority() : ex.getRequestHeaders().getFirst("Host"));
        byte[] body = readAll(ex.getRequestBody());
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        form(r, uri.getRawQuery());
        Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
        if (type.startsWith("multipart/form-data") && boundary.find()) {
            String text = new String(body, StandardCharsets.ISO_8859_1);
            for (String part : text.split(Pattern.quote("--" + boundary.group(1)))) {
                int split = part.indexOf("\r\n\r\n");
                Matcher name = Pattern.compile("(?<![a-z])name=\"([^\"]*)\"").matcher(split < 0 ? "" : part.substring(0, split));
                if (!name.find()) {
                    continue;
                }
                String data = part.substring(split + 4);
                byte[] raw = (data.endsWith("\r\n") ? data.substring(0, data.length() - 2) : data).getBytes(StandardCharsets.ISO_8859_1);
                if (part.substring(0, split).contains("filename=")) {
                    r.files.put(name.group(1), raw);
                } else {
                    r.p.put(name.group(1), new String(raw, StandardCharsets.UTF_8));
                }
            }
        } else {
            form(r, new String(body, StandardCharsets.UTF_8));
        }
        return r;
    }

    private static void form(Req r, String encoded) throws IOException {
        if (encoded == null || encoded.isEmpty()) {
            return;
        }
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            r.p.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        ex.getResponseBody().write(body);
    }

    /** Article pages, uploaded avatars, and a generated picture for any other .jpg or .png. */
    private void serveGet(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Matcher page = ARTICLE_PAGE.matcher(path);
        // The page is assembled from the catalogue entry's title and first image each time it is
        // requested, rather than served from stored article content. Its only link is the
        // detailshare one.
        if (page.matches() && article(page.group(1)) != null) {
            Article a = article(page.group(1));
            String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + a.title + "</title></head><body>"
                    + "<h1>" + a.title + "</h1><img src=\"" + a.img[0] + "\"><p>" + a.title + "</p>"
                    + "<a href=\"xwan://native/detailshare\">分享</a></body></html>";
            send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
        } else if (path.startsWith("/upload/") && uploads.containsKey(path.substring(8))) {
            send(ex, 200, "image/jpeg", uploads.get(path.substring(8)));
        } else if (path.endsWith(".jpg") || path.endsWith(".png")) {
            // Any other .jpg or .png path gets a picture instead of a stored file: a 120 by 80
            // image filled with a single colour. The colour comes from the low 24 bits of the
            // path's hash, so the same path always yields the same picture.
            BufferedImage image = new BufferedImage(120, 80, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = image.createGraphics();
            g.setColor(new Color(path.hashCode() & 0xffffff));
            g.fillRect(0, 0, 120, 80);
            g.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            String format = path.endsWith(".png") ? "png" : "jpg";
            ImageIO.write(image, format, out);
            send(ex, 200, "image/" + (format.equals("png") ? "png" : "jpeg"), out.toByteArray());
        } else {
            send(ex, 404, "text/plain; charset=utf-8", ("not found: " + path).getBytes(StandardCharsets.UTF_8));
        }
    }
}
