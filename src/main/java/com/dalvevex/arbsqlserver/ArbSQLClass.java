/*
 * Shared data types for SQL connections: the kind of backend, a connection description whose
 * default database name comes from its index, a holder for received data with a reset, and a
 * per-client record pairing a socket and address with a database connection and a transaction
 * flag.
 */
package com.dalvevex.arbsqlserver;

import java.net.Socket;

public class ArbSQLClass {

    public enum TypeSQL {SQLite2, MySQL, MSSQL, ClientSQL, Web}

    public static class TConnection {
        public String text = "";
        public String server = "";
        public String database = "";
        public String username = "";
        public String password = "";
        public int port = 0;
        public TypeSQL type = TypeSQL.SQLite2;

        /**
         * Index 0 gives "data"; others use i + 1, zero-padded below ten, so i = 3 gives "data04",
         * i = 8 gives "data09" and i = 9 gives "data10"; text takes the same value.
         */
        public TConnection(int i) {
            String data = "data";
            if (i == 0) {
                database = data;
                text = database;
            } else if (i < 9) {
                data += "0" + Integer.toString(i + 1);
                database = data;
                text = database;
            } else {
                data += Integer.toString(i + 1);
                database = data;
                text = database;
            }
        }

        public boolean isClientSQL() {
            return type == TypeSQL.ClientSQL;
        }
    }

    public static class ReceiveData {
        public boolean isReceive = false;
        public String data = "";
        public String operation = "";
        public boolean isNull = true;

        /**
         * Returns the holder to its initial state, with isNull true and nothing received.
         */
        public void clear() {
            isReceive = false;
            data = "";
            operation = "";
            isNull = true;
        }
    }

    public static class ClientSQL {
        public ArbDbSQL con;
        public Socket socket;
        public String ip;
        public int port;
        public boolean isTransaction = false;

        /**
         * con and port are left unset here and must be assigned by the caller.
         */
        public ClientSQL(Socket socket, String ip) {
            this.socket = socket;
            this.ip = ip;
        }
    }

}
