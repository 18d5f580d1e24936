// Stands in for the app's own back-end server: every request path the app posts under the
// prefixes /wiseiot/, /yu2le/ and /app/, plus the images it loads and the update file. It keeps
// what the app sends in memory; what only the devices could know (readings, self-check and
// factory values, alarms) is set through its public calls by a test or a person.
package stubs;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Serves every HTTP request through one handler: handle sorts a path into a JSON answer, the
 * update file or the image, and answer sends each JSON path to its own method. All state lives in
 * this instance: accounts, sessions, ponds, devices, alarm configs, logs and timers. The public
 * calls and answer are synchronized on it, so the server thread and the calling thread see the
 * same data. Stored ponds, alarm configs, timers, logs and windows all take their ids from the one
 * counter nextId. Most paths need a session that login or openSession opened and that comes back
 * as the JSESSIONID cookie.
 */
public class AppServer {

	/** The password RingService logs in to the XMPP server with. */
	public static final String XMPP_PASSWORD = "XMPP_PASSWORD_PLACEHOLDER";

	/** Alarm codes every device has a switch for (WarnOnOffSettingActivity). */
	private static final String[] ALARM_CODES = { "01", "02", "03", "04", "05", "06", "07", "08", "09", "66", "67", "71", "72" };

	// Dictionary of the log screens. The names are the ones LogChartActivity counts.
	private static final String[] WEATHER = { "晴", "多云", "阴", "小雨", "中雨", "大雨", "雷阵雨", "雪" };
	private static final String[] WATER = { "茶色或茶褐色", "淡绿色或翠绿色", "黄绿色", "浓绿色", "蓝绿色或老绿色", "酱红色", "黑褐色", "灰蓝色",
			"棕色", "褐色", "黑色", "青苔水", "澄清水", "黄色水", "白浊水", "黄泥水" };
	private static final String[] PERFORMANCE = { "不吃食", "活跃", "在塘底", "浮头", "打转", "独游", "行动呆滞", "倒伏池边", "浮游于水面",
			"活动缓慢", "成群狂游", "浮游水面翻滚" };
	private static final String[] EATTING = { "正常", "不太吃食", "贪吃" };
	private static final String[][] FISH = { { "鱼类", "草鱼", "鲫鱼", "鲤鱼", "鲢鱼", "鳙鱼" }, { "虾类", "南美白对虾", "罗氏沼虾", "青虾" },
			{ "蟹类", "河蟹", "青蟹" } };
	// The 14 water-quality values of a log (its "material").
	private static final String[] MATERIAL = { "nitrogen", "nitrite", "oxygen", "pH", "sulfide", "phosphate", "chlorine", "copper",
			"chromium", "alkalinity", "hardness", "iron", "dimness", "vitriol" };
	// A device's work parameters, in the order of its params array and of command 03's reply.
	private static final String[] PARAM_KEYS = { "oxygenLow", "oxygenHigh", "oxygenTop", "addStart", "addEnd", "forceStart", "forceEnd",
			"salt", "warnLevel" };
	private static final String[] POND_KEYS = { "pondName", "size", "deep", "varieties", "numbers", "age", "thickness", "oxyType",
			"oxyKw", "pondRent", "waterSrc", "pondTop", "pondBottom", "sewageType" };

	/**
	 * The area codes start as "0", which setArea and login pass on unchanged until the user or a
	 * call changes them.
	 */
	static class Account {
		String id, pass, name, province = "0", city = "0", county = "0";
	}

	/**
	 * owner is an account id; pond(), myData1 and myData2 compare it with the session's account to
	 * decide which ponds a user sees.
	 */
	static class Pond {
		String id, owner;
		JSONObject info = new JSONObject();
		List<Device> devices = new ArrayList<Device>();
	}

	/**
	 * A device starts online ("01") and hand-stopped (state "00"). command() refuses everything
	 * while online is not "01", and a gaojing of "0" stops raiseAlarm from pushing. history and
	 * alarms are kept newest first, while readings and sensitivity keep the order in which they
	 * were added.
	 */
	static class Device {
		String id, name, online = "01", state = "00", bugCode = "", gaojing = "1";
		int type;
		Pond pond;
		String[] switches = { "00", "00", "00", "00", "00" };
		String oxygen = "", temperature = "", msgTime = "";
		/**
		 * Null until setParams or setting/updatesetting.do sets it; until then homePond sends
		 * empty thresholds and commands 03 and findParams answer zeros.
		 */
		int[] params; // low, high, top, addStart, addEnd, forceStart, forceEnd, salt, warnLevel
		Double tempLow, tempTop;
		/**
		 * Hex texts built by setCheck and setFactory; while they are null, commands 04 and 01
		 * answer all zeros.
		 */
		String check, factory;
		List<JSONObject> readings = new ArrayList<JSONObject>();
		List<JSONObject> sensitivity = new ArrayList<JSONObject>();
		List<JSONObject> alarms = new ArrayList<JSONObject>();
		List<JSONObject> history = new ArrayList<JSONObject>();
		/**
		 * One entry per ALARM_CODES code, made by newDevice and kept in that order; the same
		 * objects are also in the server-wide configs map, keyed by their id.
		 */
		Map<String, AlarmConfig> configs = new LinkedHashMap<String, AlarmConfig>();
	}

	/**
	 * raiseAlarm pushes only while isOpen is 0. windows holds the JSON objects that
	 * app/setDeviceAlarmSqlConfig.action creates and edits.
	 */
	static class AlarmConfig {
		int id, isOpen;
		String code;
		Device device;
		List<JSONObject> windows = new ArrayList<JSONObject>();
	}

	/**
	 * May be null; raiseAlarm then skips the push and registerPush skips creating the XMPP user.
	 */
	private final XmppServer xmpp;
	private HttpServer http;
	/**
	 * One counter shared by pond, alarm config, timer, log and window ids, so within a run no two
	 * of them ever get the same number.
	 */
	private int nextId = 1;
	private final Map<String, Account> accounts = new LinkedHashMap<String, Account>();
	/**
	 * Session id to account id; login adds a new entry on every success and nothing removes one.
	 */
	private final Map<String, String> sessions = new HashMap<String, String>();
	private final Map<String, Pond> ponds = new LinkedHashMap<String, Pond>();
	/**
	 * All devices by id across ponds, which is what dev() searches; the demo pond's devices are
	 * never put here.
	 */
	private final Map<String, Device> devices = new HashMap<String, Device>();
	/**
	 * Alarm configs by deviceConfigId, so the window paths can reach a config without knowing its
	 * device.
	 */
	private final Map<Integer, AlarmConfig> configs = new HashMap<Integer, AlarmConfig>();
	private final List<JSONObject> logs = new ArrayList<JSONObject>();
	private final List<JSONObject> timers = new ArrayList<JSONObject>();
	private final List<JSONObject> suggestions = new ArrayList<JSONObject>();
	/**
	 * Accounts that user/regisgerPushServer.do has already registered; a second registration is
	 * answered with an error text.
	 */
	private final List<String> pushUsers = new ArrayList<String>();
	private String versionName = "3.0.1";
	private boolean versionForced = false;
	private String noticeTitle = "塘口管理通知：请按时巡塘";
	private String noticeTypes = "10";
	/**
	 * Built on the first image request by png() and reused afterwards.
	 */
	private byte[] png;

	public AppServer(XmppServer xmpp) {
		this.xmpp = xmpp;
	}

	/** Listens on 127.0.0.1, on a free port. */
	public void start() throws IOException {
		// Port 0 lets the system choose a free port; port() reads back the port it actually chose.
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// Every path comes here, unless a context added later through http() names a longer
		// prefix, since the HTTP server picks the longest matching context.
		http.createContext("/", this::handle);
		http.start();
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
	}

	/** The HTTP server itself, so more paths (weather) can be served on the same port. */
	public HttpServer http() {
		return http;
	}

	// ---------------------------------------------------------------------------------------
	// Calls that play the devices' (and the operator's) part.

	public synchronized void addAccount(String id, String pass, String name) {
		Account a = new Account();
		a.id = id;
		a.pass = pass;
		a.name = name;
		// A second call with the same id replaces the earlier account, area and all.
		accounts.put(id, a);
	}

	/** Sets the area codes (txareas codes, "0" = none) that login returns. */
	public synchronized void setArea(String userId, String province, String city, String county) {
		// The account must exist, or this throws a NullPointerException.
		Account a = accounts.get(userId);
		a.province = province;
		a.city = city;
		a.county = county;
	}

	/** Opens a session for the user without the login screen; returns its id (prefs "cook"). */
	public synchronized String openSession(String userId) {
		// 32 upper-case hex digits, the random UUID without its dashes; the session stays open
		// until the server is dropped.
		String sid = UUID.randomUUID().toString().replace("-", "").toUpperCase();
		sessions.put(sid, userId);
		return sid;
	}

	/** Adds a pond for the user; returns the pond id. */
	public synchronized String addPond(String user, String name) {
		JSONObject info = new JSONObject();
		try {
			// The list fields start empty, so a pond added here shows only its name.
			for (String k : new String[] { "size", "deep", "varieties", "numbers" }) {
				info.put(k, "");
			}
			info.put("pondName", name);
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
		return newPond(user, info).id;
	}

	/** Puts a device (online, hand-stopped) into a pond. type: 3 = aerator controller, 1 = five-switch box. */
	public synchronized void addDevice(String pondId, String deviceId, String name, int type) {
		// The pond must already exist; the device also gets its 13 alarm configs at this point.
		newDevice(ponds.get(pondId), deviceId, name, type);
	}

	/** A sensor reading; time is "yyyy-MM-dd HH:mm:ss". It becomes the device's current value. */
	public synchronized void addReading(String deviceId, String time, double oxygen, double temperature) {
		Device d = devices.get(deviceId);
		// These become the current values that home/mydata1.do shows. For example, oxygen 6.5 is
		// stored as "6.5".
		d.oxygen = String.valueOf(oxygen);
		d.temperature = String.valueOf(temperature);
		d.msgTime = time;
		// day() finds readings by prefix of msgTime, so a time not in "yyyy-MM-dd HH:mm:ss" form
		// is never matched by a day query.
		d.readings.add(obj("msgTime", time, "oxygen", d.oxygen, "temperature", d.temperature, "state", d.state));
	}

	/** A probe-sensitivity sample for the accuracy chart; time is "yyyy-MM-dd HH:mm". */
	public synchronized void addSensitivity(String deviceId, String time, double value) {
		// sensitivity() compares msgtime as a string with a "yyyy-MM-dd" start day, so the time
		// must begin with that form.
		devices.get(deviceId).sensitivity.add(obj("msgtime", time, "sensorSensitivity", String.valueOf(value)));
	}

	/** Takes the device on or off line (written to its operation history). */
	public synchronized void setOnline(String deviceId, boolean online) {
		Device d = devices.get(deviceId);
		d.online = online ? "01" : "00";
		// Operation type 1 records the new online value, "01" or "00", with the current time.
		history(d, 1, d.online);
	}

	/** The five switches of a switch box, each "00" or "01", or null for one it has not reported. */
	public synchronized void setSwitches(String deviceId, String... states) {
		// homePond reads entries 0 to 4 and command 02 writes them, so the array needs at least
		// five entries.
		devices.get(deviceId).switches = states;
	}

	/** The device's state byte as 2 hex characters (low 2 bits: mode; 0x40: fault; "0A"/"0B": calibrating). */
	public synchronized void setState(String deviceId, String hex) {
		devices.get(deviceId).state = hex;
	}

	/** What the device's self-check (command 04) answers. */
	public synchronized void setCheck(String deviceId, double pumpCurrent, double leakage, double amplification,
			double sensitivity, double accuracy) {
		StringBuilder sb = new StringBuilder();
		for (double v : new double[] { pumpCurrent, leakage, amplification, sensitivity, accuracy }) {
			// Each value goes out as one byte in tenths, e.g. a pump current of 1.5 gives 15,
			// "0F". Anything over 25.5 keeps only the low byte, and the five values make 10 hex
			// digits, the same length as the default "0000000000".
			sb.append(hex2((int) Math.round(v * 10)));
		}
		devices.get(deviceId).check = sb.toString();
	}

	/**
	 * What the device's factory-info command (01) answers: each character is sent as its ASCII
	 * code in hex. FactoryInfoActivity shows characters 4 and 5 as the model, e.g. "10130501".
	 */
	public synchronized void setFactory(String deviceId, String text) {
		StringBuilder sb = new StringBuilder();
		for (char c : text.toCharArray()) {
			// Each character becomes two hex digits of its code, so "10" becomes "3130".
			sb.append(hex2(c));
		}
		devices.get(deviceId).factory = sb.toString();
	}

	/**
	 * The device's work parameters as WorkParamsActivity saves them, in the order oxygenLow,
	 * oxygenHigh (tenths), oxygenTop, addStart, addEnd, forceStart, forceEnd, salt, warnLevel.
	 * Home then lists the device with its thresholds, so the dashboard opens without the
	 * first-use hint.
	 */
	public synchronized void setParams(String deviceId, int... values) {
		// The array is taken as given: homePond reads the first three entries, findParams reads
		// nine, and command 03 sends however many there are.
		devices.get(deviceId).params = values;
	}

	/**
	 * An entry of the device's operation history at a given time ("yyyy-MM-dd HH:mm:ss"), e.g. one
	 * of days ago; type and newState as operatehis/find.do lists them (1, "00": went offline).
	 */
	public synchronized void addOperation(String deviceId, String time, int type, String newState) {
		List<JSONObject> history = devices.get(deviceId).history;
		int i = 0;
		// createTime is fixed-width, so comparing the strings orders the entries by time. The loop
		// skips every entry later than the new one, keeping the list newest first: with entries at
		// 12:00 and 08:00, one at 10:00 goes between them.
		while (i < history.size() && history.get(i).optString("createTime").compareTo(time) > 0) {
			i++;
		}
		history.add(i, obj("createTime", time, "newState", newState, "type", String.valueOf(type)));
	}

	/**
	 * The device reports an alarm: it goes to the device's alarm log (and operation history) and,
	 * when that alarm type is switched on and the device's alarm switch is on, is pushed to the
	 * owner over XMPP as "code--deviceId--deviceName--text".
	 */
	public synchronized void raiseAlarm(String deviceId, String code) throws Exception {
		Device d = devices.get(deviceId);
		// The same text goes into the alarm log and the pushed message.
		String text = "alarm " + code;
		d.alarms.add(0, obj("alarmTimeView", now(), "alarmView", text, "alarmCode", code));
		d.bugCode = code;
		// The code picks the history type: "66"/"67" give 60, "71"/"72" give 70, and "01" to "08"
		// (compared as two-character strings) give 8. Other codes, such as "09", are logged as
		// alarms but leave no history entry.
		if (code.equals("66") || code.equals("67")) {
			history(d, 60, code);
		} else if (code.equals("71") || code.equals("72")) {
			history(d, 70, code);
		} else if (code.compareTo("01") >= 0 && code.compareTo("08") <= 0) {
			history(d, 8, code);
		}
		AlarmConfig c = d.configs.get(code);
		// A push needs the code's config to be open (isOpen 0), or the code to have no config, and
		// also needs the device's gaojing to be anything but "0".
		if (xmpp != null && d.pond != null && (c == null || c.isOpen == 0) && !"0".equals(d.gaojing)) {
			xmpp.send(d.pond.owner, code + "--" + d.id + "--" + d.name + "--" + text);
		}
	}

	/** The version version/last.do offers (default "3.0.1", the app's own, so no dialog shows). */
	public synchronized void setLatestVersion(String name, boolean forced) {
		// answer() builds the version/last.do reply from these two fields on each request.
		versionName = name;
		versionForced = forced;
	}

	/** The notice know/queryNotifyForApp.do gives: its title and types ("10": it links to the pond guide). */
	public synchronized void setNotice(String title, String types) {
		noticeTitle = title;
		noticeTypes = types;
	}

	/** What the server holds of the account: pass, name, province, city, county. */
	public synchronized JSONObject account(String id) {
		// The account must exist, or this throws a NullPointerException.
		Account a = accounts.get(id);
		return obj("pass", a.pass, "name", a.name, "province", a.province, "city", a.city, "county", a.county);
	}

	/** The suggestions the user has sent, oldest first: type, content, userId, time. */
	public synchronized List<JSONObject> suggestions(String userId) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		// Returns the stored request objects themselves, in arrival order, so changing one changes
		// what the server holds.
		for (JSONObject s : suggestions) {
			if (userId.equals(s.optString("userId"))) {
				list.add(s);
			}
		}
		return list;
	}

	// ---------------------------------------------------------------------------------------
	// HTTP

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			byte[] body;
			String type = "application/json;charset=UTF-8";
			String rest = strip(path);
			// A JSON request is any prefixed path except those under fileload/. For example,
			// "/yu2le/log/login.do" is answered by answer("log/login.do", ...).
			if (rest != null && !rest.startsWith("fileload/")) {
				// The Host header is passed on so version/last.do can build a downUrl on this same
				// host and port.
				body = answer(rest, readBody(ex), cookie(ex), ex.getRequestHeaders().getFirst("Host"))
						.getBytes(StandardCharsets.UTF_8);
			} else if (path.equals("/download/yu2le.apk")) {
				type = "application/vnd.android.package-archive";
				body = updateFile();
			} else if (rest != null || path.endsWith(".png") || path.endsWith(".jpg") || path.endsWith(".gif")) {
				type = "image/png";
				body = png();
			} else {
				ex.sendResponseHeaders(404, -1);
				return;
			}
			ex.getResponseHeaders().set("Content-Type", type);
			// The length is sent in advance, so the body is written in one piece afterwards.
			ex.sendResponseHeaders(200, body.length);
			OutputStream out = ex.getResponseBody();
			out.write(body);
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
			// Any exception thrown by answer, including malformed JSON or a NumberFormatException
			// from a parse, ends up as a status 500.
			ex.sendResponseHeaders(500, -1);
		} finally {
			ex.close();
		}
	}

	/** The path after the server prefix, or null when there is none. */
	private static String strip(String path) {
		// The first matching prefix wins. The alarm paths keep their own "app/" after stripping,
		// e.g. "/wiseiot/app/getAlarmConfigList.action" becomes "app/getAlarmConfigList.action".
		for (String p : new String[] { "/wiseiot/", "/yu2le/", "/app/" }) {
			if (path.startsWith(p)) {
				return path.substring(p.length());
			}
		}
		return null;
	}

	private static String readBody(HttpExchange ex) throws IOException {
		InputStream in = ex.getRequestBody();
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		// read returns -1 at the end of the body, which ends the loop.
		while ((n = in.read(buf)) > 0) {
			bo.write(buf, 0, n);
		}
		return bo.toString("UTF-8");
	}

	private static String cookie(HttpExchange ex) {
		String c = ex.getRequestHeaders().getFirst("Cookie");
		if (c != null) {
			// Only JSESSIONID counts, e.g. "a=1; JSESSIONID=ABC" gives "ABC"; without that cookie
			// the request has no session.
			for (String part : c.split(";")) {
				part = part.trim();
				if (part.startsWith("JSESSIONID=")) {
					return part.substring("JSESSIONID=".length());
				}
			}
		}
		return null;
	}

	/**
	 * Path to the result code its next request gets; each entry is used once.
	 */
	private final Map<String, Integer> failNext = new HashMap<String, Integer>();

	/** The next request of the path (e.g. "home/mydata2.do") gets this result code instead of its reply. */
	public synchronized void failNext(String path, int result) {
		failNext.put(path, result);
	}

	/** The reply text to one request path. */
	synchronized String answer(String path, String body, String sid, String host) throws Exception {
		// A body that does not start with "{" (form data or nothing) becomes an empty object, so
		// the opt calls fall back to their defaults. A body that starts with "{" but is not valid
		// JSON throws here.
		JSONObject p = body.trim().startsWith("{") ? new JSONObject(body) : new JSONObject();
		// This check comes before the session check, so it also works for login and the alarm
		// paths, and remove makes it apply to one request only.
		if (failNext.containsKey(path)) {
			return result(failNext.remove(path), "failed");
		}
		switch (path) {
		case "log/login.do":
			return login(p);
		case "version/last.do":
			// The reply carries result 3 when the version is found, and downUrl points back at
			// this server's /download/yu2le.apk.
			return obj("result", 3, "data", obj("name", versionName, "forcedUpdate", versionForced ? 1 : 0, "createTime",
					today(0), "desc", "New version " + versionName, "downUrl", "http://" + host + "/download/yu2le.apk")).toString();
		case "user/adduser.do":
			return addUser(p);
		}
		// The alarm paths answer without a session.
		if (path.startsWith("app/")) {
			return alarmPath(path, p);
		}
		// Needs both a known session id and an account that still exists for it.
		Account a = sid == null || sessions.get(sid) == null ? null : accounts.get(sessions.get(sid));
		if (a == null) {
			// Not JSON: the app takes it for a timed-out session and goes back to login.
			return "<html><body>session timeout</body></html>";
		}
		switch (path) {
		case "user/regisgerPushServer.do":
			return registerPush(a);
		case "user/updateuser.do":
			return updateUser(a, p);
		case "user/finduser.do":
			return changePassword(a, p);
		case "suggestion/add.do":
			// The request object itself is stored, with the user and the time added to it.
			p.put("userId", a.id);
			p.put("time", now());
			suggestions.add(p);
			return result(0, "ok");
		case "home/mydata1.do":
			return myData1(a);
		case "home/mydata2.do":
			return myData2(a);
		case "pond/addpond.do":
			// pick keeps only POND_KEYS fields, so the new pond has no devices of its own.
			p.remove("deviceId");
			newPond(a.id, pick(p));
			return result(0, "ok");
		case "pond/updatepond.do":
			return updatePond(a, p);
		case "pond/findbyid.do":
			return findPond(a, p);
		case "pond/delpond.do":
			return delPond(a, p);
		case "device/adddevice.do":
			return addDevicePath(a, p);
		case "device/deldevice.do":
			return delDevice(a, p);
		case "device/updatedevice.do":
			return updateDevice(p);
		case "command/send.do":
			return command(p);
		case "data/find1day.do":
			// daytime goes through day() so "2016-1-5" matches readings of "2016-01-05"; an
			// unknown device gives an empty array.
			return obj("type", 1, "one", day(dev(p), day(p.optString("daytime"), 0))).toString();
		case "data/find3day.do":
			// shift 1 makes "one" the day after daytime. find3day1 instead uses today with shift
			// 0: today, yesterday and the day before.
			return threeDays(dev(p), p.optString("daytime"), 1);
		case "data/find3day1.do":
			return threeDays(dev(p), today(0), 0);
		case "dparam/queryData.do":
			return sensitivity(p);
		case "setting/findbydid.do":
			return findParams(p);
		case "setting/updatesetting.do":
			return updateParams(p);
		case "setting/queryTempSetting.do":
			return queryTemp(p);
		case "setting/addOrUpdateTempSetting.do":
			Device td = dev(p);
			if (td == null) {
				return result(-1, "no device");
			}
			// getDouble throws when either temperature is missing or is not a number, which gives
			// a status 500.
			td.tempLow = p.getDouble("tempLow");
			td.tempTop = p.getDouble("tempTop");
			return result(1, "ok");
		case "operatehis/find.do":
			return operations(p);
		case "operatehis/queryOperateHisByDate.do":
			return operationsByDate(p);
		case "timetask/findall.do":
			return findTimers(p);
		case "timetask/addtimetask.do":
			return addTimer(p);
		case "timetask/updatetimetask.do":
			return updateTimer(p);
		case "timetask/deltimetask.do":
			return delTimer(p);
		case "dic/findlist.do":
			return dictionary();
		case "logact/addlogact.do":
			return addLog(a, p);
		case "logact/updatelogact.do":
			return updateLog(a, p);
		case "logact/dellogact.do":
			return delLog(a, p);
		case "logact/findbyid1.do":
			JSONObject log = log(a, p.optInt("logid"));
			// Result 6 covers both a log that does not exist and a log of another user.
			return log == null ? result(6, "no log") : obj("result", 0, "logact", logJson(log)).toString();
		case "logact/findlist.do":
		case "logact/findSome.do":
		case "logact/findlastsomeday.do":
			return findLogs(a, path, p);
		case "know/findlist.do":
			return knowledge(0);
		case "know/findlist1.do":
			return knowledge(1);
		case "know/findlist2.do":
			return knowledge(2);
		case "know/queryNotifyForApp.do":
			return obj("result", 12, "data", obj("knowtitle", noticeTitle, "types", noticeTypes)).toString();
		case "virtualDevice/mydata1.do":
			// These virtual paths need a session, but they answer with the same demo pond for
			// every account.
			return obj("result", 0, "data", new JSONArray().put(homePond(demoPond()))).toString();
		case "virtualDevice/queryPonds.do":
			return obj("result", 0, "data", obj("dataList", new JSONArray().put(pondJson(demoPond())))).toString();
		case "virtualDevice/find3day1.do":
			return threeDays(demoPond().devices.get(0), today(0), 0);
		case "virtualDevice/find1day.do":
			// Always the day three days back, whatever date the request asks for.
			return obj("type", 1, "one", day(demoPond().devices.get(0), today(-3))).toString();
		case "virtualDevice/send.do":
			// Echoes the requested params as the device's answer, "01" when none are given.
			return obj("result", 0, "type", 10, "data", p.optString("params", "01")).toString();
		}
		// Unknown paths under a session are answered with result 1, not with a 404.
		return result(1, "unknown path " + path);
	}

	// ---------------------------------------------------------------------------------------
	// Accounts

	private String login(JSONObject p) throws JSONException {
		// The login name is the account id. A wrong name and a wrong password both give result 10.
		Account a = accounts.get(p.optString("name"));
		if (a == null || !a.pass.equals(p.optString("pass"))) {
			return result(10, "wrong name or password");
		}
		return obj("result", 0, "data", obj("sessionid", openSession(a.id), "province", a.province, "city", a.city, "county",
				a.county, "username", a.name)).toString();
	}

	private String addUser(JSONObject p) throws JSONException {
		String id = p.optString("userId");
		// An empty id and an id already taken both give result 1.
		if (id.equals("") || accounts.containsKey(id)) {
			return result(1, "user exists");
		}
		addAccount(id, p.optString("userPass"), p.optString("userName"));
		// The area codes default to "0" each when the request leaves them out.
		setArea(id, p.optString("province", "0"), p.optString("city", "0"), p.optString("county", "0"));
		return result(0, "ok");
	}

	private String registerPush(Account a) throws Exception {
		if (pushUsers.contains(a.id)) {
			// Still result 0, but with an error text in data, for an account that is already
			// registered.
			return result(0, "<error>UserAlreadyExistsException</error>");
		}
		if (xmpp != null) {
			xmpp.addUser(a.id, XMPP_PASSWORD);
		}
		pushUsers.add(a.id);
		return result(0, "<result>ok</result>");
	}

	private String updateUser(Account a, JSONObject p) throws JSONException {
		// Sending a province replaces all three codes, so if city or county is missing it becomes
		// "".
		if (p.has("province")) {
			a.province = p.optString("province");
			a.city = p.optString("city");
			a.county = p.optString("county");
		}
		if (p.has("userName")) {
			a.name = p.optString("userName");
		}
		return result(0, "ok");
	}

	private String changePassword(Account a, JSONObject p) throws JSONException {
		// The current password must match exactly; only after that is newpswd stored.
		if (!a.pass.equals(p.optString("userpass"))) {
			return result(1, "wrong password");
		}
		a.pass = p.optString("newpswd");
		return result(0, "ok");
	}

	// ---------------------------------------------------------------------------------------
	// Ponds and devices

	private Pond newPond(String owner, JSONObject info) {
		Pond pond = new Pond();
		// Pond ids are decimal strings from nextId, e.g. "1" for the first object on a fresh
		// server.
		pond.id = String.valueOf(nextId++);
		pond.owner = owner;
		pond.info = info;
		ponds.put(pond.id, pond);
		return pond;
	}

	private Device newDevice(Pond pond, String id, String name, int type) {
		Device d = new Device();
		d.id = id;
		d.name = name;
		d.type = type;
		d.pond = pond;
		// Each device gets one config per code in ALARM_CODES, 13 in all, each with a fresh id. On
		// a fresh server, addPond takes id 1 and the first device's configs take ids 2 to 14.
		for (String code : ALARM_CODES) {
			AlarmConfig c = new AlarmConfig();
			c.id = nextId++;
			c.code = code;
			c.device = d;
			d.configs.put(code, c);
			configs.put(c.id, c);
		}
		pond.devices.add(d);
		devices.put(id, d);
		return d;
	}

	/** The pond fields the app sends, without the others. */
	private static JSONObject pick(JSONObject p) throws JSONException {
		// Only the keys present in the request are copied, so an update does not touch the fields
		// it leaves out.
		JSONObject info = new JSONObject();
		for (String k : POND_KEYS) {
			if (p.has(k)) {
				info.put(k, p.get(k));
			}
		}
		return info;
	}

	private Pond pond(Account a, String id) {
		Pond pond = ponds.get(id);
		// A pond of another user is treated the same as a pond that does not exist.
		return pond != null && pond.owner.equals(a.id) ? pond : null;
	}

	private Device dev(JSONObject p) {
		// The app sends the id under either spelling; "deviceId" is used when both are present.
		String id = p.has("deviceId") ? p.optString("deviceId") : p.optString("deviceid");
		return devices.get(id);
	}

	private String myData1(Account a) throws JSONException {
		JSONArray data = new JSONArray();
		for (Pond pond : ponds.values()) {
			if (pond.owner.equals(a.id)) {
				data.put(homePond(pond));
			}
		}
		return obj("result", 0, "data", data).toString();
	}

	/** A pond as home/mydata1.do lists it. */
	private JSONObject homePond(Pond pond) throws JSONException {
		JSONArray all = new JSONArray();
		for (Device d : pond.devices) {
			JSONObject sw = new JSONObject();
			for (int i = 0; i < 5; i++) {
				// Sent as onOff1 to onOff5; a null entry, from setSwitches, leaves its key out.
				sw.put("onOff" + (i + 1), d.switches[i]);
			}
			String low = "", high = "", top = "";
			if (d.params != null) {
				// low and high are stored in tenths and sent as decimals, e.g. 30 and 50 give
				// "3.0" and "5.0"; top is sent as stored.
				low = String.valueOf(d.params[0] / 10.0);
				high = String.valueOf(d.params[1] / 10.0);
				top = String.valueOf(d.params[2]);
			}
			// newtime repeats msgTime, the time of the latest reading.
			all.put(obj("bugCode", d.bugCode, "deviceId", d.id, "deviceName", d.name, "msgTime", d.msgTime, "newtime", d.msgTime,
					"online", d.online, "deviceType", d.type, "yulangSwitch", sw, "oxygen", d.oxygen, "temperature", d.temperature,
					"oxygenHigh", high, "oxygenLow", low, "oxygenTop", top, "state", d.state));
		}
		return obj("pondId", pond.id, "pondName", pond.info.optString("pondName"), "allList", all);
	}

	private String myData2(Account a) throws JSONException {
		JSONArray list = new JSONArray();
		for (Pond pond : ponds.values()) {
			if (pond.owner.equals(a.id)) {
				list.put(pondJson(pond));
			}
		}
		return obj("result", 0, "data", obj("dataList", list)).toString();
	}

	/** A pond as home/mydata2.do lists it: its fields and its devices. */
	private JSONObject pondJson(Pond pond) throws JSONException {
		// Works on a copy so that pondId and deviceList never end up in the stored info.
		JSONObject j = new JSONObject(pond.info.toString());
		j.put("pondId", pond.id);
		JSONArray list = new JSONArray();
		for (Device d : pond.devices) {
			list.put(obj("deviceId", d.id, "deviceName", d.name, "online", d.online, "gaojing", d.gaojing, "deviceType", d.type));
		}
		j.put("deviceList", list);
		return j;
	}

	private String updatePond(Account a, JSONObject p) throws JSONException {
		Pond pond = pond(a, p.optString("pondId"));
		if (pond == null) {
			return result(4, "no pond");
		}
		// Only POND_KEYS present in the request change. The reply uses result 3 on success.
		JSONObject info = pick(p);
		for (String k : POND_KEYS) {
			if (info.has(k)) {
				pond.info.put(k, info.get(k));
			}
		}
		return result(3, "ok");
	}

	private String findPond(Account a, JSONObject p) throws JSONException {
		// This path takes the pond id under "pondid", in lower case, unlike the update path.
		Pond pond = pond(a, p.optString("pondid"));
		if (pond == null) {
			return result(1, "no pond");
		}
		JSONObject data = new JSONObject(pond.info.toString());
		data.put("pondId", pond.id);
		return obj("result", 0, "data", data).toString();
	}

	private String delPond(Account a, JSONObject p) throws JSONException {
		String msg = "ok";
		// The ids are comma-separated and removed one by one. The first unknown pond, or pond that
		// still has devices, stops the loop, but ponds already removed stay removed: with "3,4",
		// if 4 has devices, 3 is gone and the reply is result 1.
		for (String id : p.optString("pondIds").split(",")) {
			Pond pond = pond(a, id.trim());
			if (pond == null) {
				return result(1, "no pond");
			}
			if (!pond.devices.isEmpty()) {
				return result(1, "pond has devices");
			}
			ponds.remove(pond.id);
		}
		return result(0, msg);
	}

	private String addDevicePath(Account a, JSONObject p) throws JSONException {
		Pond pond = pond(a, p.optString("pondId"));
		// gprsAddr becomes the device id. A missing or empty one, an id already in use, or a pond
		// the user does not own gives result 1.
		String id = p.optString("gprsAddr");
		if (pond == null || id.equals("") || devices.containsKey(id)) {
			return result(1, "device not added");
		}
		// Devices added through the app are always type 3, named after their id unless a name is
		// sent.
		newDevice(pond, id, p.optString("deviceName", id), 3);
		return result(0, "ok");
	}

	private String delDevice(Account a, JSONObject p) throws JSONException {
		for (String id : p.optString("deviceIds").split(",")) {
			Device d = devices.get(id.trim());
			// As with ponds, the loop stops at the first bad id and keeps any device removed
			// before it; success is result 4.
			if (d == null || !d.pond.owner.equals(a.id)) {
				return result(5, "no device");
			}
			d.pond.devices.remove(d);
			devices.remove(d.id);
			// The device's configs leave the server-wide map as well, so the window paths no
			// longer find them.
			for (AlarmConfig c : d.configs.values()) {
				configs.remove(c.id);
			}
		}
		return result(4, "ok");
	}

	private String updateDevice(JSONObject p) throws JSONException {
		Device d = dev(p);
		if (d == null) {
			return result(5, "no device");
		}
		// gaojing keeps its value when the request leaves it out.
		d.gaojing = p.optString("gaojing", d.gaojing);
		return result(4, "ok");
	}

	// ---------------------------------------------------------------------------------------
	// Commands to the device (command/send.do): replies carry type 10.

	private String command(JSONObject p) throws JSONException {
		Device d = dev(p);
		if (d == null) {
			return obj("result", 1, "type", 10, "data", "no device").toString();
		}
		// An offline device answers nothing but result 2 to every command.
		if (!d.online.equals("01")) {
			return obj("result", 2, "type", 10, "data", "device offline").toString();
		}
		String code = p.optString("requestCode");
		String params = p.optString("params");
		String data = "";
		switch (code) {
		case "02": // switches of a five-switch box: "n,01" or "FF,00"
			// params is "n,state". For example, "3,01" turns switch 3 on, and "FF,00" turns all
			// five off; the history records the new state.
			String[] s = params.split(",");
			for (int i = 0; i < 5; i++) {
				if (s[0].equals("FF") || s[0].equals(String.valueOf(i + 1))) {
					d.switches[i] = s[1];
				}
			}
			data = params;
			history(d, 0, s[1]);
			break;
		case "11": // aerator mode: "01" start, "00" stop, "02" auto
			// Only the low two bits change, so fault and other bits survive. For example, state
			// "40" with params "02" gives 0x42, "42".
			int state = (Integer.parseInt(d.state, 16) & ~3) | (Integer.parseInt(params, 16) & 3);
			d.state = hex2(state);
			data = d.state;
			// Or-ing in 0x100 and dropping the first digit gives exactly eight binary digits, e.g.
			// 0x42 gives "01000010".
			String bits = Integer.toBinaryString(state | 0x100).substring(1);
			history(d, 0, bits);
			break;
		case "01":
			// With no factory text set, the answer is 16 zeros, i.e. eight characters' worth.
			data = d.factory != null ? d.factory : "0000000000000000";
			history(d, 2, "");
			break;
		case "03":
			// Each parameter goes out as two hex digits, e.g. oxygenLow 30 gives "1E"; with no
			// parameters set, the answer is 18 zeros.
			int[] v = d.params != null ? d.params : new int[9];
			StringBuilder sb = new StringBuilder();
			for (int x : v) {
				sb.append(hex2(x));
			}
			data = sb.toString();
			history(d, 3, "");
			break;
		case "04":
			data = d.check != null ? d.check : "0000000000";
			history(d, 4, "");
			break;
		case "13":
			// Commands 13 and 14 only leave a history entry and answer with empty data.
			history(d, 5, "");
			break;
		case "14":
			history(d, 6, "");
			break;
		default:
			return obj("result", 1, "type", 10, "data", "unknown command").toString();
		}
		return obj("result", 0, "type", 10, "data", data).toString();
	}

	private void history(Device d, int type, String newState) {
		// Added at the front with the current time, which keeps the list newest first for
		// operations().
		d.history.add(0, obj("createTime", now(), "newState", newState, "type", String.valueOf(type)));
	}

	// ---------------------------------------------------------------------------------------
	// Readings and settings

	/** The readings of one day ("yyyy-MM-dd"). */
	private JSONArray day(Device d, String day) {
		JSONArray a = new JSONArray();
		if (d != null) {
			for (JSONObject r : d.readings) {
				// The prefix test matches every reading whose time starts with that day.
				if (r.optString("msgTime").startsWith(day)) {
					a.put(r);
				}
			}
		}
		return a;
	}

	/** one, two, three = the day `shift` days after `day`, and the two days before that. */
	private String threeDays(Device d, String day, int shift) throws JSONException {
		// For example, day "2016-01-05" with shift 1 gives one = 01-06, two = 01-05 and three =
		// 01-04.
		return obj("type", 3, "one", day(d, day(day, shift)), "two", day(d, day(day, shift - 1)), "three",
				day(d, day(day, shift - 2))).toString();
	}

	private String sensitivity(JSONObject p) throws JSONException {
		Device d = dev(p);
		JSONArray a = new JSONArray();
		// The cut-off is a bare date, and a longer string that starts with it compares as greater.
		// So day 0 (also the default) keeps today's samples: "2016-01-05 10:00" >= "2016-01-05".
		String from = today(-p.optInt("day"));
		if (d != null) {
			for (JSONObject s : d.sensitivity) {
				if (s.optString("msgtime").compareTo(from) >= 0) {
					a.put(s);
				}
			}
		}
		return obj("result", 0, "data", a).toString();
	}

	private String findParams(JSONObject p) throws JSONException {
		Device d = dev(p);
		if (d == null) {
			return obj("type", 20, "result", 1, "data", "no device").toString();
		}
		int[] v = d.params != null ? d.params : new int[PARAM_KEYS.length];
		JSONObject data = new JSONObject();
		for (int i = 0; i < PARAM_KEYS.length; i++) {
			// The reply gives each value as two hex digits, e.g. 30 becomes "1E"; unset values are
			// "00". The reply has type 20.
			data.put(PARAM_KEYS[i], hex2(v[i]));
		}
		return obj("type", 20, "result", 0, "data", data).toString();
	}

	private String updateParams(JSONObject p) throws JSONException {
		Device d = dev(p);
		if (d == null) {
			return obj("type", 21, "result", 1, "data", "no device").toString();
		}
		int[] v = new int[PARAM_KEYS.length];
		for (int i = 0; i < PARAM_KEYS.length; i++) {
			// The request sends decimal strings, e.g. "30", which are stored as 30 and come back
			// from findParams as "1E". A missing key counts as 0, and a value that is not a number
			// throws, giving a status 500.
			v[i] = Integer.parseInt(p.optString(PARAM_KEYS[i], "0").trim());
		}
		d.params = v;
		history(d, 7, "");
		return obj("type", 21, "result", 0, "data", "ok").toString();
	}

	private String queryTemp(JSONObject p) throws JSONException {
		Device d = dev(p);
		JSONObject r = obj("result", 0);
		// tempSetting is left out until a temperature setting has been saved for the device.
		if (d != null && d.tempLow != null) {
			r.put("tempSetting", obj("tempLow", d.tempLow, "tempTop", d.tempTop));
		}
		return r.toString();
	}

	private String operations(JSONObject p) throws JSONException {
		Device d = dev(p);
		List<JSONObject> all = d == null ? new ArrayList<JSONObject>() : d.history;
		// Pages start at 1 and a size below 1 counts as 1. For example, 25 entries with pagesize
		// 10 and page 2 give entries 10 to 19, and totalPage is 3.
		int size = Math.max(1, p.optInt("pagesize", 100));
		int page = Math.max(1, p.optInt("page", 1));
		JSONArray list = new JSONArray();
		for (int i = (page - 1) * size; i < Math.min(all.size(), page * size); i++) {
			list.put(all.get(i));
		}
		// Rounds up, and an empty history still reports one page.
		int total = Math.max(1, (all.size() + size - 1) / size);
		return obj("result", 0, "data", obj("totalPage", total, "dataList", list)).toString();
	}

	private String operationsByDate(JSONObject p) throws JSONException {
		Device d = dev(p);
		// The date is normalized first, so "2016-1-5" finds entries of "2016-01-05".
		String day = day(p.optString("date"), 0);
		JSONArray list = new JSONArray();
		if (d != null) {
			for (JSONObject h : d.history) {
				if (h.optString("createTime").startsWith(day)) {
					list.put(h);
				}
			}
		}
		return obj("result", 0, "data", obj("totalPage", 1, "dataList", list)).toString();
	}

	// ---------------------------------------------------------------------------------------
	// Aerator timers (timetask/*)

	private String findTimers(JSONObject p) throws JSONException {
		JSONArray a = new JSONArray();
		for (JSONObject t : timers) {
			// Timers belong to an imei, not to a session's account; the reply carries result 5.
			if (t.optString("imei").equals(p.optString("imei"))) {
				a.put(obj("id", t.get("id"), "num", t.get("num"), "contactor", t.get("contactor"), "looptype", t.get("looptype"),
						"starttime1", t.get("starttime1"), "stoptime1", t.get("stoptime1")));
			}
		}
		return obj("result", 5, "data", a).toString();
	}

	private String addTimer(JSONObject p) throws JSONException {
		int count = 0;
		for (JSONObject t : timers) {
			if (t.optString("imei").equals(p.optString("imei"))) {
				count++;
			}
		}
		// Each imei can have at most 20 timers.
		if (count >= 20) {
			return result(2, "full");
		}
		JSONObject t = timerFields(new JSONObject(), p);
		t.put("id", String.valueOf(nextId++));
		// num is the number of timers the imei already had, plus one.
		t.put("num", count + 1);
		timers.add(t);
		return result(0, "ok");
	}

	private String updateTimer(JSONObject p) throws JSONException {
		for (JSONObject t : timers) {
			if (t.optString("id").equals(p.optString("id"))) {
				timerFields(t, p);
				// Results: 7 for an update, 8 for no such id.
				return result(7, "ok");
			}
		}
		return result(8, "no timer");
	}

	private String delTimer(JSONObject p) throws JSONException {
		for (JSONObject t : timers) {
			if (t.optString("id").equals(p.optString("id"))) {
				timers.remove(t);
				// Results: 10 for a delete, 11 for no such id. The method returns right after the
				// removal, so the loop never goes on over the changed list.
				return result(10, "ok");
			}
		}
		return result(11, "no timer");
	}

	/** Copies the timer fields of a request; the times become today's epoch ms. */
	private static JSONObject timerFields(JSONObject t, JSONObject p) throws JSONException {
		t.put("imei", p.optString("imei"));
		// contactor must be a decimal string, or parseInt throws; it defaults to "1".
		t.put("contactor", Integer.parseInt(p.optString("contactor", "1")));
		t.put("looptype", p.optString("looptype", "1"));
		// Only hour and minute come from the request. For example, 6:30 becomes today's 06:30:00
		// in local time, as epoch milliseconds, and every update moves it to the day of that
		// update.
		t.put("starttime1", String.valueOf(todayAt(p.optInt("starthour1"), p.optInt("startminute1"))));
		t.put("stoptime1", String.valueOf(todayAt(p.optInt("stophour1"), p.optInt("stopminute1"))));
		return t;
	}

	// ---------------------------------------------------------------------------------------
	// Alarm switches, mute windows and the alarm log (app/*.action): replies carry "code", 1 = ok.

	private String alarmPath(String path, JSONObject p) throws JSONException {
		switch (path) {
		case "app/getAlarmConfigList.action": {
			Device d = dev(p);
			if (d == null) {
				// An unknown device gives code 0.
				return obj("code", 0).toString();
			}
			JSONArray list = new JSONArray();
			for (AlarmConfig c : d.configs.values()) {
				list.put(configJson(c));
			}
			return obj("code", 1, "data", obj("deviceAlarmConfigList", list)).toString();
		}
		case "app/setAlarmConfigIsOpenByIdAndCode.action": {
			Device d = dev(p);
			if (d == null) {
				return obj("code", 0).toString();
			}
			// alarmCode can list several codes separated by commas; codes the device has no config
			// for are skipped.
			for (String code : p.optString("alarmCode").split(",")) {
				AlarmConfig c = d.configs.get(code.trim());
				if (c != null) {
					c.isOpen = p.optInt("isOpen");
				}
			}
			return obj("code", 1).toString();
		}
		case "app/getAlarmConfig.action": {
			Device d = dev(p);
			AlarmConfig c = d == null ? null : d.configs.get(p.optString("alarmCode"));
			if (c == null) {
				return obj("code", 0).toString();
			}
			return obj("code", 1, "data", obj("deviceAlarmConfig", configJson(c), "deviceAlarmSqlConfigList", new JSONArray(c.windows)))
					.toString();
		}
		case "app/setDeviceAlarmSqlConfig.action": {
			// The config id must be a decimal number, or parseInt throws; "0" never matches, since
			// nextId starts at 1.
			AlarmConfig c = configs.get(Integer.parseInt(p.optString("deviceConfigId", "0").trim()));
			if (c == null) {
				return obj("code", 0).toString();
			}
			JSONObject w = null;
			// With deviceSqlConfigId the call edits that window, which may belong to any config.
			// Without it, a new window is added to this config.
			if (p.has("deviceSqlConfigId")) {
				w = window(p.optString("deviceSqlConfigId"));
			} else {
				w = obj("deviceSqlConfigId", nextId++);
				c.windows.add(w);
			}
			if (w == null) {
				return obj("code", 0).toString();
			}
			w.put("key", p.optString("key"));
			w.put("view", p.optString("view"));
			// A value that is not a JSON object gives null, and putting null removes the key in
			// org.json.
			w.put("value", p.optJSONObject("value"));
			return obj("code", 1).toString();
		}
		case "app/deleteDeviceAlarmSqlConfig.action": {
			JSONObject w = window(p.optString("deviceSqlConfigId"));
			if (w == null) {
				return obj("code", 0).toString();
			}
			// The window is taken out of whichever config holds it.
			for (AlarmConfig c : configs.values()) {
				c.windows.remove(w);
			}
			return obj("code", 1).toString();
		}
		case "app/getDeviceAlarmInfo.action": {
			Device d = dev(p);
			// The alarm log newest first, since raiseAlarm adds at the front.
			return obj("code", 1, "data", d == null ? new JSONArray() : new JSONArray(d.alarms)).toString();
		}
		}
		return obj("code", 0).toString();
	}

	private static JSONObject configJson(AlarmConfig c) {
		return obj("deviceId", c.device.id, "deviceConfigId", c.id, "alarmCode", c.code, "isOpen", c.isOpen);
	}

	private JSONObject window(String id) {
		// Searches every config's windows; ids are compared as strings after trimming the
		// request's id.
		for (AlarmConfig c : configs.values()) {
			for (JSONObject w : c.windows) {
				if (w.optString("deviceSqlConfigId").equals(id.trim())) {
					return w;
				}
			}
		}
		return null;
	}

	// ---------------------------------------------------------------------------------------
	// Pond logs (logact/*, dic/findlist.do)

	private final List<String[]> moreFish = new ArrayList<String[]>();

	/** One more fish type of the log dictionary, listed after the fixed three: its name, then its fish. */
	public synchronized void addFishType(String... type) {
		// The first string is the type name and the rest are its fish, as dictionary() reads them.
		moreFish.add(type);
	}

	private String dictionary() throws JSONException {
		JSONArray types = new JSONArray();
		List<String[]> all = new ArrayList<String[]>(Arrays.asList(FISH));
		all.addAll(moreFish);
		for (String[] f : all) {
			JSONArray fish = new JSONArray();
			// Starts at 1 because element 0 is the type name.
			for (int i = 1; i < f.length; i++) {
				fish.put(obj("fname", f[i]));
			}
			types.put(obj("typename", f[0], "listfish", fish));
		}
		return obj("result", 0, "listWeather", names("weaname", WEATHER), "listWater", names("wname", WATER), "listPerformances",
				names("pname", PERFORMANCE), "listEatting", names("ename", EATTING), "listFishType", types).toString();
	}

	private static JSONArray names(String key, String[] names) {
		JSONArray a = new JSONArray();
		for (String n : names) {
			a.put(obj(key, n));
		}
		return a;
	}

	private String addLog(Account a, JSONObject p) throws JSONException {
		addLog(a.id, p);
		return result(3, "ok");
	}

	/**
	 * A log of the user, with the keys the add-log screen sends: pondId, logtime ("yyyy-M-d"), the
	 * dictionary ids weaid, wid, pid, eid (1-based), and the texts (tentem, dnum, note, nitrogen...).
	 */
	public synchronized void addLog(String user, JSONObject log) throws JSONException {
		log.put("userId", user);
		// The given object itself is stored and gets its owner and a fresh logid added. logs is
		// newest first.
		log.put("logid", nextId++);
		logs.add(0, log);
	}

	private String updateLog(Account a, JSONObject p) throws JSONException {
		JSONObject log = log(a, p.optInt("logid"));
		if (log == null) {
			return result(6, "no log");
		}
		for (Iterator<String> it = p.keys(); it.hasNext();) {
			String k = it.next();
			// Every other key sent overwrites the stored one. logid, deathid and mid are left out
			// because logJson derives all three from logid. Success is result 5.
			if (!k.equals("logid") && !k.equals("deathid") && !k.equals("mid")) {
				log.put(k, p.get(k));
			}
		}
		return result(5, "ok");
	}

	private String delLog(Account a, JSONObject p) throws JSONException {
		JSONObject log = log(a, p.optInt("logid"));
		if (log == null) {
			return result(6, "no log");
		}
		// Removes the stored object itself, which log() found only for its owner.
		logs.remove(log);
		return result(5, "ok");
	}

	private JSONObject log(Account a, int id) {
		for (JSONObject log : logs) {
			// A log id of another user is not found, the same as an unknown id.
			if (log.optInt("logid") == id && log.optString("userId").equals(a.id)) {
				return log;
			}
		}
		return null;
	}

	private String findLogs(Account a, String path, JSONObject p) throws JSONException {
		// Only findlastsomeday.do limits the age, to the last 7 days by default. For example, day
		// 3 on 2016-01-10 keeps logs from 2016-01-07 on.
		String from = path.endsWith("findlastsomeday.do") ? today(-p.optInt("day", 7)) : null;
		JSONArray list = new JSONArray();
		for (JSONObject log : logs) {
			if (!log.optString("userId").equals(a.id)) {
				continue;
			}
			String day = day(log.optString("logtime"), 0);
			// Each filter applies only when its key is given: the age cut-off, pondid and logtime.
			// && binds tighter than ||, so each line is one whole condition.
			if (from != null && day.compareTo(from) < 0
					|| p.has("pondid") && !log.optString("pondId").equals(p.optString("pondid"))
					|| p.has("logtime") && !day.equals(day(p.optString("logtime"), 0))) {
				continue;
			}
			list.put(logJson(log));
		}
		return obj("result", 0, "data", list).toString();
	}

	/** A stored log in the shape the log screens read. */
	private JSONObject logJson(JSONObject log) throws JSONException {
		int id = log.optInt("logid");
		JSONObject j = obj("logid", id, "logtime", log.optString("logtime"), "tentem", log.optString("tentem"), "tenoxy",
				log.optString("tenoxy"), "recuperation", log.optString("recuperation"), "note", log.optString("note"));
		Pond pond = ponds.get(log.optString("pondId"));
		if (pond != null) {
			j.put("pond", obj("pondName", pond.info.optString("pondName"), "pondId", pond.id));
		}
		// Each dictionary id is sent with its name, looked up 1-based, so weaid 1 is WEATHER[0].
		j.put("weather", obj("weaname", name(WEATHER, log.optInt("weaid")), "weaid", log.optInt("weaid")));
		j.put("water", obj("wname", name(WATER, log.optInt("wid")), "wid", log.optInt("wid")));
		j.put("performance", obj("pname", name(PERFORMANCE, log.optInt("pid")), "pid", log.optInt("pid")));
		j.put("eatting", obj("ename", name(EATTING, log.optInt("eid")), "eid", log.optInt("eid")));
		// feedid, deathid and mid all repeat the log id, as the stored log keeps a single id.
		j.put("eatfeed", obj("feedid", id, "feednum", log.optString("feednum"), "feedweight", log.optString("feedweight")));
		j.put("death", obj("deathid", id, "dtype", log.optString("dtype"), "dnum", log.optString("dnum"), "weight",
				log.optString("weight")));
		JSONObject m = obj("mid", id);
		for (String k : MATERIAL) {
			m.put(k, log.optString(k));
		}
		j.put("material", m);
		return j;
	}

	/** The dictionary name of a 1-based id, or "". */
	private static String name(String[] names, int id) {
		// 0, a negative id or an id past the end gives "".
		return id >= 1 && id <= names.length ? names[id - 1] : "";
	}

	// ---------------------------------------------------------------------------------------
	// The server's own data: knowledge items and the demo pond

	private final Map<Integer, List<JSONObject>> moreKnowledge = new HashMap<Integer, List<JSONObject>>();

	/** One more knowledge item of the tab kind (0, 1, 2), listed after the fixed three; time is epoch seconds. */
	public synchronized void addKnowledge(int kind, String title, long time, String content) {
		if (!moreKnowledge.containsKey(kind)) {
			moreKnowledge.put(kind, new ArrayList<JSONObject>());
		}
		// The image name ends in "x", so it never matches a fixed item's image name.
		moreKnowledge.get(kind).add(obj("knowtitle", title, "knowtime", String.valueOf(time), "knowcontent", content, "image",
				"know" + kind + "x.png"));
	}

	private String knowledge(int kind) {
		String[][] items = {
				{ "增氧机的正确使用", "晴天中午开机，阴天清晨开机，傍晚不开机。" },
				{ "夏季高温养殖要点", "加深水位，适量减少投喂，注意夜间增氧。" },
				{ "溶解氧与鱼类生长", "溶解氧保持在5毫克/升以上时鱼类摄食旺盛。" } };
		JSONArray a = new JSONArray();
		long t = 1450310400L; // 2015-12-17
		for (int i = 0; i < items.length; i++) {
			// Tabs 1 and 2 add " (1)" or " (2)" to the titles. Each item is one day (86400 s)
			// older than the one before it.
			a.put(obj("knowtitle", items[i][0] + (kind == 0 ? "" : " (" + kind + ")"), "knowtime", String.valueOf(t - i * 86400L),
					"knowcontent", items[i][1], "image", "know" + kind + i + ".png"));
		}
		if (moreKnowledge.containsKey(kind)) {
			for (JSONObject item : moreKnowledge.get(kind)) {
				a.put(item);
			}
		}
		// A bare array, without the result wrapper the other paths use.
		return a.toString();
	}

	private Pond demo;

	/** A fixed demo pond with an aerator controller (hourly readings of the last four days) and a switch box. */
	private Pond demoPond() {
		// Built once, on first use, and kept; it is not in ponds or devices, so dev() never finds
		// its devices.
		if (demo == null) {
			demo = new Pond();
			demo.id = "0";
			demo.owner = "";
			demo.info = obj("pondName", "示范塘", "size", "10", "deep", "2", "varieties", "草鱼", "numbers", "5000");
			Device d = new Device();
			d.id = "YL3010000000001";
			d.name = "示范增氧机";
			d.type = 3;
			d.state = "03";
			d.params = new int[] { 30, 50, 20, 60, 119, 0, 59, 0, 1 };
			// The current hour is read only once, so today's readings stop at the hour of the
			// first call.
			int hours = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
			for (int day = -3; day <= 0; day++) {
				for (int h = 0; h <= (day < 0 ? 23 : hours); h++) {
					// For example, hour 6 gives 6 + 2 * sin(pi/2) = 8.0 mg of oxygen and hour 0
					// gives 6.0. Temperature peaks at hour 12 at 27.0 and is lowest at hour 0,
					// where sin(-pi/2) gives 23.0.
					double oxygen = Math.round((6 + 2 * Math.sin(h * Math.PI / 12)) * 10) / 10.0;
					double temperature = Math.round((25 + 2 * Math.sin((h - 6) * Math.PI / 12)) * 10) / 10.0;
					d.oxygen = String.valueOf(oxygen);
					d.temperature = String.valueOf(temperature);
					d.msgTime = today(day) + String.format(" %02d:00:00", h);
					d.readings.add(obj("msgTime", d.msgTime, "oxygen", d.oxygen, "temperature", d.temperature, "state", d.state));
				}
			}
			Device box = new Device();
			box.id = "YL1010000000001";
			box.name = "示范开关箱";
			box.type = 1;
			box.switches = new String[] { "01", "00", "01", "00", "00" };
			// The switch box shows the time of the controller's last reading.
			box.msgTime = d.msgTime;
			demo.devices.add(d);
			demo.devices.add(box);
		}
		return demo;
	}

	// ---------------------------------------------------------------------------------------
	// Files

	/** A small PNG (16x16, blue), for every image the app loads. */
	private synchronized byte[] png() throws IOException {
		if (png == null) {
			// Drawn once and cached in png, so every image request gets the same bytes.
			BufferedImage img = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
			for (int x = 0; x < 16; x++) {
				for (int y = 0; y < 16; y++) {
					img.setRGB(x, y, 0x3399FF);
				}
			}
			ByteArrayOutputStream bo = new ByteArrayOutputStream();
			ImageIO.write(img, "png", bo);
			png = bo.toByteArray();
		}
		return png;
	}

	/** The file version/last.do's downUrl points to (not a real package). */
	private byte[] updateFile() {
		StringBuilder sb = new StringBuilder();
		// 256 copies of one line that names the offered version.
		for (int i = 0; i < 256; i++) {
			sb.append("stand-in update file, version ").append(versionName).append('\n');
		}
		return sb.toString().getBytes(StandardCharsets.UTF_8);
	}

	// ---------------------------------------------------------------------------------------
	// Small helpers

	private static String result(int result, String data) throws JSONException {
		// The common reply shape: a numeric result and a data text.
		return obj("result", result, "data", data).toString();
	}

	/** A JSON object from key, value pairs. */
	private static JSONObject obj(Object... kv) {
		try {
			JSONObject j = new JSONObject();
			// The arguments are key, value pairs with String keys. An odd count throws, and so
			// does a value org.json rejects, such as a NaN double, which is rethrown unchecked.
			for (int i = 0; i < kv.length; i += 2) {
				j.put((String) kv[i], kv[i + 1]);
			}
			return j;
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
	}

	private static String hex2(int v) {
		// Keeps only the low byte, e.g. 300 gives "2C" and -1 gives "FF".
		return String.format("%02X", v & 0xFF);
	}

	private static String now() {
		// Local time. Its fixed-width format is what addOperation's and sensitivity()'s string
		// comparisons rely on.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	/** Today plus `days`, as "yyyy-MM-dd". */
	private static String today(int days) {
		// For example, on 2016-01-05, today(-3) gives "2016-01-02".
		return day(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), days);
	}

	/** A date given as "yyyy-M-d" (padded or not) plus `days`, as "yyyy-MM-dd"; "" stays "". */
	private static String day(String date, int days) {
		// For example, "2016-1-31" plus 1 gives "2016-02-01". Calendar is lenient, so "2016-13-1"
		// gives "2017-01-01".
		String[] f = date.trim().split("-");
		try {
			Calendar c = Calendar.getInstance();
			c.clear();
			c.set(Integer.parseInt(f[0]), Integer.parseInt(f[1]) - 1, Integer.parseInt(f[2]));
			c.add(Calendar.DAY_OF_YEAR, days);
			return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
		} catch (RuntimeException e) {
			// A text with fewer than three numeric parts, such as "", fails to parse and comes
			// back unchanged.
			return date;
		}
	}

	private static long todayAt(int hour, int minute) {
		Calendar c = Calendar.getInstance();
		// Calendar is lenient, so an hour of 24 or more rolls over into the next day.
		c.set(Calendar.HOUR_OF_DAY, hour);
		c.set(Calendar.MINUTE, minute);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTimeInMillis();
	}
}
