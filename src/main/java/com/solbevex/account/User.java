package com.solbevex.account;

/**
 * A signed-up user as the server returns it: token, email, id, and the token's expiry and creation.
 */
public class User {
	int id;
	String token;
	String email;
	String _id;
	String expires;
	String created;

	public User(int id, String token, String email, String _id, String expires, String created) {
		this.id = id;
		this.token = token;
		this.email = email;
		this._id = _id;
		this.expires = expires;
		this.created = created;
	}

	public String getToken() {
		return token;
	}
}
