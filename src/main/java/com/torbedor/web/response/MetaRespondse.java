/*
 * Wraps only the meta object; nothing else in an error body is kept.
 */
package com.torbedor.web.response;

import com.torbedor.web.modle.Meta;

/**
 * Error answer: {"meta":{"message":...}}.
 */
public class MetaRespondse {

	private Meta meta;

	public Meta getMeta() {
		return meta;
	}
}
