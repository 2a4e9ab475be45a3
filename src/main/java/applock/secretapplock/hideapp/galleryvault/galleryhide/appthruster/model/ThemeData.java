/*
 * Describes one theme by package name, banner image, theme id, banner name and a downloaded flag.
 * Equality depends only on the package name, so list lookups such as contains or indexOf match
 * themes by package alone.
 */
package applock.secretapplock.hideapp.galleryvault.galleryhide.appthruster.model;

public class ThemeData {
    public String packageName;
    public String bannerImg;
    public String themeId;
    public String bannerName;
    /**
     * There is no getter for this flag, so readers use the public field directly.
     */
    public boolean downloaded;

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setDownloaded(boolean downloaded) {
        this.downloaded = downloaded;
    }

    public String getBannerImg() {
        return bannerImg;
    }

    public void setBannerImg(String bannerImg) {
        this.bannerImg = bannerImg;
    }

    public String getThemeId() {
        return themeId;
    }

    public void setThemeId(String themeId) {
        this.themeId = themeId;
    }

    public String getBannerName() {
        return bannerName;
    }

    public void setBannerName(String bannerName) {
        this.bannerName = bannerName;
    }


    /**
     * Two themes with the same package name are equal even when their ids or banners differ. The
     * receiver's package name must be non-null, or getPackageName().equals throws
     * NullPointerException. A null or non-ThemeData argument returns false.
     */
    @Override
    public boolean equals(Object object) {
        if (object != null && object instanceof ThemeData) {
            return this.getPackageName().equals(((ThemeData) object).getPackageName());
        }
        return false;
    }


    /**
     * Only used for readable logging. The labels are snake_case and do not match the field names.
     */
    @Override
    public String toString() {
        return "ThemeData{" +
                "packagename='" + packageName + '\'' +
                ", banner_img='" + bannerImg + '\'' +
                ", theme_id='" + themeId + '\'' +
                ", banner_name='" + bannerName + '\'' +
                ", is_download='" + downloaded + '\'' +
                '}';
    }
}
