/*
 * Turns a list of MarketModel into item_market rows, each showing the list name in bold followed
 * by its money total. Each total is read from SQLite while the row is built. Delete asks for
 * confirmation first, and only on "SI" is the row position passed to the registered
 * OnDeleteClickListener, which does the removal. The owner replaces the backing list through
 * setMarketModel, which redraws the list.
 */
package com.quadatix.market.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quadatix.market.R;
import com.quadatix.market.model.MarketModel;
import com.quadatix.market.util.SQLiteManager;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * Clase para SetAdapter en ListView de MarketFragment, se utiliza para tomar
 * los valores del ArrayList<MarketModel> y setearlos en la vista
 * <item_market> para luego llenar la ListView
 */
public class MarketListAdapter extends BaseAdapter {
	private Activity							activity;
	private ArrayList<MarketModel>				mMarketModel;

	/**
	 * This stays null until setOnDeleteClickListener is called; while it is null, confirmed
	 * deletes have no effect.
	 */
	private OnDeleteClickListener				mOnDeleteClickListener	= null;

	public interface OnDeleteClickListener {
		void OnDeleteClick(final int position);
	}

	/**
	 * The caller's list itself is stored, and the ListView then redraws from it.
	 */
	public void setMarketModel(ArrayList<MarketModel> mMarketModel) {
		this.mMarketModel = mMarketModel;
		notifyDataSetChanged();
	}

	/**
	 * Contructor
	 */
	public MarketListAdapter(Activity activity, ArrayList<MarketModel> mMarketModel) {
		this.activity = activity;
		this.mMarketModel = mMarketModel;
	}

	@Override
	public int getCount() {
		return mMarketModel.size();
	}

	@Override
	public Object getItem(int position) {
		return mMarketModel.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is the position, not a database key.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		LayoutInflater layoutInflater = (LayoutInflater) this.activity.getBaseContext()
				.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

		// A new row is inflated on every call; convertView is not reused.
		View v = layoutInflater.inflate(R.layout.item_market, parent, false);

		TextView marketTextTitle = (TextView) v.findViewById(R.id.marketTextTitle);

		// A database connection is opened and closed for every row drawn, so the total shown
		// always matches the stored items at draw time.
		SQLiteManager mSQLiteManager = new SQLiteManager(activity);
		mSQLiteManager.open();
		int total = mSQLiteManager.selectTotal(mMarketModel.get(position));
		mSQLiteManager.close();

		// A list with an empty title is labelled "Sin Nombre".
		String title = "Sin Nombre";
		if (!mMarketModel.get(position).getTitle().equals("")) {
			title = mMarketModel.get(position).getTitle();
		}

		DecimalFormat decimalFormat = new DecimalFormat("$ #,###");
		// For the title "Semana" and a total of 3400, the row reads "Semana: $ 3,400", with the
		// name in bold (English grouping shown).
		marketTextTitle.setText(Html.fromHtml("<b>" + title + "</b>: "
				+ decimalFormat.format(total)));

		final View marketButtonDelete = v.findViewById(R.id.marketButtonDelete);
		// The row position is stored on the button so the confirm handler knows which list was
		// chosen.
		marketButtonDelete.setTag(position);
		marketButtonDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
				dialog.setTitle("Confirmar");
				dialog.setMessage("¿Estas seguro de eliminar esta lista?");
				dialog.setCancelable(false);

				// This branch runs only on "SI". The dialog cannot be dismissed any other way,
				// because setCancelable(false) is set above.
				dialog.setPositiveButton("SI", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialogo, int id) {
						if (mOnDeleteClickListener != null) {
							// The Integer tag is turned back into an int through its string form.
							int position = Integer.parseInt(v.getTag().toString());
							mOnDeleteClickListener.OnDeleteClick(position);
						}
					}
				});

				dialog.setNegativeButton("NO", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialogo, int id) {
						dialogo.dismiss();
					}
				});

				dialog.show();
			}
		});

		return v;
	}

	public void setOnDeleteClickListener(OnDeleteClickListener mOnDeleteClickListener) {
		this.mOnDeleteClickListener = mOnDeleteClickListener;
	}
}
