/*
 * Entry activity that immediately opens the search screen and finishes itself, so pressing back
 * from search does not return here.
 */
package com.image.downloader.launch;

import android.content.Intent;
import android.os.Bundle;

import chk.goo.lib.lifecycle.BaseActivity;

import com.image.downloader.search.SearchActivity;

public class MainActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		startActivity(new Intent(this, SearchActivity.class));
		finish();
	}
}
