package com.dalvetia.lib.shanyan.units;

import com.dalvetia.lib.shanyan.R;

/**
 * Resource ids the authorisation page falls back to.
 */
public class ShanYanConstant {
    /** The logo of the authorisation page when the JavaScript side names none that loads. */
    public static final int DEFAULT_LOGO = R.drawable.shanyan_default_logo;
}
