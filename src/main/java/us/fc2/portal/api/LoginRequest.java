/*
 * Checks the login input and builds every POST parameter once, in the constructor. HttpRequestTask
 * later reads getUrl, getHeaders and getParams. Each parameter name, the app key and the base URL
 * pass through PortalUtils.decryptBlowfish, with the canonical name of ApiResponse as the first
 * argument. Renaming or moving ApiResponse therefore changes the input to every decode.
 */
package us.fc2.portal.api;

import android.content.Context;
import android.text.TextUtils;

import java.net.SocketException;
import java.util.HashMap;
import java.util.Map;

/**
 * ログインリクエストを表すクラス。
 */
public class LoginRequest extends ApiRequest {
    /**
     * These fields form the POST body. getParams returns this map.
     */
    private Map<String, String> params = new HashMap<String, String>();

    /**
     * コンストラクタ。
     *
     * @param context アプリ情報
     * @param mailAddress ログインユーザーのメールアドレス
     * @param password ログインユーザーの平文パスワード
     * @param portalConsumerKey ポータルコンシューマーキー
     * @param affiliateId アフィリエイトID
     */
    public LoginRequest(final Context context, final String mailAddress,
            final String password, final String portalConsumerKey, final String affiliateId) {
        super();

        // portalConsumerKey and affiliateId may be empty; in that case they are left out below.
        if(context == null
                || TextUtils.isEmpty(mailAddress)
                || TextUtils.isEmpty(password)) {
            throw new IllegalArgumentException("Context, MailAddress, Password, and " +
                    "Portal Consumer Key must not be null.  MailAddress :"
                    + mailAddress);
        }

        // The format check runs after the emptiness check, so isValidEmail never receives null or
        // an empty string from here.
        if(!PortalUtils.isValidEmail(mailAddress)) {
            throw new IllegalArgumentException(mailAddress + " is not a valid email address");
        }

        String packageName = ApiResponse.class.getCanonicalName();

        params.put(PortalUtils.decryptBlowfish(packageName, ApiKeys.mailAddressName), mailAddress);
        params.put(PortalUtils.decryptBlowfish(packageName,ApiKeys.passwordName), password);
        // The app key value is decoded as well, not just its parameter name.
        String key = PortalUtils.decryptBlowfish(packageName, ApiKeys.appKey);
        params.put(PortalUtils.decryptBlowfish(packageName, ApiKeys.appKeyName), key);

        if(!TextUtils.isEmpty(portalConsumerKey)) {
            params.put(PortalUtils.decryptBlowfish(packageName, ApiKeys.portalConsumerKeyName), portalConsumerKey);
        }

        if(!TextUtils.isEmpty(affiliateId)) {
            params.put(PortalUtils.decryptBlowfish(packageName, ApiKeys.affiliateIdName), affiliateId);
        }

        // If the local IP cannot be read, that parameter is left out and construction continues.
        try {
            params.put(PortalUtils.decryptBlowfish(packageName, ApiKeys.localIpName), PortalUtils.getLocalIp());

        } catch (SocketException e) {
            // 失敗しても処理は続行。
        }

        // Time zone and language are captured at construction, so a request built earlier sends
        // the values from that moment.
        params.put(PortalUtils.decryptBlowfish(packageName, ApiKeys.timeZoneName), PortalUtils.getTimeZoneOffset());
        params.put(PortalUtils.decryptBlowfish(packageName, ApiKeys.languageName), PortalUtils.getLanguageCode());
    }

    @Override
    public String getUrl() {
        String host;
        String packageName = ApiResponse.class.getCanonicalName();

        // Base URL precedence is cached, then enabled, then the default. For example, with cached
        // and enabled both true, cachedBaseUrl is used.
        if(cached) {
            host = PortalUtils.decryptBlowfish(packageName, cachedBaseUrl);

        } else if(enabled) {
            host = PortalUtils.decryptBlowfish(packageName, enabledBaseUrl);

        } else {
            host = PortalUtils.decryptBlowfish(packageName, baseUrl);
        }

        // No separator is added, so the decoded base must supply any trailing slash.
        return host + "login.json";
    }

    @Override
    public Map<String, String> getHeaders() {
        // A null return makes HttpRequestTask skip header setup.
        return null;
    }

    @Override
    public Map<String, String> getParams() {
        return params;
    }
}
