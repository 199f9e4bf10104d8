package androidx.core.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PredicateTest {
	private final Predicate<Integer> positive = n -> n > 0;
	private final Predicate<Integer> even = n -> n % 2 == 0;

	@Test
	public void combinesAndNegates() {
		assertTrue(positive.and(even).test(4));
		assertFalse(positive.and(even).test(3));
		assertTrue(positive.or(even).test(-2));
		assertFalse(positive.or(even).test(-3));
		assertTrue(positive.negate().test(-1));
		assertFalse(Predicate.not(positive).test(1));
	}

	@Test
	public void isEqualMatchesNullOnlyToNull() {
		assertTrue(Predicate.isEqual(null).test(null));
		assertFalse(Predicate.isEqual(null).test("a"));
		assertTrue(Predicate.isEqual("a").test("a"));
		assertFalse(Predicate.isEqual("a").test(null));
	}

	@Test
	public void andSkipsOtherOnceFalse() {
		Predicate<Integer> mustNotRun = n -> {
			throw new AssertionError("tested after a false");
		};
		assertFalse(positive.and(mustNotRun).test(-1));
		assertTrue(positive.or(mustNotRun).test(1));
	}
}
