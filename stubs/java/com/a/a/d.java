// Stand-in for the sign-in SDK's dialog listener (obfuscated API names kept).
package com.a.a;

import android.os.Bundle;

public interface d {
	void a(Bundle values);

	void a();

	void a(e error);

	void a(b error);
}
