/*
 * Tests the reconciliation operation plug-ins by running each through OperationHost.run, which
 * raises the plug-in events, applies the validators and returns their messages. The tests work
 * against static in-memory state: DataStore records, AppParameters, the SharedCache regions and H2
 * tables. The helpers rec, stored and row build records, persist them and attach entry rows. Each
 * test checks the returned messages, the ids left in the store and the cache keys that survive.
 * reset restores the records, the parameter and both cache regions before every test, because that
 * state outlives a single test.
 */
package kd.fi.frm.opplugin;

import static kd.bos.host.OperationHost.run;
import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.cache.SharedCache;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.orm.query.QFilter;
import kd.bos.param.AppParameters;
import kd.bos.servicehelper.DataStore;
import kd.bos.servicehelper.QueryServiceHelper;

class OpPluginsTest {

    private static final String SCHEME = "frm_reconciliation_scheme", RULE = "frm_recdatarule";

    /**
     * SharedCache.region returns the same map on every call, so these fields see the keys that the
     * plug-ins remove.
     */
    private final Map<String, Object> models = SharedCache.region("frm_reconmodel"), rules = SharedCache.region("frm_reconrule");

    @BeforeEach
    void reset() {
        DataStore.clear();
        // The parameter starts off in every test; only
        // ruleSaveCreatesKeyFieldTableOnlyWithTheParameterOn turns it on.
        AppParameters.set("frm", 0L, "frm_function_enable", false);
        models.clear();
        rules.clear();
    }

    /**
     * Builds an unsaved record from name, value pairs. An odd count of properties throws
     * ArrayIndexOutOfBoundsException when the last name is read.
     */
    static DynamicObject rec(String entity, Object id, Object... properties) {
        DynamicObject record = new DynamicObject(entity);
        record.set("id", id);
        for (int i = 0; i < properties.length; i += 2) {
            record.set((String) properties[i], properties[i + 1]);
        }
        return record;
    }

    /**
     * Also puts the record into DataStore by its entity and id, replacing any record already
     * stored with that id.
     */
    static DynamicObject stored(String entity, Object id, Object... properties) {
        DynamicObject record = rec(entity, id, properties);
        DataStore.put(record);
        return record;
    }

    /**
     * Entry rows have a null id and are reached only through their parent, never through DataStore
     * on their own.
     */
    static DynamicObject row(DynamicObject parent, String entry, Object... properties) {
        DynamicObject row = rec(entry, null, properties);
        parent.getDynamicObjectCollection(entry).add(row);
        return row;
    }

    /**
     * Ids come back as text, so the tests compare against "11" and not 11L.
     */
    static List<String> ids(String entity) {
        return QueryServiceHelper.query(entity, "id", new QFilter[0]).stream().map(r -> r.getString("id")).toList();
    }

    @Test
    void bizAppSaveRefusesTakenNumberUnlessOriginIs100000() {
        // Record 10 reuses the number gl already held by bizapp 1 and is refused. Record 11 has
        // the same number but origin 100000, so it is saved, giving one message and only id 11 in
        // the store.
        stored("bos_devportal_bizapp", 1L, "number", "gl");
        DynamicObject taken = rec("frm_rptapp", 10L, "number", "gl", "originsys", rec("frm_originsys", 2L));
        DynamicObject preset = rec("frm_rptapp", 11L, "number", "gl", "originsys", rec("frm_originsys", 100000L));
        assertEquals(List.of("当前系统已存在编码为[gl]的业务系统，请重新填写编码。"), run(new FrmRptAppSaveOpPlugin(), "save", taken, preset));
        assertEquals(List.of("11"), ids("frm_rptapp"));
    }

    @Test
    void ruleSaveReportsEachBadRowByItsNumber() {
        DynamicObject rule = rec(RULE, 20L);
        row(rule, "entryentity", "amount_tag", "a+b", "amttype", rec("frm_amttype", 1L));
        row(rule, "entryentity", "amount_tag", "");
        row(rule, "entryentity", "amount_tag", "a");
        assertEquals(List.of("第[2]行的金额取值公式不正确，请重新填写。", "第[2]行分录取数类型不存在，请检查。", "第[3]行分录取数类型不存在，请检查。"),
            run(new ReconciliactionConfigSaveOpPlugin(), "save", rule));
    }

    @Test
    void schemeSaveWithCloseParamNeedsOneFlaggedRow() {
        DynamicObject none = rec(SCHEME, 30L, "closeparam", true);
        row(none, "modularentryentity", "closeparam1", false);
        DynamicObject one = rec(SCHEME, 31L, "closeparam", true);
        row(one, "modularentryentity", "closeparam1", false);
        row(one, "basedataentry", "closeparam3", true);
        assertEquals(List.of("对账方案打开“期末对平才允许结账”参数时，请保证至少一条分录打开该参数。"), run(new ReconciliationPlanSaveOp(), "save", none, one));
        assertEquals(List.of("31"), ids(SCHEME));
    }

    /**
     * Every scheme built here shares org Org, book type Main and business system GL, so two
     * schemes differ only in id, name and account table.
     */
    static DynamicObject scheme(long id, String name, long accountTable) {
        return rec(SCHEME, id, "name", name, "enable", false, "useorg", rec("bos_org", 100L, "name", "Org"),
            "booktype", rec("bd_booktype", 1L, "name", "Main"), "bizapp", rec("bos_devportal_bizapp", 55L, "name", "GL"),
            "accounttable", rec("bd_accounttable", accountTable));
    }

    @Test
    void schemeEnableRefusesSecondSchemeInStoreAndInBatch() {
        DataStore.put(scheme(30L, "Old", 7L));
        run(new ReconciliationPlanEnableOp(), "enable", scheme(30L, "Old", 7L));
        List<String> messages = run(new ReconciliationPlanEnableOp(), "enable", scheme(31L, "A", 7L), scheme(32L, "B", 8L), scheme(33L, "C", 8L));
        assertEquals(List.of("[Org]的[Main]的[GL]已存在对账方案[Old]", "[Org]的[Main]的[GL]已存在对账方案[B]"), messages);
        assertEquals(List.of("30", "32"), ids(SCHEME));
    }

    @Test
    void schemeEnableInOneBatchKeysOnAccountTable() {
        // Account tables 8 and 9 differ, so no message is returned even though org, book type and
        // business system match.
        assertEquals(List.of(), run(new ReconciliationPlanEnableOp(), "enable", scheme(32L, "B", 8L), scheme(33L, "C", 9L)));
    }

    /** Rule 20 with an enabled scheme 30, rule 21 with a disabled scheme 31, both using filter 1; all cached. */
    void storeRulesAndSchemes() {
        // The loop runs for rules 20 and 21. Each scheme's id is the rule's id plus 10, so scheme
        // 30 belongs to rule 20 and scheme 31 to rule 21.
        for (long rule = 20L; rule <= 21L; rule++) {
            DynamicObject stored = stored(RULE, rule);
            row(stored, "entryentity", "commonfilter", rec("frm_commonfilter", 1L));
            // The scheme holds the stored rule record itself, so filters and the host's reference
            // check can follow the link. Only scheme 30 is enabled.
            stored(SCHEME, rule + 10, "reconciliactionconfig", stored, "enable", rule == 20L);
            // The keys are id strings because ReconModelCacheHelper removes entries by id string.
            models.put(String.valueOf(rule + 10), "model");
            rules.put(String.valueOf(rule), "rule");
        }
    }

    @Test
    void filterChangeDropsEnabledModelsAndEveryRuleCache() {
        // Both rules use filter 1. Saving it drops only the model of enabled scheme 30 and empties
        // the rule cache.
        storeRulesAndSchemes();
        run(new ReconCommonFilterOperationPlugin(), "save", rec("frm_commonfilter", 1L));
        assertEquals(Set.of("31"), models.keySet());
        assertEquals(Set.of(), rules.keySet());
    }

    @Test
    void filterChangeWithOnlyDisabledSchemesDropsRuleCaches() {
        storeRulesAndSchemes();
        // With scheme 30 removed, no enabled scheme uses filter 1, yet the rule caches are still
        // emptied.
        DataStore.remove(rec(SCHEME, 30L));
        run(new ReconCommonFilterOperationPlugin(), "disable", rec("frm_commonfilter", 1L));
        assertEquals(Set.of(), rules.keySet());
    }

    @Test
    void ruleChangeDropsEnabledModelsAndItsRuleCache() {
        // Saving rule 21, whose scheme 31 is disabled, drops no model. Saving rule 20 then drops
        // enabled scheme 30's model. By the end, both rule caches are gone.
        storeRulesAndSchemes();
        run(new ReconDataRuleOperationPlugin(), "save", rec(RULE, 21L));
        assertEquals(Set.of("30", "31"), models.keySet());
        run(new ReconDataRuleOperationPlugin(), "save", rec(RULE, 20L));
        assertEquals(Set.of("31"), models.keySet());
        assertEquals(Set.of(), rules.keySet());
    }

    @Test
    void ruleSaveCreatesKeyFieldTableOnlyWithTheParameterOn() {
        // The first save runs with the parameter off, so no table is created even though bizapp 56
        // (number ar) is stored. The second save passes bizapp as the bare id 56, and the table is
        // still named after the stored number: t_frm_pk_ar. The last batch mixes an unstored
        // record 57 (ap) with the bare id 58 of the stored cm.
        DynamicObject stored = stored("bos_devportal_bizapp", 56L, "number", "ar");
        run(new ReconDataRuleOperationPlugin(), "save", rec(RULE, 20L, "bizapp", stored));
        assertFalse(DB.tableExists("t_frm_pk_ar"));
        AppParameters.set("frm", 0L, "frm_function_enable", true);
        run(new ReconDataRuleOperationPlugin(), "save", rec(RULE, 20L, "bizapp", 56L));
        assertTrue(DB.tableExists("t_frm_pk_ar"));
        stored("bos_devportal_bizapp", 58L, "number", "cm");
        run(new ReconDataRuleOperationPlugin(), "save", rec(RULE, 21L, "bizapp", rec("bos_devportal_bizapp", 57L, "number", "ap")),
            rec(RULE, 22L, "bizapp", 58L));
        assertTrue(DB.tableExists("t_frm_pk_ap"));
        assertTrue(DB.tableExists("t_frm_pk_cm"));
    }

    @Test
    void schemeChangeDropsItsModel() {
        storeRulesAndSchemes();
        // Disabling scheme 30 drops its model but keeps 31's, and the host's save persists enable
        // false.
        run(new ReconSchemaOperationPlugin(), "disable", rec(SCHEME, 30L));
        assertEquals(Set.of("31"), models.keySet());
        assertFalse(QueryServiceHelper.queryOne(SCHEME, "enable", new QFilter[] {new QFilter("id", "=", 30L)}).getBoolean("enable"));
    }

    @Test
    void taskReferencesDoNotBlockDeleteButOtherReferencesDo() {
        storeRulesAndSchemes();
        DynamicObject freeRule = stored(RULE, 22L);
        // Task 40 references rule 22 and scheme 30, yet deleting rule 22 and disabling scheme 30
        // both pass, so references from frm_task do not block either. Rule 20 is still referenced
        // by scheme 30, so its delete is refused and 20 and 21 remain.
        stored("frm_task", 40L, "reconciliactionconfig", freeRule, "scheme", rec(SCHEME, 30L));
        assertEquals(List.of(), run(new ReconDataRuleOperationPlugin(), "delete", rec(RULE, 22L)));
        assertEquals(List.of("frm_recdatarule 20 is referenced by frm_reconciliation_scheme 30"),
            run(new ReconDataRuleOperationPlugin(), "delete", rec(RULE, 20L)));
        assertEquals(List.of("20", "21"), ids(RULE));
        assertEquals(List.of(), run(new ReconSchemaOperationPlugin(), "disable", rec(SCHEME, 30L)));
    }

    @Test
    void taskStopMarksTheTaskStoppedInStoreAndBatchCache() {
        // Task 40 is not stored beforehand. Stop saves it with status 4, an error naming the
        // signed-in user and an end time, and writes status 4 under batch B1, task 40 in
        // frm_taskcache.
        run(new TaskStopOpPlugin(), "stop", rec("frm_task", 40L, "batchno", "B1"));
        // The filter compares values as text, so "40" matches the id 40L.
        DynamicObject task = QueryServiceHelper.queryOne("frm_task", "id", new QFilter[] {new QFilter("id", "in", List.of("40"))});
        String error = "停止对账任务，发起人：" + System.getProperty("user.name");
        assertEquals(List.of("4", error, error), List.of(task.get("taskstatus"), task.get("error"), task.get("error_tag")));
        assertNotNull(task.get("endtime"));
        assertEquals("4", ((Map<?, ?>) ((Map<?, ?>) SharedCache.region("frm_taskcache").get("B1")).get("40")).get("taskstatus"));
    }

    @Test
    void validatorsFailLoudlyOnMissingOrMalformedValues() {
        DynamicObject unflagged = rec(SCHEME, 30L);
        // A scheme without closeparam returns no messages. Adding a flagged assistentry row makes
        // the save throw instead of returning a message.
        assertEquals(List.of(), run(new ReconciliationPlanSaveOp(), "save", unflagged));
        row(unflagged, "assistentry", "closeparam2", true);
        assertThrows(NullPointerException.class, () -> run(new ReconciliationPlanSaveOp(), "save", unflagged));
        // An origin id of "x" is not a number, so the save throws NumberFormatException.
        DynamicObject app = rec("frm_rptapp", 10L, "number", "gl", "originsys", rec("frm_originsys", "x"));
        assertThrows(NumberFormatException.class, () -> run(new FrmRptAppSaveOpPlugin(), "save", app));
    }
}
