/*
 * Builds the parameters for the request that confirms a registration with a mail address and a
 * code. The map is filled once in the constructor and returned by getParams. The URL is chosen in
 * getUrl. Names, the app key and the base URLs are decoded with PortalUtils.decryptBlowfish.
 * Unlike LoginRequest, it sends no language parameter.
 */
package us.fc2.portal.api;

import android.content.Context;
import android.text.TextUtils;

import java.net.SocketException;
import java.util.HashMap;
import java.util.Map;

/**
 * 本登録リクエストを表すクラス。
 */
public class RegisterRequest extends ApiRequest {
    /**
     * These fields form the POST body. getParams returns this map.
     */
    private Map<String, String> params = new HashMap<String, String>();


    /**
     * コンストラクタ。
     *
     * @param context アプリ情報
     * @param mailAddress ログインユーザーのメールアドレス
     * @param code 認証コード
     * @param portalConsumerKey ポータルコンシューマーキー
     * @param affiliateId アフィリエイトID
     */
    public RegisterRequest(final Context context,  final String mailAddress,
            final String code, final String portalConsumerKey, final String affiliateId) {
        // Context, mail address and code must be non-empty. The consumer key and affiliate ID are
        // optional.
        if(context == null
                || TextUtils.isEmpty(mailAddress)
                || TextUtils.isEmpty(code)) {
            throw new IllegalArgumentException("Context, Mail Address, Code must not be null.  " +
                    "mail :" + mailAddress + ", Code : " + code);
        }

        // Runs after the emptiness check, so isValidEmail only sees non-empty text.
        if(!PortalUtils.isValidEmail(mailAddress)) {
            throw new IllegalArgumentException(mailAddress + " is not a valid email address");
        }

        String packageName = ApiResponse.class.getCanonicalName();
        params.put(PortalUtils.decryptBlowfish(packageName, ApiKeys.mailAddressName), mailAddress);
        // The code is sent as given, with no trimming or format check.
        params.put(PortalUtils.decryptBlowfish(packageName, ApiKeys.codeName), code);
        String key = PortalUtils.decryptBlowfish(packageName, ApiKeys.appKey);
        params.put(PortalUtils.decryptBlowfish(packageName, ApiKeys.appKeyName), key);

        if(!TextUtils.isEmpty(portalConsumerKey)) {
            params.put(PortalUtils.decryptBlowfish(packageName, ApiKeys.portalConsumerKeyName), portalConsumerKey);
        }

        if(!TextUtils.isEmpty(affiliateId)) {
            params.put(PortalUtils.decryptBlowfish(packageName, ApiKeys.affiliateIdName), affiliateId);
        }

        // If reading the local IP fails, the IP parameter is omitted and construction continues.
        try {
            params.put(PortalUtils.decryptBlowfish(packageName, ApiKeys.localIpName), PortalUtils.getLocalIp());
        } catch (SocketException e) {
            // 失敗しても処理は続行。
        }

        // The time zone is the last parameter; its value is fixed when the request is built.
        params.put(PortalUtils.decryptBlowfish(packageName, ApiKeys.timeZoneName), PortalUtils.getTimeZoneOffset());
    }

    @Override
    public String getUrl() {
        String url;
        String packageName = ApiResponse.class.getCanonicalName();

        // Precedence is cached, then enabled, then baseUrl. For example, with cached false and
        // enabled true, enabledBaseUrl is used.
        if(cached) {
            url = PortalUtils.decryptBlowfish(packageName, cachedBaseUrl);

        } else if(enabled) {
            url = PortalUtils.decryptBlowfish(packageName, enabledBaseUrl);

        } else {
            url = PortalUtils.decryptBlowfish(packageName, baseUrl);
        }
        // The decoded base is joined directly with register.json.
        return url + "register.json";
    }

    @Override
    public Map<String, String> getHeaders() {
        // No extra headers; HttpRequestTask skips header setup on null.
        return null;
    }

    @Override
    public Map<String, String> getParams() {
        return params;
    }
}
