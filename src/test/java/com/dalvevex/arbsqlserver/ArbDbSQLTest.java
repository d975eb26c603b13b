package com.dalvevex.arbsqlserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;

import com.dalvevex.arbstandard.ArbGlobal;
import com.dalvevex.arbstandard.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

import stubs.WebSqlServer;

// ArbDbSQL on each backend, as a library caller uses it
@RunWith(RobolectricTestRunner.class)
public class ArbDbSQLTest {
    /**
     * Holds the comma, semicolon and newline that separate the socket and web formats, and a
     * quote, so every backend must carry them unchanged.
     */
    private static final String tricky = "a,b;c\nd'e";
    private static final String host = System.getProperty("mysql.host", "127.0.0.1");
    private static final int port = Integer.parseInt(System.getProperty("mysql.port", "3306"));
    private static final String user = System.getProperty("mysql.user", "arb");
    private static final String password = System.getProperty("mysql.password", "arbpass");

    private static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    private static ArbSQLClass.TConnection connection(ArbSQLClass.TypeSQL type, String server, int port, String database) {
        ArbSQLClass.TConnection connection = new ArbSQLClass.TConnection(0);
        connection.type = type;
        connection.server = server;
        connection.port = port;
        connection.database = database;
        connection.username = user;
        // The key is set before encrypting: the same password gives different text under another
        // key, as the MySQL test checks.
        ArbSQLGlobal.encryptionKey = "key of this machine";
        connection.password = ArbSQLGlobal.encrypt(password);
        return connection;
    }

    // a table of the same name in another database of the server is not this database's
    private static void tableElsewhere(ArbDbSQL con) throws Exception {
        mysql("create database if not exists arb_elsewhere");
        mysql("create table if not exists arb_elsewhere.Elsewhere (id int)");
        assertFalse(con.checkTableExists("Elsewhere", "elsewhere"));
    }

    private static int freePort() throws Exception {
        // Port 0 lets the system pick a free port; the socket is closed on return so the server
        // under test can bind it.
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    private static void mysql(String sql) throws Exception {
        // No database in the URL, so databases can be created and dropped; each call opens and
        // closes its own connection.
        try (Connection con = DriverManager.getConnection("jdbc:mysql://" + host + ":" + port + "/", user, password);
             Statement st = con.createStatement()) {
            st.execute(sql);
        }
    }

    // the calls every backend answers the same way
    private static void sameCalls(ArbDbSQL con) throws Exception {
        assertTrue(con.execute("create table Words (id int, word varchar(50), price double)"));
        ArbDbStatement statement = con.compileStatement("insert into Words (id, word, price) values (?, ?, ?)");
        statement.bindInt(1, 1);
        statement.bindStr(2, tricky);
        statement.bindDouble(3, 2.5);
        statement.executeInsert();
        con.execSQL("insert into Words (id, word, price) values (2, 'two', 4)");
        assertEquals(2, con.getCount("Words", ""));
        assertEquals(tricky, con.getValueStr("Words", "word", "id = 1", ""));
        assertEquals(4.0, con.getValueDouble("Words", "price", "id = 2", 0), 0.001);
        assertEquals(2, con.getValueInt("Words", "id", "word = 'two'", 0));
        assertTrue(con.checkTableExists("Words", "words"));
        assertFalse(con.checkTableExists("Nothing", "nothing"));

        ArbDbCursor cur = con.rawQuery("select id, word, price from Words order by id");
        // Column indexes are zero-based: 1 is word.
        assertEquals(3, cur.getColumnCount());
        assertEquals("word", cur.getColumnName(1));
        StringBuilder rows = new StringBuilder();
        cur.moveToFirst();
        while (!cur.isAfterLast()) {
            rows.append(cur.getInt("id")).append("=").append(cur.getStr("word")).append("/").append(cur.getDouble("price")).append(" ");
            cur.moveToNext();
        }
        cur.close();
        // Doubles print with a decimal point, so the literal 4 reads back as 4.0.
        assertEquals("1=" + tricky + "/2.5 2=two/4.0 ", rows.toString());
        assertTrue(con.checkConnect());
    }

    private static void rollbackKeepsRows(ArbDbSQL con) {
        con.transactionBegin();
        con.execute("delete from Words");
        con.transactionRollback();
        assertEquals(2, con.getCount("Words"));
    }

    @Test
    public void sqliteCallsScriptsTransactionsBackupAndRestore() throws Exception {
        ArbDbSQL con = new ArbDbSQL(context(), "test.db");
        assertTrue(con.open());
        sameCalls(con);
        rollbackKeepsRows(con);
        con.transactionBegin();
        con.execute("delete from Words where id = 2");
        con.transactionSuccess();
        assertEquals(1, con.getCount("Words"));

        assertTrue(con.executeFile(R.raw.arb_tables));
        assertTrue(con.checkOptionsExists());
        // Batches are split on GO lines, not on line ends: the third batch spans two lines and
        // must run as one statement.
        assertTrue(con.executeFile("create table A (x int)\nGO\ninsert into A values (7)\nGO\ninsert into A\nvalues (8)\nGO\n"));
        assertEquals(7, con.getValueInt("A", "x", "", 0));
        assertEquals(2, con.getCount("A"));
        con.execute("create table P (img blob)");
        con.execute("insert into P values (null)");
        ArbDbCursor picture = con.rawQuery("select img from P");
        picture.moveToFirst();
        assertNull(picture.getBitmap("img"));
        picture.close();

        File dir = Environment.getExternalStorageDirectory();
        dir.mkdirs();
        assertTrue(con.backupDB(new File(dir, "copy.gbak"), "", false));
        assertTrue(con.backupDB(new File(dir, "zipped.gbak"), "", true));
        // With zipping on, the archive is written beside the backup with .zip in place of .gbak.
        assertTrue(new File(dir, "zipped.zip").exists());
        con.execute("delete from Words");
        assertTrue(con.restoreDB(new File(dir, "copy.gbak"), ""));
        assertEquals(tricky, con.getValueStr("Words", "word", "id = 1", ""));
        con.execute("delete from Words");
        assertTrue(con.restoreDB(new File(dir, "zipped.zip"), ""));
        // Only id 1 was left when the backups were made, so the restore gives one row.
        assertEquals(1, con.getCount("Words"));
    }

    @Test
    public void mysqlCreatesMissingDatabaseThenAnswers() throws Exception {
        ArbSQLGlobal.encryptionKey = "one key";
        String encrypted = ArbSQLGlobal.encrypt(password);
        ArbSQLGlobal.encryptionKey = "another key";
        assertNotEquals(encrypted, ArbSQLGlobal.encrypt(password));
        // A name per run keeps a run from meeting an earlier run's database.
        String database = "arb_test_" + System.nanoTime();
        ArbDbSQL con = new ArbDbSQL(context(), connection(ArbSQLClass.TypeSQL.MySQL, host, port, database));
        // & and # are special in URLs and query strings; a login holding them must still open.
        mysql("create user if not exists 'arb_amp'@'%' identified by 'p&ss#1'");
        try {
            // The first open of the missing database fails; the second, on the same object,
            // succeeds.
            assertFalse(con.open());
            assertTrue(con.open());
            sameCalls(con);
            tableElsewhere(con);
            ArbSQLClass.TConnection amp = connection(ArbSQLClass.TypeSQL.MySQL, host, port, "");
            amp.username = "arb_amp";
            amp.password = ArbSQLGlobal.encrypt("p&ss#1");
            ArbDbSQL ampersand = new ArbDbSQL(context(), amp);
            assertTrue(ampersand.open());
            ampersand.close();
            rollbackKeepsRows(con);
            ArbDbCursor cur = con.rawQuery("select id from Words");
            assertEquals(2, cur.getCountRow());
            cur.close();
        } finally {
            con.close();
            mysql("drop database if exists " + database);
            mysql("drop user 'arb_amp'@'%'");
        }
    }

    @Test
    public void socketServerAndClient() throws Exception {
        AppCompatActivity act = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        ArbDbSQL db = new ArbDbSQL(act, "served.db");
        db.open();
        // the client's checkConnect counts the rows of Users
        db.execute("create table Users (id int)");
        db.close();
        int socketPort = freePort();
        ArbSQLServer server = new ArbSQLServer(act, connection(ArbSQLClass.TypeSQL.SQLite2, "", 0, "served.db"), socketPort);
        server.setOnGetImage(name -> "image of " + name);
        server.setOnGetOperation((con, procedure, content) -> procedure + ":" + content + ":" + con.getCount("Words"));
        server.open();
        ArbDbSQL con = new ArbDbSQL(act, connection(ArbSQLClass.TypeSQL.ClientSQL, "127.0.0.1", socketPort, "served.db"));
        // The server may not accept yet when open returns: up to 100 tries, 50 ms apart, about
        // five seconds.
        for (int i = 0; i < 100 && !con.open(); i++) ArbGlobal.sleepThread(50);
        try {
            sameCalls(con);
            assertEquals("image of logo", con.getImage("logo"));
            // The handler answers procedure:content:row count, and Words holds the 2 rows added by
            // sameCalls.
            assertEquals("count:x:2", con.sendOperation("count", "x"));
            con.isTransaction = true;
            con.transactionBegin();
            con.transactionSuccess();
            assertEquals(1, con.indexTransactionSuccessful);
        } finally {
            server.close();
        }
    }

    @Test
    public void webEndpointOnMariaDB() throws Exception {
        String database = "arb_web_" + System.nanoTime();
        mysql("create database " + database);
        File images = Files.createTempDirectory("images").toFile();
        Files.write(new File(images, "logo").toPath(), new byte[]{1, 2, 3});
        int webPort = freePort();
        WebSqlServer server = new WebSqlServer(webPort, host, port, images);
        try {
            ArbDbSQL con = new ArbDbSQL(context(), connection(ArbSQLClass.TypeSQL.Web, "127.0.0.1:" + webPort, 0, database));
            assertTrue(con.open());
            sameCalls(con);
            tableElsewhere(con);
            assertEquals(1, con.getVersion());
            assertEquals("127.0.0.1", con.getIP());
            con.clearHistorySql();
            con.addHistorySql("insert into Words (id, word, price) values (3, 'three', 1)");
            con.addHistorySql("delete from Words where id = 2");
            assertTrue(con.executeHistorySql());
            // After the history runs, ids 1 and 3 remain: max is 3 and the count 2.
            assertEquals(3, con.getValueInt("Words", "max(id)", "", 0));
            assertEquals(2, con.getCount("Words"));
            ArbSQLUrl web = new ArbSQLUrl(context(), "127.0.0.1:" + webPort, database, user, password, 0);
            assertTrue(web.open());
            // The stored bytes 1, 2, 3 come back in Base64 as "AQID".
            assertEquals("AQID", web.getImage("logo"));
            // Stopped inside the try to check that a failed request throws; the stop in finally
            // runs again.
            server.stop();
            try {
                web.getImage("logo");
                fail("a request to a stopped server is not an empty image");
            } catch (Exception expected) {
            }
        } finally {
            server.stop();
            mysql("drop database if exists " + database);
        }
    }

    @Test
    public void mssqlWithNoServerFailsToOpenAndLogs() throws Exception {
        // Nothing listens on a fresh free port, so the connection fails and the error code lands
        // in messageMain.
        ArbDbSQL con = new ArbDbSQL(context(), connection(ArbSQLClass.TypeSQL.MSSQL, "127.0.0.1", freePort(), "data"));
        assertFalse(con.open());
        assertTrue(ArbGlobal.messageMain.contains("ArbMSSQL 006"));
    }

    @Test
    public void cursorParsesServerRowsAndSeparatorsRoundTrip() {
        assertEquals(tricky, ArbSQLGlobal.restoreCurrect(ArbSQLGlobal.currectString(tricky)));
        // Fields end with "," and rows with ";"; the first row holds the column names.
        ArbCursor cur = new ArbCursor("id,Name,;1," + ArbSQLGlobal.currectString(tricky) + ",;2,,;");
        assertEquals(2, cur.getCount());
        // Column lookup ignores case.
        assertEquals(1, cur.getColumnIndex("name"));
        cur.moveToFirst();
        assertEquals(tricky, cur.getString(1));
        cur.moveToNext();
        assertEquals(2, cur.getInt(0));
        assertEquals("", cur.getString(1));
        cur.moveToNext();
        assertTrue(cur.isAfterLast());
        // A header with no data rows gives zero rows.
        assertEquals(0, new ArbCursor("id,;").getCount());
    }
}
