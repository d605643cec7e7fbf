/*
 * Plain success-or-failure result that carries no further detail.
 */
package com.weltazo.em;

public enum InitResult {
	SUCCESS,
	FAIL
}
