// A plain stand-in for Play's in-app review ReviewInfo: the handle the ReviewManager stand-in hands out.
package com.google.android.play.core.review;

public final class ReviewInfo {

    ReviewInfo() {
    }
}
