// Stand-in for the maker's web SQL endpoint https://SERVER/server_sql.php, which is not had here: a small HTTPS
// server, written from ArbSQLUrl's calls, that does the work for real on MariaDB (MySQL protocol, Connector/J).
// Its certificate is made for 127.0.0.1 by the JDK's keytool when it starts, and this JVM is set to trust it, as a
// machine that installs the server's certificate would.
// It answers check_connect=ok|version|ip|images and main_sql (the framed "operation;data" of
// ArbSQLUrl.sendClient): select, sxec_sql, sxec_his_sql, statement_execute(_insert) and image, framed
// in the row format of ArbSQLServer. A caller points ArbSQLUrl's server at "127.0.0.1:PORT".
package stubs;

import com.dalvevex.arbsqlserver.ArbSQLGlobal;
import com.dalvevex.arbstandard.ArbConvert;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.security.KeyStore;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * Serves each POST to /server_sql.php by decoding the URL-encoded form in handle, then answer
 * either handles a check_connect request or cuts the main_sql payload out between the start and
 * end markers and splits it at the first ';' into an operation and its data. Every request opens
 * its own JDBC connection from the form's database_admin, username_admin and password_admin
 * fields. execute then runs the operation: sxec_his_sql runs its ';'-separated statements in one
 * transaction and rolls back on failure, and select returns the column labels and then each row as
 * comma-terminated fields with ';' after each row. Failures inside a request come back as err@r
 * between the markers, while an error outside it, such as a missing main_sql field, gives a bare
 * err@r. tls also installs its context as the default for HttpsURLConnection, so clients in this
 * JVM accept the generated key.
 */
public class WebSqlServer {
    private static final String start = "#$%^&@*!", end = "#^&$#@*!";
    private final HttpsServer server;
    private final String dbHost;
    private final int dbPort;
    private final File imagesDir;

    public WebSqlServer(int port, String dbHost, int dbPort, File imagesDir) throws Exception {
        this.dbHost = dbHost;
        this.dbPort = dbPort;
        this.imagesDir = imagesDir;
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls()));
        server.createContext("/server_sql.php", this::handle);
        server.start();
    }

    private static SSLContext tls() throws Exception {
        File store = new File(Files.createTempDirectory("websql").toFile(), "server.p12");
        char[] password = "websql".toCharArray();
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-keystore", store.getPath(), "-storetype", "PKCS12", "-storepass", new String(password), "-alias", "server",
                "-keyalg", "RSA", "-dname", "CN=127.0.0.1", "-ext", "SAN=IP:127.0.0.1", "-validity", "2")
                .inheritIO().start();
        if (keytool.waitFor() != 0) throw new Exception("keytool failed");
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(store)) {
            keys.load(in, password);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, password);
        TrustManagerFactory trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trustManagers.init(keys);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keyManagers.getKeyManagers(), trustManagers.getTrustManagers(), null);
        HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
        return context;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws java.io.IOException {
        String reply;
        try {
            Map<String, String> form = new HashMap<String, String>();
            for (String pair : new String(exchange.getRequestBody().readAllBytes(), "UTF-8").split("&")) {
                int i = pair.indexOf("=");
                if (i > 0) form.put(pair.substring(0, i), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
            }
            reply = answer(form, exchange.getRemoteAddress().getAddress().getHostAddress());
        } catch (Exception e) {
            reply = "err@r";
        }
        byte[] body = reply.getBytes("UTF-8");
        exchange.sendResponseHeaders(200, body.length);
        OutputStream os = exchange.getResponseBody();
        os.write(body);
        os.close();
    }

    private Connection connect(Map<String, String> form) throws Exception {
        return DriverManager.getConnection("jdbc:mysql://" + dbHost + ":" + dbPort + "/" + form.get("database_admin")
                + "?useUnicode=true&characterEncoding=UTF-8", form.get("username_admin"), form.get("password_admin"));
    }

    private String answer(Map<String, String> form, String ip) throws Exception {
        String check = form.get("check_connect");
        if ("ok".equals(check)) {
            try (Connection con = connect(form)) {
                return "true";
            } catch (Exception e) {
                return "false";
            }
        }
        if ("version".equals(check)) return start + "1" + end;
        if ("ip".equals(check)) return start + ip + end;
        if ("images".equals(check)) return "o@k";
        String data = form.get("main_sql");
        data = data.substring(data.indexOf(start) + start.length(), data.indexOf(end));
        int i = data.indexOf(";");
        String operation = data.substring(0, i).trim();
        data = data.substring(i + 1);
        try (Connection con = connect(form)) {
            return start + execute(con, operation, data) + end;
        } catch (Exception e) {
            return start + "err@r" + end;
        }
    }

    private String execute(Connection con, String operation, String data) throws Exception {
        if (operation.equals("select")) return select(con, data);
        if (operation.equals("sxec_sql")) {
            try (Statement st = con.createStatement()) {
                st.execute(data);
            }
        } else if (operation.equals("sxec_his_sql")) {
            con.setAutoCommit(false);
            try (Statement st = con.createStatement()) {
                for (String sql : data.split(";"))
                    if (!sql.trim().equals("")) st.execute(sql);
                con.commit();
            } catch (Exception e) {
                con.rollback();
                throw e;
            }
        } else if (operation.equals("statement_execute") || operation.equals("statement_execute_insert")) {
            statement(con, data);
        } else if (operation.equals("image")) {
            return Base64.getEncoder().encodeToString(Files.readAllBytes(new File(imagesDir, data.trim()).toPath()));
        } else {
            return "err@r";
        }
        return "o@k;";
    }

    private String select(Connection con, String sql) throws Exception {
        StringBuilder sb = new StringBuilder();
        try (Statement st = con.createStatement(); ResultSet rs = st.executeQuery(sql)) {
            int count = rs.getMetaData().getColumnCount();
            for (int c = 1; c <= count; c++) sb.append(ArbSQLGlobal.currectString(rs.getMetaData().getColumnLabel(c))).append(",");
            sb.append(";");
            while (rs.next()) {
                for (int c = 1; c <= count; c++) sb.append(ArbSQLGlobal.currectString(rs.getString(c))).append(",");
                sb.append(";");
            }
        }
        return sb.toString();
    }

    // "sql;" then "position,type,value,;" per bound value (type 0 text, 1 integer, 2 real), as ArbStatement sends
    private void statement(Connection con, String data) throws Exception {
        String[] items = data.split(";");
        try (PreparedStatement st = con.prepareStatement(items[0])) {
            for (int i = 1; i < items.length; i++) {
                String[] param = items[i].split(",", -1);
                int index = ArbConvert.StrToInt(param[0]);
                if (param[1].equals("1")) st.setLong(index, Long.parseLong(param[2].trim()));
                else if (param[1].equals("2")) st.setDouble(index, ArbConvert.StrToDouble(param[2]));
                else st.setString(index, ArbSQLGlobal.restoreCurrect(param[2]));
            }
            st.execute();
        }
    }
}
