/*
 * Wraps the whole category list in one answer, with no paging.
 */
package com.torbedor.web.response;

import com.torbedor.web.modle.Categorie;
import java.util.List;

/**
 * All categories.
 */
public class CategoriesRespondse {

	private List<Categorie> categories;

	public List<Categorie> getCategories() {
		return categories;
	}
}
