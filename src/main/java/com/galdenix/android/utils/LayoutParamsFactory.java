/*
 * Creates FrameLayout.LayoutParams, with full-screen, top-start and explicit-gravity variants that
 * all use createMarginParams.
 */
package com.galdenix.android.utils;

import android.view.Gravity;
import android.widget.FrameLayout;

public class LayoutParamsFactory {
   public static FrameLayout.LayoutParams createFullScreenParams() {
       // Both dimensions are MATCH_PARENT and the gravity is FILL, with no margins.
       return createMarginParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.FILL);
   }
   public static FrameLayout.LayoutParams createParams(int width, int height) {
       return createMarginParams(width, height, Gravity.TOP | Gravity.START);
   }

   /**
    * For example, margins (8, 16) set leftMargin 8 and topMargin 16. With no margins, or with five
    * or more, no case matches, so no margin is applied.
    */
   public static FrameLayout.LayoutParams createMarginParams(int width, int height, int gravity, int... margins) {
       FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height, gravity);
       // margins are given as left, top, right, bottom; each case falls through to set the earlier ones
       switch (margins.length) {
           case 4:
               params.bottomMargin = margins[3];
           case 3:
               params.rightMargin = margins[2];
           case 2:
               params.topMargin = margins[1];
           case 1:
               params.leftMargin = margins[0];
               break;
           default:
       }
       return params;
   }
}
