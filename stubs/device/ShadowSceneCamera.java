// Stand-in for the camera device: a Robolectric shadow of android.hardware.Camera that describes one
// back camera while the system property camera.scene names a picture file, the scene in front of the
// lens, and hands that file's bytes to the JPEG callback of takePicture.
package device;

import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

@SuppressWarnings("deprecation")
@Implements(Camera.class)
public class ShadowSceneCamera extends ShadowCamera {
    @RealObject private Camera camera;

    private static File scene() {
        String path = System.getProperty("camera.scene");
        if (path == null || path.isEmpty() || !new File(path).isFile()) {
            return null;
        }
        return new File(path);
    }

    @Implementation
    protected static int getNumberOfCameras() {
        if (scene() == null) {
            return 0;
        }
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        addCameraInfo(0, info);
        return 1;
    }

    @Implementation
    @Override
    protected void takePicture(
            Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
        File scene = scene();
        byte[] bytes;
        try {
            bytes = Files.readAllBytes(scene.toPath());
        } catch (IOException | NullPointerException e) {
            throw new RuntimeException("takePicture failed", e);
        }
        // raw is never called in this stub, unlike Android, which calls it, with null data when no
        // raw buffer is set.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (shutter != null) {
                shutter.onShutter();
            }
            if (jpeg != null) {
                jpeg.onPictureTaken(bytes, camera);
            }
        });
    }
}
