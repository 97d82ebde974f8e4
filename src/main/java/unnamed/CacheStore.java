package unnamed;

import android.content.Context;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Text kept in the app's cache folder, one file a key, each with the time it expires.
 */
public class CacheStore {
    private final File dir;

    private CacheStore(File dir) {
        this.dir = dir;
    }

    /**
     * A handle over the cache folder of the context's application.
     */
    public static CacheStore getInstance(Context context) {
        return new CacheStore(new File(context.getCacheDir(), "store"));
    }

    /**
     * The value put under the key, or null when there is none or it has expired.
     */
    public String get(String key) {
        File file = file(key);
        try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
            long expires = in.readLong();
            byte[] value = new byte[(int) file.length() - 8];
            in.readFully(value);
            return expires > System.currentTimeMillis() ? new String(value, "UTF-8") : null;
        } catch (IOException ex) {
            return null;
        }
    }

    public void put(String key, String value, long seconds) {
        dir.mkdirs();
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(file(key)))) {
            out.writeLong(System.currentTimeMillis() + seconds * 1000);
            out.write(value.getBytes("UTF-8"));
        } catch (IOException ex) {
            DebugLog.error("CacheStore", ex.getMessage());
        }
    }

    private File file(String key) {
        return new File(dir, HashUtils.hash(key));
    }
}
