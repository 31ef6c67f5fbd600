/*
 * API error whose JSON payload is tagged with Constants.API_SYNC_ERROR; only the implicit
 * no-argument constructor exists.
 */
package me.frend.wordswipe.api.lib.exceptions;

import me.frend.wordswipe.Constants;

public class SyncException extends ApiException {

	private static final long serialVersionUID = 4888768578420547633L;

	@Override
	public int getExceptionType() {
		return Constants.API_SYNC_ERROR;
	}
}
