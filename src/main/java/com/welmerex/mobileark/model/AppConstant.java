/*
 * Static helpers for the user's face image and the media center folder, both resolved under the
 * given Context's app-specific directories. isNeedUpdateFace is shared static state that no code
 * here changes.
 */
package com.welmerex.mobileark.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

public class AppConstant {

    /** True when the user's face was changed on this device and the local copy is to be shown. */
    public static boolean isNeedUpdateFace;

    /** The user's face kept on this device ("face" in the app's files), or null; the flag is unused. */
    public static Bitmap getLocalFace(Context ctx, boolean flag) {
        File face = new File(ctx.getFilesDir(), "face");
        // decodeFile gives null for a file it cannot decode, so null means either there is no face
        // or it could not be read.
        return face.exists() ? BitmapFactory.decodeFile(face.getPath()) : null;
    }

    /** The media center's folder ("mediacenter" in the app's files on the device's storage), ending in "/". */
    public static String getMediaCenterRootPath(Context ctx) {
        // The trailing separator lets callers append a file name directly, for example root +
        // "a.mp4".
        return ctx.getExternalFilesDir("mediacenter").getPath() + File.separator;
    }
}
