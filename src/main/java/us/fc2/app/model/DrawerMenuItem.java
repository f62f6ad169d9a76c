/*
 * Plain holder for one navigation drawer entry: a type (item, separator or link), label and icon
 * resource ids, a fragment name, an optional URL and a visibility flag drawn from FLAG_ALWAYS,
 * FLAG_HAS_ACCOUNT or FLAG_NO_ACCOUNT. No logic here acts on these values; callers read them back
 * through the getters.
 */
package us.fc2.app.model;

public class DrawerMenuItem {
    public static final int TYPE_ITEM = 0;
    public static final int TYPE_SEPARATOR = 1;
    public static final int TYPE_LINK = 2;

    public static final int FLAG_ALWAYS = 0;
    public static final int FLAG_HAS_ACCOUNT = 1;
    public static final int FLAG_NO_ACCOUNT = 2;

    private int mMenuType;
    private int mLabelId;
    private int mIconId;
    private String mFragmentName;
    private String mUrl;
    private int mVisibleFlag;

    /**
     * This four-argument form leaves the URL null.
     */
    public DrawerMenuItem(int type, int labelId, int iconId, String fragmentName) {
        this(type, labelId, iconId, fragmentName, null);
    }

    /**
     * Neither constructor sets the visibility flag, so it starts at 0, which equals FLAG_ALWAYS,
     * until setVisibleFlag is called.
     */
    public DrawerMenuItem(
            int menuType,
            int labelId,
            int iconId,
            String fragmentName,
            String url) {
        mMenuType = menuType;
        mLabelId = labelId;
        mIconId = iconId;
        mFragmentName = fragmentName;
        mUrl = url;
    }

    public int getLabelId() {
        return mLabelId;
    }

    public void setLabelId(int labelId) {
        mLabelId = labelId;
    }

    public int getType() {
        return mMenuType;
    }

    public void setType(int type) {
        mMenuType = type;
    }

    public int getIconId() {
        return mIconId;
    }

    public void setIconId(int iconId) {
        mIconId = iconId;
    }

    public String getFragmentName() {
        return mFragmentName;
    }

    public void setFragmentName(String fragmentName) {
        mFragmentName = fragmentName;
    }

    public String getUrl() {
        return mUrl;
    }

    public void setUrl(String url) {
        mUrl = url;
    }

    public int getVisibleFlag() {
        return mVisibleFlag;
    }

    public void setVisibleFlag(int visibleFlag) {
        mVisibleFlag = visibleFlag;
    }


    /**
     * Returns only the fragment name, which is null for items built without one.
     */
    @Override
    public String toString() {
        return mFragmentName;
    }
}
