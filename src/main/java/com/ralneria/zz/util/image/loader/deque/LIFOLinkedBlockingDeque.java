package com.ralneria.zz.util.image.loader.deque;

import java.util.concurrent.LinkedBlockingDeque;

/**
 * A work queue that hands out the newest entry first: offer puts at the head, and a
 * ThreadPoolExecutor takes from the head, so the most recently requested image loads first.
 */
public class LIFOLinkedBlockingDeque<T> extends LinkedBlockingDeque<T> {

	@Override
	public boolean offer(T t) {
		return offerFirst(t);
	}
}
