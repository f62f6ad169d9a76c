/*
 * Converts OfficialApp entries into App objects and translates between Android version names and
 * API levels. The two-way map is filled once in the static block. convertToApp copies the fields
 * OfficialApp supplies and sets fixed values for the rest, including the official category id, so
 * App.getGooglePlayUrl returns the supplied Play URL for these apps.
 */
package us.fc2.app.model;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import org.apache.commons.collections4.BidiMap;
import org.apache.commons.collections4.bidimap.DualHashBidiMap;

public class AppConverter {
    /**
     * A BidiMap keeps keys and values unique in both directions, so each name maps to exactly one
     * API level and back. Names such as "2.1.x" are plain keys and must be matched character for
     * character.
     */
    private static BidiMap<String, Integer> sVersionMap = new DualHashBidiMap<String, Integer>();
    static {
        sVersionMap.put("1.0", 1);
        sVersionMap.put("1.1", 2);
        sVersionMap.put("1.5", 3);
        sVersionMap.put("1.6", 4); // Donut
        sVersionMap.put("2.0", 5); // Eclair
        sVersionMap.put("2.0.1", 6);
        sVersionMap.put("2.1.x", 7);
        sVersionMap.put("2.2.x", 8); // Froyo
        sVersionMap.put("2.3", 9);   // Gingerbread
        sVersionMap.put("2.3.3", 10);
        sVersionMap.put("3.0.x", 11); // Honeycomb
        sVersionMap.put("3.1.x", 12);
        sVersionMap.put("3.2", 13);
        sVersionMap.put("4.0", 14); // Ice Cream Sandwich
        sVersionMap.put("4.0.3", 15);
        sVersionMap.put("4.1", 16); // Jelly Bean
        sVersionMap.put("4.2", 17);
        sVersionMap.put("4.3", 18);
        sVersionMap.put("4.4", 19); // KitKat
        sVersionMap.put("4.4w", 20);
        sVersionMap.put("5.0", 21); // Lollipop
        sVersionMap.put("5.1", 22);
        sVersionMap.put("6.0", 23);
    }

    /**
     * A null source returns a default App with every field unset and a local version code of -1.
     */
    public static App convertToApp(@Nullable OfficialApp src) {
        App result = new App();
        if(src != null) {
            result.setId(src.getId());
            result.setTitle(src.getName());
            result.setPublisher("Example Publisher");
            result.setDescription(src.getDescription());
            result.setUpdateInfo("");
            result.setPackageName(src.getPackageName());
            result.setVersionName(src.getVersionName());
            result.setVersionCode(src.getVersionCode());
            result.setLocalVersionCode(src.getLocalVersionCode());
            result.setIconUrl(src.getIconUrl());
            result.setScreenShots("");
            result.setIsAdult(0);
            result.setCategoryId(App.CATEGORY_ID_OFFICIAL);
            result.setPrice(0);
            result.setRating(0f);
            result.setIsPurchased(false);
            result.setIsCommentWrote(false);
            result.setDownloadUrl(src.getDownloadUrl());
            result.setDownloadCount(0);
            // The minimum SDK arrives as an API level and is stored as a name: 16 becomes "4.1",
            // and an unmapped level such as 24 becomes "unknown".
            result.setMinSdkVersion(AppConverter.versionCodeToVersionName(src.getMinSdkVersion()));
            result.setLinkUrl(src.getLinkUrl());
            result.setGooglePlayUrl(src.getGooglePlayUrl());
            result.setIsAdvertisingApp(src.isAdvertisingApp() ? 1 : 0);
            result.setPriority(src.getPriority());
        }
        return result;
    }

    public static int versionNameToVersionCode(final String versionName) {
        // Lookup is exact: "4.1" gives 16, while "4.1.2", null and "" give -1.
        if (TextUtils.isEmpty(versionName) || !sVersionMap.containsKey(versionName)) {
            return -1;
        }
        return sVersionMap.get(versionName);
    }

    /**
     * Uses the inverse view of the same map, so this method and versionNameToVersionCode invert
     * each other for every mapped entry.
     */
    public static String versionCodeToVersionName(final int versionCode) {
        if (sVersionMap.containsValue(versionCode)) {
            return sVersionMap.inverseBidiMap().get(versionCode);
        }
        return "unknown";
    }
}
