/*
 * Shows a dialog for creating or renaming a market, saves the title through SQLiteManager and
 * keeps MarketFragment's shared static market list matching the database. dialogEdit builds the
 * form, and its OK handler sends the title to insertMarket or updateMarket. Each of these opens a
 * fresh SQLiteManager, writes, closes it, and passes the shared list to the OnUpdateListener when
 * one is set.
 */
package com.quadatix.market.manager;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

import com.quadatix.market.R;
import com.quadatix.market.fragment.MarketFragment;
import com.quadatix.market.model.MarketModel;
import com.quadatix.market.util.SQLiteManager;

import java.util.ArrayList;

public class EditMarketDialogManager {

    private Activity activity;
    private Dialog mDialog;
    private OnUpdateListener mOnUpdateListener = null;

    public EditMarketDialogManager(Activity activity) {
        this.activity = activity;
    }

    /**
     * position indexes MarketFragment.mMarketModel and is used only when edit is true.
     */
    public void dialogEdit(final int position, final boolean edit) {

        mDialog = new Dialog(activity);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(R.layout.dialog_market_edit);

        final EditText marketEditTextTitle = (EditText) mDialog.findViewById(R.id.marketEditTextTitle);

        if (edit) {
            marketEditTextTitle.setText(MarketFragment.mMarketModel.get(position).getTitle());
        }

        View marketEditButtonOk = mDialog.findViewById(R.id.marketEditButtonOk);
        marketEditButtonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Any title is accepted, including an empty one, and the dialog closes after every
                // save.
                if (!edit) {
                    MarketModel mMarketModel = new MarketModel();
                    mMarketModel.setTitle(marketEditTextTitle.getText().toString());
                    insertMarket(mMarketModel);
                } else {
                    MarketFragment.mMarketModel.get(position).setTitle(marketEditTextTitle.getText().toString());
                    updateMarket(MarketFragment.mMarketModel.get(position));

                }

                mDialog.dismiss();

            }
        });

        mDialog.show();

    }

    /**
     * The new row id is stored on the model before it goes to index 0, matching the newest-first
     * order of selectAllMarket.
     */
    private void insertMarket(MarketModel mMarketModel) {
        SQLiteManager mSQLiteManager = new SQLiteManager(activity);
        mSQLiteManager.open();
        mMarketModel.setId(mSQLiteManager.insertMarket(mMarketModel));
        mSQLiteManager.close();

        MarketFragment.mMarketModel.add(0, mMarketModel);

        if (mOnUpdateListener != null) {
            mOnUpdateListener.OnUpdate(MarketFragment.mMarketModel);
        }

    }

    /**
     * The title is already set on the shared list entry, so only the row and the listener need
     * updating.
     */
    private void updateMarket(MarketModel mMarketModel) {
        SQLiteManager mSQLiteManager = new SQLiteManager(activity);
        mSQLiteManager.open();
        mSQLiteManager.updateMarket(mMarketModel);
        mSQLiteManager.close();

        if (mOnUpdateListener != null) {
            mOnUpdateListener.OnUpdate(MarketFragment.mMarketModel);
        }
    }

    public void setOnUpdateListener(OnUpdateListener mOnUpdateListener) {
        this.mOnUpdateListener = mOnUpdateListener;
    }

    public interface OnUpdateListener {
        void OnUpdate(ArrayList<MarketModel> mMarketModel);
    }
}
