/*
 * Extends BaseModel with a single integer review status, which stays zero until setReviewStatus is
 * called.
 */
package com.ralvavio.ulala.common;

import com.ralvavio.ulala.model.BaseModel;

public class AuthStatus extends BaseModel {
	private int reviewStatus;

	public int getReviewStatus() {
		return reviewStatus;
	}

	public void setReviewStatus(int reviewStatus) {
		this.reviewStatus = reviewStatus;
	}
	

}
