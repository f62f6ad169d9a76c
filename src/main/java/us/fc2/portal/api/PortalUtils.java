/*
 * Static helpers for a device IP lookup, an email check, mapping the default locale to a short
 * language code, rendering the time-zone offset as text, and Blowfish decryption of a byte array
 * into a String. localeCodes is filled once in the static initializer and is afterwards only read,
 * by getLanguageCode.
 */
package us.fc2.portal.api;

import android.text.TextUtils;
import android.util.Patterns;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class PortalUtils {

    /**
     * Keys are Java language codes, or language_country for Chinese, and the values are the codes
     * that getLanguageCode returns. Java reports Indonesian as in, so that key maps to id.
     */
    private static Map<String, String> localeCodes = new HashMap<String, String>();

    static {
        localeCodes.put("ja", "ja");
        localeCodes.put("zh_CN", "cn");
        localeCodes.put("zh_TW", "tw");
        localeCodes.put("zh_HK", "tw");
        localeCodes.put("de", "de");
        localeCodes.put("es", "es");
        localeCodes.put("fr", "fr");
        localeCodes.put("pt", "pt");
        localeCodes.put("ko", "ko");
        localeCodes.put("vi", "vi");
        localeCodes.put("in", "id");
        localeCodes.put("en", "en");
    }

    public static String getLocalIp() throws SocketException {
        String ipAddress = "127.0.0.1";
        Enumeration<NetworkInterface> enNetI = NetworkInterface.getNetworkInterfaces();
        while(enNetI.hasMoreElements()){
            NetworkInterface netI = enNetI.nextElement();
            Enumeration<InetAddress> enumIpAddr = netI.getInetAddresses();
            while(enumIpAddr.hasMoreElements()){
                InetAddress addr = enumIpAddr.nextElement();
                String ipAddr = addr.getHostAddress();
                if (Patterns.IP_ADDRESS.matcher(ipAddr).matches() &&
                    !"127.0.0.1".equals(ipAddr) && !"0.0.0.0".equals(ipAddr)) {
                    return ipAddr;
                }
            }
        }
        return ipAddress;
    }

    public static boolean isValidEmail(String email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * Get language code for the default locale, "en" if it is not supported.
     */
    public static String getLanguageCode() {

        String lang = "en";
        // get system lang code
        Locale locale = Locale.getDefault();
        if (locale != null) {
            String symbol = locale.getLanguage();
            // Only Chinese takes the country into account. zh_CN gives cn, zh_TW and zh_HK give
            // tw, and another region such as zh_SG finds no entry and falls back to en.
            if (symbol.equals(Locale.CHINESE.getLanguage())) {
                symbol = symbol + "_" + locale.getCountry();
                lang = localeCodes.get(symbol);
                if (TextUtils.isEmpty(lang)) {
                    lang = "en";
                }
            } else if (!localeCodes.containsKey(symbol)) {
                lang = "en";
            } else {
                lang = localeCodes.get(symbol);
            }
        }
        return lang;
    }

    public static String getTimeZoneOffset() {
        TimeZone tz = TimeZone.getDefault();
        int offsetRaw = tz.getRawOffset();
        // Integer division turns the raw offset in milliseconds into whole hours, truncating
        // toward zero, so 19,800,000 ms (+5:30) gives 5. The raw offset leaves out daylight
        // saving, so a zone at +1 returns 1DST during summer time, not 2.
        int offset = (offsetRaw / 60 / 60 / 1000);
        if (tz.inDaylightTime(new Date()))  {
            return offset +"DST";
        } else {
            return String.valueOf(offset);
        }
    }
    
    /**
     * Builds the key from the key string's bytes in the platform default charset and uses the
     * provider's default Blowfish transformation. If any step throws, data still holds the input,
     * so the method returns the undecrypted bytes read as text instead of an exception.
     */
    public static String decryptBlowfish(String key, byte[] data) {
        try {
            SecretKeySpec spec = new SecretKeySpec(key.getBytes(), "Blowfish");
            Cipher c = Cipher.getInstance("Blowfish");
            c.init(Cipher.DECRYPT_MODE, spec);
            data = c.doFinal(data);
        } catch (Exception ignore) {
        }
        return new String(data);
    }
}
