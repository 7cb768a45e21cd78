/*
 * Forwards the data URI that launched it to the Main activity, then finishes so no screen of its
 * own remains.
 */
package com.ixtenix.tomsmessenger.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.ixtenix.tomsmessenger.Main;

public class OpenMessageLinkActivity extends Activity {

    @Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        Intent intent = new Intent(this, Main.class);
		intent.setData(getIntent().getData());
		startActivity(intent);
		
		finish();        
	}
}
