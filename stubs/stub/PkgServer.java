package stub;

import android.util.Log;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Stand-in (stubs/, see README) for the offline-package server of the pkg SDK (DownloadMgr),
 * started as "pkg". Each package it holds is built at start from a folder of page files,
 * stubs/pages/KEY: a zip of the files and of the offline_pkg.conf that describes the package
 * (key, type, version, manifest: each file's address on the H5 host and its path in the zip;
 * index.html is the address of the page itself), with the zip's md5 as its hash.
 * POST /pkgs/getUpdates (JSON: xenv, pkgs [{key, version}] that the app has; the user's token in
 * a header) answers errno 0 and each package that the app does not have at this version, to "add"
 * from the zip's url with its hash; a package the app has at this version is left out.
 * GET /pkgs/zip/KEY/VERSION.zip sends the zip. "pkg-damaged" is the same server sending each zip
 * cut short, as a broken download arrives.
 */
public final class PkgServer implements StubServers.Part {

    /** The packages: key (its folder), type, version, and the H5 address its files are served at. */
    private static final String[][] PACKAGES = {
            {"toolbox", "h5", "1.0.3", "https://h5.corp-api.example/h5/"},
    };

    /** What the server was asked, in order: "getUpdates ..." and "zip KEY VERSION" lines. */
    private static final List<String> REQUESTS = Collections.synchronizedList(new ArrayList<>());

    private final boolean damaged;
    private final List<byte[]> zips = new ArrayList<>();

    PkgServer(boolean damaged) {
        this.damaged = damaged;
    }

    @Override
    public List<String> hosts() {
        // The SDK's update hosts: online, pre and dev (PkgConstant; the app names none of its own).
        return Arrays.asList("offline-pkg.example", "offline-pkg-pre.example", "offline-pkg-dev.example");
    }

    @Override
    public void serve(HttpServer server) {
        try {
            for (String[] pkg : PACKAGES) {
                zips.add(zip(pkg));
            }
        } catch (IOException | JSONException e) {
            throw new IllegalStateException(e);
        }
        server.createContext("/pkgs/getUpdates", this::getUpdates);
        server.createContext("/pkgs/zip/", this::download);
    }

    /** The requests so far, e.g. "getUpdates token=t1 has [toolbox@1.0.3] -> []", "zip toolbox 1.0.3". */
    public static List<String> requests() {
        return new ArrayList<>(REQUESTS);
    }

    private static byte[] zip(String[] pkg) throws IOException, JSONException {
        Path folder = new File("stubs/pages", pkg[0]).toPath();
        List<Path> files;
        try (Stream<Path> walk = Files.walk(folder)) {
            files = walk.filter(Files::isRegularFile).sorted().collect(Collectors.toList());
        }
        JSONArray manifest = new JSONArray();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (Path file : files) {
                String target = folder.relativize(file).toString().replace(File.separatorChar, '/');
                manifest.put(new JSONObject().put("target", target)
                        .put("resource", pkg[3] + (target.equals("index.html") ? pkg[0] : target)));
                zip.putNextEntry(new ZipEntry(target));
                zip.write(Files.readAllBytes(file));
            }
            zip.putNextEntry(new ZipEntry("offline_pkg.conf"));
            zip.write(new JSONObject().put("key", pkg[0]).put("type", pkg[1]).put("version", pkg[2])
                    .put("manifest", manifest).toString().getBytes(StandardCharsets.UTF_8));
        }
        return bytes.toByteArray();
    }

    private static String md5(byte[] data) {
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(data)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private void getUpdates(HttpExchange exchange) throws IOException {
        try {
            JSONObject body = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            JSONArray has = body.optJSONArray("pkgs");
            List<String> reported = new ArrayList<>();
            for (int i = 0; has != null && i < has.length(); i++) {
                reported.add(has.getJSONObject(i).optString("key") + "@" + has.getJSONObject(i).optString("version"));
            }
            JSONArray pkgs = new JSONArray();
            List<String> answered = new ArrayList<>();
            for (int p = 0; p < PACKAGES.length; p++) {
                String[] pkg = PACKAGES[p];
                if (reported.contains(pkg[0] + "@" + pkg[2])) {
                    continue;
                }
                String url = "https://" + hosts().get(0) + "/pkgs/zip/" + pkg[0] + "/" + pkg[2] + ".zip";
                pkgs.put(new JSONObject().put("key", pkg[0]).put("type", pkg[1]).put("version", pkg[2])
                        .put("operate", "add").put("url", url).put("hash", md5(zips.get(p))));
                answered.add(pkg[0] + "@" + pkg[2] + " " + url);
            }
            String line = "getUpdates " + body.optJSONObject("mode") + " token=" + exchange.getRequestHeaders().getFirst("token")
                    + " has " + reported + " -> " + answered;
            REQUESTS.add(line);
            Log.i("PkgServer", line);
            StubServers.answer(exchange, 200, new JSONObject().put("errno", 0).put("errmsg", "ok")
                    .put("data", new JSONObject().put("pkgs", pkgs)).toString());
        } catch (JSONException e) {
            StubServers.answer(exchange, 400, "{\"errno\":10001,\"errmsg\":\"参数错误\"}");
        }
    }

    private void download(HttpExchange exchange) throws IOException {
        String[] path = exchange.getRequestURI().getPath().substring("/pkgs/zip/".length()).split("/");
        for (int p = 0; p < PACKAGES.length; p++) {
            if (path.length == 2 && path[0].equals(PACKAGES[p][0]) && path[1].equals(PACKAGES[p][2] + ".zip")) {
                byte[] zip = zips.get(p);
                byte[] sent = damaged ? Arrays.copyOf(zip, zip.length / 2) : zip;
                String line = "zip " + PACKAGES[p][0] + " " + PACKAGES[p][2];
                REQUESTS.add(line);
                Log.i("PkgServer", line + ": " + sent.length + " of " + zip.length + " bytes sent");
                exchange.getResponseHeaders().set("Content-Type", "application/zip");
                exchange.sendResponseHeaders(200, sent.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(sent);
                }
                return;
            }
        }
        exchange.sendResponseHeaders(404, -1);
        exchange.close();
    }
}
