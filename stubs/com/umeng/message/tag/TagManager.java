// Stand-in for the UMeng push SDK (com.umeng.message.tag.TagManager): tags are kept in memory.
package com.umeng.message.tag;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

public class TagManager {
	private final Set<String> mTags = new LinkedHashSet<String>();

	public synchronized Result add(String... tags) {
		mTags.addAll(Arrays.asList(tags));
		return new Result(mTags.size());
	}

	public static class Result {
		private final int mCount;

		Result(int count) {
			mCount = count;
		}

		@Override
		public String toString() {
			return "status:ok, tags:" + mCount;
		}
	}
}
