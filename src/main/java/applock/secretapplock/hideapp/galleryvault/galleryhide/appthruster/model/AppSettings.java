/*
 * A plain holder for one named on/off setting with a title, subtitle and image URL. name and
 * enabled are public, so callers may set them directly or through the accessors with the same
 * effect.
 */
package applock.secretapplock.hideapp.galleryvault.galleryhide.appthruster.model;

public class AppSettings {

    public String name;
    public boolean enabled;
    private String title;
    private String subtitle;
    private String imageUrl;

    public void setName(String name) {
        this.name = name;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Reads the same public field that setEnabled writes.
     */
    public boolean getEnabled() {
        return this.enabled;
    }

    public String getName() {
        return name;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return this.title;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getSubtitle() {
        return this.subtitle;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getImageUrl() {
        return this.imageUrl;
    }
}
