/*
 * Stand-in for Google Play services (com.google.android.gms.plus.Plus), the Google+ entry point.
 */
package com.google.android.gms.plus;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.Scope;

public final class Plus {

	public static final Api<Object> API = new Api<Object>();
	public static final Scope SCOPE_PLUS_LOGIN = new Scope("https://www.googleapis.com/auth/plus.login");
	public static final Account AccountApi = new Account();
	public static final People PeopleApi = new People();
}
