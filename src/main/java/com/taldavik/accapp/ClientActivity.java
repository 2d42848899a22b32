/*
 * Connects the device to a server over a TCP socket in the waiter, menu and part modes, and
 * otherwise defers to the parent activity. If no server address is set, showLogin scans the local
 * subnet (getAutoIP, checkAutoIP), or opens settings when scanning is off, and then returns to the
 * login screen. openClient sends the login and starts receiveClient, whose reader thread splits
 * incoming text on start and end markers and hands each message to receiveData. receiveData picks
 * a handler from the leading operation name. Outgoing requests go through sendClient, which needs
 * isContact, set only when loginHost accepts the server's reply.
 */
package com.taldavik.accapp;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.dalvevex.arbdatabase.ArbDbGlobal;
import com.dalvevex.arbdatabase.ArbDbInternet;
import com.dalvevex.arbdatabase.ArbDbStatement;
import com.dalvevex.arbdatabase.ArbDbTypeApp.ModeApp;
import com.dalvevex.arbstandard.ArbConvert;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Timer;
import java.util.TimerTask;

public class ClientActivity extends ServerActivity {

	/**
	 * Current connection; openClient replaces it, and each reader thread compares against it to
	 * tell whether its own socket is still the live one.
	 */
	private Socket socket;
	/**
	 * Becomes true only after the server's login reply is accepted in loginHost, and is cleared by
	 * closeClient and disconnectServer; checked sends depend on it.
	 */
	public boolean isContact = false;
	/**
	 * Server address found by the subnet scan, used whenever Setting.server is empty.
	 */
	private String serverAuto = "";
	/**
	 * Chooses, in showLogin, between scanning the subnet and opening settings when no server
	 * address is known.
	 */
	private boolean isAutoIP = true;

	/**
	 * These three fields only feed the connection info dialog in clickSocket.
	 */
	private String dateLogin = "";
	private String lastSend = "";
	private String lastReceive = "";

	/**
	 * Credentials kept so that a checked send made while disconnected can log in again.
	 */
	private String nameHost = "";
	private String passHost = "";

	/**
	 * Count of one-second timer ticks since the sync dialog opened or the last sync reply arrived;
	 * see timerSync.
	 */
	private int indexSync = 0;

	private ProgressDialog dialogSync;

	@Override
	public void showLogin() {
		try {

			// In client modes with no configured or discovered server, the login screen is not
			// shown yet; checkAutoIP calls showLogin again once a server answers, and that call
			// passes this check.
			if ((TypeApp.modeApp == ModeApp.Waiter)
					|| (TypeApp.modeApp == ModeApp.Menu)
					|| (TypeApp.modeApp == ModeApp.Part)) {

				if (Setting.server.equals("") && serverAuto.equals("")) {

					if (isAutoIP) {
						getAutoIP();
					} else {
						showSetting();
					}

					return;
				}
			}

		} catch (Exception e) {
			Global.addError("205", e);
		}

		super.showLogin();
	}

	@Override
	public void setUser(String guid, String name, boolean isAdmin) {
		super.setUser(guid, name, isAdmin);

		try {

			if ((TypeApp.modeApp == ModeApp.Waiter)
					|| (TypeApp.modeApp == ModeApp.Menu)
					|| (TypeApp.modeApp == ModeApp.Part)) {

				// Shows this device's own local IP on the main screen after login.
				TextView textServer = (TextView) findViewById(R.id.textServer);
				textServer.setText(ArbDbInternet.getLocalIpAddress(this));
				textServer.setVisibility(View.VISIBLE);

			}

		} catch (Exception e) {
			Global.addError("206", e);
		}
	}

	@Override
	public boolean setUserSql(String userName, String userPass) {

		boolean result;

		// In client modes, credentials are checked by the server, not the local database, so true
		// only means the attempt started; loginHost reports the real outcome later.
		if ((TypeApp.modeApp == ModeApp.Waiter)
				|| (TypeApp.modeApp == ModeApp.Menu)
				|| (TypeApp.modeApp == ModeApp.Part)) {

			this.openClient(userName, userPass);
			result = true;

		} else {
			result = super.setUserSql(userName, userPass);
		}

		return result;
	};

	public void openClient(final String userName, final String userPass) {

		Global.addMes("Open Client");

		View imageServer = findViewById(R.id.imageServer);
		imageServer.setVisibility(View.VISIBLE);

		Thread thread = new Thread() {

			public void run() {

				try {
					// All network work runs on this background thread, since Android forbids
					// socket I/O on the main thread.
					this.sleep(1);

					String ip = Setting.server;
					if (ip.equals("")) {
						ip = serverAuto;
					}

					// The new socket is stored before the old one is closed, so the old reader
					// thread sees own != socket and exits without reporting a disconnect.
					Socket old = socket;
					socket = new Socket(ip, Setting.portClient);
					if (old != null)
						old.close();

					nameHost = userName;
					passHost = userPass;

					String loginData = "login;" + userName + ";"
							+ Global.encrypt(userPass).trim() + ";";
					lastSend = getLang(R.string.login);
					// Sent without the contact check because isContact is still false before
					// login; the check would start another openClient instead of sending.
					sendClient(loginData, false);

					// Starts the reader thread for the socket just opened; the login reply arrives
					// through it.
					receiveClient();

				} catch (Exception e) {
					Global.addError("127", e);

					showMes(R.string.meg_sure_server_connected);

					// Any failure to connect or send the login sends the user to the server
					// settings.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							showSetting();
						}
					});
				}
			}
		};

		thread.start();
	}

	public void closeClient() {

		if ((TypeApp.modeApp == ModeApp.Waiter)
				|| (TypeApp.modeApp == ModeApp.Menu)
				|| (TypeApp.modeApp == ModeApp.Part)) {

			try {

				isContact = false;
				socket.close();

			} catch (Exception e) {
				Global.addError("136", e);
			}

		}

	}

	private void disconnectServer() {

		// Later checked sends will try to reconnect, because isContact is now false.
		isContact = false;

		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Closes the waiter's send dialog, which would otherwise stay open waiting for a
				// reply that will not come.
				if (Global.posWaiter != null) {
					Global.posWaiter.closeDialogSend();
				}
			}
		});

		showMes(R.string.meg_disconnect_server);

	}

	private void receiveClient() {

		// the socket that openClient replaces and closes ends its thread without a lost contact
		final Socket own = socket;
		Thread thread = new Thread() {

			public void run() {
				try {
					this.sleep(1);

					BufferedReader br = new BufferedReader(
							new InputStreamReader(socket.getInputStream()));

					String buffer = "";
					String strLine;
					// readLine strips line breaks, so a message spread over several lines is
					// joined without them before the markers are searched.
					while ((strLine = br.readLine()) != null) {

						Global.addMes(strLine);
						buffer = buffer + strLine;

						// Requires the end marker after position 0; the text between the start
						// marker and the end marker is one message, and whatever follows the end
						// marker stays in the buffer for the next line.
						if (buffer.indexOf("#^&$#@*!") > 0) {

							int start = buffer.indexOf("#$%^&@*!");
							int end = buffer.indexOf("#^&$#@*!");

							String data = buffer.substring(start
									+ "#$%^&@*!".length(), end);
							receiveData(data);
							buffer = buffer.substring(end + "#^&$#@*!".length(),
									buffer.length());
						}

					}

					// The stream ended, meaning the server closed the connection; only reported
					// for the socket that is still current.
					if (own == socket)
						disconnectServer();

				} catch (Exception e) {
					if (own == socket) {
						disconnectServer();
						Global.addError("129", e);
					}
				}
			}
		};

		thread.start();

	}

	@Override
	public void logout() {
		super.logout();
	}

	private void receiveData(String data) {

		try {

			// Messages have the form "operation;payload"; the payload keeps everything after the
			// first semicolon, including its own separators.
			int start = data.indexOf(";");
			String operation = data.substring(0, start).trim();
			String _data = data.substring(start + 1, data.length());

			if (operation.equals("login")) {
				lastReceive = getLang(R.string.login);
				loginHost(_data);
			}

			if (operation.equals("sync")) {
				lastReceive = getLang(R.string.sync);
				importSync(_data);
				// Each sync reply restarts the tick count, so the sync dialog stays open while
				// replies keep arriving.
				indexSync = 0;
			}

			if (operation.equals("get_order")) {
				lastReceive = getLang(R.string.get_order);
				receiveOrder(_data);
			}

			if (operation.equals("send_order")) {
				lastReceive = getLang(R.string.send_order);
				sendOrderOK(_data);
			}

			if (operation.equals("part")) {
				lastReceive = getLang(R.string.order);
				receiveOrdersPart(_data);
			}

		} catch (Exception e) {
			Global.addError("207", e);
		}

	}

	/**
	 * The payload is not read; any send_order reply closes the waiter's send dialog and ends its
	 * receive state.
	 */
	private void sendOrderOK(String data) {

		try {

			runOnUiThread(new Runnable() {
				@Override
				public void run() {

					if (Global.posWaiter != null) {
						Global.posWaiter.closeDialogSend();
						Global.posWaiter.endReceiveOrder();
					}

				}
			});

		} catch (Exception e) {
			Global.addError("208", e);
		}

	}

	/**
	 * Parses a part order: header "posGuid,number,numberDay,date,tableGuid," up to the first
	 * semicolon, then items each ending in a semicolon. It stores one Orders row and one
	 * OrderItems row per item, then refreshes the order list.
	 */
	private void receiveOrdersPart(String data) {

		try {

			// Each field is read up to the next comma, so every field, including the last, must
			// end with a comma; a missing comma makes indexOf return -1 and substring throw, which
			// the catch below logs.
			int start = data.indexOf(";");

			String hold = data.substring(0, start).trim();
			String rest = data.substring(start + 1, data.length());

			start = hold.indexOf(",");
			String posGuid = hold.substring(0, start).trim();
			hold = hold.substring(start + 1, hold.length());

			start = hold.indexOf(",");
			int number = ArbConvert.StrToInt(hold.substring(0, start).trim());
			hold = hold.substring(start + 1, hold.length());

			start = hold.indexOf(",");
			int numberDay = ArbConvert.StrToInt(hold.substring(0, start).trim());
			hold = hold.substring(start + 1, hold.length());

			start = hold.indexOf(",");
			String date = hold.substring(0, start).trim();
			hold = hold.substring(start + 1, hold.length());

			start = hold.indexOf(",");
			String tableGUID = hold.substring(0, start).trim();
			
			String notes = "";
			
			// New key for this order; every item row below points to it through ParentGUID.
			String orderGUID = Global.newGuid();
			
			String sql2 = " insert into Orders  (Number, NumberDay, Date, DateTime, TableGUID, Notes, OrderGUID, GUID, ModifiedDate)  values  (?, ?, ?, ?, ?, ?, ?, ?, ?) ";
			ArbDbStatement insert2 = Global.con.compileStatement(sql2);

			insert2.bindInt(1, number);
			insert2.bindInt(2, numberDay);
			// The same date string fills both the date and the date-time columns.
			insert2.bindDate(3, date);
			insert2.bindDateTime(4, date);
			insert2.bindGuid(5, tableGUID);
			insert2.bindStr(6, notes);
			insert2.bindGuid(7, posGuid);
			insert2.bindGuid(8, orderGUID);
			insert2.bindDateTime(9, Global.getDateTimeNow());

			insert2.executeInsert();

			number = 0;
			int numberOrder = 1;
			String matGuid = "";
			double qty = 0;
			double price = 0;
			notes = "";

			String sql = " insert into OrderItems  (Number, NumberOrder, GUID, MaterialGUID, Price, Qty, Notes, ParentGUID)  values  (?, ?, ?, ?, ?, ?, ?, ?) ";

			// Stops when no semicolon is left or one is at the very start of the remaining text,
			// so an empty trailing item ends the loop.
			while (rest.indexOf(";") > 0) {

				start = rest.indexOf(";");
				hold = rest.substring(0, start).trim();
				rest = rest.substring(start + 1, rest.length());

				// Skip the item's own guid
				hold = hold.substring(hold.indexOf(",") + 1, hold.length());

				// An item "g,m,2,5.5,extra,;" gives material m, quantity 2, price 5.5 and notes
				// "extra", after the leading guid g has been skipped.
				start = hold.indexOf(",");
				matGuid = hold.substring(0, start).trim();
				hold = hold.substring(start + 1, hold.length());

				start = hold.indexOf(",");
				qty = ArbConvert.StrToDouble(hold.substring(0, start).trim());
				hold = hold.substring(start + 1, hold.length());

				start = hold.indexOf(",");
				price = ArbConvert.StrToDouble(hold.substring(0, start).trim());
				hold = hold.substring(start + 1, hold.length());

				start = hold.indexOf(",");
				notes = hold.substring(0, start).trim();
				hold = hold.substring(start + 1, hold.length());

				ArbDbStatement insert = Global.con.compileStatement(sql);

				// Item rows are numbered 1, 2, 3 in arrival order; NumberOrder stays 1.
				number += 1;
				insert.bindInt(1, number);
				insert.bindInt(2, numberOrder);
				insert.bindGuid(3, Global.newGuid());
				insert.bindGuid(4, matGuid);
				insert.bindDouble(5, price);
				insert.bindDouble(6, qty);
				insert.bindStr(7, notes);
				insert.bindGuid(8, orderGUID);
				insert.executeInsert();

			}

			// Adapters are refreshed on the main thread because this method runs on the reader
			// thread.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {

					if (Global.posOrder != null) {
						Global.posOrder.reloadAdapter();
					}

				}
			});

		} catch (Exception e) {
			Global.addError("134", e);
		}

	}

	/**
	 * Payload is "tableName;content"; the final character of the content is dropped, and for a
	 * payload ending in a semicolon that character is that separator.
	 */
	private void importSync(String data) {

		try {
			
			int start = data.indexOf(";");

			String tableName = data.substring(0, start).trim();
			String file = data.substring(start + 1, data.length() - 1);

			Excel excel = new Excel("", true);
			excel.importFile(tableName, file);

		} catch (Exception e) {
			Global.addError("209", e);
		}

	}
	
	/**
	 * Sends "part;guid,numberDay,;;", because sendClient adds the operation's semicolon and a
	 * closing one; for guid g and day 5 the payload is "g,5,;".
	 */
	public void deleteOrderPart(String guid, int numberDay) {
		
		try {
			String send = "";
			
			send += guid + ",";
			
			send += Integer.toString(numberDay) + ",";
			
			send += ";";
			
			sendClient("part", send);
			
		} catch (Exception e) {
			Global.addError("515", e);
		}
		
	}

	/**
	 * The reply's first field picks the outcome: "no" and a zero GUID each show their own message
	 * and go back to login, while any other value is taken as the user's GUID.
	 */
	private void loginHost(String data) {

		try {

			int start = data.indexOf(";");
			String guid = data.substring(0, start).trim();

			if (guid.equals("no")) {

				showMes(R.string.meg_waiter_another_device);

				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						showLogin();
					}
				});

			} else if (guid
					.equals("00000000-0000-0000-0000-000000000000")) {

				showMes(R.string.meg_sure_password);

				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						showLogin();
					}
				});

			} else if (!guid.equals("00000000-0000-0000-0000-000000000000")) {

				// State changes and setUser run on the main thread because setUser updates views;
				// isContact is set here, so checked sends work only once this runnable has run.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {

						ArbDbGlobal.userGUID = guid;
						isContact = true;
						dateLogin = Global.getDateTimeNow();

						showMes(R.string.meg_successfully_server);
						setUser(guid, nameHost, true);

						// With auto sync on, a full sync is requested right after a successful
						// login.
						if (Setting.isAutoSync) {
							lastSend = getLang(R.string.sync);
							reloadSync();
						}
					}
				});

			}

		} catch (Exception e) {
			Global.addError("210", e);
		}

	}

	/**
	 * Fills the waiter screen with an order from the server: the header is
	 * "orderGuid,customerGuid,notes," and each item is "material,qty,price,notes,;". It does
	 * nothing if the waiter screen is not open.
	 */
	private void receiveOrder(String data) {

		if (Global.posWaiter != null) {

			try {

				int start = data.indexOf(";");

				String hold = data.substring(0, start).trim();
				String rest = data.substring(start + 1, data.length());

				// Skip the order's guid
				hold = hold.substring(hold.indexOf(",") + 1, hold.length());

				start = hold.indexOf(",");
				String customerGuid = hold.substring(0, start).trim();
				hold = hold.substring(start + 1, hold.length());

				start = hold.indexOf(",");
				String orderNotes = hold.substring(0, start).trim();

				runOnUiThread(new Runnable() {
					@Override
					public void run() {

						Global.posWaiter.setInfo(customerGuid, orderNotes);

					}
				});

				// Clears the waiter's current items before the received ones are inserted, so the
				// received order replaces them.
				Global.posWaiter.deleteHistory();
				// Fixed ParentGUID given to every PosItems row inserted here.
				String guid = "56b62b9c-8498-5cf8-a693-9fb1ffde864a";

				int number = 0;
				int numberOrder = 1;

				String matGuid = "";
				double qty = 0;
				double price = 0;
				String notes = "";

				String sql = " insert into PosItems  (Number, NumberOrder, GUID, MaterialGUID, Price, Qty, Notes, ParentGUID)  values  (?, ?, ?, ?, ?, ?, ?, ?) ";

				while (rest.indexOf(";") > 0) {

					start = rest.indexOf(";");
					hold = rest.substring(0, start).trim();
					rest = rest.substring(start + 1, rest.length());

					start = hold.indexOf(",");
					matGuid = hold.substring(0, start).trim();
					hold = hold.substring(start + 1, hold.length());

					start = hold.indexOf(",");
					qty = ArbConvert
							.StrToDouble(hold.substring(0, start).trim());
					hold = hold.substring(start + 1, hold.length());

					start = hold.indexOf(",");
					price = ArbConvert.StrToDouble(hold.substring(0, start)
							.trim());
					hold = hold.substring(start + 1, hold.length());

					start = hold.indexOf(",");
					notes = hold.substring(0, start).trim();
					hold = hold.substring(start + 1, hold.length());

					ArbDbStatement insert = Global.con.compileStatement(sql);

					number += 1;
					insert.bindInt(1, number);
					insert.bindInt(2, numberOrder);
					insert.bindGuid(3, Global.newGuid());
					insert.bindGuid(4, matGuid);
					insert.bindDouble(5, price);
					insert.bindDouble(6, qty);
					insert.bindStr(7, notes);
					insert.bindGuid(8, guid);
					insert.executeInsert();

				}

			} catch (Exception e) {
				Global.addError("134", e);
			}

			// Outside the try, so the waiter screen reloads even when parsing stopped partway and
			// only some items were stored.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {

					if (Global.posWaiter != null) {
						Global.posWaiter.reloadDetails(true);
						Global.posWaiter.reloadTotal();
					}

				}
			});

		}

	}

	/**
	 * The next three methods send requests and return sendClient's result; false means the request
	 * was not sent, either because a reconnect was started or because the write failed.
	 */
	public boolean sendOrder(String data) {
		lastSend = getLang(R.string.send_order);
		return sendClient("send_order;" + data);
	}

	public boolean printOrder(String data) {
		lastSend = getLang(R.string.print_orders);
		return sendClient("print_order;" + data);
	}

	public boolean getOrder(String tableGuid) {
		lastSend = getLang(R.string.get_order);
		return sendClient("get_order;" + tableGuid + ";");
	}

	private boolean sendClient(String operation, String data) {
		return sendClient(operation + ";" + data + ";");
	}

	public boolean sendRefresh() {
		return sendClient("refresh;");
	}

	private boolean sendClient(String data) {
		return sendClient(data, true);
	}

	/**
	 * With isCheck set and no contact, nothing is written: it starts a reconnect with the saved
	 * credentials and returns false, so the caller must send again later.
	 */
	private boolean sendClient(String data, boolean isCheck) {

		boolean sent = false;

		try {

			if (isCheck && !isContact) {
				showMes(R.string.meg_connect_again);
				openClient(nameHost, passHost);
			} else {

				// Wrap the message in start and end markers
				String data_sub = "#$%^&@*!";
				data = data_sub + data;

				data_sub = "#^&$#@*!";
				data = data + data_sub;

				Global.addMes("----------------------------");
				// the login (the only send without the check) carries the password
				if (isCheck)
					Global.addMes(data);
				// Trailing newline lets the reader on the other side, if it reads by lines like
				// receiveClient, finish the line holding the end marker.
				data += "\n";

				DataOutputStream dataOutputStream = new DataOutputStream(
						socket.getOutputStream());

				// Encoded as UTF-8 so that non-ASCII names and notes reach the server intact.
				byte buf[] = data.getBytes("UTF-8");
				dataOutputStream.write(buf, 0, buf.length);

				sent = true;

			}

		} catch (Exception e) {
			// A failed write closes the socket; the reader thread then ends and reports the
			// disconnect, and the next checked send reconnects.
			closeClient();
			Global.addError("128", e);
		}

		return sent;
	}

	private boolean checkSocket(String ip, int port) {

		try {

			Socket socket = new Socket();

			// A 100 ms timeout keeps each probe short, so a full scan of 50 addresses takes about
			// five seconds at most when none answer.
			socket.connect(new InetSocketAddress(ip, port), 100);

			socket.close();

			return true;
		} catch (Exception except) {
			return false;
		}

	}

	/**
	 * Runs on the scan thread; on success it stores the address and reopens login on the main
	 * thread, where showLogin now finds serverAuto set.
	 */
	private boolean checkAutoIP(final String ip) {

		try {

			if (checkSocket(ip, Setting.portClient)) {
				serverAuto = ip;

				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						showLogin();
					}
				});

				return true;
			}

		} catch (Exception e) {
			Global.addError("212", e);
		}

		return false;
	}

	public void getAutoIP() {

		final ProgressDialog dialog = ProgressDialog.show(this, "",
				getLang(R.string.meg_search_server), true);

		Thread thread = new Thread() {

			public void run() {

				try {
					this.sleep(1);

					boolean isShowSetting = true;

					String ip = "";
					String addIP = getIPSearach();
					int startIP = getIPStart();

					Global.addMes("addIP: " + addIP);
					Global.addMes("startIP: " + startIP);

					// Tries the last parts startIP+1 through startIP+50; after the first hit
					// isShowSetting is false, so the remaining iterations do nothing.
					for (int i = 1; i <= 50; i++) {

						if (isShowSetting) {

							ip = addIP + Integer.toString(startIP + i);
							Global.addMes("ip: " + ip);

							if (checkAutoIP(ip)) {
								isShowSetting = false;
							}
						}
					}

					// No address answered: settings are reloaded and shown so the user can enter
					// the server by hand.
					if (isShowSetting) {

						showMes(R.string.meg_not_found_server);

						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Setting.reloadSetting();
								showSetting();
							}
						});

					}

					// The progress dialog is dismissed whether or not a server was found.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							dialog.dismiss();
						}
					});

				} catch (Exception e) {
					Global.addError("135", e);
				}

			}
		};

		thread.start();

	}

	/**
	 * Returns the local address up to and including its last dot, so "a.b.c.57" gives "a.b.c."; it
	 * falls back to a fixed prefix when there is no dot or on error.
	 */
	private String getIPSearach() {

		String ip = "192.168.2.";

		try {

			ip = ArbDbInternet.getLocalIpAddress(this);

			if (ip.indexOf(".") > 0) {
				String hold = ip;
				while (hold.indexOf(".") >= 0) {
					int num = hold.indexOf(".");
					hold = hold.substring(num + 1, hold.length());
				}
				ip = ip.substring(0, ip.length() - hold.length());
			} else {
				ip = "192.168.2.";
			}

		} catch (Exception e) {
			Global.addError("213", e);
			ip = "192.168.2.";
		}

		return ip;
	}

	/**
	 * Start value for the scan: the local address's last part minus 10, with a floor of 1. For a
	 * last part of 57 this gives 47, so getAutoIP tries 48 to 97, covering the neighbours just
	 * below and above this device.
	 */
	private int getIPStart() {

		int ip = 1;

		try {

			String localIp = ArbDbInternet.getLocalIpAddress(this);

			if (localIp.indexOf(".") > 0) {
				String hold = localIp;
				while (hold.indexOf(".") >= 0) {
					int num = hold.indexOf(".");
					hold = hold.substring(num + 1, hold.length());
				}

				ip = ArbConvert.StrToInt(hold) - 10;
				if (ip <= 0)
					ip = 1;

			} else {
				ip = 1;
			}

		} catch (Exception e) {
			Global.addError("213", e);
			ip = 1;
		}

		return ip;
	}

	@Override
	public void clickSocket() {
		super.clickSocket();

		try {

			if ((TypeApp.modeApp == ModeApp.Waiter)
					|| (TypeApp.modeApp == ModeApp.Menu)
					|| (TypeApp.modeApp == ModeApp.Part)) {

				// Client modes add a dialog showing the server address in use, the port, the login
				// time and the last request and reply labels.
				final Dialog dialog = new Dialog(this);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setContentView(R.layout.client_info);

				Global.setLayoutLang(dialog, R.id.layout_main);
				Global.setColorLayout(null, dialog, R.id.layout_main, true);

				TextView labelTitle = (TextView) dialog
						.findViewById(R.id.textTitle);
				labelTitle.setText(getLang(R.string.information));

				TextView textServer = (TextView) dialog
						.findViewById(R.id.textServer);

				// A configured server takes precedence over the discovered one, matching the
				// choice made in openClient.
				if (!Setting.server.equals("")) {
					textServer.setText(Setting.server);
				} else {
					textServer.setText(serverAuto);
				}

				TextView textPort = (TextView) dialog
						.findViewById(R.id.textPort);
				textPort.setText(Integer.toString(Setting.portClient));

				TextView textLogin = (TextView) dialog
						.findViewById(R.id.textLogin);
				textLogin.setText(dateLogin);

				TextView textSend = (TextView) dialog
						.findViewById(R.id.textSend);
				textSend.setText(lastSend);

				TextView textReceive = (TextView) dialog
						.findViewById(R.id.textReceive);
				textReceive.setText(lastReceive);

				Button buttonOK = (Button) dialog.findViewById(R.id.buttonOK);
				buttonOK.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});

				dialog.setCanceledOnTouchOutside(true);
				dialog.show();
			}

		} catch (Exception e) {
			Global.addError("213", e);
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		try {

			if ((TypeApp.modeApp == ModeApp.Waiter)
					|| (TypeApp.modeApp == ModeApp.Menu)
					|| (TypeApp.modeApp == ModeApp.Part)) {

				// Closing the socket ends the blocking readLine, so the reader thread exits.
				if (socket != null) {
					socket.close();
				}

			}

		} catch (Exception e) {
			Global.addError("214", e);
		}

	}

	/**
	 * Each call schedules one tick a second later on a new Timer and posts the work to the main
	 * thread through the Handler. While indexSync stays below 10 the tick schedules the next one,
	 * so the sync dialog closes about ten seconds after it opened or after the last sync reply
	 * reset the count.
	 */
	public void timerSync() {

		final Handler handler = new Handler();

		final Timer timerSync = new Timer();

		TimerTask task = new TimerTask() {
			@Override
			public void run() {

				handler.post(new Runnable() {
					@Override
					public void run() {

						indexSync += 1;

						if (indexSync < 10) {
							timerSync();
						} else {

							if (dialogSync != null && dialogSync.isShowing()) {
								dialogSync.dismiss();
							}

						}
					}
				});
			}

		};

		timerSync.schedule(task, 1000);
	}

	/**
	 * The dialog and timer start on the main thread, and the sync request is sent from the calling
	 * thread; replies arrive as "sync" messages handled by importSync.
	 */
	public void reloadSync() {

		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				dialogSync = ProgressDialog.show(ClientActivity.this, "",
						getLang(R.string.sync_please_wait), true);
				indexSync = 0;
				timerSync();
			}
		});

		sendClient("sync", "all");
	}

}
