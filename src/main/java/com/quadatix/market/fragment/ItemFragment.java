/*
 * Shows and edits the items of one shopping list, with a running total for the list. Items are
 * loaded from SQLite for the MarketModel given to the constructor. Adding and editing go through
 * EditItemDialogManager, whose update callback passes the adapter a new list. Deletes arrive from
 * the adapter's confirm dialog and remove the row from both the database and memory. After every
 * change, the total is read again from the database instead of being added up in memory.
 */
package com.quadatix.market.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.quadatix.market.R;
import com.quadatix.market.adapter.ItemListAdapter;
import com.quadatix.market.manager.EditItemDialogManager;
import com.quadatix.market.model.ItemModel;
import com.quadatix.market.model.MarketModel;
import com.quadatix.market.util.SQLiteManager;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class ItemFragment extends Fragment {

	private ListView						itemList;
	private ItemListAdapter					mItemListAdapter;

	/**
	 * Both this list and mMarketModel are public static fields, so every instance shares them and
	 * they outlive the fragment.
	 */
	public static ArrayList<ItemModel>		mItemModel	= new ArrayList<ItemModel>();
	public static MarketModel				mMarketModel;

	private TextView						itemTextTotal;

	private EditItemDialogManager			mEditItemDialogManager;

	/**
	 * The system uses this one when it recreates the fragment; ItemActivity then sets the shared
	 * mMarketModel again from its intent.
	 */
	public ItemFragment() {
	}

	/**
	 * Making a new ItemFragment replaces the shared mMarketModel for everyone.
	 */
	public ItemFragment(MarketModel marketModel) {
		mMarketModel = marketModel;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Inflate the layout for this fragment
		View rootView = inflater.inflate(R.layout.fragment_item, container, false);

		itemTextTotal = (TextView) rootView.findViewById(R.id.itemTextTotal);

		itemList = (ListView) rootView.findViewById(R.id.itemList);
		// The adapter starts with whatever the shared list holds; selectAllItems replaces it with
		// this list's rows before the view is returned.
		mItemListAdapter = new ItemListAdapter(getActivity(), mItemModel);
		itemList.setAdapter(mItemListAdapter);
		mItemListAdapter.setOnDeleteClickListener(new ItemListAdapter.OnDeleteClickListener() {
			@Override
			public void OnDeleteClick(final int position) {
				deleteItem(position);
			}
		});

		mEditItemDialogManager = new EditItemDialogManager(getActivity());
		// After the dialog manager saves, it sends back a list for the adapter to show, and the
		// total is recalculated.
		mEditItemDialogManager.setOnUpdateListener(new EditItemDialogManager.OnUpdateListener() {
			@Override
			public void OnUpdate(ArrayList<ItemModel> mItemModel) {
				mItemListAdapter.setItemModel(mItemModel);
				selectTotal();
			}
		});

		itemList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A tap opens the dialog in edit mode for that position; addItem uses false to
				// open it for a new item.
				mEditItemDialogManager.dialogEdit(position, true);
			}
		});

		selectAllItems();

		selectTotal();
		return rootView;
	}

	/**
	 * Selecciona todos los objetos y los guarda en mItemModel
	 */
	private void selectAllItems() {
		SQLiteManager mSQLiteManager = new SQLiteManager(getActivity());
		mSQLiteManager.open();
		// This replaces the shared list with the rows stored for this MarketModel.
		mItemModel = mSQLiteManager.selectAllItem(mMarketModel);
		mSQLiteManager.close();
		mItemListAdapter.setItemModel(mItemModel);
		selectTotal();
	}

	/**
	 * Abre el Dialogo para adicionar un objeto nuevo
	 */
	public void addItem() {
		mEditItemDialogManager.dialogEdit(0, false);
	}

	/**
	 * Elimina un objeto de la base de datos
	 * 
	 * @param position
	 *            posicion del objeto en la lista
	 */
	private void deleteItem(int position) {
		SQLiteManager mSQLiteManager = new SQLiteManager(getActivity());
		mSQLiteManager.open();
		// The database row is deleted first, while get(position) still points at it. Removing the
		// item from memory afterwards keeps the list the same as the adapter's rows.
		mSQLiteManager.deleteItem(mItemModel.get(position));
		mSQLiteManager.close();
		mItemModel.remove(position);
		mItemListAdapter.setItemModel(mItemModel);
		selectTotal();
	}

	/**
	 * The total comes from the database for this list. For a stored total of 12500, the text reads
	 * "Total Lista: $ 12,500", with the label in bold.
	 */
	private void selectTotal() {
		DecimalFormat decimalFormat = new DecimalFormat("$ #,###");

		SQLiteManager mSQLiteManager = new SQLiteManager(getActivity());
		mSQLiteManager.open();
		itemTextTotal.setText(Html.fromHtml("<b>Total Lista</b>: "
				+ decimalFormat.format(mSQLiteManager.selectTotal(mMarketModel))));
		// The connection is closed only after the total has been read and shown.
		mSQLiteManager.close();
	}
}
