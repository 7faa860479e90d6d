/*
 * Sorts keys in descending order of the integer that the owning AppIdProvider's orderMap holds for
 * each key.
 */
package com.dalrofen.playment;

import java.util.Comparator;

class IndexOrderComparator implements Comparator {
    final AppIdProvider owner;

    /**
     * @brief 생성자
     * @param provider AppIdProvider 인스턴스
     */
    IndexOrderComparator(AppIdProvider provider) {
        this.owner = provider;
    }

    @Override
    public int compare(Object o1, Object o2) {
        // With mapped values 5 and 2 this returns -1, so the key mapped to 5 sorts first; equal
        // values give 0.
        return this.owner.orderMap.get(o1).intValue() < this.owner.orderMap.get(o2).intValue()
                ? 1 : (this.owner.orderMap.get(o1).intValue() == this.owner.orderMap.get(o2).intValue()
                ? 0 : -1);
    }
}
