// Stand-in for the plug-in's training server and the host's file services, which can't be had: the
// "FHE/EM1AFsTrain/*" API, the net-disk ShareFile call, document preview / page images / download, the video
// files (with Range), the chunked video upload (/video/*), the host file server's upload (file/upload) and
// the H5 pages (/fsh5/...). It listens on 127.0.0.1 at the port of the "trainhelper.server" setting (port 0 =
// ephemeral; the setting and WebApiUtils.requestUrl are then rewritten to the real port). Its in-memory store
// is seeded from seed.json and files/ beside this source (directory: system property "trainhelper.seed").
// Every answer is computed from the request and the store; FHE answers are TrainhelperResult envelopes
// {errorCode, errorMessage, data: JSON string of the result bean}. A client (header X-App-Version) older than
// the seed's oldestVersion gets -1901 for every FHE call; one older than newestVersion is told needToUpgrade.
package com.sybefen.fshttp.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sybefen.fshttp.web.http.WebApiUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TrainServer {
    private HttpServer http;
    private ExecutorService pool;
    private String base;
    private File dir;
    private JSONObject seed;
    private final Map<Integer, JSONObject> channels = new LinkedHashMap<>();
    private final Map<Integer, JSONObject> courses = new LinkedHashMap<>();
    private final Map<Integer, JSONObject> coursewares = new LinkedHashMap<>();
    private final Map<Integer, Integer> cwCourse = new HashMap<>();
    private final Map<Integer, Integer> cwSequence = new HashMap<>();
    /** courseware id -> {record id, progress} */
    private final Map<Integer, int[]> records = new HashMap<>();
    private final Map<Integer, Integer> lastCourseware = new HashMap<>();
    private final Map<Integer, Integer> pv = new HashMap<>();
    private final Set<Integer> approved = new HashSet<>();
    private final Set<Integer> favored = new HashSet<>();
    private final Map<Integer, Integer> approveCount = new HashMap<>();
    private final Map<Integer, Integer> favorCount = new HashMap<>();
    /** Files stored by uploads, by path. */
    private final Map<String, byte[]> stored = new HashMap<>();
    private final Map<String, Upload> uploads = new HashMap<>();
    private final Map<Integer, JSONObject> resources = new LinkedHashMap<>();
    private int nextId = 1;

    private static class Upload {
        String fileName;
        long size = -1;
        int next;
        String path;
        final ByteArrayOutputStream data = new ByteArrayOutputStream();
    }

    public synchronized void start() throws IOException {
        dir = new File(System.getProperty("trainhelper.seed", "stubs/com/sybefen/fshttp/server/"));
        seed = JSON.parseObject(new String(Files.readAllBytes(new File(dir, "seed.json").toPath()), StandardCharsets.UTF_8));
        for (Object o : seed.getJSONArray("channels")) {
            channels.put(((JSONObject) o).getIntValue("id"), (JSONObject) o);
        }
        for (Object o : seed.getJSONArray("coursewares")) {
            coursewares.put(((JSONObject) o).getIntValue("id"), (JSONObject) o);
        }
        for (Object o : seed.getJSONArray("courses")) {
            JSONObject c = (JSONObject) o;
            courses.put(c.getIntValue("id"), c);
            JSONArray ids = c.getJSONArray("coursewares");
            for (int i = 0; i < ids.size(); i++) {
                cwCourse.put(ids.getInteger(i), c.getIntValue("id"));
                cwSequence.put(ids.getInteger(i), i + 1);
            }
        }
        URI setting = URI.create(System.getProperty(WebApiUtils.SERVER_PROPERTY, WebApiUtils.requestUrl));
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", Math.max(setting.getPort(), 0)), 50);
        http.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                try {
                    route(ex);
                } catch (Exception e) {
                    send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
                } finally {
                    ex.close();
                }
            }
        });
        pool = Executors.newCachedThreadPool();
        http.setExecutor(pool);
        http.start();
        base = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
        System.setProperty(WebApiUtils.SERVER_PROPERTY, base);
        WebApiUtils.requestUrl = base;
    }

    public synchronized void stop() {
        if (http != null) {
            http.stop(0);
            pool.shutdownNow();
            http = null;
        }
    }

    /** The seed; its version entries are read at each call (for tests). */
    public synchronized JSONObject seed() {
        return seed;
    }

    /** The resources createOrUpdate stored, oldest first (for tests). */
    public synchronized List<JSONObject> resources() {
        return new ArrayList<>(resources.values());
    }

    private void route(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring(1);
        Map<String, String> q = form(ex.getRequestURI().getRawQuery());
        byte[] body = readAll(ex.getRequestBody());
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        if (path.startsWith("FHE/EM1AFsTrain/")) {
            JSONObject p = body.length == 0 ? new JSONObject() : JSON.parseObject(new String(body, StandardCharsets.UTF_8));
            String version = ex.getRequestHeaders().getFirst("X-App-Version");
            JSONObject answer;
            synchronized (this) {
                answer = older(version, seed.getString("oldestVersion")) ? err(-1901, "client version too old")
                        : api(path.substring("FHE/EM1AFsTrain/".length()), p, version);
            }
            if (answer == null) {
                send(ex, 404, "text/plain", ("no such call: " + path).getBytes(StandardCharsets.UTF_8));
            } else {
                json(ex, answer);
            }
        } else if (path.equals("FHE/EM1ANDL/NetDisk/ShareFile")) {
            String file = JSON.parseObject(new String(body, StandardCharsets.UTF_8)).getString("FileID");
            String nPath = seed.getJSONObject("netDisk").getString(String.valueOf(file));
            if (nPath == null) {
                ex.getResponseHeaders().add("X-FHE-Failure", URLEncoder.encode("文件不存在: " + file, "UTF-8"));
                json(ex, new JSONObject());
            } else {
                JSONObject r = new JSONObject();
                r.put("NPath", nPath);
                json(ex, r);
            }
        } else if (path.equals("doc/preview")) {
            List<String> pages = pages(q.get("path"));
            if (pages == null) {
                send(ex, 404, "text/plain", "no such document".getBytes(StandardCharsets.UTF_8));
            } else {
                JSONObject r = new JSONObject();
                r.put("pageCount", pages.size());
                json(ex, r);
            }
        } else if (path.equals("doc/page")) {
            List<String> pages = pages(q.get("path"));
            int index = parseInt(q.get("pageIndex"), -1);
            byte[] data = pages != null && index >= 0 && index < pages.size() ? file(pages.get(index)) : null;
            sendFile(ex, data, "image/png", null);
        } else if (path.equals("doc/download")) {
            sendFile(ex, file(q.get("path")), "application/octet-stream", q.get("name"));
        } else if (path.startsWith("media/")) {
            video(ex, file(path.substring("media/".length())));
        } else if (path.startsWith("video/")) {
            synchronized (this) {
                chunked(ex, path.substring("video/".length()), type.startsWith("multipart/")
                        ? multipart(type, body) : form(new String(body, StandardCharsets.UTF_8)));
            }
        } else if (path.equals("file/upload") && type.startsWith("multipart/")) {
            Map<String, String> parts = multipart(type, body);
            JSONObject r = new JSONObject();
            synchronized (this) {
                String tempPath = "T_" + nextId++ + "_" + parts.get("file.name");
                stored.put(tempPath, parts.get("file").getBytes(StandardCharsets.ISO_8859_1));
                r.put("tempPath", tempPath);
            }
            json(ex, r);
        } else if (path.startsWith("fsh5/")) {
            StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>")
                    .append(path).append("</title></head><body><h1>").append(path).append("</h1><ul>");
            for (Map.Entry<String, String> e : q.entrySet()) {
                html.append("<li>").append(e.getKey()).append(" = ").append(e.getValue()).append("</li>");
            }
            html.append("</ul></body></html>");
            send(ex, 200, "text/html; charset=utf-8", html.toString().getBytes(StandardCharsets.UTF_8));
        } else {
            send(ex, 404, "text/plain", ("not found: " + path).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** One FHE/EM1AFsTrain call; null for an unknown call. */
    private JSONObject api(String call, JSONObject p, String version) {
        JSONObject r = new JSONObject();
        switch (call) {
            case "courseChannel/list": {
                JSONArray list = new JSONArray();
                for (JSONObject c : channels.values()) {
                    list.add(pick(c, "id", "name", "parentId", "publicCourseChannelId"));
                }
                r.put("needToUpgrade", older(version, seed.getString("newestVersion")));
                r.put("courseChannels", list);
                return ok(r);
            }
            case "course/list": {
                int channelId = p.getIntValue("channelId");
                String name = p.getString("name");
                int pageNo = Math.max(1, p.getIntValue("pageNo"));
                int pageSize = p.getIntValue("pageSize") > 0 ? p.getIntValue("pageSize") : 20;
                Set<Integer> in = new HashSet<>();
                if (channelId != -1 && p.containsKey("channelId")) {
                    in.add(channelId);
                    for (boolean grew = true; grew; ) {
                        grew = false;
                        for (JSONObject c : channels.values()) {
                            grew |= in.contains(c.getIntValue("parentId")) && in.add(c.getIntValue("id"));
                        }
                    }
                    if (!channels.containsKey(channelId) && !isPublicChannel(channelId)) {
                        return err(-200, "Course Channel not exist");
                    }
                }
                List<JSONObject> found = new ArrayList<>();
                for (JSONObject c : courses.values()) {
                    if ((in.isEmpty() || in.contains(c.getIntValue("channelId")))
                            && (name == null || c.getString("name").toLowerCase().contains(name.toLowerCase()))) {
                        found.add(courseVo(c));
                    }
                }
                int from = Math.min(found.size(), (pageNo - 1) * pageSize);
                r.put("pageNo", pageNo);
                r.put("pageSize", pageSize);
                r.put("totalCount", found.size());
                r.put("result", found.subList(from, Math.min(found.size(), from + pageSize)));
                return ok(r);
            }
            case "course/learnForMobile": {
                JSONObject c = courses.get(parseInt(p.getString("id"), Integer.MIN_VALUE));
                if (c == null) {
                    return err(-111, "course is not exist");
                }
                int id = c.getIntValue("id");
                pv.put(id, pv.containsKey(id) ? pv.get(id) + 1 : 1);
                JSONObject cover = new JSONObject();
                cover.put("ldPath", c.getString("cover"));
                cover.put("mdPath", c.getString("cover"));
                cover.put("hdPath", c.getString("cover"));
                r.putAll(pick(c, "id", "name", "profile", "shareType"));
                r.put("cover", cover);
                Integer last = lastCourseware.get(id);
                r.put("lastCourseware", coursewareVo(last != null ? last : c.getJSONArray("coursewares").getInteger(0)));
                boolean video = false;
                for (Object cw : c.getJSONArray("coursewares")) {
                    video |= coursewares.get(cw).getIntValue("resourceType") == 1;
                }
                r.put("hasOfflineCache", video);
                return ok(r);
            }
            case "courseware/list":
            case "courseware/cache": {
                JSONObject c = courses.get(p.getInteger("courseId"));
                if (c == null) {
                    return err(-111, "course is not exist");
                }
                JSONArray list = new JSONArray();
                for (Object cw : c.getJSONArray("coursewares")) {
                    if (call.equals("courseware/list") || coursewares.get(cw).getIntValue("resourceType") == 1) {
                        list.add(coursewareVo((Integer) cw));
                    }
                }
                r.put("coursewares", list);
                return ok(r);
            }
            case "courseware/get": {
                if (!coursewares.containsKey(p.getInteger("id"))) {
                    return err(-400, "courseware not exist");
                }
                r.put("courseware", coursewareVo(p.getInteger("id")));
                return ok(r);
            }
            case "course/sync": {
                Integer cw = p.getInteger("coursewareId");
                if (cw == null || !coursewares.containsKey(cw) || !cwCourse.get(cw).equals(p.getInteger("courseId"))) {
                    return err(-400, "courseware not exist");
                }
                int[] rec = records.get(cw);
                if (p.containsKey("id") && (rec == null || rec[0] != p.getIntValue("id"))) {
                    return err(-101, "not found");
                }
                if (rec == null) {
                    rec = new int[]{nextId++, 0};
                    records.put(cw, rec);
                }
                int progress = p.getIntValue("progress");
                rec[1] = progress < 0 ? 0 : Math.max(rec[1], progress);
                lastCourseware.put(cwCourse.get(cw), cw);
                r.put("id", rec[0]);
                return ok(r);
            }
            case "course/getStatisticsInfo":
            case "courseApprove/approve":
            case "courseFavorite/favor": {
                int id = p.getIntValue(call.startsWith("course/") ? "id" : "courseId");
                if (!courses.containsKey(id)) {
                    return err(-111, "course is not exist");
                }
                if (call.equals("courseApprove/approve")) {
                    toggle(approved, approveCount, id, p.getBooleanValue("approve"));
                } else if (call.equals("courseFavorite/favor")) {
                    toggle(favored, favorCount, id, p.getBooleanValue("favor"));
                }
                r.put("id", id);
                r.put("pv", pv.containsKey(id) ? pv.get(id) : 0);
                r.put("approveCount", approveCount.containsKey(id) ? approveCount.get(id) : 0);
                r.put("approved", approved.contains(id));
                r.put("favorited", favored.contains(id));
                return ok(r);
            }
            case "course/getShareNew": {
                JSONObject c = courses.get(p.getInteger("id"));
                if (c == null) {
                    return err(-111, "course is not exist");
                }
                String cover = base + "doc/download?path=" + c.getString("cover") + "&name=" + c.getString("cover");
                r.put("courseName", c.getString("name"));
                r.put("courseProfile", c.getString("profile"));
                r.put("coverInnerMobUrl", cover);
                r.put("coverOuterMobUrl", cover);
                r.put("coverInnerWebUrl", cover);
                r.put("coverOuterWebUrl", cover);
                r.put("courseInnerUrl", base + "fsh5/train/" + seed.getString("h5Version") + "/index.html?courseID=" + c.getIntValue("id"));
                r.put("courseOuterUrl", base + "fsh5/share/index.html?courseID=" + c.getIntValue("id"));
                JSONArray buttons = new JSONArray();
                for (Object action : seed.getJSONArray("shareActions")) {
                    JSONObject b = new JSONObject();
                    b.put("actionName", action);
                    buttons.add(b);
                }
                r.put("shareButtonList", buttons);
                return ok(r);
            }
            case "resource/createOrUpdate": {
                String name = p.getString("name");
                int type = p.getIntValue("type");
                String path = p.getString("path");
                if (name == null || name.trim().isEmpty()) {
                    return err(-105, "params error");
                } else if (type == 1) {
                    Upload u = uploads.get(p.getString("token"));
                    if (u == null || u.path == null) {
                        return err(-903, "resource is not exist");
                    }
                    path = u.path;
                } else if (type == 2) {
                    String tmp = p.getString("tmpPath");
                    path = tmp != null && !tmp.isEmpty() ? tmp : path;
                    if (path == null || (file(path) == null && pages(path) == null)) {
                        return err(-903, "resource is not exist");
                    }
                } else if (type != 3 || path == null || !path.matches("(?i)https?://.+")) {
                    return err(-901, "resource type error");
                }
                JSONObject res = pick(p, "name", "type", "size", "docType", "managerIds");
                res.put("id", nextId++);
                res.put("path", path);
                resources.put(res.getIntValue("id"), res);
                r.put("id", res.getIntValue("id"));
                return ok(r);
            }
            case "resource/deleteUploadVideo":
            case "resource/cancleUploadVideo": {
                Upload u = uploads.get(p.getString("token"));
                if (u == null || (call.endsWith("deleteUploadVideo") && u.path == null)) {
                    return err(-903, "resource is not exist");
                }
                uploads.remove(p.getString("token"));
                if (u.path != null) {
                    stored.remove(u.path);
                }
                return ok(r);
            }
            case "authorize/getH5Url":
                r.put("url", seed.getString("h5Version"));
                return ok(r);
            case "authorize/getSlogenImage":
                if (p.getIntValue("type") != 2) {
                    return err(-1001, "get video slogen failed");
                }
                r.put("url", seed.getString("sloganImage"));
                return ok(r);
            case "authorize/getOperationMessage":
                // the operation page the seed names, or none
                r.put("url", seed.containsKey("operationPage") ? base + seed.getString("operationPage") : "");
                return ok(r);
            case "task/getUndoneCount": {
                int count = 0;
                for (Object t : seed.getJSONArray("tasks")) {
                    count += ((JSONObject) t).getBooleanValue("done") ? 0 : 1;
                }
                r.put("count", count);
                return ok(r);
            }
            default:
                return null;
        }
    }

    /** True when the version (dotted numbers; none counts as 0) is below the other. */
    private static boolean older(String version, String than) {
        String[] a = version == null ? new String[0] : version.split("\\.");
        String[] b = than.split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int x = i < a.length ? parseInt(a[i], 0) : 0;
            int y = i < b.length ? parseInt(b[i], 0) : 0;
            if (x != y) {
                return x < y;
            }
        }
        return false;
    }

    private boolean isPublicChannel(int id) {
        for (JSONObject c : channels.values()) {
            if (c.getIntValue("publicCourseChannelId") == id) {
                return true;
            }
        }
        return false;
    }

    private void toggle(Set<Integer> on, Map<Integer, Integer> counts, int id, boolean set) {
        if (set ? on.add(id) : on.remove(id)) {
            counts.put(id, (counts.containsKey(id) ? counts.get(id) : 0) + (set ? 1 : -1));
        }
    }

    private JSONObject courseVo(JSONObject c) {
        int id = c.getIntValue("id");
        JSONObject v = pick(c, "id", "name", "cover", "showVideo");
        v.put("approved", approved.contains(id));
        v.put("approveCount", approveCount.containsKey(id) ? approveCount.get(id) : 0);
        v.put("favorited", favored.contains(id));
        v.put("favorCountl", favorCount.containsKey(id) ? favorCount.get(id) : 0);
        int learned = 0;
        for (Object cw : c.getJSONArray("coursewares")) {
            learned = records.containsKey(cw) ? 1 : learned;
        }
        v.put("learnedUserCount", learned);
        return v;
    }

    /** The courseware as the client reads it, with this user's progress and status. */
    private JSONObject coursewareVo(int id) {
        JSONObject cw = coursewares.get(id);
        JSONObject course = courses.get(cwCourse.get(id));
        JSONObject v = pick(cw, "id", "name", "resourceType", "standard", "antiCheat");
        int type = cw.getIntValue("resourceType");
        v.put("courseId", course.getIntValue("id"));
        v.put("courseName", course.getString("name"));
        v.put("sequence", cwSequence.get(id));
        v.put("cover", course.getString("cover"));
        v.put("resourceId", id);
        int length = 0;
        v.put("ldURL", "-1"); // a non-video courseware's video address is "-1"
        if (type == 1) {
            byte[] data = file(cw.getString("video"));
            length = cw.getIntValue("length");
            v.put("ldURL", base + "media/" + cw.getString("video"));
            v.put("hdURL", base + "media/" + cw.getString("video"));
            v.put("size", data == null ? 0 : data.length);
            v.put("offlineCache", 1);
        } else if (type == 2) {
            length = pages(cw.getString("path")).size();
            v.put("path", cw.getString("path"));
        } else {
            v.put("path", base + cw.getString("link"));
        }
        v.put("length", length);
        int progress = records.containsKey(id) ? records.get(id)[1] : 0;
        boolean done = type == 1 ? progress * 100 >= cw.getIntValue("standard") * length
                : type == 2 ? progress >= cw.getIntValue("standard") : progress > 0;
        v.put("progress", progress);
        v.put("status", progress <= 0 ? 0 : done ? 2 : 1);
        return v;
    }

    /** The chunked video upload: token/get, startupload, uploadchunk, completeupload. */
    private void chunked(HttpExchange ex, String step, Map<String, String> f) throws IOException {
        Upload u = uploads.get(f.get("token"));
        JSONObject r = new JSONObject();
        if (step.equals("token/get")) {
            String token = "VT" + nextId++ + "-" + Long.toHexString(System.nanoTime());
            uploads.put(token, new Upload());
            r.put("token", token);
        } else if (u == null) {
            send(ex, 400, "text/plain", "unknown token".getBytes(StandardCharsets.UTF_8));
            return;
        } else if (step.equals("startupload")) {
            u.fileName = URLDecoder.decode(String.valueOf(f.get("fileName")), "UTF-8");
            u.size = Long.parseLong(f.get("fileSize"));
            u.next = 0;
            u.data.reset();
        } else if (step.equals("uploadchunk")) {
            byte[] chunk = String.valueOf(f.get("file")).getBytes(StandardCharsets.ISO_8859_1);
            if (u.size < 0 || parseInt(f.get("index"), -1) != u.next || u.data.size() + chunk.length > u.size) {
                send(ex, 400, "text/plain", ("chunk out of order, expected " + u.next).getBytes(StandardCharsets.UTF_8));
                return;
            }
            u.data.write(chunk);
            u.next++;
        } else if (step.equals("completeupload")) {
            if (u.data.size() != u.size) {
                send(ex, 400, "text/plain", ("incomplete: " + u.data.size() + "/" + u.size).getBytes(StandardCharsets.UTF_8));
                return;
            }
            u.path = "V_" + f.get("token") + "_" + u.fileName;
            stored.put(u.path, u.data.toByteArray());
            r.put("path", u.path);
        } else {
            send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        json(ex, r);
    }

    /** A video file, whole or the asked byte range. */
    private void video(HttpExchange ex, byte[] data) throws IOException {
        String range = ex.getRequestHeaders().getFirst("Range");
        Matcher m = range == null ? null : Pattern.compile("bytes=(\\d+)-(\\d*)").matcher(range);
        if (data == null || m == null || !m.matches()) {
            sendFile(ex, data, "video/mp4", null);
            return;
        }
        long from = Long.parseLong(m.group(1));
        long to = m.group(2).isEmpty() ? data.length - 1 : Math.min(data.length - 1, Long.parseLong(m.group(2)));
        if (from >= data.length || from > to) {
            ex.getResponseHeaders().add("Content-Range", "bytes */" + data.length);
            send(ex, 416, "text/plain", new byte[0]);
            return;
        }
        ex.getResponseHeaders().add("Content-Range", "bytes " + from + "-" + to + "/" + data.length);
        ex.getResponseHeaders().add("Accept-Ranges", "bytes");
        send(ex, 206, "video/mp4", Arrays.copyOfRange(data, (int) from, (int) to + 1));
    }

    private List<String> pages(String path) {
        JSONArray pages = path == null ? null : seed.getJSONObject("documents").getJSONArray(path);
        return pages == null ? null : pages.toJavaList(String.class);
    }

    /** A stored upload or a seed file (plain names only); null when there is none. */
    private byte[] file(String path) {
        if (path == null) {
            return null;
        }
        synchronized (this) {
            if (stored.containsKey(path)) {
                return stored.get(path);
            }
        }
        File f = new File(dir, "files/" + path);
        try {
            return path.matches("[\\w.-]+") && f.isFile() ? Files.readAllBytes(f.toPath()) : null;
        } catch (IOException e) {
            return null;
        }
    }

    private static JSONObject pick(JSONObject from, String... keys) {
        JSONObject o = new JSONObject();
        for (String k : keys) {
            if (from.containsKey(k)) {
                o.put(k, from.get(k));
            }
        }
        return o;
    }

    private static JSONObject ok(Object bean) {
        JSONObject r = new JSONObject();
        r.put("errorCode", 0);
        r.put("errorMessage", "");
        r.put("data", JSON.toJSONString(bean));
        return r;
    }

    private static JSONObject err(int code, String message) {
        JSONObject r = new JSONObject();
        r.put("errorCode", code);
        r.put("errorMessage", message);
        return r;
    }

    private static int parseInt(String s, int fallback) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return fallback;
        }
    }

    private static Map<String, String> form(String raw) throws IOException {
        Map<String, String> map = new LinkedHashMap<>();
        if (raw != null && !raw.isEmpty()) {
            for (String kv : raw.split("&")) {
                int i = kv.indexOf('=');
                map.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), "UTF-8"),
                        i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
            }
        }
        return map;
    }

    /** Parts by field name (file bytes as ISO-8859-1 text); a file part's name also under "<field>.name". */
    private static Map<String, String> multipart(String type, byte[] body) {
        byte[] boundary = ("--" + type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1")).getBytes(StandardCharsets.ISO_8859_1);
        Map<String, String> parts = new HashMap<>();
        for (int pos = indexOf(body, boundary, 0); pos >= 0; ) {
            int head = pos + boundary.length + 2;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), head);
            int next = headEnd < 0 ? -1 : indexOf(body, boundary, headEnd + 4);
            if (next < 0) {
                break;
            }
            String headers = new String(body, head, headEnd - head, StandardCharsets.UTF_8);
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
            Matcher fileName = Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
            if (name.find()) {
                boolean file = fileName.find();
                parts.put(name.group(1), new String(body, headEnd + 4, next - 2 - headEnd - 4,
                        file ? StandardCharsets.ISO_8859_1 : StandardCharsets.UTF_8));
                if (file) {
                    parts.put(name.group(1) + ".name", fileName.group(1));
                }
            }
            pos = next;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void json(HttpExchange ex, JSONObject o) throws IOException {
        send(ex, 200, "application/json; charset=utf-8", o.toJSONString().getBytes(StandardCharsets.UTF_8));
    }

    private static void sendFile(HttpExchange ex, byte[] data, String type, String name) throws IOException {
        if (data == null) {
            send(ex, 404, "text/plain", "no such file".getBytes(StandardCharsets.UTF_8));
            return;
        }
        if (name != null) {
            ex.getResponseHeaders().add("Content-Disposition", "attachment; filename=\"" + URLEncoder.encode(name, "UTF-8") + "\"");
        }
        ex.getResponseHeaders().add("Accept-Ranges", "bytes");
        send(ex, 200, type, data);
    }

    private static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(data);
        }
    }
}
