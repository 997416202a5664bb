package com.zalravex.onta.android.activity.marketplace.sellerstore.createservice

import com.zalravex.onta.android.model.PriceModelImpl
import java.util.Comparator

class PriceModelComparator<T : Any> : Comparator<T> {
    override fun compare(o1: T, o2: T): Int {
        // false sorts before true, so required prices come before optional ones. Both arguments
        // must be PriceModelImpl.
        return compareValues((o1 as PriceModelImpl).isOptional, (o2 as PriceModelImpl).isOptional)
    }
}
