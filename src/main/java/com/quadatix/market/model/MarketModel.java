package com.quadatix.market.model;

import java.io.Serializable;

/**
 * Una lista de compras (tabla market); viaja a ItemActivity como extra Serializable.
 */
public class MarketModel implements Serializable {

	private int		id;
	private String	title;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
