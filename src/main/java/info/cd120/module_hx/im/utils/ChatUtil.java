/*
 * Finds the index where a new item should be inserted so that the list stays sorted by
 * timeForOrder. It uses a binary search over the multitype Items list and casts each element it
 * reads to ListItem.
 */
package info.cd120.module_hx.im.utils;

import info.cd120.module_hx.im.business.ListItem;

import me.drakeet.multitype.Items;

/**
 * 聊天工具类
 */

public class ChatUtil {


    /**
     * 消息排序查找对应位置
     *
     * @param list    差找的列表
     * @param newItem 需要查找的新数据
     */
    public static int findPosition(Items list, ListItem newItem) {
        if (list.isEmpty()) {
            return 0;
        }

        long newTime = newItem.timeForOrder();

        int l = 0, r = list.size() - 1;
        // A time at or before the first item goes to the front, and one at or after the last goes
        // to the end. After these checks the first time is below newTime and the last is above it,
        // so mid-1 and mid+1 stay in range.
        if (((ListItem) list.get(l)).timeForOrder() >= newTime) {
            return l;
        }
        if (((ListItem) list.get(r)).timeForOrder() <= newTime) {
            return list.size();
        }
        while (l <= r) {
            int mid = (r + l) / 2;
            long midTime = ((ListItem) list.get(mid)).timeForOrder();
            // Example: with times 10, 20 and 30 and a new time of 25, mid is 1 and 20 < 25, the
            // next time 30 >= 25, so 2 is returned. An equal time in the middle inserts after the
            // match.
            if (midTime == newTime) {
                return mid + 1;
            } else if (midTime < newTime) {
                long nextTime = ((ListItem) list.get(mid + 1)).timeForOrder();
                if (nextTime >= newTime) {
                    return mid + 1;
                }

                // 继续查找
                l = mid + 1;

            } else {
                long prevTime = ((ListItem) list.get(mid - 1)).timeForOrder();
                if (prevTime <= newTime) {
                    return mid;
                }

                // 继续查找
                r = mid - 1;

            }
        }
        return list.size() - 1;
    }


}
