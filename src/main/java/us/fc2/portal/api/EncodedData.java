/*
 * Holds fifteen public constant byte arrays, dataA through dataO, and no methods. Every length is
 * a multiple of eight. A, F, H, K, L and N are 8 bytes long, B, D, E, G, I, J and M are 16, and C
 * and O are 24.
 */
package us.fc2.portal.api;

public class EncodedData {

    public static final byte[] dataA =
        new byte[]{17, -6, -41, 66, -93, -101, 39, -4};
    /**
     * dataB, dataG and dataI end with the same eight bytes and differ only in their first eight.
     */
    public static final byte[] dataB = 
        new byte[]{-85, -110, 52, 51, 115, -28, 60, -97, 38, 117, -106, 110, -108, -47, 94, -106};
    public static final byte[] dataC =
        new byte[]{-54, 57, -55, 60, -54, 63, 90, -85, -105, 86, -116, -20, -62, -44, 94, 29, -75,
                -70, -108, -76, -59, 59, -59, 87};
    public static final byte[] dataD =
        new byte[]{-30, -111, 33, 125, 64, -70, -115, 90, 104, 67, 10, -61, -20, -103, 90,  39};
    public static final byte[] dataE =
        new byte[]{116, -88, -113, -95, -112, 26, 87, -112, 82, -77, -95, -51, 79, 23, 33, -29};
    public static final byte[] dataF =
        new byte[]{-112, -76, 24, 80, 54, 5, 61, -41};
    public static final byte[] dataG =
        new byte[]{-18, 118, -38, 50, 63, -104, -31, 104, 38, 117, -106, 110, -108, -47, 94, -106};
    public static final byte[] dataH =
        new byte[]{-70, -111, -24, -89, -37, 54, 8, -106};
    public static final byte[] dataI =
        new byte[]{31, 51, -6, 93, -34, 53, 18, 49, 38, 117, -106, 110, -108, -47, 94, -106};
    public static final byte[] dataJ =
        new byte[]{-90, 79, -100, 112, -62, -37, -18, 41, 32, 45, -65, -36, 56, 43, -47, -49};
    public static final byte[] dataK =
        new byte[]{72, 68, -43, 1, -98, -84, -62, -26};
    public static final byte[] dataL =
        new byte[]{89, 83, -67, -32, -80, 25, 46, -60};
    public static final byte[] dataM =
        new byte[]{-11, -65, -72, -123, 8, -61, -45, 39, -110, 60, -43, -88, -55, 29, -12, -54};
    public static final byte[] dataN =
        new byte[]{97, 115, 1, -1, -63, -122, -38, 88};
    public static final byte[] dataO =
        new byte[]{108, -27, -62, 112, 46, -99, -107, -36, -127, 4, -48, 92, -81, -44, -10, -123,
                86, 17, 124, -45, -46, -70, -9, -36};
}
