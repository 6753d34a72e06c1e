// Stand-in for Google Play Billing Library: which in-app message categories to show.
package com.android.billingclient.api;

import java.util.HashSet;
import java.util.Set;

public final class InAppMessageParams {
    public static final class InAppMessageCategoryId {
        public static final int TRANSACTIONAL = 2;
        private InAppMessageCategoryId() {}
    }

    /**
     * Unlike the Play Billing Library's builder, this stub builder has no
     * addAllInAppMessageCategoriesToShow.
     */
    public static final class Builder {
        private final Set<Integer> categories = new HashSet<>();

        Builder() {}

        public Builder addInAppMessageCategoryToShow(int categoryId) { categories.add(categoryId); return this; }

        public InAppMessageParams build() { return new InAppMessageParams(categories); }
    }

    final Set<Integer> categories;

    private InAppMessageParams(Set<Integer> categories) { this.categories = categories; }

    public static Builder newBuilder() { return new Builder(); }
}
