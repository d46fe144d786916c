/*
 * Captures List<JOutletSchedule> so Gson can rebuild typed schedule lists despite type erasure.
 */
package cc.tornedex.app.util;

import com.google.gson.reflect.TypeToken;

import cc.tornedex.app.json.JOutletSchedule;

import java.util.List;

final class OutletScheduleTypeToken extends TypeToken<List<JOutletSchedule>> {
}
