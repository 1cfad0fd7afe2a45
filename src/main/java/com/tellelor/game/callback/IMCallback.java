package com.tellelor.game.callback;

import com.tellelor.game.place.IM;

public class IMCallback implements Callback {
	private final String nickName;

	/**
	 * nickName, when not null, is the recipient to write to.
	 */
	public IMCallback(String nickName) {
		this.nickName = nickName;
	}

	@Override
	public void call() throws Exception {
		IM.show(nickName);
	}
}
