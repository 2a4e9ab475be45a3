/*
 * Drives a camera preview on a SurfaceView and captures single photos to disk. The constructor
 * registers this object for surface events. surfaceCreated opens a front-facing camera, or the
 * default one, and binds it to the holder. surfaceChanged picks a preview size and starts the
 * preview. capture(packageName) calls takePicture on a new thread, and onPictureTaken writes the
 * JPEG under a hidden folder in Pictures and logs its path, time and package in MediaDbHelper's
 * Hacks table. stop() and surfaceDestroyed release the camera. Until the surface exists, camera is
 * null and capture does nothing.
 */
package applock.secretapplock.hideapp.galleryvault.galleryhide.appthruster.utils;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.hardware.Camera;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

@SuppressWarnings("deprecation")
public class CameraPreview implements Camera.PictureCallback,
        SurfaceHolder.Callback {
    private Context context;
    private Camera camera;
    private SurfaceView surfaceView;
    /**
     * capture sets this before starting its thread. onPictureTaken later reads it for the database
     * row, so a second capture before the first picture arrives changes the package recorded for
     * both.
     */
    String packageName;
    private SurfaceHolder holder;
    /**
     * One Runnable is reused for every capture. Each call wraps it in a new Thread.
     */
    private Runnable captureTask = new TakePictureTask();

    @SuppressLint("NewApi")
    public CameraPreview(Context context, SurfaceView surfaceView) {
        super();
        this.context = context;
        this.surfaceView = surfaceView;
        // Registering as the holder callback is what lets surface creation, resizing and
        // destruction open, configure and release the camera.
        this.holder = this.surfaceView.getHolder();
        this.holder.addCallback(this);
        this.holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            this.holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }
    }


    /**
     * Makes up to three passes and keeps the size whose height is closest to the target. Pass one
     * needs a width at most 1.5 times the target width and an aspect ratio within 0.1. Pass two
     * drops the ratio test. Pass three drops the width cap. For example, with a 720x1280 surface
     * (ratio 0.5625) and sizes 1280x720 and 640x480, 1280 is 1.78 times 720 and is excluded.
     * 640x480 has ratio 1.33, so pass one finds nothing, and pass two returns it with a height
     * difference of 800. The result is null only for a null or empty list.
     */
    static Camera.Size getOptimalSize(List<Camera.Size> supportedSizes, int width, int height) {
        final double ASPECT_TOLERANCE = 0.1;
        final double MAX_DOWNSIZE = 1.5;
        double targetRatio = (double) width / height;
        Camera.Size optimalSize = null;
        double minDiff = Double.MAX_VALUE;
        if (supportedSizes == null) return null;

        // First try sizes matching the aspect ratio
        for (Camera.Size size : supportedSizes) {
            double ratio = (double) size.width / size.height;
            // The width cap rejects any size more than 1.5 times wider than the surface.
            if ((size.width / (double) width) <= MAX_DOWNSIZE) {
                if (Math.abs(ratio - targetRatio) <= ASPECT_TOLERANCE && Math.abs(size.height - height) < minDiff) {
                    optimalSize = size;
                    minDiff = Math.abs(size.height - height);
                }
            }
        }
        if (optimalSize == null) {
            // Still not found, try without the ratio
            minDiff = Double.MAX_VALUE;
            for (Camera.Size size : supportedSizes) {
                if ((size.width / (double) width) <= MAX_DOWNSIZE) {
                    if (Math.abs(size.height - height) < minDiff) {
                        optimalSize = size;
                        minDiff = Math.abs(size.height - height);
                    }
                }
            }
        }
        // Pass three runs only when no size satisfies the width cap.
        if (optimalSize != null) return optimalSize;

        // Fall back to the closest height without any width limit
        minDiff = Double.MAX_VALUE;
        for (Camera.Size size : supportedSizes) {
            if (Math.abs(size.height - height) < minDiff) {
                optimalSize = size;
                minDiff = Math.abs(size.height - height);
            }
        }
        return optimalSize;
    }

    private File getOutputDirectory() {
        // Pictures go into two nested dot-prefixed folders under the shared public Pictures
        // directory.
        return new File(Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_PICTURES) + "/.fithack/.hackImages/");
    }

    /**
     * Stops the preview, detaches the callback and releases the camera, since surfaceDestroyed no
     * longer reaches it once the callback is gone.
     */
    public void stop() {
        // Does nothing if no camera is open, so it is safe to call repeatedly or after
        // surfaceDestroyed.
        if (camera != null) {
            camera.stopPreview();
            holder.removeCallback(this);
            camera.release();
            camera = null;
        }
    }

    public void capture(String packageName) {
        this.packageName = packageName;
        // Returns at once. The picture arrives later through onPictureTaken on the camera's
        // callback thread.
        new Thread(captureTask).start();
    }

    @Override
    public void onPictureTaken(byte[] data, Camera camera) {
        File dir = getOutputDirectory();
        // If the folder neither exists nor can be created, the picture data is dropped and nothing
        // is recorded.
        if (dir.exists() || dir.mkdirs()) {
            // Names have one-second resolution, so two pictures in the same second share a path.
            // The later one truncates and overwrites the earlier file, and both rows point to it.
            String timestamp = new SimpleDateFormat(
                    "yyyyMMddHHmmss").format(new Date());
            // A 12-hour time with an AM/PM marker, stored as text in the Hacks table's timestamp
            // column.
            String timeOfOccurence = new SimpleDateFormat(
                    "dd/MM/yy hh:mm aa").format(new Date());
            String filename = dir.getPath() + File.separator + "Picture_"
                    + timestamp + ".jpg";
            File pictureFile = new File(filename);
            Log.e("snapshot", "filename is " + filename);
            // On a write failure no database row is inserted for the file path.
            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(pictureFile);
                // The stream is closed here and again in finally. A second close on a
                // FileOutputStream has no effect.
                fos.write(data);
                fos.close();
            } catch (Exception error) {
                return;
            } finally {
                try {
                    if (fos != null) {
                        fos.close();
                    }
                } catch (Exception e) {
                }
            }

            // A fresh helper is opened and closed for each picture. open() must come before
            // insertHack because insertHack uses the database that open() assigns.
            MediaDbHelper mediadbHelper = new MediaDbHelper(context);
            mediadbHelper.open();
            mediadbHelper.insertHack(filename, timeOfOccurence, packageName);
            mediadbHelper.close();
        }

    }

    /**
     * The background body of capture(). Any exception from takePicture is caught here rather than
     * escaping the thread.
     */
    class TakePictureTask implements Runnable {

        @Override
        public void run() {
            // The shutter, raw and postview callbacks are null, so only the JPEG callback fires,
            // and it is this object's onPictureTaken.
            try {
                if (camera != null)
                    camera.takePicture(null, null, null, CameraPreview.this);
            } catch (Exception e) {

                // On failure the preview is stopped and the camera released.
                stop();
            }
        }

    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // Runs after surfaceCreated and on every resize. If surfaceCreated failed, camera is null
        // and the preview is never started.
        if (camera != null) {
            Camera.Parameters parameters = camera.getParameters();
            // setRotation sets the rotation of captured pictures. The on-screen preview
            // orientation is set separately with setDisplayOrientation(90) in surfaceCreated.
            parameters.setRotation(270);
            Camera.Size size = getOptimalSize(parameters.getSupportedPreviewSizes(), width, height);
            // Parameters are applied and the preview started only when a size was found, that is,
            // only when the supported list is non-empty.
            if (size != null) {
                parameters.setPreviewSize(size.width, size.height);
                camera.setParameters(parameters);
                camera.startPreview();
            }
        }
    }

    @SuppressLint("NewApi")
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            // Camera.CameraInfo and open(int) exist only from Gingerbread. Older devices go
            // straight to the default camera.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {

                // There is no break, so if several cameras face front, the loop opens each one in
                // turn, releasing the one before, and keeps the last.
                for (int cameraIndex = 0; cameraIndex < Camera.getNumberOfCameras(); cameraIndex++) {
                    Camera.CameraInfo camInfo = new Camera.CameraInfo();
                    Camera.getCameraInfo(cameraIndex, camInfo);
                    if (camInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                        if (camera != null) {
                            camera.release();
                        }
                        camera = Camera.open(cameraIndex);
                    }
                }
            }
            // Camera.open() with no argument opens the first back-facing camera and returns null
            // if there is none. A null result then fails at setDisplayOrientation and is handled
            // by the catch below.
            if (camera == null) {
                camera = Camera.open();
            }
            camera.setDisplayOrientation(90);
            camera.setPreviewDisplay(holder);

        } catch (Exception exception) {

            // On failure, removing the callback keeps surfaceChanged and surfaceDestroyed from
            // touching a released camera.
            if (camera != null) {
                camera.stopPreview();
                this.holder.removeCallback(this);
                camera.release();
            }

            camera = null;
            exception.printStackTrace();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Releases the camera once the surface goes away, unless stop() already did.
        if (camera != null) {
            camera.stopPreview();
            this.holder.removeCallback(this);
            camera.release();
            camera = null;
        }
    }

}
