/*
 * Checks getDifference: 50 to 55 gives "10" with no trailing zeros, 100 to 98.7639 (-1.2361%)
 * gives "-1.23", and an NA or null price gives "NA".
 */
package valbebex.stockalert.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StaticUtilTest {

	@Test
	public void differenceRoundsUpAndIsNaWithoutAPrice() {
		assertEquals("10", StaticUtil.getDifference("50", "55"));
		assertEquals("-1.23", StaticUtil.getDifference("100", "98.7639"));
		assertEquals("NA", StaticUtil.getDifference("NA", "55"));
		assertEquals("NA", StaticUtil.getDifference("50", null));
	}
}
