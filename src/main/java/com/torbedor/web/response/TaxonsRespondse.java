/*
 * Wraps a shop's menu sections, each carrying its products.
 */
package com.torbedor.web.response;

import com.torbedor.web.modle.Taxon;
import java.util.List;

/**
 * The menu sections of a shop.
 */
public class TaxonsRespondse {

	private List<Taxon> taxons;

	public List<Taxon> getTaxons() {
		return taxons;
	}
}
