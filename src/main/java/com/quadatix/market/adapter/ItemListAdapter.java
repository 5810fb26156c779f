/*
 * Turns a list of ItemModel into item_item rows, each showing the item name, a money value and a
 * quantity, with a delete button. Delete asks for confirmation first. Only on "SI" is the row
 * position passed to the registered OnDeleteClickListener, and the adapter never removes data
 * itself. The owner swaps in a new backing list through setItemModel, which redraws the list.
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
import com.quadatix.market.model.ItemModel;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * Clase para SetAdapter en ListView de ItemFragment, se utiliza para tomar los
 * valores del ArrayList<ItemModel> y setearlos en la vista <item_item> para
 * luego llenar la ListView
 */
public class ItemListAdapter extends BaseAdapter {
	private Activity							activity;
	private ArrayList<ItemModel>				mItemModel;

	/**
	 * This stays null until setOnDeleteClickListener is called; while it is null, confirmed
	 * deletes do nothing.
	 */
	private OnDeleteClickListener				mOnDeleteClickListener	= null;

	public interface OnDeleteClickListener {
		void OnDeleteClick(final int position);
	}

	/**
	 * The adapter keeps the caller's list itself and then tells the ListView to redraw from it.
	 */
	public void setItemModel(ArrayList<ItemModel> mItemModel) {
		this.mItemModel = mItemModel;
		notifyDataSetChanged();
	}

	/**
	 * Contructor
	 */
	public ItemListAdapter(Activity activity, ArrayList<ItemModel> mItemModel) {
		this.activity = activity;
		this.mItemModel = mItemModel;
	}

	@Override
	public int getCount() {
		return mItemModel.size();
	}

	@Override
	public Object getItem(int position) {
		return mItemModel.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is just the position, so it changes when earlier rows are removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater layoutInflater = (LayoutInflater) this.activity.getBaseContext()
				.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

		// Each call inflates a new row and ignores convertView, so no state carries over from a
		// recycled view.
		View v = layoutInflater.inflate(R.layout.item_item, parent, false);

		TextView itemTextTitle = (TextView) v.findViewById(R.id.itemTextTitle);
		TextView itemTextValue = (TextView) v.findViewById(R.id.itemTextValue);
		TextView itemTextQuantity = (TextView) v.findViewById(R.id.itemTextQuantity);

		// Items with an empty title are shown as "Sin Nombre".
		String title = "Sin Nombre";
		if (!mItemModel.get(position).getTitle().equals("")) {
			title = mItemModel.get(position).getTitle();
		}
		itemTextTitle.setText(title);

		// "$ #,###" groups thousands and shows no decimals. With English symbols, 12500 formats as
		// "$ 12,500"; other locales use their own grouping separator.
		DecimalFormat decimalFormat = new DecimalFormat("$ #,###");
		itemTextValue.setText(Html.fromHtml("<b>Valor</b>: "
				+ decimalFormat.format(mItemModel.get(position).getValue())));
		itemTextQuantity.setText(Html.fromHtml("<b>Cantidad</b>: "
				+ String.valueOf(mItemModel.get(position).getQuantity())));

		final View itemItemButtonDelete = v.findViewById(R.id.itemItemButtonDelete);
		// The position is saved on the button so the confirm handler can read which row was
		// pressed when the click happens.
		itemItemButtonDelete.setTag(position);
		itemItemButtonDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
				dialog.setTitle("Confirmar");
				dialog.setMessage("¿Estas seguro de eliminar este objeto?");
				dialog.setCancelable(false);

				// The position goes to the listener only when the user confirms; the dialog cannot
				// be cancelled, so one of the two buttons must be chosen.
				dialog.setPositiveButton("SI", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialogo, int id) {
						if (mOnDeleteClickListener != null) {
							// The tag holds an Integer, which is turned back into an int by way of
							// its string form.
							int position = Integer.parseInt(String.valueOf(v.getTag()));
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
