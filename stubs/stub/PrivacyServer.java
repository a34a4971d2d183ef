package stub;

import android.util.Log;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Stand-in (stubs/, see README) for the privacy server: the documents that each scene asks users
 * to agree to, and the signs. popList answers, for the scenes asked (scene_str, comma separated),
 * the document of each scene that the token's user has not signed yet (scene_map: scene to doc id,
 * doc_map: doc id to the document); sign records the token's signing of a scene's document, so
 * that the next popList leaves it out. A request without appid or caller is answered with errno
 * 10001, one without a token (no signed-in user) with 40101, as the app's parser reads errno.
 */
public final class PrivacyServer implements StubServers.Part {

    /** A document: its scene, id, title, text, link and buttons. */
    private static final String[][] DOCUMENTS = {
            {"app", "50005447", "隐私政策更新", "我们更新了隐私政策，补充了充电站导航与扫码充电所需的位置和相机信息的说明。请阅读并确认。",
                    "《隐私政策》", "https://h5.corp-api.example/h5/privacy?doc=50005447", "同意", "不同意"},
            {"legal_notice", "50005520", "法律声明", "使用站点经营工具前，请阅读法律声明，了解服务条款与责任范围。",
                    "《法律声明》", "https://h5.corp-api.example/h5/legal?doc=50005520", "我知道了", "取消"},
    };

    /** The signs made: token, scene and doc id of each. */
    private static final List<String[]> SIGNS = Collections.synchronizedList(new ArrayList<>());

    @Override
    public List<String> hosts() {
        return Collections.singletonList("api.privacy-host.example");
    }

    @Override
    public void serve(HttpServer server) {
        server.createContext("/gulfstream/confucius/api/privacy/app/popList", this::popList);
        server.createContext("/gulfstream/confucius/api/privacy/app/sign", this::sign);
    }

    /** The signs recorded so far (token, scene, doc id). */
    public static List<String[]> signs() {
        return new ArrayList<>(SIGNS);
    }

    private static boolean signed(String token, String docId) {
        for (String[] sign : signs()) {
            if (sign[0].equals(token) && sign[2].equals(docId)) {
                return true;
            }
        }
        return false;
    }

    private void popList(HttpExchange exchange) throws IOException {
        Map<String, String> params = StubServers.params(exchange);
        try {
            JSONObject answer = new JSONObject();
            if (!params.containsKey("appid") || !params.containsKey("caller")) {
                StubServers.answer(exchange, 200, answer.put("errno", 10001).put("errmsg", "参数错误").toString());
                return;
            }
            if (!params.containsKey("token")) {
                StubServers.answer(exchange, 200, answer.put("errno", 40101).put("errmsg", "未登录").toString());
                return;
            }
            JSONObject sceneMap = new JSONObject();
            JSONObject docMap = new JSONObject();
            List<String> scenes = Arrays.asList(String.valueOf(params.get("scene_str")).split(","));
            for (String[] doc : DOCUMENTS) {
                if (scenes.contains(doc[0]) && !signed(params.get("token"), doc[1])) {
                    sceneMap.put(doc[0], doc[1]);
                    docMap.put(doc[1], new JSONObject().put("doc_id", Integer.parseInt(doc[1])).put("status", 0)
                            .put("title", doc[2]).put("content", doc[3]).put("link_text", doc[4]).put("link_url", doc[5])
                            .put("agree_btn_text", doc[6]).put("disagree_btn_text", doc[7]).put("lang", params.get("lang")));
                }
            }
            Log.i("PrivacyServer", "popList " + scenes + " -> " + sceneMap);
            answer.put("errno", 0).put("errmsg", "ok").put("data", new JSONObject().put("scene_map", sceneMap).put("doc_map", docMap));
            StubServers.answer(exchange, 200, answer.toString());
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    private void sign(HttpExchange exchange) throws IOException {
        Map<String, String> params = StubServers.params(exchange);
        try {
            JSONObject answer = new JSONObject();
            if (!params.containsKey("token")) {
                answer.put("errno", 40101).put("errmsg", "未登录");
            } else if (!params.containsKey("doc_id") || !params.containsKey("appid")) {
                answer.put("errno", 10001).put("errmsg", "参数错误");
            } else {
                SIGNS.add(new String[]{params.get("token"), String.valueOf(params.get("scene")), params.get("doc_id")});
                Log.i("PrivacyServer", "sign doc " + params.get("doc_id") + " of scene " + params.get("scene") + " for token " + params.get("token"));
                answer.put("errno", 0).put("errmsg", "ok");
            }
            StubServers.answer(exchange, 200, answer.toString());
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }
}
