/*
 * The launcher: shows the saved shopping lists in a MarketFragment and passes the add action on
 * to it.
 */
package com.quadatix.market;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.quadatix.market.fragment.MarketFragment;

public class MainActivity extends ActionBarActivity {

	private MarketFragment				mMarketFragment;

	/**
	 * Controlador de Eventos
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		if (savedInstanceState == null) {
			mMarketFragment = new MarketFragment();
			getSupportFragmentManager().beginTransaction().add(R.id.container, mMarketFragment).commit();
		} else {
			mMarketFragment = (MarketFragment) getSupportFragmentManager().findFragmentById(R.id.container);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.add, menu);
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Controlador de eventos del menu de acciones
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.action_add) {
			mMarketFragment.addMarket();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
