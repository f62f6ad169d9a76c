/*
 * Abstract base for portal requests. Each subclass supplies the target URL, the extra headers and
 * the POST parameters, and inherits an enabled flag and five constant byte arrays. Those arrays
 * are public as dataA to dataE and are also reachable by subclasses under the protected names
 * below.
 */
package us.fc2.portal.api;

import java.util.Map;

abstract public class ApiRequest {

    /**
     * Starts false and changes only through setEnabled. cached has no setter in this class and
     * keeps Java's default of false until a subclass assigns it.
     */
    protected boolean enabled = false;
    protected boolean cached;

    public void setEnabled(boolean enable) {
        enabled = enable;
    }

    /** Get target URI to access. */
    abstract public String getUrl();
    /** Get extra request headers. */
    abstract public Map<String, String> getHeaders();
    /** Get request parameters, sent as the POST body. */
    abstract public Map<String, String> getParams();

    /**
     * The five arrays are 40, 40, 48, 56 and 56 bytes long, and all start with the same 16 bytes.
     * dataA and dataD share their first 24 bytes, as do dataB and dataE.
     */
    public static final byte[] dataA = 
        new byte[]{-64, 81, -97, 17, -1, -78, -82, -29, -77, -24, -68, 10, 60, 16, -97,
        -34, 47, 91, -72, 18, 121, 91, 0, 103, -84, 15, 66, 53, 49, -126, -1,
        104, -53, -24, -108, -95, 27, -54, 40, -96 };
    public static final byte[] dataB = 
        new byte[]{-64, 81, -97, 17, -1, -78, -82, -29, -77, -24, -68, 10, 60, 16, -97, -34, -69,
            -21, -58, 55, 31, 23, -110, 47, 6, -2, 99, 11, 117, -89, -124, -109,
            -68, -56, 100, -17, -72, 71, -66, -58 };
    public static final byte[] dataC = 
        new byte[]{-64, 81, -97, 17, -1, -78, -82, -29, -77, -24, -68, 10, 60, 16, -97, -34, -109,
            -128, 75, -78, -1, 24, -109, -97, -57, 69, 50, -87, 61, 48, 31, -32,
            124, 30, 125, 125, -75, -102, -114, -122, -7, 14, 65, -77, 58, 103, 69, 13};
    public static final byte[] dataD = 
        new byte[]{-64, 81, -97, 17, -1, -78, -82, -29, -77, -24, -68, 10, 60, 16, -97, -34, 47,
            91, -72, 18, 121, 91, 0, 103, 22, 50, 105, -123, 21, -114, 68, -87,
            -48, 11, -19, 59, 68, -98, -45, -17, 42, 26, 91, 41, 36, 119, -109,
            103, 57, 10, 100, -117, -110, -24, -98, -81 };
    public static final byte[] dataE =
        new byte[]{-64, 81, -97, 17, -1, -78, -82, -29, -77, -24, -68, 10, 60, 16, -97, -34, -69,
            -21, -58, 55, 31, 23, -110, 47, -48, -106, -10, 111, 127, 95, 91, 101,
            35, 48, 113, -99, -81, -124, 6, -85, -56, 33, -78, -31, 113, -2, -111,
            105, -51, -9, 112, 55, -55, 43, 62, 53 };

    /**
     * The encrypted URLs. Which array holds which URL cannot be told, so the order is taken as it
     * stands.
     */
    protected static final byte[] baseUrl = dataA;
    /**
     * Each protected name refers to the same array object as its public counterpart, so a write
     * through one is seen through the other.
     */
    protected static final byte[] cachedBaseUrl = dataB;
    protected static final byte[] enabledBaseUrl = dataC;
    protected static final byte[] portalUrl = dataD;
    protected static final byte[] enabledPortalUrl = dataE;
}
