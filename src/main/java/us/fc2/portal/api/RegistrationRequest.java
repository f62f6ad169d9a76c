/*
 * Builds the POST body for signing up a user who is not yet fully registered. Three constructors
 * all end in the four-argument one, which checks the input and fills the map; getParams returns
 * that map. Unlike the other requests, it needs no Context and sends no time zone or consumer key.
 * It sends a 1/0 flag for receiving mail.
 */
package us.fc2.portal.api;

import android.text.TextUtils;

import java.net.SocketException;
import java.util.HashMap;
import java.util.Map;

/**
 * 本登録前のユーザを登録するリクエストを表すクラス。
 */
public class RegistrationRequest extends ApiRequest {

    /**
     * These fields form the POST body. getParams returns this map.
     */
    private Map<String, String> params = new HashMap<String, String>();

    /**
     * コンストラクタ。
     *
     * @param mailAddress ログインユーザーのメールアドレス
     * @param password ログインユーザーの平文パスワード
     * @param affiliateId アフィリエイトID
     */
    public RegistrationRequest(final String mailAddress, final String password,
            final String affiliateId) {
        // Defaults isReceiveMail to false.
        this(mailAddress, password, affiliateId, false);
    }

    /**
     * コンストラクタ。
     *
     * @param mailAddress ログインユーザーのメールアドレス
     * @param password ログインユーザーの平文パスワード
     */
    public RegistrationRequest(final String mailAddress, final String password) {
        // No affiliate ID, and isReceiveMail is false.
        this(mailAddress, password, null);
    }

    /**
     * コンストラクタ。
     *
     * @param mailAddress ログインユーザーのメールアドレス
     * @param password ログインユーザーの平文パスワード
     * @param affiliateId アフィリエイトID
     * @param isReceiveMail メール受信フラグ
     */
    public RegistrationRequest(final String mailAddress, final String password,
            final String affiliateId, final boolean isReceiveMail) {
        super();

        // Only mail and password are required. Emptiness is checked before format, so isValidEmail
        // never sees empty input.
        if(TextUtils.isEmpty(mailAddress)
                || TextUtils.isEmpty(password)) {
            throw new IllegalArgumentException("MailAddress, Password  must not be null.  " +
                    "Mail Address :" + mailAddress);
        }

        if(!PortalUtils.isValidEmail(mailAddress)) {
            throw new IllegalArgumentException(mailAddress + " is not a valid Mail Address");
        }

        String packageName = ApiResponse.class.getCanonicalName();
        params.put(PortalUtils.decryptBlowfish(packageName, ApiKeys.mailAddressName), mailAddress);
        params.put(PortalUtils.decryptBlowfish(packageName, ApiKeys.passwordName), password);
        // Language is read once, when the request is built.
        params.put(PortalUtils.decryptBlowfish(packageName, ApiKeys.languageName), PortalUtils.getLanguageCode());

        String key = PortalUtils.decryptBlowfish(packageName, ApiKeys.appKey);
        params.put(PortalUtils.decryptBlowfish(packageName, ApiKeys.appKeyName), key);

        if(!TextUtils.isEmpty(affiliateId)) {
            // The affiliate ID uses registrationAffiliateIdName, not the affiliateIdName used by
            // the login and register requests.
            params.put(PortalUtils.decryptBlowfish(packageName, ApiKeys.registrationAffiliateIdName), affiliateId);
        }

        try {
            // If reading the local IP fails, that parameter is skipped and the request is still
            // built.
            params.put(PortalUtils.decryptBlowfish(packageName, ApiKeys.localIpName), PortalUtils.getLocalIp());

        } catch (SocketException e) {
            // 失敗しても処理は続行。
        }

        // true is sent as "1" and false as "0".
        params.put(PortalUtils.decryptBlowfish(packageName, ApiKeys.receiveMailName), isReceiveMail ? "1" : "0");
    }

    @Override
    public String getUrl() {
        String host;
        String packageName = ApiResponse.class.getCanonicalName();

        // The cached flag wins over enabled, which wins over the default baseUrl.
        if(cached) {
            host = PortalUtils.decryptBlowfish(packageName, cachedBaseUrl);

        } else if(enabled) {
            host = PortalUtils.decryptBlowfish(packageName, enabledBaseUrl);

        } else {
            host = PortalUtils.decryptBlowfish(packageName, baseUrl);
        }
        // The decoded base is joined directly with requestRegistration.json.
        return host + "requestRegistration.json";
    }

    @Override
    public Map<String, String> getHeaders() {
        return null;
    }

    @Override
    public Map<String, String> getParams() {
        return this.params;
    }
}
