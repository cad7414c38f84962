/*
 * Reads a properties file from the app's bundled assets as UTF-8 text and returns it as a
 * Properties object, or null when the asset can't be opened or parsed.
 */
package app.settings;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.Properties;

/**
 * Asset properties loader.
 */
public class AssetPropertiesLoader {

    /**
     * Load properties properties.
     *
     * @param context the context
     * @param file    file name
     * @return the properties
     */
    public Properties loadProperties(Context context, String file) {
        try {
            AssetManager assetManager = context.getAssets();
            InputStream inputStream = assetManager.open(file);
            Properties properties = new Properties();
            Charset charset = Charset.forName("UTF-8");
            // The inner try closes the stream whether or not parsing succeeds, and any IOException
            // from load or close still reaches the outer catch.
            try {
                properties.load(new InputStreamReader(inputStream, charset));
            } finally {
                inputStream.close();
            }

            return properties;
        } catch (IOException e) {
            // Callers get null rather than an empty Properties for a missing or unreadable asset,
            // so they must check for it before reading keys.
            return null;
        }
    }
}
