/*
 * Captures the generic List<JScheduleTemplateItem> type, which CloudSyncUtil hands to Gson when
 * parsing downloaded templates.
 */
package cc.tornedex.app.util;

import cc.tornedex.app.json.JScheduleTemplateItem;

import java.util.List;

class ScheduleTemplateListType extends com.google.gson.reflect.TypeToken<List<JScheduleTemplateItem>> {
}
