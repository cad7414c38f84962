package testsupport;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBitmapFactory;

/**
 * Robolectric's BitmapFactory throws on a null stream, where Android returns null; the dialogs
 * rely on the null to fall back from a missing class resource to their asset.
 */
@Implements(BitmapFactory.class)
public class AndroidBitmapFactory extends ShadowBitmapFactory {
    @Implementation
    protected static Bitmap decodeStream(InputStream is) {
        return is == null ? null : ShadowBitmapFactory.decodeStream(is);
    }
}
