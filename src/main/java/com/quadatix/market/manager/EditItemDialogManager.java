/*
 * Shows a dialog for adding or editing one item of the market currently held in ItemFragment, then
 * saves it through SQLiteManager and keeps ItemFragment's shared static item list matching the
 * database. dialogEdit builds the form, and its OK handler checks the two number fields, then
 * sends a new entry to insertItem or an existing one to updateItem. Both paths open a fresh
 * SQLiteManager, write, close it, and then pass the shared list to the registered
 * OnUpdateListener, if one is set, so the caller can redraw.
 */
package com.quadatix.market.manager;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import com.quadatix.market.R;
import com.quadatix.market.fragment.ItemFragment;
import com.quadatix.market.model.ItemModel;
import com.quadatix.market.util.SQLiteManager;

import java.util.ArrayList;

public class EditItemDialogManager {

    /**
     * Context for the dialog, the toasts and each SQLiteManager instance.
     */
    private Activity activity;
    private Dialog mDialog;
    /**
     * Optional; while null, saves still reach the database but nothing is notified.
     */
    private OnUpdateListener mOnUpdateListener = null;

    public EditItemDialogManager(Activity activity) {
        this.activity = activity;
    }

    /**
     * position indexes ItemFragment.mItemModel and is read only when edit is true; with edit
     * false, position is ignored.
     */
    public void dialogEdit(final int position, final boolean edit) {

        mDialog = new Dialog(activity);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(R.layout.dialog_item_edit);

        final EditText itemEditTextTitle = (EditText) mDialog.findViewById(R.id.itemEditTextTitle);
        final EditText itemEditTextValue = (EditText) mDialog.findViewById(R.id.itemEditTextValue);
        final EditText itemEditTextQuantity = (EditText) mDialog.findViewById(R.id.itemEditTextQuantity);

        // Prefills the fields so that a field left untouched keeps its current value when OK is
        // pressed.
        if (edit) {
            itemEditTextTitle.setText(ItemFragment.mItemModel.get(position).getTitle());
            itemEditTextValue.setText(String.valueOf(ItemFragment.mItemModel.get(position).getValue()));
            itemEditTextQuantity.setText(String.valueOf(ItemFragment.mItemModel.get(position).getQuantity()));
        }

        View itemEditButtonOk = mDialog.findViewById(R.id.itemEditButtonOk);
        itemEditButtonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                int value = 0, quantity = 0;

                // Nine digits caps the text at 999,999,999, which fits in an int (max
                // 2,147,483,647), so the parse below cannot overflow; a rejected entry shows a
                // toast and leaves the dialog open, because dismiss is reached only in the last
                // branch.
                if (itemEditTextValue.getText().toString().length() > 9) {
                    Toast.makeText(activity, "El valor solo puede tener como m\u00e1ximo 9 d\u00edgitos", Toast.LENGTH_LONG).show();
                } else if (itemEditTextQuantity.getText().toString().length() > 9) {
                    Toast.makeText(activity, "La cantidad solo puede tener como m\u00e1ximo 9 d\u00edgitos", Toast.LENGTH_LONG).show();
                } else {

                    // An empty field is saved as 0; for example, a blank quantity stores quantity
                    // 0.
                    if (!itemEditTextValue.getText().toString().equals("")) {
                        value = Integer.parseInt(itemEditTextValue.getText().toString());
                    }

                    if (!itemEditTextQuantity.getText().toString().equals("")) {
                        quantity = Integer.parseInt(itemEditTextQuantity.getText().toString());
                    }

                    // A new item takes its market id from ItemFragment.mMarketModel, so that must
                    // already be set; an edit changes the shared list entry in place before
                    // writing it.
                    if (!edit) {
                        ItemModel mItemModel = new ItemModel();
                        mItemModel.setMarketId(ItemFragment.mMarketModel.getId());
                        mItemModel.setTitle(itemEditTextTitle.getText().toString());
                        mItemModel.setValue(value);
                        mItemModel.setQuantity(quantity);
                        insertItem(mItemModel);
                    } else {
                        ItemFragment.mItemModel.get(position).setTitle(itemEditTextTitle.getText().toString());
                        ItemFragment.mItemModel.get(position).setValue(value);
                        ItemFragment.mItemModel.get(position).setQuantity(quantity);
                        updateItem(ItemFragment.mItemModel.get(position));
                    }

                    mDialog.dismiss();

                }

            }
        });

        mDialog.show();

    }

    /**
     * Stores the row id returned by the insert on the model, then puts the model at index 0,
     * matching the newest-first order of selectAllItem.
     */
    private void insertItem(ItemModel mItemModel) {
        SQLiteManager mSQLiteManager = new SQLiteManager(activity);
        mSQLiteManager.open();
        mItemModel.setId(mSQLiteManager.insertItem(mItemModel));
        mSQLiteManager.close();

        ItemFragment.mItemModel.add(0, mItemModel);

        if (mOnUpdateListener != null) {
            mOnUpdateListener.OnUpdate(ItemFragment.mItemModel);
        }

    }

    /**
     * The click handler has already changed the list entry, so only the database row and the
     * listener are updated here.
     */
    private void updateItem(ItemModel mItemModel) {
        SQLiteManager mSQLiteManager = new SQLiteManager(activity);
        mSQLiteManager.open();
        mSQLiteManager.updateItem(mItemModel);
        mSQLiteManager.close();

        if (mOnUpdateListener != null) {
            mOnUpdateListener.OnUpdate(ItemFragment.mItemModel);
        }
    }

    public void setOnUpdateListener(OnUpdateListener mOnUpdateListener) {
        this.mOnUpdateListener = mOnUpdateListener;
    }

    /**
     * Receives the whole shared list after each save, not only the changed item.
     */
    public interface OnUpdateListener {
        void OnUpdate(ArrayList<ItemModel> mItemModel);
    }
}
