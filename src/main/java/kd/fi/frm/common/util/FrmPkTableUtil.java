package kd.fi.frm.common.util;

import java.util.Set;

import kd.bos.db.DB;

/**
 * 业务系统的关键字段对照表
 */
public class FrmPkTableUtil {

    /** The key field table of a business system, by its number: t_frm_pk_gl for "gl". */
    private static String getPkTableName(String appNumber) {
        return "t_frm_pk_" + appNumber.replaceAll("\\W", "_");
    }

    /** Creates each business system's key field table when it is not there yet. */
    public static void createPkTable(Set<String> appNumbers) {
        for (String appNumber : appNumbers) {
            String table = getPkTableName(appNumber);
            if (!DB.tableExists(table)) {
                DB.execute("CREATE TABLE " + table + " (fid BIGINT NOT NULL PRIMARY KEY, fkeyfield VARCHAR(100), fkeyvalue VARCHAR(255))");
            }
        }
    }
}
