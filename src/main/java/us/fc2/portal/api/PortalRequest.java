/*
 * Builds the POST body for a portal web login from a user ID and a portal token. It also builds
 * one User-Agent header taken from a WebView. Both maps are filled once in the constructor and
 * read later through getHeaders and getParams. Parameter names, the app key and the portal URLs
 * are decoded with PortalUtils.decryptBlowfish, using the canonical name of ApiResponse as the
 * first argument.
 */
package us.fc2.portal.api;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.WebView;

import java.net.SocketException;
import java.util.HashMap;
import java.util.Map;

/**
 * ポータルWebへのログインリクエスト。
 *
 * User-AgentヘッダーにはWebViewのUser-Agent文字列を設定する。
 */
public class PortalRequest extends ApiRequest {
    /**
     * params becomes the POST body and headers becomes HTTP request headers.
     */
    private Map<String, String> params = new HashMap<String, String>();
    private Map<String, String> headers = new HashMap<String, String>();

    /**
     * コンストラクタ。
     *
     * @param context アプリ情報
     * @param userId ログインユーザーのID
     * @param portalToken ログイントークン
     * @param portalConsumerKey ポータルコンシューマーキー
     * @param affiliateId アフィリエイトID
     */
    public PortalRequest(final Context context,
            final String userId, final String portalToken,
            final String portalConsumerKey, final String affiliateId) {
        // Only context, userId and portalToken are required. The optional consumer key and
        // affiliate ID are omitted when empty.
        if(context == null
                || TextUtils.isEmpty(userId)
                || TextUtils.isEmpty(portalToken)) {
            throw new IllegalArgumentException("Context, UserID, PortalToken must not be null.  " +
                    "UserID :" + userId + ", PortalToken : " + portalToken);
        }

        String packageName = ApiResponse.class.getCanonicalName();
        params.put(PortalUtils.decryptBlowfish(packageName, ApiKeys.userIdName), userId);
        params.put(PortalUtils.decryptBlowfish(packageName, ApiKeys.portalTokenName), portalToken);
        String key = PortalUtils.decryptBlowfish(packageName, ApiKeys.appKey);
        params.put(PortalUtils.decryptBlowfish(packageName, ApiKeys.appKeyName), key);

        if(!TextUtils.isEmpty(portalConsumerKey)) {
            params.put(PortalUtils.decryptBlowfish(packageName, ApiKeys.portalConsumerKeyName), portalConsumerKey);
        }

        if(!TextUtils.isEmpty(affiliateId)) {
            params.put(PortalUtils.decryptBlowfish(packageName, ApiKeys.affiliateIdName), affiliateId);
        }

        // If the local IP cannot be read, that parameter is left out.
        try {
            params.put(PortalUtils.decryptBlowfish(packageName, ApiKeys.localIpName), PortalUtils.getLocalIp());
        } catch (SocketException e) {
            // 失敗しても処理は続行。
        }

        // Time zone and language are read at construction time.
        params.put(PortalUtils.decryptBlowfish(packageName, ApiKeys.timeZoneName), PortalUtils.getTimeZoneOffset());
        params.put(PortalUtils.decryptBlowfish(packageName, ApiKeys.languageName), PortalUtils.getLanguageCode());
        // auth_mode is the only parameter name in this class that is not passed through
        // decryptBlowfish.
        params.put("auth_mode", "portal_buypoint");

        // A temporary WebView supplies the User-Agent string and is destroyed right after it is
        // read. Android expects WebView to be created on the main thread, so this constructor
        // belongs there.
        WebView view = new WebView(context);
        headers.put("User-Agent", view.getSettings().getUserAgentString());
        view.destroy();
    }

    @Override
    public String getUrl() {
        String packageName = ApiResponse.class.getCanonicalName();
        // Only enabled is checked here; cached has no effect on the portal URL.
        String url = enabled ? PortalUtils.decryptBlowfish(packageName, enabledPortalUrl) : PortalUtils.decryptBlowfish(packageName, portalUrl);
        // Language goes in the query string as well as the body. For example, base X with code ja
        // gives X?switch_language=ja.
        url += "?switch_language=" + PortalUtils.getLanguageCode();

        return url;
    }

    @Override
    public Map<String, String> getHeaders() {
        return headers;
    }

    @Override
    public Map<String, String> getParams() {
        return params;
    }
}
