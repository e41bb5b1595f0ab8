/*
 * STAND-IN for the MMS portal server (营维掌中宝 后台), which cannot be had. JDK only
 * (com.sun.net.httpserver). It keeps its state in memory, seeded at start, and computes every
 * answer from it. Every servlet under mms/ answers {"success":..,"msg":..,"record":..}; a page
 * is {"currentPageNo","lastPageNo","totalCount","result":[..]}; a date is {"time":millis}.
 * After login the app sends loginCode, password and loginType with every POST; they name the
 * user for the servlets that need one. A malformed number (a phone number, an id, a page) ends
 * in HTTP 500, as an uncaught exception in a servlet container does.
 *
 * Alone:       java stubs/PortalServer.java 7172
 * In a test:   PortalServer.start(0) and point the app at it with -Dmms.portal.host.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class PortalServer {

    /** A servlet: the request's parameters in, the JSON answer out. */
    interface Servlet extends Function<Params, Map<String, Object>> {
    }

    static final class User {
        final long phone;
        final String staffName;
        final String companyId;
        final int voteNum;
        final List<String> apps;
        String password;
        String imsi;
        int dayLoginTimes;

        User(long phone, String password, String staffName, String companyId, String imsi,
                int voteNum, String... apps) {
            this.phone = phone;
            this.password = password;
            this.staffName = staffName;
            this.companyId = companyId;
            this.imsi = imsi;
            this.voteNum = voteNum;
            this.apps = Arrays.asList(apps);
        }
    }

    static final class Rating {
        final String staffName;
        final int point;
        final String content;
        final long time = System.currentTimeMillis();

        Rating(String staffName, int point, String content) {
            this.staffName = staffName;
            this.point = point;
            this.content = content;
        }
    }

    /** A number's customer, package and this month's usage of each offer, by brand. */
    static final class Usage {
        final String[] customer;
        final double monthlyFee;
        final List<Object[]> offers = new ArrayList<>();

        /** custname, terminaltype, brand, mainoffername, mainoffereffdate, mainoffernameexpdate */
        Usage(double monthlyFee, String... customer) {
            this.monthlyFee = monthlyFee;
            this.customer = customer;
        }

        /** brands: name, allowance, used, name, allowance, used, ... */
        Usage offer(String desc, String unit, double pricePerExceededUnit, Object... brands) {
            offers.add(new Object[] { desc, unit, pricePerExceededUnit, brands });
            return this;
        }
    }

    /** A photo of the shared albums; published once its album is created or extended. */
    static final class Photo {
        final int id;
        final int albumId;
        final String actType;
        final String name;
        final String path;
        boolean published;

        Photo(int id, int albumId, String actType, String name) {
            this.id = id;
            this.albumId = albumId;
            this.actType = actType;
            this.name = name;
            this.path = "upload/actlive/" + id + ".jpg";
        }
    }

    static final class Album {
        final int id;
        final String companyId;
        final String actType;
        final String name;
        final List<Map<String, Object>> comments = new ArrayList<>();
        Photo cover;

        Album(int id, String companyId, String actType, String name) {
            this.id = id;
            this.companyId = companyId;
            this.actType = actType;
            this.name = name;
        }
    }

    static final class Topic {
        final long id;
        final String title;
        final String content;
        final int isComment;
        final User author;
        final long time = System.currentTimeMillis();
        final List<Map<String, Object>> comments = new ArrayList<>();

        Topic(long id, String title, String content, int isComment, User author) {
            this.id = id;
            this.title = title;
            this.content = content;
            this.isComment = isComment;
            this.author = author;
        }
    }

    static final class News {
        final String title;
        final String content;
        final long time = System.currentTimeMillis();

        News(String title, String content) {
            this.title = title;
            this.content = content;
        }
    }

    private final HttpServer http;
    private final Map<String, Servlet> servlets = new HashMap<>();
    private final Map<Long, User> users = new LinkedHashMap<>();
    /** package name -> system name */
    private final Map<String, String> systems = new LinkedHashMap<>();
    private final Map<String, List<Rating>> ratings = new HashMap<>();
    /** the app-download list: {sysCode, sysName, versionCode, versionName, apkUrl} */
    private final List<Map<String, Object>> versions = new ArrayList<>();
    /** files served by GET, by path: apks, uploaded photos */
    private final Map<String, byte[]> files = new HashMap<>();
    /** the menus that users opened: {loginCode, clickMenu, time} */
    private final List<Map<String, Object>> tracks = new ArrayList<>();
    private final List<News> news = new ArrayList<>();
    private final Map<Long, Usage> usages = new HashMap<>();
    private final Map<String, String> companies = new LinkedHashMap<>();
    private final Map<String, String> actTypes = new LinkedHashMap<>();
    private final Map<Integer, Album> albums = new LinkedHashMap<>();
    private final Map<Integer, Photo> photos = new LinkedHashMap<>();
    /** terminals on contract: terminalId, brand, name, contract price */
    private final List<Object[]> terminals = new ArrayList<>();
    /** contract plans: terminalId, name, monthly fee, months */
    private final List<Object[]> conplans = new ArrayList<>();
    /** the business bible's packages: packageId, upperPackageId, packageName */
    private final List<Object[]> packages = new ArrayList<>();
    /** forum topics, oldest first */
    private final List<Topic> topics = new ArrayList<>();
    /** photo ids and batch numbers (album ids) */
    private int nextId = 100;
    /** votes of the vote apps, whose sysCodes are 1 to 16 */
    private final int[] votes = { 30, 25, 8, 12, 5, 3, 9, 14, 2, 18, 7, 6, 11, 4, 16, 10 };

    public PortalServer(int port) throws IOException {
        seed();
        servlets.put("LoginServlet", this::login);
        servlets.put("GetOrSetAppScoreServlet", this::score);
        servlets.put("GetSysVersionListServlet", this::versions);
        servlets.put("CommonSysServlet", this::commonSys);
        servlets.put("ModifyPhonePasswordServlet", this::modifyPassword);
        servlets.put("SysCommonQueryServlet", this::commonQuery);
        servlets.put("FlowInfoServlet", this::flowInfo);
        servlets.put("SystemVoteQueryServlet", this::voteQuery);
        servlets.put("SystemVoteSortServlet", this::voteSort);
        servlets.put("SystemVoteServlet", this::vote);
        servlets.put("ActLiveServlet", this::actLive);
        servlets.put("CommentServlet", this::forum);
        servlets.put("GetTmmsNewsServlet", this::news);
        servlets.put("ConplanQueryServlet", this::conplan);
        servlets.put("BibleServlet", this::bible);
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public static PortalServer start(int port) throws IOException {
        return new PortalServer(port);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public static void main(String[] args) throws IOException {
        PortalServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 7172);
        System.out.println("MMS portal stand-in on http://127.0.0.1:" + server.port() + "/");
    }

    private void seed() {
        version("com.velridex.android.mms", "营维掌中宝", 5, "2.1.0", "/mms.apk", true);
        version("com.ztesoft.mobile.trunk", "i运维", 3, "1.3", "/iyw.apk", true);
        version("cq.chinatelecom.Kuai", "快销品", 2, "1.1", "/kxp.apk", false); // not uploaded yet
        version("com.sdy.mk.cq.cqzy", "助营系统", 7, "3.0", "/cqzy.apk", true);
        version("com.velridex.android.mms.portal", "营维掌中宝门户", 9, "4.0", "/mms-portal.apk", true);
        version("1", "3G宝典+", 1, "1.0", "/3gbd.apk", true);
        users.put(13300000001L, new User(13300000001L, "123456", "张三", "1", "460030000000001", 3,
                "cq.chinatelecom.Kuai", "com.velridex.android.mms", "com.ztesoft.mobile.trunk"));
        users.put(13300000002L, new User(13300000002L, "654321", "李四", "2", null, 3,
                "com.sdy.mk.cq.cqzy"));
        users.put(13300000003L, new User(13300000003L, "111111", "王五", "1", null, 3));
        users.put(13300000004L, new User(13300000004L, "222222", "赵六", "2", null, 3));
        rate("com.velridex.android.mms", new Rating("李四", 5, "好用"));
        rate("com.velridex.android.mms", new Rating("王五", 4, ""));
        rate("com.ztesoft.mobile.trunk", new Rating("李四", 3, "还行"));
        for (int i = 1; i <= 12; i++) {
            rate("com.sdy.mk.cq.cqzy", new Rating("营业员" + i, 3 + i % 3, "第" + i + "条评价"));
        }
        usages.put(13300000001L, new Usage(89, "张三", "华为 C8650", "天翼", "天翼畅聊套餐89元",
                "2012-01-01", "2012-12-31")
                .offer("国内流量", "MB", 0.3, "天翼3G", 200, 150.5, "WiFi", 100, 30)
                .offer("国内通话", "分钟", 0.15, "本地", 150, 190, "长途", 50, 30));
        usages.put(13300000002L, new Usage(49, "李四", "中兴 N760", "天翼", "天翼乐享套餐49元",
                "2012-03-01", "2013-02-28")
                .offer("国内流量", "MB", 0.3, "天翼3G", 60, 12));
        companies.put("1", "重庆");
        companies.put("2", "万州");
        companies.put("3", "涪陵");
        actTypes.put("1", "营业厅风采");
        actTypes.put("2", "装维现场");
        actTypes.put("3", "营销活动");
        Album opening = seedAlbum("1", "1", "解放碑营业厅开业", "门头", "大厅");
        opening.comments.add(map("commentName", "李四", "content", "很气派"));
        for (int i = 1; i <= 7; i++) {
            seedAlbum("1", "2", "装维现场" + i, "现场" + i);
        }
        User zhang = users.get(13300000001L);
        User li = users.get(13300000002L);
        for (int i = 1; i <= 11; i++) {
            topics.add(new Topic(topics.size() + 1, "营业厅排队问题讨论" + i, "第" + i + "个营业厅的排队情况。", 1, li));
        }
        Topic tips = new Topic(topics.size() + 1, "装维经验分享", "光猫安装的几个要点。", 1, zhang);
        topics.add(tips);
        for (int i = 1; i <= 12; i++) {
            comment(tips, i % 2 == 0 ? zhang : li, "第" + i + "楼的回复");
        }
        topics.add(new Topic(topics.size() + 1, "系统升级通知", "本周六晚系统升级，届时暂停使用。", 0, zhang));
        terminals.add(new Object[] { 1, "华为", "华为 C8650", 999 });
        terminals.add(new Object[] { 2, "华为", "华为 C8812", 1299 });
        terminals.add(new Object[] { 3, "中兴", "中兴 N760", 799 });
        conplans.add(new Object[] { 1, "存话费送手机", 89, 24 });
        conplans.add(new Object[] { 1, "购机入网送话费", 129, 12 });
        conplans.add(new Object[] { 2, "存话费送手机", 129, 24 });
        packages.add(new Object[] { 1, 0, "天翼套餐" });
        packages.add(new Object[] { 2, 0, "宽带业务" });
        packages.add(new Object[] { 3, 0, "增值业务" });
        packages.add(new Object[] { 11, 1, "乐享3G套餐" });
        packages.add(new Object[] { 12, 1, "畅聊套餐" });
        packages.add(new Object[] { 21, 2, "e9融合套餐" });
        news.add(new News("营维掌中宝新版本发布", "新版本增加了流量查询与实况分享。"));
    }

    private void version(String sysCode, String sysName, int versionCode, String versionName,
            String apkUrl, boolean uploaded) {
        systems.put(sysCode, sysName);
        versions.add(map("sysCode", sysCode, "sysName", sysName, "versionCode", versionCode,
                "versionName", versionName, "apkUrl", apkUrl));
        if (uploaded) {
            byte[] apk = new byte[4096 + versionCode];
            byte[] name = (sysCode + " " + versionName).getBytes(StandardCharsets.UTF_8);
            for (int i = 0; i < apk.length; i++) {
                apk[i] = name[i % name.length];
            }
            files.put("upload/mms-apk" + apkUrl, apk);
        }
    }

    private Album seedAlbum(String companyId, String actType, String name, String... photoNames) {
        Album album = new Album(nextId++, companyId, actType, name);
        albums.put(album.id, album);
        for (String photoName : photoNames) {
            Photo photo = new Photo(nextId++, album.id, actType, photoName);
            photo.published = true;
            photos.put(photo.id, photo);
            files.put(photo.path, image(photo.id));
            if (album.cover == null) {
                album.cover = photo;
            }
        }
        return album;
    }

    /** A small PNG of its own colour. */
    private static byte[] image(int seed) {
        BufferedImage image = new BufferedImage(8, 6, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 8; x++) {
            for (int y = 0; y < 6; y++) {
                image.setRGB(x, y, seed * 40503);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    private void comment(Topic topic, User user, String content) {
        topic.comments.add(map("comContentId", topic.id * 1000 + topic.comments.size() + 1, "hostContentId", topic.id,
                "floor", topic.comments.size() + 1, "loginPhone", String.valueOf(user.phone),
                "commentName", user.staffName, "createTime", date(System.currentTimeMillis()), "state", 1,
                "note", "", "content", content));
    }

    private void rate(String app, Rating rating) {
        ratings.computeIfAbsent(app, k -> new ArrayList<>()).add(0, rating);
    }

    // ---------------------------------------------------------------- servlets

    private Map<String, Object> login(Params p) {
        User user = users.get(p.number("loginCode"));
        if (user == null) {
            return fail("用户不存在");
        }
        if (!user.password.equals(p.get("password"))) {
            return fail("密码错误");
        }
        String msg = "登录成功!";
        String imsi = p.get("imsi");
        if ("1".equals(p.get("bindImsi")) && imsi != null && !imsi.isEmpty()) {
            User owner = userByImsi(imsi);
            if (owner == null || owner == user) {
                user.imsi = imsi;
            } else {
                msg = "登录成功，但本机已绑定其他号码";
            }
        }
        user.dayLoginTimes++;
        long readTime = p.number("readTime");
        int nonRead = 0;
        for (News item : news) {
            if (item.time > readTime) {
                nonRead++;
            }
        }
        List<Object> relas = new ArrayList<>();
        for (String app : user.apps) {
            relas.add(map("relaType", app, "relaMoblieLoginCode", String.valueOf(user.phone),
                    "sysName", systems.get(app)));
        }
        return ok(msg, map("loginCode", String.valueOf(user.phone), "staffName", user.staffName,
                "companyId", user.companyId, "voteNum", user.voteNum,
                "dayLoginTimes", user.dayLoginTimes, "isBindImsi", user.imsi != null ? 1 : 0,
                "nonReadMsgNum", nonRead, "splashVersion", 1, "tmmsWorkerMobileRelaDtos", relas));
    }

    /** applicationId alone: the average; with point: a new rating; type=page: a page of ratings */
    private Map<String, Object> score(Params p) {
        User user = p.user();
        if (user == null) {
            return fail("请先登录");
        }
        String app = p.get("applicationId");
        if ("page".equals(p.get("type"))) {
            List<Object> result = new ArrayList<>();
            for (Rating rating : ratings.getOrDefault(app, new ArrayList<>())) {
                result.add(map("staffName", rating.staffName, "point", rating.point,
                        "content", rating.content, "createTime", date(rating.time)));
            }
            return ok("", page(result, (int) p.number("pageNo"), (int) p.number("pageSize")));
        }
        if (p.get("point") != null) {
            String content = p.get("content");
            rate(app, new Rating(user.staffName, (int) p.number("point"), content == null ? "" : content));
            return ok("评分成功！", null);
        }
        List<Rating> list = ratings.getOrDefault(app, new ArrayList<>());
        int sum = 0;
        for (Rating rating : list) {
            sum += rating.point;
        }
        return ok("", map("avgscore", list.isEmpty() ? "0" : String.valueOf((float) sum / list.size()),
                "personnum", String.valueOf(list.size())));
    }

    private Map<String, Object> versions(Params p) {
        return p.user() == null ? fail("请先登录") : ok("", versions);
    }

    private Map<String, Object> commonSys(Params p) {
        User user = p.user();
        if (user == null) {
            return fail("请先登录");
        }
        String operType = p.get("operType");
        if ("track".equals(operType)) {
            tracks.add(map("loginCode", user.phone, "clickMenu", p.get("clickMenu"),
                    "time", System.currentTimeMillis()));
            return ok("", null);
        }
        if ("bindImsi".equals(operType)) {
            User owner = userByImsi(p.get("imsi"));
            if (owner != null && owner != user) {
                return fail("该手机已绑定其他号码");
            }
            user.imsi = p.get("imsi");
            return ok("绑定成功", null);
        }
        if ("unBindImsi".equals(operType)) {
            user.imsi = null;
            return ok("解绑成功", null);
        }
        return fail("未知操作：" + operType);
    }

    private Map<String, Object> modifyPassword(Params p) {
        User user = users.get(p.number("loginPhone"));
        if (user == null) {
            return fail("用户不存在");
        }
        if (!user.password.equals(p.get("oldPassword"))) {
            return fail("原密码错误");
        }
        user.password = p.get("newPassword");
        return ok("密码修改成功！", null);
    }

    private Map<String, Object> commonQuery(Params p) {
        User owner = userByImsi(p.get("imsi"));
        if ("getImsiPwd".equals(p.get("operType"))) {
            User user = users.get(p.number("loginPhone"));
            if (user == null) {
                return fail("用户不存在");
            }
            if (owner == user) {
                return ok("", user.password);
            }
            return fail(owner != null ? "本机已绑定其他号码，不能找回该号码的密码" : "该号码未绑定本机，不能找回密码");
        }
        if ("imsiUserInfo".equals(p.get("operType"))) {
            return owner == null ? fail("本机未绑定用户")
                    : ok("", map("loginPhone", String.valueOf(owner.phone), "phonePassword", owner.password));
        }
        return fail("未知操作：" + p.get("operType"));
    }

    private Map<String, Object> flowInfo(Params p) {
        if (p.user() == null) {
            return fail("请先登录");
        }
        Usage usage = usages.get(p.number("accNbr"));
        if (usage == null) {
            return fail("未查询到该号码的信息");
        }
        if ("1".equals(p.get("type"))) {
            String[] c = usage.customer;
            return ok("", List.of(map("custname", c[0], "terminaltype", c[1], "brand", c[2],
                    "mainoffername", c[3], "mainoffereffdate", c[4], "mainoffernameexpdate", c[5])));
        }
        List<Object> dtos = new ArrayList<>();
        double amount = usage.monthlyFee;
        for (Object[] offer : usage.offers) {
            Object[] brands = (Object[]) offer[3];
            double total = 0;
            double used = 0;
            List<Object> brandDtos = new ArrayList<>();
            for (int i = 0; i < brands.length; i += 3) {
                double allowance = ((Number) brands[i + 1]).doubleValue();
                double brandUsed = ((Number) brands[i + 2]).doubleValue();
                total += allowance;
                used += brandUsed;
                brandDtos.add(map("brandName", brands[i], "disctAmount", amount(allowance),
                        "disctDealedAmount", amount(brandUsed),
                        "disctUndealedAmount", amount(Math.max(0, allowance - brandUsed))));
            }
            double exceeded = Math.max(0, used - total);
            amount += exceeded * (Double) offer[2];
            dtos.add(map("totalDesc", offer[0], "disctUnit", offer[1], "disctAmount", amount(total),
                    "disctDealedAmount", amount(used), "disctUndealedAmount", amount(Math.max(0, total - used)),
                    "overAmount", amount(exceeded), "brandDisctDtoArr", brandDtos));
        }
        return ok("", map("servDisctDtoArr", dtos, "amount", String.format("%.2f", amount)));
    }

    private Map<String, Object> voteQuery(Params p) {
        if (p.user() == null) {
            return fail("请先登录");
        }
        List<Map<String, Object>> result = new ArrayList<>();
        for (int i = 0; i < votes.length; i++) {
            result.add(map("sysCode", String.valueOf(i + 1), "votes", votes[i]));
        }
        return ok("", result);
    }

    private Map<String, Object> voteSort(Params p) {
        Map<String, Object> query = voteQuery(p);
        if (!(Boolean) query.get("success")) {
            return query;
        }
        @SuppressWarnings("unchecked")
        List<Map<String, Object>> result = (List<Map<String, Object>>) query.get("record");
        result.sort((a, b) -> (Integer) b.get("votes") - (Integer) a.get("votes"));
        for (int i = 0; i < result.size(); i++) {
            result.get(i).put("sortNo", i + 1);
        }
        return query;
    }

    /** jsonString as the app writes it: {sysCodes:[{sysCode:1},{sysCode:3},]} */
    private Map<String, Object> vote(Params p) {
        if (p.user() == null) {
            return fail("请先登录");
        }
        Matcher m = Pattern.compile("sysCode\\s*:\\s*'?(\\d+)").matcher(p.get("jsonString"));
        List<Integer> codes = new ArrayList<>();
        while (m.find()) {
            int code = Integer.parseInt(m.group(1));
            if (code < 1 || code > votes.length) {
                return fail("没有该投票项目：" + code);
            }
            codes.add(code);
        }
        if (codes.isEmpty()) {
            return fail("请选择投票项目");
        }
        for (int code : codes) {
            votes[code - 1]++;
        }
        return ok("投票成功！", null);
    }

    private Map<String, Object> actLive(Params p) {
        String operType = p.get("operType");
        if ("uploadImg".equals(operType)) { // multipart, sent without the login parameters
            byte[] file = p.files.get("filename");
            if (file == null || file.length == 0) {
                return fail("没有收到图片");
            }
            Photo photo = new Photo(nextId++, (int) p.number("upperActId"), p.get("actType"), p.get("actName"));
            photos.put(photo.id, photo);
            files.put(photo.path, file);
            return ok("上传成功", photo.id);
        }
        User user = p.user();
        if (user == null) {
            return fail("请先登录");
        }
        switch (operType) {
        case "company":
        case "actLiveType": {
            boolean company = "company".equals(operType);
            List<Object> result = new ArrayList<>();
            for (Map.Entry<String, String> e : (company ? companies : actTypes).entrySet()) {
                result.add(company ? map("companyId", e.getKey(), "companyName", e.getValue())
                        : map("actType", e.getKey(), "actTypeName", e.getValue()));
            }
            return ok("", result);
        }
        case "actLive": {
            int upper = (int) p.number("actUpperId");
            List<Object> result = new ArrayList<>();
            if (upper == 0) {
                List<Album> list = new ArrayList<>(albums.values());
                Collections.reverse(list);
                for (Album album : list) {
                    if (album.companyId.equals(p.get("companyId")) && album.actType.equals(p.get("actType"))) {
                        result.add(map("infoId", album.id, "infoName", album.name,
                                "infoPath", album.cover == null ? "" : album.cover.path,
                                "commentNum", album.comments.size()));
                    }
                }
            } else {
                for (Photo photo : photos.values()) {
                    if (photo.albumId == upper && photo.published) {
                        result.add(map("infoId", photo.id, "infoName", photo.name, "infoPath", photo.path,
                                "commentNum", 0));
                    }
                }
            }
            return ok("", page(result, (int) p.number("pageNo"), (int) p.number("pageSize")));
        }
        case "actComment":
        case "createComment": {
            Album album = albums.get((int) p.number("actId"));
            if (album == null) {
                return fail("专辑不存在");
            }
            if ("actComment".equals(operType)) {
                return ok("", page(album.comments, (int) p.number("pageNo"), (int) p.number("pageSize")));
            }
            album.comments.add(map("commentName", user.staffName, "content", p.get("content")));
            return ok("评论成功", null);
        }
        case "checkAuth":
            return user.companyId.equals(p.get("companyId")) ? ok("", null) : fail("您的帐号无权进行此操作");
        case "batchNo":
            return ok("", nextId++);
        case "createActLive":
            return createActLive(user, p.get("json"));
        case "setCover":
        case "delImg": {
            Photo photo = photos.get((int) p.number("actId"));
            if (photo == null) {
                return fail("图片不存在");
            }
            Album album = albums.get(photo.albumId);
            if ("setCover".equals(operType)) {
                album.cover = photo;
                return ok("设置成功", null);
            }
            photos.remove(photo.id);
            files.remove(photo.path);
            if (album.cover == photo) {
                album.cover = null;
                for (Photo other : photos.values()) {
                    if (other.albumId == album.id && other.published && album.cover == null) {
                        album.cover = other;
                    }
                }
            }
            return ok("删除成功", null);
        }
        case "delActLive": {
            Album album = albums.remove((int) p.number("actId"));
            if (album == null) {
                return fail("专辑不存在");
            }
            photos.values().removeIf(photo -> photo.albumId == album.id);
            return ok("删除成功", null);
        }
        default:
            return fail("未知操作：" + operType);
        }
    }

    /**
     * json as the app writes it: {actIds:[{actId:5,isMain:1,actName:'t'},{actId:6}]}. The entry
     * with isMain:1 creates the album (its id is the batch number that the photos were uploaded
     * under) in the user's company; without it, the photos join their album.
     */
    private Map<String, Object> createActLive(User user, String json) {
        Matcher entry = Pattern.compile("\\{([^{}]*)\\}").matcher(json.substring(json.indexOf('[')));
        Pattern name = Pattern.compile("actName\\s*:\\s*'((?:\\\\.|[^'\\\\])*)'");
        while (entry.find()) {
            String fields = entry.group(1);
            Matcher id = Pattern.compile("actId\\s*:\\s*(\\d+)").matcher(fields);
            Photo photo = id.find() ? photos.get(Integer.parseInt(id.group(1))) : null;
            if (photo == null) {
                return fail("图片不存在");
            }
            Album album = albums.get(photo.albumId);
            if (fields.matches(".*isMain\\s*:\\s*1.*")) {
                Matcher title = name.matcher(fields);
                album = new Album(photo.albumId, user.companyId, photo.actType,
                        title.find() ? title.group(1).replaceAll("\\\\(.)", "$1") : "");
                albums.put(album.id, album);
            }
            if (album == null) {
                return fail("专辑不存在");
            }
            photo.published = true;
            if (album.cover == null) {
                album.cover = photo;
            }
        }
        return ok("操作成功", null);
    }

    /** type 1: topics page (title filter), 2: publish, 3: one topic, 4: comments page, 5: comment */
    private Map<String, Object> forum(Params p) {
        User user = p.user();
        if (user == null) {
            return fail("请先登录");
        }
        String type = p.get("type");
        if ("1".equals(type)) {
            String filter = p.get("contentTitle");
            List<Object> result = new ArrayList<>();
            for (int i = topics.size() - 1; i >= 0; i--) {
                if (filter == null || topics.get(i).title.contains(filter)) {
                    result.add(topicJson(topics.get(i)));
                }
            }
            return ok("", page(result, (int) p.number("pageNo"), (int) p.number("pageSize")));
        }
        if ("2".equals(type)) {
            String title = p.get("contentTitle");
            String content = p.get("content");
            if (title == null || title.trim().isEmpty() || content == null || content.trim().isEmpty()) {
                return fail("标题和内容不能为空");
            }
            topics.add(new Topic(topics.size() + 1, title, content, (int) p.number("isComment"), user));
            return ok("发表成功！", null);
        }
        long id = p.number("hostContentId");
        if (id < 1 || id > topics.size()) {
            return fail("帖子不存在");
        }
        Topic topic = topics.get((int) id - 1);
        if ("3".equals(type)) {
            return ok("", topicJson(topic));
        }
        if ("4".equals(type)) {
            return ok("", page(topic.comments, (int) p.number("pageNo"), (int) p.number("pageSize")));
        }
        if ("5".equals(type)) {
            if (topic.isComment == 0) {
                return fail("该帖已关闭评论");
            }
            comment(topic, user, p.get("content"));
            return ok("评论成功！", null);
        }
        return fail("未知操作：" + type);
    }

    private Map<String, Object> topicJson(Topic topic) {
        return map("hostContentId", topic.id, "contentTitle", topic.title, "content", topic.content,
                "isComment", topic.isComment, "commentNum", topic.comments.size(), "createTime", date(topic.time),
                "createName", topic.author.staffName, "companyName", companies.get(topic.author.companyId));
    }

    private Map<String, Object> news(Params p) {
        if (p.user() == null) {
            return fail("请先登录");
        }
        List<Object> result = new ArrayList<>();
        for (News item : news) {
            result.add(map("newsTitle", item.title, "newsContent", item.content, "createTime", date(item.time)));
        }
        return ok("", result);
    }

    /** type terminal: the brand's terminals; conplan: a terminal's plans; any other: its plan table */
    private Map<String, Object> conplan(Params p) {
        if (p.user() == null) {
            return fail("请先登录");
        }
        List<Object> result = new ArrayList<>();
        if ("terminal".equals(p.get("type"))) {
            for (Object[] t : terminals) {
                if (t[1].equals(p.get("terminalBrand"))) {
                    result.add(map("terminalId", t[0], "terminalName", t[2], "contractPrice", String.valueOf(t[3]),
                            "imagePath", "upload/terminal/" + t[0] + ".jpg"));
                }
            }
            return ok("", result);
        }
        int terminalId = (int) p.number("terminalId");
        boolean table = !"conplan".equals(p.get("type"));
        if (table) {
            result.add(map("columns", List.of("合约计划", "月费", "合约期")));
        }
        for (Object[] plan : conplans) {
            if ((Integer) plan[0] == terminalId) {
                result.add(table ? map("columns", List.of(plan[1], plan[2] + "元", plan[3] + "个月"))
                        : map("planName", plan[1], "planPrice", String.valueOf(plan[2]),
                                "planIntroduce", "月费" + plan[2] + "元，合约期" + plan[3] + "个月"));
            }
        }
        return ok("", result);
    }

    private Map<String, Object> bible(Params p) {
        if (p.user() == null) {
            return fail("请先登录");
        }
        List<Object> result = new ArrayList<>();
        for (Object[] pkg : packages) {
            if (pkg[1].equals((int) p.number("upperPackageId"))) {
                result.add(map("packageId", String.valueOf(pkg[0]), "packageName", pkg[2]));
            }
        }
        return ok("", result);
    }

    /** 150.5 as "150.5", 200.0 as "200" */
    private static String amount(double value) {
        return value == Math.rint(value) ? String.valueOf((long) value) : String.valueOf(value);
    }

    // ---------------------------------------------------------------- helpers

    User userByImsi(String imsi) {
        for (User user : users.values()) {
            if (imsi != null && imsi.equals(user.imsi)) {
                return user;
            }
        }
        return null;
    }

    static Map<String, Object> ok(String msg, Object record) {
        return map("success", true, "msg", msg, "record", record);
    }

    static Map<String, Object> fail(String msg) {
        return map("success", false, "msg", msg, "record", null);
    }

    static Map<String, Object> map(Object... keyValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            map.put((String) keyValues[i], keyValues[i + 1]);
        }
        return map;
    }

    static Map<String, Object> date(long millis) {
        return map("time", millis);
    }

    /** One page of a list, pages counted from 1. */
    static Map<String, Object> page(List<?> all, int pageNo, int pageSize) {
        int lastPageNo = Math.max(1, (all.size() + pageSize - 1) / pageSize);
        int from = Math.min(all.size(), Math.max(0, (pageNo - 1) * pageSize));
        return map("currentPageNo", pageNo, "lastPageNo", lastPageNo, "totalCount", all.size(),
                "result", new ArrayList<>(all.subList(from, Math.min(all.size(), from + pageSize))));
    }

    static String json(Object value) {
        StringBuilder sb = new StringBuilder();
        write(sb, value);
        return sb.toString();
    }

    private static void write(StringBuilder sb, Object value) {
        if (value == null || value instanceof Number || value instanceof Boolean) {
            sb.append(value);
        } else if (value instanceof Map) {
            sb.append('{');
            String sep = "";
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                sb.append(sep);
                write(sb, e.getKey().toString());
                sb.append(':');
                write(sb, e.getValue());
                sep = ",";
            }
            sb.append('}');
        } else if (value instanceof List) {
            sb.append('[');
            String sep = "";
            for (Object item : (List<?>) value) {
                sb.append(sep);
                write(sb, item);
                sep = ",";
            }
            sb.append(']');
        } else {
            sb.append('"');
            for (char c : value.toString().toCharArray()) {
                if (c == '"' || c == '\\') {
                    sb.append('\\').append(c);
                } else if (c < 0x20) {
                    sb.append(String.format("\\u%04x", (int) c));
                } else {
                    sb.append(c);
                }
            }
            sb.append('"');
        }
    }

    // ---------------------------------------------------------------- http

    /** The parameters of one request: query string, form body or multipart parts. */
    final class Params {
        final Map<String, String> values = new HashMap<>();
        final Map<String, byte[]> files = new HashMap<>();

        String get(String name) {
            return values.get(name);
        }

        long number(String name) {
            return Long.parseLong(values.get(name));
        }

        /** The user that the request's loginCode and password name, if they match. */
        User user() {
            String code = values.get("loginCode");
            User user = code == null ? null : users.get(Long.parseLong(code));
            return user != null && user.password.equals(values.get("password")) ? user : null;
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        String type = "application/json;charset=UTF-8";
        byte[] body;
        try {
            String path = exchange.getRequestURI().getPath().substring(1);
            Params params = params(exchange);
            if (path.startsWith("mms/") && servlets.containsKey(path.substring(4))) {
                Map<String, Object> answer;
                synchronized (this) {
                    answer = servlets.get(path.substring(4)).apply(params);
                }
                body = json(answer).getBytes(StandardCharsets.UTF_8);
            } else {
                Object[] page;
                synchronized (this) {
                    page = page(path);
                }
                if (page == null) {
                    status = 404;
                    type = "text/plain;charset=UTF-8";
                    body = ("no such resource: " + path).getBytes(StandardCharsets.UTF_8);
                } else {
                    type = (String) page[0];
                    body = (byte[]) page[1];
                }
            }
        } catch (RuntimeException e) {
            status = 500;
            type = "text/plain;charset=UTF-8";
            body = ("Internal Server Error: " + e).getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(body);
        }
    }

    /** A file or page served by GET: its content type and bytes, or null. */
    private Object[] page(String path) {
        if (files.containsKey(path)) {
            return new Object[] { "application/octet-stream", files.get(path) };
        }
        StringBuilder text = new StringBuilder();
        if (path.equals("mms/modules/sm/News.html")) {
            text.append("<html><body><h3>公告</h3>");
            for (int i = news.size() - 1; i >= 0; i--) {
                text.append("<h4>").append(news.get(i).title).append("</h4><p>").append(news.get(i).content).append("</p>");
            }
        } else if (path.equals("bmwz_m/app/fgs_ydyw.jsp")) {
            Map<Object, Integer> clicks = new LinkedHashMap<>();
            for (Map<String, Object> track : tracks) {
                clicks.merge(track.get("clickMenu"), 1, Integer::sum);
            }
            text.append("<html><body><h3>功能使用统计</h3><table>");
            clicks.forEach((menu, n) -> text.append("<tr><td>").append(menu).append("</td><td>").append(n).append("</td></tr>"));
            text.append("</table>");
        } else if (path.equals("upload/ReleaseNote/mms-portal.txt")) {
            for (Map<String, Object> version : versions) {
                if ("com.velridex.android.mms.portal".equals(version.get("sysCode"))) {
                    text.append(version.get("sysName")).append(" ").append(version.get("versionName"))
                            .append("\n新增流量查询、实况分享；修正若干问题。\n");
                }
            }
            return new Object[] { "text/plain;charset=UTF-8", text.toString().getBytes(StandardCharsets.UTF_8) };
        } else {
            return null;
        }
        text.append("</body></html>");
        return new Object[] { "text/html;charset=UTF-8", text.toString().getBytes(StandardCharsets.UTF_8) };
    }

    private Params params(HttpExchange exchange) throws IOException {
        Params params = new Params();
        form(exchange.getRequestURI().getRawQuery(), params);
        byte[] body = readAll(exchange.getRequestBody());
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        if (contentType != null && contentType.startsWith("multipart/form-data")) {
            multipart(body, contentType.substring(contentType.indexOf("boundary=") + 9).split(";")[0], params);
        } else {
            form(new String(body, StandardCharsets.UTF_8), params);
        }
        return params;
    }

    private static void form(String encoded, Params params) {
        if (encoded == null) {
            return;
        }
        for (String pair : encoded.split("&")) {
            if (!pair.isEmpty()) {
                int eq = pair.indexOf('=');
                String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
                String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
                params.values.put(name, value);
            }
        }
    }

    private static void multipart(byte[] body, String boundary, Params params) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split("--" + boundary.replace("\"", ""))) {
            int headerEnd = part.indexOf("\r\n\r\n");
            if (headerEnd < 0) {
                continue;
            }
            String headers = part.substring(0, headerEnd);
            String content = part.substring(headerEnd + 4, part.length() - 2);
            int nameAt = headers.indexOf("name=\"") + 6;
            String name = headers.substring(nameAt, headers.indexOf('"', nameAt));
            byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
            if (headers.contains("filename=\"")) {
                params.files.put(name, bytes);
            } else {
                params.values.put(name, new String(bytes, StandardCharsets.UTF_8));
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0;) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
