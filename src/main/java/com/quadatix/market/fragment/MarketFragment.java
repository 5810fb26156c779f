/*
 * Shows every saved shopping list and opens one in ItemActivity when it is tapped. The lists are
 * read again from SQLite each time the fragment starts, so coming back from ItemActivity shows
 * up-to-date totals. A long press opens EditMarketDialogManager in edit mode, and its update
 * callback passes the adapter a new list. Deletes come from the adapter's confirm dialog and
 * remove the list from both the database and the shared in-memory list.
 */
package com.quadatix.market.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.quadatix.market.ItemActivity;
import com.quadatix.market.R;
import com.quadatix.market.adapter.MarketListAdapter;
import com.quadatix.market.manager.EditMarketDialogManager;
import com.quadatix.market.model.MarketModel;
import com.quadatix.market.util.SQLiteManager;

import java.util.ArrayList;

/**
 * Fragment para la visualizacion de todas las listas
 */
public class MarketFragment extends Fragment {

	private ListView						marketList;

	/**
	 * This is public and static, so it is shared across instances. selectAllMarket replaces it on
	 * every start.
	 */
	public static ArrayList<MarketModel>	mMarketModel	= new ArrayList<MarketModel>();
	private MarketListAdapter				mMarketListAdapter;

	private EditMarketDialogManager			mEditMarketDialogManager;

	/**
	 * Controlador de Eventos
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_market, container, false);
		marketList = (ListView) rootView.findViewById(R.id.marketList);
		// The adapter starts with the current shared list; onStart fills it from the database.
		mMarketListAdapter = new MarketListAdapter(getActivity(), mMarketModel);
		marketList.setAdapter(mMarketListAdapter);
		mMarketListAdapter.setOnDeleteClickListener(new MarketListAdapter.OnDeleteClickListener() {

			@Override
			public void OnDeleteClick(final int position) {
				deleteMarket(position);
			}
		});

		marketList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent in = new Intent(getActivity(), ItemActivity.class);
				// The key must be the one ItemActivity reads, and the model travels as a
				// Serializable extra.
				in.putExtra("mMarketModel", mMarketModel.get(position));
				getActivity().startActivity(in);

				// This forward slide is the counterpart of the backward slide ItemActivity uses
				// when it closes.
				getActivity().overridePendingTransition(R.anim.slide_horizontal_in,
						R.anim.slide_horizontal_out);
			}
		});

		marketList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// The manager is assigned later in this method, but that is fine, because the
				// long-click handler only runs on user input after onCreateView has returned.
				mEditMarketDialogManager.dialogEdit(position, true);
				return true;
			}
		});

		mEditMarketDialogManager = new EditMarketDialogManager(getActivity());
		mEditMarketDialogManager.setOnUpdateListener(new EditMarketDialogManager.OnUpdateListener() {
			@Override
			public void OnUpdate(ArrayList<MarketModel> mMarketModel) {
				// After an add or edit, the adapter shows the list supplied by the dialog manager.
				mMarketListAdapter.setMarketModel(mMarketModel);
			}
		});

		return rootView;
	}

	/**
	 * Selecciona todos los objetos y los guarda en mMarketModel
	 */
	@Override
	public void onStart() {
		super.onStart();

		// onStart runs after onCreateView, so the adapter exists by the time the reload uses it.
		selectAllMarket();
	}

	/**
	 * Selecciona todos los objetos y los guarda en mMarketModel
	 */
	private void selectAllMarket() {
		SQLiteManager mSQLiteManager = new SQLiteManager(getActivity());
		mSQLiteManager.open();
		mMarketModel = mSQLiteManager.selectAllMarket();
		mSQLiteManager.close();
		mMarketListAdapter.setMarketModel(mMarketModel);
	}

	/**
	 * Abre el Dialogo para adicionar un objeto nuevo
	 */
	public void addMarket() {
		// Passing false opens the dialog for a new list rather than editing the one at index 0.
		mEditMarketDialogManager.dialogEdit(0, false);
	}

	/**
	 * Elimina un objeto de la base de datos
	 * 
	 * @param position
	 *            posicion del objeto en la lista
	 */
	private void deleteMarket(int position) {
		SQLiteManager mSQLiteManager = new SQLiteManager(getActivity());
		mSQLiteManager.open();
		// The row is deleted from the database while get(position) still refers to it, and only
		// then removed from memory. This keeps the shared list and the adapter rows matched.
		mSQLiteManager.deleteMarket(mMarketModel.get(position));
		mSQLiteManager.close();
		mMarketModel.remove(position);
		mMarketListAdapter.setMarketModel(mMarketModel);
	}
}
