// Stand-in for the TLS certificates of the literal https hosts the app calls (CDN, lead form, TV
// portal, licence server, ad host, posters): makes one self-signed key for all of them with the
// JDK's keytool, for StandIn.startTls, and a trust store of its certificate for javax.net.ssl.trustStore
// (so the test JVM trusts it).
package standin;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;

public final class Tls {

    /** The literal host names of the app that a run points at loopback. */
    public static final String[] HOSTS = {
            "host-dev.example", "dorsafen.example", "media.vendor-two.example", "keys.vendor-one.example", "vod-next.media.example", "vod-play.media.example",
            "live-next.media.example", "vod-cdn2.example", "play-d2g-cdn.example", "lead-forms.example",
            "android.tv-portal.example", "drm-license.example", "wvlic.tv-provider.example", "cdn.example",
            "log.reports.example", "posters.example", "data.example", "localhost"};

    private Tls() {
    }

    /**
     * Creates (once) a PKCS12 keystore at file holding a self-signed key for hosts and 127.0.0.1,
     * and returns file. An existing file is kept.
     */
    public static Path keystore(Path file, String password, String... hosts) throws IOException {
        if (Files.isRegularFile(file)) return file;
        if (file.getParent() != null) Files.createDirectories(file.getParent());
        StringBuilder san = new StringBuilder("SAN=ip:127.0.0.1");
        for (String h : hosts.length == 0 ? HOSTS : hosts) san.append(",dns:").append(h);
        Path keytool = Paths.get(System.getProperty("java.home"), "bin", "keytool");
        List<String> cmd = new ArrayList<>(List.of(Files.isExecutable(keytool) ? keytool.toString() : "keytool",
                "-genkeypair", "-alias", "standin", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                "-dname", "CN=standin.example, O=Stand-in", "-ext", san.toString(),
                "-storetype", "PKCS12", "-keystore", file.toString(), "-storepass", password, "-keypass", password));
        try {
            Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
            String out = new String(p.getInputStream().readAllBytes());
            if (p.waitFor() != 0 || !Files.isRegularFile(file)) throw new IOException("keytool failed: " + out);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IOException("keytool interrupted", e);
        }
        return file;
    }

    /**
     * Writes next to the keystore a PKCS12 trust store holding only its certificate (as a trusted
     * certificate entry, which every trust manager reads), for javax.net.ssl.trustStore.
     */
    public static Path truststore(Path keystore, String password) throws IOException {
        Path out = keystore.resolveSibling(keystore.getFileName() + ".trust.p12");
        try {
            KeyStore ks = KeyStore.getInstance("PKCS12");
            try (InputStream in = Files.newInputStream(keystore)) {
                ks.load(in, password.toCharArray());
            }
            KeyStore ts = KeyStore.getInstance("PKCS12");
            ts.load(null, null);
            ts.setCertificateEntry("standin-ca", ks.getCertificate("standin"));
            try (OutputStream o = Files.newOutputStream(out)) {
                ts.store(o, password.toCharArray());
            }
        } catch (GeneralSecurityException e) {
            throw new IOException("trust store: " + e, e);
        }
        return out;
    }
}
