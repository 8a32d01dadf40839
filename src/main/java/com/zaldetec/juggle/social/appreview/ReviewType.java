/*
 * Selects which path AppReviewHelper.requestReview takes: the in-app review dialog or the Play
 * Store listing.
 */
package com.zaldetec.juggle.social.appreview;

import androidx.annotation.NonNull;

public enum ReviewType {
    /**
     * 应用内弹窗
     */
    In_Review {
        @NonNull
        @Override
        public String toString() {
            return "In_Review";
        }
    },
    /**
     * 商店详情评分页引导
     */
    OpenStore_Review {
        @NonNull
        @Override
        public String toString() {
            return "OpenStore_Review";
        }

    }

}
