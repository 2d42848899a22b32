/*
 * Adds many materials at once from five multi-line text fields, where line i of each field
 * describes the same material. clickOK shows a wait dialog and runs addSmartMaterial on the UI
 * thread. addSmartMaterial splits each field with loadArray and first creates any missing groups
 * and parts by name. It then fills the inherited single-material editors row by row and saves each
 * one with addRow. startSetting and setTab change the inherited screen so that only the smart
 * input tab is offered.
 */
package com.taldavik.accapp;

import android.app.ProgressDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TabHost;

public class SmartMaterials extends CardMaterials  {
 
	@Override
	public void startSetting() {
		// The base setup runs first, then the single-material header fields it laid out are
		// hidden, since names come from the multi-line fields instead.
		super.startSetting();
		findViewById(R.id.layoutTitle2).setVisibility(View.GONE);
		findViewById(R.id.layoutCode).setVisibility(View.GONE);
		findViewById(R.id.layoutName).setVisibility(View.GONE);
		findViewById(R.id.layoutLatinName).setVisibility(View.GONE);
	}
	
	public void clickOK(View v){
		try {
		
			final ProgressDialog dialogWait =ProgressDialog.show(this, "", Global.getLang(R.string.sync_please_wait), true);
	        
	        new Thread() {
	            public void run() {
	                try{
	                    // Waits 100 ms on the background thread before posting the insert work
	                    // back to the UI thread, because addSmartMaterial touches views and must
	                    // run there.
	                    sleep(100);
	                    runOnUiThread(new Runnable() {
	                        public void run() {
	                       	    try {
	                            	addSmartMaterial();
								} catch (Exception e) {
					    			Global.addError("351", e);
								}
							}
						});
	                    
	    				dialogWait.cancel();
	                }catch(Exception e){
	                	Global.addError("351", e);
	                }
	            }
	        }.start();
				    		
		} catch (Exception e) {
			Global.addError("541", e);
		}
			
	}
	
	// Splits the text into trimmed lines and stores them in ss; returns the index of the last line stored.
	private int loadArray(String str, String [] ss){
		// Returns -1 when the text is empty, so every slot keeps "".
		int count = -1;
		try {
			
			// Every slot is reset to "", so callers can test slots with equals("") without null
			// checks, even past the last line.
			for (int i = 0; i < ss.length; i++) {
				ss[i] = "";
			}
			
			if (!str.equals("")){
				String Separator="\n";
				int num;
				while (str.indexOf(Separator) >= 0 ) {
					num = str.indexOf(Separator);
					String code = str.substring(0, num);
					str = str.substring(num + Separator.length(), str.length());
					
					count++;
					// An empty line in the middle still takes an index and stores "", which keeps
					// line i aligned across the five fields. For example, "a\n\nc" gives
					// ss[0]="a", ss[1]="", ss[2]="c" and returns 2.
					ss[count] = code.trim();
				}
				
				// Text after the last newline becomes one more line; a trailing newline adds
				// nothing. For example, "a\n" returns 0.
				if (!str.equals("")){
					str = str.trim();
					count++;
					ss[count] = str.trim();
				}	
			}
		} catch (Exception e) {
			Global.addError("351", e);
		}
		return count;
	}
	
	private void checkGroup(String Name){
		// Single quotes are doubled because the name is placed inside a quoted SQL literal.
		String safeName = Name.replace("'", "''");
		int count = Global.con.getCount("Groups", "Name='" + safeName + "'" );
		if (count <= 0){
			Global.addMes("checkGroup: " + Name);
			// A new group gets the next number after the current maximum and a generated code, and
			// its name fills both Name and LatinName.
			int Number = Global.getMaxNumber("Groups") + 1 ;
			String Code = Global.getCode("Groups", "Code", "");
			String strGUID = Global.newGuid();
			
			String s = " Insert into Groups "
					 + " (Number, Code, Name, LatinName, Notes, Ord, Color, IsView, ParentGUID, ModifiedDate, UserGUID, GUID) " 
					 + " values (" 
					 + Integer.toString(Number) + ", " 
					 + "'" + Code + "', " 
					 + "'" + safeName + "', " 
					 + "'" + safeName + "', " 
					 + "''" + ", "
					 + "0" + ", "
					 + "-1" + ", "
					 + "1" + ", "
					 + "'00000000-0000-0000-0000-000000000000', " 
					 + "'" + Global.getDateTimeNow() + "', " 
					 + "'" + Global.userGUID + "', " 
					 + "'" + strGUID + "') ";  			
			Global.con.execute(s);		  	
		}
	}

	private void checkPart(String Name){
		String safeName = Name.replace("'", "''");
		int count = Global.con.getCount("Parts", "Name='" + safeName + "'" );
		// Inserts a part only when no row with this exact name exists, so repeated part names in
		// the input create one row.
		if (count <= 0){
			Global.addMes("checkPart: " + Name);
			int Number = Global.getMaxNumber("Parts") + 1 ;
			String Code = Global.getCode("Parts", "Code", "");
			String strGUID = Global.newGuid();
			
			String s = " Insert into Parts "
					 + " (Number, Code, Name, LatinName, Notes, IsView, PrinterGUID, HostGUID, ModifiedDate, UserGUID, GUID) " 
					 + " values (" 
					 + Integer.toString(Number) + ", " 
					 + "'" + Code + "', " 
					 + "'" + safeName + "', " 
					 + "'" + safeName + "', " 
					 + "''" + ", "
					 + "1" + ", "
					 + "'00000000-0000-0000-0000-000000000000', " 
					 + "'00000000-0000-0000-0000-000000000000', " 
					 + "'" + Global.getDateTimeNow() + "', " 
					 + "'" + Global.userGUID + "', " 
					 + "'" + strGUID + "') ";  			
			Global.con.execute(s);		  	
		}
	}
	
	private void addSmartMaterial(){
		try {
			EditText editName2 = (EditText)findViewById(R.id.editName2);
			EditText editLatinName2 = (EditText)findViewById(R.id.editLatinName2);
			EditText editPrice2 = (EditText)findViewById(R.id.editPrice2);
			EditText editGroup2 = (EditText)findViewById(R.id.editGroup2);
			EditText editPart2 = (EditText)findViewById(R.id.editPart2);
			
	    	String[] Names = new String[5000];
	    	String[] LatinNames = new String[5000];
	    	String[] strPrices = new String[5000];
	    	String[] Groups = new String[5000];
	    	String[] Parts = new String[5000];
	        
	    	loadArray(editName2.getText().toString(), Names);
	    	loadArray(editLatinName2.getText().toString(), LatinNames);
	    	loadArray(editPrice2.getText().toString(), strPrices);
	    	loadArray(editGroup2.getText().toString(), Groups);
	    	loadArray(editPart2.getText().toString(), Parts);
	    	
			// Missing groups and parts are created before any material is added, so the GUID
			// lookups below find them by name.
			for (int i = 0; i < Groups.length; i++) {
				if (!Groups[i].equals(""))
					checkGroup(Groups[i]);
			}

			for (int i = 0; i < Parts.length; i++) {
				if (!Parts[i].equals(""))
					checkPart(Parts[i]);
			}
	    	
			for (int i = 0; i < Names.length; i++) {
				if (!Names[i].equals("")){
					// Each material reuses the inherited editors: newRow clears them, the fields
					// are set from line i, and addRow(true) saves them.
					newRow();
					editName.setText(Names[i]);
					editLatinName.setText(LatinNames[i]);
					// The price line is written into the consumer price editor.
					editConsumer.setText(strPrices[i]);
					
					// An empty group line becomes Name='', so the lookup here does not match a
					// group created above.
					String strGroupGUID = Global.con.getValueGuid("Groups", "GUID", "Name='" + Groups[i].replace("'", "''") + "'");
					editGroups.setGUID(strGroupGUID);

					String strPartGUID = Global.con.getValueGuid("Parts", "GUID", "Name='" + Parts[i].replace("'", "''") + "'");
					editParts.setGUID(strPartGUID);
					
					boolean res = addRow(true);
					if (res == false){
						// A failed save is reported by the material's name, and the loop goes on
						// with the next line.
						Global.addMes(Names[i]);
					}
				}
			}
	    	
		} catch (Exception e) {
			Global.addError("351", e);
		}
	}
	
	
	@Override
	public void setTab() {
		
		try {
			TabHost tabHost=(TabHost)findViewById(R.id.tab_host);
		    tabHost.setup();
					    
		    TabHost.TabSpec tabSpecGeneral=tabHost.newTabSpec("tabGeneral");
		    tabSpecGeneral.setIndicator(Global.lang.getLang(R.string.general));
		    tabSpecGeneral.setContent(R.id.tabGeneral);

		    TabHost.TabSpec tabSpecUnity=tabHost.newTabSpec("tabUnity");
		    tabSpecUnity.setIndicator(Global.lang.getLang(R.string.units));
		    tabSpecUnity.setContent(R.id.tabUnity);
		    
		    TabHost.TabSpec tabSpecPrice=tabHost.newTabSpec("tabPrice");
		    tabSpecPrice.setIndicator(Global.lang.getLang(R.string.price));
		    tabSpecPrice.setContent(R.id.tabPrice);

		    TabHost.TabSpec tabSpecQuick=tabHost.newTabSpec("tabQuick");
		    tabSpecQuick.setIndicator(Global.lang.getLang(R.string.smart_input));
		    tabSpecQuick.setContent(R.id.tabQuick);
		    // The quick tab is the only spec added to the host, so index 0 below selects it.
		    tabHost.addTab(tabSpecQuick);
		    
		    tabHost.setCurrentTab(0);
		} catch (Exception e) {
	    	Global.addError("196", e);
		}
	}

	
	
}
