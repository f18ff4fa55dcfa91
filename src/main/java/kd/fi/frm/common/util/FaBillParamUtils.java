package kd.fi.frm.common.util;

import kd.bos.param.AppParameters;

/**
 * 对账应用参数
 */
public class FaBillParamUtils {

    private static final String APP_ID = "frm";

    /** The module's boolean parameter for the org; false when unset. */
    public static boolean getBooleanValue(Long orgId, String key) {
        return Boolean.parseBoolean(String.valueOf(AppParameters.get(APP_ID, orgId, key)));
    }
}
