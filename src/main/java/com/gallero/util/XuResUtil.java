/*
 * Resolves resource names to integer ids at run time with Resources.getIdentifier, one method per
 * resource type, so callers such as Util and XuAnimUtil can refer to strings, colors, drawables
 * and animations by name. Each method searches the current app's package while resPackageName is
 * null, and the named package otherwise. getIdentifier returns 0 when no resource of that name and
 * type exists. Passing that 0 on to getColor, getString or AnimationUtils.loadAnimation throws
 * Resources.NotFoundException.
 */
package com.gallero.util;

import android.content.Context;

public class XuResUtil{

    //Set this value to another package name to use that package's res
    public static final String resPackageName = null;

    /**
     * The name is the bare resource name without an R.string prefix or package, for example
     * xu_vs_encrypt_key as Util passes it.
     */
    public static int getStringId(Context pContext, String pStringName){
        if(resPackageName == null){
            return pContext.getResources().getIdentifier(pStringName, "string",
                    pContext.getPackageName());
        }else{
            return pContext.getResources().getIdentifier(pStringName, "string",
                    resPackageName);
        }
    }

    public static int getDrawableId(Context pContext, String pDrawableName){
        if(resPackageName == null){
            return pContext.getResources().getIdentifier(pDrawableName, "drawable",
                    pContext.getPackageName());
        }else{
            return pContext.getResources().getIdentifier(pDrawableName, "drawable",
                    resPackageName);
        }
    }

    public static int getColorId(Context pContext, String pColorName){
        if(resPackageName == null){
            return pContext.getResources().getIdentifier(pColorName, "color",
                    pContext.getPackageName());
        }else{
            return pContext.getResources().getIdentifier(pColorName, "color",
                    resPackageName);
        }
    }

    public static int getLayoutId(Context pContext, String pLayoutName){
        if(resPackageName == null){
            return pContext.getResources().getIdentifier(pLayoutName, "layout",
                    pContext.getPackageName());
        }else{
            return pContext.getResources().getIdentifier(pLayoutName, "layout",
                    resPackageName);
        }
    }

    public static int getAnimId(Context pContext, String pAnimName){
        if(resPackageName == null){
            return pContext.getResources().getIdentifier(pAnimName, "anim",
                    pContext.getPackageName());
        }else{
            return pContext.getResources().getIdentifier(pAnimName, "anim",
                    resPackageName);
        }
    }

    /**
     * The type id covers view ids declared with @+id, the values findViewById accepts.
     */
    public static int getViewId(Context pContext, String pViewName){
        if(resPackageName == null){
            return pContext.getResources().getIdentifier(pViewName, "id",
                    pContext.getPackageName());
        }else{
            return pContext.getResources().getIdentifier(pViewName, "id",
                    resPackageName);
        }
    }

    /**
     * The type xml refers to files under res/xml, not to layouts or other XML-based resources.
     */
    public static int getXmlId(Context pContext, String pXmlName){
        if(resPackageName == null){
            return pContext.getResources().getIdentifier(pXmlName, "xml",
                    pContext.getPackageName());
        }else{
            return pContext.getResources().getIdentifier(pXmlName, "xml",
                    resPackageName);
        }
    }

    /**
     * Only the id is returned; the dimension itself must then be read with Resources.getDimension
     * or a related call.
     */
    public static int getDimenId(Context pContext, String pDimenId){
        if(resPackageName == null){
            return pContext.getResources().getIdentifier(pDimenId, "dimen",
                    pContext.getPackageName());
        }else{
            return pContext.getResources().getIdentifier(pDimenId, "dimen",
                    resPackageName);
        }
    }

    public static int getStyleId(Context pContext, String pStyleId){
        if(resPackageName == null){
            return pContext.getResources().getIdentifier(pStyleId, "style",
                    pContext.getPackageName());
        }else{
            return pContext.getResources().getIdentifier(pStyleId, "style",
                    resPackageName);
        }
    }


    /**
     * The type array covers the typed, string and integer arrays declared in res/values.
     */
    public static int getArrayId(Context pContext, String pArrayName){
        if(resPackageName == null){
            return pContext.getResources().getIdentifier(pArrayName, "array",
                    pContext.getPackageName());
        }else{
            return pContext.getResources().getIdentifier(pArrayName, "array",
                    resPackageName);
        }
    }
}
