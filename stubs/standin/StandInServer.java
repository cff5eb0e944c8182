// Stand-in for the app's server and for the places autocomplete service, neither of which can be
// had here. One small HTTP server on 127.0.0.1 does their work in memory for exactly the calls
// that the app makes: users, push tokens, uploaded videos and who they are for, seen and deleted
// state, the stored files served back by URL, and place names from places.txt beside this file.
// Status codes are ConstData's; JSON keys are the app's request and response field names.
package standin;

import com.dalvitia.model.ConstData;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StandInServer {

    /** Where the places service answers; the app's setting dalvitia.places is this with the base URL. */
    public static final String PLACES_PATH = "place/autocomplete/json?input=";

    private static final Pattern PART_NAME = Pattern.compile("name=\"([^\"]*)\"");

    private static class Video {
        JsonObject info;
        List<String> to;
        byte[] file;
        Set<String> seenBy = new HashSet<>();
        Set<String> deletedFor = new HashSet<>();
    }

    private final HttpServer server;
    private final Gson gson = new Gson();
    private final List<String> places = new ArrayList<>();
    private final Map<String, JsonObject> usersByName = new HashMap<>();
    private final Map<String, String> tokensByUser = new HashMap<>();
    private final Map<String, Video> videosByKey = new LinkedHashMap<>();

    /**
     * Starts on the port, or on a free one when it is 0.
     */
    public StandInServer(int port) throws IOException {
        try (InputStream in = StandInServer.class.getResourceAsStream("places.txt")) {
            for (String place : new String(readAll(in), StandardCharsets.UTF_8).split("\n")) {
                if (!place.trim().isEmpty())
                    places.add(place.trim());
            }
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        StandInServer standIn = new StandInServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Stand-in server: -Ddalvitia.server=" + standIn.getBaseUrl()
                + " -Ddalvitia.places=" + standIn.getBaseUrl() + PLACES_PATH);
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    /** The push token registered for a user's email, or null. */
    public synchronized String getToken(String user) {
        return tokensByUser.get(user);
    }

    /** Whether the user sent a seen notice for the video. */
    public synchronized boolean isSeenBy(String fileHashKey, String user) {
        Video video = videosByKey.get(fileHashKey);
        return video != null && video.seenBy.contains(user);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            byte[] body = readAll(exchange.getRequestBody());
            Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
            switch (path) {
                case "/user/registerUser":
                    replyStatus(exchange, registerUser(parse(body)));
                    break;
                case "/user/registerNotification":
                    replyStatus(exchange, registerNotification(parse(body)));
                    break;
                case "/video/sendVideo":
                    reply(exchange, 200, "application/json", gson.toJson(sendVideo(exchange, body)));
                    break;
                case "/video/getVideo":
                    reply(exchange, 200, "application/json", gson.toJson(getVideo(query.get("email"), query.get("mobile"))));
                    break;
                case "/video/seenVideo":
                case "/video/deleteVideo":
                    replyStatus(exchange, markVideo(parse(body), path.endsWith("seenVideo")));
                    break;
                case "/place/autocomplete/json":
                    reply(exchange, 200, "application/json", gson.toJson(findPlaces(query.get("input"))));
                    break;
                default:
                    Video video = path.startsWith("/files/") ? videosByKey.get(path.substring(7)) : null;
                    if (video != null)
                        reply(exchange, 200, "video/mp4", video.file);
                    else
                        reply(exchange, 404, "text/plain", "Not found");
            }
        } catch (RuntimeException e) {
            reply(exchange, 500, "text/plain", String.valueOf(e));
        }
    }

    private int registerUser(JsonObject request) {
        for (String field : new String[]{"username", "email", "mobile", "gender", "location"}) {
            if (text(request, field).isEmpty())
                return ConstData.STATUS_INVALID_PARAMETER_VALUES;
        }
        JsonObject known = usersByName.get(text(request, "username"));
        // The same user may sign up again; another email under a known name is a clash.
        if (known != null && !text(known, "email").equals(text(request, "email")))
            return ConstData.STATUS_FAIL_USERNAME_ALREADY_EXIST;
        usersByName.put(text(request, "username"), request);
        return ConstData.STATUS_SUCCESS;
    }

    private int registerNotification(JsonObject request) {
        String user = text(request, "user");
        for (JsonObject known : usersByName.values()) {
            if (text(known, "email").equals(user)) {
                tokensByUser.put(user, text(request, "token"));
                return ConstData.STATUS_SUCCESS;
            }
        }
        return ConstData.STATUS_FAIL_USER_NOT_EXIST;
    }

    private JsonObject sendVideo(HttpExchange exchange, byte[] body) {
        Map<String, byte[]> parts = parseMultipart(body, exchange.getRequestHeaders().getFirst("Content-Type"));
        JsonObject response = new JsonObject();
        if (!parts.containsKey("toContact") || !parts.containsKey("videoInfo") || !parts.containsKey("videoFile")) {
            response.addProperty("status", ConstData.STATUS_INVALID_PARAMETER_VALUES);
            return response;
        }
        Video video = new Video();
        video.to = Arrays.asList(gson.fromJson(new String(parts.get("toContact"), StandardCharsets.UTF_8), String[].class));
        video.info = parse(parts.get("videoInfo"));
        video.file = parts.get("videoFile");
        String fileHashKey = text(video.info, "fileHashKey");
        videosByKey.put(fileHashKey, video);

        response.addProperty("status", ConstData.STATUS_SUCCESS);
        response.addProperty("fileHashKey", fileHashKey);
        response.addProperty("s3url", getBaseUrl() + "files/" + fileHashKey);
        return response;
    }

    /**
     * The videos sent to the email or the mobile number that the user has neither seen nor
     * deleted. Mobile numbers are compared without their spaces.
     */
    private JsonArray getVideo(String email, String mobile) {
        JsonArray result = new JsonArray();
        String number = mobile == null ? "" : mobile.replace(" ", "");
        for (Map.Entry<String, Video> entry : videosByKey.entrySet()) {
            Video video = entry.getValue();
            boolean forUser = email != null && !email.isEmpty() && video.to.contains(email);
            for (String to : video.to)
                forUser |= !number.isEmpty() && to.replace(" ", "").equals(number);
            if (!forUser || video.seenBy.contains(email) || video.deletedFor.contains(email))
                continue;
            JsonObject item = new JsonObject();
            item.addProperty("fileHashKey", entry.getKey());
            item.addProperty("senderName", text(video.info, "senderName"));
            item.addProperty("subject", text(video.info, "subject"));
            item.addProperty("s3url", getBaseUrl() + "files/" + entry.getKey());
            item.addProperty("email", text(video.info, "email"));
            item.addProperty("mobile", text(video.info, "mobile"));
            item.add("readReciept", video.info.get("readReceipt"));
            for (String field : new String[]{"deleteAfterView", "cardType", "day", "time", "repeatWeekly"})
                item.add(field, video.info.get(field));
            result.add(item);
        }
        return result;
    }

    private int markVideo(JsonObject request, boolean seen) {
        Video video = videosByKey.get(text(request, "fileHashKey"));
        if (video == null || text(request, "user").isEmpty())
            return ConstData.STATUS_INVALID_PARAMETER_VALUES;
        (seen ? video.seenBy : video.deletedFor).add(text(request, "user"));
        return ConstData.STATUS_SUCCESS;
    }

    private JsonObject findPlaces(String input) {
        JsonArray predictions = new JsonArray();
        String wanted = input == null ? "" : input.toLowerCase();
        for (int i = 0; i < places.size(); i++) {
            if (places.get(i).toLowerCase().contains(wanted)) {
                JsonObject prediction = new JsonObject();
                prediction.addProperty("description", places.get(i));
                prediction.addProperty("reference", "place-" + i);
                predictions.add(prediction);
            }
        }
        // Only predictions are sent; the places service also returns a status such as OK.
        JsonObject response = new JsonObject();
        response.add("predictions", predictions);
        return response;
    }

    private JsonObject parse(byte[] json) {
        JsonObject object = gson.fromJson(new String(json, StandardCharsets.UTF_8), JsonObject.class);
        return object != null ? object : new JsonObject();
    }

    private static String text(JsonObject object, String field) {
        return object.has(field) && !object.get(field).isJsonNull() ? object.get(field).getAsString() : "";
    }

    /**
     * A "+" stays a plus sign, as in a mobile number; a space comes as %20.
     */
    private static Map<String, String> parseQuery(String rawQuery) throws UnsupportedEncodingException {
        Map<String, String> query = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int equals = pair.indexOf('=');
                if (equals > 0)
                    query.put(pair.substring(0, equals), URLDecoder.decode(pair.substring(equals + 1).replace("+", "%2B"), "UTF-8"));
            }
        }
        return query;
    }

    private static Map<String, byte[]> parseMultipart(byte[] body, String contentType) {
        Map<String, byte[]> parts = new HashMap<>();
        if (contentType == null || !contentType.contains("boundary="))
            return parts;
        byte[] boundary = ("--" + contentType.substring(contentType.indexOf("boundary=") + 9)).getBytes(StandardCharsets.ISO_8859_1);
        byte[] headerEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int position = indexOf(body, boundary, 0);
        while (position >= 0 && position + boundary.length + 2 <= body.length && body[position + boundary.length] != '-') {
            int headersStart = position + boundary.length + 2;
            int dataStart = indexOf(body, headerEnd, headersStart) + headerEnd.length;
            position = indexOf(body, boundary, dataStart);
            if (dataStart < headerEnd.length || position < 0)
                break;
            Matcher name = PART_NAME.matcher(new String(body, headersStart, dataStart - headersStart, StandardCharsets.ISO_8859_1));
            if (name.find())
                parts.put(name.group(1), Arrays.copyOfRange(body, dataStart, position - 2));
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j])
                    continue outer;
            }
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int count;
        while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
        return out.toByteArray();
    }

    private void replyStatus(HttpExchange exchange, int status) throws IOException {
        JsonObject response = new JsonObject();
        response.addProperty("status", status);
        reply(exchange, 200, "application/json", gson.toJson(response));
    }

    private static void reply(HttpExchange exchange, int code, String contentType, String body) throws IOException {
        reply(exchange, code, contentType, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void reply(HttpExchange exchange, int code, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
