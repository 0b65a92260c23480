/*
 * Inflates an Animation from an anim resource named at run time, resolving the name through
 * XuResUtil.getAnimId before AnimationUtils loads it.
 */
package com.gallero.util;

import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

public class XuAnimUtil {
    //Load an animation resource by name
    public static Animation loadAnim(Context context, String animName){
        Animation animation = AnimationUtils.loadAnimation(context, XuResUtil.getAnimId(context, animName));

        return animation;
    }
}
