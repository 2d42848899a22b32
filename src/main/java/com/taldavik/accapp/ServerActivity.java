/*
 * Runs a TCP server inside the activity that lets remote clients log in as hosts, pull table
 * exports, read or add to a table's open bill, and receive the items of a kitchen part. openServer
 * starts a background thread that binds Setting.portServer and loops on accept. Each connection
 * gets a slot in the client array and its own reader thread. The reader cuts framed messages out
 * of the incoming line stream and hands them to receiveData, which dispatches on the operation
 * name; replies go back through sendSocket with the same framing. The client array and indexClient
 * are shared by the accept thread, every reader thread and the public callers sendPart and
 * clickSocket, and sync, send_order and get_order are answered only after a login.
 */
package com.taldavik.accapp;

import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvevex.arbdatabase.ArbDbCursor;
import com.dalvevex.arbdatabase.ArbDbInternet;
import com.dalvevex.arbdatabase.ArbDbMainActivity;
import com.dalvevex.arbdatabase.ArbDbStatement;
import com.dalvevex.arbdatabase.ArbDbTypeApp;
import com.dalvevex.arbstandard.ArbConvert;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;

public class ServerActivity extends ArbDbMainActivity {

    /**
     * Holds one accepted socket and its session. A successful login fills guid and name and sets
     * login, which gates the data operations; dateLogin records the login time, and lastSend and
     * lastReceive hold the localized label of the last operation in each direction.
     */
    public class TClient {
        public Socket socket;
        public String guid, name;
        public boolean login;
        public String dateLogin, lastSend, lastReceive;
        public TClient(Socket s){
            socket = s;
            guid = "";
            name = "";
            login = false;
            dateLogin = "";
            lastSend = "";
            lastReceive = "";
        }
    }

    /**
     * isRunServer keeps the accept loop going. isOpenServerStartSetting lets openServer start a
     * server only once, until closeServer sets it back to true.
     */
    private boolean  isRunServer = false;
    private boolean isOpenServerStartSetting = true;

    /**
     * Closing the listening socket makes the blocked accept in runCheckClient throw, which ends
     * that loop. Client sockets that are already open are not closed here.
     */
    public void closeServer(){
        try{
            isOpenServerStartSetting = true;
            isRunServer = false;
            findViewById(R.id.imageServer).setVisibility(View.INVISIBLE);
            if ( serverSocket != null )
                 if ( ! serverSocket.isClosed() )
                    serverSocket.close();
        } catch (Exception e){
            Global.addError("035", e);
        }
    }

    private void addMes(String mes){
    }

    public void openServer(){
        // A second call while a server is starting or running returns here, so only one accept
        // thread is created per closeServer/openServer cycle.
        if ( ! isOpenServerStartSetting )
            return;
        isOpenServerStartSetting = false;

        findViewById(R.id.imageServer).setVisibility(View.VISIBLE);

        // Start-up and the whole accept loop run on this thread rather than the UI thread, because
        // accept blocks.
        Thread thread = new Thread() {
            public void run() {
                try {
                    ServerActivity.this.isRunServer = false;
                    // When a listening socket from an earlier start still exists, the thread waits
                    // 5 s, closes it, then waits another 5 s before binding the port again, so a
                    // restart takes about ten seconds.
                    if (ServerActivity.this.serverSocket != null) {
                        sleep(5000);
                        if (!ServerActivity.this.serverSocket.isClosed()) {
                            ServerActivity.this.serverSocket.close();
                            ServerActivity.this.serverSocket = null;
                        }
                        sleep(5000);
                    }
                    Global.addMes("Open Server");
                    ServerActivity.this.serverSocket = new ServerSocket(Setting.portServer);
                    ServerActivity.this.isRunServer = true;
                    // indexClient of -1 means no slot has been handed out yet; the array has a
                    // fixed 50 slots.
                    ServerActivity.this.indexClient = -1;
                    ServerActivity.this.client = new ServerActivity.TClient[50];
                    for (int i = 0; i < ServerActivity.this.client.length; i++)
                        ServerActivity.this.client[i] = null;
                    sleep(100);
                    // This call blocks this thread until the server socket is closed or accept
                    // fails.
                    ServerActivity.this.runCheckClient();
                } catch (Exception e) {
                    Global.addError("042", e);
                }
            }
        };
        thread.start();
    }

    /**
     * client holds the connections by slot, with null marking a free slot. indexClient is the
     * highest slot ever used, and every scan runs from 0 to indexClient inclusive.
     */
    private TClient[] client;
    private int indexClient;
    private ServerSocket serverSocket;

    /**
     * Accepts connections until isRunServer is false or accept throws; the throw caused by
     * closeServer ends up in the catch and is only logged as a message.
     */
    private void runCheckClient() {
        try {
            while (isRunServer) {
                Socket socket = serverSocket.accept();
                // The scan keeps the last free slot it finds, so the highest free slot is reused.
                // For example, with indexClient 2, client[0] null, client[1] busy and client[2]
                // null, index becomes 2; with no free slot, indexClient grows by one.
                int index = -1;
                for (int i = 0; i <= indexClient; i++)
                    if (client[i] == null)
                        index = i;
                if (index == -1) {
                    indexClient++;
                    index = indexClient;
                }
                client[index] = new TClient(socket);
                // Reading happens on a new thread, so the loop goes straight back to accept.
                receiveSocket(index);
            }
        } catch (Exception e) {
            Global.addMes("Error Close Client: " + e.getMessage());
        }
    }

    private void receiveSocket(final int index) {
        // the slot is another client's once this one is closed, e.g. by a new login of its host
        final TClient own = client[index];
        Thread thread = new Thread() {
            public void run() {
                try {
                    sleep(1);
                    // readLine drops line breaks, so the lines are appended to str until an end
                    // marker appears, and a payload that contained newlines reaches receiveData
                    // without them.
                    BufferedReader br = new BufferedReader(new InputStreamReader(client[index].socket.getInputStream()));
                    String str = "", strHold, strStart = "#$%^&@*!", strEnd = "#^&$#@*!";
                    int p1, p2;
                    while (client[index] == own && (strHold = br.readLine()) != null) {
                        str += strHold;
                        p2 = str.indexOf(strEnd);
                        // p2 must be greater than 0, so an end marker at the very start of the
                        // buffer is not taken as a frame end. With a buffer of start marker +
                        // "test;x;" + end marker, the payload handed on is "test;x;".
                        if (p2 > 0) {
                            p1 = str.indexOf(strStart);
                            receiveData(index, str.substring(p1 + strStart.length(), p2));
                            // Whatever follows the end marker stays in str as the start of the
                            // next frame. At most one frame is taken out per line read.
                            str = str.substring(p2 + strEnd.length(), str.length());
                        }
                    }
                    // readLine returned null, meaning the peer closed its side. The slot is freed
                    // only if it still belongs to this connection.
                    if (client[index] == own)
                        closeSocket(index);
                } catch (Exception e) {
                    if (client[index] == own) {
                        Global.addError("124", e);
                        closeSocket(index);
                    }
                }
            }
        };
        thread.start();
    }

    /**
     * The order matters. logoutHost reads login and name before the slot is cleared, and setting
     * the slot to null is what stops the reader thread's loop and lets runCheckClient reuse the
     * slot.
     */
    private void closeSocket(int index){
        try {
            logoutHost(index);
            addMes("IP: " + client[index].socket.getInetAddress() + " - Port: " + client[index].socket.getPort());
            addMes("Close");
            client[index].socket.close();
            client[index] = null;
        } catch (Exception e){
            Global.addError("126", e);
        }
    }

    /**
     * Returns the first slot whose guid equals the argument, or -1 when no live slot matches.
     */
    private int checkSocket(String guid){
        int result = -1;
        try {
            for (int i = 0; i <= indexClient; i++)
                if ( client[i] != null)
                    if ( client[i].guid.equals(guid) ){
                        return i;
                    }
        } catch (Exception e){
            Global.addError("126", e);
        }
        return result;
    }

    public void logout(){
        super.logout();
    }

    private void receiveData(int index, String strData){
        try {
            if (client[index] == null) {
                addMes("receiveData: null");
            } else {
                String operation = "";
                int p1;
                // The payload is "operation;fields". For "login;ali;pw;", operation is "login" and
                // fieldsName is "ali;pw;". A payload with no ";" makes substring throw, which is
                // caught and logged below.
                p1 = strData.indexOf(";");
                operation = strData.substring(0, p1).trim();
                String fieldsName = strData.substring(p1 + 1, strData.length());
                addMes("operation: " + operation);

                // Each operation is tested on its own. Unknown names get no reply, and print_order
                // is accepted but does nothing.
                if (operation.equals("test")) {
                    sendTest(index);

                }

                // A login is processed even on a connection that is already logged in.
                if (operation.equals("login")) {
                    client[index].dateLogin = Global.getTimeNow();
                    client[index].lastReceive = getLang(R.string.login);
                    loginHost(index, fieldsName);
                }

                // a client that has not logged in is answered only its test and login
                if (operation.equals("sync") && client[index].login) {
                    client[index].lastReceive = getLang(R.string.sync);
                    exportSync(index, fieldsName);
                }

                if (operation.equals("send_order") && client[index].login) {
                    client[index].lastReceive = getLang(R.string.send_order);
                    receiveOrder(index, fieldsName);
                }

                if (operation.equals("get_order") && client[index].login) {
                    client[index].lastReceive = getLang(R.string.get_order);
                    sendOrder(index, fieldsName);
                }

                if (operation.equals("print_order")) {
                }

            }
        } catch (Exception e){
            addMes("index: " + Integer.toString(index));
            Global.addError("355", e);
        }
    }

    public void showMes(final int mes){
        showMes(Global.getLang(mes));
    }

    /**
     * Posts the toast through runOnUiThread because the callers run on socket threads.
     */
    public void showMes(final String mes){
        try {
            runOnUiThread(new Runnable() {
                public void run() {
                    Toast.makeText(ServerActivity.this, mes, Toast.LENGTH_SHORT).show();
                }
            });
        } catch (Exception e){
            Global.addError("311", e);
        }
    }

    /**
     * Replies with the frame "test;ok;", which lets a client check that the server answers.
     */
    private void sendTest(int index) {
        try {
            sendSocket(index, "test", "ok");
        } catch (Exception e) {
            Global.addError("314", e);
        }
    }

    private void loginHost(int index, String str) {
        try {
            Global.addMes("loginHost");
            int p1;

            // Fields are separated by ";". For "ali;secret;", user is "ali" and password is
            // "secret".
            p1 = str.indexOf(";");
            String user = str.substring(0, p1).trim();
            str = str.substring(p1 + 1, str.length());

            p1 = str.indexOf(";");
            String password = str.substring(0, p1).trim();

            Global.addMes(user);

            // the client's name and password go in as values, so neither is part of the SQL text
            String sql = "select GUID, " + Global.getFieldName() + " as Name from Hosts ";
            sql += " where (UPPER(Name) = ? or UPPER(LatinName) = ?) ";
            sql += " and COALESCE(Password, '') = ?";

            ArbDbCursor c = null;
            try {
                // The user name is upper-cased and matched against both Name and LatinName.
                // COALESCE turns a null password into an empty string, so such a host matches an
                // empty password field.
                c = Global.con.rawQuery(sql, user.toUpperCase(), user.toUpperCase(), password);
                c.moveToFirst();
                if (c.isAfterLast() == false) {
                    String guid = c.getGuid(c.getColumnIndex("GUID"));
                    // Any other connection already logged in as this host is closed first, so
                    // through this path a host keeps a single logged-in connection.
                    int i = checkSocket(guid);
                    if ( i != -1 ){
                        closeSocket(i);
                    }

                    client[index].guid = guid;
                    client[index].name = c.getStr(c.getColumnIndex("Name"));
                    client[index].login = true;

                    showMes(getLang(R.string.login_waiter) + ": " + client[index].name);
                    addMes(getLang(R.string.login_waiter) + ": " + client[index].guid);
                    client[index].lastSend = getLang(R.string.login);
                    sendSocket(index, "login", client[index].guid);
                } else {
                    client[index].lastSend = getLang(R.string.login);
                    // When no host matches, login stays false and the reply carries the fixed GUID
                    // in place of a host's.
                    sendSocket(index, "login", "00000000-0000-0000-0000-000000000000");
                }
            } finally {
                if (c != null)
                    c.close();
            }


        } catch (Exception e) {
            Global.addError("313", e);
        }
    }

    private void exportSync(int index, String str) {
        try {
            client[index].lastSend = getLang(R.string.sync);
            String count;
            int p1;

            // The first field is the requested scope; for "all;", count is "all".
            p1 = str.indexOf(";");
            count = str.substring(0, p1).trim();



            // Only "all" exports anything. Any other value sends nothing, although lastSend has
            // already been set.
            if ( count.equals("all") ){
                // Five messages go out in order: Groups, Materials, Notes, Tables, Customers. Each
                // one is "sync;<table>;" followed by whatever exportFile returns for that column
                // list, then ";".
                Excel excel = new Excel("", true);
                String sync, file, col[];

                col = new String[8];
                col[0] = "Number";  col[1] = "GUID";
                col[2] = "Code";    col[3] = "Name";
                col[4] = "LatinName";
                col[5] = "Color";
                col[6] = "IsView";  col[7] = "Ord";
                file = excel.exportFile("Groups", col);
                sync = "sync;Groups;" + file + ";";
                sendSocket(index, sync);

                col = new String[17];
                col[0] = "Number";          col[1] = "GUID";
                col[2] = "Code";            col[3] = "Name";
                col[4] = "LatinName";       col[5] = "DefUnit";
                col[6] = "Consumer";        col[7] = "Unit2Fact";
                col[8] = "Unit3Fact";       col[9] = "Unity";
                col[10] = "Unit2";          col[11] = "Unit3";
                col[12] = "GroupGUID";      col[13] = "PartGUID";
                col[14] = "Ord";            col[15] = "Color";
                col[16] = "IsView";
                file = excel.exportFile("Materials", col);
                sync = "sync;Materials;" + file + ";";
                sendSocket(index, sync);

                col = new String[8];
                col[0] = "Number";  col[1] = "GUID";
                col[2] = "Code";    col[3] = "Name";
                col[4] = "LatinName";
                col[5] = "Price";
                col[6] = "IsView";  col[7] = "Ord";
                file = excel.exportFile("Notes", col);
                sync = "sync;Notes;" + file + ";";
                sendSocket(index, sync);

                col = new String[7];
                col[0] = "Number";  col[1] = "GUID";
                col[2] = "Code";    col[3] = "Name";
                col[4] = "LatinName";
                col[5] = "IsView";  col[6] = "Ord";
                file = excel.exportFile("Tables", col);
                sync = "sync;Tables;" + file + ";";
                sendSocket(index, sync);

                col = new String[6];
                col[0] = "Number";  col[1] = "GUID";
                col[2] = "Code";    col[3] = "Name";
                col[4] = "LatinName";
                col[5] = "IsView";
                file = excel.exportFile("Customers", col);
                sync = "sync;Customers;" + file + ";";
                sendSocket(index, sync);
            }

        } catch (Exception e) {
            Global.addError("315", e);
        }
    }

    /**
     * Only logged-in clients get the logout toast. The slot itself is cleared afterwards by
     * closeSocket.
     */
    private void logoutHost(int index) {
        try {
            if (client[index].login) {
                showMes(getLang(R.string.logout_waiter) + ": " + client[index].name);
                addMes(getLang(R.string.logout_waiter) + ": " + client[index].guid);
            }
        } catch (Exception e) {
            Global.addError("317", e);
        }
    }

    /**
     * Joins the two parts with ";" terminators, so ("login", guid) sends "login;<guid>;".
     */
    private void sendSocket(int index, String operation, String table){
        try {
            sendSocket(index, operation + ";" + table + ";");
        } catch (Exception e){
            Global.addError("318", e);
        }
    }

    /**
     * Each frame is the start marker, the payload, the end marker and a newline, encoded as UTF-8.
     * The newline lets the peer's readLine return once the frame is complete, which matches how
     * receiveSocket reads.
     */
    private void sendSocket(int index, String str){
        try {
            String strStart = "#$%^&@*!", strEnd = "#^&$#@*!";
            str = strStart + str + strEnd;
            str += "\n";

            DataOutputStream dataOutputStream = new DataOutputStream(client[index].socket.getOutputStream());

            byte[] buffer = str.getBytes("UTF-8");
            dataOutputStream.write(buffer, 0, buffer.length);

        } catch (Exception e){
             Global.addError("125", e);
        }
    }

    /**
     * Called from outside the socket threads to push to a host's connection the not-yet-sent items
     * of one bill that belong to one part. When the host has no connection, the user gets a toast
     * instead.
     */
    public void sendPart(String posGuid, String hostGuid, String partGuid, String partName){
        try {
            int index = checkSocket(hostGuid);
            Global.addMes("partName: " + partName);
            Global.addMes("index: " + Integer.toString(index));
            if ( index == -1 )
                showMes(R.string.part_offline);
            else {
                String sql, str;
                String where;
                ArbDbCursor c = null;

                // The message is "part;", then a header record of the bill's GUID, Number,
                // NumberDay, DateTime, TableGUID and Notes, each followed by "," and the record by
                // ";". After that comes one record per item: bill GUID, MaterialGUID, Qty, Price
                // and Notes.
                str = "part;";

                where = " where Pos.GUID = '" + posGuid + "' ";

                sql = " select GUID, Number, NumberDay, DateTime, TableGUID, Notes from Pos ";
                sql += where;

                c = null;
                try {
                    c = Global.con.rawQuery(sql);
                    c.moveToFirst();
                    if (c.isAfterLast() == false) {
                        str = str + c.getGuid(c.getColumnIndex("GUID")) + ",";
                        str = str + c.getStr(c.getColumnIndex("Number")) + ",";
                        str = str + c.getStr(c.getColumnIndex("NumberDay")) + ",";
                        str = str + c.getDateTime(c.getColumnIndex("DateTime")) + ",";
                        str = str + c.getGuid(c.getColumnIndex("TableGUID")) + ",";
                        str = str + c.getStr(c.getColumnIndex("Notes")) + ",";
                        str = str + ";";
                    }

                } finally {
                    if (c != null)
                        c.close();
                }

                sql = " select PosItems.GUID as GUID, PosItems.MaterialGUID, PosItems.Qty, PosItems.Price, PosItems.Notes from PosItems ";
                sql += " inner join Materials on Materials.GUID = PosItems.MaterialGUID ";
                sql += " where PosItems.ParentGUID = '" + posGuid + "'";
                sql += " and Materials.PartGUID = '" + partGuid + "' ";
                // Only items whose Printer is 0 are taken, so items already sent are left out.
                sql += " and PosItems.Printer = 0 ";

                c = null;
                String guid;
                try {
                    c = Global.con.rawQuery(sql);
                    c.moveToFirst();
                    while (!c.isAfterLast()){
                        guid = c.getGuid(c.getColumnIndex("GUID"));
                        str = str + posGuid + ",";
                        str = str + c.getGuid(c.getColumnIndex("MaterialGUID")) + ",";
                        str = str + c.getStr(c.getColumnIndex("Qty")) + ",";
                        str = str + c.getStr(c.getColumnIndex("Price")) + ",";
                        str = str + c.getStr(c.getColumnIndex("Notes")) + ",";
                        str = str + ";";
                        // The cursor advances before the update runs, but the row's guid was read
                        // first, so the update hits the row just appended.
                        c.moveToNext();
                        sql = " update PosItems set ";
                        // Raising Printer marks the item as sent, so a later call for the same
                        // part does not send it again.
                        sql += " Printer = Printer + 1 ";
                        sql += " where GUID = '" + guid + "'";
                        Global.con.execute(sql);
                        if (Global.posRest != null)
                            Global.posRest.setOrderPrinter(guid);
                    }
                } finally {
                    if (c != null)
                        c.close();
                }

                // The message is sent even when the bill or the items were not found; it is then
                // just "part;" plus whatever records were found.
                sendSocket(index, str);

                if (Global.posRest != null) {
                    Global.posRest.refreshDetails();
                    Global.posRest.startChange();
                }

            }

        } catch (Exception e){
            Global.addError("357", e);
        }
    }

    /**
     * Answers get_order with the open bill of the table named in the first field.
     */
    private void sendOrder(int index, String strData){

        try {
            int p1;
            p1 = strData.indexOf(";");
            String tableGuid = strData.substring(0, p1).trim();

            // The table GUID goes into the SQL text with single quotes doubled.
            String where = " StateBill = " + Integer.toString(Const.stateBillOpen);
            where += " and TableGUID = '" + tableGuid.replace("'", "''") + "' ";
            // Unless exactly one open bill exists for the table, the method returns and the client
            // gets no reply.
            if ( Global.con.getCount("Pos", where) != 1)
                return;

            String posGuid;
            String sql = " select GUID, CustomerGUID, TableGUID, Notes from Pos where " + where;
            ArbDbCursor c = null;
            try {
                c = Global.con.rawQuery(sql);
                c.moveToFirst();
                if (c.isAfterLast() == false) {
                    // The reply is "get_order;TableGUID,CustomerGUID,Notes,;" followed by one
                    // "MaterialGUID,Qty,Price,Notes,;" record per item of the bill.
                    String str = "get_order;";
                    posGuid    = c.getGuid(c.getColumnIndex("GUID"));
                    str = str + c.getGuid(c.getColumnIndex("TableGUID")) + ",";
                    str = str + c.getGuid(c.getColumnIndex("CustomerGUID")) + ",";
                    str = str + c.getStr(c.getColumnIndex("Notes")) + ",";
                    str = str + ";";

                    sql = " select MaterialGUID, Qty, Price, Notes from PosItems ";
                    sql += " where ParentGUID = '" + posGuid + "'";

                    ArbDbCursor c2 = null;
                    try {
                        c2 = Global.con.rawQuery(sql);
                        c2.moveToFirst();
                        while (!c2.isAfterLast()) {
                            str = str + c2.getGuid(c2.getColumnIndex("MaterialGUID")) + ",";
                            str = str + c2.getStr(c2.getColumnIndex("Qty")) + ",";
                            str = str + c2.getStr(c2.getColumnIndex("Price")) + ",";
                            str = str + c2.getStr(c2.getColumnIndex("Notes")) + ",";
                            str = str + ";";
                            c2.moveToNext();
                        }
                    } finally {
                        if (c2 != null)
                            c2.close();
                    }

                    client[index].lastSend = getLang(R.string.send_order);
                    sendSocket(index, str);
                }
            } finally {
                if (c != null)
                    c.close();
            }
        } catch (Exception e){
            Global.addError("319", e);
        }

    }

    private void receiveOrder(int index, String strData){
        try {
            int p1;
            p1 = strData.indexOf(";");
            // The expected input is "TableGUID,CustomerGUID,Notes,;" followed by item records
            // "MaterialGUID,Qty,Notes,;". Each header field needs its trailing comma, or indexOf
            // returns -1 and substring throws into the catch.
            String str       = strData.substring(0, p1).trim();
            String detStr    = strData.substring(p1 + 1, strData.length());

            p1 = str.indexOf(",");
            String tableGuid = str.substring(0, p1).trim();
            str = str.substring(p1 + 1, str.length());

            p1 = str.indexOf(",");
            String customerGuid = str.substring(0, p1).trim();
            str = str.substring(p1 + 1, str.length());

            p1 = str.indexOf(",");
            String notes = str.substring(0, p1).trim();

            ArbDbStatement insert;
            String posGuid, sql, where, matGuid = "", date;
            int number, numberDay, numberOrder;
            double qty, price, total, totalNet, disc, extra, tax, discCel, extraCel, taxCel;

            where = " StateBill = " + Integer.toString(Const.stateBillOpen);
            where += " and TableGUID = '" + tableGuid.replace("'", "''") + "' ";

            // When the table has no open bill, a new one is inserted with zero totals; the totals
            // are recomputed after the items are added.
            if ( Global.con.getCount("Pos", where) == 0){
                total = 0;
                disc = 0;
                extra = 0;
                tax = 0;
                discCel = 0;
                extraCel = 0;
                taxCel = 0;

                // When the client sends that fixed customer GUID, the bill is created for
                // Setting.cashCustomersDef.
                if ( customerGuid.equals("00000000-0000-0000-0000-000000000000") )
                    customerGuid = Setting.cashCustomersDef;

                posGuid       = Global.newGuid();
                date          = Global.getDateNow();
                String dateTime    = Global.getDateTimeNow();
                String deliveryDate = Global.getDateTimeNow();

                // Number continues the global sequence, and NumberDay restarts each date. For
                // example, with a highest NumberDay of 7 for today, the new bill gets 8.
                number        = Global.getMaxNumber("Pos") + 1;
                numberDay     = Global.con.getValueMax("Pos", "NumberDay", "Date = '" + date + "'") + 1;

                sql = " insert into Pos ";
                sql += " (Number, NumberDay, GUID, CustomerGUID, StateBill, HostGUID, TableGUID, Date, DateTime, DeliveryDate,";
                sql += " Total, TotalNet, Disc, DiscCelsius, Extra, ExtraCelsius, Tax, TaxCelsius, Printer, TypeBill, Notes,";
                sql += " IsExport, ExportGUID, ModifiedDate, UserGUID) values (?,";
                // Twenty-five placeholders match the twenty-five column names, and the binds below
                // must follow that column order.
                sql += " ?, ?, ?, ?, ?, ?, ?, ?, ?,  ?, ?, ?, ?, ?,  ?, ?, ?, ?, ?,  ?, ?, ?, ?, ?) ";

                insert = Global.con.compileStatement(sql);

                p1 = 1;
                insert.bindInt(     p1++, number);
                insert.bindInt(     p1++, numberDay);
                insert.bindGuid(    p1++, posGuid);
                insert.bindGuid(    p1++, customerGuid);
                insert.bindInt(     p1++, Const.stateBillOpen);
                insert.bindGuid(    p1++, client[index].guid);
                insert.bindGuid(    p1++, tableGuid);
                insert.bindDate(    p1++, date);
                insert.bindDateTime(p1++, dateTime);
                insert.bindDateTime(p1++, deliveryDate);

                insert.bindDouble(  p1++, total);
                // total is bound twice, for Total and TotalNet, both 0 at this point.
                insert.bindDouble(  p1++, total);
                insert.bindDouble(  p1++, disc);
                insert.bindDouble(  p1++, discCel);
                insert.bindDouble(  p1++, extra);
                insert.bindDouble(  p1++, extraCel);
                insert.bindDouble(  p1++, tax);
                insert.bindDouble(  p1++, taxCel);
                insert.bindInt(     p1++, 0);
                insert.bindInt(     p1++, 0);

                insert.bindStr(     p1++, notes);
                insert.bindInt(     p1++, 0);
                insert.bindGuid(    p1++, "00000000-0000-0000-0000-000000000000");
                insert.bindDateTime(p1++, Global.getDateTimeNow());
                insert.bindGuid(    p1++, Global.userGUID);

                insert.executeInsert();

            } else {

                // An open bill already exists. Its GUID is reused, and its customer, host, user
                // and notes are overwritten by this order.
                posGuid = Global.con.getValueGuid("Pos", "GUID", where);

                sql = " update Pos set ";
                sql += " CustomerGUID = ?, HostGUID = ?, UserGUID = ?, Notes = ? ";
                sql += " where GUID = ? ";
                insert = Global.con.compileStatement(sql);

                p1 = 1;
                insert.bindGuid(p1++, customerGuid);
                insert.bindGuid(p1++, client[index].guid);
                insert.bindGuid(p1++, Global.userGUID);
                insert.bindStr(p1++, notes);

                insert.bindGuid(p1, posGuid);
                insert.executeUpdate();
            }

            where = "ParentGUID = '" + posGuid + "'";

            // Items continue the bill's Number sequence, and every item in this message shares one
            // new NumberOrder. For example, with existing Numbers up to 4 and NumberOrder up to 2,
            // two new items get Numbers 5 and 6, both with NumberOrder 3.
            number      = Global.con.getValueMax("PosItems", "Number", where);
            numberOrder = Global.con.getValueMax("PosItems", "NumberOrder", where) + 1;

            sql = " insert into PosItems  ";
            sql += " (Number, NumberOrder, GUID, MaterialGUID, Price, Qty, Notes, Printer, ParentGUID) ";
            sql += " values (?, ?, ?, ?, ?, ?, ?, ?, ?) ";

            // The loop ends when no ";" is left, or when an empty record starts the remaining
            // text.
            while (detStr.indexOf(";") > 0){
                p1 = detStr.indexOf(";");
                str = detStr.substring(0, p1).trim();
                detStr = detStr.substring(p1 + 1, detStr.length());

                p1 = str.indexOf(",");
                matGuid = str.substring(0, p1).trim();
                str = str.substring(p1 + 1, str.length());

                p1 = str.indexOf(",");
                qty = ArbConvert.StrToDouble(str.substring(0, p1).trim());
                str = str.substring(p1 + 1, str.length());

                p1 = str.indexOf(",");
                notes = str.substring(0, p1).trim();
                str = str.substring(p1 + 1, str.length());

                // The stored price comes from the Materials column named by getPriceFieldPOS, not
                // from the client. When that returns "0", every item is priced 0.
                String priceFields = Global.getPriceFieldPOS();
                price = 0;
                if ( ! priceFields.equals("0") ){
                    price = Global.con.getValueDouble("Materials", priceFields, "GUID = '" + matGuid.replace("'", "''") + "'", 0);
                }

                insert = Global.con.compileStatement(sql);

                p1 = 1;
                number++;

                insert.bindInt(     p1++        ,   number);
                insert.bindInt(     p1++        ,   numberOrder);
                insert.bindGuid(    p1++        ,   Global.newGuid());
                insert.bindGuid(    p1++        ,   matGuid);
                insert.bindDouble(  p1++        ,   price);
                insert.bindDouble(  p1++        ,   qty);
                insert.bindStr(     p1++        ,   notes);
                insert.bindInt (    p1++        ,   0);
                insert.bindGuid(    p1          ,   posGuid);
                insert.executeInsert();
            }

            // ----- UPDATE TOTAL
            sql = " select sum(Price * Qty) as Total from PosItems where ParentGUID = '" + posGuid + "'";
            total = ArbConvert.StrToDouble(Global.con.getValueSQL(sql, "Total", "0"));

            discCel = 0;
            taxCel = 0;
            extraCel = 0;

            totalNet = total;
            extra = 0;

            // The discount is applied before tax. With a total of 100, a 10 percent discount gives
            // disc 10 and a net of 90, then a 5 percent tax gives tax 4.5 and a net of 94.5. Flat
            // settings subtract or add the fixed amounts instead, and extra is always 0.
            if (Setting.isRateDisc) {
                discCel = Setting.discDef;
                disc = totalNet * Setting.discDef / 100;
                totalNet -= totalNet * Setting.discDef / 100;
            } else {
                disc = Setting.discDef;
                totalNet -= Setting.discDef;
            }

            totalNet += extra;

            if (Setting.isRateTax) {
                taxCel = Setting.taxDef;
                tax = totalNet * Setting.taxDef / 100;
                totalNet += totalNet * Setting.taxDef / 100;
            } else {
                tax = Setting.taxDef;
                totalNet += Setting.taxDef;
            }
            sql = " update Pos set ";
            sql += " Total = ?, TotalNet = ?, Disc = ?, DiscCelsius = ?, Extra = ?, ExtraCelsius = ?, Tax = ?, TaxCelsius = ? ";
            sql += " where GUID = ? ";

            insert = Global.con.compileStatement(sql);
            insert.bindDouble(1, total);
            insert.bindDouble(2, totalNet);
            insert.bindDouble(3, disc);
            insert.bindDouble(4, discCel);
            insert.bindDouble(5, extra);
            insert.bindDouble(6, extraCel);
            insert.bindDouble(7, tax);
            insert.bindDouble(8, taxCel);

            insert.bindGuid(9, posGuid);
            insert.executeUpdate();

            // The client gets "send_order;ok;" before the bill is printed, so a print failure
            // lands in the catch after the reply has already been sent.
            sendSocket(index, "send_order", "ok");

            Global.printerGlobal.printOrder(posGuid, null, false);
        } catch (Exception e){
            Global.addError("134", e);
        }
    }

    /**
     * Only in Account mode, starts or stops the server to match Setting.isServer and shows or
     * hides the device's local IP address.
     */
    public void changeServer() {
        try {
            if (TypeApp.modeApp == ArbDbTypeApp.ModeApp.Account) {
                if (Setting.isServer) {
                    TextView text = (TextView) findViewById(R.id.textServer);
                    text.setText(ArbDbInternet.getLocalIpAddress(ServerActivity.this));
                    text.setVisibility(View.VISIBLE);
                    openServer();
                } else {
                    findViewById(R.id.textServer).setVisibility(View.GONE);
                    closeServer();
                }
            }

        } catch (Exception e) {
            Global.addError("320", e);
        }
    }

    /**
     * In Account mode, opens a dialog with the local IP address, the port and the list of client
     * slots. The live client array is passed to ServerAdapter, and it is null until a server has
     * been started.
     */
    public void clickSocket(){
        super.clickSocket();
        try {
            if (TypeApp.modeApp == ArbDbTypeApp.ModeApp.Account) {
                final Dialog dialog = new Dialog(ServerActivity.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.server_info);

                Global.setLayoutLang(dialog, R.id.layout_main);
                Global.setColorLayout(null, dialog, R.id.layout_main, true);

                TextView tv = (TextView) dialog.findViewById(R.id.textTitle);
                tv.setText(getLang(R.string.information));
                TextView textServer = (TextView) dialog.findViewById(R.id.textServer);
                textServer.setText(ArbDbInternet.getLocalIpAddress(ServerActivity.this));

                TextView textPort = (TextView) dialog.findViewById(R.id.textPort);
                textPort.setText(Integer.toString(Setting.portServer));

                //-- listClient
                ListView listClient = (ListView) dialog.findViewById(R.id.listClient);
                ServerAdapter adapter = new ServerAdapter(ServerActivity.this, listClient, client);
                listClient.setAdapter(adapter);

                //--- buttonOK
                Button buttonOK = (Button) dialog.findViewById(R.id.buttonOK);
                buttonOK.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });

                dialog.setCanceledOnTouchOutside(true);
                dialog.show();
            }
        } catch (Exception e){
            Global.addError("321", e);
        }
    }

    /**
     * Closing the listening socket here ends the accept loop when the activity is destroyed.
     * Client sockets are not closed.
     */
    public void onDestroy() {
        super.onDestroy();
        try {
            if (TypeApp.modeApp == ArbDbTypeApp.ModeApp.Account) {
                if (serverSocket != null)
                    try {
                        serverSocket.close();
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
            }
        } catch (Exception e){
            Global.addError("322", e);
        }
    }
    
}
