/*
 * Plain holder for one item of a shopping list: its own id, the id of the list it belongs to, a
 * title, a unit value, a quantity and a checked flag kept as an int. Getters and setters only,
 * with no checks on any value.
 */
package com.quadatix.market.model;

/**
 * Un objeto de una lista de compras (tabla item).
 */
public class ItemModel {

	private int		id;
	/**
	 * Holds the id of the owning list; seed in the tests sets it from the id that insertMarket
	 * returns.
	 */
	private int		marketId;
	private String	title;
	private int		value;
	private int		quantity;
	private int		checked;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getMarketId() {
		return marketId;
	}

	public void setMarketId(int marketId) {
		this.marketId = marketId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getValue() {
		return value;
	}

	public void setValue(int value) {
		this.value = value;
	}

	public int getQuantity() {
		return quantity;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}

	public int getChecked() {
		return checked;
	}

	public void setChecked(int checked) {
		this.checked = checked;
	}
}
