/*
 * Answers the sign-in service's calls on the device instead of sending them to the service. Each
 * request becomes JSON and is logged with its path, and fixed rules and the preferences table
 * decide the answer. Gson parses that answer into the response type, which is handed to onSuccess
 * through UiThreadHandler, so errors arrive only as a nonzero errno.
 */
package com.didi.unifylogin.base.net;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;
import android.util.Log;

import com.didi.sdk.util.UiThreadHandler;
import com.didi.unifylogin.api.LoginFacadeApi;
import com.didi.unifylogin.api.LoginInitParam;
import com.didi.unifylogin.base.net.pojo.request.CommonVerifyParam;
import com.didi.unifylogin.base.net.pojo.request.GetVerifyTypesParam;
import com.didi.unifylogin.base.net.pojo.request.LoginTypeParam;
import com.didi.unifylogin.base.net.pojo.request.MfaCodeMtParam;
import com.didi.unifylogin.base.net.pojo.request.SignOffParam;
import com.didi.unifylogin.base.net.pojo.request.VerifyOrderParam;
import com.didi.unifylogin.base.net.pojo.request.VerifySlideParam;
import com.didi.unifylogin.base.net.pojo.response.BaseResponse;
import com.didi.unifylogin.base.net.pojo.response.CodeMtResponse;
import com.didi.unifylogin.base.net.pojo.response.GetVerifyTypesResponse;
import com.didi.unifylogin.base.net.pojo.response.LoginTypeResponse;
import com.didi.unifylogin.base.net.pojo.response.SignInResponse;
import com.didi.unifylogin.utils.phone.PhoneUtils;
import com.didichuxing.foundation.rpc.RpcService;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.crypto.Cipher;

/**
 * Stand-in (stubs/, see README) for the login SDK's calls to the sign-in service, which is not
 * rebuilt: each request is made into JSON as it would go to the passport host and answered here,
 * on the main thread as the RPC library delivers answers, from a small table:
 * <ul>
 * <li>a code sent to a phone (its text is logged, as the SMS the phone gets) is the phone's last
 * six digits; any other gives WRONG_CODE;</li>
 * <li>the login ways are "code" only; a phone change or retrieval offers an order check (3) and a
 * code (5), a retrieval only for a phone with an account (else NO_ACCOUNT); a multi-factor check
 * offers a code (MFA_TYPES);</li>
 * <li>the phones of RISK_PHONES are asked for a risk check on sign-in (RISK): the ID card's last
 * six characters (1) or an order number (6), as the table has them;</li>
 * <li>the accounts (phone to uid, password digest) and the live tickets are kept in the
 * preferences "one_login_accounts"; a phone's uid is made from it the first time it signs in.</li>
 * </ul>
 */
public final class LoginNet {

    public static final int WRONG_CODE = 41073;
    public static final int NO_ACCOUNT = 41009;
    public static final int MFA_TYPES = 41096;
    public static final int RISK = 41011;
    public static final int REFUSED = 41000;

    /** Phone, the ID card's last six characters, an order number of the account. */
    private static final String[][] RISK_PHONES = {{"13800000099", "11010X", "20240001"}};
    private static final String CUSTOMER_SERVICE_PHONE = "4000000000";

    private static LoginNet sInstance;
    private static KeyPair sKeys;

    private final Context context;
    private final Gson gson = new Gson();
    /** Phones that passed a check of a phone change or retrieval, or a risk check, in this run. */
    private final Set<String> verified = new HashSet<>();
    /** Multi-factor session to the phone its code went to. */
    private final Map<String, String> sessions = new HashMap<>();

    private LoginNet(Context context) {
        this.context = context.getApplicationContext();
        LoginInitParam param = LoginFacadeApi.param();
        LoginEnvironment environment = param == null || param.netModeListener == null ? LoginEnvironment.RELEASE
                : param.netModeListener.get2Environment();
        String host = environment == LoginEnvironment.DEBUG ? LoginNetConstants.DEBUG_PASSPORT_URL
                : environment == LoginEnvironment.PRE_RELEASE ? LoginNetConstants.PRE_PASSPORT_URL : LoginNetConstants.RELEASE_PASSPORT_URL;
        Log.i("LoginNet", "sign-in service " + host + " (" + environment + "): answered on the device");
    }

    public static synchronized LoginNet getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new LoginNet(context);
        }
        return sInstance;
    }

    /** The service's public key, for RsaEncryptUtil. */
    public static synchronized PublicKey publicKey() throws Exception {
        // The key pair is made on the device the first time this is called. If it has not been
        // called in this process, sKeys is null in setPassword, and an encrypted password is
        // answered with REFUSED.
        if (sKeys == null) {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(1024);
            sKeys = generator.generateKeyPair();
        }
        return sKeys.getPublic();
    }

    // ---- the calls of the login screens

    public void signOff(SignOffParam param, RpcService.Callback<BaseResponse> callback) {
        JsonObject request = request("signOff", param);
        accounts().edit().remove("ticket_" + str(request, "ticket")).apply();
        answer(callback, ok(), BaseResponse.class);
    }

    public void getLoginType(LoginTypeParam param, RpcService.Callback<LoginTypeResponse> callback) {
        request("getLoginType", param);
        JsonObject answer = ok();
        JsonArray types = new JsonArray();
        types.add("code");
        answer.add("login_type", types);
        answer.addProperty("time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date()));
        answer(callback, answer, LoginTypeResponse.class);
    }

    public void getVerifyTypes(GetVerifyTypesParam param, RpcService.Callback<GetVerifyTypesResponse> callback) {
        JsonObject request = request("getVerifyTypes", param);
        String cell = cellOf(request);
        // A retrieval looks the account up by the phone, and any other scene needs a ticket that
        // signIn issued and signOff has not removed.
        if (request.get("scene").getAsInt() == LoginScene.SCENE_RETRIEVE.getSceneNum() ? uidOf(cell) == null
                : uidOfTicket(str(request, "ticket")) == null) {
            answer(callback, error(NO_ACCOUNT, "未找到账号"), GetVerifyTypesResponse.class);
            return;
        }
        JsonObject answer = ok();
        answer.add("verify_types", types(3, 5));
        answer(callback, answer, GetVerifyTypesResponse.class);
    }

    public void getCommonVerifyTypes(GetVerifyTypesParam param, RpcService.Callback<GetVerifyTypesResponse> callback) {
        JsonObject request = request("getCommonVerifyTypes", param);
        JsonObject answer = error(MFA_TYPES, "请完成安全验证");
        JsonArray types = types(5);
        types.get(0).getAsJsonObject().addProperty("content", "短信验证 " + PhoneUtils.hideMiddleDigital(cellOf(request)));
        answer.add("verify_comment", types);
        answer.addProperty("mfa_title", "安全验证");
        answer.addProperty("mfa_sub_title", "为了你的账号安全，请先完成验证");
        answer(callback, answer, GetVerifyTypesResponse.class);
    }

    public void mfaCodeMt(MfaCodeMtParam param, RpcService.Callback<CodeMtResponse> callback) {
        JsonObject request = request("mfaCodeMt", param);
        String cell = cellOf(request);
        sessions.put(str(request, "verify_session_id"), cell);
        sendCode(cell);
        answer(callback, ok(), CodeMtResponse.class);
    }

    public void toCommonVerify(CommonVerifyParam param, RpcService.Callback<BaseResponse> callback) {
        JsonObject request = request("toCommonVerify", param);
        String cell = sessions.get(str(request, "verify_session_id"));
        // Only verify types 4 and 5 are checked against the code, and any other type passes. A
        // session id that mfaCodeMt never saw gives a null cell, which has no code, so the answer
        // is a wrong code.
        boolean byCode = "4".equals(str(request, "verify_type")) || "5".equals(str(request, "verify_type"));
        answer(callback, !byCode || isCode(cell, str(request, "code")) ? ok() : wrongCode(), BaseResponse.class);
    }

    public void verifyOrder(VerifyOrderParam param, RpcService.Callback<BaseResponse> callback) {
        JsonObject request = request("verifyOrder", param);
        JsonArray orders = request.getAsJsonArray("order_id_list");
        // Any two non-empty order numbers pass; they are not compared with the account's orders.
        if (orders.size() != 2 || orders.get(0).getAsString().isEmpty() || orders.get(1).getAsString().isEmpty()) {
            answer(callback, error(REFUSED, "请输入两个订单号"), BaseResponse.class);
            return;
        }
        verified.add(cellOf(request));
        answer(callback, ok(), BaseResponse.class);
    }

    public void verifySlider(VerifySlideParam param, RpcService.Callback<BaseResponse> callback) {
        request("verifySlider", param);
        answer(callback, ok(), BaseResponse.class);
    }

    // ---- the calls of the stand-in's own screens and presenters

    /** Sends a code to the phone. */
    public void codeMt(int scene, String cell, RpcService.Callback<CodeMtResponse> callback) {
        request("codeMt", plain(scene, cell));
        sendCode(cell);
        answer(callback, ok(), CodeMtResponse.class);
    }

    /** Signs the phone in with its code. */
    public void loginByCode(int scene, String cell, String code, RpcService.Callback<SignInResponse> callback) {
        JsonObject request = plain(scene, cell);
        request.addProperty("code", code);
        request("loginByCode", request);
        if (!isCode(cell, code)) {
            answer(callback, wrongCode(), SignInResponse.class);
        } else if (riskOf(cell) != null && !verified.contains(cell)) {
            answer(callback, risk(), SignInResponse.class);
        } else {
            answer(callback, signIn(cell), SignInResponse.class);
        }
    }

    /** A risk check of a sign-in: type 1 the ID card's last six characters, 6 an order number. */
    public void verifyPersonInfo(int scene, String cell, int type, String value, RpcService.Callback<SignInResponse> callback) {
        JsonObject request = plain(scene, cell);
        request.addProperty("verify_type", type);
        request.addProperty("value", value);
        request("verifyPersonInfo", request);
        String[] risk = riskOf(cell);
        if (risk == null || value == null || !value.equalsIgnoreCase(type == 1 ? risk[1] : risk[2])) {
            answer(callback, error(REFUSED, "验证未通过，请重新输入"), SignInResponse.class);
            return;
        }
        verified.add(cell);
        answer(callback, signIn(cell), SignInResponse.class);
    }

    /** The code of a phone change or retrieval. */
    public void checkCode(int scene, String cell, String code, RpcService.Callback<BaseResponse> callback) {
        JsonObject request = plain(scene, cell);
        request.addProperty("code", code);
        request("checkCode", request);
        if (!isCode(cell, code)) {
            answer(callback, wrongCode(), BaseResponse.class);
            return;
        }
        verified.add(cell);
        answer(callback, ok(), BaseResponse.class);
    }

    /** Moves the account (of the ticket, else of the checked old phone) to the new phone. */
    public void setCell(int scene, String ticket, String cell, String newCell, RpcService.Callback<BaseResponse> callback) {
        JsonObject request = plain(scene, cell);
        request.addProperty("ticket", ticket);
        request.addProperty("new_cell", newCell);
        request("setCell", request);
        String uid = uidOfTicket(ticket);
        if (uid == null && verified.contains(cell)) {
            uid = uidOf(cell);
        }
        String oldCell = uid == null ? null : phoneOf(uid);
        if (uid == null || !verified.contains(cell)) {
            answer(callback, error(REFUSED, "请先完成身份验证"), BaseResponse.class);
        } else if (!PhoneUtils.isPhoneValid(newCell)) {
            answer(callback, error(REFUSED, "请输入正确的手机号"), BaseResponse.class);
        } else if (newCell.equals(oldCell)) {
            answer(callback, error(REFUSED, "新手机号与当前手机号相同"), BaseResponse.class);
        } else if (uidOf(newCell) != null) {
            answer(callback, error(REFUSED, "该手机号已绑定其他账号"), BaseResponse.class);
        } else {
            accounts().edit().remove("uid_" + oldCell).putString("uid_" + newCell, uid).putString("phone_" + uid, newCell).apply();
            verified.remove(cell);
            answer(callback, ok(), BaseResponse.class);
        }
    }

    /** Sets the password of the ticket's account (encrypted with the service's key when the app asks for it); only a digest is kept. */
    public void setPassword(int scene, String ticket, String password, boolean encrypted, RpcService.Callback<BaseResponse> callback) {
        JsonObject request = plain(scene, null);
        request.addProperty("ticket", ticket);
        request.addProperty(encrypted ? "password_encrypted" : "password", password);
        request("setPassword", request);
        String uid = uidOfTicket(ticket);
        if (uid == null) {
            answer(callback, error(REFUSED, "请先登录"), BaseResponse.class);
            return;
        }
        try {
            if (encrypted) {
                Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
                cipher.init(Cipher.DECRYPT_MODE, sKeys.getPrivate());
                password = new String(cipher.doFinal(Base64.decode(password, Base64.NO_WRAP)), StandardCharsets.UTF_8);
            }
            byte[] digest = MessageDigest.getInstance("SHA-256").digest((uid + ":" + password).getBytes(StandardCharsets.UTF_8));
            accounts().edit().putString("pwd_" + uid, Base64.encodeToString(digest, Base64.NO_WRAP)).apply();
            answer(callback, ok(), BaseResponse.class);
        } catch (Exception e) {
            answer(callback, error(REFUSED, "密码无法读取"), BaseResponse.class);
        }
    }

    // ---- the table

    private SharedPreferences accounts() {
        return context.getSharedPreferences("one_login_accounts", Context.MODE_PRIVATE);
    }

    private String uidOf(String cell) {
        return accounts().getString("uid_" + cell, null);
    }

    private String phoneOf(String uid) {
        return accounts().getString("phone_" + uid, null);
    }

    private String uidOfTicket(String ticket) {
        return ticket == null ? null : accounts().getString("ticket_" + ticket, null);
    }

    private static String[] riskOf(String cell) {
        for (String[] risk : RISK_PHONES) {
            if (risk[0].equals(cell)) {
                return risk;
            }
        }
        return null;
    }

    private void sendCode(String cell) {
        Log.i("LoginNet", "SMS to " + PhoneUtils.hideMiddleDigital(cell) + ": 验证码 " + codeOf(cell));
    }

    private static String codeOf(String cell) {
        // The code is the phone's last six characters, so 13800000099 gives 000099. A phone
        // shorter than six characters has no code, so isCode is false for it.
        return cell == null || cell.length() < 6 ? null : cell.substring(cell.length() - 6);
    }

    private static boolean isCode(String cell, String code) {
        return code != null && code.equals(codeOf(cell));
    }

    /** The phone's account (made the first time) with a new ticket. */
    private JsonObject signIn(String cell) {
        String uid = uidOf(cell);
        boolean newUser = uid == null;
        if (newUser) {
            // A new uid comes from the name-based UUID of "uid:" plus the phone, keeping the top
            // 64 bits with the sign bit cleared. The same phone therefore gets the same uid on
            // every device and in every run.
            uid = Long.toString(UUID.nameUUIDFromBytes(("uid:" + cell).getBytes(StandardCharsets.UTF_8)).getMostSignificantBits() & Long.MAX_VALUE);
        }
        String ticket = UUID.randomUUID().toString().replace("-", "");
        accounts().edit().putString("uid_" + cell, uid).putString("phone_" + uid, cell).putString("ticket_" + ticket, uid).apply();
        JsonObject answer = ok();
        answer.addProperty("uid", uid);
        answer.addProperty("ticket", ticket);
        answer.addProperty("new_user", newUser);
        return answer;
    }

    private static JsonObject risk() {
        JsonObject info = new JsonObject();
        info.addProperty("title", "身份验证");
        info.addProperty("sub_title", "当前登录存在风险，请选择一种方式验证身份");
        JsonArray list = new JsonArray();
        list.add(check(1, "验证身份证号", "请输入身份证号后6位"));
        list.add(check(6, "验证订单号", "请输入该账号最近一笔订单的订单号"));
        info.add("list", list);
        JsonObject answer = error(RISK, "当前登录存在风险，请先验证身份");
        answer.add("verify_info", info);
        answer.addProperty("customer_service_phone", CUSTOMER_SERVICE_PHONE);
        return answer;
    }

    private static JsonObject check(int type, String content, String subTitle) {
        JsonObject check = new JsonObject();
        check.addProperty("type", type);
        check.addProperty("content", content);
        check.addProperty("next_title", content);
        check.addProperty("next_sub_title", subTitle);
        return check;
    }

    private static JsonArray types(int... types) {
        JsonArray array = new JsonArray();
        for (int type : types) {
            JsonObject item = new JsonObject();
            item.addProperty("type", type);
            array.add(item);
        }
        return array;
    }

    // ---- requests and answers

    private static JsonObject plain(int scene, String cell) {
        JsonObject request = new JsonObject();
        request.addProperty("scene", scene);
        request.addProperty("cell", cell);
        return request;
    }

    private JsonObject request(String path, Object param) {
        JsonObject request = param instanceof JsonObject ? (JsonObject) param : gson.toJsonTree(param).getAsJsonObject();
        Log.i("LoginNet", "/passport/login/v5/" + path + " " + request);
        return request;
    }

    private static String str(JsonObject request, String key) {
        return request.has(key) && !request.get(key).isJsonNull() ? request.get(key).getAsString() : null;
    }

    private static String cellOf(JsonObject request) {
        return str(request, "cell");
    }

    private static JsonObject ok() {
        return error(0, "");
    }

    private static JsonObject wrongCode() {
        return error(WRONG_CODE, "验证码错误，请重新输入");
    }

    private static JsonObject error(int errno, String error) {
        JsonObject answer = new JsonObject();
        answer.addProperty("errno", errno);
        answer.addProperty("error", error);
        return answer;
    }

    private <T> void answer(RpcService.Callback<T> callback, JsonObject answer, Class<T> type) {
        Log.i("LoginNet", "  -> " + answer);
        T response = gson.fromJson(answer, type);
        UiThreadHandler.post(() -> callback.onSuccess(response));
    }
}
