// Stand-in for the delivery backend's appapi.php logic (c=Deliver and c=Map): couriers, stores and
// orders held in memory, loaded from seed.json, with the order life cycle
// waiting -> grabbed -> picked -> sending -> finished.
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public class Deliver {
    public static final String WAITING = "waiting";
    public static final String GRABBED = "grabbed";
    public static final String PICKED = "picked";
    public static final String SENDING = "sending";
    public static final String FINISHED = "finished";
    static final int PAGE_SIZE = 10;
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");

    public static class Courier {
        public String uid, phone, pwd, name, store_id, system_image, store_image;
        public int status;
        public boolean is_system;
        public transient double[] location; // last {lat, lng} sent by c=Deliver&a=location
    }

    public static class Store {
        public String store_id, name, phone, adress;
        public double lat, lng;
    }

    public static class Goods {
        public String name, num, price;
    }

    public static class KeyValue {
        public String title, txt;
    }

    public static class Order {
        public String supply_id, real_orderid, store_id, state, courier; // courier = the courier's phone
        public int get_type, pay_method;
        public String change_name, name, phone, aim_site, note, freight_charge;
        public String order_time, appoint_time, grab_time, pick_time, send_time, end_time;
        public double aim_lat, aim_lnt;
        public boolean deleted; // hidden from new_finish by new_del; statistics still count it
        public List<Goods> goods = new ArrayList<>();
        public List<KeyValue> cue_field = new ArrayList<>();
    }

    static class Seed {
        JsonObject config;
        List<Courier> couriers;
        List<Store> stores;
        List<Order> orders;
    }

    final JsonObject config;
    final Map<String, Courier> couriers = new LinkedHashMap<>(); // by phone
    final Map<String, Store> stores = new LinkedHashMap<>();
    final Map<String, Order> orders = new LinkedHashMap<>();
    final Map<String, Courier> tickets = new HashMap<>();

    Deliver(Seed seed) {
        config = seed.config != null ? seed.config : new JsonObject();
        for (Courier c : seed.couriers) couriers.put(c.phone, c);
        for (Store s : seed.stores) stores.put(s.store_id, s);
        for (Order o : seed.orders) add(o);
    }

    static Deliver load(String path) {
        try (Reader in = new InputStreamReader(Files.newInputStream(Paths.get(path)), StandardCharsets.UTF_8)) {
            return new Deliver(new Gson().fromJson(in, Seed.class));
        } catch (IOException e) {
            throw new IllegalStateException("cannot read seed " + path, e);
        }
    }

    void add(Order o) {
        if (o.goods == null) o.goods = new ArrayList<>();
        if (o.cue_field == null) o.cue_field = new ArrayList<>();
        orders.put(o.supply_id, o);
    }

    String nextId() {
        int max = 1000;
        for (String id : orders.keySet()) {
            try {
                max = Math.max(max, Integer.parseInt(id));
            } catch (NumberFormatException ignored) {
            }
        }
        return String.valueOf(max + 1);
    }

    String ticket(Courier c) {
        String t = UUID.randomUUID().toString().replace("-", "");
        tickets.put(t, c);
        return t;
    }

    static Map<String, Object> ok(Object result) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("errorCode", 0);
        m.put("errorMsg", "success");
        m.put("result", result);
        return m;
    }

    static Map<String, Object> fail(int code, String msg) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("errorCode", code);
        m.put("errorMsg", msg);
        return m;
    }

    Map<String, Object> call(String c, String a, Map<String, String> p) {
        if ("Map".equals(c) && "baiduToGcj02".equals(a)) return toGcj02(p);
        if (!"Deliver".equals(c) || a == null) return fail(1, "未知的请求");
        if (a.equals("config")) return ok(config);
        if (a.equals("Login")) return login(p);
        Courier me = p.get("ticket") == null ? null : tickets.get(p.get("ticket"));
        if (me == null) return fail(2, "登录已失效，请重新登录");
        switch (a) {
            case "new_index": return ok(index(me));
            case "new_info": return ok(info(me));
            case "new_tongji": return tongji(me, p);
            case "new_deliver_list": return ok(rows(me, p, WAITING));
            case "grab": return step(me, p.get("supply_id"), WAITING, GRABBED);
            case "new_pick_list": return ok(rows(me, p, GRABBED));
            case "pick": return step(me, p.get("supply_id"), GRABBED, PICKED);
            case "new_send_list": return ok(rows(me, p, PICKED));
            case "send": return step(me, p.get("supply_id"), PICKED, SENDING);
            case "new_my_list": return ok(rows(me, p, SENDING));
            case "complete": return step(me, p.get("supply_id"), SENDING, FINISHED);
            case "new_finish": return finish(me, p);
            case "new_del": return delete(me, p.get("supply_ids"));
            case "location": return location(me, p);
            case "new_detail": return detail(me, p.get("supply_id"));
            default: return fail(1, "未知的请求");
        }
    }

    private Map<String, Object> login(Map<String, String> p) {
        String phone = p.get("phone"), pwd = p.get("pwd"), ticket = p.get("ticket");
        Courier c;
        if (phone != null || pwd != null) {
            if (empty(phone) || empty(pwd)) return fail(1, "请输入账号和密码");
            c = couriers.get(phone);
            if (c == null) return fail(1, "账号不存在");
            if (!pwd.equals(c.pwd)) return fail(1, "密码错误");
            ticket = ticket(c);
        } else {
            c = ticket == null ? null : tickets.get(ticket);
            if (c == null) return fail(2, "登录已失效，请重新登录");
        }
        Map<String, Object> user = new LinkedHashMap<>();
        user.put("uid", c.uid);
        user.put("name", c.name);
        user.put("phone", c.phone);
        user.put("status", c.status);
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("ticket", ticket);
        r.put("user", user);
        return ok(r);
    }

    private Map<String, Object> index(Courier me) {
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("name", s(me.name));
        info.put("is_system", me.is_system);
        info.put("system_image", s(me.system_image));
        info.put("store_image", s(me.store_image));
        Store store = stores.get(me.store_id);
        info.put("store_name", store == null ? "" : s(store.name));
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("gray_count", String.valueOf(count(null, WAITING)));
        r.put("deliver_count", String.valueOf(count(me, GRABBED) + count(me, PICKED) + count(me, SENDING)));
        r.put("finish_count", String.valueOf(count(me, FINISHED)));
        r.put("deliver_info", info);
        JsonElement v = config.get("deliver_android_version");
        r.put("deliver_android_version", v == null || v.isJsonNull() ? 0 : v.getAsInt());
        for (String k : new String[]{"deliver_android_url", "deliver_android_vcode", "deliver_android_vdes"}) {
            JsonElement e = config.get(k);
            r.put(k, e == null || e.isJsonNull() ? "" : e.getAsString());
        }
        return r;
    }

    /** Orders of me in the state (waiting orders belong to nobody and are counted for everyone). */
    int count(Courier me, String state) {
        int n = 0;
        for (Order o : orders.values()) {
            if (state.equals(o.state) && (me == null || me.phone.equals(o.courier))) n++;
        }
        return n;
    }

    private List<Order> finished(Courier me) {
        List<Order> list = new ArrayList<>();
        for (Order o : orders.values()) {
            if (FINISHED.equals(o.state) && me.phone.equals(o.courier)) list.add(o);
        }
        return list;
    }

    private Map<String, Object> info(Courier me) {
        double distance = 0, total = 0;
        List<Order> done = finished(me);
        for (Order o : done) {
            distance += km(o);
            total += money(o.freight_charge);
        }
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("finish_total", String.valueOf(done.size()));
        r.put("distance", String.format(Locale.ROOT, "%.1f", distance));
        r.put("total", money(total));
        return r;
    }

    private Map<String, Object> tongji(Courier me, Map<String, String> p) {
        LocalDate begin, end;
        try {
            begin = empty(p.get("begin_time")) ? null : date(p.get("begin_time"));
            end = empty(p.get("end_time")) ? null : date(p.get("end_time"));
        } catch (RuntimeException e) {
            return fail(1, "日期格式错误");
        }
        double online = 0, offline = 0, freight = 0;
        int change = 0, system = 0, self = 0;
        for (Order o : finished(me)) {
            LocalDate day = empty(o.end_time) ? null : date(o.end_time.trim().split(" ")[0]);
            if (begin != null && (day == null || day.isBefore(begin))) continue;
            if (end != null && (day == null || day.isAfter(end))) continue;
            if (o.pay_method == 1) online += price(o); else offline += price(o);
            freight += money(o.freight_charge);
            if (o.get_type == 2) change++; else if (o.get_type == 1) system++; else self++;
        }
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("change_count", String.valueOf(change));
        r.put("freight_charge", money(freight));
        r.put("offline_money", money(offline));
        r.put("online_money", money(online));
        r.put("self_count", String.valueOf(self));
        r.put("system_count", String.valueOf(system));
        return ok(r);
    }

    private List<Map<String, Object>> rows(Courier me, Map<String, String> p, String state) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Order o : orders.values()) {
            if (state.equals(o.state) && (WAITING.equals(state) || me.phone.equals(o.courier))) list.add(row(o, me, p));
        }
        return list;
    }

    /** One GrabModel / CompletedModel. */
    private Map<String, Object> row(Order o, Courier me, Map<String, String> p) {
        Store st = store(o);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("supply_id", o.supply_id);
        m.put("real_orderid", s(o.real_orderid));
        m.put("store_name", s(st.name));
        m.put("from_site", s(st.adress));
        m.put("from_lat", st.lat);
        m.put("from_lnt", st.lng);
        m.put("aim_site", s(o.aim_site));
        m.put("aim_lat", o.aim_lat);
        m.put("aim_lnt", o.aim_lnt);
        m.put("name", s(o.name));
        m.put("phone", s(o.phone));
        m.put("order_time", s(o.order_time));
        m.put("appoint_time", s(o.appoint_time));
        m.put("deliver_cash", o.pay_method == 1 ? "0.00" : money(price(o)));
        m.put("distance", String.format(Locale.ROOT, "%.1f", km(o)));
        m.put("freight_charge", money(money(o.freight_charge)));
        double[] at = position(me, p);
        m.put("store_distance", at == null ? "--" : String.format(Locale.ROOT, "%.1fkm", km(at[0], at[1], st.lat, st.lng)));
        m.put("pay_method", o.pay_method);
        m.put("get_type", o.get_type);
        m.put("change_name", s(o.change_name));
        m.put("note", s(o.note));
        return m;
    }

    /** The lat/lng of the request if it has a fix, else the courier's last uploaded location. */
    private static double[] position(Courier me, Map<String, String> p) {
        try {
            double lat = Double.parseDouble(p.get("lat")), lng = Double.parseDouble(p.get("lng"));
            if (lat != 0 || lng != 0) return new double[]{lat, lng};
        } catch (RuntimeException ignored) {
        }
        return me.location;
    }

    private Map<String, Object> step(Courier me, String id, String from, String to) {
        Order o = id == null ? null : orders.get(id);
        if (o == null) return fail(1, "订单不存在");
        if (WAITING.equals(from)) {
            if (!WAITING.equals(o.state)) return fail(1, "订单已被抢");
            o.courier = me.phone;
            o.get_type = 0;
            o.change_name = "";
        } else {
            if (!me.phone.equals(o.courier)) return fail(1, "不是您的订单");
            if (!from.equals(o.state)) return fail(1, "订单状态不正确");
        }
        o.state = to;
        String now = LocalDateTime.now().format(TIME);
        if (GRABBED.equals(to)) o.grab_time = now;
        else if (PICKED.equals(to)) o.pick_time = now;
        else if (SENDING.equals(to)) o.send_time = now;
        else o.end_time = now;
        return ok(null);
    }

    private Map<String, Object> finish(Courier me, Map<String, String> p) {
        List<Order> list = new ArrayList<>();
        for (Order o : finished(me)) {
            if (!o.deleted) list.add(o);
        }
        Collections.sort(list, (x, y) -> s(y.end_time).compareTo(s(x.end_time)));
        int page = 1;
        try {
            page = Math.max(1, Integer.parseInt(p.get("page")));
        } catch (RuntimeException ignored) {
        }
        List<Map<String, Object>> rows = new ArrayList<>();
        for (int i = (page - 1) * PAGE_SIZE; i < list.size() && i < page * PAGE_SIZE; i++) rows.add(row(list.get(i), me, p));
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("list", rows);
        r.put("total_page", (list.size() + PAGE_SIZE - 1) / PAGE_SIZE);
        return ok(r);
    }

    private Map<String, Object> delete(Courier me, String ids) {
        List<Order> del = new ArrayList<>();
        for (String id : s(ids).split(",")) {
            if (id.trim().isEmpty()) continue;
            Order o = orders.get(id.trim());
            if (o == null || !FINISHED.equals(o.state) || !me.phone.equals(o.courier)) return fail(1, "订单" + id.trim() + "不能删除");
            del.add(o);
        }
        if (del.isEmpty()) return fail(1, "请选择要删除的订单");
        for (Order o : del) o.deleted = true;
        return ok(null);
    }

    private Map<String, Object> location(Courier me, Map<String, String> p) {
        try {
            me.location = new double[]{Double.parseDouble(p.get("lat")), Double.parseDouble(p.get("lng"))};
        } catch (RuntimeException e) {
            return fail(1, "定位参数错误");
        }
        return ok(null);
    }

    private Map<String, Object> detail(Courier me, String id) {
        Order o = id == null ? null : orders.get(id);
        if (o == null) return fail(1, "订单不存在");
        if (!WAITING.equals(o.state) && !me.phone.equals(o.courier)) return fail(1, "不是您的订单");
        Store st = store(o);
        Map<String, Object> store = new LinkedHashMap<>();
        store.put("name", s(st.name));
        store.put("phone", s(st.phone));
        store.put("adress", s(st.adress));
        int num = 0;
        for (Goods g : o.goods) num += (int) money(g.num);
        Map<String, Object> order = new LinkedHashMap<>();
        order.put("real_orderid", s(o.real_orderid));
        order.put("create_time", s(o.order_time));
        order.put("pay_type", o.pay_method == 1 ? "在线支付" : "货到付款");
        order.put("freight_charge", money(money(o.freight_charge)));
        order.put("price", money(price(o)));
        order.put("num", String.valueOf(num));
        order.put("cue_field", o.cue_field);
        Map<String, Object> supply = new LinkedHashMap<>();
        supply.put("supply_id", o.supply_id);
        supply.put("name", s(o.name));
        supply.put("phone", s(o.phone));
        supply.put("aim_site", s(o.aim_site));
        supply.put("aim_lat", o.aim_lat);
        supply.put("aim_lnt", o.aim_lnt);
        supply.put("appoint_time", s(o.appoint_time));
        supply.put("end_time", s(o.end_time));
        supply.put("distance", String.format(Locale.ROOT, "%.1f", km(o)));
        supply.put("freight_charge", money(money(o.freight_charge)));
        supply.put("get_type", o.get_type);
        supply.put("change_name", s(o.change_name));
        supply.put("note", s(o.note));
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("store", store);
        r.put("order", order);
        r.put("supply", supply);
        r.put("goods", o.goods);
        return ok(r);
    }

    /** BD-09 to GCJ-02: the public inverse of the Baidu offset (x_pi = pi * 3000 / 180). */
    private static Map<String, Object> toGcj02(Map<String, String> p) {
        double lng, lat;
        try {
            lng = Double.parseDouble(p.get("baidu_lng"));
            lat = Double.parseDouble(p.get("baidu_lat"));
        } catch (RuntimeException e) {
            return fail(1, "坐标参数错误");
        }
        double xPi = Math.PI * 3000.0 / 180.0;
        double x = lng - 0.0065, y = lat - 0.006;
        double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * xPi);
        double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * xPi);
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("lat", String.format(Locale.ROOT, "%.6f", z * Math.sin(theta)));
        r.put("lng", String.format(Locale.ROOT, "%.6f", z * Math.cos(theta)));
        return ok(r);
    }

    private Store store(Order o) {
        Store st = stores.get(o.store_id);
        return st != null ? st : new Store();
    }

    /** Goods total plus freight. */
    private double price(Order o) {
        double sum = money(o.freight_charge);
        for (Goods g : o.goods) sum += money(g.price) * money(g.num);
        return sum;
    }

    private double km(Order o) {
        Store st = store(o);
        return km(st.lat, st.lng, o.aim_lat, o.aim_lnt);
    }

    static double km(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371.0 * 2 * Math.atan2(Math.sqrt(h), Math.sqrt(1 - h));
    }

    /** Accepts 2024-05-01 and 2024-5-1. */
    static LocalDate date(String s) {
        String[] d = s.trim().split("-");
        return LocalDate.of(Integer.parseInt(d[0]), Integer.parseInt(d[1]), Integer.parseInt(d[2].trim()));
    }

    static double money(String s) {
        try {
            return Double.parseDouble(s);
        } catch (RuntimeException e) {
            return 0;
        }
    }

    static String money(double d) {
        return String.format(Locale.ROOT, "%.2f", d);
    }

    static String s(String s) {
        return s == null ? "" : s;
    }

    static boolean empty(String s) {
        return s == null || s.trim().isEmpty();
    }
}
