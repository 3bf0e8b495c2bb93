/*
 * Wraps a list of GrabModel entries in result; the getter returns that same list, or null if it
 * was never set.
 */
package com.ixneria.hapshopping.model;

import java.util.List;

public class GrabContentModel extends BaseModel {

	private List<GrabModel> result;

	public List<GrabModel> getResult() {
		return result;
	}

	public void setResult(List<GrabModel> result) {
		this.result = result;
	}

}
