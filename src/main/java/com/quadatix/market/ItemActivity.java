/*
 * Shows the items of one shopping list in an ItemFragment, with a banner ad below it. onCreate
 * reads the list's MarketModel from the launching intent, puts its title on the action bar, adds
 * the fragment unless the system restored it, and then builds and loads the ad into the itemBanner
 * frame. The ad view is paused, resumed and destroyed along with the activity. The add action is
 * passed on to the fragment, and both up and back close the activity with a reverse slide
 * animation.
 */
package com.quadatix.market;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.quadatix.market.fragment.ItemFragment;
import com.quadatix.market.model.MarketModel;

public class ItemActivity extends ActionBarActivity {

	private AdView						adView;
	private Drawable					mActionBarBackgroundDrawable;

	private ItemFragment				mItemFragment;

	private FrameLayout					itemBanner;

	/**
	 * Controlador de Eventos
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_item);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		Intent in = getIntent();
		// The launcher must put a MarketModel under the "mMarketModel" key, as MarketFragment
		// does; the title is read from it on the next lines.
		MarketModel mMarketModel = (MarketModel) in.getSerializableExtra("mMarketModel");
		// An empty title falls back to this label, so a list named "" shows as "Lista: Sin
		// Nombre".
		String title = "Sin Nombre";
		if (!mMarketModel.getTitle().equals("")) {
			title = mMarketModel.getTitle();
		}
		setupActionBar("Lista: " + title);

		// The fragment is kept in a field so the add action can reach it later. When the system
		// recreates the activity it has already restored the fragment, so that one is kept, with the
		// shared model that a new process lacks.
		if (savedInstanceState == null) {
			mItemFragment = new ItemFragment(mMarketModel);

			getSupportFragmentManager().beginTransaction().add(R.id.container, mItemFragment).commit();
		} else {
			ItemFragment.mMarketModel = mMarketModel;
			mItemFragment = (ItemFragment) getSupportFragmentManager().findFragmentById(R.id.container);
		}

		adView = new AdView(this);
		adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
		adView.setAdSize(AdSize.BANNER);

		itemBanner = (FrameLayout) findViewById(R.id.itemBanner);
		// The ad view goes into the frame right away, so the space is taken before any ad arrives.
		itemBanner.addView(adView);

		final AdRequest adRequest = new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
				.build();

		adView.loadAd(adRequest);

		adView.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				// When an ad loads, the frame is cleared and the ad view is added again, so it is
				// the frame's only child.
				if (itemBanner != null) {
					itemBanner.removeAllViews();
					itemBanner.addView(adView);
				}
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onPause() {
		// These null checks keep the lifecycle calls on the ad from running before onCreate has
		// created it.
		if (adView != null)
			adView.pause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		if (adView != null)
			adView.resume();
		super.onResume();
	}

	@Override
	public void onDestroy() {
		if (adView != null)
			adView.destroy();
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// This menu supplies the action_add entry that is handled below.
		getMenuInflater().inflate(R.menu.add, menu);
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Controlador de eventos del menu de acciones
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean returnValue;
		switch (item.getItemId()) {
			case R.id.action_add: {
				// The fragment opens its edit dialog in add mode.
				mItemFragment.addItem();
				returnValue = true;
				break;
			}
			// Up navigation does the same as the back button: it finishes the activity with the
			// backward slide.
			case android.R.id.home: {
				finish();
				overridePendingTransition(R.anim.slide_horizontal_back_in,
						R.anim.slide_horizontal_back_out);
				returnValue = true;
				break;
			}
			default: {
				returnValue = super.onOptionsItemSelected(item);
			}
		}
		return returnValue;
	}

	/**
	 * Controlador de eventos para el boton Back
	 */
	@Override
	public void onBackPressed() {
		// The activity finishes itself here so that the transition override can follow. The
		// override must be called right after finish to replace the default animation.
		finish();
		overridePendingTransition(R.anim.slide_horizontal_back_in, R.anim.slide_horizontal_back_out);
	}

	/**
	 * Metodo para configurar el ActionBar (App Bar Principal)
	 */
	private void setupActionBar(String title) {
		// The action bar shows the title, an up arrow wired to android.R.id.home, and the
		// bg_action_bar background.
		getSupportActionBar().setDisplayShowTitleEnabled(true);
		getSupportActionBar().setTitle(title);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		mActionBarBackgroundDrawable = getResources().getDrawable(R.drawable.bg_action_bar);
		getSupportActionBar().setBackgroundDrawable(mActionBarBackgroundDrawable);
	}
}
