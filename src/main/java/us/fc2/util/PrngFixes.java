/*
 * apply() changes where SecureRandom gets its bytes on a narrow range of platform versions. It
 * first pushes bytes from /dev/urandom into the native OpenSSL generator through reflection. It
 * then registers a provider whose SHA1PRNG reads the same file for every request. readUrandom is
 * the only place that touches the file and is shared by both steps and by UrandomSpi. Any read or
 * reflection failure becomes a SecurityException instead of being ignored.
 */
package us.fc2.util;

import android.os.Build;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.Provider;
import java.security.SecureRandomSpi;
import java.security.Security;

/**
 * Works around the weak default SecureRandom seeding of Android 4.1 to 4.3 (API 16 to 18): seeds
 * the OpenSSL generator from /dev/urandom and puts a /dev/urandom-backed SHA1PRNG first among the
 * providers. On other versions apply() returns at once.
 */
public final class PrngFixes {
    private static final String URANDOM = "/dev/urandom";

    private PrngFixes() {
    }

    public static void apply() {
        // Only API 16, 17 and 18 continue past this check; API 15 or 19, for example, returns here
        // with nothing changed.
        if (Build.VERSION.SDK_INT < 16 || Build.VERSION.SDK_INT > 18) {
            return;
        }
        try {
            Class<?> nativeCrypto = Class.forName("org.apache.harmony.xnet.provider.jsse.NativeCrypto");
            // OpenSSL is seeded twice: directly with 1024 bytes read here, then by having it read
            // 1024 more bytes from the file itself.
            nativeCrypto.getMethod("RAND_seed", byte[].class).invoke(null, (Object) readUrandom(1024));
            nativeCrypto.getMethod("RAND_load_file", String.class, long.class).invoke(null, URANDOM, 1024L);
        } catch (Exception e) {
            // Any failure to find or call NativeCrypto propagates, so apply() never returns
            // normally when seeding fails.
            throw new SecurityException("Failed to seed OpenSSL PRNG", e);
        }
        Provider[] providers = Security.getProviders("SecureRandom.SHA1PRNG");
        // Position 1 is the highest priority. The check keeps repeated apply() calls from stacking
        // copies when our provider is already first for SHA1PRNG.
        if (providers == null || providers.length == 0 || !(providers[0] instanceof UrandomProvider)) {
            Security.insertProviderAt(new UrandomProvider(), 1);
        }
    }

    static byte[] readUrandom(int length) {
        byte[] bytes = new byte[length];
        try {
            DataInputStream in = new DataInputStream(new FileInputStream(new File(URANDOM)));
            try {
                in.readFully(bytes);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            throw new SecurityException("Failed to read " + URANDOM, e);
        }
        return bytes;
    }

    private static class UrandomProvider extends Provider {
        UrandomProvider() {
            super("LinuxPRNG", 1.0, "SHA1PRNG backed by /dev/urandom");
            put("SecureRandom.SHA1PRNG", UrandomSpi.class.getName());
            put("SecureRandom.SHA1PRNG ImplementedIn", "Software");
        }
    }

    public static class UrandomSpi extends SecureRandomSpi {
        @Override
        protected void engineSetSeed(byte[] seed) {
            // /dev/urandom mixes its own entropy; a caller's seed adds nothing.
        }

        @Override
        protected void engineNextBytes(byte[] bytes) {
            // Each call opens the file again and copies into the caller's array, because
            // engineNextBytes must fill the given buffer rather than return a new one.
            System.arraycopy(readUrandom(bytes.length), 0, bytes, 0, bytes.length);
        }

        @Override
        protected byte[] engineGenerateSeed(int numBytes) {
            return readUrandom(numBytes);
        }
    }
}
