package com.galdenix.android.utils;

import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class LayoutParamsFactory {
   static {
       new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
       new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
       new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.START);
       new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.FILL);
   }

   public static FrameLayout.LayoutParams createFullScreenParams() {
       return createMarginParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.FILL);
   }
   public static FrameLayout.LayoutParams createParams(int width, int height) {
       return createMarginParams(width, height, Gravity.TOP | Gravity.START);
   }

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
