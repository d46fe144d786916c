/*
 * Captures the generic List<JOutletInsight> type so Gson can deserialize JSON arrays into it.
 */
package cc.tornedex.app.util;

import cc.tornedex.app.json.JOutletInsight;

import java.util.List;

final class OutletInsightListType extends com.google.gson.reflect.TypeToken<List<JOutletInsight>> {
}
