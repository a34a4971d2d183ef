package stub;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in (stubs/, see README) for the gateway's city lookup (the LBS server), started as "lbs":
 * GET /am/base/location/city/coord?ttid=&lng=&lat= answers the city, and its district where the
 * table has one, whose area holds the position: {"errno":0,"errmsg":"ok","data":[city]}. A position
 * in no city of the table, or a request without ttid and numeric lat and lng, gets an error number
 * and no data.
 */
public final class LbsServer implements StubServers.Part {

    private static final int NO_CITY = 10001;
    private static final int BAD_PARAMS = 10002;

    /**
     * The cities and their areas: cityId, city, countyId, district (empty for the whole city), then
     * the area's south, north, west and east edges in degrees. The first area that holds the
     * position answers, so a city's districts come before the city.
     */
    private static final String[][] AREAS = {
            {"110100", "北京市", "110101", "东城区", "39.85", "39.97", "116.39", "116.45"},
            {"110100", "北京市", "110102", "西城区", "39.86", "39.97", "116.30", "116.39"},
            {"110100", "北京市", "110108", "海淀区", "39.89", "40.16", "116.03", "116.30"},
            {"110100", "北京市", "", "", "39.44", "41.06", "115.42", "117.51"},
            {"310100", "上海市", "310115", "浦东新区", "30.85", "31.39", "121.50", "121.98"},
            {"310100", "上海市", "", "", "30.68", "31.87", "120.85", "122.20"},
            {"440300", "深圳市", "440305", "南山区", "22.48", "22.62", "113.87", "114.00"},
            {"440300", "深圳市", "", "", "22.45", "22.86", "113.75", "114.62"},
            {"440100", "广州市", "440106", "天河区", "23.10", "23.25", "113.29", "113.44"},
            {"440100", "广州市", "", "", "22.56", "23.93", "112.95", "114.05"},
    };

    @Override
    public List<String> hosts() {
        // The gateway hosts of net/ApiUrlFactory, one for each server mode.
        return Arrays.asList("gw.am.corp-api.example", "gw-pre.am.corp-api.example",
                "gw-test.intra.corp-api.example", "gw-dev.intra.corp-api.example");
    }

    @Override
    public void serve(HttpServer server) {
        server.createContext("/am/base/location/city/coord", this::lookup);
    }

    private void lookup(HttpExchange exchange) throws IOException {
        if (!"GET".equals(exchange.getRequestMethod())) {
            exchange.sendResponseHeaders(405, -1);
            exchange.close();
            return;
        }
        Map<String, String> query = StubServers.params(exchange);
        double lat = degrees(query.get("lat"));
        double lng = degrees(query.get("lng"));
        String[] area = area(lat, lng);
        Map<String, Object> answer = new LinkedHashMap<>();
        List<Map<String, Object>> data = new ArrayList<>();
        if (query.get("ttid") == null || Double.isNaN(lat) || Double.isNaN(lng)) {
            answer.put("errno", BAD_PARAMS);
            answer.put("errmsg", "ttid, lat and lng are required");
        } else if (area == null) {
            answer.put("errno", NO_CITY);
            answer.put("errmsg", "no city at this position");
        } else {
            answer.put("errno", 0);
            answer.put("errmsg", "ok");
            Map<String, Object> city = new LinkedHashMap<>();
            city.put("cityId", area[0]);
            city.put("amCityId", area[0]);
            city.put("cityDesc", area[1]);
            city.put("countyId", area[2]);
            city.put("countyDesc", area[3]);
            data.add(city);
        }
        answer.put("data", data);
        StubServers.answer(exchange, 200, new Gson().toJson(answer));
    }

    /** The number, or NaN when it is missing or not a number. */
    private static double degrees(String value) {
        try {
            return Double.parseDouble(value);
        } catch (NullPointerException | NumberFormatException e) {
            return Double.NaN;
        }
    }

    private static String[] area(double lat, double lng) {
        for (String[] area : AREAS) {
            if (lat >= Double.parseDouble(area[4]) && lat <= Double.parseDouble(area[5])
                    && lng >= Double.parseDouble(area[6]) && lng <= Double.parseDouble(area[7])) {
                return area;
            }
        }
        return null;
    }
}
