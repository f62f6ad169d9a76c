package standin;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.security.cert.Certificate;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

/**
 * Part of the server stand-in: a URL handler factory, installed once per JVM, that hands every
 * http and https URL the app opens to the stand-in on 127.0.0.1, path and query unchanged, without
 * reading the host. The port is read from the system property "standin.port" at each connection.
 */
final class Forwarding {
    private Forwarding() {
    }

    static synchronized void install() {
        if (System.getProperty("standin.forwarding") != null) {
            return;
        }
        URL.setURLStreamHandlerFactory(protocol ->
                "http".equals(protocol) || "https".equals(protocol) ? new Handler(protocol) : null);
        System.setProperty("standin.forwarding", "on");
    }

    private static final class Handler extends URLStreamHandler {
        private final String protocol;

        Handler(String protocol) {
            this.protocol = protocol;
        }

        @Override
        protected URLConnection openConnection(URL u) throws IOException {
            URL local = new URL(null, "http://127.0.0.1:" + System.getProperty("standin.port") + u.getFile(),
                    new sun.net.www.protocol.http.Handler());
            HttpURLConnection connection = (HttpURLConnection) local.openConnection();
            return "https".equals(protocol) ? new Https(u, connection) : connection;
        }
    }

    /**
     * An https connection for code that casts to HttpsURLConnection, delegating to the forwarded
     * one.
     */
    private static final class Https extends HttpsURLConnection {
        private final HttpURLConnection c;

        /**
         * setSSLSocketFactory and setHostnameVerifier are inherited unchanged, so here they only
         * store their values; the forwarded connection is plain http and uses neither.
         */
        Https(URL url, HttpURLConnection c) {
            super(url);
            this.c = c;
        }

        /**
         * The cipher suite is a fixed name and the server certificates an empty array, before or
         * after connect, whereas the JDK's HttpsURLConnection reports the negotiated suite and the
         * peer's chain and throws when no TLS session exists.
         */
        @Override public String getCipherSuite() { return "TLS_NULL_WITH_NULL_NULL"; }
        @Override public Certificate[] getLocalCertificates() { return null; }
        @Override public Certificate[] getServerCertificates() { return new Certificate[0]; }
        @Override public void connect() throws IOException { c.connect(); }
        @Override public void disconnect() { c.disconnect(); }
        @Override public boolean usingProxy() { return false; }
        @Override public void setRequestMethod(String method) throws java.net.ProtocolException { c.setRequestMethod(method); }
        @Override public String getRequestMethod() { return c.getRequestMethod(); }
        @Override public void setRequestProperty(String key, String value) { c.setRequestProperty(key, value); }
        @Override public void addRequestProperty(String key, String value) { c.addRequestProperty(key, value); }
        @Override public String getRequestProperty(String key) { return c.getRequestProperty(key); }
        @Override public Map<String, List<String>> getRequestProperties() { return c.getRequestProperties(); }
        @Override public void setDoOutput(boolean on) { c.setDoOutput(on); }
        @Override public boolean getDoOutput() { return c.getDoOutput(); }
        @Override public void setDoInput(boolean on) { c.setDoInput(on); }
        @Override public void setUseCaches(boolean on) { c.setUseCaches(on); }
        @Override public void setConnectTimeout(int timeout) { c.setConnectTimeout(timeout); }
        @Override public void setReadTimeout(int timeout) { c.setReadTimeout(timeout); }
        @Override public void setInstanceFollowRedirects(boolean follow) { c.setInstanceFollowRedirects(follow); }
        @Override public void setChunkedStreamingMode(int chunk) { c.setChunkedStreamingMode(chunk); }
        @Override public void setFixedLengthStreamingMode(int length) { c.setFixedLengthStreamingMode(length); }
        @Override public void setFixedLengthStreamingMode(long length) { c.setFixedLengthStreamingMode(length); }
        @Override public OutputStream getOutputStream() throws IOException { return c.getOutputStream(); }
        @Override public InputStream getInputStream() throws IOException { return c.getInputStream(); }
        @Override public InputStream getErrorStream() { return c.getErrorStream(); }
        @Override public int getResponseCode() throws IOException { return c.getResponseCode(); }
        @Override public String getResponseMessage() throws IOException { return c.getResponseMessage(); }
        @Override public String getContentType() { return c.getContentType(); }
        @Override public String getContentEncoding() { return c.getContentEncoding(); }
        @Override public int getContentLength() { return c.getContentLength(); }
        @Override public long getContentLengthLong() { return c.getContentLengthLong(); }
        @Override public String getHeaderField(String name) { return c.getHeaderField(name); }
        @Override public String getHeaderField(int n) { return c.getHeaderField(n); }
        @Override public String getHeaderFieldKey(int n) { return c.getHeaderFieldKey(n); }
        @Override public Map<String, List<String>> getHeaderFields() { return c.getHeaderFields(); }
    }
}
