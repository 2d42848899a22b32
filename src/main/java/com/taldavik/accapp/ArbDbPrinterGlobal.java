/*
 * Sends receipts, bills, kitchen orders, barcodes, reports and cash-drawer commands to receipt
 * printers set up in the Printers table. Each public print method starts a worker thread. That
 * thread reads the printer row into a TPrinter, builds a bitmap or text lines for the document,
 * and then posts the device call to the activity's UI thread. Device objects are created on first
 * use and cached in fields: up to ten Bixolon and ten Epson instances, plus one ESC and one CRS
 * instance. When Setting.isPrintPreview is on, output goes to a GeneralPreview screen instead, and
 * close() disconnects the cached Bixolon and Epson devices.
 */
package com.taldavik.accapp;

import android.content.Intent;
import android.graphics.Bitmap;

import com.dalvevex.arbdatabase.ArbDbCursor;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;
import com.dalvevex.arbprint.ArbPrinterBixolon;
import com.dalvevex.arbprint.ArbPrinterCRS;
import com.dalvevex.arbprint.ArbPrinterESC;
import com.dalvevex.arbprint.ArbPrinterEpson;
import com.dalvevex.arbprint.ArbPrinterGlobal;
import com.dalvevex.arbstandard.ArbImage;

public class ArbDbPrinterGlobal {

	/**
	 * Maps the numeric Company column to the enum by comparing it with the Const IDs; any value
	 * that matches none of them falls through to General.
	 */
	public PrinterCompany getPrinterCompany(int company) {
		PrinterCompany com = PrinterCompany.General;

		if (company == Const.printerBixolonID) {
			com = PrinterCompany.Bixolon;
		} else if (company == Const.printerEpsonID) {
			com = PrinterCompany.Epson;
		} else if (company == Const.printerEscID) {
			com = PrinterCompany.ESC;
		} else if (company == Const.printerCrsID) {
			com = PrinterCompany.CRS;
		}

		return com;
	}

	public static enum PrinterCompany {
		General, Epson, Bixolon, ESC, CRS
	}

	/**
	 * Settings of one Printers row; the initial values are what getPrinter returns when no row
	 * matches, e.g. a Network connection with image printing and drawer opening enabled.
	 */
	private class TPrinter {
		PrinterCompany company = PrinterCompany.General;
		ArbPrinterGlobal.TypeConnection contact = ArbPrinterGlobal.TypeConnection.Network;
		String guid = "";
		String server = "";
		int model = 0;
		int width = 0;
		boolean isChinese = false;
		boolean isPrintImage = true;
		boolean isBigSize = false;
		public boolean isBuzzer = false;
		public boolean isOpenDrawer = true;
	}

	/**
	 * Lazily allocated cache of ten slots, reused across jobs so each server/model pair keeps one
	 * device object until close() clears the array.
	 */
	private ArbPrinterBixolon []printerBixolon;
	/**
	 * Single shared instance built from the first printer that needs it; later jobs reuse it and
	 * pass their own server on every call.
	 */
	private ArbPrinterESC printerESC;
	private ArbPrinterCRS printerCRS;
	private ArbPrinterEpson []printerEpson;
	public ArbDbStyleActivity act;

	public ArbDbPrinterGlobal(ArbDbStyleActivity activity) {
		act = activity;
	}

	/**
	 * Looks up one printer by GUID, reading the first matching row if there is one. An unknown
	 * GUID or a failed query still returns a TPrinter, filled with defaults or partly filled, so
	 * callers never get null. With defaults the company is General, which prints bitmaps through a
	 * plain ArbPrinterGlobal and skips text, barcode and drawer commands.
	 */
	private TPrinter getPrinter(String printerGUID) {
		TPrinter ret = new TPrinter();
		ArbDbCursor c = null;
		try {
			String sql = "select GUID, Company, Model, Server, Contact, Width, IsBuzzer, IsOpenDrawer, IsPrintImage, IsBigSize from Printers where GUID = '"
					+ printerGUID + "'";
			c = Global.con.rawQuery(sql);
			// moveToFirst followed by isAfterLast detects an empty result; only the first row is
			// read even if the GUID matches several.
			c.moveToFirst();
			if (!c.isAfterLast()) {
				ret.guid = c.getGuid("GUID");
				// The Company value goes through getPrinterCompany, so an unrecognised code is
				// treated as General rather than failing.
				ret.company = this.getPrinterCompany(c.getInt("Company"));
				ret.model = c.getInt("Model");
				ret.server = c.getStr("Server");
				ret.width = c.getInt("Width");
				ret.contact = ArbPrinterGlobal.getTypeConnection(c.getInt("Contact"));
				ret.isPrintImage = c.getBool("IsPrintImage");
				ret.isBuzzer = c.getBool("IsBuzzer");
				ret.isOpenDrawer = c.getBool("IsOpenDrawer");
				ret.isBigSize = c.getBool("IsBigSize");
			}
		} catch (Exception e) {
			Global.addError("346", e);
		} finally {
			// Closing is wrapped separately so a close failure is logged with the same code and
			// does not hide the already built result.
			try {
				if (c != null) {
					c.close();
				}
			} catch (Exception e) {
				Global.addError("346", e);
			}
		}
		return ret;
	}

	/**
	 * Returns the cached Bixolon device for this printer or creates one. USB printers are matched
	 * on connection type and model only, network printers on server string and model. Because the
	 * loops do not break, the highest matching slot wins if several match.
	 */
	private ArbPrinterBixolon getPrinterBixolon(TPrinter printer) {
		if (printerBixolon == null) {
			printerBixolon = new ArbPrinterBixolon[10];
		}
		int find = -1;
		// For USB the server column is not compared, so two USB rows with the same model share one
		// device object.
		if(printer.contact == ArbPrinterGlobal.TypeConnection.USB) {
			for (int i = 0; i < printerBixolon.length; i++) {
				if (printerBixolon[i] != null && ((printerBixolon[i].typeConnection == ArbPrinterGlobal.TypeConnection.USB) && (printerBixolon[i].modelPrinter ==  printer.model))) {					 					
					find = i;
				}
			}	
		} else {
			for (int i = 0; i < printerBixolon.length; i++) {
				if (printerBixolon[i] != null && (printerBixolon[i].serverPrinter.equals(printer.server) && (printerBixolon[i].modelPrinter ==  printer.model))) {					 					
					find = i;
				}
			}
		}

		// No match, so the device is placed in the first null slot of the ten-slot array; e.g.
		// with slots 0 and 1 taken, the new device goes into slot 2.
		if (find == -1) {
			// take the first free slot
			for (find = 0; printerBixolon[find] != null; find++)
				;
			Global.addMes("--------------------------------CreateBixolon: " + Integer.toString(find));
			Global.addMes("--------Server: " + printer.server + " model: " + Integer.toString(printer.model));
			// Drawer, buzzer, footer and alignment are copied only when the device is created, so
			// later edits to the printer row or to Setting do not reach a cached device.
			printerBixolon[find] = new ArbPrinterBixolon(act, printer.server, printer.model, printer.contact, printer.width);
			printerBixolon[find].isAutoOpenDrawer = printer.isOpenDrawer;
			printerBixolon[find].isBuzzer = printer.isBuzzer;
			printerBixolon[find].footerPrint = Setting.footerPrint;
			// With right-to-left language enabled, the default alignment becomes Right for
			// everything this device prints.
			if (Setting.isUseRightLang) {
				printerBixolon[find].alignmentDef = ArbPrinterGlobal.TAlignment.Right;
			}
		}
		return printerBixolon[find];
	}

	/**
	 * Same lookup-or-create logic as getPrinterBixolon, applied to the Epson cache: USB matched on
	 * model, network on server and model, last match wins.
	 */
	private ArbPrinterEpson getPrinterEpson(TPrinter printer) {
		if (printerEpson == null) {
			printerEpson = new ArbPrinterEpson[10];
		}
		int find = -1;
		if(printer.contact == ArbPrinterGlobal.TypeConnection.USB) {
			for (int i = 0; i < printerEpson.length; i++) {
				if (printerEpson[i] != null && ((printerEpson[i].typeConnection == ArbPrinterGlobal.TypeConnection.USB) 
						&& (printerEpson[i].modelPrinter == printer.model))) {
					find = i;
				}
			}	
		} else {
			for (int i = 0; i < printerEpson.length; i++) {
				if (printerEpson[i] != null && (printerEpson[i].serverPrinter.equals(printer.server) && (printerEpson[i].modelPrinter ==  printer.model))) {					 					
					find = i;
				}
			}
		}

		// No cached Epson matched, so a new one fills the first empty slot with the row's drawer,
		// buzzer, footer and alignment settings.
		if (find == -1) {
			// take the first free slot
			for (find = 0; printerEpson[find] != null; find++)
				;
			Global.addMes("CreateEpson: " + Integer.toString(find));
			Global.addMes("--------Server: " + printer.server + " model: " + Integer.toString(printer.model));
			printerEpson[find] = new ArbPrinterEpson(act, printer.server, printer.model, printer.contact, printer.width);
			printerEpson[find].isAutoOpenDrawer = printer.isOpenDrawer;
			printerEpson[find].footerPrint = Setting.footerPrint;
			printerEpson[find].isBuzzer = printer.isBuzzer;
			if (Setting.isUseRightLang) {
				printerEpson[find].alignmentDef = ArbPrinterGlobal.TAlignment.Right;
			}
		}
		return printerEpson[find];
	}

	/**
	 * Creates the single ESC device on the first call and opens it once. The model and width of
	 * that first printer stay for the life of the instance, while server, buzzer and drawer flags
	 * are passed per job by the callers.
	 */
	private ArbPrinterESC getPrinterESC(TPrinter printer) {
		if (printerESC == null) {
			Global.addMes("--------------------------------CreateESC: " + Integer.toString(0));
			Global.addMes("--------Server: " + printer.server + " model: " + Integer.toString(printer.model));
			printerESC = new ArbPrinterESC(act, printer.server, printer.model, printer.contact, printer.width);
			printerESC.isAutoOpenDrawer = printer.isOpenDrawer;
			printerESC.footerPrint = Setting.footerPrint;
			printerESC.isBuzzer = printer.isBuzzer;
			if (Setting.isUseRightLang) {
				printerESC.alignmentDef = ArbPrinterGlobal.TAlignment.Right;
			}
			printerESC.open();
		}
		return printerESC;
	}

	/**
	 * Same one-time creation and open() as getPrinterESC, for the single CRS instance.
	 */
	private ArbPrinterCRS getPrinterCRS(TPrinter printer) {
		if (printerCRS == null) {
			Global.addMes("--------------------------------CreateCRS: " + Integer.toString(0));
			Global.addMes("--------Server: " + printer.server + " model: " + Integer.toString(printer.model));
			printerCRS = new ArbPrinterCRS(act, printer.server, printer.model, printer.contact, printer.width);
			printerCRS.isAutoOpenDrawer = printer.isOpenDrawer;
			printerCRS.footerPrint = Setting.footerPrint;
			printerCRS.isBuzzer = printer.isBuzzer;
			if (Setting.isUseRightLang) {
				printerCRS.alignmentDef = ArbPrinterGlobal.TAlignment.Right;
			}
			printerCRS.open();
		}
		return printerCRS;
	}

	/**
	 * Prints a finished bitmap on the UI thread through the device that matches the printer's
	 * company. A null or already recycled bitmap is silently skipped.
	 */
	private void printBitmapNew(final Bitmap bmp, final TPrinter printer) {
		if (bmp != null) {
			 if (bmp.isRecycled()) {
			 return;
			 }
			 try {
				 act.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try {
							// General printers get a fresh ArbPrinterGlobal per job under the name
							// "Bill" instead of a cached device.
							if (printer.company == PrinterCompany.General) {
								ArbPrinterGlobal print = new ArbPrinterGlobal(act);
								print.printBitmap("Bill", bmp);
							} else if (printer.company == PrinterCompany.Bixolon) {
								getPrinterBixolon(printer).printBill(bmp);
							} else if (printer.company == PrinterCompany.Epson) {
								getPrinterEpson(printer).printBill(bmp);
							} else if (printer.company == PrinterCompany.ESC) {
								// ESC and CRS take the server and flags on each call because one
								// shared instance may serve several Printers rows.
								getPrinterESC(printer).printBill(bmp, printer.server, printer.isBuzzer, printer.isOpenDrawer);
							} else if (printer.company == PrinterCompany.CRS) {
								getPrinterCRS(printer).printBill(bmp, printer.server, printer.isBuzzer, printer.isOpenDrawer);
							}			
						} catch (Exception e) {			
							// Code 345 marks failures inside the device call on the UI thread; 346
							// below marks failures while posting the runnable.
							Global.addError("345", e);
						}
					}	
				});
			 } catch (Exception e) {			
				Global.addError("346", e);
			 }
		}
	}

	/**
	 * Sends barcode content to the printer on the UI thread, printed count times. A General
	 * printer has no barcode path, so nothing is printed for it.
	 */
	private void printBarcode(final String barocde, final int barcodeWidth, final int barcodeHeight, final TPrinter printer, final int count) {		
		try {
			act.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						if (printer.company != PrinterCompany.General) {							
							if (printer.company == PrinterCompany.Bixolon) {
								getPrinterBixolon(printer).printBarcode(barocde, barcodeWidth, barcodeHeight, count);
							} else if (printer.company == PrinterCompany.Epson) {
								getPrinterEpson(printer).printBarcode(barocde, barcodeWidth, barcodeHeight, count);
							} else if (printer.company == PrinterCompany.ESC) {
								getPrinterESC(printer).printBarcode(barocde, barcodeWidth, barcodeHeight, count, printer.server, printer.isBuzzer, printer.isOpenDrawer);
							} else if (printer.company == PrinterCompany.CRS) {
								getPrinterCRS(printer).printBarcode(barocde, barcodeWidth, barcodeHeight, count, printer.server, printer.isBuzzer, printer.isOpenDrawer);
							}
						}
					} catch (Exception e) {			
						Global.addError("345", e);
					}
				}	
			});
		} catch (Exception e) {			
			Global.addError("346", e);
		}
	}

	/**
	 * Prints pre-built text lines instead of an image. It is used only when a printer of a known
	 * company has isPrintImage off, and a null array is ignored.
	 */
	private void printTextNew(final ArbPrinterGlobal.TBillText[] billText, final TPrinter printer) {
		if (billText != null) {
			try {
				act.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try {
							if (printer.company != PrinterCompany.General) {							
								if (printer.company == PrinterCompany.Bixolon) {
									getPrinterBixolon(printer).printBillText(billText);
								} else if (printer.company == PrinterCompany.Epson) {
									getPrinterEpson(printer).printBillText(billText);
								} else if (printer.company == PrinterCompany.ESC) {
									getPrinterESC(printer).printBillText(billText, printer.server, printer.isBuzzer);
								} else if (printer.company == PrinterCompany.CRS) {
									getPrinterCRS(printer).printBillText(billText, printer.server, printer.isBuzzer);
								}			
							}
						} catch (Exception e) {			
							Global.addError("345", e);
						}
					}	
				});
			} catch (Exception e) {			
				Global.addError("346", e);
			}
		}
	}
	
	/**
	 * Posts a drawer-open command to the device for the printer's company. General printers have
	 * no branch, so the call does nothing for them.
	 */
	private void openCashDrawerNew(final TPrinter printer) {			
		try {
			act.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						if (printer.company == PrinterCompany.Bixolon) {
							getPrinterBixolon(printer).openCashDrawerConnected();
						} else if (printer.company == PrinterCompany.Epson) {
							getPrinterEpson(printer).openCashDrawerConnected();
						} else if (printer.company == PrinterCompany.ESC) {
							getPrinterESC(printer).openCashDrawerConnected(printer.server);
						} else if (printer.company == PrinterCompany.CRS) {
							getPrinterCRS(printer).openCashDrawerConnected(printer.server);
						}					
					} catch (Exception e) {			
						Global.addError("345", e);
					}
				}	
			});
		} catch (Exception e) {			
			Global.addError("346", e);
		}
	}
	
	/**
	 * Renders the kitchen ticket for one part of the order as a bitmap, using the global print
	 * size and bold settings.
	 */
	private Bitmap getOrderBitmap(String guid, String partGUID, String partName, POS posRest, boolean isLatinName, boolean isbigSize) {			
		OrderPrint o = new OrderPrint();
		return o.Excute(guid, partGUID, partName, Setting.printSize, Setting.isPrintBold, posRest, isLatinName, isbigSize);
	}

	/**
	 * Sends the new items of each part that has a host to that device first (sendPart marks what the
	 * device took), then prints one kitchen ticket per part with a printer for the items still
	 * unmarked. Both queries use the same name column, so the ticket and the sent part name agree.
	 */
	private void printOrderNew(final String guid, final POS posRest, final boolean isLatinName) {
		try {
			// The same column is used by both queries below, so with isLatinName the Latin name
			// feeds both the sent part and the printed ticket.
			String fieldName = Global.getFieldName();
			if (isLatinName) {
			    fieldName = Global.getFieldLatinName();
			}
			/////////////////////////////// Send Order /////////////////////////////////////////
			String sql = " select Parts.GUID as PartGUID, Parts.HostGUID, Parts." + fieldName
					+ " as PartName from PosItems " + " inner join Materials on Materials.GUID = PosItems.MaterialGUID "
					+ " inner join Parts on Parts.GUID = Materials.PartGUID ";
			sql = sql + " where PosItems.ParentGUID = '" + guid + "'";
			sql = sql + " and (Parts.HostGUID <> '00000000-0000-0000-0000-000000000000') ";
			sql = sql + " and PosItems.Printer = 0 ";
			// Grouping by part collapses many order lines of one part into a single row, so each
			// part is sent once per call.
			sql = sql + " group by Parts.GUID, Parts.HostGUID, Parts." + fieldName;

			ArbDbCursor c = null;
			try {
				c = Global.con.rawQuery(sql);
				c.moveToFirst();
				while (!c.isAfterLast()) {
					// Values are read into finals before moving the cursor, so each sendPart call
					// gets the current row.
					final String hostGUID = c.getGuid(c.getColumnIndex("HostGUID"));
					final String partGUID = c.getGuid(c.getColumnIndex("PartGUID"));
					final String partName = c.getStr(c.getColumnIndex("PartName"));
					Global.act.sendPart(guid, hostGUID, partGUID, partName);
					c.moveToNext();
				}
			} finally {
				if (c != null) {
					c.close();
				}
			}

			//////////////////////// Print partName ///////////////////////
			sql = " select Parts.GUID as PartGUID, Parts.PrinterGUID, Parts." + fieldName
					+ " as PartName from PosItems " + " inner join Materials on Materials.GUID = PosItems.MaterialGUID "
					+ " inner join Parts on Parts.GUID = Materials.PartGUID ";
			sql = sql + " where PosItems.ParentGUID = '" + guid + "'";
			sql = sql + " and (Parts.PrinterGUID <> '00000000-0000-0000-0000-000000000000') ";
			sql = sql + " and PosItems.Printer = 0 ";
			sql = sql + " group by Parts.GUID, Parts.PrinterGUID, Parts." + fieldName;

			// The first cursor is already closed; resetting c keeps the finally below from closing
			// it again if the second query throws.
			c = null;
			try {
				c = Global.con.rawQuery(sql);
				c.moveToFirst();
				while (!c.isAfterLast()) {
					final String partGUID = c.getGuid(c.getColumnIndex("PartGUID"));
					final String partName = c.getStr(c.getColumnIndex("PartName"));
					final String printerGUID = c.getGuid(c.getColumnIndex("PrinterGUID"));
					// Each part can point to a different printer, so the printer row is read per
					// part rather than once.
					final TPrinter printer = this.getPrinter(printerGUID);
					// In preview mode the bitmap is built and shown on the UI thread, and no
					// printer is contacted.
					if (Setting.isPrintPreview) {
						act.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								try {
									Bitmap bmp = getOrderBitmap(guid, partGUID, partName, posRest, isLatinName, printer.isBigSize);
									Intent mInt = new Intent(act, GeneralPreview.class);
									GeneralPreview.setImageReport(mInt, bmp, printerGUID);
									act.startActivity(mInt);
									Global.freeBitmap(bmp);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						});
					} else if (((printer.company == PrinterCompany.CRS) || (printer.company == PrinterCompany.ESC)
							|| (printer.company == PrinterCompany.Bixolon) || (printer.company == PrinterCompany.Epson))
							&& (!printer.isPrintImage)) {
						OrderPrintText o = new OrderPrintText();
						ArbPrinterGlobal.TBillText[] res = o.Excute(guid, partGUID, partName, Setting.printSize, Setting.isPrintBold, posRest);
						printTextNew(res, printer);
					} else {
						Bitmap bmpBill = getOrderBitmap(guid, partGUID, partName, posRest, isLatinName, printer.isBigSize);
						printBitmapNew(bmpBill, printer);
					}
					c.moveToNext();
				}
			} finally {
				if (c != null) {
					c.close();
				}
			}
		} catch (Exception e) {			
			Global.addError("354", e);
		}
	}	
	
	public Bitmap getBitmapPos(String guid, boolean isLatinName, boolean isbigSize) {
		PosPrint o = new PosPrint();
		return o.Excute(guid, Setting.printSize, Setting.isPrintBold, isLatinName, isbigSize);
	}
	
	private Bitmap getBitmapBill(String guid, boolean isLatinName, boolean isbigSize) {
		BillPrint o = new BillPrint();
		return o.Excute(guid, Setting.printSize, Setting.isPrintBold, isLatinName, isbigSize);
	}	
	private Bitmap getBitmapBond(String guid, boolean isLatinName, boolean isbigSize) {
		BondPrint o = new BondPrint();
		return o.Excute(guid, Setting.printSize, Setting.isPrintBold, isLatinName, isbigSize);
	}

	private Bitmap getBitmapMigrate(String guid, boolean isLatinName, boolean isbigSize) {
		MigratePrint o = new MigratePrint();
		return o.Excute(guid, Setting.printSize, Setting.isPrintBold, isLatinName, isbigSize);
	}
	
	private ArbPrinterGlobal.TBillText[] getBillTextPos(String guid) {			
		PosPrintText o = new PosPrintText();
		return o.Excute(guid, Setting.printSize, Setting.isPrintBold);
	}

	/**
	 * Saves a copy of a printed document as JPEG when Setting.isSavePrint is on. The file name
	 * joins the table and its Number column, e.g. table Pos with Number 17 gives Pos_17.jpg under
	 * the images folder. A missing row gives number 0.
	 */
	private void savePrintBill(Bitmap bmp, String table, String guid) {
		try {
			if (Setting.isSavePrint) {
				int number = Global.con.getValueInt(table, "Number", "GUID = '" + guid + "'", 0);
				ArbImage.saveBitmap(bmp, Const.defPath + "images//" + table + "_" + Integer.toString(number) + ".jpg", "");
			}
		} catch (Exception e) {					
			Global.addError("356", e);
		}
	}

	/**
	 * Selects which renderer printBillNew uses; POS is also the only type that can be printed as
	 * text.
	 */
	public static enum TypeBillPrint {POS, Bill, Bond, Migrate};
	
	/**
	 * Prints one document to the default bill printer in Setting.printerBillsDef. In preview it
	 * shows the image and, for POS only, saves a copy. Otherwise it prints the bill when
	 * isPrintBill is set and, independently, a remote-system image when isPrintRemoteSystem is
	 * set.
	 */
	private void printBillNew(final ArbDbStyleActivity activity, final String guid, final TypeBillPrint typeBillPrint, final boolean isLatinName) {		
		try {
			// Read once before branching, so preview and print both use this printer's isBigSize.
			final TPrinter printer = this.getPrinter(Setting.printerBillsDef);
			if (Setting.isPrintPreview) {
				act.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try {
							Intent mInt = new Intent(activity, GeneralPreview.class);
							Bitmap bmp;
							if (typeBillPrint == TypeBillPrint.POS) {
								bmp = getBitmapPos(guid, isLatinName, printer.isBigSize);
								savePrintBill(bmp, "Pos", guid);
							} else if (typeBillPrint == TypeBillPrint.Bill) {
								bmp = getBitmapBill(guid, isLatinName, printer.isBigSize);
							} else if (typeBillPrint == TypeBillPrint.Bond) {
								bmp = getBitmapBond(guid, isLatinName, printer.isBigSize);
							} else {
								bmp = getBitmapMigrate(guid, isLatinName, printer.isBigSize);
							}

							GeneralPreview.setImageReport(mInt, bmp, Setting.printerBillsDef);
							Global.freeBitmap(bmp);
							activity.startActivity(mInt);						
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			} else {
				if (Setting.isPrintBill) {

					// Text output applies only to POS documents; Bill, Bond and Migrate are always
					// rendered as bitmaps.
					if ((typeBillPrint == TypeBillPrint.POS) && (!printer.isPrintImage)
							&& ((printer.company == PrinterCompany.CRS) || (printer.company == PrinterCompany.ESC)
							|| (printer.company == PrinterCompany.Bixolon) || (printer.company == PrinterCompany.Epson))) {
						ArbPrinterGlobal.TBillText[] res = getBillTextPos(guid);
						printTextNew(res, printer);
					} else {
						Bitmap bmp;
						if (typeBillPrint == TypeBillPrint.POS) {
							bmp = getBitmapPos(guid, isLatinName, printer.isBigSize);
						} else if (typeBillPrint == TypeBillPrint.Bill) {
							bmp = getBitmapBill(guid, isLatinName, printer.isBigSize);
						} else if (typeBillPrint == TypeBillPrint.Bond) {
							bmp = getBitmapBond(guid, isLatinName, printer.isBigSize);
						} else {
							bmp = getBitmapMigrate(guid, isLatinName, printer.isBigSize);
						}
						printBitmapNew(bmp, printer);
					}
				}
				
				// Runs even when isPrintBill is off, so the remote-system page can be printed
				// without the bill itself.
				if (Setting.isPrintRemoteSystem) {
					RemoteSystemPrint o = new RemoteSystemPrint();
					Bitmap bmp = o.Excute(guid, Setting.printSize, Setting.isPrintBold, printer.isBigSize);
					printBitmapNew(bmp, printer);
				}
			}			
		} catch (Exception e) {
			Global.addError("356", e);
		}
	}

	/**
	 * Prints kitchen tickets for an order on a new thread, so database queries and bitmap
	 * rendering stay off the caller's thread.
	 */
	public void printOrder(final String guid, final POS posRest, final boolean isLatinName) {
		try {
			Thread t = new Thread() {
				@Override
				public void run() {
					try {												
						sleep(1);
						Global.addMes("printOrder: " + guid);
						printOrderNew(guid, posRest, isLatinName);
					} catch (Exception e) {					
						Global.addError("276", e);
					}
				}
			};
			t.start();
		} catch (Exception e) {					
			Global.addError("275", e);
		}
	}

	/**
	 * On a worker thread it prints the order first when both the caller and
	 * Setting.isPrintingOrdersAutomatically allow it. It then increments the Pos print counter and
	 * prints the receipt. With isCloseAfterPrint the same update also sets the bill state to
	 * closed.
	 */
	public void printPOS(final String guid, final boolean isPrintOrder, final POS posRest, final boolean isLatinName) {
		try {
			Thread t = new Thread() {
				@Override
				public void run() {
					try {
						sleep(1);			
						if (isPrintOrder && Setting.isPrintingOrdersAutomatically) {
							printOrderNew(guid, posRest, isLatinName);
						}
						String sql = " update Pos set ";
						sql = sql + " Printer = Printer + 1 ";
						// The state change is appended to the same update, so the counter and the
						// state are written in one statement.
						if (Setting.isCloseAfterPrint) {
							sql = sql + ", StateBill = " + Integer.toString(Const.stateBillClose);
						}
						sql = sql + " where GUID = '" + guid + "'";
						Global.con.execute(sql);
	
						printBillNew(act, guid, TypeBillPrint.POS, isLatinName);
					} catch (Exception e) {					
						Global.addError("276", e);
					}
				}
			};
			t.start();
		} catch (Exception e) {					
			Global.addError("275", e);
		}
	}

	/**
	 * Marks the bill as printed in the database before rendering, so the flag is set even if
	 * printing later fails.
	 */
	public void printBill(final String guid, final boolean isLatinName) {
		try {
			Thread t = new Thread() {
				@Override
				public void run() {
					try {
						sleep(1);			
						String sql = " update Bills set ";
						sql = sql + " IsPrinted = 1 ";
						sql = sql + " where GUID = '" + guid + "'";
						Global.con.execute(sql);
	
						printBillNew(act, guid, TypeBillPrint.Bill, isLatinName);
					} catch (Exception e) {					
						Global.addError("276", e);
					}
				}
			};
			t.start();
		} catch (Exception e) {					
			Global.addError("275", e);
		}
	}
	
	/**
	 * Prints a bond document to the default bill printer on a worker thread; no database row is
	 * changed here.
	 */
	public void printBond(final String guid, final boolean isLatinName) {
		try {
			Thread t = new Thread() {
				@Override
				public void run() {
					try {
						sleep(1);
						printBillNew(act, guid, TypeBillPrint.Bond, isLatinName);
					} catch (Exception e) {					
						Global.addError("276", e);
					}
				}
			};
			t.start();
		} catch (Exception e) {					
			Global.addError("275", e);
		}
	}

	/**
	 * The guid argument is passed on as the barcode content, printed count times on the default
	 * bill printer.
	 */
	public void printBarcode(final String guid, final int barcodeWidth, final int barcodeHeight, final int count) {
		try {
			Thread t = new Thread() {
				@Override
				public void run() {
					try {
						sleep(1);
						TPrinter printer = getPrinter(Setting.printerBillsDef);
						printBarcode(guid, barcodeWidth, barcodeHeight, printer, count);
					} catch (Exception e) {					
						Global.addError("276", e);
					}
				}
			};
			t.start();
		} catch (Exception e) {					
			Global.addError("275", e);
		}
	}
	
	/**
	 * Prints a migrate document to the default bill printer on a worker thread.
	 */
	public void printMigrate(final String guid, final boolean isLatinName) {
		try {		
			Thread t = new Thread() {
				@Override
				public void run() {
					try {
						sleep(1);
						printBillNew(act, guid, TypeBillPrint.Migrate, isLatinName);
					} catch (Exception e) {					
						Global.addError("276", e);
					}
				}
			};
			t.start();
		} catch (Exception e) {					
			Global.addError("275", e);
		}
	}

	/**
	 * Prints a ready-made report bitmap to the given printer; the printer row is read on the
	 * worker thread before the UI-thread print.
	 */
	public void printReport(final Bitmap bmp, final String printerGUID) {	
		try {
			Thread t = new Thread() {
				@Override
				public void run() {
					try {
						sleep(1);
						TPrinter printer = getPrinter(printerGUID);
						printBitmapNew(bmp, printer);
					} catch (Exception e) {					
						Global.addError("276", e);
					}
				}
			};
			t.start();

		} catch (Exception e) {					
			Global.addError("275", e);
		}
	}

	/**
	 * Reads the printer row on the caller's thread, unlike the print methods, and then posts the
	 * drawer command to the UI thread.
	 */
	public void openCashDrawerNew(final String printerGUID) {			
		TPrinter printer = this.getPrinter(printerGUID);
		openCashDrawerNew(printer);
	}
	
	/**
	 * Disconnects every cached Bixolon and Epson device and drops both arrays, so the next job
	 * allocates fresh caches and new device objects.
	 */
	public void close() {
		try {			
			if (printerBixolon != null) {
				for (int i = 0; i < printerBixolon.length; i++) {
					if (printerBixolon[i] != null) {
						printerBixolon[i].disconnect();
					}
				}
				printerBixolon = null;
			}
			if (printerEpson != null) {
				for (int i = 0; i < printerEpson.length; i++) {
					if (printerEpson[i] != null) {
						printerEpson[i].disconnectPrinter();
					}
				}
				printerEpson = null;
			}
		} catch (Exception e) {					
			Global.addError("275", e);
		}
	}
}
