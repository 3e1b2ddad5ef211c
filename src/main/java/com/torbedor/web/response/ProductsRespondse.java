/*
 * Wraps the found products, with no paging fields.
 */
package com.torbedor.web.response;

import com.torbedor.web.modle.Product;
import java.util.List;

/**
 * Products found by a search.
 */
public class ProductsRespondse {

	private List<Product> products;

	public List<Product> getProducts() {
		return products;
	}
}
