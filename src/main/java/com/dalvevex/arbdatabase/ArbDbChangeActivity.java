/*
 * Tracks whether a screen has unsaved edits and asks before closing. setChangeLayout walks a
 * layout tree down from a LinearLayout through tab, frame and scroll containers, and hooks each
 * EditText, CheckBox and RadioButton so any edit sets isChangeCard. startChange clears the flag
 * and is called right after hooking, and subclasses call it after loading or saving. finish checks
 * the flag: it either quits at once or shows a three-button dialog that saves, stays, or quits.
 */
package com.dalvevex.arbdatabase;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TabHost;
import android.widget.TabWidget;

public class ArbDbChangeActivity extends ArbDbStyleActivity {
	
	public boolean isChangeCard = false;
	public boolean isAdd = true;
	
	public void startChange() {
		isChangeCard = false;
	}
	
	@Override
	public void finish() {
		try {
			// With no changes the screen closes without a prompt.
			if (isChangeCard == false) {
				quit();
			}
			else{
		    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
		    	builder.setMessage(ArbDbGlobal.getLang(R.string.meg_want_save_changes1));
		    	// Not cancelable, so the user must choose one of the three buttons.
		    	builder.setCancelable(false);
		    	builder.setPositiveButton(ArbDbGlobal.getLang(R.string.acc_ok), new DialogInterface.OnClickListener() {
		    		public void onClick(DialogInterface dialog, int id) {
		    			// Runs the saveChange hook, which does nothing unless a subclass overrides
		    			// it; the screen stays open afterwards.
		    			saveChange();
		    		}
		    	});
		    	// Cancel leaves the screen open with isChangeCard still true.
		    	builder.setNeutralButton(ArbDbGlobal.getLang(R.string.cancel), new DialogInterface.OnClickListener() {
		    		public void onClick(DialogInterface dialog, int id) {		    			
		    		}
		    	});
		    	builder.setNegativeButton(ArbDbGlobal.getLang(R.string.acc_no), new DialogInterface.OnClickListener() {
		    		public void onClick(DialogInterface dialog, int id) {       	   
		    			quit();
		        	}
		    	});
		    	AlertDialog alert = builder.create();
		    	alert.show();
		    }
		} catch (Exception e) {
			ArbDbGlobal.addError("0036", e);
		}
	}
			
	private void setChangeLayout(ScrollView hold) {
		try {
			// Only LinearLayout children of a scroll view are searched.
			int nCount = hold.getChildCount();
			for (int nView = 0; nView < nCount; nView++) {
				View View = hold.getChildAt(nView);			
				if (View instanceof LinearLayout) {
					LinearLayout LayoutHold = (LinearLayout) View;
					setChangeLayout(LayoutHold);			
				}
			}
		} catch (Exception e) {	
			ArbDbGlobal.addError("0038", e);
		}
	}
	
	private void setChangeLayout(TabWidget hold) {
		try {
			int nCount = hold.getChildCount();
			for (int nView = 0; nView < nCount; nView++) {
				View View = hold.getChildAt(nView);			
				if (View instanceof FrameLayout) {
					FrameLayout FrameHold = (FrameLayout) View;
					setChangeLayout(FrameHold);			
				}
			}
		} catch (Exception e) {	
			ArbDbGlobal.addError("0039", e);
		}
	}
	
	private void setChangeLayout(FrameLayout hold) {
		try {
			int nCount = hold.getChildCount();
			for (int nView = 0; nView < nCount; nView++) {
				View View = hold.getChildAt(nView);			
				if (View instanceof LinearLayout) {
					LinearLayout LayoutHold = (LinearLayout) View;
					setChangeLayout(LayoutHold);			
				}
			}
		} catch (Exception e) {	
			ArbDbGlobal.addError("0040", e);
		}
	}
	
	/**
	 * A TabWidget child is passed to setElement, while FrameLayout children, which hold the tab
	 * content, are walked for inputs.
	 */
	private void setChangeLayout(TabHost hold) {
		try {
			int nCount = hold.getChildCount();
			for (int nView = 0; nView < nCount; nView++) {
				View View = hold.getChildAt(nView);			
				if (View instanceof TabWidget) {
					TabWidget TabHold = (TabWidget) View;
					setElement(TabHold);			
				}
				else if (View instanceof FrameLayout) {
					FrameLayout FrameHold = (FrameLayout) View;
					setChangeLayout(FrameHold);			
				}
			}
		} catch (Exception e) {	
			ArbDbGlobal.addError("0041", e);
		}
	}
	
	// Walks the layout tree and marks the card as changed on any edit, check or radio click
	private void setChangeLayout(LinearLayout hold) {
		try {
			int nCount = hold.getChildCount();
			for (int nView = 0; nView < nCount; nView++) {
				View View = hold.getChildAt(nView);			
				// TabHost is tested before FrameLayout because it is a FrameLayout subclass, and
				// TabWidget is tested before LinearLayout for the same reason.
				if (View instanceof TabHost) {
					TabHost TabHold = (TabHost) View;
					setChangeLayout(TabHold);			
				}
				else if (View instanceof FrameLayout) {
					FrameLayout FrameHold = (FrameLayout) View;
					setChangeLayout(FrameHold);			
				}
				else if (View instanceof TabWidget) {
					TabWidget TabHold = (TabWidget) View;
					setChangeLayout(TabHold);			
				}
				else if (View instanceof ScrollView) {
					ScrollView ScrollHold = (ScrollView) View;
					setChangeLayout(ScrollHold);			
				}
				else if (View instanceof LinearLayout) {
					LinearLayout LayoutHold = (LinearLayout) View;
					setChangeLayout(LayoutHold);			
				}			
				else if (View instanceof EditText) {
					EditText Edit = (EditText) View;
					try {
						// The watcher also fires when code calls setText, which is why loading
						// code calls startChange afterwards.
						Edit.addTextChangedListener(new TextWatcher(){
							public void afterTextChanged(Editable s){isChangeCard = true;}
							public void beforeTextChanged(CharSequence s, int start, int count, int after){isChangeCard = true;}
							public void onTextChanged(CharSequence s, int start, int before, int count){isChangeCard = true;}
						});
					} catch (Exception e) {
					}
				}
				else if (View instanceof CheckBox) {
					CheckBox Check = (CheckBox) View;
					try {
						// setOnClickListener replaces any click listener the check box already
						// had.
						Check.setOnClickListener(new View.OnClickListener()
						{
							@Override
							public void onClick(View v) {				
								isChangeCard = true;
							}
						});
					} catch (Exception e) {
					}
				}
				else if (View instanceof RadioButton) {
					RadioButton Radio = (RadioButton) View;
					try {
						Radio.setOnClickListener(new View.OnClickListener()
						{
							@Override
							public void onClick(View v) {				
								isChangeCard = true;
							}
						});
					} catch (Exception e) {
					}
				}
			}
		} catch (Exception e) {	
			ArbDbGlobal.addError("0042", e);
		}
	}
	
	/**
	 * The root view with this id must be a LinearLayout; otherwise the cast fails and the error is
	 * logged. The flag is reset after hooking so the screen starts unchanged.
	 */
	public void setChangeLayout(ArbDbChangeActivity activity, int idlayout) {
		try {
			LinearLayout linearLayout = (LinearLayout) activity.findViewById(idlayout);
			setChangeLayout(linearLayout);
			startChange();
		} catch (Exception e) {
			ArbDbGlobal.addError("0043", e);
		}	
	}

	public void setChangeLayout(Dialog dialog, int idlayout) {
		try {
			LinearLayout linearLayout = (LinearLayout) dialog.findViewById(idlayout);
			setChangeLayout(linearLayout);
			startChange();
		} catch (Exception e) {
			ArbDbGlobal.addError("0044", e);
		}	
	}

	public void saveChange() {
		
	}
	
	/**
	 * Overridden with an empty body, so results from started activities are ignored unless a
	 * subclass handles them.
	 */
	@Override
	public void onActivityResult (int requestCode, int resultCode, Intent data) {		
	}
		
	public void quit() {
		// Calls the base finish directly, which skips the unsaved-changes prompt.
		super.finish();
		ArbDbGlobal.activity.reloadBalance();
	}
	
	public void close() {
		// Goes through the prompting finish; reloadBalance runs straight away even if the dialog
		// leaves the screen open.
		finish();
		ArbDbGlobal.activity.reloadBalance();
	}
		
	@Override
	public void onBackPressed() {
		// Does not call the base method; it routes through finish so unsaved edits are prompted
		// for.
		finish();
		ArbDbGlobal.activity.reloadBalance();
	}
}
