/*
 * Wraps the full address list, with no paging fields.
 */
package com.torbedor.web.response;

import com.torbedor.web.modle.Address;
import java.util.List;

/**
 * The user's addresses.
 */
public class AllAddressRespondse {

	private List<Address> addresses;

	public List<Address> getAddresses() {
		return addresses;
	}
}
