/*
 * A page of shop comments with current_page and pages, which a caller compares to decide whether
 * to ask for more.
 */
package com.torbedor.web.response;

import com.torbedor.web.modle.Comment;
import java.util.List;

/**
 * A page of shop comments.
 */
public class CommentsRespondse {

	private int current_page;
	private int pages;
	private List<Comment> comments;

	public int getCurrent_page() {
		return current_page;
	}

	public int getPages() {
		return pages;
	}

	public List<Comment> getComments() {
		return comments;
	}
}
