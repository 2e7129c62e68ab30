/*
 * Returns the elements copied into an ArrayList, so add and remove work, unlike the fixed-size
 * Arrays.asList view.
 */
package net.ot24.et.utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class Lists {

	private Lists() {
	}

	/**
	 * 可修改的 List
	 */
	public static <E> List<E> of(E... elements) {
		return new ArrayList<E>(Arrays.asList(elements));
	}
}
