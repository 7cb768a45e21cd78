/*
 * Ordered set of distinct strings; the varargs constructor skips null, empty and whitespace-only
 * entries, so ("a", " ", null, "a") gives [a].
 */
package com.ixtenix.talkingfriends.vca;

import java.util.LinkedHashSet;

import org.springframework.util.StringUtils;

public final class NonBlankStringSet extends LinkedHashSet<String> {

	public NonBlankStringSet() {
		super();
	}

	public NonBlankStringSet(String... strings) {
		super(strings.length);

		for (String string : strings) {
			if (StringUtils.hasText(string)) {
				add(string);
			}
		}
	}

	public NonBlankStringSet(NonBlankStringSet set) {
		super(set);
	}

}
