/*
 * Robolectric tests that drive the app end to end through real activities, dialogs and the SQLite
 * store: lists on the main screen, items on the item screen, the ad banner and the store's own
 * methods. Each test seeds rows straight through SQLiteManager with seed, launches MainActivity
 * with main, and reaches the item screen with open, which replays a tap and starts the intent it
 * produced. The row, submit and confirm helpers idle the main looper so posted work and list
 * refreshes land before asserts, which then read both the views and the database.
 */
package com.quadatix.market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.v7.app.ActionBar;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.quadatix.market.fragment.ItemFragment;
import com.quadatix.market.model.ItemModel;
import com.quadatix.market.model.MarketModel;
import com.quadatix.market.util.SQLiteManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MarketAppTest {

	@Test
	public void startShowsSavedListsNewestFirst() {
		// Semana is seeded before Mes, yet Mes is row 0, so lists come back newest first; each
		// title carries its total, $ 0 with no items.
		seed("Semana");
		seed("Mes");
		ListView lists = lists(main().get());
		assertEquals(2, lists.getCount());
		assertEquals("Mes: $ 0", text(row(lists, 0), R.id.marketTextTitle));
		assertEquals("Semana: $ 0", text(row(lists, 1), R.id.marketTextTitle));
	}

	@Test
	public void addActionSavesNewListAtTop() {
		MainActivity main = main().get();
		shadowOf(main).clickMenuItem(R.id.action_add);
		// Submitting without typing a title saves an empty title, which the row shows as Sin
		// Nombre while the database keeps the empty string.
		submit(R.id.marketEditButtonOk);
		shadowOf(main).clickMenuItem(R.id.action_add);
		// A named submit closes the dialog and puts the new list at row 0, above the nameless one.
		assertFalse(submit(R.id.marketEditButtonOk, R.id.marketEditTextTitle, "Semana").isShowing());
		assertEquals("Semana: $ 0", text(row(lists(main), 0), R.id.marketTextTitle));
		assertEquals("Sin Nombre: $ 0", text(row(lists(main), 1), R.id.marketTextTitle));
		List<MarketModel> saved = db().selectAllMarket();
		assertEquals("Semana", saved.get(0).getTitle());
		assertEquals("", saved.get(1).getTitle());
		// A rotation recreates the screen with its one restored list, which the add action reaches.
		main = main().recreate().get();
		assertEquals(1, ((ViewGroup) main.findViewById(R.id.container)).getChildCount());
		shadowOf(main).clickMenuItem(R.id.action_add);
		submit(R.id.marketEditButtonOk, R.id.marketEditTextTitle, "Mes");
		assertEquals("Mes: $ 0", text(row(lists(main), 0), R.id.marketTextTitle));
	}

	@Test
	public void longPressRenamesList() {
		seed("Semana");
		ListView lists = lists(main().get());
		// The long-click listener is called directly, with row 0 as the view and 0 as both
		// position and id.
		lists.getOnItemLongClickListener().onItemLongClick(lists, row(lists, 0), 0, 0);
		// The edit dialog opens with the current title already filled in.
		assertEquals("Semana", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.marketEditTextTitle));
		submit(R.id.marketEditButtonOk, R.id.marketEditTextTitle, "Mes");
		assertEquals("Mes", db().selectAllMarket().get(0).getTitle());
		assertEquals("Mes: $ 0", text(row(lists, 0), R.id.marketTextTitle));
	}

	// NO keeps the list; SI removes it and its items too.
	@Test
	public void deleteListAsksConfirm() {
		// One list holding one item, Pan at 150 times 3, so each table starts with one row.
		seed("Semana", "Pan", 150, 3);
		ListView lists = lists(main().get());
		confirm(row(lists, 0).findViewById(R.id.marketButtonDelete), AlertDialog.BUTTON_NEGATIVE);
		assertEquals(1, db().numberRows("market"));
		assertEquals(1, db().numberRows("item"));
		confirm(row(lists, 0).findViewById(R.id.marketButtonDelete), AlertDialog.BUTTON_POSITIVE);
		// The list view refreshes to no rows as well, not only the database.
		assertEquals(0, lists.getCount());
		assertEquals(0, db().numberRows("market"));
		assertEquals(0, db().numberRows("item"));
	}

	@Test
	public void listRowShowsBoldTitleAndTotal() {
		seed("");
		// The nameless list is seeded first so Semana sits at row 0; its total is 1500 × 3 = 4500,
		// shown with a grouping comma as $ 4,500.
		seed("Semana", "Pan", 1500, 3);
		ListView lists = lists(main().get());
		Spanned title = (Spanned) ((TextView) row(lists, 0).findViewById(R.id.marketTextTitle)).getText();
		assertEquals("Semana: $ 4,500", title.toString());
		// Only the title part is bold: the span covers Semana and not the colon and amount after
		// it.
		StyleSpan bold = title.getSpans(0, title.length(), StyleSpan.class)[0];
		assertEquals(Typeface.BOLD, bold.getStyle());
		assertEquals("Semana", title.subSequence(title.getSpanStart(bold), title.getSpanEnd(bold)).toString());
		assertEquals("Sin Nombre: $ 0", text(row(lists, 1), R.id.marketTextTitle));
	}

	// An empty title also shows on the action bar.
	@Test
	public void tapOpensListInItemActivity() {
		// Nameless first and Semana second, so row 0 opens Semana and row 1 the nameless list.
		seed("");
		seed("Semana");
		ActivityController<MainActivity> main = main();
		ItemActivity item = open(main, 0).get();
		// The main activity records the slide-in pair of animations used when the item screen
		// opens.
		assertEquals(R.anim.slide_horizontal_in, shadowOf(main.get()).getPendingTransitionEnterAnimationResourceId());
		assertEquals(R.anim.slide_horizontal_out, shadowOf(main.get()).getPendingTransitionExitAnimationResourceId());
		ActionBar bar = item.getSupportActionBar();
		assertEquals("Lista: Semana", bar.getTitle());
		assertTrue((bar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
		// The background is read by reflection from the container's mBackground field and matched
		// to the drawable resource it was created from.
		Object background = ReflectionHelpers.getField(
				item.findViewById(android.support.v7.appcompat.R.id.action_bar_container), "mBackground");
		assertEquals(R.drawable.bg_action_bar, shadowOf((Drawable) background).getCreatedFromResId());
		assertEquals("Lista: Sin Nombre", open(main, 1).get().getSupportActionBar().getTitle());
	}

	// Again after the system recreates the screen in a new process.
	@Test
	public void addActionSavesNewItemAtTop() {
		seed("Semana", "Pan", 150, 3);
		ActivityController<ItemActivity> controller = open(main(), 0);
		ItemActivity item = controller.get();
		shadowOf(item).clickMenuItem(R.id.action_add);
		submit(R.id.itemEditButtonOk, R.id.itemEditTextTitle, "Leche", R.id.itemEditTextValue, "1000",
				R.id.itemEditTextQuantity, "2");
		assertEquals("Leche", text(row(items(item), 0), R.id.itemTextTitle));
		assertEquals("Leche", db().selectAllItem(db().selectAllMarket().get(0)).get(0).getTitle());
		// The seeded Pan gives 150 × 3 = 450; Leche adds 1000 × 2 = 2000, for 2450.
		assertEquals("Total Lista: $ 2,450", text(item.getWindow().getDecorView(), R.id.itemTextTotal));
		// Clearing the static model and recreating imitates a new process, where static fields are
		// lost but saved state remains; the add below shows the screen still finds its list.
		ItemFragment.mMarketModel = null; // as in a new process
		item = controller.recreate().get();
		assertEquals(1, ((ViewGroup) item.findViewById(R.id.container)).getChildCount());
		shadowOf(item).clickMenuItem(R.id.action_add);
		submit(R.id.itemEditButtonOk, R.id.itemEditTextTitle, "Sal", R.id.itemEditTextValue, "50",
				R.id.itemEditTextQuantity, "1");
		assertEquals("Sal", text(row(items(item), 0), R.id.itemTextTitle));
		// Sal adds 50 × 1, giving 2450 + 50 = 2500.
		assertEquals("Total Lista: $ 2,500", text(item.getWindow().getDecorView(), R.id.itemTextTotal));
	}

	// At most 9 digits, and an empty number is saved as 0.
	@Test
	public void itemDialogChecksDigitsAndSavesEmptyAsZero() {
		seed("Semana");
		ItemActivity item = open(main(), 0).get();
		shadowOf(item).clickMenuItem(R.id.action_add);
		// Ten digits in the value field keeps the dialog open with a toast and saves nothing.
		Dialog dialog = submit(R.id.itemEditButtonOk, R.id.itemEditTextValue, "1234567890");
		assertTrue(dialog.isShowing());
		assertEquals("El valor solo puede tener como m\u00e1ximo 9 d\u00edgitos", ShadowToast.getTextOfLatestToast());
		// With value now empty and quantity at ten digits, the toast names quantity, so the empty
		// value passed its own check.
		submit(R.id.itemEditButtonOk, R.id.itemEditTextValue, "", R.id.itemEditTextQuantity, "1234567890");
		assertTrue(dialog.isShowing());
		assertEquals("La cantidad solo puede tener como m\u00e1ximo 9 d\u00edgitos", ShadowToast.getTextOfLatestToast());
		assertEquals(0, db().numberRows("item"));
		// With both number fields empty the dialog closes and the item is saved with value and
		// quantity 0.
		submit(R.id.itemEditButtonOk, R.id.itemEditTextQuantity, "");
		assertFalse(dialog.isShowing());
		ItemModel saved = db().selectAllItem(db().selectAllMarket().get(0)).get(0);
		assertEquals(0, saved.getValue());
		assertEquals(0, saved.getQuantity());
	}

	@Test
	public void tapEditsItem() {
		seed("Semana", "Pan", 150, 3);
		ItemActivity item = open(main(), 0).get();
		// Laying out the rows first gives performItemClick a child view at position 0.
		row(items(item), 0);
		shadowOf(items(item)).performItemClick(0);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("Pan", text(dialog.getWindow().getDecorView(), R.id.itemEditTextTitle));
		assertEquals("150", text(dialog.getWindow().getDecorView(), R.id.itemEditTextValue));
		assertEquals("3", text(dialog.getWindow().getDecorView(), R.id.itemEditTextQuantity));
		// Quantity is left at 3, so the new total is 200 × 3 = 600.
		submit(R.id.itemEditButtonOk, R.id.itemEditTextTitle, "Pan blanco", R.id.itemEditTextValue, "200");
		ItemModel saved = db().selectAllItem(db().selectAllMarket().get(0)).get(0);
		assertEquals("Pan blanco", saved.getTitle());
		assertEquals(200, saved.getValue());
		assertEquals("Total Lista: $ 600", text(item.getWindow().getDecorView(), R.id.itemTextTotal));
	}

	@Test
	public void deleteItemAsksConfirm() {
		seed("Semana", "Pan", 150, 3);
		ItemActivity item = open(main(), 0).get();
		// The negative answer keeps the item; the positive one removes it from the database, the
		// list view and the total.
		confirm(row(items(item), 0).findViewById(R.id.itemItemButtonDelete), AlertDialog.BUTTON_NEGATIVE);
		assertEquals(1, db().numberRows("item"));
		confirm(row(items(item), 0).findViewById(R.id.itemItemButtonDelete), AlertDialog.BUTTON_POSITIVE);
		assertEquals(0, db().numberRows("item"));
		assertEquals(0, items(item).getCount());
		assertEquals("Total Lista: $ 0", text(item.getWindow().getDecorView(), R.id.itemTextTotal));
	}

	@Test
	public void itemRowsAndTotal() {
		// Pan is 150 × 3 = 450 and the nameless item 1500 × 3 = 4500, for 4950; the nameless one
		// was inserted later and is row 0, so items also come newest first.
		seed("Semana", "Pan", 150, 3, "", 1500, 3);
		ItemActivity item = open(main(), 0).get();
		View second = row(items(item), 1);
		assertEquals("Sin Nombre", text(row(items(item), 0), R.id.itemTextTitle));
		assertEquals("Pan", text(second, R.id.itemTextTitle));
		assertEquals("Valor: $ 150", text(second, R.id.itemTextValue));
		assertEquals("Cantidad: 3", text(second, R.id.itemTextQuantity));
		assertEquals("Total Lista: $ 4,950", text(item.getWindow().getDecorView(), R.id.itemTextTotal));
	}

	@Test
	public void backAndUpCloseItemActivityAndListShowsNewTotal() {
		seed("Semana");
		ActivityController<MainActivity> main = main();
		ActivityController<ItemActivity> item = open(main, 0);
		// The main screen is paused and stopped as if covered by the item screen, so its later
		// restart must show the new total.
		main.pause().stop();
		shadowOf(item.get()).clickMenuItem(R.id.action_add);
		// No title is typed, so this saves a nameless item worth 150 × 3 = 450.
		submit(R.id.itemEditButtonOk, R.id.itemEditTextValue, "150", R.id.itemEditTextQuantity, "3");
		item.get().onBackPressed();
		assertClosedBackward(item.get());
		item.pause().stop().destroy();
		// After restart and resume the row shows $ 450, so the list reloads its totals on return
		// and not only on create.
		main.restart().resume();
		assertEquals("Semana: $ 450", text(row(lists(main.get()), 0), R.id.marketTextTitle));
		ItemActivity up = open(main, 0).get();
		// The home button (Up) closes the screen with the same backward slide as Back.
		shadowOf(up).clickMenuItem(android.R.id.home);
		assertClosedBackward(up);
	}

	@Test
	public void bannerFollowsActivity() {
		seed("Semana");
		ActivityController<ItemActivity> item = open(main(), 0);
		FrameLayout banner = (FrameLayout) item.get().findViewById(R.id.itemBanner);
		AdView ad = (AdView) banner.getChildAt(0);
		assertEquals(AdSize.BANNER, ad.getAdSize());
		// The listener's loaded callback is invoked directly; afterwards the banner still holds
		// just the one AdView.
		ad.getAdListener().onAdLoaded();
		assertEquals(1, banner.getChildCount());
		assertEquals(ad, banner.getChildAt(0));
		// Play services are missing here: the client finds no ad, and its lifecycle calls must
		// still pass without error.
		item.pause().resume().pause().stop().destroy();
	}

	@Test
	public void sqliteManagerStoresListsAndItems() {
		SQLiteManager db = db();
		// a is inserted before b, so b is first in selectAllMarket and a is second after its
		// rename.
		MarketModel a = seed("A", "Pan", 150, 3);
		MarketModel b = seed("B", "Leche", 1000, 2);
		assertEquals(2, db.numberRows("market"));
		assertEquals("B", db.selectAllMarket().get(0).getTitle());
		a.setTitle("A2");
		db.updateMarket(a);
		assertEquals("A2", db.selectAllMarket().get(1).getTitle());
		ItemModel pan = db.selectAllItem(a).get(0);
		// With Pan at 200 × 3 the total of a is 600; deleting Pan drops it to 0 while b keeps 1000
		// × 2 = 2000.
		pan.setValue(200);
		pan.setChecked(1);
		db.updateItem(pan);
		assertEquals(1, db.selectAllItem(a).get(0).getChecked());
		assertEquals(600, db.selectTotal(a));
		db.deleteItem(pan);
		assertEquals(0, db.selectTotal(a));
		assertEquals(2000, db.selectTotal(b));
		// Deleting b also removes its Leche row, leaving no items since Pan was already deleted.
		db.deleteMarket(b);
		assertEquals(1, db.numberRows("market"));
		assertEquals(0, db.numberRows("item"));
	}

	/** Starts the app as the launcher does, from the manifest's MAIN/LAUNCHER entry. */
	private static ActivityController<MainActivity> main() {
		// The intent comes from the package manager, so the test fails if the manifest's launcher
		// entry names any class but MainActivity; setup then runs the activity through create,
		// start and resume.
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.quadatix.market");
		assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
		return Robolectric.buildActivity(MainActivity.class, launch).setup();
	}

	/** Taps the list at position and starts the ItemActivity that the tap asked for. */
	private static ActivityController<ItemActivity> open(ActivityController<MainActivity> main, int position) {
		ListView lists = lists(main.get());
		row(lists, position);
		shadowOf(lists).performItemClick(position);
		// The tap only records a start request; the test builds the ItemActivity itself from that
		// intent.
		Intent intent = shadowOf(main.get()).getNextStartedActivity();
		assertEquals(ItemActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(ItemActivity.class, intent).setup();
	}

	private static ListView lists(MainActivity main) {
		return (ListView) main.findViewById(R.id.marketList);
	}

	private static ListView items(ItemActivity item) {
		return (ListView) item.findViewById(R.id.itemList);
	}

	private static View row(ListView list, int position) {
		// Idling the main looper runs pending posts such as adapter refreshes, then populateItems
		// makes the ListView create its child views.
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(list).populateItems();
		return list.getChildAt(position);
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/** Fills the latest dialog's fields, given as id and text pairs, and presses its button. */
	private static Dialog submit(int button, Object... fields) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// fields alternates a view id and its text, so an odd count would throw on fields[i + 1].
		for (int i = 0; i < fields.length; i += 2)
			((EditText) dialog.findViewById((Integer) fields[i])).setText((String) fields[i + 1]);
		dialog.findViewById(button).performClick();
		// Running the looper after the click lets the dialog's dismiss and any list refresh finish
		// before the caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
		return dialog;
	}

	private static void confirm(View deleteButton, int answer) {
		deleteButton.performClick();
		// Each delete button must open an AlertDialog titled Confirmar; answer is one of the
		// AlertDialog BUTTON constants.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Confirmar", shadowOf(dialog).getTitle().toString());
		dialog.getButton(answer).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void assertClosedBackward(ItemActivity item) {
		// Closing backward means finishing with the back_in and back_out slide pair, the reverse
		// of the pair seen on opening.
		assertTrue(item.isFinishing());
		assertEquals(R.anim.slide_horizontal_back_in, shadowOf(item).getPendingTransitionEnterAnimationResourceId());
		assertEquals(R.anim.slide_horizontal_back_out, shadowOf(item).getPendingTransitionExitAnimationResourceId());
	}

	private static SQLiteManager db() {
		// A fresh SQLiteManager on the test application; the tests rely on every instance seeing
		// the same tables.
		return new SQLiteManager(RuntimeEnvironment.getApplication());
	}

	/** Saves a list with its items, given as title, value and quantity. */
	private static MarketModel seed(String title, Object... items) {
		SQLiteManager db = db();
		MarketModel market = new MarketModel();
		market.setTitle(title);
		// The returned id is stored on the model so the items below can point to it and callers
		// can update or delete it later.
		market.setId(db.insertMarket(market));
		// items come in triples of title, value and quantity; the numbers must be Integer, which
		// int literals become by autoboxing, or the casts throw.
		for (int i = 0; i < items.length; i += 3) {
			ItemModel item = new ItemModel();
			item.setMarketId(market.getId());
			item.setTitle((String) items[i]);
			item.setValue((Integer) items[i + 1]);
			item.setQuantity((Integer) items[i + 2]);
			db.insertItem(item);
		}
		return market;
	}
}
