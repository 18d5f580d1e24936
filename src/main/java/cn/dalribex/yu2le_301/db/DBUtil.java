// A database row holder.
package cn.dalribex.yu2le_301.db;

public class DBUtil {
}
