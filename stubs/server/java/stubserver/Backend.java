// Stand-in for the taxi app's backend business rules (accounts, tenants, orders, driving records,
// dispatches, options, menus, versions, statistics); part of the stub server in this folder.
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.alibaba.fastjson.serializer.SerializerFeature;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The server's state and every answer computed from it. One lock (this object) guards it all.
 * An API handler returns the {@code data} of a successful answer, or throws {@link Biz} with the
 * business code and message of a failed one.
 */
final class Backend {

    // Codes of com.bellevik.resframework.net.ResponseEntity.
    static final int OK = 0, ERROR = -1, NO_DATA = -11, DATA_CHANGED = -12, NEED_LOGIN = -20,
            NO_TENANT = -22, NEED_UPGRADE = -31;
    static final int CQCZ = 128;                       // ServiceTypes.ServiceType.CQCZ
    // DrivingRecordState, DispatchState, ExecuteState, OrderState
    static final int REC_PLANNED = 10, REC_RUNNING = 20, REC_OVER = 0, REC_CANCEL = -10;
    static final int DISP_PLANNED = 10, DISP_RELEASE = 20, DISP_FINISH = 0, DISP_CANCEL = -10;
    static final int EXEC_DISPATCHED = 20, EXEC_AT_PICKUP = 30, EXEC_ON_BOARD = 40, EXEC_ARRIVED = 50;
    static final int ORDER_FINISH = 0, ORDER_PUBLISH = 10, ORDER_DISPATCHED = 20, ORDER_REPEALED = -10;

    /** A failed answer: {bizCode: code, msg, data}. */
    static final class Biz extends RuntimeException {
        final int code;
        final Object data;

        Biz(int code, String msg) {
            this(code, msg, null);
        }

        Biz(int code, String msg, Object data) {
            super(msg);
            this.code = code;
            this.data = data;
        }
    }

    /** One request: its parameters, the session its cookie names, and a new session to set. */
    static final class Call {
        final Map<String, String> params;
        final String host;          // Host header, e.g. "localhost:18080"
        final String version;       // "version" header or field
        Session session;            // from the cookie, may be null
        Session newSession;         // set by login paths: the transport sends its cookie

        Call(Map<String, String> params, String host, String version, Session session) {
            this.params = params;
            this.host = host;
            this.version = version;
            this.session = session;
        }

        String get(String key) {
            String v = params.get(key);
            return v == null ? null : v.trim();
        }

        String need(String key) {
            String v = get(key);
            if (v == null || v.isEmpty()) throw new Biz(-10, "缺少参数 " + key);
            return v;
        }
    }

    static final class Session {
        final String token = UUID.randomUUID().toString().replace("-", "");
        final String userName;
        String tenantId;

        Session(String userName) {
            this.userName = userName;
        }
    }

    static final class Rec {                           // a driving record (出车单)
        String id, driverId, planTime, startTime, endTime;
        int state;
        double startLat, startLng;
        final List<Disp> dispatches = new ArrayList<>();
    }

    static final class Disp {                          // a dispatch (派单) of one order to a record
        String id, orderId, recordId, driverId, createTime, finishTime;
        int state, executeState;
        Integer chargeType;
    }

    interface Api {
        Object run(Call c);
    }

    private final JSONObject seed;
    private final MsgHub hub;
    private final SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private int counter = 2000;                        // generated ids start above the seed's

    String webAppName;
    int reserveMinutes;
    JSONObject newVersion;                             // null: no newer version
    final Map<String, JSONObject> tenants = new LinkedHashMap<>();
    final Map<String, JSONObject> accounts = new LinkedHashMap<>();   // by userName
    final Map<String, JSONObject> drivers = new LinkedHashMap<>();    // by oid
    final Map<String, JSONObject> orders = new LinkedHashMap<>();     // by id
    final Map<String, Rec> records = new LinkedHashMap<>();
    final Map<String, Disp> dispatches = new LinkedHashMap<>();
    final Map<String, Session> sessions = new LinkedHashMap<>();
    final Map<String, byte[]> files = new LinkedHashMap<>();          // uploads by id
    JSONArray menus;
    JSONObject options;

    /** Paths callable without a session. */
    final List<String> publicPaths = new ArrayList<>();
    final Map<String, Api> apis = new LinkedHashMap<>();
    final Map<String, Api> controls = new LinkedHashMap<>();

    Backend(JSONObject seed, MsgHub hub) {
        this.seed = seed;
        this.hub = hub;
        load();
        routes();
        controlRoutes();
    }

    // ------------------------------------------------------------------ seed

    synchronized void load() {
        JSONObject s = JSON.parseObject(seed.toJSONString());           // a fresh copy
        tenants.clear(); accounts.clear(); drivers.clear(); orders.clear();
        records.clear(); dispatches.clear(); sessions.clear(); files.clear();
        webAppName = s.getString("webAppName");
        reserveMinutes = s.getIntValue("reserveMinutes");
        newVersion = s.getJSONObject("newVersion");
        menus = s.getJSONArray("menus");
        options = s.getJSONObject("options");
        for (Object o : s.getJSONArray("tenants")) tenants.put(((JSONObject) o).getString("tenantId"), (JSONObject) o);
        for (Object o : s.getJSONArray("accounts")) accounts.put(((JSONObject) o).getString("userName"), (JSONObject) o);
        for (Object o : s.getJSONArray("drivers")) drivers.put(((JSONObject) o).getString("oid"), (JSONObject) o);
        for (Object o : s.getJSONArray("orders")) {
            JSONObject spec = (JSONObject) o;
            JSONObject order = newOrder(spec);
            String driverId = spec.getString("assignTo");
            if (driverId != null && spec.containsKey("finishedMinutesAgo")) {
                // history: an order this driver carried earlier today (at midnight at the earliest)
                Calendar midnight = Calendar.getInstance();
                midnight.set(Calendar.HOUR_OF_DAY, 0);
                midnight.set(Calendar.MINUTE, 0);
                midnight.set(Calendar.SECOND, 0);
                Date done = new Date(Math.max(midnight.getTimeInMillis(),
                        System.currentTimeMillis() - 60000L * spec.getIntValue("finishedMinutesAgo")));
                order.put("planTime", fmt.format(new Date(done.getTime() - 20 * 60000L)));
                Rec rec = newRecord(driverId, REC_OVER, order.getString("planTime"));
                rec.endTime = fmt.format(done);
                Disp d = addDispatch(rec, order);
                d.state = DISP_FINISH;
                d.executeState = EXEC_ARRIVED;
                d.finishTime = fmt.format(done);
                order.put("state", ORDER_FINISH);
                order.put("arrivalTime", d.finishTime);
                order.put("payState", "TRADE_FINISHED");
                order.put("isConfirmPay", true);
            }
        }
    }

    private String nextId(String prefix) {
        return prefix + String.format("%04d", ++counter);
    }

    private String now() {
        return fmt.format(new Date());
    }

    /** An open taxi order from a seed entry or control parameters; every field TravelOrder reads is set. */
    JSONObject newOrder(JSONObject spec) {
        JSONObject o = new JSONObject(true);
        long plan = System.currentTimeMillis() + 60000L * spec.getIntValue("planInMinutes");
        String tel = spec.getString("contactTel") != null ? spec.getString("contactTel") : "13900000000";
        o.put("id", spec.getString("id") != null ? spec.getString("id") : nextId("O"));
        o.put("createId", def(spec.getString("createId"), "P" + tel.substring(tel.length() - 4)));
        o.put("createName", def(spec.getString("createName"), def(spec.getString("contactName"), "乘客")));
        o.put("createPhotoId", def(spec.getString("createPhotoId"), ""));
        o.put("createTel", tel);
        o.put("createTime", now());
        o.put("contactName", def(spec.getString("contactName"), "乘客"));
        o.put("contactTel", tel);
        o.put("planTime", fmt.format(new Date(plan)));
        o.put("fcCode", def(spec.getString("fcCode"), "110100"));
        o.put("fcName", def(spec.getString("fcName"), "北京"));
        o.put("fromLocale", def(spec.getString("fromLocale"), "上车点"));
        o.put("fromLocaleLat", spec.getDoubleValue("fromLocaleLat"));
        o.put("fromLocaleLng", spec.getDoubleValue("fromLocaleLng"));
        o.put("tcCode", def(spec.getString("tcCode"), "110100"));
        o.put("tcName", def(spec.getString("tcName"), "北京"));
        o.put("toLocale", def(spec.getString("toLocale"), "目的地"));
        o.put("toLocaleLat", spec.getDoubleValue("toLocaleLat"));
        o.put("toLocaleLng", spec.getDoubleValue("toLocaleLng"));
        o.put("originalPrice", spec.getBigDecimal("originalPrice") != null ? spec.getBigDecimal("originalPrice") : new java.math.BigDecimal("0"));
        o.put("totalPrice", o.get("originalPrice"));
        o.put("hasPassenger", spec.containsKey("hasPassenger") ? spec.getIntValue("hasPassenger") : 1);
        o.put("isCarpool", spec.getBooleanValue("isCarpool"));
        o.put("isConfirmPay", false);
        o.put("isRoute", false);
        o.put("isRate", false);
        o.put("isScheduled", false);
        o.put("payState", "TRADE_WAIT_PAY");
        o.put("payType", 0);
        o.put("paymentType", 0);
        o.put("chargeType", 0);
        o.put("state", ORDER_PUBLISH);
        o.put("serviceType", CQCZ);
        o.put("serviceTypeId", String.valueOf(CQCZ));
        o.put("type", 1);
        o.put("source", 1);
        o.put("remark", def(spec.getString("remark"), ""));
        orders.put(o.getString("id"), o);
        return o;
    }

    private static String def(String v, String d) {
        return v == null || v.isEmpty() ? d : v;
    }

    private Rec newRecord(String driverId, int state, String planTime) {
        Rec r = new Rec();
        r.id = nextId("R");
        r.driverId = driverId;
        r.state = state;
        r.planTime = planTime;
        if (state == REC_RUNNING) r.startTime = now();
        JSONObject d = drivers.get(driverId);
        if (d != null) {
            r.startLat = d.getDoubleValue("lat");
            r.startLng = d.getDoubleValue("lng");
        }
        records.put(r.id, r);
        return r;
    }

    private Disp addDispatch(Rec rec, JSONObject order) {
        Disp d = new Disp();
        d.id = nextId("S");
        d.orderId = order.getString("id");
        d.recordId = rec.id;
        d.driverId = rec.driverId;
        d.createTime = now();
        d.state = rec.state == REC_PLANNED ? DISP_PLANNED : DISP_RELEASE;
        d.executeState = EXEC_DISPATCHED;
        rec.dispatches.add(d);
        dispatches.put(d.id, d);
        order.put("state", ORDER_DISPATCHED);
        order.put("driverId", rec.driverId);
        order.put("drivingTime", d.createTime);
        return d;
    }

    // ------------------------------------------------------------------ JSON shapes

    /** Shown in a record: not cancelled, and not yet finished-and-paid. */
    private boolean shown(Disp d) {
        if (d.state == DISP_CANCEL) return false;
        return !(d.executeState == EXEC_ARRIVED && orders.get(d.orderId).getBooleanValue("isConfirmPay"));
    }

    JSONObject dispatchJson(Disp d) {
        JSONObject j = new JSONObject(true);
        j.put("id", d.id);
        j.put("orderId", d.orderId);
        j.put("drivingRecordId", d.recordId);
        j.put("driverId", d.driverId);
        j.put("state", d.state);
        j.put("executeState", d.executeState);
        j.put("createTime", d.createTime);
        j.put("serviceType", CQCZ);
        j.put("orderInfo", orders.get(d.orderId));
        return j;
    }

    /** A driving record with its shown dispatches, leaving out {@code except} (see snatch). */
    JSONObject recordJson(Rec r, Disp except) {
        JSONObject j = new JSONObject(true);
        JSONArray ds = new JSONArray();
        int passengers = 0;
        for (Disp d : r.dispatches) {
            if (!shown(d)) continue;
            passengers += orders.get(d.orderId).getIntValue("hasPassenger");
            if (d != except) ds.add(dispatchJson(d));
        }
        j.put("id", r.id);
        j.put("driverId", r.driverId);
        j.put("state", r.state);
        j.put("planTime", r.planTime);
        j.put("startTime", r.startTime);
        j.put("endTime", r.endTime);
        j.put("startLat", r.startLat);
        j.put("startLng", r.startLng);
        j.put("serviceType", CQCZ);
        j.put("hasPassenger", passengers);
        j.put("dispatches", ds);
        return j;
    }

    JSONObject userJson(JSONObject account) {
        JSONObject u = new JSONObject(true);
        u.put("id", "U" + account.getString("driverId"));
        u.put("userName", account.getString("userName"));
        u.put("name", account.getString("name"));
        u.put("userType", account.getString("userType"));
        JSONArray subs = new JSONArray();
        for (Object t : account.getJSONArray("tenants")) {
            JSONObject tenant = tenants.get((String) t);
            JSONObject sub = new JSONObject(true);
            sub.put("id", u.getString("id") + "-" + t);
            sub.put("userId", u.getString("id"));
            sub.put("tenantId", t);
            sub.put("tenantName", tenant == null ? "" : tenant.getString("tenantName"));
            sub.put("userType", account.getString("userType"));
            subs.add(sub);
        }
        u.put("subAccounts", subs);
        return u;
    }

    /** Replaces ${base} (web app URL), ${domain} and ${webApp} for the host the request came to. */
    String expand(String text, String host) {
        String domain = "http://" + (host == null ? "localhost" : host);
        return text.replace("${base}", domain + "/" + webAppName).replace("${domain}", domain)
                .replace("${webApp}", webAppName);
    }

    // ------------------------------------------------------------------ sessions and checks

    private JSONObject account(Call c) {
        if (c.session == null || accounts.get(c.session.userName) == null) throw new Biz(NEED_LOGIN, "请先登录");
        return accounts.get(c.session.userName);
    }

    /** The logged-in driver with a tenant chosen. */
    private JSONObject driver(Call c) {
        JSONObject acc = account(c);
        if (c.session.tenantId == null) throw new Biz(NO_TENANT, "请先选择服务商");
        return drivers.get(acc.getString("driverId"));
    }

    private Rec running(String driverId) {
        for (Rec r : records.values())
            if (r.driverId.equals(driverId) && r.state == REC_RUNNING) return r;
        return null;
    }

    private Rec myRecord(Call c, String id) {
        Rec r = records.get(id);
        if (r == null || !r.driverId.equals(driver(c).getString("oid"))) throw new Biz(DATA_CHANGED, "出车单不存在");
        if (r.state != REC_PLANNED && r.state != REC_RUNNING) throw new Biz(DATA_CHANGED, "出车单已结束");
        return r;
    }

    private Disp myDispatch(Call c, String id) {
        Disp d = dispatches.get(id);
        if (d == null || !d.driverId.equals(driver(c).getString("oid"))) throw new Biz(DATA_CHANGED, "派单不存在");
        if (d.state == DISP_CANCEL) throw new Biz(DATA_CHANGED, "派单已取消");
        return d;
    }

    private Disp dispatchOfOrder(String orderId) {
        Disp found = null;
        for (Disp d : dispatches.values())
            if (d.orderId.equals(orderId) && d.state != DISP_CANCEL) found = d;
        return found;
    }

    private JSONObject order(String id) {
        JSONObject o = orders.get(id);
        if (o == null) throw new Biz(NO_DATA, "订单不存在");
        return o;
    }

    static int compareVersions(String a, String b) {
        String[] x = (a == null ? "0" : a).split("\\."), y = (b == null ? "0" : b).split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? parseInt(x[i]) : 0, q = i < y.length ? parseInt(y[i]) : 0;
            if (p != q) return p < q ? -1 : 1;
        }
        return 0;
    }

    private static int parseInt(String s) {
        try {
            return Integer.parseInt(s.replaceAll("\\D", ""));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private JSONObject versionJson() {
        JSONObject v = new JSONObject(true);
        v.put("version", newVersion.getString("version"));
        v.put("message", newVersion.getString("message"));
        v.put("force", newVersion.getBooleanValue("force"));
        v.put("minimumVersion", def(newVersion.getString("minimumVersion"), "0.0.0"));
        // relative unless the control named one: the app puts its base URL in front
        v.put("url", def(newVersion.getString("url"), "/download/taxidriver-" + newVersion.getString("version") + ".apk"));
        return v;
    }

    /** Login paths answer -31 with the version when the app is older than the minimum one. */
    private void checkMinimumVersion(Call c) {
        if (newVersion != null && c.version != null && !c.version.isEmpty()
                && compareVersions(c.version, newVersion.getString("minimumVersion")) < 0)
            throw new Biz(NEED_UPGRADE, "请升级到最新版本", versionJson());
    }

    private JSONObject checkPassword(JSONObject entity) {
        JSONObject acc = accounts.get(entity.getString("userName"));
        if (acc == null || !acc.getString("password").equals(entity.getString("pwd")))
            throw new Biz(ERROR, "账号或密码错误");
        String type = entity.getString("userType");
        if (type != null && !type.isEmpty() && !type.equals(acc.getString("userType")))
            throw new Biz(ERROR, "该账号不能登录本应用");
        return acc;
    }

    private JSONObject tenantLogin(Call c, JSONObject acc, String tenantId) {
        if (tenantId == null || !acc.getJSONArray("tenants").contains(tenantId))
            throw new Biz(NO_TENANT, "没有该服务商的账号");
        Session s = c.session != null && c.session.userName.equals(acc.getString("userName"))
                ? c.session : new Session(acc.getString("userName"));
        s.tenantId = tenantId;
        sessions.put(s.token, s);
        c.newSession = s;
        JSONObject data = new JSONObject(true);
        data.put("user", userJson(acc));
        data.put("userInfo", drivers.get(acc.getString("driverId")));
        data.put("tenant", tenants.get(tenantId));
        return data;
    }

    // ------------------------------------------------------------------ the app's paths

    private void routes() {
        open("api/version/checkVersionV2", c -> {
            if (newVersion == null || compareVersions(newVersion.getString("version"), c.version) <= 0)
                throw new Biz(NO_DATA, "已是最新版本");
            return versionJson();
        });
        apis.put("api/version/checkVersion", apis.get("api/version/checkVersionV2"));
        publicPaths.add("api/version/checkVersion");

        open("option/findSystemPropertyByKeys", c -> {
            JSONObject data = new JSONObject(true);
            for (String key : def(c.get("keys"), "").split(",")) {
                Object v = options.get(key.trim());
                if (v != null) data.put(key.trim(), expand(v instanceof String ? (String) v : JSON.toJSONString(v), c.host));
            }
            return data;
        });
        open("tag/findTagByType", c -> new JSONObject());

        open("login/loginV2", c -> {
            checkMinimumVersion(c);
            JSONObject acc = checkPassword(JSON.parseObject(c.need("loginEntity")));
            Session s = new Session(acc.getString("userName"));
            sessions.put(s.token, s);
            c.newSession = s;
            JSONObject data = new JSONObject(true);
            data.put("user", userJson(acc));
            return data;
        });
        open("login/selectTenant", c -> {
            checkMinimumVersion(c);
            JSONObject entity = JSON.parseObject(c.need("loginEntity"));
            JSONObject acc = c.session != null && c.session.userName.equals(entity.getString("userName"))
                    ? accounts.get(c.session.userName) : checkPassword(entity);
            return tenantLogin(c, acc, entity.getString("tenantId"));
        });
        open("login/loginFastV2", c -> {
            JSONObject entity = JSON.parseObject(c.need("loginEntity"));
            return tenantLogin(c, checkPassword(entity), entity.getString("tenantId"));
        });
        open("login/loginout", c -> {
            if (c.session != null) sessions.remove(c.session.token);
            return new JSONObject();
        });

        api("heartbeat/heartbeat", c -> {
            account(c);
            JSONObject data = new JSONObject();
            data.put("time", now());
            return data;
        });
        api("auth/menu/findUserMenus", c -> {
            account(c);
            if (menus == null) throw new Biz(ERROR, "菜单加载失败");
            JSONArray list = new JSONArray();
            for (Object o : menus) {
                JSONObject m = (JSONObject) o;
                String client = m.getString("clientCode");
                if (client == null || c.get("clientCode") == null || client.equals(c.get("clientCode")))
                    list.add(JSON.parseObject(expand(m.toJSONString(), c.host)));
            }
            return list;
        });
        api("login/resetPassword", c -> {
            JSONObject acc = account(c);
            if (!acc.getString("password").equals(c.get("oldPwd"))) throw new Biz(ERROR, "原密码错误");
            String p1 = c.get("newPwd1"), p2 = c.get("newPwd2");
            if (p1 == null || p1.isEmpty()) throw new Biz(ERROR, "新密码不能为空");
            if (!p1.equals(p2)) throw new Biz(ERROR, "两次输入的新密码不一致");
            acc.put("password", p1);
            return new JSONObject();
        });
        api("newdriver/findDriverAllInfo", c -> {
            JSONObject data = new JSONObject();
            data.put("driver", driver(c));
            return data;
        });
        api("location/updateDriverLocationForMonitor", c -> {
            JSONObject d = driver(c);
            String[] arg = c.need("arg").split(",");
            d.put("lng", Double.parseDouble(arg[0]));
            d.put("lat", Double.parseDouble(arg[1]));
            if (arg.length > 2) d.put("angle", parseInt(arg[2]));
            d.put("locationTime", now());
            return new JSONObject();
        });

        api("order/travelOrderManage/findCQCZPageForDriverSnatch", c -> {
            driver(c);
            JSONObject pageable = c.get("pageable") == null ? new JSONObject() : JSON.parseObject(c.get("pageable"));
            int number = Math.max(1, pageable.getIntValue("pageNumber"));
            int size = pageable.getIntValue("pageSize") > 0 ? pageable.getIntValue("pageSize") : 10;
            List<JSONObject> open = new ArrayList<>();
            for (JSONObject o : orders.values())
                if (o.getIntValue("state") == ORDER_PUBLISH && o.getIntValue("serviceType") == CQCZ) open.add(o);
            open.sort((a, b) -> a.getString("planTime").compareTo(b.getString("planTime")));
            JSONArray page = new JSONArray();
            for (int i = (number - 1) * size; i < Math.min(open.size(), number * size); i++) page.add(open.get(i));
            pageable.put("pageNumber", number);
            pageable.put("pageSize", size);
            pageable.put("totalElements", open.size());
            pageable.put("totalPages", (open.size() + size - 1) / size);
            JSONObject data = new JSONObject(true);
            data.put("travelOrder", page);
            data.put("pageable", pageable);
            return data;
        });
        api("order/travelOrderManage/findByIdForDriver", c -> {
            driver(c);
            JSONObject data = new JSONObject();
            data.put("travelOrder", order(c.need("orderId")));
            return data;
        });
        api("order/travelOrderManage/updateOrderChargeType", c -> {
            JSONObject o = myOrder(c, c.need("orderId"));
            int type = parseInt(c.need("chargeType"));
            if (type != 1 && type != 2) throw new Biz(-10, "收费类型错误");
            o.put("chargeType", type);
            if (type == 1) o.put("isConfirmPay", true);      // the fare is settled with the driver
            JSONObject data = new JSONObject();
            data.put("travelOrder", o);
            return data;
        });

        api("cqcz/dispatch/driverCreate_CQCZ", c -> {
            JSONObject d = driver(c);
            JSONObject o = orders.get(c.need("orderId"));
            if (o == null || o.getIntValue("state") != ORDER_PUBLISH) throw new Biz(DATA_CHANGED, "该订单已被抢或已取消");
            Rec rec = recordFor(d.getString("oid"), o, false);
            Disp disp = addDispatch(rec, o);
            JSONObject data = new JSONObject(true);
            // the app adds the dispatch to the record itself, so the record leaves it out
            data.put("drivingRecord", recordJson(rec, disp));
            data.put("dispatch", dispatchJson(disp));
            return data;
        });
        api("cqcz/dispatch/driverCancelDispatch", c -> {
            Rec rec = myRecord(c, c.need("drivingRecordId"));
            String orderId = c.need("orderId");
            Disp target = null;
            for (Disp d : rec.dispatches) if (d.orderId.equals(orderId) && d.state != DISP_CANCEL) target = d;
            if (target == null) throw new Biz(DATA_CHANGED, "派单不存在");
            if (target.executeState >= EXEC_ON_BOARD) throw new Biz(DATA_CHANGED, "乘客已上车，不能取消");
            release(target, true);
            return new JSONObject();
        });
        api("cqcz/dispatch/findValidByDrivingIdAndOrderId", c -> {
            Rec rec = myRecord(c, c.need("drivingRecordId"));
            String orderId = c.need("orderId");
            for (Disp d : rec.dispatches)
                if (d.orderId.equals(orderId) && shown(d)) {
                    JSONObject data = new JSONObject();
                    data.put("dispatch", dispatchJson(d));
                    return data;
                }
            throw new Biz(DATA_CHANGED, "派单不存在");
        });
        api("cqcz/driving/findValidByDrivingIdForDriver", c -> {
            JSONObject data = new JSONObject();
            data.put("drivingRecord", recordJson(myRecord(c, c.need("drivingRecordId")), null));
            return data;
        });
        api("cqcz/driving/findPromptlyByDrivingId_CQCZ", c -> {
            Rec r = running(driver(c).getString("oid"));
            JSONObject data = new JSONObject();
            if (r != null) data.put("drivingRecord", recordJson(r, null));
            return data;
        });
        api("cqcz/driving/findYYByDrivingId_CQCZ", c -> {
            String driverId = driver(c).getString("oid");
            List<Rec> planned = new ArrayList<>();
            for (Rec r : records.values()) if (r.driverId.equals(driverId) && r.state == REC_PLANNED) planned.add(r);
            planned.sort((a, b) -> a.planTime.compareTo(b.planTime));
            JSONArray list = new JSONArray();
            for (Rec r : planned) list.add(recordJson(r, null));
            JSONObject data = new JSONObject();
            data.put("drivingRecord", list);
            return data;
        });
        api("cqcz/driving/startListenOrder_CQCZ", c -> {
            JSONObject d = driver(c);
            if (c.get("lat") != null && c.get("lng") != null) {
                d.put("lat", Double.parseDouble(c.get("lat")));
                d.put("lng", Double.parseDouble(c.get("lng")));
            }
            Rec r = running(d.getString("oid"));
            if (r == null) {
                r = newRecord(d.getString("oid"), REC_RUNNING, now());
                r.startLat = d.getDoubleValue("lat");
                r.startLng = d.getDoubleValue("lng");
            }
            JSONObject data = new JSONObject();
            data.put("drivingRecord", recordJson(r, null));
            return data;
        });
        api("cqcz/driving/startYYRecord_CQCZ", c -> {
            Rec planned = myRecord(c, c.need("drivingRecordId"));
            if (planned.state != REC_PLANNED) throw new Biz(DATA_CHANGED, "该出车单已开始");
            Rec run = running(planned.driverId);
            if (run == null) {                               // the planned record starts
                planned.state = REC_RUNNING;
                planned.startTime = now();
                run = planned;
            } else {                                         // its orders join the running record
                for (Disp d : planned.dispatches) {
                    d.recordId = run.id;
                    run.dispatches.add(d);
                }
                planned.dispatches.clear();
                planned.state = REC_OVER;
                planned.endTime = now();
            }
            for (Disp d : run.dispatches) if (d.state == DISP_PLANNED) d.state = DISP_RELEASE;
            JSONObject data = new JSONObject();
            data.put("drivingRecord", recordJson(run, null));
            return data;
        });
        api("cqcz/driving/stop_CQCZ", c -> {
            Rec r = myRecord(c, c.need("drivingRecordId"));
            for (Disp d : r.dispatches)
                if (d.state != DISP_CANCEL && d.executeState == EXEC_ON_BOARD)
                    throw new Biz(DATA_CHANGED, "还有乘客未送达，不能结束行程");
            for (Disp d : new ArrayList<>(r.dispatches))
                if (d.state != DISP_CANCEL && d.executeState < EXEC_ON_BOARD) release(d, true);
            r.state = REC_OVER;
            r.endTime = now();
            return new JSONObject();
        });

        api("dispatch/execute/arriveFromLocal", c -> step(c, EXEC_DISPATCHED, EXEC_AT_PICKUP, null));
        api("dispatch/execute/driverConfirmOnBoard", c -> step(c, EXEC_AT_PICKUP, EXEC_ON_BOARD, "boardingTime"));
        api("dispatch/execute/arriveToLocal", c -> step(c, EXEC_ON_BOARD, EXEC_ARRIVED, "arrivalTime"));
        api("dispatch/execute/confirmPay", c -> {
            JSONObject o = myOrder(c, c.need("orderId"));
            o.put("isConfirmPay", true);
            if ("TRADE_WAIT_PAY".equals(o.getString("payState"))) o.put("payState", "TRADE_FINISHED");
            JSONObject data = new JSONObject();
            data.put("travelOrder", o);
            return data;
        });

        api("driverstat/findTodayStatDrivingRecordForDriver", c -> {
            JSONObject me = driver(c);
            String today = now().substring(0, 10);
            List<JSONObject> stats = new ArrayList<>();
            for (JSONObject d : drivers.values()) {
                if (!c.session.tenantId.equals(d.getString("tenantId"))) continue;
                int count = 0;
                for (Disp s : dispatches.values())
                    if (s.driverId.equals(d.getString("oid")) && s.executeState == EXEC_ARRIVED
                            && s.finishTime != null && s.finishTime.startsWith(today)) count++;
                JSONObject st = new JSONObject(true);
                st.put("driverId", d.getString("oid"));
                st.put("driverName", d.getString("driverName"));
                st.put("carNO", d.getString("carNO"));
                st.put("carName", d.getString("carName"));
                st.put("photoId", d.getString("photoId"));
                st.put("serviceScore", d.get("serviceScore"));
                st.put("orderCount", count);
                stats.add(st);
            }
            stats.sort((a, b) -> b.getIntValue("orderCount") - a.getIntValue("orderCount"));
            JSONObject data = new JSONObject();
            data.put("driverStatistics", stats);
            data.put("driverId", me.getString("oid"));
            return data;
        });
    }

    private void open(String path, Api api) {
        apis.put(path, api);
        publicPaths.add(path);
    }

    private void api(String path, Api api) {
        apis.put(path, api);
    }

    private JSONObject myOrder(Call c, String orderId) {
        JSONObject o = order(orderId);
        if (!driver(c).getString("oid").equals(o.getString("driverId"))) throw new Biz(DATA_CHANGED, "该订单不属于你");
        return o;
    }

    /** One execute step: the dispatch must be at {@code from}; it moves to {@code to}. */
    private Object step(Call c, int from, int to, String timeField) {
        Disp d = myDispatch(c, c.need("dispatchId"));
        if (records.get(d.recordId).state != REC_RUNNING) throw new Biz(DATA_CHANGED, "出车单尚未开始");
        if (d.executeState != from) throw new Biz(DATA_CHANGED, "订单状态已改变，请刷新");
        JSONObject o = orders.get(d.orderId);
        d.executeState = to;
        if (timeField != null) o.put(timeField, now());
        if (to == EXEC_ARRIVED) {
            d.state = DISP_FINISH;
            d.finishTime = now();
            o.put("state", ORDER_FINISH);
        }
        JSONObject data = new JSONObject(true);
        data.put("dispatch", dispatchJson(d));
        return data;
    }

    /**
     * The record an order goes to: a planned record (one per plan time) when the order is planned
     * later than {@code reserveMinutes} from now or when {@code plannedWhenIdle} and the driver has
     * no running record; otherwise the running record, started when there is none.
     */
    private Rec recordFor(String driverId, JSONObject order, boolean plannedWhenIdle) {
        String planTime = order.getString("planTime");
        String reserveFrom = fmt.format(new Date(System.currentTimeMillis() + 60000L * reserveMinutes));
        Rec run = running(driverId);
        if (planTime.compareTo(reserveFrom) > 0 || (plannedWhenIdle && run == null)) {
            for (Rec r : records.values())
                if (r.driverId.equals(driverId) && r.state == REC_PLANNED && r.planTime.equals(planTime)) return r;
            return newRecord(driverId, REC_PLANNED, planTime);
        }
        return run != null ? run : newRecord(driverId, REC_RUNNING, now());
    }

    /** Takes a dispatch off its record; the order goes back to the open list when {@code republish}. */
    private void release(Disp d, boolean republish) {
        d.state = DISP_CANCEL;
        JSONObject o = orders.get(d.orderId);
        if (republish) {
            o.put("state", ORDER_PUBLISH);
            o.remove("driverId");
        }
        Rec r = records.get(d.recordId);
        if (r.state == REC_PLANNED) {
            boolean any = false;
            for (Disp x : r.dispatches) any |= x.state != DISP_CANCEL;
            if (!any) r.state = REC_CANCEL;
        }
    }

    // ------------------------------------------------------------------ pushes

    private JSONObject body(int type, JSONObject order, Disp d, String msg) {
        JSONObject b = new JSONObject(true);
        b.put("type", type);
        b.put("serviceType", CQCZ);
        if (order != null) b.put("orderId", order.getString("id"));
        if (d != null) {
            b.put("drivingRecordId", d.recordId);
            b.put("dispatchId", d.id);
        }
        if (msg != null) b.put("msg", msg);
        return b;
    }

    private Disp activeDispatch(String orderId) {
        Disp d = dispatchOfOrder(orderId);
        if (d == null) throw new Biz(DATA_CHANGED, "该订单没有派给司机");
        return d;
    }

    private JSONObject pushed(String driverId, JSONObject body) {
        JSONObject r = new JSONObject(true);
        r.put("driverId", driverId);
        r.put("msgId", hub.push(driverId, body));
        r.put("body", body);
        return r;
    }

    // ------------------------------------------------------------------ control paths

    /** Paths a run or a test calls to play the passenger and the dispatcher. */
    private void controlRoutes() {
        controls.put("order/create", c -> {
            JSONObject spec = new JSONObject();
            spec.putAll(c.params);
            for (String k : new String[]{"fromLocaleLat", "fromLocaleLng", "toLocaleLat", "toLocaleLng"})
                if (c.get(k) != null) spec.put(k, Double.parseDouble(c.get(k)));
            JSONObject o = newOrder(spec);
            JSONArray pushes = new JSONArray();
            for (Rec r : new ArrayList<>(records.values()))
                if (r.state == REC_RUNNING)
                    pushes.add(pushed(r.driverId, body(10000, o, null, "您有一个新的订单：" + o.getString("fromLocale") + " 到 " + o.getString("toLocale"))));
            JSONObject data = new JSONObject(true);
            data.put("travelOrder", o);
            data.put("pushes", pushes);
            return data;
        });
        controls.put("order/assign", c -> {
            JSONObject o = order(c.need("orderId"));
            String driverId = c.need("driverId");
            if (!drivers.containsKey(driverId)) throw new Biz(NO_DATA, "司机不存在");
            if (o.getIntValue("state") != ORDER_PUBLISH) throw new Biz(DATA_CHANGED, "该订单已被派出或已取消");
            Disp d = addDispatch(recordFor(driverId, o, true), o);
            return pushed(driverId, body(10020, o, d, "调度给您指派了一个订单"));
        });
        controls.put("order/cancel", c -> {                 // the passenger cancels
            JSONObject o = order(c.need("orderId"));
            Disp d = dispatchOfOrder(o.getString("id"));
            if (d != null && d.executeState >= EXEC_ON_BOARD) throw new Biz(DATA_CHANGED, "乘客已上车，不能取消");
            o.put("state", ORDER_REPEALED);
            if (d == null) return new JSONObject();
            release(d, false);
            return pushed(d.driverId, body(10010, o, d, "乘客取消了一个订单"));
        });
        controls.put("order/withdraw", c -> {               // the dispatcher takes it back
            JSONObject o = order(c.need("orderId"));
            Disp d = activeDispatch(o.getString("id"));
            if (d.executeState >= EXEC_ON_BOARD) throw new Biz(DATA_CHANGED, "乘客已上车，不能撤回");
            release(d, true);
            return pushed(d.driverId, body(10070, o, d, "调度撤回了尾号" + tail(o) + "的订单"));
        });
        controls.put("order/rejectChange", c -> {           // a change request turned down
            JSONObject o = order(c.need("orderId"));
            Disp d = activeDispatch(o.getString("id"));
            JSONObject b = body(10060, o, d, "管理员拒绝了改派请求");
            b.put("dispatchState", d.state);
            return pushed(d.driverId, b);
        });
        controls.put("order/pay", c -> {                    // the passenger pays
            JSONObject o = order(c.need("orderId"));
            o.put("payState", def(c.get("payState"), "TRADE_SUCCESS"));
            Disp d = activeDispatch(o.getString("id"));
            JSONObject b = body(10130, o, d, null);
            b.put("serviceTypeId", o.getString("serviceTypeId"));
            b.put("payState", o.getString("payState"));
            b.put("endTel", tail(o));
            return pushed(d.driverId, b);
        });
        controls.put("passenger/location", c -> {
            JSONObject o = order(c.need("orderId"));
            Disp d = activeDispatch(o.getString("id"));
            JSONObject b = body(22, o, d, null);
            b.put("customerId", o.getString("createId"));
            b.put("latitude", Double.parseDouble(c.need("lat")));
            b.put("longitude", Double.parseDouble(c.need("lng")));
            return pushed(d.driverId, b);
        });
        controls.put("driver/text", c -> {
            String driverId = c.need("driverId");
            if (!drivers.containsKey(driverId)) throw new Biz(NO_DATA, "司机不存在");
            JSONObject b = new JSONObject(true);
            b.put("type", 11010);
            b.put("serviceType", CQCZ);
            b.put("messageBody", c.need("text"));
            b.put("msg", c.need("text"));
            return pushed(driverId, b);
        });
        controls.put("driver/relogin", c -> {               // the account logs in on another phone
            JSONObject r = new JSONObject();
            r.put("sent", hub.reloginElsewhere(c.need("driverId")));
            return r;
        });
        controls.put("driver/expireSession", c -> {         // the next request answers -20
            String driverId = c.need("driverId");
            int n = 0;
            for (Session s : new ArrayList<>(sessions.values())) {
                JSONObject acc = accounts.get(s.userName);
                if (acc != null && driverId.equals(acc.getString("driverId"))) {
                    sessions.remove(s.token);
                    n++;
                }
            }
            JSONObject r = new JSONObject();
            r.put("expired", n);
            return r;
        });
        controls.put("version", c -> {                      // no "version" parameter: none newer
            if (c.get("version") == null || c.get("version").isEmpty()) {
                newVersion = null;
                return new JSONObject();
            }
            newVersion = new JSONObject(true);
            newVersion.put("version", c.get("version"));
            newVersion.put("message", def(c.get("message"), "新版本 " + c.get("version")));
            newVersion.put("force", Boolean.parseBoolean(c.get("force")));
            newVersion.put("minimumVersion", def(c.get("minimumVersion"), "0.0.0"));
            newVersion.put("url", c.get("url"));
            return newVersion;
        });
        controls.put("menus/fail", c -> {                   // the menu query fails until reset
            menus = null;
            return new JSONObject();
        });
        controls.put("state", c -> {
            JSONObject s = new JSONObject(true);
            s.put("drivers", drivers.values());
            s.put("orders", orders.values());
            JSONArray recs = new JSONArray();
            for (Rec r : records.values()) {
                JSONObject j = recordJson(r, null);
                JSONArray all = new JSONArray();
                for (Disp d : r.dispatches) all.add(dispatchJson(d));
                j.put("allDispatches", all);
                recs.add(j);
            }
            s.put("drivingRecords", recs);
            JSONArray online = new JSONArray();
            online.addAll(hub.onlineAliases());
            s.put("online", online);
            s.put("messages", hub.messages());
            s.put("sessions", sessions.size());
            s.put("newVersion", newVersion);
            return s;
        });
        controls.put("reset", c -> {
            load();
            hub.clear();
            return new JSONObject();
        });
    }

    private static String tail(JSONObject order) {
        String tel = order.getString("contactTel");
        return tel.length() > 4 ? tel.substring(tel.length() - 4) : tel;
    }

    /** Used by the message hub: is this a driver id the alias login may name? */
    synchronized boolean isDriver(String driverId) {
        return driverId != null && drivers.containsKey(driverId);
    }

    synchronized void putFile(String id, byte[] content) {
        files.put(id, content);
    }

    synchronized byte[] file(String id) {
        return files.get(id);
    }

    synchronized Session session(String token) {
        return token == null ? null : sessions.get(token);
    }

    /** Runs one API or control handler under the state lock; the answer is a copy, not live state. */
    synchronized Object run(Api api, Call c) {
        Object data = api.run(c);
        return data instanceof String ? data
                : JSON.parse(JSON.toJSONString(data, SerializerFeature.DisableCircularReferenceDetect), Feature.OrderedField);
    }
}
