/*
 * Activity base that only declares three text size steps: Small, Medium, Large.
 */
package com.dalvevex.arbactivity;

import android.support.v7.app.AppCompatActivity;

public class ArbStyleActivity extends AppCompatActivity {

	public enum TypeSize {
		Small, Medium, Large
	}

}
