/*
 * Holds the shared name under which both pattern screens store and remove the drawn gesture, plus
 * a temporary file name.
 */
package applock.secretapplock.hideapp.galleryvault.galleryhide.gesture;

public class GestureConstants
{
    public static String patternKey;
    public static String tempGestureFile;
    
    static {
        GestureConstants.tempGestureFile = "tempgesture";
        GestureConstants.patternKey = "GesterPattern";
    }
}
