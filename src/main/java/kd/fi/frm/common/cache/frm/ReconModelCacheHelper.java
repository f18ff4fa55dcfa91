package kd.fi.frm.common.cache.frm;

import kd.bos.cache.SharedCache;

/**
 * 对账模型与对账规则的缓存，键为方案或规则的id字符串
 */
public class ReconModelCacheHelper {

    private static final String PLAN_MODEL_REGION = "frm_reconmodel";

    private static final String RULE_REGION = "frm_reconrule";

    /** Drops the scheme's cached reconciliation model, so the next use rebuilds it. */
    public static void removePlanModel(String schemeId) {
        SharedCache.region(PLAN_MODEL_REGION).remove(schemeId);
    }

    /** Drops the data rule's cached rule. */
    public static void removeRuleCache(String ruleId) {
        SharedCache.region(RULE_REGION).remove(ruleId);
    }
}
