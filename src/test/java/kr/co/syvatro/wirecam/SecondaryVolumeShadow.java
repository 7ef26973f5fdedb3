/*
 * A Robolectric shadow of the context that gives the app a second storage volume.
 * getExternalFilesDirs returns the usual external files folder followed by an "sdcard1" folder
 * beside the emulated external storage. Tests call secondaryDir to find and fill the same path.
 */
package kr.co.syvatro.wirecam;

import android.os.Environment;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

import java.io.File;

/** A device with a secondary storage volume: getExternalFilesDirs lists a second folder. */
@Implements(className = ShadowContextImpl.CLASS_NAME)
public class SecondaryVolumeShadow extends ShadowContextImpl {
    public static File secondaryDir() {
        // mkdirs makes sure the folder exists before the app lists or writes to it. Every call
        // yields the same path.
        File dir = new File(Environment.getExternalStorageDirectory().getParentFile(), "sdcard1");
        dir.mkdirs();
        return dir;
    }

    @Implementation
    @Override
    protected File[] getExternalFilesDirs(String type) {
        // Keeping the normal folder first means the extra one is seen as the secondary entry.
        return new File[]{getExternalFilesDir(type), secondaryDir()};
    }
}
