package applock.secretapplock.hideapp.galleryvault.galleryhide.appthruster.utils;

/**
 * One row of the Hacks table: the intruder photo, when it was taken and the locked app.
 */
public class HackAttemptRecord {
    private String imagePath;
    private String time;
    private String packageName;

    /**
     * Fields are set once here and never changed. time stays text and is not parsed.
     */
    public HackAttemptRecord(String imagePath, String time, String packageName) {
        this.imagePath = imagePath;
        this.time = time;
        this.packageName = packageName;
    }

    public String getImagePath() {
        return imagePath;
    }

    public String getTime() {
        return time;
    }

    public String getPackageName() {
        return packageName;
    }
}
