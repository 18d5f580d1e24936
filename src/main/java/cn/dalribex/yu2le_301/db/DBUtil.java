// Written from its one caller (RegActivity, which only declares a list of it): a database row
// holder, missing from the first commit.
package cn.dalribex.yu2le_301.db;

public class DBUtil {
}
