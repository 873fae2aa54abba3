package com.ralneria.zz.page.myfriends;

import com.ralneria.zz.entity.ZZUser;

import java.util.Comparator;

/**
 * Orders users by their sort letter, A to Z, with "#" (names not starting with a letter) last.
 */
public class PinyinComparator implements Comparator<ZZUser> {

    @Override
    public int compare(ZZUser o1, ZZUser o2) {
        String a = o1.getSortLetters(), b = o2.getSortLetters();
        if (a.equals(b)) {
            return 0;
        }
        if (a.equals("#")) {
            return 1;
        }
        if (b.equals("#")) {
            return -1;
        }
        return a.compareTo(b);
    }
}
