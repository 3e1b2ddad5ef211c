package com.torbedor.shopping.details;

/**
 * Callback pair: recompute counts, or set the count for an integer id.
 */
public interface CountAllInterface {
	public void refreshCount();
	public void setCount(int id, int count);
}
